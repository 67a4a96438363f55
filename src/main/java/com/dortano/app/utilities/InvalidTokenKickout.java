package com.dortano.app.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dortano.app.R;
import com.dortano.app.SplashNew;

/**
 * Ends the session when the server rejects it ("403": the token is no longer valid; "703": the
 * API URL has changed). Callers run it on a new thread, so all of its work is posted to the UI
 * thread. Like a logout, it clears the session preferences and wipes the database, then shows the
 * message on a non-cancellable dialog whose OK clears the back stack and restarts the app at the
 * splash screen.
 */
public class InvalidTokenKickout implements Runnable {

    private final Activity thisActivity;
    private final String code;
    private final String message;

    public InvalidTokenKickout(Activity activity, String code, String message) {
        this.thisActivity = activity;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        Utilities.logE("InvalidTokenKickout code ==> " + code);
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearPreference();
                new DatabaseConnection(thisActivity).DeleteFullDatabase();

                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setTitle(thisActivity.getResources().getString(R.string.app_name))
                        .setMessage(message).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Utilities.fragmentTrancationClear(thisActivity);
                                Intent intent = new Intent(thisActivity, SplashNew.class);
                                // NEW_TASK together with CLEAR_TASK drops the whole existing task,
                                // so Back cannot return to a screen of the ended session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                thisActivity.startActivity(intent);
                                thisActivity.finish();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * The same session values that logout clears (MainActivityNew.clearPreference). The host may
     * be either activity, so they are cleared here.
     */
    private void clearPreference() {
        DortaNoPreferences.setAPIToken(thisActivity, "");
        DortaNoPreferences.setOldApiToken(thisActivity, "");
        DortaNoPreferences.setAppUserEmail(thisActivity, "");
        DortaNoPreferences.setUserName(thisActivity, "");
        DortaNoPreferences.setUserEmail(thisActivity, "");
        DortaNoPreferences.setDeviceToken(thisActivity, "");
        DortaNoPreferences.setAlertCountTimeStamp(thisActivity, "");
        DortaNoPreferences.setAccountActivated(thisActivity, "");
        DortaNoPreferences.setFirstTimeInsatll(thisActivity, "");
        DortaNoPreferences.setReminderTimeStamp(thisActivity, "");
        DortaNoPreferences.setConnectionTimeStamp(thisActivity, "");
        DortaNoPreferences.setContentTimeStamp(thisActivity, "");
        DortaNoPreferences.setCustomMsgTimeStamp(thisActivity, "");
        DortaNoPreferences.setFirstRunTimePermission(thisActivity, "");
        DortaNoPreferences.setReminderScreenVisited(thisActivity, "");
        DortaNoPreferences.setUserProfile(thisActivity, "");
        DortaNoPreferences.setOldUserProfile(thisActivity, "");
        DortaNoPreferences.setNotificationState(thisActivity, "");
        DortaNoPreferences.setEditProfileLink(thisActivity, "");
    }
}
