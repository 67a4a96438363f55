/*
 * Drives the Connections tab and an agent's details screen end to end under Robolectric. The tests
 * refer agents on the test server and start the main activity. The Opportunities tab's sync copies
 * the agents into tbl_connections, and then the Connections tab is opened. openConnections
 * registers a Volley finish listener, so the list is read only after the connectionlist.json
 * answer and the reload it queues have both run; openDetails likewise waits for the details load
 * to end. The fields main and token are set at the start of each test and read by the helpers, so
 * every helper must run after they are assigned.
 */
package com.dortano.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.fragments.ActivityAlerts;
import com.dortano.app.fragments.Connections;
import com.dortano.app.fragments.ConnectionsDetails;
import com.dortano.app.fragments.ReferAgent;
import com.dortano.app.fragments.ReminderSelectMessage;
import com.dortano.app.fragments.ReminderStandardMessage;
import com.dortano.app.fragments.Reminders;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Connections tab (the agents this user referred) and one agent's details, on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp")
public class ConnectionsTest extends AppTestBase {

    /**
     * The activity under test, assigned by startAndSync, startAtTheHub or a notification-built
     * activity; tap, openDetails and the current(main) checks all read it.
     */
    private MainActivityNew main;
    /**
     * API token of the signed-in user; activitiesOnServer posts with it, so it must be assigned
     * before that helper is called.
     */
    private String token;

    /** Taps a tab a moment after the last step, as a user would, and waits for its screen. */
    private View tap(int tab, Class<? extends Fragment> screen) throws InterruptedException {
        idleFor(1100);
        return tapTab(main, tab, screen).getView();
    }

    /** Starts the app signed in and lets the Opportunities tab sync the user's connections. */
    private void startAndSync(int agents) throws InterruptedException {
        main = startAtTheHub();
        // The Opportunities tab is opened here only for its sync; the wait needs the exact row
        // count, so agents must equal the number referred on the server, e.g. 2 after two
        // referrals.
        tap(R.id.lnrOpportunities, ActivityAlerts.class);
        waitFor("the connections synced", () -> countRows("SELECT * FROM tbl_connections") == agents);
    }

    /** Opens the tab and waits until its sync with connectionlist.json has ended and reloaded the list. */
    private View openConnections() throws InterruptedException {
        // A one-element array lets the lambda set a flag that a plain local could not be
        // reassigned as.
        boolean[] answered = {false};
        RequestQueue volley = VolleySingleton.getInstance(context).getRequestQueue();
        // The listener hears every request the shared queue finishes; |= keeps the flag true once
        // any URL ended with connectionlist.json, whatever finishes after it.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered[0] |= request.getUrl().endsWith("connectionlist.json");
        // Added before the tap, so a quick answer cannot finish unheard.
        volley.addRequestFinishedListener(listener);
        View screen = tap(R.id.lnrConnections, Connections.class);
        waitFor("connectionlist.json's answer", () -> answered[0]);
        // Removed so that the next openConnections call in the same test starts with a fresh flag
        // and no stale listener on the singleton queue.
        volley.removeRequestFinishedListener(listener);
        waitForTheAsyncTasks(); // the answer is handled, then the reload it queues runs
        waitForTheAsyncTasks();
        idleFor(300);
        return screen;
    }

    /**
     * The RecyclerView with this id serves both the connections list and the activity list of the
     * details screen.
     */
    private static RecyclerView list(View screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /**
     * lblName texts of the rows in displayed order, which is what every sort check compares.
     */
    private static List<String> names(View screen) {
        return rowTexts(list(screen), R.id.lblName);
    }

    /**
     * Polls until names match exactly, order and count included: a third row or two swapped rows
     * keeps it waiting.
     */
    private void waitForNames(View screen, String... expected) {
        waitFor("the list " + Arrays.asList(expected), () -> names(screen).equals(Arrays.asList(expected)));
    }

    /**
     * Returns the first attached row whose name matches exactly, so of two agents with the same
     * name the upper row wins; a name not on screen fails the test.
     */
    private static View row(View screen, String name) {
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.lblName).equals(name))
                return list.getChildAt(i);
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The dialog record is reset first so an alert left from an earlier step is not mistaken for
     * the answer to this action.
     */
    private String alertAfter(Runnable action) {
        ShadowDialog.reset();
        action.run();
        waitFor("an alert", () -> shownAlert() != null);
        return shadowOf(shownAlert()).getMessage().toString();
    }

