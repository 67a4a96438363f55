/*
 * Exercises the Reminders screens against the stub server. Reminders are seeded on the server with
 * remind, the screen is opened through the More tab's popup, and the list is read with rows. rows
 * binds each adapter position into a fresh view holder, so rows outside the screen are read too.
 * Forms are driven through typeAgent, pickDate and submitAndWaitForDialog, and results are checked
 * on screen and by posting reminders.json. main is created by the first openReminders unless a
 * test sets it first. The @Before step clears the static Reminders.RefreshReminderList before each
 * test.
 */
package com.dortano.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.fragments.ConnectionsDetails;
import com.dortano.app.fragments.ReminderSelectMessage;
import com.dortano.app.fragments.ReminderStandardMessage;
import com.dortano.app.fragments.Reminders;
import com.dortano.app.fragments.RemindersCreateTask;
import com.dortano.app.fragments.RemindersDetails;
import com.dortano.app.fragments.RemindersEditTask;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.DortaNoPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reminders: the list, creating one, its details (complete, un-complete, delete) and editing it. */
public class RemindersTest extends AppTestBase {

    /**
     * The activity all helpers act on; openReminders creates it only while null, so a test that
     * builds its own must assign it first.
     */
    private MainActivityNew main;

    @Before
    public void reset() {
        Reminders.RefreshReminderList = "";
    }

