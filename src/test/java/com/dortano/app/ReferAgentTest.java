/*
 * Tests the refer-agent form that MainActivityNew opens on the Hub tab. openHub signs in and keeps
 * the form's view. fill types all six fields and idles the main looper, and submitAndWaitForAlert
 * taps Refer and returns the message of the alert that follows. Outcomes are checked on screen and
 * on the stub server, through post calls to the endpoints the app reads. PhoneContacts is
 * registered as the provider for ContactsContract.AUTHORITY so the suggestion list gets known
 * contacts, and lookups counts the app's log lines to tell how many contact searches ran.
 */
package com.dortano.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.apihelp.FormDataModel;
import com.dortano.app.apihelp.OkHttpHelper;
import com.dortano.app.utilities.DortaNoPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Referring an agent from the Hub tab, with suggestions from the phone's contacts. */
public class ReferAgentTest extends AppTestBase {

    /**
     * The activity started by openHub; its next started activity shows where a session end leads.
     */
    private MainActivityNew main;
    /**
     * The root view of the form fragment current when openHub returned; field and the taps all
     * look up views under it.
     */
    private View form;

    /** Signs in, starts the app and waits for the Hub tab (ReferAgent) it opens. */
    private String openHub(String email) throws Exception {
        String token = signIn(email);
        main = startAtTheHub();
        // Kept once, so every later lookup reads the same form even if the activity shows other
        // dialogs.
        form = current(main).getView();
        return token;
    }

    /**
     * The id must name an EditText in the form; the result is cast by the generic findViewById.
     */
    private EditText field(int id) {
        return form.findViewById(id);
    }