    /**
     * Counts the agent's activity entries in connectiondetail.json's data.activitylist.data; tests
     * call it before and after a resend and expect exactly one more.
     */
    private int activitiesOnServer(String agentid) throws Exception {
        return post("connectiondetail.json", "api_token", token, "agentid", agentid, "pushnotification", "no")
                .getJSONObject("data").getJSONObject("activitylist").getJSONArray("data").length();
    }

    /**
     * via is the view tapped inside the row (the name or the info icon), so both ways into the
     * details get covered. The wait needs the details fragment and its hidden progress bar, so
     * fields are read only after the load ends.
     */
    private View openDetails(View screen, String name, int via) throws InterruptedException {
        waitOutTheTapGuard();
        row(screen, name).findViewById(via).performClick();
        waitFor("the details of " + name, () -> current(main) instanceof ConnectionsDetails
                && current(main).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idleFor(300);
        return current(main).getView();
    }

    @Test
    public void listAndDetailsOfReferredAgents() throws Exception {
        token = signIn("connections.user@example.com");
        referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.com", "5550100");
        referAgentOnServer(token, "John", "Roe", "john.roe@example.com", "");
        startAndSync(2);

        View screen = openConnections();
        waitFor("both agents listed", () -> names(screen).size() == 2);
        assertTrue(names(screen).containsAll(Arrays.asList("Jane Doe", "John Roe")));
        // An agent who has never logged in shows '-' in the date column.
        assertEquals("-", text(row(screen, "Jane Doe"), R.id.lblDate));

        // The details come from the server: referral date today, no last login and a login count
        // of 0, with the referral and the welcome email as activity rows.
        View details = openDetails(screen, "Jane Doe", R.id.lblName);
        assertEquals("Jane Doe", text(details, R.id.usernamedetail));
        assertEquals("5550100", text(details, R.id.lblPhoneNo));
        assertEquals("jane.doe@example.com", text(details, R.id.lblEmail));
        assertEquals(today(), text(details, R.id.lblReferredDate));
        assertEquals("-", text(details, R.id.lblLastLogin));
        assertEquals("0", text(details, R.id.lblTotalLlogin));
        List<String> activity = texts(list(details));
        assertTrue(activity.toString(), activity.contains("Jane Doe was referred by you"));
        assertTrue(activity.toString(), activity.contains("Jane Doe was sent a welcome email"));
    }

    /** Opens the sort panel with imgfilter (the bottom bar hides), then taps a sort: the panel closes. */
    private void sortBy(View screen, int button) {
        screen.findViewById(R.id.imgfilter).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frmfilter).getVisibility());
        // lnrBottomBar is read from a static field of MainActivityNew rather than from main.
        assertEquals(View.GONE, MainActivityNew.lnrBottomBar.getVisibility());
        screen.findViewById(button).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.frmfilter).getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.lnrBottomBar.getVisibility());
    }

    /**
     * Returns 0 when the status dot is hidden, otherwise the drawable resource its image was made
     * from, so tests compare it with R.drawable ids.
     */
    private static int dot(View row) {
        ImageView dot = row.findViewById(R.id.imgColor);
        return dot.getVisibility() != View.VISIBLE ? 0 : shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sortButtons() throws Exception {
        token = signIn("connections.sort@example.com");
        referAgentOnServer(token, "Carol", "King", "carol.king@example.com", "");
        referAgentOnServer(token, "Alice", "Brown", "alice.brown@example.com", "");
        referAgentOnServer(token, "Bob", "Stone", "bob.stone@example.com", "");
        signInOnServer("alice.brown@example.com"); // the agents sign in on their own phones
        Thread.sleep(1100); // last logins are kept to the second
        signInOnServer("carol.king@example.com");
        signInOnServer("carol.king@example.com");
        // Two logins for the first agent, one earlier for the second, none for the third: logins
        // 2, 1 and 0, which fixes every order checked below.
        startAndSync(3);

        // Latest login first, never-logged-in last; no status dots until the usage sort.
        View screen = openConnections();
        // Default order is newest last login first, so the agent whose logins came after the pause
        // leads and the one with no login is last.
        waitForNames(screen, "Carol King", "Alice Brown", "Bob Stone");
        assertEquals(today(), text(row(screen, "Carol King"), R.id.lblDate));
        assertEquals(0, dot(row(screen, "Carol King")));

        // Each imgAtoZ tap flips the name order, and the first tap sorts Z to A; the second gives
        // A to Z.
        sortBy(screen, R.id.imgAtoZ);
        waitForNames(screen, "Carol King", "Bob Stone", "Alice Brown");
        sortBy(screen, R.id.imgAtoZ);
        waitForNames(screen, "Alice Brown", "Bob Stone", "Carol King");
        // imgCalendar sorts by last login: its first tap puts the never-logged-in agent first and
        // the latest login last, the second restores newest first.
        sortBy(screen, R.id.imgCalendar);
        waitForNames(screen, "Bob Stone", "Alice Brown", "Carol King");
        sortBy(screen, R.id.imgCalendar);
        waitForNames(screen, "Carol King", "Alice Brown", "Bob Stone");
        // imgColorSort orders by login count, 0, 1, 2 on its first tap, and turns on the dots:
        // green for two logins, red for none.
        sortBy(screen, R.id.imgColorSort);
        waitForNames(screen, "Bob Stone", "Alice Brown", "Carol King");
        assertEquals(R.drawable.green_dot, dot(row(screen, "Carol King")));
        assertEquals(R.drawable.red_dot, dot(row(screen, "Bob Stone")));
        sortBy(screen, R.id.imgColorSort);
        waitForNames(screen, "Carol King", "Alice Brown", "Bob Stone");
        // A third imgAtoZ tap is Z to A again, and leaving the usage sort hides the dots once
        // more.
        sortBy(screen, R.id.imgAtoZ);
        waitForNames(screen, "Carol King", "Bob Stone", "Alice Brown");
        assertEquals(0, dot(row(screen, "Carol King")));

        // Typing a search lists the matches in the order the list showed: oldest login first, then fewest logins.
        screen.findViewById(R.id.imgSearch).performClick();
        TextView search = screen.findViewById(R.id.txtSearch);
        // The sort is picked after the search field opens; this is imgCalendar's third tap, odd
        // like the first, so it gives the first-tap order.
        sortBy(screen, R.id.imgCalendar);
        waitForNames(screen, "Bob Stone", "Alice Brown", "Carol King");
        // "a" drops the one name lacking that letter and keeps the other two in the order just
        // shown.
        search.setText("a");
        waitForNames(screen, "Alice Brown", "Carol King");
        search.setText("");
        // Clearing the text brings back all three; this third usage-sort tap again gives its
        // first-tap order, fewest logins first.
        sortBy(screen, R.id.imgColorSort);
        waitForNames(screen, "Bob Stone", "Alice Brown", "Carol King");
        search.setText("a");
        waitForNames(screen, "Alice Brown", "Carol King");
    }

    @Test
    public void theTabShowsWhatTheServerHolds() throws Exception {
        token = signIn("connections.fresh@example.com");
        // The returned id is the agent's id; dropping its last character gives an id that is a
        // prefix of it, e.g. 1234 gives 123, so the stale row matches only by substring.
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.com", "");
        // Stored by an earlier sync: an agent the server has since dropped, whose id is part of Jane's.
        insertRow("tbl_connections", "agentid", jane.substring(0, jane.length() - 1), "agentname", "Old Agent", "agentphone", "", "lastlogin", "");
        main = startAtTheHub();
        // Only the server's agent is listed: the stored row with the prefix id does not survive
        // the sync.
        waitForNames(openConnections(), "Jane Doe");

        // Referred from another phone, and Jane's first login, while the app was on another tab.
        referAgentOnServer(token, "John", "Roe", "john.roe@example.com", "");
        signInOnServer("jane.doe@example.com");
        // Leaving for the Refer tab and coming back makes openConnections wait for a new sync,
        // which brings in both server-side changes.
        tap(R.id.lnrRefer, ReferAgent.class);
        View again = openConnections();
        waitForNames(again, "Jane Doe", "John Roe");
        assertEquals(today(), text(row(again, "Jane Doe"), R.id.lblDate));
    }

    @Test
    public void emptyListSearchAndFilterPanel() throws Exception {
        token = signIn("connections.search@example.com");
        main = startAtTheHub();
        View empty = openConnections();
        // With no connections the label shows in place of the list.
        waitFor("the not-found label", () -> empty.findViewById(R.id.lblNotFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(empty).getVisibility());

        referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.com", "");
        referAgentOnServer(token, "John", "Roe", "john.roe@example.com", "");
        referAgentOnServer(token, "Mary", "Major", "mary.major@example.com", "");
        // Referrals made after the first visit reach tbl_connections through the Opportunities
        // sync, waited for by row count as in startAndSync.
        tap(R.id.lnrOpportunities, ActivityAlerts.class);
        waitFor("the connections synced", () -> countRows("SELECT * FROM tbl_connections") == 3);
        View screen = openConnections();
        // This first imgAtoZ tap sorts Z to A by first name.
        sortBy(screen, R.id.imgAtoZ);
        waitForNames(screen, "Mary Major", "John Roe", "Jane Doe");

        // The search field narrows the list by name and keeps the sort chosen.
        screen.findViewById(R.id.imgSearch).performClick();
        TextView search = screen.findViewById(R.id.txtSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Two of the three names contain "a", and they keep the Z to A order.
        search.setText("a");
        waitForNames(screen, "Mary Major", "Jane Doe");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgCancel).getVisibility());
        // A search with no match hides the list and shows the label, as the empty table did.
        search.setText("zz");
        waitFor("the not-found label", () -> screen.findViewById(R.id.lblNotFound).getVisibility() == View.VISIBLE
                && list(screen).getVisibility() == View.GONE);
        // imgCancel empties the field and restores all rows in the same sort.
        screen.findViewById(R.id.imgCancel).performClick();
        waitForNames(screen, "Mary Major", "John Roe", "Jane Doe");
        assertEquals("", search.getText().toString());

        // imgfilter opens and closes the panel; its close icon closes it too.
        screen.findViewById(R.id.imgfilter).performClick();
        // A second imgfilter tap closes the panel the first one opened.
        screen.findViewById(R.id.imgfilter).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.frmfilter).getVisibility());
        screen.findViewById(R.id.imgfilter).performClick();
        screen.findViewById(R.id.clearicon).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.frmfilter).getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.lnrBottomBar.getVisibility());
    }

    @Test
    public void swipingARowResendsTheWelcomeMail() throws Exception {
        token = signIn("connections.swipe@example.com");
        referAgentOnServer(token, "John", "Roe", "john.roe@example.com", "");
        // Entered in lowercase: the list shows this agent capitalised, while the resend alert
        // below repeats the name as entered.
        String jane = referAgentOnServer(token, "jane", "doe", "jane.doe@example.com", "");
        // Another agent of the same name, listed below her: she has signed in, the other hasn't.
        referAgentOnServer(token, "Jane", "Doe", "jane.doe.sr@example.com", "");
        signInOnServer("jane.doe@example.com");
        startAndSync(3);
        View screen = openConnections();
        waitFor("the agents listed", () -> names(screen).size() == 3);
        // The upper row with this name is the agent who signed in, as today's date shows, so the
        // swipe acts on her.
        assertEquals(today(), text(row(screen, "Jane Doe"), R.id.lblDate));

        RecyclerView list = list(screen);
        View row = row(screen, "Jane Doe");
        // The resend action inside the row stays hidden until the row is swiped.
        View resend = row.findViewById(R.id.pasword);
        assertTrue(!resend.isShown());
        long t = SystemClock.uptimeMillis();
        // The swipe starts at 80% of the list's width at the row's middle, moves 50 px left every
        // 20 ms for ten steps and lifts 500 px left of the start at 220 ms; for a 1000 px list
        // that is x 800 down to 300.
        float x = list.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 50 * i, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 500, y, 0));
        idleFor(500);
        assertTrue(resend.isShown());

        int before = activitiesOnServer(jane);
        // The alert names the agent in the lowercase form entered, and the server then holds one
        // more activity for her.
        assertEquals("The welcome email has been sent again to jane doe.", alertAfter(resend::performClick));
        assertEquals(before + 1, activitiesOnServer(jane));
    }

    @Test
    public void detailsActions() throws Exception {
        token = signIn("connections.details@example.com");
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.com", "5550100");
        startAndSync(1);
        // Entered through the info icon rather than the name.
        View details = openDetails(openConnections(), "Jane Doe", R.id.imgInfo);

        details.findViewById(R.id.lblPhoneNo).performClick();
        // The phone label starts a dial intent with a tel: URI of the stored number.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        details.findViewById(R.id.lblEmail).performClick();
        // The email label goes through a chooser; the wrapped intent carries the address as the
        // first EXTRA_EMAIL entry.
        Intent mail = intentOfferedByChooser(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("jane.doe@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        int before = activitiesOnServer(jane);
        assertEquals("The welcome email has been sent again to Jane Doe.",
                alertAfter(details.findViewById(R.id.resendwelcomemail)::performClick));
        assertEquals(before + 1, activitiesOnServer(jane));
        // The alert is dismissed with its positive button before the reminder tap.
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        details.findViewById(R.id.btnSetReminder).performClick();
        waitFor("the reminder type screen", () -> current(main) instanceof ReminderSelectMessage);
        // The reminder type screen gets the agent's id and full name as fragment arguments.
        assertEquals(jane, current(main).getArguments().getString("agentid"));
        assertEquals("Jane Doe", current(main).getArguments().getString("agentname"));
    }

    @Test
    public void aNotificationOpensTheAgentsDetails() throws Exception {
        String email = "connections.push@example.com";
        token = signIn(email);
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.com", "5550100");
        // The account the notification is for, as the notification's receiver stores it.
        DortaNoPreferences.setAppUserEmail(context, email);
        // The redirect_details value and agentid extras are what send the new activity straight to
        // the agent's details.
        Intent notification = new Intent(context, MainActivityNew.class)
                .putExtra("redirect_details", "opp_user_details").putExtra("agentid", jane);
        // setup() takes the activity through create, start and resume, as a notification tap
        // would.
        main = Robolectric.buildActivity(MainActivityNew.class, notification).setup().get();

        // Nothing local is passed: what shows comes from connectiondetail.json's agentdetails.
        waitFor("the agent's details", () -> current(main) instanceof ConnectionsDetails && current(main).getView() != null
                && text(current(main).getView(), R.id.usernamedetail).equals("Jane Doe"));
        View details = current(main).getView();
        assertEquals("5550100", text(details, R.id.lblPhoneNo));
        assertEquals("jane.doe@example.com", text(details, R.id.lblEmail));
        // Two activity rows, the referral and the welcome email, as in the listing test.
        assertEquals(2, list(details).getAdapter().getItemCount());
        // The resume's tap on the Refer tab doesn't replace the details.
        idleFor(1000);
        assertTrue(current(main) instanceof ConnectionsDetails);

        // The rows name the agent, and the actions act on her.
        assertTrue(texts(list(details)).toString(), texts(list(details)).contains("Jane Doe was referred by you"));
        int before = activitiesOnServer(jane);
        assertEquals("The welcome email has been sent again to Jane Doe.",
                alertAfter(details.findViewById(R.id.resendwelcomemail)::performClick));
        assertEquals(before + 1, activitiesOnServer(jane));
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        details.findViewById(R.id.btnSetReminder).performClick();
        waitFor("the reminder type screen", () -> current(main) instanceof ReminderSelectMessage && current(main).getView() != null);
        // Picks the standard message type, then submits to reach its follow-up choices.
        current(main).getView().findViewById(R.id.lnrStandard).performClick();
        current(main).getView().findViewById(R.id.btnSubmit).performClick();
        waitFor("the standard follow-ups", () -> current(main) instanceof ReminderStandardMessage && current(main).getView() != null);
        View standard = current(main).getView();
        standard.findViewById(R.id.lnrFollowTomorrow).performClick();
        assertEquals("Reminder added successfully.", alertAfter(standard.findViewById(R.id.btnSubmit)::performClick));
        // This user has made no other reminder, so entry 0 of reminders.json's data must be the
        // new one, tied to the agent's id.
        assertEquals(jane, post("reminders.json", "api_token", token, "rtimestamp", "0", "ctimestamp", "0")
                .getJSONArray("data").getJSONObject(0).getString("agentid"));
    }

    @Test
    public void anAgentTheServerNoLongerListsIsRemovedAtTheNextSync() throws Exception {
        token = signIn("connections.prune@example.com");
        referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.com", "");
        // Left from an earlier sync: an agent the server has since dropped, with an alert and a reminder.
        insertRow("tbl_connections", "agentid", "100999", "agentname", "Old Agent",
                "agentfirstname", "Old", "agentlastname", "Agent", "agentphone", "", "lastlogin", "");
        // The alert and the reminder are tied to the dropped agent only by agentid.
        insertRow("tbl_activity_alerts", "activityid", "599999", "agentid", "100999");
        insertRow("tbl_reminders", "taskid", "299999", "agentid", "100999");
        main = startAtTheHub();

        // lblRemainders opens Reminders, whose sync runs the prune; the Connections tab isn't
        // needed to trigger it.
        main.findViewById(R.id.lblRemainders).performClick();
        // The prune deletes the agent, then her alerts, then her reminders, off the main thread.
        waitFor("the reminders sync", () -> current(main) instanceof Reminders
                && countRows("SELECT * FROM tbl_connections WHERE agentid = '100999'") == 0
                && countRows("SELECT * FROM tbl_connections") == 1
                && countRows("SELECT * FROM tbl_activity_alerts WHERE agentid = '100999'") == 0
                && countRows("SELECT * FROM tbl_reminders WHERE agentid = '100999'") == 0);
        // After the prune the tab lists only the agent the server still holds.
        View screen = openConnections();
        waitForNames(screen, "Jane Doe");
    }
}
