/*
 * Hosts every screen as a fragment inside one frame, keeps the shared header views in static
 * fields so fragments can reach them, and on launch chooses between a splash screen and a reminder
 * route. onCreate reads the launch extras into redirect, wipes three cached tables once when the
 * stored version marker reads "1.1", then calls init. init wires the header clicks, starts
 * fetching the server's API base URL when online, and shows a blocking alert when offline with no
 * stored URL. The fetch runs in two steps: GetAPIUrlTask queues a Volley POST, and its listener
 * hands the body to GetAPIUrlResponse, which parses it off the main thread and compares the URL in
 * onPostExecute.
 */
package com.dortano.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dortano.app.fragments.AgentHome;
import com.dortano.app.fragments.RecordList;
import com.dortano.app.fragments.Reminders;
import com.dortano.app.fragments.SplashFragment;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.InvalidTokenKickout;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    Activity thisActivity;
    /**
     * Static so fragments and helpers can reach the header without a reference to this activity;
     * each onCreate overwrites them with the views of the newest instance.
     */
    public static LinearLayout lnrTop;
    public static ImageView imgHome,imgHomeBgLogo, imgHeaderDot, imgDelete, imgBack, imgBack1;
    public static TextView lblHome;
    public static FrameLayout frmRoot, frmGoBack;
    Bundle bundle;
    /**
     * Set by a back press at the root of the back stack and cleared 2000 ms later; a second press
     * inside that window finishes the activity.
     */
    boolean doubleclick = false;
    DatabaseConnection dbConnect;
    RequestQueue queue;
    /**
     * Flipped between "yes" and "no" on each delete-icon tap and passed to RecordList as the new
     * mode, so the first tap sends "no".
     */
    String delete = "yes";
    /**
     * Bound to the main looper so showAlert can build its dialog on the UI thread whoever calls
     * it.
     */
    Handler mHandler;
    /**
     * Holds the string form of an extra read in onCreate; only "reminder" changes the start
     * screen, and init resets it to empty after use.
     */
    String redirect = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        thisActivity = this;
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        bundle = getIntent().getExtras();
        // Must run before setContentView, since the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        mHandler = new Handler(Looper.getMainLooper());
        // setStatusBarColor exists only from API 21, and the status bar takes the color only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.header_blue));
        }
        // Each extra overwrites redirect, so with several extras only the value of the last key
        // the Bundle yields survives; a single extra with value "reminder" gives redirect
        // "reminder".
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d("Test", "Key: " + key + " Value: " + value);
                redirect = value.toString();
            }
        }

        // One-time cleanup: when the stored marker is "1.1", rows of three tables are deleted in
        // one transaction, three sync timestamps drop to "0", and the marker becomes VERSION_NAME
        // "3.2", so this branch does not run on later launches.
        if (DortaNoPreferences.getFirstTimeVersionChange(thisActivity).equals("1.1")) {
            Log.v("DortaNo", "clear database condMapition inside");
            dbConnect = new DatabaseConnection(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            dbConnect.getWritableDatabase().execSQL("delete from tbl_activity_alerts");
            dbConnect.getWritableDatabase().execSQL("delete from tbl_connections");
            dbConnect.getWritableDatabase().execSQL("delete from tbl_reminders");

            // Marks the transaction for commit; without this, endTransaction rolls back all three
            // deletes.
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            // Resetting to "0" pairs with the emptied tables, so timestamp-based syncs start from
            // zero rather than skipping rows that are now gone.
            DortaNoPreferences.setConnectionTimeStamp(thisActivity, "0");
            DortaNoPreferences.setAlertCountTimeStamp(thisActivity, "0");
            DortaNoPreferences.setReminderTimeStamp(thisActivity, "0");
            DortaNoPreferences.setFirstTimeVersionChange(thisActivity, BuildConfig.VERSION_NAME);
        } else {
            Log.v("DortaNo", "clear database condition outside");
        }

        init();
    }

    void init() {

        FirebaseCrash.log("FirebaseCrash Activity created");

        lnrTop = (LinearLayout) findViewById(R.id.lnrTop);
        frmRoot = (FrameLayout) findViewById(R.id.frmRoot);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        lblHome = (TextView) findViewById(R.id.lblHome);
        imgHomeBgLogo = (ImageView) findViewById(R.id.imgHomeBgLogo);
        frmGoBack = (FrameLayout) findViewById(R.id.frmGoBack);
        imgHeaderDot = (ImageView) findViewById(R.id.imgHeaderDot);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack1 = (ImageView) findViewById(R.id.imgBack1);

        // Each view gets its own Onclick instance; the handler tells them apart by view id, not by
        // instance.
        imgHome.setOnClickListener(new Onclick());
        frmGoBack.setOnClickListener(new Onclick());
        imgBack.setOnClickListener(new Onclick());
        imgDelete.setOnClickListener(new Onclick());

        // Online, the URL is fetched every launch. Offline with a stored URL, the app goes on
        // silently with it. Offline with none, the alert allows only exiting.
        if (Utilities.haveInternet(thisActivity)) {
            GetAPIUrlTask getAPIUrl = new GetAPIUrlTask();
            getAPIUrl.execute();
        } else {
            if (DortaNoPreferences.getAPI_URL(thisActivity).equalsIgnoreCase("")) {
                showAlert();
            }
        }
        // Reminder route: AgentHome is pushed, then Reminders replaces it, both on the back stack.
        // Back from Reminders sees count 2, pops to 1, and shows AgentHome instead of exiting.
        if(redirect.equalsIgnoreCase("reminder")){
            // Header changes land 200 ms later, after these transactions are committed.
            visibleHeader();
            redirect = "";

            AgentHome fragmentAgentHome = new AgentHome();
            frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
            FragmentManager agentHomeManager = getFragmentManager();
            FragmentTransaction agentHomeTransaction = agentHomeManager.beginTransaction();
            agentHomeTransaction.addToBackStack("AgentHome");
            agentHomeTransaction.replace(R.id.frmRoot, fragmentAgentHome, "AgentHome");
            agentHomeTransaction.commit();

            Reminders fragmentReminder = new Reminders();
            frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
            FragmentManager remindersManager = getFragmentManager();
            FragmentTransaction remindersTransaction = remindersManager.beginTransaction();
            remindersTransaction.addToBackStack("Reminders");
            remindersTransaction.replace(R.id.frmRoot, fragmentReminder, "Reminders");
            remindersTransaction.commit();
        }else {
            // Otherwise the splash replaces the frame content without a back-stack entry, so back
            // on the splash goes straight to the double-press exit logic.
            Utilities.fragmentTrancationClear(thisActivity);
            SplashFragment fragmentSplash = new SplashFragment();
            FragmentManager splashManager = getFragmentManager();
            FragmentTransaction splashTransaction = splashManager.beginTransaction();
            splashTransaction.replace(R.id.frmRoot, fragmentSplash, "SplashFragment");
            splashTransaction.commit();
            Utilities.setupUI(frmRoot, thisActivity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.print("Home onResume Main Activity====>");
        bundle = getIntent().getExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utilities.print("Home onDestroy Main Activity====>");
        DortaNoPreferences.setFirstRunTimePermission(thisActivity, "first");
    }

    @Override
    public void onBackPressed() {
        Utilities.logV("Home Fragment Back Stack Count==>> " + getFragmentManager().getBackStackEntryCount());
        // Pops only while more than one entry remains, so back never pops the lowest stacked
        // fragment; one or zero entries lead to the exit toast instead.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            Utilities.logV("Home Fragment Name==>> " + getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName());
            getFragmentManager().popBackStack();
        } else {
            Toast exitToast = Toast.makeText(thisActivity, "", Toast.LENGTH_SHORT);
            // A second press within 2000 ms of the first finishes the activity.
            if (doubleclick && exitToast != null) {
                exitToast.cancel();
                finish();
            }
            exitToast.setText("Click again to Exit");
            exitToast.setDuration(Toast.LENGTH_SHORT);
            exitToast.show();
            Utilities.logV("on Back pressed after: " + getFragmentManager().getBackStackEntryCount());
            doubleclick = true;
            // Handler() binds to the calling thread's looper, which is the main thread here, so
            // the reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleclick = false;
                }
            }, 2000);
        }
    }

    void visibleHeader() {
        // The header becomes visible 200 ms after the call, not at once, and imgBack1 is hidden in
        // its place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgHome.setVisibility(View.VISIBLE);
                lblHome.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.VISIBLE);
                imgBack1.setVisibility(View.GONE);
            }
        }, 200);
    }

    /*
     * FOR MAIN   ACTIVITY EVENT
     * */
    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The switch has no case for frmGoBack, so a tap on it falls through with no effect.
            switch (v.getId()) {

                case R.id.imgHome:
                    Utilities.print("lnrReferAgent clicked===>");
                    Utilities.fragmentSelectClear(thisActivity,"AgentHome");
                    break;

                case R.id.imgBack:
                    Utilities.print("frmGoBack clicked===>");
                    onBackPressed();
                    break;

                // The flag flips even when the shown fragment is not a RecordList; the new value
                // reaches only a RecordList currently in frmRoot.
                case R.id.imgDelete:
                    if (delete.equalsIgnoreCase("yes")) {
                        delete = "no";
                    } else {
                        delete = "yes";
                    }
                    Fragment curObj = getFragmentManager().findFragmentById(R.id.frmRoot);
                    if (curObj instanceof RecordList) {
                        ((RecordList) curObj).onRecordDelete(delete);
                    }
                    break;
            }
        }
    }

    void showAlert() {
        // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
        mHandler.post(new Runnable() {
            public void run() {

                AlertDialog alertDialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setTitle(thisActivity.getResources().getString(R.string.app_name));

                builder.setMessage("Unable to connect to remote server, please check your internet connection and relaunch the app").setCancelable(
                        false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Runs no network I/O itself: doInBackground only builds and enqueues a Volley request and
     * returns null, and Volley invokes the listeners later.
     */
    class GetAPIUrlTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The stored API token goes in the query string, while the build data goes in the POST
            // form body from getParams.
            String url = thisActivity.getString(R.string.GET_API_URL) + "?api_token=" + DortaNoPreferences.getAPIToken(thisActivity);
            // Mask the token before logging the URL
            Utilities.printE("URL called check==>" + url.replaceAll("api_token=[^&]*", "api_token=***"));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The body is parsed in a second AsyncTask so JSON parsing stays off the main
                    // thread.
                    GetAPIUrlResponse getAPIUrlResponse = new GetAPIUrlResponse(response);
                    getAPIUrlResponse.execute();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utilities.print("===>" + error.toString());
                    // A failed fetch is fatal only when no URL was ever stored; otherwise the app
                    // goes on with the saved one.
                    if (DortaNoPreferences.getAPI_URL(thisActivity).equalsIgnoreCase("")) {
                        showAlert();
                    }
                    // Nulled after dismiss so other code checking DortaNoApplication.loading sees
                    // no dialog.
                    if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                        DortaNoApplication.loading.dismiss();
                        DortaNoApplication.loading = null;
                    }
                }
            }) {
                /**
                 Passing the request parameters
                 * */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // VERSION_CODE 46 is sent as the string "46".
                    params.put("build_no", BuildConfig.VERSION_CODE + "");
                    params.put("build_version", BuildConfig.VERSION_NAME);
                    params.put("platform", "android");
                    Utilities.print("===>" + params.toString());
                    return params;
                }
            };
            // Clears the whole shared Volley cache, not only this request's entry, so the fetch
            // cannot be answered from cache.
            queue.getCache().clear();
            // 20000 ms timeout with 0 retries: one attempt, and the error listener fires after 20
            // seconds at most.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    class GetAPIUrlResponse extends AsyncTask<String, String, String> {

        /**
         * Empty defaults let onPostExecute compare safely when a key is missing or parsing fails.
         */
        String response = "", status = "", status_description = "", message = "", data = "";
        /**
         * Stays at this default when the response has no data.apiurl; status "200" with a missing
         * apiurl compares this value instead.
         */
        String apiurl = "https://dev.sample-vendor.example/dev-api/api/public/api/";

        public GetAPIUrlResponse(String response) {

            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Utilities.print("===> Response ==>" + response);

                // Non-JSON input throws here; the catch keeps every field at what it held, so
                // status stays "" and onPostExecute does nothing.
                JSONObject object = new JSONObject(response);
                if (object.has("status")) {
                    status = object.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (object.has("status_description")) {
                    status_description = object.getString("status_description");
                }
                if (object.has("message")) {
                    message = object.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                if (object.has("data")) {
                    // org.json returns a nested object as its JSON text, so it is parsed again to
                    // read apiurl.
                    data = object.getString("data");
                    Utilities.print("===> data ==>" + data);
                    JSONObject dataJson = new JSONObject(data);
                    if (dataJson.has("apiurl")) {
                        apiurl = dataJson.getString("apiurl");
                        Utilities.print("===> apiurl ==>" + apiurl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismiss loader
            if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                DortaNoApplication.loading.dismiss();
                DortaNoApplication.loading = null;
            }
            // Only status "200" leads on; any other status, including "", just dismisses the
            // loader.
            if (status.equalsIgnoreCase("200")) {
                Utilities.print("API URL server===>" + apiurl);
                Utilities.print("API URL local===>" + DortaNoPreferences.getAPI_URL(thisActivity));
                // With the first-install preference "no", the server URL replaces the stored one,
                // so the check below always matches. Otherwise a stored URL A and a server URL B
                // differ and trigger the kickout.
                if (DortaNoPreferences.getFirstTimeInsatll(thisActivity).equalsIgnoreCase("no")) {
                    DortaNoPreferences.setAPI_URL(thisActivity, apiurl);
                }
                if (apiurl.equalsIgnoreCase(DortaNoPreferences.getAPI_URL(thisActivity))) {
                    Utilities.print("API URL if===>" + apiurl + "<====>" + DortaNoPreferences.getAPI_URL(thisActivity));
                } else {
                    Utilities.print("API URL else===>" + apiurl + "<====>" + DortaNoPreferences.getAPI_URL(thisActivity));
                    // Runs InvalidTokenKickout on a new thread with code "703" and the server's
                    // message.
                    new Thread(new InvalidTokenKickout(thisActivity, "703", message)).start();
                }
            }
        }
    }


}