    private void fill(String first, String last, String phone, String email, String zip, String company) {
        field(R.id.etfirstname).setText(first);
        field(R.id.etlastname).setText(last);
        field(R.id.etphone).setText(phone);
        field(R.id.etemail).setText(email);
        field(R.id.etzip).setText(zip);
        field(R.id.etcompany).setText(company);
        // Idles the main looper so work the text changes posted, such as length caps and
        // suggestion lookups, has run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The message of the alert shown last (the progress HUD is a dialog too), or null. */
    static String alertMessage() {
        // Null when no alert is shown yet, which is what makes the wait in submitAndWaitForAlert
        // keep going.
        AlertDialog alert = shownAlert();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    private String submitAndWaitForAlert() {
        // Clears the record of earlier dialogs so an alert from a previous submit cannot satisfy
        // the wait.
        ShadowDialog.reset();
        form.findViewById(R.id.btnReferAgent).performClick();
        waitFor("an alert", () -> alertMessage() != null);
        return alertMessage();
    }

    /**
     * All three timestamps are "0" so the server returns the full connection list rather than only
     * changes since a sync.
     */
    private static JSONArray connectionsOnServer(String token, String endpoint) throws Exception {
        return post(endpoint, "api_token", token, "rtimestamp", "0", "ctimestamp", "0", "timestamp", "0")
                .getJSONObject("connectionlist").getJSONArray("data");
    }

    @Test
    public void referAnAgent() throws Exception {
        String token = openHub("refer.user@example.com");
        fill("Jane", "Doe", "5550100", "jane.doe@example.com", "90210", "Acme Realty");
        String message = submitAndWaitForAlert();

        // The success message is built from the typed first and last name and the email.
        assertEquals("Jane Doe has been referred. A welcome email has been sent to jane.doe@example.com.", message);
        assertEquals("Success", shadowOf(shownAlert()).getTitle().toString());
        // A successful referral empties all six fields.
        for (int id : new int[]{R.id.etfirstname, R.id.etlastname, R.id.etphone, R.id.etemail, R.id.etzip, R.id.etcompany})
            assertEquals("", field(id).getText().toString());

        // The agent is now this user's connection on the server, everywhere the app reads it.
        for (String endpoint : new String[]{"reminders.json", "activityalerts.json"}) {
            JSONArray list = connectionsOnServer(token, endpoint);
            assertEquals(1, list.length());
            // Names come back Base64-encoded and are decoded before comparing.
            assertEquals("Jane Doe", new String(Base64.getDecoder().decode(list.getJSONObject(0).getString("agentname"))));
        }
        String agentid = connectionsOnServer(token, "reminders.json").getJSONObject(0).getString("agentid");
        JSONObject detail = post("connectiondetail.json", "api_token", token, "agentid", agentid, "pushnotification", "no");
        JSONObject agent = detail.getJSONArray("agentdetails").getJSONObject(0);
        assertEquals("5550100", agent.getString("agentphone"));
        // The typed company is stored on the server as the agent's title.
        assertEquals("Acme Realty", agent.getString("agenttitle"));
        JSONArray activities = detail.getJSONObject("data").getJSONObject("activitylist").getJSONArray("data");
        // The detail's activity list must hold at least one entry whose decoded text contains
        // "referred".
        boolean referred = false;
        for (int i = 0; i < activities.length(); i++)
            referred |= new String(Base64.getDecoder().decode(activities.getJSONObject(i).getString("activity"))).contains("referred");
        assertTrue(referred);
    }

    private void closeAlert() {
        // Presses the alert's positive button and then idles, so the form is ready for the next
        // fill.
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void checksTheFieldsInOrderAndCapsTheirLengths() throws Exception {
        String token = openHub("refer.checks@example.com");
        String[][] steps = {
                {"", "", "", "Please Enter the First Name!"},
                {"Jane", "", "", "Please Enter the Last Name!"},
                {"Jane", "Doe", "", "Please Enter the Email!"},
                {"Jane", "Doe", "jane.doe@example", "Please Enter the valid Email!"},
                {"Jane", "Doe", "jane.doe@example.com", "Please Enter the Zip code!"}};
        for (String[] step : steps) {
            fill(step[0], step[1], "", step[2], "", "");
            assertEquals(step[3], submitAndWaitForAlert());
            closeAlert();
        }
        // None of the refused submits reached the server: the user still has no connections.
        assertEquals(0, connectionsOnServer(token, "reminders.json").length());

        // Typing past a cap drops the last character; spaces are taken out of the email.
        fill("Abcdefghijklmnop", "Qrstuvwxyzabcdef", "5550100123456789", "jane doe@example.com", "902101",
                "Company name of fifty-one characters, one too many.");
        // First and last name are capped at 15 characters, zip at 5 and company at 50, so
        // "Abcdefghijklmnop" (16) loses its "p" and the 51-character company loses its period; the
        // 16-digit phone is kept whole.
        assertEquals("Abcdefghijklmno", field(R.id.etfirstname).getText().toString());
        assertEquals("Qrstuvwxyzabcde", field(R.id.etlastname).getText().toString());
        assertEquals("5550100123456789", field(R.id.etphone).getText().toString());
        assertEquals("janedoe@example.com", field(R.id.etemail).getText().toString());
        assertEquals("90210", field(R.id.etzip).getText().toString());
        assertEquals("Company name of fifty-one characters, one too many", field(R.id.etcompany).getText().toString());
    }

    @Test
    public void theServersRefusals() throws Exception {
        String token = openHub("refer.refusals@example.com");
        fill("Jane", "Doe", "", "jane.doe@example.com", "90210", "");
        submitAndWaitForAlert();
        closeAlert();

        // The same email again: the server's "400" message, and the form keeps what was typed.
        fill("Janet", "Doe", "", "jane.doe@example.com", "90210", "");
        assertEquals("This agent has already been referred.", submitAndWaitForAlert());
        assertEquals("Janet", field(R.id.etfirstname).getText().toString());
        assertEquals(1, connectionsOnServer(token, "reminders.json").length());
        closeAlert();

        // A session the server has ended: "403" signs the user out and restarts at the splash.
        post("logout.json", "api_token", token);
        fill("John", "Roe", "", "john.roe@example.com", "90210", "");
        assertEquals(SESSION_EXPIRED, submitAndWaitForAlert());
        // The session end clears both the API token and the account-activated flag.
        assertEquals("", DortaNoPreferences.getAPIToken(context));
        assertEquals("", DortaNoPreferences.getAccountActivated(context));
        closeAlert();
        assertEquals(SplashNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone's contacts: a contacts provider over an in-memory table of contacts and their data rows. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * An unnamed in-memory database, so every provider instance starts empty.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // contacts holds only ids; data holds one row per name, phone or email, told apart by
            // mimetype as the contacts provider does.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY)");
            db.execSQL("CREATE TABLE data (contact_id TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data9 TEXT)");
            return true;
        }

        /**
         * The name row keeps given name in data2 and family name in data3; phone rows keep the
         * number in data1 and its type in data2; the email row keeps the address in data1. A null
         * mobile, home or email adds no row.
         */
        void add(int id, String given, String family, String mobile, String home, String email) {
            db.execSQL("INSERT INTO contacts (_id) VALUES (?)", new Object[]{id});
            db.execSQL("INSERT INTO data (contact_id, mimetype, data2, data3) VALUES (?, ?, ?, ?)",
                    new Object[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, given, family});
            if (mobile != null) db.execSQL("INSERT INTO data (contact_id, mimetype, data1, data2) VALUES (?, ?, ?, ?)",
                    new Object[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mobile, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            if (home != null) db.execSQL("INSERT INTO data (contact_id, mimetype, data1, data2) VALUES (?, ?, ?, ?)",
                    new Object[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, home, ContactsContract.CommonDataKinds.Phone.TYPE_HOME});
            if (email != null) db.execSQL("INSERT INTO data (contact_id, mimetype, data1) VALUES (?, ?, ?)",
                    new Object[]{id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Contacts.CONTENT_URI reads contacts and any other URI reads data; projection and
            // selection go to SQLite unchanged, so they may only name the columns created in
            // onCreate.
            String table = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : "data";
            return db.query(table, projection, selection, args, null, null, sort);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void suggestsThePhonesContacts() throws Exception {
        // Registering under the contacts authority makes the app's contact queries resolve to this
        // provider.
        PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The first contact has a mobile number and email, the second only a home number, the
        // third a mobile and email under another first name.
        phone.add(1, "John", "Smith", "+1 (555) 010-9999", null, "john.smith@example.com");
        phone.add(2, "Joan", "Baker", null, "555-0123", null);
        phone.add(3, "Mary", "Major", "5550177", null, "mary@example.com");
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A row stored before the copy; the wait below requires it gone, so the copy replaces the
        // table rather than adding to it.
        insertRow("tbl_local_contacts", "firstname", "Jody");

        openHub("refer.contacts@example.com");
        // Three rows, one per phone contact, and the earlier row removed.
        waitFor("the phone's contacts copied", () -> countRows("SELECT * FROM tbl_local_contacts") == 3
                && countRows("SELECT * FROM tbl_local_contacts WHERE firstname = 'Jody'") == 0);

        // Typed phone and email show what a picked contact without those values leaves untouched.
        field(R.id.etphone).setText("5550000");
        field(R.id.etemail).setText("typed@example.com");
        // Snapshot of the lookup count so only the searches started by the next change are
        // counted.
        int lookupsBefore = lookups();
        // "jo" matches the two contacts whose first names start with it and not the third, hence
        // two suggestions.
        field(R.id.etfirstname).setText("jo");
        RecyclerView list = form.findViewById(R.id.recyclerView);
        waitFor("the suggestions", () -> form.findViewById(R.id.frmContactsSearch).getVisibility() == View.VISIBLE
                && list.getChildCount() > 0);
        waitForTheAsyncTasks(); // every lookup the typing started
        // Exactly one lookup for one text change, however many times the screen was resumed
        // meanwhile.
        assertEquals(1, lookups() - lookupsBefore); // one per change, however often the screen resumed
        assertEquals(2, list.getAdapter().getItemCount());

        // A contact without a mobile number or email leaves those fields as typed.
        clickSuggestion(list, "Joan Baker");
        assertEquals("Joan", field(R.id.etfirstname).getText().toString());
        assertEquals("Baker", field(R.id.etlastname).getText().toString());
        // The second contact has only a home number and no email, so phone and email keep what was
        // typed.
        assertEquals("5550000", field(R.id.etphone).getText().toString());
        assertEquals("typed@example.com", field(R.id.etemail).getText().toString());

        field(R.id.etfirstname).setText("J");
        waitFor("the suggestions", () -> form.findViewById(R.id.frmContactsSearch).getVisibility() == View.VISIBLE);
        clickSuggestion(list, "John Smith");
        assertEquals("John", field(R.id.etfirstname).getText().toString());
        assertEquals("Smith", field(R.id.etlastname).getText().toString());
        // The mobile number is reduced to its digits, so "+1 (555) 010-9999" becomes
        // "15550109999".
        assertEquals("15550109999", field(R.id.etphone).getText().toString());
        assertEquals("john.smith@example.com", field(R.id.etemail).getText().toString());
    }

    /** How many contact lookups the first-name field has run (each logs its query). */
    private static int lookups() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DortaNo"))
            if (item.msg.startsWith("Local tbl count Count strQuery")) n++;
        return n;
    }

    /** A GET's parameters reach the server as given, a "+" (a space once decoded, if sent bare) included. */
    @Test
    public void aGetSendsItsParametersAsGiven() throws Exception {
        // Calls the helper directly, outside any screen, with an email holding a "+".
        OkHttpHelper get = new OkHttpHelper(context);
        get.setApiUrl(server.baseUrl() + "login.json");
        ArrayList<FormDataModel> params = new ArrayList<>();
        params.add(new FormDataModel("email", "tom+jerry@example.com"));
        get.setParameters(params);
        JSONObject reply = new JSONObject(get.execute());
        // The stub echoes the email it received, so any change to the "+" on the way shows here.
        assertEquals("tom+jerry@example.com", reply.getJSONObject("data").getString("useremail"));
    }

    private void clickSuggestion(RecyclerView list, String name) {
        // Idles first so the adapter's latest rows are laid out as children before they are
        // scanned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only laid-out children are scanned; a name further down the list is reported as not
        // suggested.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.lnrContact).performClick();
                idleFor(200);
                return;
            }
        // The failure lists the texts of all children, to show what was suggested instead.
        throw new AssertionError(name + " is not suggested: " + texts(list));
    }
}
