/*
 * Loads a list of trending content from a POST endpoint, shows it in a staggered grid under a
 * profile header, and handles logout. onCreateView inflates the layout once, sets up image
 * loading, registers a local broadcast receiver and calls init, which starts TrendingItemsTask
 * when the device is online. TrendingItemsTask only queues a Volley request; the Volley response
 * starts TrendingItemsTaskResponse, which parses the JSON on a background thread into the shared
 * lstTrendBean list and saves profile details to preferences, then builds the header and adapter
 * on the UI thread. LogoutTask and LogoutTaskResponse follow the same request-then-parse pattern,
 * and on success they clear stored data and restart at the splash screen through logoutAlert. The
 * progress HUD kud is shown before each request and dismissed on a network error or after parsing.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortano.app.MainActivity;
import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.SplashNew;
import com.dortano.app.adapter.TrendingGridAdapter;
import com.dortano.app.beans.TrendingItemsBean;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.InvalidTokenKickout;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.etsy.android.grid.StaggeredGridView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingItems extends Fragment {

    ImageLoaderConfiguration config;
    View rootView;
    Activity thisActivity;

    public MainActivity activity;
    KProgressHUD kud;
    SharedPreferences sharedPreferences;
    DatabaseConnection dbConnect;
    CircleImageView imgProfileleft, imgProfileMain;
    StaggeredGridView gridView;
    FrameLayout frmParentMain, frmHeader;
    TextView userLogin, lblTrendHeading, lblUserName;
    ImageView imgHomeHeadlogo, imgHubHeadlogo, imgLogout,
            imgBBlogo, imgHublogo;
    /**
     * Static, and assigned only from the inflated header in
     * TrendingItemsTaskResponse.onPostExecute, so it stays null until a response with at least one
     * item has been shown.
     */
    public static ImageView imgDrawer;
    RelativeLayout rlyHeaderBar;
    /**
     * strEditProfileLink starts empty and is refreshed from preferences after a non-empty trending
     * response; both profile click handlers pass it as the web view URL.
     */
    String strEditProfileLink = "", token, status, name, email, apiToken;
    DrawerLayout drawerLayout;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Filled by TrendingItemsTaskResponse.doInBackground on a background thread and handed to the
     * grid adapter in onPostExecute on the UI thread.
     */
    ArrayList<Object> lstTrendBean = new ArrayList<Object>();
    LocalBroadcastManager localBroadcastManager;
    RequestQueue queue;
    int count = 0;

    @Override
    public void onAttach(Context context) {
        activity = activity;
        super.onAttach(context);
    }

    /**
     * When the view is requested again, for example on return from the back stack, the cached
     * rootView is returned as is. Inflation, receiver registration and the trending request
     * therefore happen once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Placed outside the rootView check, so the queue field is set again on every call even
        // when the cached view is reused.
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.trending_items_new,
                    container, false);
            thisActivity = getActivity();
            // The profile drawable is shown while an image loads and when it fails, and images are
            // cached in memory and on disk. These options are reused for all three profile image
            // views.
            options = new DisplayImageOptions.Builder()
                    .displayer(new SimpleBitmapDisplayer())
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnFail(R.drawable.profile)
                    .showImageOnLoading(R.drawable.profile).cacheInMemory(true)
                    .cacheOnDisk(true).build();

            config = new ImageLoaderConfiguration.Builder(thisActivity)
                    .defaultDisplayImageOptions(options).build();
            dbConnect = new DatabaseConnection(thisActivity);

            Bundle bundle = getArguments();
            if (bundle != null) {
                // The optional "value" argument goes into the fragment-level status field, not the
                // status field of the response task.
                status = bundle.getString("value");
            }
            // Gives the global ImageLoader singleton its default options before any displayImage
            // call in onPostExecute.
            ImageLoader.getInstance().init(config);

            // Registered here but unregistered in onDestroy rather than when the view is
            // destroyed. Token updates are therefore still received while the view is detached on
            // the back stack.
            localBroadcastManager = LocalBroadcastManager.getInstance(thisActivity);
            localBroadcastManager
                    .registerReceiver(mMessageReceiver,
                            new IntentFilter("sorting_filter"));
            // Must run after thisActivity is assigned above, because init and both tasks use it as
            // their Context.
            init(rootView);

        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Initialization all the Components
    public void init(View ItemView) {
        // A single HUD is shared by the trending and logout tasks. Because it is cancellable, the
        // user can dismiss it while a request is still pending.
        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait").setCancellable(true);

        imgProfileleft = (CircleImageView) ItemView
                .findViewById(R.id.imgProfileleft);
        gridView = (StaggeredGridView) ItemView.findViewById(R.id.gridView);
        rlyHeaderBar = (RelativeLayout) ItemView
                .findViewById(R.id.rlyHeaderBar);
        imgBBlogo = (ImageView) ItemView.findViewById(R.id.imgBBlogo);
        imgHublogo = (ImageView) ItemView.findViewById(R.id.imgHublogo);

        rlyHeaderBar.setOnClickListener(new Onclick());
        imgProfileleft.setOnClickListener(new Onclick());
        // The grid stays hidden until a response with at least one item arrives; onPostExecute
        // then makes it visible.
        gridView.setVisibility(View.GONE);
        imgBBlogo.setVisibility(View.GONE);
        imgHublogo.setVisibility(View.VISIBLE);
        // Empty stored first and last names are treated as having no profile, so a logout request
        // is sent at once. The trending request below still starts as well.
        if (DortaNoPreferences.getFirstName(thisActivity)
                .equalsIgnoreCase("")
                && DortaNoPreferences.getLastName(thisActivity)
                .equalsIgnoreCase("")) {

            new LogoutTask().execute();
        }

        if (Utilities.haveInternet(thisActivity)) {
            new TrendingItemsTask().execute();
        } else {
            Utilities.showAlert(
                    thisActivity,
                    thisActivity.getResources().getString(
                            R.string.internet_problem));
        }

    }

    private void openMainActivity() {
        Toast.makeText(thisActivity,"Working",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * localBroadcastManager is null if onCreateView never ran its first-time setup, so the check
     * avoids unregistering with nothing registered.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(mMessageReceiver);

    }

    // ********* OnClick event Handler
    class Onclick implements View.OnClickListener {

        /**
         * Both the header bar and the small profile image use this listener, but only the profile
         * image id leads to any action; a click on the header bar does nothing.
         */
        public void onClick(View v) {

            if (v.getId() == R.id.imgProfileleft) {

                if (Utilities.haveInternet(thisActivity)) {
                    // Hides the activity's bottom bar and whitens its root before replacing the
                    // content with a web view of the edit-profile link. Because the transaction is
                    // added to the back stack, Back returns to this fragment. The link is empty
                    // until a trending response has been loaded.
                    MainActivityNew.lnrBottomBar
                            .setVisibility(android.view.View.GONE);
                    ContentCenterWebview ws = new ContentCenterWebview();
                    Bundle b = new Bundle();
                    b.putString("shareUrl", strEditProfileLink);
                    b.putString("Title", "BBDashboard");
                    ws.setArguments(b);
                    MainActivityNew.frmRoot.setBackgroundColor(thisActivity
                            .getResources().getColor(R.color.white));
                    FragmentTransaction fragmentTransaction = thisActivity
                            .getFragmentManager().beginTransaction();
                    fragmentTransaction.addToBackStack("ContentCenterWebview");
                    fragmentTransaction.replace(R.id.frmRoot, ws,
                            "ContentCenterWebview");
                    fragmentTransaction.commit();

                } else {
                    Utilities.showAlert(
                            thisActivity,
                            thisActivity.getResources().getString(
                                    R.string.internet_problem));
                }

            }
        }
    }

    /**
     * With an empty stored first name it goes straight to the splash screen. Otherwise it shows a
     * non-cancelable dialog whose OK button does the same thing.
     */
    public void logoutAlert(String message) {

        if (DortaNoPreferences.getFirstName(thisActivity).equalsIgnoreCase(
                "")) {
            Utilities.fragmentTrancationClear(thisActivity);
            Intent intent = new Intent(thisActivity, SplashNew.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the splash
            // screen becomes the only screen and Back cannot return to the logged-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            thisActivity.startActivity(intent);
            thisActivity.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setTitle(
                    thisActivity.getResources().getString(R.string.app_name))
                    .setMessage(message).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            Utilities.fragmentTrancationClear(thisActivity);
                            Intent intent = new Intent(thisActivity,
                                    SplashNew.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            thisActivity.startActivity(intent);
                            thisActivity.finish();

                        }
                    });
            builder.create().show();

        }

    }

    /**
     * The string under the "position" extra is treated as an API token. A non-empty value replaces
     * the stored token, which the next trending or logout request then sends.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            apiToken = intent.getStringExtra("position");

            if (!apiToken.equals("")) {
                DortaNoPreferences.setAPIToken(thisActivity, apiToken);
            }
        }
    };

    /**
     * doInBackground only enqueues the request, and Volley delivers the result on the main thread.
     * This task's onPostExecute runs before any response arrives, so the HUD stays up until the
     * response task or the error listener dismisses it.
     */
    class TrendingItemsTask extends AsyncTask<String, String, String> {

        TrendingItemsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kud.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // POSTs to the stored base API URL with "trendingcenter.json" appended.
            StringRequest sr = new StringRequest(Request.Method.POST,
                    DortaNoPreferences.getAPI_URL(thisActivity)
                            + "trendingcenter.json",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String respons) {
                            new TrendingItemsTaskResponse(respons).execute();
                        }
                    },
                    new Response.ErrorListener() {

                        // With no retries this runs after one failed attempt and only dismisses
                        // the HUD, so the user sees no message and the grid stays hidden.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (kud.isShowing()) {
                                kud.dismiss();
                            }

                        }
                    }) {

                // The api_token form field is read from preferences when Volley builds the body,
                // so a token stored by the receiver before then is the one sent.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("api_token", DortaNoPreferences
                            .getAPIToken(thisActivity));

                    // Logs only the parameter names, never the token value.
                    Utilities.print("===>" + params.keySet());
                    return params;
                }

            };

            // The queue is the shared singleton, so clearing its cache drops cached responses for
            // every request in the app, not only this one.
            queue.getCache().clear();
            // The timeout is 20000 ms with 0 retries, so a request gets one attempt and fails
            // after about 20 seconds without a reply.
            int socketTimeout = 20000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            sr.setRetryPolicy(policy);
            queue.add(sr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Every parsed field starts as "", so the string checks in onPostExecute still work when a key
     * is missing or parsing stops early. Its status field shadows the fragment's status field.
     */
    class TrendingItemsTaskResponse extends AsyncTask<String, String, String> {

        String response;
        String status = "", status_description = "", message = "",
                contentids = "", contenttimestamp = "", data = "", contentid = "", content_header = "",
                content_description = "", content_image = "", content_to_share = "",
                content_modified = "", content_url = "";

        public TrendingItemsTaskResponse(String responseText) {
            response = responseText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {

            try {

                JSONArray arr;
                JSONObject jsonObject;
                Utilities.print("===> Response  trending centre==>" + response);

                // A response that is not a JSON object throws here and goes straight to the catch.
                // In that case lstTrendBean keeps its previous contents, because the list is
                // cleared only when "data" is present.
                jsonObject = new JSONObject(response);


                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (jsonObject.has("status_description")) {
                    status_description = jsonObject
                            .getString("status_description");

                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                if (jsonObject.has("contentids")) {

                    contentids = jsonObject.getString("contentids");
                    Utilities.print("===> contentids ==>" + contentids);
                }
                if (jsonObject.has("contenttimestamp")) {

                    contenttimestamp = jsonObject.getString("contenttimestamp");
                    Utilities.print("===> contenttimestamp ==>" + contenttimestamp);

                    // Saves the content timestamp to preferences as soon as it is read.
                    DortaNoPreferences.setContentTimeStamp(thisActivity, contenttimestamp);

                }
                if (jsonObject.has("data")) {

                    // getString returns the JSON text of an array value, which is then parsed
                    // again as a JSONArray.
                    data = jsonObject.getString("data");
                    Utilities.print("===> data ==>" + data);

                    arr = new JSONArray(data);

                    // Cleared before refilling, so repeated responses replace the items instead of
                    // adding duplicates.
                    lstTrendBean.clear();
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject object = new JSONObject();

                        TrendingItemsBean trendbean = new TrendingItemsBean();
                        object = arr.getJSONObject(j);

                        ContentValues values = new ContentValues();

                        if (object.has("contentid")) {
                            trendbean.contentid = object.getString("contentid");
                            Utilities.print("===> contentid ==>" + contentid);
                        }
                        if (object.has("content_header")) {
                            // Header, description, image, share text and URL are Base64-decoded;
                            // contentid and content_modified are stored as received. A key that is
                            // absent leaves that bean field at its default.
                            trendbean.content_header = Utilities.base64Decode(object.getString("content_header"));
                            Utilities.print("===> content_header ==>" + content_header);
                        }
                        if (object.has("content_description")) {
                            trendbean.content_description = Utilities.base64Decode(object.getString("content_description"));
                            Utilities.print("===> content_description ==>" + content_description);
                        }
                        if (object.has("content_image")) {
                            trendbean.content_image = Utilities.base64Decode(object.getString("content_image"));
                            Utilities.print("===> content_image ==>" + content_image);
                        }
                        if (object.has("content_to_share")) {
                            trendbean.content_to_share = Utilities.base64Decode(object
                                    .getString("content_to_share"));
                            Utilities.print("===> content_to_share ==>" + content_to_share);
                        }
                        if (object.has("content_modified")) {
                            trendbean.content_modified = object
                                    .getString("content_modified");
                            Utilities.print("===> content_modified ==>"
                                    + content_modified);
                        }
                        if (object.has("content_url")) {
                            trendbean.content_url = Utilities
                                    .base64Decode(object.getString("content_url"));
                            Utilities.print("===> content_url ==>" + content_url);
                        }
                        // One bean is added for each array element, in server order, even when an
                        // element has none of the expected keys.
                        lstTrendBean.add(trendbean);
                    }

                    Utilities.print("===> lstTrendBean size ==>" + lstTrendBean.size());

                }

                if (jsonObject.has("additionaldetails")) {
                    // The outer object is no longer needed, so the variable is reused for the
                    // nested details.
                    jsonObject = jsonObject.getJSONObject("additionaldetails");
                    if (jsonObject.has("username")) {
                        DortaNoPreferences.setUserName(thisActivity,
                                jsonObject.getString("username"));
                    }
                    if (jsonObject.has("useremail")) {
                        DortaNoPreferences.setUserEmail(thisActivity,
                                jsonObject.getString("useremail"));
                    }
                    // The profile photo URL is saved both as the current profile and as the old
                    // profile.
                    if (jsonObject.has("profile_photo")) {
                        DortaNoPreferences.setUserProfile(thisActivity,
                                jsonObject.getString("profile_photo"));
                        DortaNoPreferences.setOldUserProfile(thisActivity,
                                jsonObject.getString("profile_photo"));
                        Utilities.print("===> profile_photo url ==>" + jsonObject.getString("profile_photo"));
                    }
                    if (jsonObject.has("notification_settings")) {
                        DortaNoPreferences.setNotificationState(thisActivity,
                                jsonObject.getString("notification_settings"));
                    }
                    // The edit-profile link is stored decoded; onPostExecute copies it into
                    // strEditProfileLink.
                    if (jsonObject.has("edit_profile_link")) {
                        DortaNoPreferences.setEditProfileLink(thisActivity,
                                Utilities.base64Decode(jsonObject
                                        .getString("edit_profile_link")));
                    }
                }
            } catch (JSONException e) {
                // Parsing stops at the first bad value, but anything already saved to preferences
                // or added to the list stays.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed whether or not any items were parsed.
            if (kud.isShowing()) {
                kud.dismiss();
            }

            // The header, grid adapter and click handlers are set up only when at least one item
            // exists. With an empty or missing "data" array the grid stays hidden, and only the
            // status handling below runs.
            if (lstTrendBean.size() > 0) {
                View header = LayoutInflater.from(thisActivity).inflate(
                        R.layout.trending_screen_header, null);

                lblUserName = (TextView) header
                        .findViewById(R.id.lblUserName);
                userLogin = (TextView) header
                        .findViewById(R.id.loggedUser);
                imgProfileMain = (CircleImageView) header
                        .findViewById(R.id.imgProfileMain);
                frmParentMain = (FrameLayout) header
                        .findViewById(R.id.frmParentMain);
                frmHeader = (FrameLayout) header.findViewById(R.id.frmHeader);
                lblTrendHeading = (TextView) header
                        .findViewById(R.id.lblTrendHeading);
                imgHomeHeadlogo = (ImageView) header
                        .findViewById(R.id.imgHomeHeadlogo);
                imgHubHeadlogo = (ImageView) header
                        .findViewById(R.id.imgHubHeadlogo);
                imgLogout = (ImageView) header.findViewById(R.id.imgLogout);
                imgDrawer = (ImageView) header.findViewById(R.id.imgDrawer);
                // The drawer belongs to the host activity. It is locked closed and its toggle icon
                // is hidden while this screen is shown.
                drawerLayout = (DrawerLayout) thisActivity
                        .findViewById(R.id.drawer_layout);

                drawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                frmParentMain.setVisibility(View.GONE);
                imgDrawer.setVisibility(View.GONE);
                imgHomeHeadlogo.setVisibility(View.GONE);
                imgHubHeadlogo.setVisibility(View.VISIBLE);
                // These read the preferences just written in doInBackground. They hold the
                // additionaldetails values when present, and earlier stored values otherwise.
                name = DortaNoPreferences.getUserName(thisActivity);
                email = DortaNoPreferences.getUserEmail(thisActivity);

                lblUserName.setText("Hi, " + DortaNoPreferences.getUserName(thisActivity) + "!");
                MainActivityNew.drawer_name.setText(name);
                MainActivityNew.drawer_email.setText(email);

                // The same URL is loaded into the header profile image, the small left profile
                // image and the activity's drawer profile image, but only if it is non-empty.
                String strProfileUrl = DortaNoPreferences
                        .getUserProfile(thisActivity);
                if (strProfileUrl != null && !strProfileUrl.equalsIgnoreCase("")) {
                    imageLoader.displayImage(strProfileUrl, imgProfileMain,
                            options);
                }
                if (strProfileUrl != null && !strProfileUrl.equalsIgnoreCase(""))
                    imageLoader.displayImage(strProfileUrl, imgProfileleft,
                            options);
                if (strProfileUrl != null && !strProfileUrl.equalsIgnoreCase(""))
                    imageLoader.displayImage(strProfileUrl, MainActivityNew.imgProfile,
                            options);
                // Read again here so that both profile click handlers use the link from the latest
                // response.
                strEditProfileLink = DortaNoPreferences
                        .getEditProfileLink(thisActivity);
                // Asks for confirmation first: "yes" starts LogoutTask, and "no" only closes the
                // dialog.
                imgLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setMessage("Are you sure you want to logout?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new LogoutTask().execute();

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();

                    }
                });
                imgProfileMain.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (Utilities.haveInternet(thisActivity)) {
                            MainActivityNew.lnrBottomBar
                                    .setVisibility(android.view.View.GONE);
                            ContentCenterWebview ws = new ContentCenterWebview();
                            Bundle b = new Bundle();
                            b.putString("shareUrl", strEditProfileLink);
                            b.putString("Title", "BBDashboard");
                            ws.setArguments(b);
                            MainActivityNew.frmRoot.setBackgroundColor(thisActivity
                                    .getResources().getColor(R.color.white));
                            FragmentTransaction fragmentTransaction = thisActivity
                                    .getFragmentManager().beginTransaction();
                            fragmentTransaction.addToBackStack("ContentCenterWebview");
                            fragmentTransaction.replace(R.id.frmRoot, ws,
                                    "ContentCenterWebview");
                            fragmentTransaction.commit();

                        } else {
                            Utilities.showAlert(
                                    thisActivity,
                                    thisActivity.getResources().getString(
                                            R.string.internet_problem));
                        }

                    }
                });
                // Added before setAdapter, so the header is the grid's first item; the scroll
                // listener uses that position to decide whether the top bar shows.
                gridView.addHeaderView(header);

                TrendingGridAdapter adapter = new TrendingGridAdapter(
                        thisActivity, R.layout.trending_list_inflate, lstTrendBean);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                // From this point the compact top bar appears only after the header has scrolled
                // out of view.
                gridView.setOnScrollListener(mScrollListener);
            }

            // Status is compared as a string. "403" starts InvalidTokenKickout on a new thread
            // with the server message, "417" shows the message in an alert, and "200" or a missing
            // status ("") triggers nothing more.
            if (status.equalsIgnoreCase("403")) {
                new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
            }
            if (status.equalsIgnoreCase("200")) {

            }
            if (status.equalsIgnoreCase("417")) {
                Utilities.showAlert(thisActivity, message);
            }

        }

    }

    /**
     * Follows the same pattern as TrendingItemsTask: it shows the HUD, POSTs the api_token to
     * "logout.json", and passes the response text to LogoutTaskResponse.
     */
    public class LogoutTask extends AsyncTask<String, String, String> {


        public LogoutTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kud.show();

        }

        @Override
        protected String doInBackground(String... params) {

            StringRequest sr = new StringRequest(Request.Method.POST,
                    DortaNoPreferences.getAPI_URL(thisActivity)
                            + "logout.json", new Response.Listener<String>() {

                @Override
                public void onResponse(String respons) {
                    new LogoutTaskResponse(respons).execute();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the HUD is closed and nothing is cleared, so the user
                    // stays logged in.
                    if (kud.isShowing()) {
                        kud.dismiss();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("api_token", DortaNoPreferences
                            .getAPIToken(thisActivity));

                    Utilities.print("===>" + params.keySet());
                    return params;
                }

            };

            // Same shared cache clear and single 20-second attempt as the trending request.
            queue.getCache().clear();
            int socketTimeout = 20000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            sr.setRetryPolicy(policy);
            queue.add(sr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Reads only status_description and message. Any exception during parsing leaves both as "",
     * which counts as a failed logout.
     */
    public class LogoutTaskResponse extends AsyncTask<String, String, String> {
        String status_description = "", message = "", response;

        public LogoutTaskResponse(String responses) {
            response = responses;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status_description")) {
                    status_description = jsonObject
                            .getString("status_description");
                }

                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (kud.isShowing()) {
                kud.dismiss();
            }

            // Proceeds only when status_description equals "success", ignoring case. The host
            // activity must be a MainActivityNew for the cast to succeed. Preferences and the
            // database are cleared before logoutAlert, so its first-name check reads the cleared
            // preferences.
            if (status_description.equalsIgnoreCase("success")) {
                ((MainActivityNew) thisActivity).clearPreference();
                dbConnect.DeleteFullDatabase();

                logoutAlert(message);
            }
        }
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        // Runs on every scroll callback and logs each time.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            Utilities.logE("firstVisibleItem: " + firstVisibleItem);
            // Position 0 is the header, so the bar stays hidden while the header is still the
            // first visible item. For example, once item 3 is the first one visible, the bar is
            // shown.
            if (firstVisibleItem > 0) {
                rlyHeaderBar.setVisibility(View.VISIBLE);
            } else {
                rlyHeaderBar.setVisibility(View.GONE);
            }
        }

    };


}
