/*
 * Drives MainActivity with Robolectric against the stub ApiServer. Each test signs a user in with
 * signInAs, which also starts MainActivityNew at the hub. It then builds MainActivity by intent
 * with startOld and checks which fragment is current, what DortaNoPreferences holds and what the
 * latest dialog shows. The dashboard tour is read through ShadowDialog.getLatestDialog, and it
 * appears while the first-install flag is not "yes". Tests that only need the dashboard therefore
 * set that flag before startOld. Splash timing is stepped over with idleFor(3000) before waiting
 * for AgentHome.
 */
package com.dortano.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dortano.app.fragments.ActivityAlerts;
import com.dortano.app.fragments.AgentHome;
import com.dortano.app.fragments.Connections;
import com.dortano.app.fragments.ContentCenter;
import com.dortano.app.fragments.ReferAgent;
import com.dortano.app.fragments.Reminders;
import com.dortano.app.fragments.SignInFragment;
import com.dortano.app.fragments.SplashFragment;
import com.dortano.app.fragments.Support;
import com.dortano.app.fragments.Verification;
import com.dortano.app.utilities.DortaNoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity, the older host, started by intent while the app runs, with its splash and
 * AgentHome. MainActivity asks getapiurl.php on the address of the string resource GET_API_URL, so
 * the server of these tests listens on that port (and is stopped after the class).
 */
public class OldScreensTest extends AppTestBase {

    /**
     * Set by signInAs, and in the splash test by a MainActivityNew built with the "login" extra.
     */
    MainActivityNew app;
    /**
     * The MainActivity built by the latest startOld call; each call replaces it, so assertions
     * always read the newest instance.
     */
    MainActivity old;

    @Before
    public void serveOnTheResourcePort() {
        int port = Integer.parseInt(context.getString(R.string.GET_API_URL).replaceAll(".*:(\\d+)/.*", "$1"));
        // The shared server is restarted only when its port differs, so every test after the first
        // reuses the one already on the resource port.
        if (server.port() != port) {
            server.stop();
            server = ApiServer.start(port);
        }
        // Points the app's stored API address at the stub before any activity starts, so requests
        // made while the app starts reach it.
        DortaNoPreferences.setAPI_URL(context, server.baseUrl());
    }

    @Test
    public void theOlderHostLeadsFromItsSplashToTheAgentsDashboard() throws Exception {
        signInAs("ada.home@example.com");
        startOld(null);
        // Straight after setup the splash is the current fragment; the three-second idle lets its
        // delay pass before AgentHome replaces it.
        assertTrue(current(old) instanceof SplashFragment);
        idleFor(3000);
        waitFor("AgentHome", () -> current(old) instanceof AgentHome);
        // The tour's first step greets the user by the name signInAs stored from the first and
        // last name.
        assertEquals("Welcome Ada Home!", tourText(R.id.lblMenu));
        // The tour is skipped before a tile is tapped, so the tap reaches the dashboard rather
        // than the tour dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.lblSkip).performClick();
        old.findViewById(R.id.lnrReminders).performClick();
        waitFor("Reminders", () -> current(old) instanceof Reminders);
    }

