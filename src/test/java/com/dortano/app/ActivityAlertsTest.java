/*
 * Checks the Opportunities tab against the replacement API server that AppTestBase starts. Each
 * test signs in, refers agents on the server and signs them in there, which the server logs as
 * activity for the referrer. Only then does it open the tab from the Hub, so the data exists
 * before the first load. It reads rows as "name and activity | date" and waits on the main looper
 * for each state. The tests cover the order of rows and opening an agent, narrowing by search, an
 * empty answer that prunes stored agents, and a 403 that ends the session.
 */
package com.dortano.app;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.fragments.ActivityAlerts;
import com.dortano.app.fragments.ConnectionsDetails;
import com.dortano.app.utilities.DortaNoPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Opportunities tab (ActivityAlerts): the agents' activity the server logged. */
public class ActivityAlertsTest extends AppTestBase {

    /**
     * Set by openOpportunities, so each test calls that before reading the current fragment or
     * started activity through it.
     */
    private MainActivityNew main;

    /** Starts the app signed in and taps the Opportunities tab. */
    private View openOpportunities() throws InterruptedException {
        main = startAtTheHub();
        // tapTab waits out the tap guard first, so startAtTheHub's own tab tap can't make this one
        // be dropped.
        return tapTab(main, R.id.lnrOpportunities, ActivityAlerts.class).getView();
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.recyclerView);
    }

    /** The rows shown, each "name and activity | date". */
    private static List<String> rows(View tab) {
        // While the list is hidden this gives an empty list, which is how the no-alerts case
        // reads.
        return rowTexts(list(tab), R.id.lblName, R.id.lblDate);
    }

    @Test
    public void opportunitiesListTheAgentsActivityNewestFirstAndOpenTheAgent() throws Exception {
        String token = signIn("alerts.user@example.com");
        referAgentOnServer(token, "Mark", "Lee", "mark.lee@example.com", "5550101");
        String jane = referAgentOnServer(token, "jane", "doe", "jane.doe@example.com", "5550101");
        signInOnServer("mark.lee@example.com"); // the agents sign in on their own phones
        Thread.sleep(1100); // the list sorts by the activity's date, to the second
        signInOnServer("jane.doe@example.com");

        View tab = openOpportunities();
        waitFor("the alerts", () -> rows(tab).size() == 2);
        // Jane signed in over a second after Mark, so newest-first puts her on top; her name shows
        // capitalised though she was referred as "jane doe".
        assertEquals(Arrays.asList("Jane Doe logged in | " + today(), "Mark Lee logged in | " + today()), rows(tab));

        // The tab tap just set the guard's time, so without this the row click would be dropped.
        waitOutTheTapGuard();
        list(tab).getChildAt(0).findViewById(R.id.lblName).performClick();
        waitFor("the agent's details", () -> current(main) instanceof ConnectionsDetails && current(main).getView() != null);
        View details = current(main).getView();
        // The row opens the agent by the id the server gave when she was referred.
        assertEquals(jane, current(main).getArguments().getString("agentid"));
        assertEquals("jane.doe@example.com", text(details, R.id.lblEmail));
        assertEquals("5550101", text(details, R.id.lblPhoneNo));
        assertEquals(today(), text(details, R.id.lblLastLogin));
        // Jane signed in on the server once, so her login total reads "1".
        assertEquals("1", text(details, R.id.lblTotalLlogin));
    }

    @Test
    public void theSearchFieldNarrowsByNameOrActivity() throws Exception {
        String token = signIn("alerts.search@example.com");
        String mark = referAgentOnServer(token, "Mark", "Lee", "mark.lee@example.net", "5550101");
        referAgentOnServer(token, "Ann", "Fox", "ann.fox@example.net", "5550101");
        signInOnServer("mark.lee@example.net");
        signInOnServer("ann.fox@example.net");
        View tab = openOpportunities();
        waitFor("the alerts", () -> rows(tab).size() == 2);

        tab.findViewById(R.id.imgSearch).performClick();
        EditText search = tab.findViewById(R.id.txtSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        CountDownLatch typed = new CountDownLatch(1); // the loads wait, as on a slow phone, until both keys are in
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { typed.await(); } catch (InterruptedException ignored) { } });
        search.setText("le");
        search.append("e");
        typed.countDown();
        // The rows are read only after every queued load has delivered, so a late load for "le"
        // can't be what the check sees.
        waitForTheAsyncTasks();
        waitFor("the name's alerts", () -> rows(tab).size() == 1);
        assertEquals("Mark Lee logged in | " + today(), rows(tab).get(0));
        search.setText("logged");
        waitFor("the activity's alerts", () -> rows(tab).size() == 2);
        // Text with a double quote must still end in an empty list.
        search.setText("\"nobody");
        waitFor("no alerts", () -> rows(tab).isEmpty());
        // A newer alert a later sync stored: clearing the search lists it first again.
        insertRow("tbl_activity_alerts", "activityid", "599999", "agentid", mark, "agentname", "Mark Lee",
                "activity", "shared a listing", "activity_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000)));
        // Cancel clears the field and lists everything again, so the stored row, dated a second
        // ahead, comes first.
        tab.findViewById(R.id.imgCancel).performClick();
        waitFor("every alert", () -> rows(tab).size() == 3);
        assertEquals("Mark Lee shared a listing | " + today(), rows(tab).get(0));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void withNoAlertsTheServersMessageShowsAndAgentsItNoLongerListsArePruned() throws Exception {
        String token = signIn("alerts.none@example.com");
        String ann = referAgentOnServer(token, "Ann", "Fox", "ann.fox@example.org", "5550101"); // never signed in: no alert
        // An agent an earlier sync stored, with a reminder, that the server no longer lists.
        insertRow("tbl_connections", "agentid", "199999", "agentname", "Old Agent");
        insertRow("tbl_reminders", "taskid", "299999", "agentid", "199999");
        String older = ann.substring(0, ann.length() - 1); // an id inside one the server lists
        // This agent's id is a prefix of a listed id, yet it must be pruned too, so ids are
        // matched whole.
        insertRow("tbl_connections", "agentid", older, "agentname", "Older Agent");

        View tab = openOpportunities();
        TextView notFound = tab.findViewById(R.id.lblNotFound);
        waitFor("the server's message", () -> notFound.getVisibility() == View.VISIBLE && notFound.getText().toString().equals("No activity found."));
        // With no alerts the message replaces the list.
        assertEquals(View.GONE, list(tab).getVisibility());
        waitFor("the prune", () -> countRows("select * from tbl_connections where agentid in (?, ?)", "199999", older) == 0);
        // The pruned agent's reminder goes with it.
        assertEquals(0, countRows("select * from tbl_reminders where agentid=?", "199999"));
        // Ann has no alert, but the server still lists her, so she stays.
        assertEquals(1, countRows("select * from tbl_connections where agentid=?", ann));
    }

    @Test
    public void a403EndsTheSession() throws Exception {
        String token = signIn("alerts.expired@example.com");
        // Logging out on the server ends the token, so the tab's request gets the 403.
        post("logout.json", "api_token", token);
        // Earlier dialogs are cleared so the message read below is this test's.
        ShadowAlertDialog.reset();
        openOpportunities();
        waitFor("the kick-out message", () -> SESSION_EXPIRED.equals(lastDialogMessage()));
        // The stored token is already empty before the user presses OK.
        assertEquals("", DortaNoPreferences.getAPIToken(context));
        pressOkOnLastAlert();
        idleFor(100);
        // OK sends the user back to the splash and finishes the main screen.
        assertEquals(SplashNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
