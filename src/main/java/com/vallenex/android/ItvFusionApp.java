/*
 * Sets up process-wide state when Android creates the application: it publishes itself as the
 * static instance, builds the session (which registers itself as its own singleton) and keeps one
 * cast manager.
 */
package com.vallenex.android;

import android.app.Application;

import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;

/**
 * The application: it creates the session.
 */
public class ItvFusionApp extends Application {
    private static ItvFusionApp instance;
    private CastManager castManager;

    public static ItvFusionApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new ItvSession(this);
        castManager = new CastManager(this);
    }

    public CastManager getCastManager() {
        return castManager;
    }
}
