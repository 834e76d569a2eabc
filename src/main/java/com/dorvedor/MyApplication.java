/*
 * Android runs Application.onCreate once per process, before any activity starts, so the static
 * manager exists by the time an activity reaches it.
 */
package com.dorvedor;

import android.app.Application;

/**
 * The app's Application: makes the one AppOpenManager, which ShowAdView and the Unity scripts
 * reach through appOpenManager.
 */
public class MyApplication extends Application {
    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