    /**
     * Today moved by the given number of days and formatted with the pattern, so day(-1,
     * "yyyy-MM-dd 09:00:00") is nine o'clock yesterday.
     */
    private static String day(int fromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** The time so many hours from now as the server stores it. */
    private static String at(double hours) {
        // Fractional hours are turned into milliseconds before the cast, so at(-50) is fifty hours
        // ago and at(49) just over two days ahead.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(java.time.Instant.now().toEpochMilli() + (long) (hours * 3600_000)));
    }

    /** A stored date as the details and the edit form show it (Utilities.SplitDate). */
    private static String shown(String date) {
        // Reorders the stored date's year, month and day fields (characters 0-3, 5-6 and 8-9) into
        // month/day/year; the time part is dropped.
        return date.substring(5, 7) + "/" + date.substring(8, 10) + "/" + date.substring(0, 4);
    }

    /** Makes a reminder on the server as the app's managereminder.json action 1 does; returns its id. */
    private static String remind(String token, String agentid, String text, String due) throws Exception {
        // A taskid of "0" with action "1" makes a new reminder; the description is sent
        // Base64-encoded, as the app sends it.
        return post("managereminder.json", "api_token", token, "taskid", "0", "action", "1", "agentid", agentid,
                "task_description", base64(text), "duedate", due)
                .getJSONObject("data").getString("taskid");
    }

    /** Opens Reminders from the More tab's popup. */
    private View openReminders() {
        // Only the first call starts the signed-in activity and idles for its start-up; later
        // calls reuse main.
        if (main == null) {
            main = startSignedIn();
            idleFor(1500);
        }
        // The fragment before the tap is kept so a Reminders instance already shown cannot satisfy
        // the wait; a new one must appear.
        android.app.Fragment before = current(main);
        // A long press on the More tab opens its popup, which holds the Reminders entry.
        main.findViewById(R.id.lnrMore).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlyMorePopup).getVisibility());
        main.findViewById(R.id.lblRemainders).performClick();
        waitFor("Reminders", () -> current(main) instanceof Reminders && current(main) != before && current(main).getView() != null);
        return current(main).getView();
    }

    /** Every row of the list as RemindersAdapter draws it: its texts joined by " | ". */
    private static List<String> rows(View screen) {
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = rv.getAdapter();
        // No adapter or a hidden list gives no rows, which is how the empty "No reminders found."
        // state reads.
        if (adapter == null || rv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(String.join(" | ", texts(row(rv, i).itemView)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Opens the form's date picker, sets today plus the offset and confirms with OK.
     */
    private void pickDate(View form, int fromToday) {
        form.findViewById(R.id.frmDueDate).performClick();
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    /** Types into the agent field and lets the suggestion search it starts finish, as a user would. */
    private void typeAgent(View form, String name) throws InterruptedException {
        ((EditText) form.findViewById(R.id.txtSearchContacts)).setText(name);
        // Real time passes before the looper is idled, so the search the text started has finished
        // and what it posts is run.
        Thread.sleep(300);
        idleFor(100);
    }

    private String submitAndWaitForDialog(View form) {
        // Clears earlier alerts so the wait returns the message of the dialog this submit shows.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.btnSubmit).performClick();
        return waitForDialogMessage();
    }

    @Test
    public void createAReminderFromTheList() throws Exception {
        String token = signIn("reminders.user@example.com");
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.com", "5550101");
        // Due yesterday, so it is overdue; the second reminder, five days ahead, is upcoming.
        remind(token, jane, "call about the listing", day(-1, "yyyy-MM-dd 09:00:00"));
        remind(token, jane, "Send the market report", day(5, "yyyy-MM-dd 09:00:00"));
        // Stored from an earlier sync and listed in no section: the stored rows give an empty list.
        insertRow("tbl_reminders", "taskid", "900001", "agentid", jane, "task_status", "2", "completeddate", "2000-01-01 09:00:00");

        View screen = openReminders();
        // Four rows: the overdue header and its reminder, then the upcoming header and its
        // reminder.
        waitFor("the sections", () -> rows(screen).size() == 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lblSeeMore).getVisibility());
        // The first header also carries the "+ Create Task" link.
        assertEquals("Overdue Reminders (1) | + Create Task", rows(screen).get(0));
        // The description stored in lower case is shown with its first letter capitalised.
        assertTrue(rows(screen).get(1).matches("Jane Doe \\| .* ago \\| Call about the listing"));

        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // The new task is started from the link in the first header row.
        row(rv, 0).itemView.findViewById(R.id.lnrCreateTask).performClick();
        waitFor("the new task form", () -> current(main) instanceof RemindersCreateTask && current(main).getView() != null);
        View form = current(main).getView();
        EditText agent = form.findViewById(R.id.txtSearchContacts);
        // "Ja" matches only the one referred agent, so one suggestion is shown.
        agent.setText("Ja");
        RecyclerView suggestions = form.findViewById(R.id.recyclerView);
        waitFor("the suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, form.findViewById(R.id.frmContactsSearch).getVisibility());
        assertEquals(Arrays.asList("Jane Doe"), texts(row(suggestions, 0).itemView));
        row(suggestions, 0).itemView.findViewById(R.id.lnrAgent).performClick();
        idleFor(200);
        assertEquals("Jane Doe", agent.getText().toString());
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Ask about the open house");
        pickDate(form, 3);
        assertEquals(day(3, "MM/dd/yyyy"), text(form, R.id.lblDueDate));

        assertEquals("Reminder added successfully.", submitAndWaitForDialog(form));
        pressOkOnLastAlert();
        waitFor("the list again", () -> current(main) instanceof Reminders && rows(current(main).getView()).size() == 5);
        // Due at midnight three days ahead is under 72 hours away, so it reads "in 2 days" and
        // sorts before the reminder due in five days.
        assertEquals("Jane Doe | in 2 days | Ask about the open house", rows(current(main).getView()).get(3));
    }

    @Test
    public void theSectionsFollowTheServersStatusesAndSeeMoreGoesToTheEnd() throws Exception {
        String token = signIn("reminders.sections@example.com");
        // The lower-case names are listed capitalised, as "Mark Lee".
        String mark = referAgentOnServer(token, "mark", "lee", "mark.lee@example.com", "5550101");
        remind(token, mark, "Overdue one", at(-50));
        for (int i = 1; i <= 4; i++) remind(token, mark, "Upcoming " + i, at(24 * i + 25));
        post("managereminder.json", "api_token", token, "taskid", remind(token, mark, "Done one", at(30)), "action", "4", "agentid", mark);

        View screen = openReminders();
        // Nine rows: two overdue, five upcoming and two completed, headers included.
        waitFor("the sections", () -> rows(screen).size() == 9);
        List<String> rows = rows(screen);
        assertEquals(Arrays.asList("Overdue Reminders (1) | + Create Task", "Mark Lee | 2 days ago | Overdue one",
                "Upcoming Reminders (4)", "Mark Lee | in 2 days | Upcoming 1"), rows.subList(0, 4));
        assertEquals(Arrays.asList("Completed Reminders (1) | in 30 days", "Mark Lee | Just now | Done one"), rows.subList(7, 9));

        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        androidx.recyclerview.widget.LinearLayoutManager layout = (androidx.recyclerview.widget.LinearLayoutManager) rv.getLayoutManager();
        // Before See More the last row is not shown; after it the list scrolls to the last
        // position, 8.
        assertTrue(layout.findLastVisibleItemPosition() < 8);
        screen.findViewById(R.id.lblSeeMore).performClick();
        waitFor("the end of the list", () -> layout.findLastVisibleItemPosition() == 8);
    }

    @Test
    public void seeMoreGoesOnFromTheLastRowShown() throws Exception {
        String token = signIn("reminders.seemore@example.com");
        String mark = referAgentOnServer(token, "Mark", "Lee", "mark.lee@example.biz", "5550101");
        for (int i = 1; i <= 30; i++) remind(token, mark, "Upcoming " + i, at(24 * i + 25));
        View screen = openReminders();
        waitFor("the list", () -> rows(screen).size() == 31);
        androidx.recyclerview.widget.LinearLayoutManager layout = (androidx.recyclerview.widget.LinearLayoutManager)
                ((RecyclerView) screen.findViewById(R.id.recyclerView)).getLayoutManager();
        screen.findViewById(R.id.lblSeeMore).performClick();
        idleFor(100);
        screen.findViewById(R.id.lblSeeMore).performClick();
        waitFor("the end of the list", () -> layout.findLastVisibleItemPosition() == 30);
    }

    @Test
    public void aReminderIsDueForItsWholeDay() throws Exception {
        String token = signIn("reminders.today@example.com");
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.biz", "5550101");
        remind(token, jane, "Yesterday's call", day(-1, "yyyy-MM-dd 00:00:00"));
        View screen = openReminders();
        waitFor("the list", () -> rows(screen).size() == 2);
        row(screen.findViewById(R.id.recyclerView), 0).itemView.findViewById(R.id.lnrCreateTask).performClick();
        waitFor("the new task form", () -> current(main) instanceof RemindersCreateTask && current(main).getView() != null);
        View form = current(main).getView();
        typeAgent(form, "Jane Doe");
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Call the lender");
        pickDate(form, 0);
        assertEquals("Reminder added successfully.", submitAndWaitForDialog(form));
        pressOkOnLastAlert();
        waitFor("the list again", () -> current(main) instanceof Reminders && rows(current(main).getView()).size() == 4);
        List<String> rows = rows(current(main).getView());
        assertEquals("Overdue Reminders (1) | + Create Task", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).endsWith("| Yesterday's call"));
        assertEquals("Upcoming Reminders (1)", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).endsWith("| Call the lender"));
    }

    @Test
    public void theNewTaskChecksItsFields() throws Exception {
        String token = signIn("reminders.checks@example.com");
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.org", "5550101");
        View screen = openReminders();
        TextView notFound = screen.findViewById(R.id.lblNotFound);
        // With nothing to list the screen shows the server's own empty message.
        waitFor("the server's message", () -> notFound.getVisibility() == View.VISIBLE && "No reminders found.".equals(notFound.getText().toString()));
        screen.findViewById(R.id.lnrCreateTask).performClick();
        waitFor("the new task form", () -> current(main) instanceof RemindersCreateTask && current(main).getView() != null);
        View form = current(main).getView();
        EditText agent = form.findViewById(R.id.txtSearchContacts);

        assertEquals("Please choose the Agent name", submitAndWaitForDialog(form));
        typeAgent(form, "Nobody");
        assertEquals("Please choose the valid agent name", submitAndWaitForDialog(form));
        typeAgent(form, "jane doe"); // typed, not picked: the stored name still identifies the agent
        assertEquals("Please enter the Description", submitAndWaitForDialog(form));
        ((EditText) form.findViewById(R.id.txtDescription)).setText("  Bring the contract  ");
        assertEquals("Set Due Date", text(form, R.id.lblDueDate));
        assertEquals("Please select the Due Date", submitAndWaitForDialog(form));
        pickDate(form, 1);
        assertEquals("Reminder added successfully.", submitAndWaitForDialog(form));

        JSONObject made = post("reminders.json", "api_token", token, "rtimestamp", "0", "ctimestamp", "0").getJSONArray("data").getJSONObject(0);
        assertEquals(jane, made.getString("agentid"));
        assertEquals("Bring the contract", new String(Base64.getDecoder().decode(made.getString("task_description")), "UTF-8"));
        // A picked day is stored at 00:00:00.
        assertEquals(day(1, "yyyy-MM-dd 00:00:00"), made.getString("duedate"));
    }

    @Test
    public void thePickedAgentIsRemindedWhenTwoShareTheName() throws Exception {
        String token = signIn("reminders.twins@example.com");
        referAgentOnServer(token, "Jane", "Doe", "jane.one@example.com", "5550101");
        referAgentOnServer(token, "Jane", "Doe", "jane.two@example.com", "5550102");
        View screen = openReminders();
        waitFor("the synced list", () -> screen.findViewById(R.id.lblNotFound).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.lnrCreateTask).performClick();
        waitFor("the new task form", () -> current(main) instanceof RemindersCreateTask && current(main).getView() != null);
        View form = current(main).getView();
        ((EditText) form.findViewById(R.id.txtSearchContacts)).setText("Ja");
        RecyclerView suggestions = form.findViewById(R.id.recyclerView);
        waitFor("the suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 2);
        String second;
        // The expected id is read with the same query, taking its second row, as the second
        // suggestion is expected to list them.
        try (Cursor c = new DatabaseConnection(context).getReadableDatabase().rawQuery("SELECT DISTINCT * FROM tbl_connections where agentname LIKE 'Ja%'", null)) {
            c.moveToPosition(1);
            second = c.getString(c.getColumnIndex("agentid"));
        }
        row(suggestions, 1).itemView.findViewById(R.id.lnrAgent).performClick();
        idleFor(200);
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Call the second Jane");
        pickDate(form, 2);
        assertEquals("Reminder added successfully.", submitAndWaitForDialog(form));
        // The server's only reminder carries the second agent's id.
        assertEquals(second, post("reminders.json", "api_token", token, "rtimestamp", "0", "ctimestamp", "0")
                .getJSONArray("data").getJSONObject(0).getString("agentid"));
    }

    @Test
    public void theDatePickersOutliveARotation() throws Exception {
        String token = signIn("reminders.rotate@example.com");
        remind(token, referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.eu", "5550101"), "Call about the listing", at(50));
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class,
                new Intent(context, MainActivityNew.class).putExtra("lastfragment", "freshstart")).setup();
        main = controller.get();
        idleFor(1500);
        openReminders();
        openTask("Call about the listing").findViewById(R.id.lblEditTask).performClick();
        waitFor("the edit form", () -> current(main) instanceof RemindersEditTask && current(main).getView() != null);
        recreateWithThePickerOpen(controller, RemindersEditTask.class);

        // Recreation makes a new activity, so main is reassigned before the next openReminders.
        main = controller.get();
        idleFor(1500);
        View screen = openReminders();
        waitFor("the list", () -> rows(screen).size() == 2);
        row(screen.findViewById(R.id.recyclerView), 0).itemView.findViewById(R.id.lnrCreateTask).performClick();
        waitFor("the new task form", () -> current(main) instanceof RemindersCreateTask && current(main).getView() != null);
        recreateWithThePickerOpen(controller, RemindersCreateTask.class);
        waitForTheFeed(controller.get()); // the recreated activity opens the feed; its answer comes in before the test ends
    }

    /** Opens the shown form's date picker and recreates the activity (a rotation): the picker comes back for the form and its OK works. */
    private void recreateWithThePickerOpen(ActivityController<MainActivityNew> controller, Class<?> form) {
        current(main).getView().findViewById(R.id.frmDueDate).performClick();
        idleFor(100);
        controller.recreate(); // the fragment manager makes the picker again from the saved state
        // The picker is found by its "DatePicker" tag in the recreated activity's fragment
        // manager.
        android.app.DialogFragment picker = (android.app.DialogFragment) controller.get().getFragmentManager().findFragmentByTag("DatePicker");
        assertTrue(picker.getDialog().isShowing());
        ((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // The recreated picker still targets the form of the given class.
        assertTrue(form.isInstance(picker.getTargetFragment()));
    }

    /** Taps the list's row that holds the text and waits for its details. */
    private View openTask(String text) {
        return openTask(main, text);
    }

    /**
     * Waits for a row ending with the text, taps the header of every row that ends with it and
     * waits for RemindersDetails, so the text should match one row.
     */
    private View openTask(Activity main, String text) {
        waitFor("the list with " + text, () -> current(main) instanceof Reminders && rows(current(main).getView()).stream().anyMatch(r -> r.endsWith(text)));
        RecyclerView rv = current(main).getView().findViewById(R.id.recyclerView);
        List<String> rows = rows(current(main).getView());
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).endsWith(text)) row(rv, i).itemView.findViewById(R.id.lnrHeader).performClick();
        waitFor("the details", () -> current(main) instanceof RemindersDetails && current(main).getView() != null);
        return current(main).getView();
    }

    /** Shows the server's answer to a change and confirms it, back to the refreshed list. */
    private void confirm(String message) {
        // Waits until the latest dialog shows this message, confirms it and waits for the list to
        // be current again.
        waitFor(message, () -> message.equals(lastDialogMessage()));
        pressOkOnLastAlert();
        waitFor("the list", () -> current(main) instanceof Reminders);
    }

    @Test
    public void theTickCompletesAndUncompletes() throws Exception {
        String token = signIn("reminders.tick@example.com");
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.net", "5550101");
        String due = at(50);
        remind(token, jane, "Call about the listing", due);
        openReminders();

        View details = openTask("Call about the listing");
        // Details list agent, due date as shown by the list's date format, description and the
        // three actions in this order.
        assertEquals(Arrays.asList("Jane Doe", shown(due), "Call about the listing", "Mark as complete", "Edit Task", "Delete Task"), texts(details));
        details.findViewById(R.id.imgTick).performClick();
        confirm("Reminder marked as completed.");
        waitFor("the completed section", () -> rows(current(main).getView()).equals(Arrays.asList(
                "Completed Reminders (1) | in 30 days | + Create Task", "Jane Doe | Just now | Call about the listing")));

        openTask("Call about the listing").findViewById(R.id.imgTick).performClick();
        confirm("Reminder marked as not completed.");
        waitFor("the upcoming section", () -> rows(current(main).getView()).equals(Arrays.asList(
                "Upcoming Reminders (1) | + Create Task", "Jane Doe | in 2 days | Call about the listing")));
    }

    @Test
    public void theMarkAsCompleteWordsAndTheirRowDoWhatTheTickDoes() throws Exception {
        String token = signIn("reminders.words@example.com");
        remind(token, referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.tv", "5550101"), "Call about the listing", at(50));
        openReminders();
        openTask("Call about the listing").findViewById(R.id.lblMarkAScomplete).performClick();
        confirm("Reminder marked as completed.");
        waitFor("the completed section", () -> rows(current(main).getView()).get(0).startsWith("Completed Reminders (1)"));
        openTask("Call about the listing").findViewById(R.id.lnrMarkAScomplete).performClick();
        confirm("Reminder marked as not completed.");
        waitFor("the upcoming section", () -> rows(current(main).getView()).get(0).equals("Upcoming Reminders (1) | + Create Task"));
    }

    @Test
    public void editChangesTextDateAndAgentAndDeleteRemovesIt() throws Exception {
        String token = signIn("reminders.edit@example.com");
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.info", "5550101");
        referAgentOnServer(token, "Mark", "Lee", "mark.lee@example.info", "5550101");
        String due = at(50);
        remind(token, jane, "Call about the listing", due);
        openReminders();

        openTask("Call about the listing").findViewById(R.id.lblEditTask).performClick();
        waitFor("the edit form", () -> current(main) instanceof RemindersEditTask && current(main).getView() != null);
        View form = current(main).getView();
        EditText agent = form.findViewById(R.id.txtSearchContacts);
        EditText text = form.findViewById(R.id.txtDescription);
        assertEquals("Jane Doe", agent.getText().toString());
        assertEquals("Call about the listing", text.getText().toString());
        assertEquals(shown(due), text(form, R.id.lblDueDate));
        // A full name typed here is refused, unlike on the new-task form, where a typed stored
        // name is accepted.
        agent.setText("Mark Lee"); // typed, not picked from the suggestions
        assertEquals("Please choose the valid agent name", submitAndWaitForDialog(form));
        agent.setText("Ma");
        RecyclerView suggestions = form.findViewById(R.id.recyclerView);
        waitFor("the suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 1);
        row(suggestions, 0).itemView.findViewById(R.id.lnrAgent).performClick();
        idleFor(200);
        text.setText("Send the offer");
        // Four days ahead at midnight is under 96 hours away, so the list shows "in 3 days".
        pickDate(form, 4);
        assertEquals("Reminder updated successfully.", submitAndWaitForDialog(form));
        pressOkOnLastAlert();
        waitFor("the edited reminder", () -> current(main) instanceof Reminders && rows(current(main).getView()).equals(Arrays.asList(
                "Upcoming Reminders (1) | + Create Task", "Mark Lee | in 3 days | Send the offer")));

        View details = openTask("Send the offer");
        ShadowAlertDialog.reset();
        details.findViewById(R.id.lblDeleteTask).performClick();
        // Delete first asks for confirmation; its OK then brings the server's message.
        waitFor("the question", () -> "Are you sure want to delete this task?".equals(lastDialogMessage()));
        pressOkOnLastAlert();
        confirm("Reminder deleted successfully.");
        TextView notFound = current(main).getView().findViewById(R.id.lblNotFound);
        waitFor("the empty list", () -> notFound.getVisibility() == View.VISIBLE && "No reminders found.".equals(notFound.getText().toString()));
        // The server holds no reminders after the delete.
        assertEquals(0, post("reminders.json", "api_token", token, "rtimestamp", "0", "ctimestamp", "0").getJSONArray("data").length());
    }

    @Test
    public void aConnectionsSetReminderOffersStandardFollowUpsAndOnesOwn() throws Exception {
        String token = signIn("reminders.followup@example.com");
        String jane = referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.co", "5550101");
        String due = at(50);
        remind(token, jane, "Call about the listing", due);
        openReminders();
        openTask("Call about the listing").findViewById(R.id.imgInfo).performClick();
        waitFor("the agent", () -> current(main) instanceof ConnectionsDetails && current(main).getView() != null);
        current(main).getView().findViewById(R.id.btnSetReminder).performClick();
        waitFor("the choice", () -> current(main) instanceof ReminderSelectMessage && current(main).getView() != null);
        View choice = current(main).getView();
        assertEquals("Jane Doe", text(choice, R.id.lblName));
        choice.findViewById(R.id.lnrStandard).performClick();
        choice.findViewById(R.id.btnSubmit).performClick();
        waitFor("the standard follow-ups", () -> current(main) instanceof ReminderStandardMessage && current(main).getView() != null);
        View standard = current(main).getView();
        // Submitting without an option is refused with a prompt.
        assertEquals("Please choose your Reminder option!", submitAndWaitForDialog(standard));
        for (int option : new int[]{R.id.lnrFollowTomorrow, R.id.lnrFollowSeven, R.id.lnrFollowMonth}) {
            standard.findViewById(option).performClick();
            assertEquals("Reminder added successfully.", submitAndWaitForDialog(standard));
            pressOkOnLastAlert();
            idleFor(100);
        }

        waitOutTheTapGuard();
        main.onBackPressed(); // a second after the last tap, as the app's back guard asks
        waitFor("the choice again", () -> current(main) instanceof ReminderSelectMessage);
        choice.findViewById(R.id.lnrCustom).performClick();
        choice.findViewById(R.id.btnSubmit).performClick();
        waitFor("the own reminder", () -> current(main) instanceof RemindersCreateTask && current(main).getView() != null);
        View form = current(main).getView();
        assertEquals("Jane Doe", text(form, R.id.txtSearchContacts));
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Lunch with Jane");
        pickDate(form, 10);
        assertEquals("Reminder added successfully.", submitAndWaitForDialog(form));

        // Listed by due date: tomorrow, the seeded one about two days ahead, seven days, ten days
        // and one month, each for the same agent.
        JSONArray made = post("reminders.json", "api_token", token, "rtimestamp", "0", "ctimestamp", "0").getJSONArray("data");
        Calendar month = Calendar.getInstance();
        // One month ahead by Calendar, so month lengths are handled as the app's one-month option
        // is expected to.
        month.add(Calendar.MONTH, 1);
        List<String> got = new ArrayList<>();
        for (int i = 0; i < made.length(); i++) {
            JSONObject r = made.getJSONObject(i);
            assertEquals(jane, r.getString("agentid"));
            got.add(new String(Base64.getDecoder().decode(r.getString("task_description")), "UTF-8") + " " + r.getString("duedate").substring(0, 10));
        }
        assertEquals(Arrays.asList("Follow up Tomorrow " + day(1, "yyyy-MM-dd"), "Call about the listing " + due.substring(0, 10),
                "Follow up in 7 days " + day(7, "yyyy-MM-dd"), "Lunch with Jane " + day(10, "yyyy-MM-dd"),
                "Follow up in one month " + new SimpleDateFormat("yyyy-MM-dd").format(month.getTime())), got);
    }

    @Test
    public void anOwnReminderSetOverAgentHomeReturnsToTheReminders() throws Exception {
        String token = signIn("reminders.agenthome@example.com");
        remind(token, referAgentOnServer(token, "Jane", "Doe", "jane.doe@example.me", "5550101"), "Call about the listing", at(50));
        // The hub is started first, as the app runs, before MainActivity opens over it.
        startAtTheHub();
        // As a reminder's notification opens the app: Reminders over AgentHome.
        MainActivity old = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("type", "reminder")).setup().get();
        View standard = setReminderFromTheAgent(old, R.id.lnrStandard, ReminderStandardMessage.class);
        standard.findViewById(R.id.lnrFollowTomorrow).performClick();
        assertEquals("Reminder added successfully.", submitAndWaitForDialog(standard));
        pressOkOnLastAlert();
        View form = setReminderFromTheAgent(old, R.id.lnrCustom, RemindersCreateTask.class);
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Lunch with Jane");
        pickDate(form, 10);
        assertEquals("Reminder added successfully.", submitAndWaitForDialog(form));
        pressOkOnLastAlert();
        idleFor(300);
        waitFor("the reminders", () -> current(old) instanceof Reminders && current(old).getView() != null);
    }

    /** From the listed reminder to its agent's details, Set Reminder and the option; returns the screen that opens. */
    private View setReminderFromTheAgent(Activity old, int option, Class<?> screen) {
        // Every step waits on the given activity rather than main, so it works over MainActivity
        // too.
        openTask(old, "Call about the listing").findViewById(R.id.imgInfo).performClick();
        waitFor("the agent", () -> current(old) instanceof ConnectionsDetails && current(old).getView() != null);
        current(old).getView().findViewById(R.id.btnSetReminder).performClick();
        waitFor("the choice", () -> current(old) instanceof ReminderSelectMessage && current(old).getView() != null);
        current(old).getView().findViewById(option).performClick();
        current(old).getView().findViewById(R.id.btnSubmit).performClick();
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current(old)) && current(old).getView() != null);
        return current(old).getView();
    }

    @Test
    public void a403EndsTheSession() throws Exception {
        String token = signIn("reminders.expired@example.com");
        post("logout.json", "api_token", token);
        // Clears earlier alerts so only a dialog from this sync can match the message.
        ShadowAlertDialog.reset();
        openReminders();
        waitFor("the kick-out message", () -> SESSION_EXPIRED.equals(lastDialogMessage()));
        assertEquals("", DortaNoPreferences.getAPIToken(context));
    }
}
