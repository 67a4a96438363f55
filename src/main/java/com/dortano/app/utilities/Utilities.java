package com.dortano.app.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dortano.app.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: logging, the plain message dialog, the network check,
 * keyboard hiding, back-stack clearing, date text, id lists and Base64 text.
 */
public final class Utilities {

    private static final String TAG = "DortaNo";

    // Stored dates are SQLite date-time text ("yyyy-MM-dd HH:mm:ss"). The due-date picker shows
    // month/day/year, so the display date uses the same order.
    private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DB_DATE = "yyyy-MM-dd";
    private static final String DISPLAY_DATE = "MM/dd/yyyy";

    /**
     * Some screens dismiss a loader under this name; the loaders themselves are stored in
     * DortaNoApplication.loading.
     */
    public static ProgressDialog loading;

    private Utilities() {
    }

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void printE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void printV(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logV(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /**
     * A non-cancellable dialog titled with the app name, whose only button closes it.
     */
    public static void showAlert(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.app_name));
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public static boolean haveInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hides the soft keyboard opened for the given field, whether or not it still has focus.
     */
    public static void hideKeypad(Context context, View field) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard for whatever view has focus; does nothing when none has.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            hideKeypad(activity, focused);
        }
    }

    /**
     * Every view that is not a text field hides the keyboard when touched. The touch still goes on
     * to the view. Child views are handled the same way.
     */
    public static void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * The platform transaction takes animator resources only, so the standard "open" transition
     * is used.
     */
    public static void setAnimation(FragmentTransaction transaction) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    /**
     * Pops the back stack down to the entry added under the name tag, which stays and is shown.
     * Returns false when no entry has that name or the pop is not allowed now (state saved).
     */
    public static boolean fragmentSelectClear(Activity activity, String tag) {
        try {
            FragmentManager fm = activity.getFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                    fm.popBackStackImmediate(tag, 0);
                    return true;
                }
            }
        } catch (IllegalStateException e) {
            logE("fragmentSelectClear " + tag + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Pops every entry of the back stack, when the fragment manager next runs its pending
     * transactions (the caller may still use its fragment until then). An empty stack is left as it is.
     */
    public static void fragmentTrancationClear(Activity activity) {
        try {
            FragmentManager fm = activity.getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException e) {
            logE("fragmentTrancationClear: " + e.getMessage());
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" becomes "MM/dd/yyyy". Text in another form gives its part before the
     * first space; null gives "".
     */
    public static String SplitDate(String date) {
        if (date == null) {
            return "";
        }
        Date parsed = parse(date, DB_DATE);
        if (parsed != null) {
            return new SimpleDateFormat(DISPLAY_DATE, Locale.US).format(parsed);
        }
        String trimmed = date.trim();
        int space = trimmed.indexOf(' ');
        return space > 0 ? trimmed.substring(0, space) : trimmed;
    }

    /**
     * How long ago the given "yyyy-MM-dd HH:mm:ss" time was, e.g. "3 days ago". Text that does not
     * parse gives "".
     */
    public static String timesagoconverter(String date) {
        Date parsed = parse(date, DB_DATE_TIME);
        if (parsed == null) {
            return "";
        }
        long seconds = (System.currentTimeMillis() - parsed.getTime()) / 1000;
        if (seconds < 60) {
            return "Just now";
        }
        return span(seconds) + " ago";
    }

    /**
     * How far ahead the given "yyyy-MM-dd HH:mm:ss" time is, e.g. "in 3 days". Text that does not
     * parse gives "".
     */
    public static String timesagoconverterFuture(String date) {
        Date parsed = parse(date, DB_DATE_TIME);
        if (parsed == null) {
            return "";
        }
        long seconds = (parsed.getTime() - System.currentTimeMillis()) / 1000;
        if (seconds < 60) {
            return "Due now";
        }
        return "in " + span(seconds);
    }

    // A positive number of seconds as its largest whole unit: "1 minute", "5 hours", "2 months".
    private static String span(long seconds) {
        long value;
        String unit;
        if (seconds < 3600) {
            value = seconds / 60;
            unit = "minute";
        } else if (seconds < 86400) {
            value = seconds / 3600;
            unit = "hour";
        } else if (seconds < 30L * 86400) {
            value = seconds / 86400;
            unit = "day";
        } else if (seconds < 365L * 86400) {
            value = seconds / (30L * 86400);
            unit = "month";
        } else {
            value = seconds / (365L * 86400);
            unit = "year";
        }
        return value + " " + unit + (value == 1 ? "" : "s");
    }

    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss", the form SQLite's DATE() reads.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(DB_DATE_TIME, Locale.US).format(new Date());
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether id is one of the comma separated ids, each trimmed and matched exactly: "12, 15"
     * holds "15" but not "1" or "015".
     */
    public static boolean listsId(String ids, String id) {
        for (String listed : ids.split(",")) {
            if (listed.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base64 of the UTF-8 bytes, on one line. null gives "".
     */
    public static String base64Encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The UTF-8 text behind a Base64 value. null gives ""; a value that is not Base64 is returned
     * unchanged.
     */
    public static String base64Decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
