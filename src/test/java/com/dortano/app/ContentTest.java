/*
 * Exercises the Share tab's content center and the More tab's resources against the test HTTP
 * server: list order, search, share mode, the screens items open, pruning of stored rows the
 * server stopped sending, and the handling of 403 and 417 answers. startApp resets the tap
 * timestamp and starts at the hub; openTab and shareTab build on it, and assertShared reads the
 * chooser the last tap started. Content rows are stored in tbl_content_center, so several tests
 * check the table and the grid together. main is replaced each time startApp runs.
 */
package com.dortano.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.fragments.ContentCenter;
import com.dortano.app.fragments.ContentCenterShareFragment;
import com.dortano.app.fragments.ContentCenterWebview;
import com.dortano.app.fragments.PDFFragment;
import com.dortano.app.fragments.ReferAgent;
import com.dortano.app.fragments.Resources;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content center (the Share tab) and the resources (the More tab). */
public class ContentTest extends AppTestBase {

    /**
     * Expected headers of the four items the server sends; tests compare the grid's headers to
     * this exact list.
     */
    static final List<String> NEWEST_FIRST = Arrays.asList("Spring Market Update", "Five Tips for First-Time Buyers",
            "Staging a Home on a Budget", "Referral Program Guide");

    MainActivityNew main;

    @Test
    public void shareTabListsTheContentNewestFirstAndTheSearchNarrowsIt() throws Exception {
        signIn("cora.share@example.com");
        RecyclerView grid = shareTab();
        assertEquals(NEWEST_FIRST, headers(grid));
        // The content shows as a grid of two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Child 2, the third card in newest-first order, is the staging item.
        assertEquals("Small changes that help a listing photograph well and sell faster.",
                text(grid.getChildAt(2), R.id.lblContentDescription));
        // All four items are also stored in the table.
        assertEquals(4, countRows("select * from tbl_content_center"));

        current(main).getView().findViewById(R.id.imgSearch1).performClick();
        TextView search = current(main).getView().findViewById(R.id.txtSearch1);
        // Fast typing queues a load per key before the first has run; the list shows the last one's rows once.
        search.setText("Referra");
        search.setText("Referral");
        waitFor("the typed search", () -> headers(grid).equals(Arrays.asList("Referral Program Guide")));
        search.setText("budget");
        waitFor("the search result", () -> headers(grid).equals(Arrays.asList("Staging a Home on a Budget")));
        search.setText("zzz");
        waitFor("no match", () -> current(main).getView().findViewById(R.id.lblNotFound).getVisibility() == View.VISIBLE);
        // imgCancel1 clears the search and the full list returns in its order.
        current(main).getView().findViewById(R.id.imgCancel1).performClick();
        waitFor("the full list again", () -> headers(grid).equals(NEWEST_FIRST));
    }

    @Test
    public void theItemTapsShareOrOpenThePageAsTheShareModeSays() throws Exception {
        signIn("cole.taps@example.com");
        RecyclerView grid = shareTab();
        View titletext = current(main).getView().findViewById(R.id.titletext);
        // The third card, the staging item, is reused for both modes.
        View staging = grid.getChildAt(2);

        // Out of share mode the image opens the item's page in ContentCenterShareFragment.
        staging.findViewById(R.id.imgContent).performClick();
        waitFor("the share page", () -> current(main) instanceof ContentCenterShareFragment);
        View page = current(main).getView();
        assertEquals("Staging a Home on a Budget", text(page, R.id.lblHeadercontent));
        assertEquals(server.baseUrl() + "files/staging.html", loadedUrl(page, R.id.contentshareweb));
        // imgsharepdf, a static header view of MainActivityNew, shares the page's URL.
        MainActivityNew.imgsharepdf.performClick();
        assertShared(server.baseUrl() + "files/staging.html");
        MainActivityNew.imgBacknew.performClick();
        waitFor("the content center again", () -> current(main) instanceof ContentCenter);
        waitForTheAsyncTasks(); // coming back loads the list again (the search field's restored text starts it)

        // The header's share icon switches share mode on: then the image shares the item's text.
        MainActivityNew.imgsharecontent.performClick();
        // Share mode shows the title text and the trendcancel button.
        assertEquals(View.VISIBLE, titletext.getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.trendcancel.getVisibility());
        grid.getChildAt(2).findViewById(R.id.imgContent).performClick();
        // In share mode the image shares the item's text and the screen does not change.
        assertShared("How to stage a home on a budget.");
        assertTrue(current(main) instanceof ContentCenter);
        // trendcancel ends share mode and brings back the share icon.
        MainActivityNew.trendcancel.performClick();
        assertEquals(View.GONE, titletext.getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.imgsharecontent.getVisibility());

        // The share row shares in either mode; the header opens the page in ContentCenterWebview.
        grid.getChildAt(0).findViewById(R.id.lnrShare).performClick();
        assertShared("Spring Market Update: what buyers and sellers can expect this season.");
        // Waited out because the header tap follows the share tap at once.
        waitOutTheTapGuard();
        grid.getChildAt(1).findViewById(R.id.lblContentHeader).performClick();
        waitFor("the web view", () -> current(main) instanceof ContentCenterWebview);
        assertEquals(server.baseUrl() + "files/first-time-buyers.html", loadedUrl(current(main).getView(), R.id.webContentCenter));

        // A page that reports 10 and then 100 at once (a fast or cached load) leaves no loading dialog up.
        WebView web = current(main).getView().findViewById(R.id.webContentCenter);
        // The progress callbacks are called directly, with no page loading, so the dialog's
        // reaction is checked alone.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 10);
        // The loading dialog is a static field of DortaNoApplication, shown at 10 and hidden at
        // 100.
        ProgressDialog loading = DortaNoApplication.loading;
        assertTrue(loading.isShowing());
        chrome.onProgressChanged(web, 100);
        assertFalse(loading.isShowing());
    }

