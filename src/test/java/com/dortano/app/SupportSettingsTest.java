/*
 * Drives MainActivityNew's Support and Settings screens from a signed-in feed and checks what
 * reaches the server, the screen and the stored preferences. A java.util.logging handler is
 * attached to the stub server's logger before each test and detached after it, so serverLog holds
 * only that test's server messages. The support tests read that log to see whether a message
 * arrived, and in what form. openSupport is the shared way into Support, while the Settings test
 * compares the switch with the notification state the feed delivered and the one it stores.
 */
package com.dortano.app;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.dortano.app.fragments.Settings;
import com.dortano.app.fragments.Support;
import com.dortano.app.fragments.UserProfileFragment;
import com.dortano.app.utilities.DortaNoPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support and Settings, opened from the entries of MainActivityNew's More popup. */
public class SupportSettingsTest extends AppTestBase {

    /** What the server wrote to its log: where it keeps what it was sent. */
    private final List<String> serverLog = new ArrayList<>();
    /**
     * Keeps each record's unformatted message text. publish runs on whichever thread logs on the
     * server, so it and every read of serverLog take the list's lock.
     */
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            synchronized (serverLog) {
                serverLog.add(record.getMessage());
            }
        }

        // Nothing is buffered or opened, so flush and close have nothing to do.
        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * The logger is shared by name across tests, so adding the handler here and removing it after
     * each test keeps handlers from piling up.
     */
    @Before
    public void listenToServer() {
        Logger.getLogger("stubserver.ApiServer").addHandler(logHandler);
    }

    @After
    public void stopListening() {
        Logger.getLogger("stubserver.ApiServer").removeHandler(logHandler);
    }

    /**
     * Taps the Support entry and waits until Support is current and has created its view, because
     * callers look up controls in that view straight away.
     */
    private Support openSupport(MainActivityNew main) {
        main.findViewById(R.id.lblSupportnew).performClick();
        waitFor("Support", () -> current(main) instanceof Support && current(main).getView() != null);
        return (Support) current(main);
    }

    @Test
    public void supportSendsTheMessage() throws Exception {
        signIn("support.user@example.com");
        MainActivityNew main = startOnTheFeed();
        View screen = openSupport(main).getView();
        EditText message = screen.findViewById(R.id.txtMessage);
        View send = screen.findViewById(R.id.btnSend);

        // The spaces at both ends are expected to be trimmed before sending: the server log is
        // checked for the text without them.
        message.setText("  Please call me back  ");
        send.performClick();
        ShadowDialog.getLatestDialog().cancel(); // the HUD, cancelled while the message is on its way
        // Cancelling the HUD does not stop the request; the success alert still arrives, and
        // waitFor polls for it.
        waitFor("the answer", () -> "Your Message has been successfully sent to support.".equals(lastDialogMessage()));
        synchronized (serverLog) {
            assertTrue(serverLog.toString(), serverLog.contains("support message from support.user@example.com: Please call me back"));
        }
        pressOkOnLastAlert();
        idleFor(10);
        // After OK the field is emptied, so send hides again and the shared progress frame is
        // gone.
        assertEquals("", message.getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.GONE, MainActivityNew.frm_progress.getVisibility());
    }

    @Test
    public void sendIsOfferedOnlyPastTenCharacters() throws Exception {
        signIn("length.user@example.com");
        MainActivityNew main = startOnTheFeed();
        View screen = openSupport(main).getView();
        EditText message = screen.findViewById(R.id.txtMessage);
        View send = screen.findViewById(R.id.btnSend), placeholder = screen.findViewById(R.id.btnSendduplicate);
        assertEquals(View.GONE, send.getVisibility());

        // Trimmed, this is exactly ten characters, so send stays hidden and disabled and the
        // placeholder shows in its place.
        message.setText("   0123456789   ");
        assertEquals(View.GONE, send.getVisibility());
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // Eleven characters cross the limit: send shows and is enabled, the placeholder hides, and
        // the header's cancel appears.
        message.setText("0123456789a");
        assertEquals(View.VISIBLE, send.getVisibility());
        assertTrue(send.isEnabled());
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.txt_cancel.getVisibility());

        // the header's cancel empties the field and takes the send control away again
        MainActivityNew.txt_cancel.performClick();
        assertEquals("", message.getText().toString());
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void supportWithAnEndedSessionSignsOut() throws Exception {
        String token = signIn("ended.user@example.com");
        MainActivityNew main = startOnTheFeed();
        View screen = openSupport(main).getView();
        // Logging out through the API with the same token ends the session on the server while the
        // app still stores the token, so the next send is refused.
        post("logout.json", "api_token", token); // the session ended elsewhere

        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Is anybody there?");
        screen.findViewById(R.id.btnSend).performClick();
        waitFor("the kick-out", () -> SESSION_EXPIRED.equals(lastDialogMessage()));
        // Both stored values are already emptied before the alert is answered, and the server
        // never logged the message.
        assertEquals("", DortaNoPreferences.getAPIToken(context));
        assertEquals("", DortaNoPreferences.getAccountActivated(context));
        synchronized (serverLog) {
            for (String line : serverLog) assertFalse(line, line.startsWith("support message from ended.user"));
        }
        pressOkOnLastAlert();
        idleFor(10);
        // Answering the alert starts SplashNew and finishes the feed activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashNew.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void supportBackGoesToTheProfile() throws Exception {
        signIn("back.user@example.com");
        MainActivityNew main = startOnTheFeed();
        openSupport(main);
        // The back-stack count before Back; returning to the profile must not add an entry.
        int entries = main.getFragmentManager().getBackStackEntryCount();

        MainActivityNew.imgBacknew.performClick();
        waitFor("the profile", () -> current(main) instanceof UserProfileFragment && current(main).getView() != null);
        assertEquals(server.baseUrl() + "files/profile.html", loadedUrl(current(main).getView(), R.id.webContentCenter));
        assertEquals(entries, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void settingsShowsAndStoresTheNotificationSetting() throws Exception {
        signIn("settings.user@example.com");
        // Starting from "0" means a checked switch can only come from the feed's "1".
        DortaNoPreferences.setNotificationState(context, "0");
        MainActivityNew main = startOnTheFeed(); // trendingcenter.json brings notification_settings "1"

        main.findViewById(R.id.lblSettings).performClick();
        waitFor("Settings", () -> current(main) instanceof Settings && current(main).getView() != null);
        Switch notifications = current(main).getView().findViewById(R.id.switchNotification);
        assertTrue(notifications.isChecked());

        // One tap turns the switch off and stores "0" at once.
        notifications.performClick();
        assertEquals("0", DortaNoPreferences.getNotificationState(context));

        // Settings is opened again, and the wait requires a different switch instance, so the
        // check reads the rebuilt screen, which must show the stored "0" as unchecked.
        main.findViewById(R.id.lblSettings).performClick();
        waitFor("Settings again", () -> current(main) instanceof Settings && current(main).getView() != null
                && current(main).getView().findViewById(R.id.switchNotification) != notifications);
        assertFalse(((Switch) current(main).getView().findViewById(R.id.switchNotification)).isChecked());
    }
}
