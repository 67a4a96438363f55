/*
 * Checks one runtime permission and calls one of three listener methods. hasPermission makes no
 * request itself: the caller requests using the permission and code handed back through
 * onNoPermission. When asking again cannot help, the caller can call showAlertForDeniedPermission
 * to send the user to the system settings.
 */
package com.dortano.app.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dortano.app.R;

/**
 * Checks a runtime permission and tells the listener which way to go: it is held, the user should
 * first be told why it is needed, or it is to be requested.
 */
public class RunTimePermission {

    public interface PermissionListener {
        void onHasPermission();

        void onNoPermission(String permission, int requestCode);

        void onShowRationale(Activity activity, String permission);
    }

    /**
     * Runtime permissions exist from Marshmallow (API 23); below it they are granted at install.
     */
    public static boolean isMarshmallowOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void hasPermission(Activity activity, String permission, int requestCode, PermissionListener listener) {
        // Below API 23 nothing is checked, so older devices always get onHasPermission.
        if (!isMarshmallowOrGreater()
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onHasPermission();
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            // The system returns true here only after an earlier denial without "don't ask again".
            listener.onShowRationale(activity, permission);
        } else {
            // Reached both before the first request and after "don't ask again", since the
            // rationale check is false in both; requestCode is passed through unchanged.
            listener.onNoPermission(permission, requestCode);
        }
    }

    public static void showAlertForDeniedPermission(final Activity act, String msg) {
        new AlertDialog.Builder(act)
                .setTitle(act.getResources().getString(R.string.app_name))
                .setIcon(act.getResources().getDrawable(R.mipmap.new_ic_launcher))
                .setMessage(msg)
                .setPositiveButton("GO TO SETTINGS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The "package:" URI opens this app's own details screen, where
                                // the user can grant the permission by hand.
                                act.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + act.getPackageName())));
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }
}