    @Test
    public void getApiUrlStoresTheServersAddressAndADifferentStoredOneEndsTheSession() throws Exception {
        signInAs("gus.address@example.com");
        // The same stub reached under another host name, so the stored address differs from the
        // server's as a string.
        String elsewhere = server.baseUrl().replace("127.0.0.1", "localhost");
        DortaNoPreferences.setAPI_URL(context, elsewhere);
        startOld(null);
        // Before the tour has run (first-install flag "no") the server's address is stored.
        waitFor("the stored address", () -> DortaNoPreferences.getAPI_URL(context).equals(server.baseUrl()));
        // In this first pass the session survives the address change: the API token is still set.
        assertFalse(DortaNoPreferences.getAPIToken(context).isEmpty());

        // With the tour marked as done, a stored address that differs from the server's now ends
        // the session instead of being replaced.
        DortaNoPreferences.setFirstTimeInsatll(context, "yes");
        DortaNoPreferences.setAPI_URL(context, elsewhere);
        startOld(null);
        waitFor("the session ended", () -> DortaNoPreferences.getAPIToken(context).isEmpty() && ShadowDialog.getLatestDialog().isShowing());
        // The differing address is kept as stored, not overwritten with the server's.
        assertEquals(elsewhere, DortaNoPreferences.getAPI_URL(context));
        pressOkOnLastAlert();
        // Confirming the alert starts SplashNew, the newer host's splash.
        assertEquals(SplashNew.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVersionMarker11WipesTheThreeTablesAndTheirTimestampsOnce() throws Exception {
        signInAs("vera.version@example.com");
        DortaNoPreferences.setFirstTimeVersionChange(context, "1.1");
        storeOldRows();
        DortaNoPreferences.setConnectionTimeStamp(context, "123");
        DortaNoPreferences.setAlertCountTimeStamp(context, "123");
        DortaNoPreferences.setReminderTimeStamp(context, "123");
        startOld(null);
        // Counts are read in the order oldRows uses: activity alerts, connections, reminders.
        assertArrayEquals(new int[]{0, 0, 0}, oldRows());
        assertEquals("0", DortaNoPreferences.getConnectionTimeStamp(context));
        assertEquals("0", DortaNoPreferences.getAlertCountTimeStamp(context));
        assertEquals("0", DortaNoPreferences.getReminderTimeStamp(context));
        assertEquals("3.2", DortaNoPreferences.getFirstTimeVersionChange(context));

        // The marker is now "3.2", so a second start keeps rows stored afterwards and each table
        // holds exactly one.
        storeOldRows();
        startOld(null);
        assertArrayEquals(new int[]{1, 1, 1}, oldRows());
    }

    @Test
    public void theSplashLeadsToVerificationOrSignInForAnAccountNotActivated() throws Exception {
        // "no" is expected to lead to Verification and an empty value to SignInFragment; each pass
        // rebuilds both activities so the two cases do not share screens.
        for (String activated : new String[]{"no", ""}) {
            DortaNoPreferences.setAccountActivated(context, activated);
            Intent login = new Intent(context, MainActivityNew.class).putExtra("lastfragment", "login");
            app = Robolectric.buildActivity(MainActivityNew.class, login).setup().get();
            startOld(null);
            idleFor(3000);
            Class<?> next = activated.equals("no") ? Verification.class : SignInFragment.class;
            // The view check waits until the fragment has been laid out, not only made current.
            waitFor(next.getSimpleName(), () -> next.isInstance(current(old)) && current(old).getView() != null);
        }
    }

    @Test
    public void theTourRunsOnFirstUseAndTheBadgeCountsOverdueReminders() throws Exception {
        String token = signInAs("tia.tour@example.com");
        String agent = referAgentOnServer(token, "Ned", "Lowe", "ned.lowe@example.com", "5550100");
        // Signing in as the referred agent gives this user one activity alert, which the activity
        // badge must show as 1.
        signInOnServer("ned.lowe@example.com"); // an activity alert
        post("managereminder.json", "api_token", token, "taskid", "0", "action", "1", "task_description", base64("Call Ned"),
                "duedate", "2024-01-02 10:00:00", "agentid", agent);
        post("managereminder.json", "api_token", token, "taskid", "0", "action", "1", "task_description", base64("Call Ned today"),
                "duedate", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date()), "agentid", agent);
        startOld(null);
        idleFor(3000);
        waitFor("AgentHome", () -> current(old) instanceof AgentHome);
        TextView badge = old.findViewById(R.id.lblReminderCount);
        waitFor("the overdue badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        TextView alerts = old.findViewById(R.id.lblActivityCount);
        waitFor("the activity badge", () -> alerts.getVisibility() == View.VISIBLE && alerts.getText().toString().equals("1"));

        // The tour opens on the "Take Tour" step; each Next then names the next tile in the order
        // of steps.
        assertEquals("Take Tour", tourText(R.id.lblNext));
        String[] steps = {"Refer Agent", "Connections", "Activity Alerts", "Reminders", "Content Center", "Support"};
        for (String step : steps) {
            ShadowDialog.getLatestDialog().findViewById(R.id.lblNext).performClick();
            assertEquals(step, tourText(R.id.lblMenu));
            // The reminder badge stays hidden throughout the tour steps.
            assertEquals(View.GONE, badge.getVisibility());
        }
        // After the last step the OK button appears; pressing it closes the tour, shows the badge
        // again and stores "yes" as the first-install flag.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("yes", DortaNoPreferences.getFirstTimeInsatll(context));

        // The tour dialog is remembered so the restart below can prove no new dialog was shown:
        // the latest dialog is still that same object.
        Dialog tour = ShadowDialog.getLatestDialog();
        startOld(null);
        idleFor(3000);
        waitFor("AgentHome", () -> current(old) instanceof AgentHome && current(old).getView() != null);
        assertEquals(tour, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theTilesOpenTheirScreensAndTheCameraAndSettingsIconsDoTheirCases() throws Exception {
        signInAs("tom.tiles@example.com");
        DortaNoPreferences.setFirstTimeInsatll(context, "yes");
        startOld(null);
        idleFor(3000);
        waitFor("AgentHome", () -> current(old) instanceof AgentHome);
        int[] tiles = {R.id.lnrReferAgent, R.id.lnrConnections, R.id.lnrActivityAlerts, R.id.lnrContentCenter, R.id.lnrReminders, R.id.lnrSupport};
        Class<?>[] screens = {ReferAgent.class, Connections.class, ActivityAlerts.class, ContentCenter.class, Reminders.class, Support.class};
        for (int i = 0; i < tiles.length; i++) {
            Class<?> screen = screens[i];
            old.findViewById(tiles[i]).performClick();
            waitFor(screen.getSimpleName(), () -> screen.isInstance(current(old)) && current(old).getView() != null);
            idleFor(300);
            // imgBack and imgHome are static views of MainActivity, so they are read from the
            // class, not from the instance.
            assertEquals(View.VISIBLE, MainActivity.imgBack.getVisibility());
            MainActivity.imgBack.performClick();
            waitFor("AgentHome again", () -> current(old) instanceof AgentHome);
            idleFor(300);
        }

        // Settings only reveals the header.
        assertEquals(View.GONE, MainActivity.imgHome.getVisibility());
        old.findViewById(R.id.imgSettings).performClick();
        idleFor(300);
        assertEquals(View.VISIBLE, MainActivity.imgHome.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.imgBack.getVisibility());
        assertTrue(current(old) instanceof AgentHome);

        // The camera asks for its permission first, and once granted takes a picture.
        old.findViewById(R.id.imgCamera).performClick();
        // Without the permission the tap starts the system's permission request, seen as a started
        // activity carrying the requested names.
        Intent ask = shadowOf(old).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Once CAMERA is granted, the same tap starts an image-capture intent instead.
        shadowOf(old.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        old.findViewById(R.id.imgCamera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(old).getNextStartedActivity().getAction());
    }

    @Test
    public void theReminderExtraOpensRemindersOverAgentHomeAndTheHeaderIconsGoBack() throws Exception {
        signInAs("rita.reminder@example.com");
        DortaNoPreferences.setFirstTimeInsatll(context, "yes");
        startOld("reminder");
        waitFor("Reminders", () -> current(old) instanceof Reminders && current(old).getView() != null);
        // Two entries: Reminders and the dashboard beneath it, so the back icon lands on
        // AgentHome.
        assertEquals(2, old.getFragmentManager().getBackStackEntryCount());
        idleFor(300);
        MainActivity.imgBack.performClick();
        waitFor("AgentHome", () -> current(old) instanceof AgentHome && current(old).getView() != null);

        old.findViewById(R.id.lnrReminders).performClick();
        waitFor("Reminders", () -> current(old) instanceof Reminders && current(old).getView() != null);
        idleFor(300);
        // The home icon also returns to AgentHome, leaving one back-stack entry rather than two.
        MainActivity.imgHome.performClick();
        waitFor("AgentHome", () -> current(old) instanceof AgentHome && current(old).getView() != null);
        assertEquals(1, old.getFragmentManager().getBackStackEntryCount());

        // Without the extra the splash comes first.
        startOld("other");
        assertTrue(current(old) instanceof SplashFragment);
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Signs in, stores the user name as SignInFragment does, and runs the app as its users have it. */
    private String signInAs(String email) throws Exception {
        String token = signIn(email);
        // The server's username is the first and last name.
        DortaNoPreferences.setUserName(context, DortaNoPreferences.getFirstName(context) + " " + DortaNoPreferences.getLastName(context));
        // The hub is started after the user name is stored, so the screens built from here on read
        // it.
        app = startAtTheHub();
        return token;
    }

    /** Starts MainActivity by intent, with an extra of the given value (as a notification does) or none. */
    private void startOld(String extra) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extra != null) intent.putExtra("type", extra);
        // setup() runs the activity through create, start and resume before the instance is kept
        // in old.
        old = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(0);
    }

    /**
     * The id must name a TextView inside the latest dialog; any other view type fails the cast.
     */
    private static String tourText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * One row per table, each with id 100001, so oldRows reads {1, 1, 1} unless a start wipes
     * them.
     */
    private void storeOldRows() {
        insertRow("tbl_activity_alerts", "activityid", "100001");
        insertRow("tbl_connections", "agentid", "100001");
        insertRow("tbl_reminders", "taskid", "100001");
    }

    /**
     * Counts in a fixed order, activity alerts, connections, reminders, matched by the expected
     * arrays.
     */
    private int[] oldRows() {
        return new int[]{countRows("select * from tbl_activity_alerts"), countRows("select * from tbl_connections"),
                countRows("select * from tbl_reminders")};
    }
}
