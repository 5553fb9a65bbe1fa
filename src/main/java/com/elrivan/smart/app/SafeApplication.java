package com.elrivan.smart.app;

import android.app.Application;

public class SafeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init();
    }
}
