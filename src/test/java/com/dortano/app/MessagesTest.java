/*
 * Robolectric tests for sending pre-made messages to an agent. Each test signs in, opens the hub
 * and pushes ConnectionSelectMessage with a bundle holding the contact, the agent's name and id,
 * and the channel type. The test then taps options and Submit through the screens for message
 * type, pre-made category and message, and checks the SMS or mail intent offered through a
 * chooser. Categories and messages are synced into the local tables tbl_category_list and
 * tbl_category_msg_list, and countRows checks their contents. The field home is set by
 * openSelectMessage, and every other helper reads the current fragment of that activity.
 */
package com.dortano.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.fragments.ConnectionChooseMessage;
import com.dortano.app.fragments.ConnectionPredefinedMessage;
import com.dortano.app.fragments.ConnectionSelectMessage;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.DortaNoPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pre-made messages to an agent: ConnectionSelectMessage, ConnectionPredefinedMessage and
 * ConnectionChooseMessage in MainActivityNew, opened with the bundle ConnectionsDetails.sendMessage()
 * builds, ending in the host's SMS or mail app.
 */
public class MessagesTest extends AppTestBase {

    /**
     * The send intents must carry these values: smsto:PHONE for Text, and EMAIL as the only
     * EXTRA_EMAIL entry for Email.
     */
    static final String PHONE = "5550101", EMAIL = "nora.lane@example.com";
    /**
     * The three messages of the "Follow Up" category, in the order its list shows them.
     */
    static final String[] FOLLOW_UP = {"Just checking in. How are things going with your new listings?",
            "Do you have a few minutes this week to catch up?", "Thanks for the referral! I will keep you posted on how it goes."};

    /**
     * This is null until openSelectMessage runs, so view, text, submit, rows and tap throw a
     * NullPointerException if called earlier.
     */
    MainActivityNew home;

    /** Signs in and opens ConnectionSelectMessage as ConnectionsDetails.sendMessage() does for the chosen channel. */
    void openSelectMessage(String type, String contact) throws Exception {
        signIn("mia.messages@example.com");
        home = startAtTheHub();
        showSelectMessage(type, contact);
    }

    /**
     * This can run again on the same activity to start a new visit, as the sync test does. It
     * replaces frmRoot, adds the transaction to the back stack, waits for this exact instance to
     * be resumed, and then checks the header shows the type and agent name.
     */
    void showSelectMessage(String type, String contact) {
        Bundle bundle = new Bundle();
        bundle.putString("contact", contact);
        bundle.putString("agentname", "Nora Lane");
        bundle.putString("agentid", "100001");
        bundle.putString("type", type);
        ConnectionSelectMessage select = new ConnectionSelectMessage();
        select.setArguments(bundle);
        MainActivityNew.frmRoot.setBackgroundColor(home.getResources().getColor(R.color.white));
        home.getFragmentManager().beginTransaction().addToBackStack("ConnectionSelectMessage")
                .replace(R.id.frmRoot, select, "ConnectionSelectMessage").commit();
        waitFor("ConnectionSelectMessage", () -> current(home) == select && select.isResumed());
        assertEquals(Arrays.asList(type, "Nora Lane"), Arrays.asList(text(R.id.lblMessagetype), text(R.id.lblName)));
    }

    View view(int id) {
        return current(home).getView().findViewById(id);
    }

    String text(int id) {
        return text(current(home).getView(), id);
    }

    <T extends Fragment> T submit(Class<T> next) {
        // Waits until a fragment of the given class is current and resumed, then returns it cast
        // to that class.
        view(R.id.btnSubmit).performClick();
        waitFor(next.getSimpleName(), () -> next.isInstance(current(home)) && current(home).isResumed());
        return next.cast(current(home));
    }

    /** The rows of the current screen's list, once it shows count of them. */
    List<View> rows(int count) {
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // The list fills after its data loads, so the wait needs both the visibility and the exact
        // child count. getChildAt returns only laid-out rows.
        waitFor(count + " rows", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(list.getChildAt(i));
        return rows;
    }

    List<String> rowTexts(int count) {
        List<String> out = new ArrayList<>();
        // A row's first text is its title, such as a category name or a message.
        for (View row : rows(count)) out.add(texts(row).get(0));
        return out;
    }

    /** Taps a row and tells which rows show the selected radio afterwards. */
    List<Integer> tap(int count, int row, int radio) {
        // The rows are fetched again after the click, because the views may be rebound. The radio
        // image that was built from radio_select marks the selected row.
        rows(count).get(row).performClick();
        idleFor(100);
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView img = rows(count).get(i).findViewById(radio);
            if (shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.radio_select) selected.add(i);
        }
        return selected;
    }

