/*
 * Handler tied to a DaybookAdapter whose handleMessage has only a default branch that breaks, so
 * every message is ignored whatever its what value.
 */
package com.elrivan.smart.adapter;

import android.os.Handler;
import android.os.Message;

final class DaybookHandler extends Handler {

    final DaybookAdapter adapter;

    DaybookHandler(DaybookAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default: {
                break;
            }
        }
    }

}
