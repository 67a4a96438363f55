package com.dortano.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.fragments.ActivityAlerts;
import com.dortano.app.fragments.ConnectionsDetails;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.DortaNoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the Opportunities tab (ActivityAlerts): the agents' activity the server logged. */
public class ActivityAlertsTest extends AppTestBase {

    private MainActivityNew main;

    @Before
    public void resetTabClock() {
        MainActivityNew.click_time_stamp = 0;
    }

    /** Refers an agent on the server as the Hub tab does; returns its id. */
    static String refer(String token, String first, String last, String email) throws Exception {
        Base64.Encoder b64 = Base64.getEncoder();
        return post("addreferagent.json", "api_token", token, "firstname", b64.encodeToString(first.getBytes(StandardCharsets.UTF_8)),
                "lastname", b64.encodeToString(last.getBytes(StandardCharsets.UTF_8)), "phoneno", "5550101", "email", email,
                "zipcode", "90210", "company", "Acme").getJSONArray("data").getJSONObject(0).getString("agentid");
    }

    /** The referred agent signs in to the app on their own phone; the server logs that for the referrer. */
    private static void agentSignsIn(String email) throws Exception {
        String token = post("login.json", "email", email, "device_token", "", "device_type", "android")
                .getJSONObject("data").getString("api_token");
        post("verify.json", "api_token", token, "verification_code", server.verificationCode(email));
    }

    /** Starts the app signed in and taps the Opportunities tab. */
    private View openOpportunities() throws InterruptedException {
        main = startSignedIn();
        idleFor(1000);
        waitFor("the Hub tab", () -> current(main) instanceof com.dortano.app.fragments.ReferAgent);
        waitBeforeTapping();
        main.findViewById(R.id.lnrOpportunities).performClick();
        waitFor("the Opportunities tab", () -> current(main) instanceof ActivityAlerts && current(main).getView() != null);
        return current(main).getView();
    }

    /** The tabs and the alerts ignore a tap within a second of the last accepted one. */
    private void waitBeforeTapping() throws InterruptedException {
        while (System.currentTimeMillis() - MainActivityNew.click_time_stamp < MainActivityNew.time_interval) Thread.sleep(50);
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.recyclerView);
    }

    /** The rows shown, each "name and activity | date". */
    private static List<String> rows(View tab) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(tab);
        if (rv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.lblName)).getText() + " | " + ((TextView) row.findViewById(R.id.lblDate)).getText());
        }
        return out;
    }

    private static String today() {
        return new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date(java.time.Instant.now().toEpochMilli()));
    }

    private static int count(String sql, String... args) {
        try (Cursor c = new DatabaseConnection(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase().rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    @Test
    public void opportunitiesListTheAgentsActivityNewestFirstAndOpenTheAgent() throws Exception {
        String token = signIn("alerts.job@example.com");
        refer(token, "Mark", "Lee", "mark.lee@example.com");
        String jane = refer(token, "jane", "doe", "jane.doe@example.com");
        agentSignsIn("mark.lee@example.com");
        Thread.sleep(1100); // the list sorts by the activity's date, to the second
        agentSignsIn("jane.doe@example.com");

        View tab = openOpportunities();
        waitFor("the alerts", () -> rows(tab).size() == 2);
        assertEquals(Arrays.asList("Jane Doe logged in | " + today(), "Mark Lee logged in | " + today()), rows(tab));

        waitBeforeTapping();
        list(tab).getChildAt(0).findViewById(R.id.lblName).performClick();
        waitFor("the agent's details", () -> current(main) instanceof ConnectionsDetails && current(main).getView() != null);
        View details = current(main).getView();
        assertEquals(jane, current(main).getArguments().getString("agentid"));
        assertEquals("jane.doe@example.com", ((TextView) details.findViewById(R.id.lblEmail)).getText().toString());
        assertEquals("5550101", ((TextView) details.findViewById(R.id.lblPhoneNo)).getText().toString());
        assertEquals(today(), ((TextView) details.findViewById(R.id.lblLastLogin)).getText().toString());
        assertEquals("1", ((TextView) details.findViewById(R.id.lblTotalLlogin)).getText().toString());
    }

    @Test
    public void theSearchFieldNarrowsByNameOrActivity() throws Exception {
        String token = signIn("alerts.search@example.com");
        refer(token, "Mark", "Lee", "mark.lee@example.net");
        refer(token, "Ann", "Fox", "ann.fox@example.net");
        agentSignsIn("mark.lee@example.net");
        agentSignsIn("ann.fox@example.net");
        View tab = openOpportunities();
        waitFor("the alerts", () -> rows(tab).size() == 2);

        tab.findViewById(R.id.imgSearch).performClick();
        EditText search = tab.findViewById(R.id.txtSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("lee");
        waitFor("the name's alerts", () -> rows(tab).size() == 1);
        assertEquals("Mark Lee logged in | " + today(), rows(tab).get(0));
        search.setText("logged");
        waitFor("the activity's alerts", () -> rows(tab).size() == 2);
        search.setText("\"nobody");
        waitFor("no alerts", () -> rows(tab).isEmpty());
        tab.findViewById(R.id.imgCancel).performClick();
        waitFor("every alert", () -> rows(tab).size() == 2);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void withNoAlertsTheServersMessageShowsAndAgentsItNoLongerListsArePruned() throws Exception {
        String token = signIn("alerts.none@example.com");
        String ann = refer(token, "Ann", "Fox", "ann.fox@example.org"); // referred, never signed in: no alert
        // An agent an earlier sync stored, with a reminder, that the server no longer lists.
        DatabaseConnection db = new DatabaseConnection(context);
        ContentValues agent = new ContentValues();
        agent.put("agentid", "199999");
        agent.put("agentname", "Old Agent");
        db.getWritableDatabase().insert("tbl_connections", null, agent);
        ContentValues task = new ContentValues();
        task.put("taskid", "299999");
        task.put("agentid", "199999");
        db.getWritableDatabase().insert("tbl_reminders", null, task);

        View tab = openOpportunities();
        TextView notFound = tab.findViewById(R.id.lblNotFound);
        waitFor("the server's message", () -> notFound.getVisibility() == View.VISIBLE && notFound.getText().toString().equals("No activity found."));
        assertEquals(View.GONE, list(tab).getVisibility());
        waitFor("the prune", () -> count("select * from tbl_connections where agentid=?", "199999") == 0);
        assertEquals(0, count("select * from tbl_reminders where agentid=?", "199999"));
        assertEquals(1, count("select * from tbl_connections where agentid=?", ann));
    }

    @Test
    public void a403EndsTheSession() throws Exception {
        String token = signIn("alerts.expired@example.com");
        post("logout.json", "api_token", token);
        ShadowAlertDialog.reset();
        openOpportunities();
        waitFor("the kick-out message", () -> "Your session has expired. Please sign in again.".equals(lastDialogMessage()));
        assertEquals("", DortaNoPreferences.getAPIToken(context));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(SplashNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
