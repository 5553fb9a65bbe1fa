/*
 * Posted with a one-second delay when no network is found; sends message 1 so WelcomeHandler moves
 * on to the next screen.
 */
package com.elrivan.smart.activity.welcom;

final class NoNetworkRunnable implements Runnable {
    final WelcomeActivity activity;

    NoNetworkRunnable(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public final void run() {
        this.activity.handler.sendEmptyMessage(1);
    }
}
