package com.dortano.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dortano.app.fragments.ReferAgent;
import com.dortano.app.fragments.SignInFragment;
import com.dortano.app.fragments.TrendingItems;
import com.dortano.app.fragments.Verification;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.DortaNoPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in by email, verify the code, sign out, and a session that ends (and the app's start). */
public class SignInTest extends AppTestBase {

    /** From SplashNew to the sign-in screen, verified on the Hub; opened again, signed out from its home. */
    @Test
    public void signInVerifyAndSignOut() throws Exception {
        String email = "jane.doe@example.com";
        MainActivityNew main = signInScreen(launch());
        type(main, R.id.txtEmail, email);
        main.findViewById(R.id.btnSignIn).performClick();
        waitFor("the verification screen", () -> current(main) instanceof Verification && lastDialogMessage() != null);
        assertEquals("A verification code has been sent to " + email + ".", lastDialogMessage());
        String token = DortaNoPreferences.getAPIToken(context);
        assertEquals("Jane Doe " + email, DortaNoPreferences.getFirstName(context) + " "
                + DortaNoPreferences.getLastName(context) + " " + DortaNoPreferences.getUserEmail(context));
        assertEquals(email + " " + token, storedUser());
        pressOkOnLastAlert();

        type(main, R.id.txtVerifyCode, server.verificationCode(email));
        main.findViewById(R.id.btnSubmit).performClick();
        waitFor("the verified account", () -> "Your account has been verified.".equals(lastDialogMessage()));
        assertEquals("yes", DortaNoPreferences.getAccountActivated(context));
        pressOkOnLastAlert();
        MainActivityNew hub = follow(main);
        idleFor(1000);
        assertTrue(current(hub) instanceof ReferAgent);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.lnrBottomBar).getVisibility());

        // Opened again with the activated account stored, the app starts on the Hub's home.
        MainActivityNew home = launch();
        waitFor("the home's logout icon", () -> current(home) instanceof TrendingItems && home.findViewById(R.id.imgLogout) != null);
        home.findViewById(R.id.imgLogout).performClick();
        pressOkOnLastAlert();
        waitFor("the logout answer", () -> "You have been logged out.".equals(lastDialogMessage()));
        assertEquals("", DortaNoPreferences.getAPIToken(context) + DortaNoPreferences.getAccountActivated(context));
        assertEquals("", storedUser());
        pressOkOnLastAlert();
        landsOnSignIn(home);
        assertEquals("403", post("trendingcenter.json", "api_token", token).getString("status"));
    }

    /** An empty field, an invalid email and no connection each show their alert and send nothing. */
    @Test
    public void signInChecksBeforeSending() throws Exception {
        MainActivityNew main = signInScreen(launch());
        String[][] cases = {{"", "Please Enter the Email!"},
                {"jane@exa_mple.com", "Please Enter the valid Email!"}, // the server would take it
                {"jane@example.com", context.getString(R.string.internet_problem)}};
        for (String[] c : cases) {
            if (c[0].equals("jane@example.com")) {
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            type(main, R.id.txtEmail, c[0]);
            main.findViewById(R.id.btnSignIn).performClick();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], lastDialogMessage());
            pressOkOnLastAlert();
            assertNull(server.verificationCode(c[0]));
        }
        assertEquals("", DortaNoPreferences.getAPIToken(context));
        assertTrue(current(main) instanceof SignInFragment);
    }

    /** Opened signed out with no screen named (as a notification opens it), it stays on the sign-in screen. */
    @Test
    public void signedOutStartWithoutAScreenStaysOnSignIn() {
        MainActivityNew main = signInScreen(Robolectric.buildActivity(MainActivityNew.class).setup().get());
        idleFor(1000);
        assertTrue(current(main) instanceof SignInFragment);
    }

    /** A wrong code shows the server's message; a code for a session ended meanwhile ends it here too. */
    @Test
    public void verificationWrongCodeAndEndedSession() throws Exception {
        String email = "sam.lee@example.com";
        MainActivityNew main = signInScreen(launch());
        type(main, R.id.txtEmail, email);
        main.findViewById(R.id.btnSignIn).performClick();
        waitFor("the verification screen", () -> current(main) instanceof Verification && lastDialogMessage() != null);
        pressOkOnLastAlert();
        type(main, R.id.txtVerifyCode, server.verificationCode(email) + "1");
        main.findViewById(R.id.btnSubmit).performClick();
        waitFor("the refusal", () -> "The verification code is incorrect.".equals(lastDialogMessage()));
        assertEquals("", DortaNoPreferences.getAccountActivated(context));
        pressOkOnLastAlert();

        // A request that doesn't reach the server says so.
        DortaNoPreferences.setAPI_URL(context, "http://127.0.0.1:1/");
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals(context.getString(R.string.API_PROBLEM), waitForDialogMessage());
        pressOkOnLastAlert();
        DortaNoPreferences.setAPI_URL(context, server.baseUrl());

        post("logout.json", "api_token", DortaNoPreferences.getAPIToken(context));
        type(main, R.id.txtVerifyCode, server.verificationCode(email));
        main.findViewById(R.id.btnSubmit).performClick();
        waitFor("the kickout", () -> SESSION_EXPIRED.equals(lastDialogMessage()));
        assertEquals("", DortaNoPreferences.getAPIToken(context) + DortaNoPreferences.getAccountActivated(context));
    }

    /** A signed-in screen that gets "403" shows the message and leaves the user signed out on the sign-in screen. */
    @Test
    public void forbiddenAnswerSignsOut() throws Exception {
        String token = signIn("ann.kim@example.com");
        ContentValues row = new ContentValues();
        row.put("api_token", token);
        new DatabaseConnection(context).insertUser(row);
        post("logout.json", "api_token", token);
        MainActivityNew main = startSignedIn();
        waitFor("the kickout", () -> SESSION_EXPIRED.equals(lastDialogMessage()));
        assertEquals("", DortaNoPreferences.getAPIToken(context) + DortaNoPreferences.getAccountActivated(context));
        assertEquals("", storedUser());
        pressOkOnLastAlert();
        landsOnSignIn(main);
    }

    /** Launches the app from SplashNew and returns the MainActivityNew it starts. */
    private MainActivityNew launch() {
        SplashNew splash = Robolectric.buildActivity(SplashNew.class).setup().get();
        idleFor(3000);
        return follow(splash);
    }

    private MainActivityNew follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivityNew.class, next).setup().get();
    }

    private MainActivityNew signInScreen(MainActivityNew main) {
        idleFor(300);
        waitFor("the sign-in screen", () -> current(main) instanceof SignInFragment && current(main).getView() != null);
        return main;
    }

    /** The activity was left for SplashNew, which opens the sign-in screen. */
    private void landsOnSignIn(Activity from) {
        Intent splash = shadowOf(from).getNextStartedActivity();
        assertEquals(SplashNew.class.getName(), splash.getComponent().getClassName());
        assertTrue(from.isFinishing());
        SplashNew again = Robolectric.buildActivity(SplashNew.class, splash).setup().get();
        idleFor(3000);
        signInScreen(follow(again));
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The email and token of the accounts stored in the database. */
    private String storedUser() {
        StringBuilder out = new StringBuilder();
        try (Cursor c = new DatabaseConnection(context).executeQuery("SELECT useremail, api_token FROM tbl_user")) {
            while (c.moveToNext()) out.append(c.getString(0)).append(' ').append(c.getString(1));
        }
        return out.toString();
    }
}
