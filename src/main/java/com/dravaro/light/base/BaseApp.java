package com.dravaro.light.base;

import android.app.Application;

/**
 * Application base: keeps the process-wide instance for code without a Context and runs the app's
 * init once when the process starts.
 */
public abstract class BaseApp extends Application {
    private static BaseApp instance;

    /**
     * This is null until onCreate has run.
     */
    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init() so that code run from init can already use getInstance().
        instance = this;
        init();
    }

    protected abstract void init();
}
