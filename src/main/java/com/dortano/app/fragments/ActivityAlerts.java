/*
 * Shows a searchable list of activity alerts that is cached in a local SQLite database and
 * refreshed from a web API. On creation it either posts a request through Volley or, when offline,
 * reads the cached table straight away. A successful response is parsed on a worker thread into
 * tbl_activity_alerts and tbl_connections, and the list is then reloaded from the table.
 * ActivityAlertList is the single path from the database to the RecyclerView: it runs a query off
 * the UI thread, swaps the rows into dataSet and builds the adapter the first time. The tasks
 * share fragment fields such as status, message, firstTime and dataSet, and tapping a row opens a
 * ConnectionsDetails fragment filled from tbl_connections.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.ActivityAlertsAdapter;
import com.dortano.app.beans.ActivityAlertsBean;
import com.dortano.app.interfaces.OnItemClickInterface;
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
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAlerts extends Fragment {
    View rootView;
    EditText txtSearch;
    ImageView imgCancel, imgSearch;
    Activity thisActivity;
    /**
     * Progress HUD shown while the network fetch runs. Every hide path checks isShowing first, so
     * dismissing it more than once does no harm, and MainActivityNew.frm_progress is hidden
     * together with it.
     */
    KProgressHUD kud;
    DatabaseConnection dbConnect;
    /**
     * Cursor of the most recent ActivityAlertList load. It is held in a field that all such tasks
     * share, and each doInBackground closes it at its end.
     */
    Cursor recordSet;
    TextView lblNotFound;
    RecyclerView recyclerView;
    ActivityAlertsAdapter adapter;
    View viewalert;
    /**
     * Set to "yes" by ActivityAlertTask when the alert table is empty before the fetch. The
     * response handler then reloads the list from the table instead of refreshing an adapter that
     * does not exist yet.
     */
    public String firstTime = "no";
    RequestQueue queue;
    /**
     * Rows currently on screen. ActivityAlertList replaces its contents on the UI thread, and both
     * the adapter and the row click handler read from it by position.
     */
    ArrayList<ActivityAlertsBean> dataSet = new ArrayList();
    /**
     * Scratch values that ActivityAlertList writes row by row while it reads the cursor, then
     * copies into a new bean. After a load they only hold the values of the last row read.
     */
    String AgentID = "", AgentName = "", LoginStatus = "";
    String AgentActivityID = "", AgentActivity = "", AgentActivityDate = "";
    String AgentPhone = "", AgentEmail = "", AgentDateReferred = "", AgenLastLogin = "", AgentLogins = "",AgentImageurl="";
    String AgentActivityImage="";
    /**
     * Filled from the latest server response and read later on the UI thread. status picks which
     * branch of the response handling runs, and message becomes the text shown for an empty list.
     */
    String status = "", status_description = "", message = "", data = "";
    String activitytimestamp = "";
    boolean open = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        // The view is built and wired only once per fragment instance. When the fragment comes
        // back from the back stack, the cached view is returned and init does not run again, so no
        // new fetch starts and no listeners are added twice.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself; container only supplies the layout parameters.
            rootView = inflater.inflate(R.layout.activity_alert_list, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {
        dbConnect = new DatabaseConnection(thisActivity);
        // The HUD is built once here and reused by every task below, which only show or dismiss
        // it.
        kud = KProgressHUD.create(thisActivity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait").setCancellable(true);
        txtSearch = (EditText) v.findViewById(R.id.txtSearch);
        imgSearch = (ImageView) v.findViewById(R.id.imgSearch);
        lblNotFound = (TextView) v.findViewById(R.id.lblNotFound);
        imgCancel = (ImageView) v.findViewById(R.id.imgCancel);
        viewalert = v.findViewById(R.id.viewalert);
        recyclerView = v.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that adapter changes never change its own size, so it can skip
        // measuring itself again on each update.
        recyclerView.setHasFixedSize(true);
        // The search icon is tinted white while the search box is hidden and colorAccent while it
        // is open; MULTIPLY blends the tint with the icon's own pixels.
        imgSearch.setColorFilter(ContextCompat.getColor(thisActivity, R.color.white), PorterDuff.Mode.MULTIPLY);
        txtSearch.setVisibility(View.GONE);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle only shows or hides the box. It leaves the typed text and the current
                // filter in place, so hiding the box does not reset the list.
                if (txtSearch.getVisibility() == View.VISIBLE) {
                    txtSearch.setVisibility(View.GONE);
                    imgSearch.setColorFilter(ContextCompat.getColor(thisActivity, R.color.white), PorterDuff.Mode.MULTIPLY);
                } else {
                    txtSearch.setVisibility(View.VISIBLE);
                    imgSearch.setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                }
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty Editable. That restores
                // the full date-ordered list and swaps the cancel icon back to the search icon.
                txtSearch.setText("");
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change starts a new ActivityAlertList. On the default serial AsyncTask
                // executor these loads run one after another, and the last one to finish decides
                // what is shown.
                String query = "";
                if (s.length() > 0) {
                    // double quotes are doubled so the search text stays inside the quoted literal
                    String term = s.toString().replace("\"", "\"\"");
                    // Both the activity text and the agent name are matched anywhere in the value.
                    // For example, typing ab"c gives LIKE "%ab""c%". Filtered results carry no
                    // ORDER BY, unlike the unfiltered query below.
                    query = "SELECT DISTINCT * FROM tbl_activity_alerts where activity LIKE \"%"
                            + term + "%\" OR agentname LIKE \"%" + term + "%\" ";
                    imgSearch.setVisibility(View.GONE);
                    imgCancel.setVisibility(View.VISIBLE);
                } else {
                    imgSearch.setVisibility(View.VISIBLE);
                    imgCancel.setVisibility(View.GONE);
                    // With no text the whole table is loaded newest first. datetime() parses
                    // activity_date so the order follows time rather than string order, and values
                    // it cannot parse become NULL and sort after every dated row in descending
                    // order.
                    query = "select distinct * from tbl_activity_alerts ORDER BY datetime(activity_date) DESC";
                }
                new ActivityAlertList(query).execute();
            }
        });
        // When online, ActivityAlertTask shows the cached rows from its onPreExecute and refreshes
        // them after the response. When offline, only the cached table is read.
        if (Utilities.haveInternet(thisActivity)) {
            new ActivityAlertTask().execute();
        } else {
            new ActivityAlertList("select distinct * from tbl_activity_alerts ORDER BY datetime(activity_date) DESC").execute();
            // message is set after the load starts but before that load's onPostExecute can run,
            // because the callback is posted to the UI thread that is still running init. An empty
            // cache therefore shows this text.
            message = "Details not found!";
        }
    }

    /**
     * Starts the fetch. On the UI thread it shows the progress indicators and any cached alerts;
     * doInBackground then only builds and enqueues a Volley request, whose callbacks arrive later
     * and pass the body to ActivityAlertResponse.
     */
    class ActivityAlertTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kud.show();
            // frm_progress is a static view of the host activity, shown alongside the HUD and
            // hidden with it.
            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);

            // This count query runs on the UI thread before the request. Zero rows marks a first
            // load; otherwise the cached rows are loaded at once, so the list is not blank while
            // the request is in flight.
            String selectQuery = "select distinct * from tbl_activity_alerts ORDER BY datetime(activity_date) DESC";
            Cursor cursor = dbConnect.executeQuery(selectQuery);
            if (cursor.getCount() == 0) {
                firstTime = "yes";
            } else {
                new ActivityAlertList("select distinct * from tbl_activity_alerts ORDER BY datetime(activity_date) DESC").execute();
            }
            // The cursor is only needed for its count, so it is closed here before the request is
            // built.
            cursor.close();

        }

        @Override
        protected String doInBackground(String... strings) {
            // Volley runs the request on its own threads and delivers the listener calls on the
            // main thread. This method therefore returns null at once, and onPostExecute has
            // nothing to do.
            StringRequest sr = new StringRequest(Request.Method.POST,
                    DortaNoPreferences.getAPI_URL(thisActivity) + "activityalerts.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Parsing and database writes go to a separate AsyncTask so they do
                            // not block the main thread that Volley calls back on.
                            new ActivityAlertResponse(response).execute();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the progress indicators are hidden, after a 200 ms delay.
                    // Whatever the cache held stays on screen, and status, message and the tables
                    // keep their earlier contents.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (kud.isShowing()) {
                                kud.dismiss();
                                MainActivityNew.frm_progress.setVisibility(View.GONE);
                            }
                        }
                    }, 200);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    DortaNoPreferences.getAlertCountTimeStamp(thisActivity);
                    // Both timestamp and ctimestamp are sent as the fixed string "0", together
                    // with the stored API token.
                    params.put("timestamp", "0");
                    String strConnectionTimeStamp = "0";
                    params.put("ctimestamp", strConnectionTimeStamp);

                    return params;
                }
            };
            // Empties the whole shared Volley cache. This affects every request that uses this
            // queue, not just this one.
            queue.getCache().clear();
            // The request times out after 20000 ms and is never retried because the retry count is
            // 0, so the backoff multiplier has no effect.
            sr.setRetryPolicy(new DefaultRetryPolicy(20000,//20 seconds
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Parses one response body off the UI thread, upserts alert rows and connection rows, and
     * records the server timestamps. Then, back on the UI thread, it acts on the status code.
     */
    class ActivityAlertResponse extends AsyncTask<String, String, String> {
        String response = "";
        /**
         * Per-row values are kept in fields of the task and overwritten for each array element.
         * After the loops they hold the values of the last element that had each key.
         */
        String agentid = "", agentname = "", activityid = "", activity_msg = "", activity_date = "";
        String agentphone = "", email = "";
        String connectionlist = "", statusConnectionList = "", messageConnectionList = "", connectionids = "",
                connectiontimestamp = "", dataConnectionList = "", agentidConnectionList = "", agentnameConnectionList = "",
                agentfirstname = "", agentlastname = "", datereferred = "", loginstatus = "", imageurl = "", activity_image = "";
        String agentphoneConnectionList = "", emailConnectionList = "", lastlogin = "", logins = "";

        public ActivityAlertResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Utilities.print("===> Response ==>" + response);
                // Any JSONException, including a body that is not a JSON object, stops parsing at
                // that point. Rows already inserted stay in the tables, and status keeps whatever
                // value it last held, which may come from an earlier response.
                JSONObject jsonObject = new JSONObject(response);

                // status, status_description and message are fragment fields, so onPostExecute and
                // ActivityAlertList read these values after this method returns.
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (jsonObject.has("status_description")) {
                    status_description = jsonObject.getString("status_description");
                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                if (jsonObject.has("activitytimestamp")) {

                    activitytimestamp = jsonObject.getString("activitytimestamp");
                    Utilities.print("===> activitytimestamp ==>" + activitytimestamp);
                    // The alert timestamp is saved to preferences as soon as it is read, before
                    // the data rows below are parsed.
                    DortaNoPreferences.setAlertCountTimeStamp(thisActivity, activitytimestamp);

                }
                if (jsonObject.has("data")) {
                    // data is read as a string and parsed again as an array, so the key must hold
                    // a JSON array or its text form. Anything else raises JSONException and
                    // parsing ends here.
                    data = jsonObject.getString("data");
                    Utilities.print("===> data ==>" + data);
                    JSONArray dataArray = new JSONArray(data);
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = new JSONObject();
                        dataObj = dataArray.getJSONObject(i);
                        // Only keys present in the element go into values. With CONFLICT_REPLACE,
                        // a row that collides on a unique key of the table is deleted and inserted
                        // anew, so a column missing from this element takes its default instead of
                        // keeping the old value.
                        ContentValues values = new ContentValues();
                        if (dataObj.has("agentid")) {
                            agentid = dataObj.getString("agentid");
                            Utilities.print("===> agentid ==>" + agentid);
                            values.put("agentid", agentid);
                        }
                        if (dataObj.has("agentname")) {
                            agentname = dataObj.getString("agentname");
                            // agentname, email and activity arrive base64-encoded and are stored
                            // decoded; agentid, phone, dates, counts, status and image fields are
                            // stored as received.
                            agentname = Utilities.base64Decode(agentname);
                            Utilities.print("===> agentname ==>" + agentname);
                            values.put("agentname", agentname);
                        }
                        if (dataObj.has("agentphone")) {
                            agentphone = dataObj.getString("agentphone");
                            Utilities.print("===> agentphone ==>" + agentphone);
                            values.put("agentphone", agentphone);
                        }
                        if (dataObj.has("email")) {
                            email = dataObj.getString("email");
                            email = Utilities.base64Decode(email);
                            Utilities.print("===> email ==>" + email);
                            values.put("email", email);
                        }
                        if (dataObj.has("datereferred")) {
                            datereferred = dataObj.getString("datereferred");
                            Utilities.print("===> datereferred ==>" + datereferred);
                            values.put("datereferred", datereferred);
                        }
                        if (dataObj.has("lastlogin")) {
                            lastlogin = dataObj.getString("lastlogin");
                            Utilities.print("===> lastlogin ==>" + lastlogin);
                            values.put("lastlogin", lastlogin);
                        }
                        if (dataObj.has("logins")) {
                            logins = dataObj.getString("logins");
                            Utilities.print("===> logins ==>" + logins);
                            values.put("logins", logins);
                        }
                        if (dataObj.has("loginstatus")) {
                            loginstatus = dataObj.getString("loginstatus");
                            Utilities.print("===> loginstatus ==>" + loginstatus);
                            values.put("loginstatus", loginstatus);
                        }
                        if (dataObj.has("imageurl")) {
                            imageurl = dataObj.getString("imageurl");
                            Utilities.print("===> loginstatus ==>" + imageurl);
                            values.put("imageurl", imageurl);
                        }
                        if (dataObj.has("activityid")) {
                            activityid = dataObj.getString("activityid");
                            Utilities.print("===> activityid ==>" + activityid);
                            values.put("activityid", activityid);
                        }
                        if (dataObj.has("activity")) {
                            activity_msg = dataObj.getString("activity");
                            activity_msg = Utilities.base64Decode(activity_msg);
                            Utilities.print("===> activity_msg ==>" + activity_msg);
                            values.put("activity", activity_msg);
                        }
                        if (dataObj.has("activity_date")) {
                            activity_date = dataObj.getString("activity_date");
                            Utilities.print("===> activity_date ==>" + activity_date);
                            values.put("activity_date", activity_date);
                        }
                        if (dataObj.has("activity_image")) {
                            activity_image = dataObj.getString("activity_image");
                            Utilities.print("===> activity_image  new ==>" + activity_image);
                            values.put("activity_image", activity_image);
                        }
                        // One insert per element, each through getWritableDatabase. No transaction
                        // wraps the loop, so a failure partway leaves the earlier elements
                        // written.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_activity_alerts", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    }
                }
                if (jsonObject.has("connectionlist")) {
                    connectionlist = jsonObject.getString("connectionlist");
                    // connectionlist is a nested object handled like the top level: it has its own
                    // status and message, a timestamp saved to preferences, and a data array
                    // written to tbl_connections.
                    JSONObject connectionObject = new JSONObject(connectionlist);
                    Utilities.print("===> connectionlist ==>" + connectionlist);
                    if (connectionObject.has("status")) {
                        statusConnectionList = connectionObject.getString("status");
                        Utilities.print("===> statusConnectionList ==>" + statusConnectionList);
                    }
                    if (connectionObject.has("message")) {
                        messageConnectionList = connectionObject.getString("message");
                        Utilities.print("===> statusConnectionList ==>" + messageConnectionList);
                    }
                    if (connectionObject.has("connectionids")) {
                        // connectionids is kept for onPostExecute, where a 400 status uses it to
                        // decide which stored connections remain.
                        connectionids = connectionObject.getString("connectionids");
                        Utilities.print("===> connectionids ==>" + connectionids);
                    }
                    if (connectionObject.has("connectiontimestamp")) {
                        connectiontimestamp = connectionObject.getString("connectiontimestamp");
                        Utilities.print("===> connectiontimestamp ==>" + connectiontimestamp);
                        DortaNoPreferences.setConnectionTimeStamp(thisActivity, connectiontimestamp);
                    }
                    if (connectionObject.has("data")) {
                        dataConnectionList = connectionObject.getString("data");
                        Utilities.print("===> datadataConnectionList ==>" + dataConnectionList);
                        JSONArray dataConnectionArray = new JSONArray(dataConnectionList);
                        for (int n = 0; n < dataConnectionArray.length(); n++) {
                            JSONObject dataObj = new JSONObject();
                            dataObj = dataConnectionArray.getJSONObject(n);
                            ContentValues values = new ContentValues();
                            if (dataObj.has("agentid")) {
                                agentidConnectionList = dataObj.getString("agentid");
                                Utilities.print("===> agentidConnectionList ==>" + agentidConnectionList);
                                values.put("agentid", agentidConnectionList);
                            }
                            if (dataObj.has("agentname")) {
                                agentnameConnectionList = dataObj.getString("agentname");
                                // Name, first name, last name and email are base64-decoded here
                                // too; the other connection fields are stored as received.
                                agentnameConnectionList = Utilities.base64Decode(agentnameConnectionList);
                                Utilities.print("===> agentnameConnectionList ==>" + agentnameConnectionList);
                                values.put("agentname", agentnameConnectionList);
                            }
                            if (dataObj.has("agentfirstname")) {
                                agentfirstname = dataObj.getString("agentfirstname");
                                agentfirstname = Utilities.base64Decode(agentfirstname);
                                Utilities.print("===> agentfirstname ==>" + agentfirstname);
                                values.put("agentfirstname", agentfirstname);
                            }
                            if (dataObj.has("agentlastname")) {
                                agentlastname = dataObj.getString("agentlastname");
                                agentlastname = Utilities.base64Decode(agentlastname);
                                Utilities.print("===> agentlastname ==>" + agentlastname);
                                values.put("agentlastname", agentlastname);
                            }
                            if (dataObj.has("agentphone")) {
                                agentphoneConnectionList = dataObj.getString("agentphone");
                                Utilities.print("===> agentphoneConnectionList ==>" + agentphoneConnectionList);
                                values.put("agentphone", agentphoneConnectionList);
                            }
                            if (dataObj.has("email")) {
                                emailConnectionList = dataObj.getString("email");
                                emailConnectionList = Utilities.base64Decode(emailConnectionList);
                                Utilities.print("===> emailConnectionList ==>" + emailConnectionList);
                                values.put("email", emailConnectionList);
                            }
                            if (dataObj.has("datereferred")) {
                                datereferred = dataObj.getString("datereferred");
                                Utilities.print("===> datereferred ==>" + datereferred);
                                values.put("datereferred", datereferred);
                            }
                            if (dataObj.has("lastlogin")) {
                                lastlogin = dataObj.getString("lastlogin");
                                Utilities.print("===> lastlogin ==>" + lastlogin);
                                values.put("lastlogin", lastlogin);
                            }
                            if (dataObj.has("logins")) {
                                logins = dataObj.getString("logins");
                                Utilities.print("===> logins ==>" + logins);
                                values.put("logins", logins);
                            }
                            if (dataObj.has("loginstatus")) {
                                loginstatus = dataObj.getString("loginstatus");
                                Utilities.print("===> loginstatus ==>" + loginstatus);
                                values.put("loginstatus", loginstatus);
                            }
                            if (dataObj.has("imageurl")) {
                                imageurl = dataObj.getString("imageurl");
                                Utilities.print("===> imageurl ==>" + imageurl);
                                values.put("imageurl", imageurl);
                            }
                            // Upserts into tbl_connections with the same replace rule as the alert
                            // rows, one insert per element and no transaction.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_connections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        }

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
            // The progress indicators are hidden 200 ms later on the main thread. The branches
            // below do not wait for this.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }, 200);


            // Counts all cached alerts only so the total can be logged.
            String countquery = "select * from tbl_activity_alerts";
            Cursor count_cursor = dbConnect.executeQuery(countquery);
            Utilities.logV("Activity Alerts count==>" + count_cursor.getCount());
            count_cursor.close();

            // status is compared as text, ignoring case, so only "200", "400" and "403" are acted
            // on. Any other value leaves the view as it is, apart from hiding the progress
            // indicators.
            if (status.equalsIgnoreCase("200")) {
                // If alerts were cached before this fetch and an adapter exists, the current rows
                // are redrawn and then reloaded from the table so that inserted and replaced
                // alerts appear. If there is no adapter yet, nothing more happens here. On a first
                // load, the reload alone builds the list.
                if (firstTime.equalsIgnoreCase("no")) {
                    if (adapter != null) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (kud.isShowing()) {
                                    kud.dismiss();
                                    MainActivityNew.frm_progress.setVisibility(View.GONE);
                                }
                            }
                        }, 200);
                        // Clearing the recycled view pool drops the row views it kept, so rows
                        // shown after the update are created fresh rather than reused from the
                        // pool.
                        recyclerView.getRecycledViewPool().clear();
                        if (dataSet.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            viewalert.setVisibility(View.VISIBLE);
                            lblNotFound.setVisibility(View.GONE);
                            adapter.setList(dataSet);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            viewalert.setVisibility(View.GONE);
                            lblNotFound.setVisibility(View.VISIBLE);
                        }
                        Utilities.logV("Activity notifyDataSetChanged===> ");

                        String selectQuery = "select distinct * from tbl_activity_alerts ORDER BY datetime(activity_date) DESC";
                        new ActivityAlertList(selectQuery).execute();

                    }
                } else {
                    String selectQuery = "select distinct * from tbl_activity_alerts ORDER BY datetime(activity_date) DESC";
                    new ActivityAlertList(selectQuery).execute();
                }

            }

            if (status.equalsIgnoreCase("400")) {
                // call delete
                if (!connectionids.equalsIgnoreCase("") && connectionids != null) {
                    // A single-thread pool runs the deletion off the UI thread. shutdown lets the
                    // submitted task finish but accepts no more work, so the pool's thread ends
                    // after it.
                    ExecutorService executorService = Executors.newFixedThreadPool(1);
                    executorService.submit(new deleteReferAgent(connectionids));
                    executorService.shutdown();
                }

                // The view is redrawn from dataSet as it stands, which still holds the rows loaded
                // before the deletion started. Without an adapter, the server message is shown as
                // the empty text.
                if (adapter != null) {
                    recyclerView.getRecycledViewPool().clear();
                    if (dataSet.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        viewalert.setVisibility(View.VISIBLE);
                        lblNotFound.setVisibility(View.GONE);
                        adapter.setList(dataSet);
                        adapter.notifyDataSetChanged();

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        viewalert.setVisibility(View.GONE);
                        lblNotFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    viewalert.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                    lblNotFound.setText(message);
                }

            }

            if (status.equalsIgnoreCase("403")) {
                // The status and message of a rejected token are passed to InvalidTokenKickout,
                // which runs on its own thread.
                new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
            }


        }
    }

    /**
     * For each stored connection whose agentid is not in connectionids, it deletes that agent's
     * rows from tbl_connections, tbl_activity_alerts and tbl_reminders. Listed agents are left
     * untouched.
     */
    class deleteReferAgent implements Runnable {
        String connectionids = "";

        public deleteReferAgent(String connectionids) {
            this.connectionids = connectionids;
        }

        @Override
        public void run() {

            // Example: with connectionids "3,7" and stored agents 3, 5 and 7, only agent 5's rows
            // are removed from the three tables.
            String selectQuery = "select * from tbl_connections";
            Cursor cursor = dbConnect.executeQuery(selectQuery);
            Utilities.logV("Connections count first==>" + cursor.getCount());
            Utilities.print("Connections id======>" + connectionids);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String connection_agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                        // connectionids is a comma separated list of the ids still connected; an
                        // agentid is kept only when it equals one of them.
                        if (Utilities.listsId(connectionids, connection_agentid)) {
                            Utilities.print("Connections id====>IF==>" + connection_agentid);

                        } else {
                            Utilities.print("Connections id====>ELSE==>" + connection_agentid);
                            String[] deleteArgs = new String[]{connection_agentid};
                            // Each delete binds agentid as an argument rather than placing it in
                            // the SQL text. The three deletes are separate statements with no
                            // transaction, so a failure between them leaves the agent partly
                            // removed.
                            SQLiteDatabase db = dbConnect.getWritableDatabase();
                            Utilities.print("Delete deleteConnections===>" + connection_agentid);
                            db.delete("tbl_connections", "agentid=?", deleteArgs);
                            Utilities.print("Delete deleteActivity===>" + connection_agentid);
                            db.delete("tbl_activity_alerts", "agentid=?", deleteArgs);
                            Utilities.print("Delete deleteReminder===>" + connection_agentid);
                            db.delete("tbl_reminders", "agentid=?", deleteArgs);
                        }

                    }
                }
            }
            cursor.close();
            // The alert count after the deletion is only logged.
            cursor = dbConnect.executeQuery("select * from tbl_activity_alerts");
            Utilities.logV("activity count last==>" + cursor.getCount());
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        // On each resume it resets the host's header and bottom bar to the hub layout through
        // MainActivityNew's static views, so those views must already exist when this fragment
        // resumes.
        super.onResume();
        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);
        // The font is loaded from assets on every resume, and the path must match a file under the
        // app's assets.
        Typeface typefaceRegular = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(typefaceRegular);
        MainActivityNew.lblCurrentHeading.setText(" Hub");
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.GONE);
        MainActivityNew.imgBacknew.setVisibility(View.GONE);
        MainActivityNew.imgBBHubLogo.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        SharedPreferences.Editor editor = pref.edit();
        // clear removes every key in the app's default shared preferences before the single marker
        // is written, so any other value stored there is gone after each pause.
        editor.clear();
        editor.putString("ConnectionFragment", "Activityalerts");
        // commit writes synchronously on the UI thread and returns once the preferences file has
        // been written.
        editor.commit();
        // Hides the soft keyboard opened for the search box.
        Utilities.hideKeypad(thisActivity, txtSearch);
    }

    /**
     * Loads the rows for one SQL query on a worker thread and publishes them to the RecyclerView
     * on the UI thread. Every list refresh in this class goes through here.
     */
    class ActivityAlertList extends AsyncTask<String, String, String> {

        String strQuery = "";
        // Filled on the worker thread and copied into dataSet on the UI thread, so the adapter
        // never reads the list while it is being filled and overlapping loads do not mix rows.
        ArrayList<ActivityAlertsBean> rows = new ArrayList<ActivityAlertsBean>();

        public ActivityAlertList(String strQuery) {
            this.strQuery = strQuery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // strQuery runs as given with no bound arguments, so callers must build it in full. It
            // must also return every column read below, because getColumnIndex gives -1 for a
            // missing column.
            recordSet = dbConnect.executeQuery(strQuery);
            Utilities.print("Local tbl count Count strQuery" + strQuery);
            if (recordSet != null) {
                if (recordSet.getCount() > 0) {
                    // moveToNext, starting before the first row, visits each row once. Each row
                    // becomes a new bean appended to rows.
                    while (recordSet.moveToNext()) {
                        AgentID = recordSet.getString(recordSet.getColumnIndex("agentid"));
                        AgentName = recordSet.getString(recordSet.getColumnIndex("agentname"));
                        AgentPhone = recordSet.getString(recordSet.getColumnIndex("agentphone"));
                        AgentEmail = recordSet.getString(recordSet.getColumnIndex("email"));
                        AgentDateReferred = recordSet.getString(recordSet.getColumnIndex("datereferred"));
                        AgenLastLogin = recordSet.getString(recordSet.getColumnIndex("lastlogin"));
                        AgentLogins = recordSet.getString(recordSet.getColumnIndex("logins"));
                        LoginStatus = recordSet.getString(recordSet.getColumnIndex("loginstatus"));
                        AgentImageurl = recordSet.getString(recordSet.getColumnIndex("imageurl"));
                        Utilities.print("AgentLogins===>" + AgentLogins + "==AgentName==>" + AgentName + "==" + AgentImageurl);
                        AgentActivityID = recordSet.getString(recordSet.getColumnIndex("activityid"));
                        AgentActivity = recordSet.getString(recordSet.getColumnIndex("activity"));
                        AgentActivityDate = recordSet.getString(recordSet.getColumnIndex("activity_date"));
                        AgentActivityImage = recordSet.getString(recordSet.getColumnIndex("activity_image"));
                        ActivityAlertsBean obj = new ActivityAlertsBean();
                        obj.AgentID = AgentID;
                        obj.AgentName = AgentName;
                        obj.AgentPhone = AgentPhone;
                        obj.AgentEmail = AgentEmail;
                        obj.AgentDateReferred = AgentDateReferred;
                        obj.AgentLastLogin = AgenLastLogin;
                        obj.AgentLogins = AgentLogins;
                        obj.LoginStatus = LoginStatus;
                        obj.AgentImageurl=AgentImageurl;
                        obj.AgentActivityID = AgentActivityID;
                        obj.AgentActivity = AgentActivity;
                        obj.AgentActivityDate = AgentActivityDate;
                        obj.AgentActivityImage = AgentActivityImage;
                        rows.add(obj);
                    }

                }
            }
            if (recordSet != null)
                recordSet.close();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Each load replaces the list instead of appending to it.
            dataSet.clear();
            dataSet.addAll(rows);
            // The progress indicators are hidden 200 ms later, whether this load found rows or
            // not.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }, 200);
            // A non-empty result shows the list and hides the empty label. The first such result
            // creates the adapter, its click handler and the layout manager; later ones hand the
            // list to the existing adapter.
            if (dataSet.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                viewalert.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);
                if (adapter == null) {
                    // The adapter receives dataSet itself, the same list this class clears and
                    // refills on each load.
                    adapter = new ActivityAlertsAdapter(thisActivity, dataSet, new OnItemClickInterface() {
                        @Override
                        public void OnItemClick(int position) {
                            // Taps that come sooner than MainActivityNew.time_interval
                            // milliseconds after the last accepted tap are ignored. For example,
                            // with an interval of 1000, a second tap 400 ms after the first
                            // returns here.
                            if (System.currentTimeMillis() - MainActivityNew.click_time_stamp < MainActivityNew.time_interval)
                                return;
                            MainActivityNew.click_time_stamp = System.currentTimeMillis();
                            dataSet.get(position).toString();
                            String agentId = dataSet.get(position).AgentID;
                            // Agent details come from tbl_connections, not from the alert row, and
                            // the agentid is bound as a query argument.
                            String selectQueryMain = "SELECT DISTINCT * FROM tbl_connections where agentid=?";
                            Cursor cursor = null;
                            String AgentName = "", AgentPhone = "", AgentEmail = "", AgentDateReferred = "", AgentLastLogin = "",
                                    AgentLogins = "", LoginStatus = "",AgentImageUrl="";
                            try {
                                cursor = dbConnect.getWritableDatabase().rawQuery(selectQueryMain, new String[]{agentId});
                                Utilities.logE("selectQuery sub==>" + selectQueryMain);
                                Utilities.logV("Record set count of sub==>" + cursor.getCount());
                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {
                                        // If several rows match, the loop keeps the values of the
                                        // last one. If none match, or the query throws, the bundle
                                        // below carries empty strings for every field except
                                        // agentid.
                                        while (cursor.moveToNext()) {
                                            AgentName = cursor.getString(cursor.getColumnIndex("agentname"));
                                            AgentPhone = cursor.getString(cursor.getColumnIndex("agentphone"));
                                            AgentEmail = cursor.getString(cursor.getColumnIndex("email"));
                                            AgentDateReferred = cursor.getString(cursor.getColumnIndex("datereferred"));
                                            AgentLastLogin = cursor.getString(cursor.getColumnIndex("lastlogin"));
                                            AgentLogins = cursor.getString(cursor.getColumnIndex("logins"));
                                            LoginStatus = cursor.getString(cursor.getColumnIndex("loginstatus"));
                                            AgentImageUrl=cursor.getString(cursor.getColumnIndex("imageurl"));
                                            Utilities.logV("agentname===>" + AgentName + "agentphone==>" + AgentPhone);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            Bundle fromBundle = new Bundle();
                            fromBundle.putString("agentid", agentId);
                            fromBundle.putString("agentname", AgentName);
                            fromBundle.putString("agentphone", AgentPhone);
                            fromBundle.putString("email", AgentEmail);
                            fromBundle.putString("datereferred", AgentDateReferred);
                            fromBundle.putString("lastlogin", AgentLastLogin);
                            fromBundle.putString("logins", AgentLogins);
                            fromBundle.putString("loginstatus", LoginStatus);
                            fromBundle.putString("imageurl",AgentImageUrl);
                            // The details fragment replaces whatever is in frmRoot. The
                            // transaction is added to the back stack under "ActivityAlerts", so
                            // pressing back returns to this fragment, and onCreateView then reuses
                            // its cached view.
                            ConnectionsDetails profileFrag = new ConnectionsDetails();
                            profileFrag.setArguments(fromBundle);
                            // frmRoot is given a white background before the details fragment is
                            // placed in it.
                            MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                            FragmentTransaction fragmentTransaction
                                    = thisActivity.getFragmentManager().beginTransaction();
                            fragmentTransaction.addToBackStack("ActivityAlerts");
                            fragmentTransaction.replace(R.id.frmRoot, profileFrag, "ActivityAlerts");
                            fragmentTransaction.commit();


                        }
                    });
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
                } else {
                    if (dataSet.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        viewalert.setVisibility(View.VISIBLE);
                        lblNotFound.setVisibility(View.GONE);
                        adapter.setList(dataSet);
                        adapter.notifyDataSetChanged();

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        viewalert.setVisibility(View.GONE);
                        lblNotFound.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // An empty result always hides the list and shows message as the empty text,
                // whichever of these branches runs. message is "" until a response or the offline
                // path sets it.
                if ((dataSet.size() == 0) && (adapter == null)) {
                    if (txtSearch.length() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        viewalert.setVisibility(View.GONE);
                        lblNotFound.setVisibility(View.VISIBLE);
                        lblNotFound.setText(message);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        viewalert.setVisibility(View.GONE);
                        lblNotFound.setVisibility(View.VISIBLE);
                        lblNotFound.setText(message);
                    }

                } else {
                    recyclerView.setVisibility(View.GONE);
                    viewalert.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                    lblNotFound.setText(message);
                }


            }

        }
    }

    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }

}
