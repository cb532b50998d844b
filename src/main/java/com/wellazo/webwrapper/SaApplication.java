package com.wellazo.webwrapper;

import android.app.Application;

import androidx.work.Configuration;

import com.fentetec.mobile.sdk.FentetecMobile;
import com.google.firebase.FirebaseApp;
import com.plaid.link.Plaid;

import app.concurrency.FileLogging;
import listeners.BroadcastExceptionHandler;
import sa.ApplicationState;

import listeners.LinkEventHandler;

/**
 * The manifest's Application: app-wide start-up. Java callers read INSTANCE, Kotlin callers and
 * AppPreferences' static block read instance; both are set before anything else runs.
 */
public class SaApplication extends Application implements Configuration.Provider {
    public static SaApplication INSTANCE;
    public static SaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        instance = this;
        FirebaseApp.initializeApp(this);
        FileLogging.plantFileLogger(getExternalFilesDir(null));
        Thread.setDefaultUncaughtExceptionHandler(new BroadcastExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
        FentetecMobile.startEngine(this, getString(R.string.fentetec_api_key));
        ApplicationState.onCreate(this);
        Plaid.setLinkEventListener(LinkEventHandler.INSTANCE);
    }

    /** WorkManager starts on demand with this (BillingManager's reconnect worker). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
