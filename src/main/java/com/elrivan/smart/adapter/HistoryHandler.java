/*
 * Handler tied to a HistoryAdapter whose handleMessage body is empty, so every message it receives
 * is ignored.
 */
package com.elrivan.smart.adapter;

import android.os.Handler;
import android.os.Message;

final class HistoryHandler extends Handler{
    
    final HistoryAdapter adapter;

    HistoryHandler(HistoryAdapter adapter) {
    	
        super();
        this.adapter = adapter;
        
    }

    @Override
    public final void handleMessage(Message msg) {
    }

}