    @Test
    public void theShareModeStillSwitchesOnAfterTheActivityIsRecreated() throws Exception {
        signIn("rory.rotate@example.com");
        // The lastfragment extra is set to freshstart for this start.
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class,
                new Intent(context, MainActivityNew.class).putExtra("lastfragment", "freshstart")).setup();
        main = controller.get();
        idleFor(1100);
        waitFor("the Hub tab", () -> current(main) instanceof ReferAgent && current(main).isResumed());
        tapTab(main, R.id.lnrShare, ContentCenter.class);
        controller.recreate(); // e.g. a rotation: the content center is kept, the new activity opens the feed over it
        MainActivityNew again = controller.get();
        waitForTheFeed(again);
        // Popping the feed off the back stack returns to the kept content center.
        again.getFragmentManager().popBackStackImmediate();
        waitFor("the content center", () -> current(again) instanceof ContentCenter && current(again).isResumed());
        // The share icon is tapped after recreation, and the check reads titletext from the
        // restored fragment.
        MainActivityNew.imgsharecontent.performClick();
        assertEquals(View.VISIBLE, current(again).getView().findViewById(R.id.titletext).getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.trendcancel.getVisibility());
    }

    @Test
    public void itemsTheServerDropsArePruned() throws Exception {
        signIn("pia.prune@example.com");
        insertRow("tbl_content_center", "contentid", "300099", "content_header", "Withdrawn Article",
                "content_modified", "2024-05-01 10:00:00");
        // A short id that is part of a current one (300001) is no match for it.
        insertRow("tbl_content_center", "contentid", "3000", "content_header", "Retired Article",
                "content_modified", "2024-04-01 10:00:00");

        // The stored rows show at once (the server's answer held back meanwhile); the answer then
        // prunes the ones it no longer sends and the list shows what it sent.
        startApp();
        RequestQueue volley = VolleySingleton.getInstance(context).getRequestQueue();
        // Stopping the shared queue holds back the list request, so the first rows can only come
        // from the table; finally restarts it even when the wait fails.
        volley.stop();
        RecyclerView grid;
        try {
            grid = tapTab(main, R.id.lnrShare, ContentCenter.class).getView().findViewById(R.id.recyclerView);
            // Stored rows are listed by modified date, newest first: the May row before the April
            // row.
            waitFor("the stored rows", () -> headers(grid).equals(Arrays.asList("Withdrawn Article", "Retired Article")));
        } finally {
            volley.start();
        }
        // After the restart the answer deletes both stale rows, including the one whose id is only
        // a prefix, and leaves the server's four.
        waitFor("the stale rows pruned", () -> countRows("select * from tbl_content_center where contentid in ('300099', '3000')") == 0
                && countRows("select * from tbl_content_center") == 4);
        waitFor("the server's list", () -> headers(grid).equals(NEWEST_FIRST));
        // A search and its clearing load the list again from the table.
        ((TextView) current(main).getView().findViewById(R.id.txtSearch1)).setText("Referral");
        waitFor("the search result", () -> headers(grid).equals(Arrays.asList("Referral Program Guide")));
        current(main).getView().findViewById(R.id.imgCancel1).performClick();
        waitFor("the stored list", () -> headers(grid).equals(NEWEST_FIRST));
    }

    @Test
    public void moreTabListsTheResourcesAndOpensOrSharesThem() throws Exception {
        signIn("remy.resources@example.com");
        GridView grid = (GridView) openTab(R.id.lnrMore, Resources.class).getView().findViewById(R.id.gridView);
        // The More tab lists three resources in this order.
        waitFor("the resources", () -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("Agent Handbook", "Listing Checklist", "Using the Referral Hub"), rowTexts(grid, R.id.lblTrendingHeader));
        assertEquals(View.VISIBLE, MainActivityNew.imgshare.getVisibility());

        // A PDF opens in PDFFragment, whose web view asks the viewer for it; its share icon shares it.
        String pdf = server.baseUrl() + "files/handbook.pdf";
        grid.getChildAt(0).findViewById(R.id.imgResource).performClick();
        waitFor("the PDF screen", () -> current(main) instanceof PDFFragment);
        assertEquals("Agent Handbook", text(current(main).getView(), R.id.lblHeader));
        // Only the tail is checked, url= plus the encoded PDF address, so the viewer's own address
        // does not matter.
        assertTrue(loadedUrl(current(main).getView(), R.id.webviewpdf).endsWith("url=" + Uri.encode(pdf)));
        MainActivityNew.imgsharepdf.performClick();
        assertShared(pdf);
        MainActivityNew.imgBacknew.performClick();
        waitFor("the resources again", () -> current(main) instanceof Resources);

        // A video opens in the host's viewer.
        grid.getChildAt(2).findViewById(R.id.imgResource).performClick();
        // A video starts an ACTION_VIEW intent for its file URL rather than a screen of the app.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "files/hub-video.mp4", view.getDataString());

        // imgshare switches share mode on (a tap shares the share URL), trendcancel off again.
        View titletext = current(main).getView().findViewById(R.id.titletext);
        MainActivityNew.imgshare.performClick();
        assertEquals(View.VISIBLE, titletext.getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.trendcancel.getVisibility());
        // In share mode the PDF and the video both share their URLs and no screen opens.
        grid.getChildAt(1).findViewById(R.id.imgResource).performClick();
        assertShared(server.baseUrl() + "files/listing-checklist.pdf");
        grid.getChildAt(2).findViewById(R.id.imgResource).performClick();
        assertShared(server.baseUrl() + "files/hub-video.mp4");
        assertTrue(current(main) instanceof Resources);
        MainActivityNew.trendcancel.performClick();
        assertEquals(View.GONE, titletext.getVisibility());
        assertEquals(View.VISIBLE, MainActivityNew.imgshare.getVisibility());
        // Out of share mode the same card opens the PDF screen again.
        grid.getChildAt(1).findViewById(R.id.imgResource).performClick();
        waitFor("the PDF screen", () -> current(main) instanceof PDFFragment);
    }

    @Test
    public void a403FromEitherTabEndsTheSession() throws Exception {
        // Each tab gets its own account: the tab id in the email makes a new user per pass.
        for (int tab : new int[]{R.id.lnrShare, R.id.lnrMore}) {
            String token = signIn("kim.kicked" + tab + "@example.com");
            startApp();
            // Logging out on the server leaves the stored token invalid, so the tab's list request
            // is refused.
            post("logout.json", "api_token", token);
            waitOutTheTapGuard();
            main.findViewById(tab).performClick();
            waitFor("the kick-out", () -> SESSION_EXPIRED.equals(lastDialogMessage()));
            // The token is cleared before OK is pressed.
            assertEquals("", DortaNoPreferences.getAPIToken(context));
            pressOkOnLastAlert();
            // OK sends the user to the splash screen and finishes the main activity.
            assertEquals(SplashNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void a417ShowsItsMessageOnEitherTab() throws Exception {
        signIn("otto.refused@example.com");
        startApp();
        // The replacement server never refuses these lists, so a server of the test's own does.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers HTTP 200 with 417 only in the JSON status field, so the app must read
        // that status from the body.
        refusing.createContext("/", ex -> {
            byte[] body = "{\"status\":\"417\",\"message\":\"Content is being updated.\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        try {
            // The API base URL now points at this server, so both tabs' list requests reach it.
            DortaNoPreferences.setAPI_URL(context, "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
            for (int tab : new int[]{R.id.lnrShare, R.id.lnrMore}) {
                waitOutTheTapGuard();
                main.findViewById(tab).performClick();
                waitFor("the alert", () -> "Content is being updated.".equals(lastDialogMessage()));
                ShadowDialog.getLatestDialog().dismiss();
                // Unlike the 403, a 417 keeps the session: the token is still stored.
                assertFalse(DortaNoPreferences.getAPIToken(context).isEmpty());
            }
        } finally {
            // Stopped in finally with no delay, even if a check fails.
            refusing.stop(0);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private void startApp() {
        // The app starts as a new process would, with no tab tapped yet (again in a test that starts it twice).
        MainActivityNew.click_time_stamp = 0;
        // Starts the activity and waits at the hub; main now refers to the new activity.
        main = startAtTheHub();
    }

    /**
     * Starts the app, then taps the tab and waits for the given screen.
     */
    private Fragment openTab(int tab, Class<? extends Fragment> screen) throws InterruptedException {
        startApp();
        return tapTab(main, tab, screen);
    }

    private RecyclerView shareTab() throws InterruptedException {
        // Waits for the adapter, four cards and four stored rows, so callers can rely on the whole
        // list.
        RecyclerView grid = openTab(R.id.lnrShare, ContentCenter.class).getView().findViewById(R.id.recyclerView);
        waitFor("the content", () -> grid.getAdapter() != null && grid.getChildCount() == 4 && countRows("select * from tbl_content_center") == 4);
        return grid;
    }

    private static List<String> headers(RecyclerView grid) {
        return rowTexts(grid, R.id.lblContentHeader);
    }

    /** The share chooser the last tap started, holding the app's lead-in and then the shared text. */
    private void assertShared(String text) {
        Intent send = intentOfferedByChooser(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text must end with a blank line and then the shared text; the lead-in before it is
        // not compared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + text));
        // Nothing else was started after the chooser, so the tap opened no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