    @Test
    public void premadeTextGoesToTheAgentsPhone() throws Exception {
        openSelectMessage("Text", PHONE);
        view(R.id.lnrPremade).performClick();
        submit(ConnectionPredefinedMessage.class);
        assertEquals("Send Message", MainActivityNew.lblCurrentHeading.getText().toString());
        assertEquals(Arrays.asList("Welcome", "Follow Up"), rowTexts(2));
        // 2 categories and 5 messages are stored in total. Follow Up holds 3, so Welcome holds the
        // other 2, which matches the 2 rows the mail test shows for it.
        assertEquals(2, countRows("select * from tbl_category_list"));
        assertEquals(5, countRows("select * from tbl_category_msg_list"));
        assertEquals(Arrays.asList(0), tap(2, 0, R.id.imgCategory));
        // Tapping row 1 after row 0 leaves only [1], so the choice is single-select.
        assertEquals(Arrays.asList(1), tap(2, 1, R.id.imgCategory));

        submit(ConnectionChooseMessage.class);
        assertEquals("Follow Up", text(R.id.lblMessagetype));
        assertEquals(Arrays.asList(FOLLOW_UP), rowTexts(3));
        assertEquals(Arrays.asList(2), tap(3, 2, R.id.imgMsg));
        assertEquals(Arrays.asList(1), tap(3, 1, R.id.imgMsg));
        // The SMS body is FOLLOW_UP[1], the last tapped row, not row 2 tapped before it.
        view(R.id.btnSubmit).performClick();
        Intent sms = intentOfferedByChooser(home);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + PHONE, sms.getDataString());
        assertEquals(FOLLOW_UP[1], sms.getStringExtra("sms_body"));
    }

    @Test
    public void emailGoesToTheMailApp() throws Exception {
        openSelectMessage("Email", EMAIL);
        // A custom message: the mail app, addressed, for the user to write in.
        view(R.id.lnrCustom).performClick();
        view(R.id.btnSubmit).performClick();
        Intent custom = intentOfferedByChooser(home);
        assertEquals(Intent.ACTION_SEND, custom.getAction());
        assertArrayEquals(new String[]{EMAIL}, custom.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A custom message leaves the body empty, while the pre-made mail below adds a fixed
        // subject and the chosen text.
        assertNull(custom.getStringExtra(Intent.EXTRA_TEXT));

        view(R.id.lnrPremade).performClick();
        submit(ConnectionPredefinedMessage.class);
        tap(2, 0, R.id.imgCategory);
        submit(ConnectionChooseMessage.class);
        tap(2, 0, R.id.imgMsg);
        view(R.id.btnSubmit).performClick();
        Intent mail = intentOfferedByChooser(home);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Message", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Welcome aboard! Let me know if you need anything to get started.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nothingChosenOrOfflineIsRefused() throws Exception {
        openSelectMessage("Text", PHONE);
        // With no type chosen, Submit shows a dialog and stays on the same screen.
        view(R.id.btnSubmit).performClick();
        assertEquals("Please select message type", lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The real network info is kept so it can be restored. A DISCONNECTED Wi-Fi network makes
        // the pre-made choice show the internet message, and the screen stays
        // ConnectionSelectMessage.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        view(R.id.lnrPremade).performClick();
        view(R.id.btnSubmit).performClick();
        assertEquals(context.getString(R.string.internet_problem), lastDialogMessage());
        assertTrue(current(home) instanceof ConnectionSelectMessage);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // After the network info is restored, the pre-made option is still selected, so the next
        // submit goes through without tapping it again.
        shadowOf(cm).setActiveNetworkInfo(online);

        submit(ConnectionPredefinedMessage.class);
        // Waiting for the rows lets the categories load before Submit is pressed with none of them
        // chosen.
        rows(2);
        view(R.id.btnSubmit).performClick();
        assertEquals("Please select pre-made message type", lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(2, 1, R.id.imgCategory);
        submit(ConnectionChooseMessage.class);
        rows(3);
        view(R.id.btnSubmit).performClick();
        assertEquals("Please select a message", lastDialogMessage());
        // Every Submit in this test was refused, so no activity was started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void laterVisitsFetchOnlyChangesAndDropRemovedCategories() throws Exception {
        // A category an earlier sync stored, which the server no longer has.
        insertRow("tbl_category_list", "categoryid", "400099", "categoryname", "Old Offers");
        insertRow("tbl_category_msg_list", "messageid", "600099", "categoryid", "400099", "message", "Spring offer");
        insertRow("tbl_category_list", "categoryid", "40000", "categoryname", "Older Offers"); // inside id 400001

        openSelectMessage("Text", PHONE);
        view(R.id.lnrPremade).performClick();
        submit(ConnectionPredefinedMessage.class);
        assertEquals(Arrays.asList("Welcome", "Follow Up"), rowTexts(2));
        // Syncing removes both stale categories and the messages of the removed one, and leaves
        // the server's 5 messages.
        waitFor("the removed categories to go", () -> countRows("select * from tbl_category_list where categoryid in (?, ?)", "400099", "40000") == 0);
        assertEquals(0, countRows("select * from tbl_category_msg_list where categoryid=?", "400099"));
        assertEquals(5, countRows("select * from tbl_category_msg_list"));

        // The next visit sends the stored timestamp: nothing changed on the server since, so the list
        // is the stored one (here without the category removed locally, which is not sent again).
        new DatabaseConnection(context).getWritableDatabase().delete("tbl_category_list", "categoryname=?", new String[]{"Welcome"});
        showSelectMessage("Text", PHONE);
        view(R.id.lnrPremade).performClick();
        submit(ConnectionPredefinedMessage.class);
        assertEquals(Arrays.asList("Follow Up"), rowTexts(1));
        assertFalse(countRows("select * from tbl_category_list where categoryname=?", "Welcome") > 0);

        // With the server out of reach, the stored list shows.
        DortaNoPreferences.setAPI_URL(context, "http://127.0.0.1:1/");
        showSelectMessage("Text", PHONE);
        view(R.id.lnrPremade).performClick();
        submit(ConnectionPredefinedMessage.class);
        assertEquals(Arrays.asList("Follow Up"), rowTexts(1));
    }
}
