/*
 * Runs process-wide start-up: AppInitializer setup first, then JPush push messaging with the
 * application context.
 */
package com.elrivan.smart.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class SafeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init();
        JPushInterface.init(this);
    }
}
