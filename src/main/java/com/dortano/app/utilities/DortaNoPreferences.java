/*
 * Keeps the app's session, profile, timestamp and settings values as strings under fixed keys,
 * read and written through two private helpers around one named SharedPreferences file. Each
 * public getter or setter only names its key and, for getters, its default; get and set do the
 * rest. Renaming a key string, misspellings included, makes values stored earlier unreachable, so
 * keys are used exactly as written.
 */
package com.dortano.app.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortano.app.R;

/**
 * The app's stored values, one string per key, in a preferences file of their own: several screens
 * clear() the default preferences file, which must not take these values with it. A getter returns
 * "" for a value never stored, except where its comment says otherwise. Storing null removes the
 * value.
 */
public class DortaNoPreferences {

    /**
     * Changing this name starts an empty file; values stored under the old name are no longer
     * read.
     */
    private static final String PREFS_NAME = "DortaNoPreferences";

    private static SharedPreferences prefs(Context context) {
        // The platform returns the same cached instance for a given name within the process, so
        // calling this on every access does not reload the file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key, String defaultValue) {
        // A key holding a non-string value would throw ClassCastException here; each setter in
        // this class stores a string.
        return prefs(context).getString(key, defaultValue);
    }

    private static void set(Context context, String key, String value) {
        // apply updates the in-memory values at once, so a get right after sees the new value, and
        // writes the file in the background without reporting failure.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The base URL that endpoint names are appended to. While none is stored (or "" is), the
     * API_URL string resource is used.
     */
    public static String getAPI_URL(Context context) {
        String url = get(context, "API_URL", "");
        // Example: with nothing stored, get returns "" and the API_URL resource is returned; a
        // stored address is returned as is.
        if (url.equals("")) {
            return context.getResources().getString(R.string.API_URL);
        }
        return url;
    }

    /**
     * InvalidTokenKickout does not clear this key, so a stored base URL survives a forced
     * sign-out.
     */
    public static void setAPI_URL(Context context, String value) {
        set(context, "API_URL", value);
    }

    /**
     * The first-install flag reads "no" until something else is stored.
     */
    public static String getFirstTimeInsatll(Context context) {
        // After InvalidTokenKickout stores "" here, this reads "", not "no", because the default
        // applies only to a missing key.
        return get(context, "FirstTimeInsatll", "no");
    }

    public static void setFirstTimeInsatll(Context context, String value) {
        set(context, "FirstTimeInsatll", value);
    }

    /**
     * The caller supplies the value returned while nothing is stored.
     */
    public static String getContacts(Context context, String defaultValue) {
        return get(context, "Contacts", defaultValue);
    }

    public static void setContacts(Context context, String value) {
        set(context, "Contacts", value);
    }

    /**
     * InvalidTokenKickout sets this and the other session values to "" when the server rejects the
     * session.
     */
    public static String getAPIToken(Context context) {
        return get(context, "APIToken", "");
    }

    public static void setAPIToken(Context context, String value) {
        set(context, "APIToken", value);
    }

    public static String getAccountActivated(Context context) {
        return get(context, "AccountActivated", "");
    }

    public static void setAccountActivated(Context context, String value) {
        set(context, "AccountActivated", value);
    }

    public static String getAlertCountTimeStamp(Context context) {
        return get(context, "AlertCountTimeStamp", "");
    }

    public static void setAlertCountTimeStamp(Context context, String value) {
        set(context, "AlertCountTimeStamp", value);
    }

    public static String getAppUserEmail(Context context) {
        return get(context, "AppUserEmail", "");
    }

    public static void setAppUserEmail(Context context, String value) {
        set(context, "AppUserEmail", value);
    }

    public static String getConnectionTimeStamp(Context context) {
        return get(context, "ConnectionTimeStamp", "");
    }

    public static void setConnectionTimeStamp(Context context, String value) {
        set(context, "ConnectionTimeStamp", value);
    }

    public static void setContentTimeStamp(Context context, String value) {
        set(context, "ContentTimeStamp", value);
    }

    public static String getCustomMsgTimeStamp(Context context) {
        return get(context, "CustomMsgTimeStamp", "");
    }

    public static void setCustomMsgTimeStamp(Context context, String value) {
        set(context, "CustomMsgTimeStamp", value);
    }

    public static String getDeviceToken(Context context) {
        return get(context, "DeviceToken", "");
    }

    public static void setDeviceToken(Context context, String value) {
        set(context, "DeviceToken", value);
    }

    public static String getEditProfileLink(Context context) {
        // UserProfileFragment loads this address when it is opened without a shareUrl argument.
        return get(context, "EditProfileLink", "");
    }

    public static void setEditProfileLink(Context context, String value) {
        set(context, "EditProfileLink", value);
    }

    public static String getFirstName(Context context) {
        return get(context, "FirstName", "");
    }

    public static void setFirstName(Context context, String value) {
        set(context, "FirstName", value);
    }

    public static String getFirstRunTimePermission(Context context) {
        return get(context, "FirstRunTimePermission", "");
    }

    public static void setFirstRunTimePermission(Context context, String value) {
        set(context, "FirstRunTimePermission", value);
    }

    public static String getFirstTimeVersionChange(Context context) {
        return get(context, "FirstTimeVersionChange", "");
    }

    public static void setFirstTimeVersionChange(Context context, String value) {
        set(context, "FirstTimeVersionChange", value);
    }

    public static String getLastName(Context context) {
        return get(context, "LastName", "");
    }

    public static void setLastName(Context context, String value) {
        set(context, "LastName", value);
    }

    public static String getNotificationState(Context context) {
        // Settings treats "1" as on, ignoring case; it stores "1" or "0", and a cleared "" reads
        // as off.
        return get(context, "NotificationState", "");
    }

    public static void setNotificationState(Context context, String value) {
        set(context, "NotificationState", value);
    }

    public static String getOldApiToken(Context context) {
        return get(context, "OldApiToken", "");
    }

    public static void setOldApiToken(Context context, String value) {
        set(context, "OldApiToken", value);
    }

    public static void setOldUserProfile(Context context, String value) {
        set(context, "OldUserProfile", value);
    }

    public static void setPhonenumber(Context context, String value) {
        set(context, "Phonenumber", value);
    }

    public static String getReminderScreenVisited(Context context) {
        return get(context, "ReminderScreenVisited", "");
    }

    public static void setReminderScreenVisited(Context context, String value) {
        set(context, "ReminderScreenVisited", value);
    }

    public static String getReminderTimeStamp(Context context) {
        return get(context, "ReminderTimeStamp", "");
    }

    public static void setReminderTimeStamp(Context context, String value) {
        set(context, "ReminderTimeStamp", value);
    }

    public static String getUserEmail(Context context) {
        return get(context, "UserEmail", "");
    }

    public static void setUserEmail(Context context, String value) {
        set(context, "UserEmail", value);
    }

    public static String getUserName(Context context) {
        return get(context, "UserName", "");
    }

    public static void setUserName(Context context, String value) {
        set(context, "UserName", value);
    }

    /**
     * UserProfile is cleared to "" on kickout; setOldUserProfile writes the separate
     * OldUserProfile key.
     */
    public static String getUserProfile(Context context) {
        return get(context, "UserProfile", "");
    }

    public static void setUserProfile(Context context, String value) {
        set(context, "UserProfile", value);
    }

    /**
     * Stored under "Website"; InvalidTokenKickout does not clear it, so it survives a forced
     * sign-out.
     */
    public static void setWebsite(Context context, String value) {
        set(context, "Website", value);
    }
}
