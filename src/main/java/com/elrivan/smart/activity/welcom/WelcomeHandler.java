/*
 * Receives the delayed messages from the welcome runnables and always opens the next screen,
 * whatever the message's what value.
 */
package com.elrivan.smart.activity.welcom;

import android.os.Handler;
import android.os.Message;

final class WelcomeHandler extends Handler {
    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        this.activity.goToNextScreen();
    }
}
