package com.dortano.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dortano.app.fragments.ReferAgent;
import com.dortano.app.fragments.TrendingItems;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.DortaNoPreferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the replacement API server started in this JVM (on a free port, or on the
 * port of the string resource API_URL where a test needs that), the stored API URL pointed at it, a real
 * sign-in against it, and waiting for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected Context context;

    /** What a screen shows, and the user is told, when the server has ended the session ("403"). */
    protected static final String SESSION_EXPIRED = "Your session has expired. Please sign in again.";

    /**
     * Points the app at the server, and starts each test as a new process and an installed app would: no tap
     * remembered by the tap guard (a static), and the app signed (AgentHome logs the signatures, which
     * Robolectric's install leaves null).
     */
    @Before
    public void pointAppAtServer() {
        context = RuntimeEnvironment.getApplication();
        DortaNoPreferences.setAPI_URL(context, server.baseUrl());
        MainActivityNew.click_time_stamp = 0;
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, or fails after 20 s. */
    protected void waitFor(String what, Callable<Boolean> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception ignored) {
            }
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets posted delays of the app (splash, debounces) run. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Waits, in real time, until the tap guard of the tabs, Back and some lists lets a tap through: it drops a
     * tap within MainActivityNew.time_interval ms of the last accepted one, on the real clock (which Robolectric
     * leaves to the app's code), so the looper's clock can't move it on.
     */
    protected static void waitOutTheTapGuard() throws InterruptedException {
        while (System.currentTimeMillis() - MainActivityNew.click_time_stamp <= MainActivityNew.time_interval) Thread.sleep(20);
    }

    /** Lets every AsyncTask started so far finish (they run one after another) and delivers their results. */
    protected static void waitForTheAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs a form to the server as the app does and returns the JSON answer. */
    protected static JSONObject post(String endpoint, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /**
     * Signs in on the server (login, the mailed code, verify) as the app on that user's phone does, e.g. an agent
     * the user referred (the server logs it for the referrer); returns login.json's data.
     */
    protected static JSONObject signInOnServer(String email) throws Exception {
        JSONObject data = post("login.json", "email", email, "device_token", "", "device_type", "android").getJSONObject("data");
        post("verify.json", "api_token", data.getString("api_token"), "verification_code", server.verificationCode(email));
        return data;
    }

    /** Signs in on the server and stores the session as Verification does. */
    protected String signIn(String email) throws Exception {
        JSONObject data = signInOnServer(email);
        String token = data.getString("api_token");
        DortaNoPreferences.setAPIToken(context, token);
        DortaNoPreferences.setFirstName(context, data.optString("firstname"));
        DortaNoPreferences.setLastName(context, data.optString("lastname"));
        DortaNoPreferences.setUserEmail(context, email);
        DortaNoPreferences.setAccountActivated(context, "yes");
        return token;
    }

    /** Starts MainActivityNew signed in, as SplashNew does for an activated account. */
    protected MainActivityNew startSignedIn() {
        Intent intent = new Intent(context, MainActivityNew.class).putExtra("lastfragment", "freshstart");
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class, intent).setup();
        return controller.get();
    }

    /** Starts MainActivityNew signed in and waits for the Hub tab (ReferAgent) that its start taps. */
    protected MainActivityNew startAtTheHub() {
        MainActivityNew main = startSignedIn();
        idleFor(1100);
        waitFor("the Hub tab", () -> current(main) instanceof ReferAgent && current(main).getView() != null && current(main).isResumed());
        return main;
    }

    /** Starts MainActivityNew signed in and waits for the trending feed it opens first. */
    protected MainActivityNew startOnTheFeed() {
        MainActivityNew main = startSignedIn();
        waitForTheFeed(main);
        return main;
    }

    /** Waits until the trending feed shows with the server's items (so no answer of it is still on its way). */
    protected void waitForTheFeed(Activity main) {
        waitFor("the trending feed", () -> current(main) instanceof TrendingItems
                && current(main).getView().findViewById(R.id.gridView).getVisibility() == View.VISIBLE
                && ((ViewGroup) current(main).getView().findViewById(R.id.gridView)).getChildCount() > 0);
    }

    /** Taps a tab of the bottom bar once the tap guard lets it through and waits for its screen. */
    protected Fragment tapTab(Activity main, int tab, Class<? extends Fragment> screen) throws InterruptedException {
        waitOutTheTapGuard();
        main.findViewById(tab).performClick();
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current(main)) && current(main).getView() != null);
        return current(main);
    }

    protected static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Refers an agent on the server as the Hub tab does (the names in base64); returns the agent's id. */
    protected static String referAgentOnServer(String token, String first, String last, String email, String phone) throws Exception {
        return post("addreferagent.json", "api_token", token, "firstname", base64(first), "lastname", base64(last),
                "phoneno", phone, "email", email, "zipcode", "90210", "company", "Acme")
                .getJSONArray("data").getJSONObject(0).getString("agentid");
    }

    /** How many rows the query finds in the app's database. */
    protected int countRows(String sql, String... args) {
        try (Cursor c = new DatabaseConnection(context).getWritableDatabase().rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    /** Stores a row in the app's database, as an earlier sync or screen would have; columns and values alternate. */
    protected void insertRow(String table, String... columnsAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        new DatabaseConnection(context).getWritableDatabase().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Today as the app shows a date. */
    protected static String today() {
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
    }

    protected static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frmRoot);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String loadedUrl(View parent, int webView) {
        return shadowOf((WebView) parent.findViewById(webView)).getLastLoadedUrl();
    }

    /** Each row a shown list holds, as the texts of the given views joined by " | " (none while the list is hidden). */
    protected static List<String> rowTexts(ViewGroup list, int... ids) {
        List<String> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            for (int id : ids) row.add(text(list.getChildAt(i), id));
            out.add(String.join(" | ", row));
        }
        return out;
    }

    /** The texts of the visible TextViews under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The message of the dialog shown last, or null. */
    protected static String lastDialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The intent that the share chooser the activity started last offers to the host's apps. */
    protected static Intent intentOfferedByChooser(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Waits for a dialog with a message that is not the progress HUD (a ProgressDialog) and returns the message. */
    protected String waitForDialogMessage() {
        waitFor("a message", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && lastDialogMessage() != null && !lastDialogMessage().isEmpty());
        return lastDialogMessage();
    }

    /** The alert shown last that still shows, leaving out the progress HUD (a ProgressDialog too), or null. */
    protected static AlertDialog shownAlert() {
        AlertDialog alert = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) alert = (AlertDialog) d;
        return alert;
    }

    /** Presses a button of the alert shown last; the alert delivers the press through the main looper. */
    protected static void pressOnLastAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pressOkOnLastAlert() {
        pressOnLastAlert(DialogInterface.BUTTON_POSITIVE);
    }
}
