/*
 * Posted with a one-second delay when version checking is turned off; sends message 1, which makes
 * WelcomeHandler open the next screen.
 */
package com.elrivan.smart.activity.welcom;

final class SkipVersionCheckRunnable implements Runnable {
    final WelcomeActivity activity;

    SkipVersionCheckRunnable(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public final void run() {
        this.activity.handler.sendEmptyMessage(1);
    }
}
