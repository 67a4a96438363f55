/*
 * Robolectric tests that drive MainActivityNew once an account is signed in through the
 * AppTestBase helpers. Each test signs in against the test server, starts the activity, and clicks
 * views. It then waits for the expected fragment and checks the stored preferences, the loaded
 * URLs, the back stack and the server's answer to the API token. The private helpers read the
 * current fragment's grid, web page URL and back stack depth. Tab and Back presses are spaced by
 * waitOutTheTapGuardAndIdle, because the tabs test shows that presses coming too soon after the
 * previous one are ignored.
 */
package com.dortano.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dortano.app.fragments.ContentCenter;
import com.dortano.app.fragments.ContentCenterWebview;
import com.dortano.app.fragments.Connections;
import com.dortano.app.fragments.ActivityAlerts;
import com.dortano.app.fragments.ReferAgent;
import com.dortano.app.fragments.Reminders;
import com.dortano.app.fragments.Resources;
import com.dortano.app.fragments.SignInFragment;
import com.dortano.app.fragments.TrendingItems;
import com.dortano.app.fragments.UserProfileFragment;
import com.dortano.app.fragments.Verification;
import com.dortano.app.utilities.DortaNoPreferences;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in home (trending feed, profile links, another account, the tab bar). */
public class HomeTest extends AppTestBase {

    /**
     * Looks up the grid in the current fragment's view, so callers use it only while the trending
     * feed is current and its view exists.
     */
    private static StaggeredGridView grid(Activity main) {
        return current(main).getView().findViewById(R.id.gridView);
    }

    /**
     * Reads the URL of the webContentCenter view, so callers first wait until the fragment's
     * getView() is non-null.
     */
    private static String loadedUrl(Fragment f) {
        return loadedUrl(f.getView(), R.id.webContentCenter);
    }

    /** Past the tap guard of the tab bar and Back (real time), with a second of the app's posted delays run too. */
    private void waitOutTheTapGuardAndIdle() throws InterruptedException {
        waitOutTheTapGuard();
        // 1050 ms rather than 1000 leaves a small margin past the one-second posted delays.
        idleFor(1050);
    }

    /**
     * The tabs test expects 1 while a tab is shown and 2 while a screen sits over it.
     */
    private static int backStack(Activity a) {
        return a.getFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void homeShowsTrendingAndOpensATile() throws Exception {
        signIn("jane.doe@example.com");
        MainActivityNew main = startOnTheFeed();

        StaggeredGridView grid = grid(main);
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<String> shown = texts(grid);
        // Child 0 of the grid is the header, which greets the user by full name and holds the
        // logout and profile icons.
        assertEquals("Hi, Jane Doe!", shown.get(0));
        assertTrue(shown.toString(), shown.contains("Spring Market Update"));
        assertTrue(shown.toString(), shown.contains("Five Tips for First-Time Buyers"));
        // A title that must stay off the feed, so the tiles are filtered and not every item is
        // shown.
        assertFalse("not trending", shown.contains("Staging a Home on a Budget"));
        View header = grid.getChildAt(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.imgLogout).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.imgProfileMain).getVisibility());

        // additionaldetails is stored
        assertEquals("Jane Doe", DortaNoPreferences.getUserName(context));
        assertEquals("jane.doe@example.com", DortaNoPreferences.getUserEmail(context));
        assertEquals("1", DortaNoPreferences.getNotificationState(context));
        // The stored edit-profile link is the server base URL plus files/profile.html, the same
        // link both avatars open in the next test.
        assertEquals(server.baseUrl() + "files/profile.html", DortaNoPreferences.getEditProfileLink(context));
        assertEquals("Jane Doe", MainActivityNew.drawer_name.getText().toString());

