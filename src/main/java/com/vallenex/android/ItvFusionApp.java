package com.vallenex.android;

import android.app.Application;

/**
 * The application: it creates the session.
 */
public class ItvFusionApp extends Application {
    private static ItvFusionApp instance;

    public static ItvFusionApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new ItvSession(this);
    }
}
