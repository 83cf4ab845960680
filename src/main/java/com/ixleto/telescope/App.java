/*
 * Hands the application context to AppInitializer when the process's Application object is
 * created.
 */
package com.ixleto.telescope;

import android.app.Application;

import startup.AppInitializer;

public class App extends Application {
    public boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(getApplicationContext());
    }
}
