package com.dortano.app.utilities;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The application class. It holds the application context for code without an activity, and the
 * one loader dialog the screens share.
 */
public class DortaNoApplication extends Application {

    /**
     * The shared loader. A screen shows one only while this is null, and nulls it on dismiss.
     */
    public static ProgressDialog loading;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
