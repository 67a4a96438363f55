/*
 * Stand-in for the unserved library com.google.firebase:firebase-crash: log(String) writes the
 * message to the device log (android.util.Log), as no crash-reporting service is configured.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
