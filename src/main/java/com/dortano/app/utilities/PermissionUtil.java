package com.dortano.app.utilities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

/**
 * Tells apart the four states of a runtime permission: granted, never asked, denied once (a
 * rationale should be shown), and denied with "don't ask again". The last two look the same to
 * the system until the permission has been asked for, so a flag per permission records that it
 * has, in a preferences file of its own.
 */
public class PermissionUtil {

    private static final String PREFS_NAME = "PermissionUtil";

    public interface PermissionAskListener {
        void onPermissionAsk();

        void onPermissionPreviouslyDenied();

        void onPermissionDisabled();

        void onPermissionGranted();
    }

    public static void checkPermission(Fragment fragment, Activity activity, String permission, PermissionAskListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else if (FragmentCompat.shouldShowRequestPermissionRationale(fragment, permission)) {
            listener.onPermissionPreviouslyDenied();
        } else {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs.getBoolean(permission, false)) {
                listener.onPermissionDisabled();
            } else {
                prefs.edit().putBoolean(permission, true).apply();
                listener.onPermissionAsk();
            }
        }
    }
}
