package com.wellazo.webwrapper;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import app.concurrency.FileLogging;
import sa.ApplicationState;

/**
 * The manifest's Application: app-wide start-up. Java callers read INSTANCE, Kotlin callers and
 * AppPreferences' static block read instance; both are set before anything else runs.
 */
public class SaApplication extends Application {
    public static SaApplication INSTANCE;
    public static SaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        instance = this;
        FirebaseApp.initializeApp(this);
        FileLogging.plantFileLogger(getExternalFilesDir(null));
        ApplicationState.onCreate(this);
    }
}