        // a tile opens the item's page
        View tile = null;
        // The loop starts at 1 to skip the header. If no child matches, tile stays null and the
        // next line throws a NullPointerException instead of giving an assertion message.
        for (int i = 1; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains("Five Tips for First-Time Buyers")) tile = grid.getChildAt(i);
        }
        assertTrue(tile.findViewById(R.id.imgTrendingPic) != null);
        tile.performClick();
        waitFor("the item's page", () -> current(main) instanceof ContentCenterWebview && current(main).getView() != null);
        assertEquals(server.baseUrl() + "files/first-time-buyers.html", loadedUrl(current(main)));
        // The bottom tab bar is hidden while the item's page is shown.
        assertEquals(View.GONE, MainActivityNew.lnrBottomBar.getVisibility());
    }

    @Test
    public void avatarsOpenTheEditProfileLink() throws Exception {
        String token = signIn("avatar@example.com"); // no last name: only both names empty sign out
        MainActivityNew main = startOnTheFeed();
        String link = server.baseUrl() + "files/profile.html";

        // The same link is reached two ways. The toolbar avatar opens UserProfileFragment, while
        // the header avatar in the feed opens ContentCenterWebview under the heading "BBHub".
        MainActivityNew.imgProfile.performClick();
        waitFor("the profile", () -> current(main) instanceof UserProfileFragment && current(main).getView() != null);
        assertEquals(link, loadedUrl(current(main)));

        main.onBackPressed();
        waitFor("the feed again", () -> current(main) instanceof TrendingItems);
        grid(main).getChildAt(0).findViewById(R.id.imgProfileMain).performClick();
        waitFor("the dashboard page", () -> current(main) instanceof ContentCenterWebview && current(main).getView() != null);
        assertEquals(link, loadedUrl(current(main)));
        assertEquals("BBHub", MainActivityNew.lblCurrentHeading.getText().toString());
        // The token still gets 200 here, so opening the profile pages did not sign the user out;
        // compare the 403 in emptyNamesSignOut.
        assertEquals("200", post("trendingcenter.json", "api_token", token).getString("status"));
    }

    @Test
    public void emptyNamesSignOut() throws Exception {
        String token = signIn("nameless@example.com");
        // Both names are cleared before the activity starts, and the start then signs the user out
        // as the assertions below check.
        DortaNoPreferences.setFirstName(context, "");
        DortaNoPreferences.setLastName(context, "");
        MainActivityNew main = startSignedIn();

        waitFor("the splash screen", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SplashNew.class.getName());
        });
        Intent next = shadowOf(main).getNextStartedActivity();
        // Masking with both flags checks that NEW_TASK and CLEAR_TASK are set while ignoring any
        // other flags on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(main.isFinishing());
        // After sign-out, the activation flag and the API token are both stored as empty, and the
        // server refuses the old token with 403.
        assertEquals("", DortaNoPreferences.getAccountActivated(context));
        assertEquals("", DortaNoPreferences.getAPIToken(context));
        assertEquals("403", post("trendingcenter.json", "api_token", token).getString("status"));
    }

    @Test
    public void addAccountVerifiesWithTheOldToken() throws Exception {
        String first = signIn("first.agent@example.com");
        MainActivityNew main = startOnTheFeed();

        // While a second account is being added, its new token is stored as the old API token and
        // the current API token stays the first account's.
        main.findViewById(R.id.add_Acount).performClick();
        waitFor("sign-in", () -> current(main) instanceof SignInFragment && current(main).getView() != null);
        ((EditText) current(main).getView().findViewById(R.id.txtEmail)).setText("second.agent@example.com");
        current(main).getView().findViewById(R.id.btnSignIn).performClick();
        waitFor("verification", () -> current(main) instanceof Verification && current(main).getView() != null);

        String second = DortaNoPreferences.getOldApiToken(context);
        assertNotEquals("", second);
        assertNotEquals(first, second);
        assertEquals(first, DortaNoPreferences.getAPIToken(context));
        // The second account's token is refused with 403 until its verification code is submitted,
        // and then gets 200.
        assertEquals("403", post("trendingcenter.json", "api_token", second).getString("status"));

        ((EditText) current(main).getView().findViewById(R.id.txtVerifyCode)).setText(server.verificationCode("second.agent@example.com"));
        current(main).getView().findViewById(R.id.btnSubmit).performClick();
        waitFor("verified", () -> "Your account has been verified.".equals(lastDialogMessage()));
        assertEquals("200", post("trendingcenter.json", "api_token", second).getString("status"));

        // Confirming the alert relaunches MainActivityNew with lastfragment set to "ReferAgent";
        // idleFor(10) lets the posted start run before the intent is read.
        pressOkOnLastAlert();
        idleFor(10);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("ReferAgent", next.getStringExtra("lastfragment"));
    }

    @Test
    public void tabsOpenOnceAndBackExits() throws Exception {
        signIn("tabs.user@example.com");
        MainActivityNew main = startOnTheFeed();
        idleFor(1000); // freshstart taps Refer
        assertTrue(current(main) instanceof ReferAgent);

        // tabs and screens are parallel arrays: tab i must open screens[i]. Each tab is clicked
        // twice. The first click leaves depth 1, so a tab replaces the previous one instead of
        // stacking on it. The second click must keep the same fragment instance and depth.
        int[] tabs = {R.id.lnrConnections, R.id.lnrOpportunities, R.id.lnrShare, R.id.lnrMore, R.id.lnrRefer};
        Class<?>[] screens = {Connections.class, ActivityAlerts.class, ContentCenter.class, Resources.class, ReferAgent.class};
        for (int i = 0; i < tabs.length; i++) {
            waitOutTheTapGuardAndIdle();
            main.findViewById(tabs[i]).performClick();
            idleFor(10);
            Fragment opened = current(main);
            assertTrue(opened + "", screens[i].isInstance(opened));
            assertEquals(1, backStack(main));
            waitOutTheTapGuardAndIdle();
            main.findViewById(tabs[i]).performClick();
            idleFor(10);
            assertSame(opened, current(main));
            assertEquals(1, backStack(main));
        }

        // a screen over the tab: Back pops it
        main.findViewById(R.id.lblRemainders).performClick();
        // Reminders opens on top of the Refer tab left by the loop, so the depth becomes 2 and
        // Back returns to ReferAgent.
        idleFor(10);
        assertTrue(current(main) instanceof Reminders);
        assertEquals(2, backStack(main));
        waitOutTheTapGuardAndIdle();
        main.onBackPressed();
        idleFor(10);
        assertTrue(current(main) instanceof ReferAgent);

        // on the last screen: a second Back within two seconds exits, a later one only warns again
        waitOutTheTapGuardAndIdle();
        main.onBackPressed();
        assertEquals("Click Again to Exit", ShadowToast.getTextOfLatestToast());
        waitOutTheTapGuard();
        // 2100 ms of posted time passes the two-second window, so the next Back only warns again.
        idleFor(2100);
        // Resetting the toasts makes the next assertion see a new toast, not the one from the
        // first warning.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Click Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idleFor(500);
        main.onBackPressed(); // within the tab debounce: ignored
        assertFalse(main.isFinishing());
        waitOutTheTapGuardAndIdle();
        // Since the warning before it, 500 + 1050 ms of posted time have run, which is inside two
        // seconds, so this Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
