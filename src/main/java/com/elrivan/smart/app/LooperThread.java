/*
 * Gives a new thread its own Looper, then blocks in that thread's message loop until the loop
 * quits.
 */
package com.elrivan.smart.app;

import android.os.Looper;

final class LooperThread extends Thread {
    final AppInitializer owner;

    LooperThread(AppInitializer initializer) {
        this.owner = initializer;
    }

    @Override
    public final void run() {
        Looper.prepare();
        Looper.loop();
    }
}
