package com.dortano.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dortano.app.utilities.DortaNoPreferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the replacement API server started in this JVM (on a free port, or on the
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

    @Before
    public void pointAppAtServer() {
        context = RuntimeEnvironment.getApplication();
        DortaNoPreferences.setAPI_URL(context, server.baseUrl());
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

    /** Signs in on the server (login, the mailed code, verify) and stores the session as Verification does. */
    protected String signIn(String email) throws Exception {
        JSONObject login = post("login.json", "email", email, "device_token", "", "device_type", "android");
        String token = login.getJSONObject("data").getString("api_token");
        post("verify.json", "api_token", token, "verification_code", server.verificationCode(email));
        JSONObject data = login.getJSONObject("data");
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

    protected static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frmRoot);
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
}
