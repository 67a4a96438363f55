/*
 * Shows a two-column grid of content items from the local SQLite table tbl_content_center,
 * refreshed from the server when the device is online and filtered through a search box. init()
 * either posts a Volley request or reads the cached table directly. A server reply is parsed by
 * ContentCenterTaskResponse into upserts and a prune by deleteContent. Every path ends in a
 * ContentCenterList load, which refills the shared dataSet and then creates or notifies the
 * adapter. The fragment also drives header controls held as static views on MainActivityNew; while
 * titletext is visible the screen is in share mode, which changes what an image tap does.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.ContentCenterAdapter;
import com.dortano.app.beans.ContentCenterBean;
import com.dortano.app.interfaces.ContentCenterInterface;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is retained across configuration changes, so dataSet, adapter, view and the other
 * fields outlive a single activity; thisActivity is refreshed in onCreateView before anything uses
 * it.
 */
public class ContentCenter extends Fragment {

    private String ContentID;

    View view;
    Activity thisActivity;
    TextView titletext;
    RecyclerView recyclerView;
    ContentCenterAdapter adapter;
    TextView lblNotFound;
    KProgressHUD kud;
    /**
     * Starts as "no" and becomes "yes" when ContentCenterTask finds the table empty before
     * fetching; ContentCenterTaskResponse compares it ignoring case to pick the first load after a
     * reply.
     */
    public String firstTime = "no";

    DatabaseConnection dbConnect;
    /**
     * Cursor of the ContentCenterList load in progress; that load assigns it and closes it in its
     * own doInBackground.
     */
    Cursor recordSet;

    /**
     * The list object the adapter is built on; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same instance, and click callbacks index into it
     * by position.
     */
    ArrayList<ContentCenterBean> dataSet=new ArrayList<>();
    /**
     * Holds the item of the most recent tap, set by the click callbacks before sharing or opening
     * it.
     */
    ContentCenterBean bean;

    /**
     * Scratch values for a single row: ContentCenterList overwrites them for each row of its
     * cursor and then copies them into a new bean.
     */
    String Contentid="";
    String ContentHeader="";
    String ContentDescription="";
    String ContentImage="";
    String ContentToShare="";
    String ContentModified="";
    String ContentUrl="";

    RequestQueue queue;

    EditText txtSearch1;
    ImageView imgSearch1;
    ImageView imgCancel1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new activity (after a configuration change of the retained instance) gets a new view
        // and init, so the HUD, list and header buttons belong to it and not the destroyed one.
        if (thisActivity != getActivity()) {
            view = null;
            adapter = null;
        }
        thisActivity=getActivity();
        // The app-wide Volley queue; ContentCenterTask clears its cache and adds the content
        // request to it.
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

         // Retaining the instance keeps the fields across re-creation. Because of the null check,
         // init(), with the network fetch, and the listeners below run once per inflated view, so
         // coming back from the back stack adds no second search watcher.
         setRetainInstance(true);
        if (view == null) {

            // Inflated without attaching because the fragment manager adds the returned view; init
            // must run after this since it looks up views inside this layout.
            view = inflater.inflate(R.layout.content_center_list, container, false);
            init(view);
            imgSearch1 = view.findViewById(R.id.imgSearch1);
            imgCancel1=view.findViewById(R.id.imgCancel1);
            txtSearch1=view.findViewById(R.id.txtSearch1);

            // Toggles the search box: a hidden box is shown and the icon tinted colorAccent, a
            // shown box is hidden and the icon tinted white. Hiding the box leaves its text, so a
            // filtered list stays filtered.
            imgSearch1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtSearch1.getVisibility() == View.VISIBLE) {
                        txtSearch1.setVisibility(View.GONE);
                        imgSearch1.setColorFilter( ContextCompat.getColor(thisActivity, R.color.white), PorterDuff.Mode.MULTIPLY);

                    }
                    else
                    {
                        txtSearch1.setVisibility(View.VISIBLE);
                        imgSearch1.setColorFilter( ContextCompat.getColor(thisActivity, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                    }
                }
            });

            // Clearing the text fires afterTextChanged with an empty string, which reloads the
            // full list and swaps the cancel icon back for the search icon.
            imgCancel1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   txtSearch1.setText("");
                }
            });

            txtSearch1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    String SQL_CONTENT = "";

                    // Any character counts as a term, so a single space gives the pattern "% %"
                    // and lists only rows whose header or share text contains a space.
                    if (s.length() > 0) {

                        // Doubling quotes keeps the search text inside the SQL string literal
                        String term = s.toString().replace("\"", "\"\"");
                        // Matches the term anywhere in content_header or content_to_share, e.g.
                        // typing ab gives %ab%; this query has no ORDER BY, unlike the full list
                        // below.
                        SQL_CONTENT = "SELECT distinct * FROM tbl_content_center where content_header LIKE " + "\"%" + term + "%\" OR content_to_share LIKE " + "\"%" + term + "%\" ";
                        imgSearch1.setVisibility(View.GONE);
                        imgCancel1.setVisibility(View.VISIBLE);
                    } else
                    {
                        // datetime() normalises content_modified so rows sort by time rather than
                        // raw text, newest first; a value datetime() cannot parse yields NULL,
                        // which SQLite places last in DESC order.
                        SQL_CONTENT = "select distinct * from tbl_content_center ORDER BY datetime(content_modified) DESC";
                        imgSearch1.setVisibility(View.VISIBLE);
                        imgCancel1.setVisibility(View.GONE);

                    }

                    new ContentCenterList(SQL_CONTENT).execute();

                }
            });
        }

        return view;
    }

    void init(View view) {

        // One HUD per inflated view, tied to the current activity; setCancellable(true) lets the
        // user close it with back, and the delayed dismissals check isShowing() so an already
        // closed HUD is left alone.
        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);

        // Database helper for this fragment; every query, insert and delete below goes through
        // this one instance.
        dbConnect = new DatabaseConnection(thisActivity);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        lblNotFound = view.findViewById(R.id.lblNotFound);

        titletext = view.findViewById(R.id.titletext);
        Typeface custom_font=Typeface.createFromAsset(getActivity().getAssets(), "fonts/poppinsregular.ttf");
        titletext.setTypeface(custom_font);
        // The header share buttons are static views on MainActivityNew; this screen shows
        // imgsharecontent and hides the other two share buttons.
        MainActivityNew.imgshare.setVisibility(View.GONE);
        MainActivityNew.imgsharecontent.setVisibility(View.VISIBLE);
        MainActivityNew.imgsharepdf.setVisibility(View.GONE);
        // Leaves share mode: hiding titletext is what OnItemClickImageview checks, so image taps
        // open the detail fragment again.
        MainActivityNew.trendcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titletext.setVisibility(View.GONE);
                MainActivityNew.trendcancel.setVisibility(View.GONE);
                MainActivityNew.imgsharecontent.setVisibility(View.VISIBLE);
                MainActivityNew.imgsharepdf.setVisibility(View.GONE);
            }
        });
        // Enters share mode: with titletext visible an image tap shares the item instead of
        // opening it, and trendcancel becomes the way back out.
        MainActivityNew.imgsharecontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivityNew.imgsharecontent.setVisibility(View.GONE);
                MainActivityNew.trendcancel.setVisibility(View.VISIBLE);
                MainActivityNew.imgsharepdf.setVisibility(View.GONE);
                titletext.setVisibility(View.VISIBLE);
            }
        });


        // Online, the full content set is requested, and cached rows, if any, are shown while it
        // is pending; offline, only the cached table is read, and an empty table ends with
        // lblNotFound shown.
        if (Utilities.haveInternet(thisActivity)) {  // Checking internet Availabilty
            new ContentCenterTask().execute();
        } else {
            new ContentCenterList("select distinct * from tbl_content_center ORDER BY datetime(content_modified) DESC").execute();

        }
    }

    /**
     * Restores the shared header each time this screen comes to the front, including on return
     * from the share or webview fragments: share mode is turned off, the heading font and text are
     * set, and the home and back buttons are hidden. titletext is found in init, so onCreateView
     * must have run first.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivityNew.imgsharecontent.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
        titletext.setVisibility(View.GONE);
        MainActivityNew.imgsharepdf.setVisibility(View.GONE);
        MainActivityNew.trendcancel.setVisibility(View.GONE);
        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
        MainActivityNew. imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
        MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);

        Typeface custom_font = Typeface.createFromAsset(thisActivity.getAssets(),  "fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(custom_font);
        MainActivityNew.lblCurrentHeading.setText(" Hub");

        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.GONE);

    }

    /**
     * Hides the share controls so they do not stay over the next screen, then records this screen
     * under the ConnectionFragment preference key.
     */
    @Override
    public void onPause() {
        super.onPause();

        titletext.setVisibility(View.GONE);
        MainActivityNew.trendcancel.setVisibility(View.GONE);
        MainActivityNew.imgsharecontent.setVisibility(View.GONE);
        MainActivityNew.imgsharepdf.setVisibility(View.GONE);

        // Remembering the current fragment
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        SharedPreferences.Editor editor = settings.edit();
        // Only ConnectionFragment is set, to "Contentcenter"; the other keys stay. commit() writes
        // synchronously before onPause returns.
        editor.putString("ConnectionFragment", "Contentcenter");
        editor.commit();

    }

    // Content Center Task
    class ContentCenterTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kud.show();
            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);

          // Checking Records in table Content center
            String SQL="select * from tbl_content_center";
            // This count, taken on the main thread before the request is built, decides firstTime.
            // With cached rows the list is loaded at once; with none it waits for the reply.
            Cursor recordSet=dbConnect.executeQuery(SQL);
            if(recordSet.getCount()==0)
            {
              firstTime="yes";
            }
            else
            {
                new ContentCenterList("select distinct * from tbl_content_center ORDER BY datetime(content_modified) DESC").execute();
            }

        }

        @Override
        protected String doInBackground(String... strings) {

            String endpoint = "contentcenter.json";
            String URL = DortaNoPreferences.getAPI_URL(thisActivity) + endpoint;

            // A POST whose form fields come from getParams(). On success the raw body goes to
            // ContentCenterTaskResponse; on failure the HUD is hidden 200 ms later and any list
            // already shown stays as it is.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Parsing and inserts are handed to a separate AsyncTask so they do
                            // not run on the main thread where this callback is delivered.
                            new ContentCenterTaskResponse(response).execute();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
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
                    params.put("timestamp", "0");
                    return params;

                }
            };

            // This clears the cache of the shared queue, which affects every request that uses it,
            // not just this one.
            queue.getCache().clear();
            // 20000 ms timeout with 0 retries: a single attempt that goes to onErrorResponse after
            // 20 s without a reply; with no retries, the backoff multiplier has no effect.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
            // Returns as soon as the request is queued, so onPostExecute below runs before the
            // server answers.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Hides the HUD from onPreExecute 200 ms after queuing, not when the reply comes; the
            // reply's own task does not show the HUD again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }, 200);

        }

    }

    // Content center Task Response
    class ContentCenterTaskResponse extends AsyncTask<String, String, String> {

        String status = "";
        String status_description = "";
        String message = "";
        String contentids = "";
        String contenttimestamp = "";
        String data = "";


        String contentid = "";
        String content_header = "";
        String content_description = "";
        String content_image = "";
        String content_to_share = "";
        String content_modified = "";
        String content_url = "";

        String response = "";

        public ContentCenterTaskResponse(String response) {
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
                // If the body is not JSON, this throws and the catch below runs. status then stays
                // empty, so onPostExecute matches no status and only hides the HUD and logs the
                // row count.
                JSONObject jsonObjectData = new JSONObject(response);

                if (jsonObjectData.has("status")) {
                    status = jsonObjectData.getString("status");
                    Utilities.print("===> status ==>" + status);
                }

                if (jsonObjectData.has("status_description")) {
                    status_description = jsonObjectData.getString("status_description");
                }

                if (jsonObjectData.has("message")) {
                    message = jsonObjectData.getString("message");
                    Utilities.print("===> message ==>" + message);
                }

                if (jsonObjectData.has("contentids")) {
                    contentids = jsonObjectData.getString("contentids");
                    Utilities.print("===> contentids ==>" + contentids);
                }

                if (jsonObjectData.has("contenttimestamp")) {
                    contenttimestamp = jsonObjectData.getString("contenttimestamp");
                    Utilities.print("===> contenttimestamp ==>" + contenttimestamp);

                    // Saving contenttimestamp in DortaNo Preferences
                    DortaNoPreferences.setContentTimeStamp(thisActivity, contenttimestamp);
                }

                if (jsonObjectData.has("data")) {
                    data = jsonObjectData.getString("data");
                    Utilities.print("===> data ==>" + data);

                    // data is read as a string and parsed again as an array; an item that is not a
                    // JSON object throws and ends the loop, while the items already written stay
                    // in the table.
                    JSONArray jsonArray = new JSONArray(data);

                    // Inserting values into Content Center table

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject = jsonArray.getJSONObject(i);

                        // Insertion query starts here
                        ContentValues cv = new ContentValues();

                        if (jsonObject.has("contentid")) {
                            contentid = jsonObject.getString("contentid");
                            Utilities.print("===> contentid ==>" + contentid);
                            cv.put("contentid", contentid);
                        }

                        if (jsonObject.has("content_header")) {
                            // Header, description, image, share text and url arrive Base64-encoded
                            // and are stored decoded; contentid and content_modified are stored as
                            // sent.
                            content_header = Utilities.base64Decode(jsonObject.getString("content_header"));
                            Utilities.print("===> content_header ==>" + content_header);
                            cv.put("content_header", content_header);
                        }

                        if (jsonObject.has("content_description")) {
                            content_description = Utilities.base64Decode(jsonObject.getString("content_description"));
                            Utilities.print("===> content_description ==>" + content_description);
                            cv.put("content_description", content_description);
                        }

                        if (jsonObject.has("content_image")) {
                            content_image = Utilities.base64Decode(jsonObject.getString("content_image"));
                            Utilities.print("===> content_image ==>" + content_image);
                            cv.put("content_image", content_image);
                        }

                        if (jsonObject.has("content_to_share")) {
                            content_to_share = Utilities.base64Decode(jsonObject.getString("content_to_share"));
                            Utilities.print("===> content_to_share ==>" + content_to_share);
                            cv.put("content_to_share", content_to_share);
                        }

                        if (jsonObject.has("content_modified")) {
                            content_modified = jsonObject.getString("content_modified");
                            Utilities.print("===> content_modified ==>" + content_modified);
                            cv.put("content_modified", content_modified);
                        }

                        if (jsonObject.has("content_url")) {
                            content_url = Utilities.base64Decode(jsonObject.getString("content_url"));
                            Utilities.print("===> content_url ==>" + content_url);
                            cv.put("content_url", content_url);
                        }

                        // CONFLICT_REPLACE turns a clash on a unique or primary key into
                        // delete-then-insert, so an item sent again replaces its old row instead
                        // of failing the insert.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_content_center", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                    }
                }
            } catch (JSONException e) {
                // A parse error is only logged; rows inserted before it remain, and onPostExecute
                // works with whatever fields were parsed up to that point.
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Runs on the main thread after the inserts. 403 hands status and message to
         * InvalidTokenKickout on a new thread; 200 and 400 prune and reload; 417 shows the server
         * message. Any other status leaves the list as it was.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }, 200);

            if (status.equalsIgnoreCase("403")) {
                Thread thread = new Thread(new InvalidTokenKickout(thisActivity, status, message));
                thread.start();
            }

            if (status.equalsIgnoreCase("200")) {

                // An empty contentids skips the prune, so no local row is deleted for this reply.
                if (contentids != null && !contentids.equalsIgnoreCase("")) {
                    // Deleting Content center records whose ids are not in the latest ContentCenter Ids.
                    // The delete runs off the main thread on the serial executor, so it ends before
                    // the reload queued below reads the table.
                    AsyncTask.SERIAL_EXECUTOR.execute(new deleteContent(contentids));
                }


                // When cached rows existed, the list was already loaded in
                // ContentCenterTask.onPreExecute; it is loaded again so that what the server sent
                // shows. For an initially empty table the list is built from the database now.
                if ( ContentCenter.this.firstTime.equalsIgnoreCase("no"))
                {
                    // Notifying redraws the current rows at once; clearing the recycled view pool
                    // makes RecyclerView bind new item views instead of reusing cached ones.
                    if (adapter != null) {
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                        Utilities.logV("Content center notifyDataSetChanged===> ");
                    }
                    new ContentCenterList("select distinct * from tbl_content_center ORDER BY datetime(content_modified) DESC").execute();

                }
                else
                {
                    new ContentCenterList("select * from tbl_content_center ORDER BY datetime(content_modified) DESC").execute();
                }
            }

            // Status "400" also prunes rows and, once a list is shown, loads it again from the
            // table after the prune.
            if (status.equalsIgnoreCase("400")) {

                if (contentids != null && !contentids.equalsIgnoreCase("")) {
                    // Deleting Content center records whose ids are not in the latest ContentCenter Ids
                    AsyncTask.SERIAL_EXECUTOR.execute(new deleteContent(contentids));
                }

                // The reload here is tied to an existing adapter, so with no list shown yet, a 400
                // reply changes only the table.
                if (adapter != null) {
                    recyclerView.getRecycledViewPool().clear();
                    adapter.notifyDataSetChanged();
                    new ContentCenterList("select distinct * from tbl_content_center ORDER BY datetime(content_modified) DESC").execute();
                }
            }

            if (status.equalsIgnoreCase("417")) {
                Utilities.showAlert(thisActivity, message);
            }


            // Logs the table size at this point; the prune and reload queued above may not have
            // run yet when it is read.
            String SQL_chk_allData = "select * from tbl_content_center ORDER BY datetime(content_modified) ASC";
            Cursor chk_data_count = dbConnect.executeQuery(SQL_chk_allData);
            Utilities.logV("Content center Record set count==>" + chk_data_count.getCount());

        }

    }



    // Removes local Content Center records missing from the given ids
    class deleteContent implements Runnable {
        String contentids = "";

        public deleteContent(String contentids) {
            this.contentids = contentids;
        }

        @Override
        public void run() {
            Cursor recordSet;
            String SQL = "select * from tbl_content_center";
            recordSet = dbConnect.executeQuery(SQL);
            Utilities.logV("Connections count==>" + recordSet.getCount());
            Utilities.print("connectionid======>" + contentids);

            // An empty table skips both the loop and the adapter notify. For example, if listsId
            // reports 3 and 7 as listed but not 5, the local row with contentid 5 is deleted and
            // the others stay.
            if (recordSet.getCount() > 0) {
                String contentid = "";

                while (recordSet != null && recordSet.moveToNext()) {
                    contentid = recordSet.getString(recordSet.getColumnIndex("contentid"));

                    // A row is kept when its contentid is one of the comma-separated contentids
                    // from the server. All other rows are deleted.
                    if (Utilities.listsId(contentids, contentid)) {
                        Utilities.print("contentids====>IF==>" + contentid);
                    } else {
                        Utilities.print("contentids====>ELSE==>" + contentid);

                        Utilities.print("Delete deleteConnections===>" + contentid);
                        // contentid is passed as a bound argument, so its value is matched as data
                        // and not read as SQL.
                        dbConnect.getWritableDatabase().delete("tbl_content_center", "contentid=?", new String[]{contentid});
                    }
                }

                // This runs on the executor's thread; only the UI thread may redraw the list.
                if (adapter != null) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        }
    }


    // Content Center List
    class ContentCenterList extends AsyncTask<String, String, String> {

     String strQuery="";
     ArrayList<ContentCenterBean> rows=new ArrayList<>();

        public ContentCenterList(String strQuery) {

            this.strQuery=strQuery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the HUD for every load, including each search keystroke; the delayed check in
            // onPostExecute hides it.
            kud.show();
            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {



            // Each query passed in selects * from tbl_content_center, which supplies the seven
            // columns read by name below.
            recordSet = dbConnect.executeQuery(strQuery);

            Utilities.print("Local tbl count Count strQuery" + strQuery);

            if (recordSet != null) {

                while (recordSet.moveToNext()) {

                    Contentid=recordSet.getString(recordSet.getColumnIndex("contentid"));
                    ContentHeader=recordSet.getString(recordSet.getColumnIndex("content_header"));
                    ContentDescription=recordSet.getString(recordSet.getColumnIndex("content_description"));
                    ContentImage=recordSet.getString(recordSet.getColumnIndex("content_image"));
                    ContentToShare=recordSet.getString(recordSet.getColumnIndex("content_to_share"));
                    ContentModified=recordSet.getString(recordSet.getColumnIndex("content_modified"));
                    ContentUrl=recordSet.getString(recordSet.getColumnIndex("content_url"));

                    ContentCenterBean bean=new ContentCenterBean();

                    bean.Contentid=Contentid;
                    bean.ContentHeader=ContentHeader;
                    bean.ContentDescription=ContentDescription;
                    bean.ContentImage=ContentImage;
                    bean.ContentToShare=ContentToShare;
                    bean.ContentModified=ContentModified;
                    bean.ContentUrl=ContentUrl;

                    rows.add(bean);
                }
            }
            if (recordSet != null) {
                // Closed after the loop; the beans keep their own string values, so the list does
                // not depend on the cursor afterwards.
                recordSet.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The rows were read into this load's own list. The adapter's dataSet is refilled from
            // it here on the main thread, so loads queued close together replace the rows instead
            // of adding to them; once an adapter exists it is only notified.
            dataSet.clear();
            dataSet.addAll(rows);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }, 200);

            // An empty result, from an empty table or a search with no match, hides the grid and
            // shows lblNotFound; an existing adapter is kept for the next non-empty load.
            if (dataSet.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);

                if (adapter == null) {

                    Utilities.print("adapter null===>");
                    // Created on the first non-empty load over dataSet itself; later loads only
                    // notify it. Each callback receives the adapter position, which indexes
                    // dataSet directly.
                    adapter = new ContentCenterAdapter(thisActivity, dataSet, new ContentCenterInterface() {
                        @Override
                        public void OnItemClick(int position) {

                            // To Share Content to other apps

                            kud.show();
                            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);

                            bean = dataSet.get(position);
                            Utilities.print("Share content===>" + bean.ContentToShare);
                            shareContent(bean.ContentHeader,bean.ContentToShare,bean.ContentImage);

                        }
                        @Override
                        public void OnItemClickImageview(int position) {

                           // titletext is visible only after imgsharecontent was tapped; in that
                           // state an image tap shares, otherwise it opens
                           // ContentCenterShareFragment with the item's header and url.
                           if( titletext.getVisibility()==View.VISIBLE)
                            {

                                // To Share Content to other apps

                                kud.show();
                                MainActivityNew.frm_progress.setVisibility(View.VISIBLE);

                                bean = dataSet.get(position);
                                Utilities.print("Share content===>" + bean.ContentToShare);

                                shareContent(bean.ContentHeader,bean.ContentToShare,bean.ContentImage);



                            }
                           else {
                               bean = dataSet.get(position);

                               Bundle b = new Bundle();
                               b.putString("header", bean.ContentHeader);
                               b.putString("contenturl", bean.ContentUrl);

                                   FragmentTransaction trans = getFragmentManager().beginTransaction();
                                   ContentCenterShareFragment myFragment = new ContentCenterShareFragment();
                                   myFragment.setArguments(b);

                                   // Replacing with addToBackStack lets back return here; in the
                                   // same activity the retained view is reused, so onCreateView
                                   // skips inflation and onResume resets the header.
                                   trans.replace(R.id.frmRoot, myFragment);
                                   trans.addToBackStack("ContentCenter");
                                   trans.commit();

                                   bean = dataSet.get(position);
                               }
                        }

                        @Override
                        public void OnItemClickWebview(int position) {



                               if(Utilities.haveInternet(thisActivity)) { // Checking for Internet availablity



                                   // click_time_stamp lives on MainActivityNew and is shared, so a
                                   // tap within time_interval ms of the last recorded tap is
                                   // ignored, e.g. last stamp at 10000 and a tap at 10000 +
                                   // time_interval − 1 opens nothing.
                                   if (System.currentTimeMillis() - MainActivityNew.click_time_stamp < MainActivityNew.time_interval) {
                                       // Prevent double click
                                       return;
                                   }
                                   MainActivityNew.click_time_stamp = System.currentTimeMillis();

                                   // The bottom bar is hidden while the webview shows; this
                                   // fragment's onResume makes it visible again on return.
                                   MainActivityNew.lnrBottomBar.setVisibility(View.GONE);

                                   bean = dataSet.get(position);

                                   Bundle bundle = new Bundle();
                                   bundle.putString("shareUrl", bean.ContentUrl);
                                   bundle.putString("Title", "Content Center");
                                   ContentCenterWebview webview = new ContentCenterWebview();
                                   webview.setArguments(bundle);

                                      MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                                   FragmentManager fragmentManager = thisActivity.getFragmentManager();
                                   FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                   // The back stack entry and the fragment tag are both
                                   // ContentCenterWebview, so back returns here and the webview
                                   // can be found by that tag.
                                   fragmentTransaction.addToBackStack("ContentCenterWebview");
                                   fragmentTransaction.replace(R.id.frmRoot, webview, "ContentCenterWebview");
                                   fragmentTransaction.commit();
                               }
                               else
                               {
                                   Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.internet_problem));
                               }
                        }
                    });

                    // Two columns: positions 0 and 1 fill the first row, 2 and 3 the second; the
                    // layout manager is set together with the adapter on the first non-empty load.
                    GridLayoutManager manager = new GridLayoutManager(thisActivity, 2);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(adapter);

                } else {
                    Utilities.print("adapter not null===>");
                    adapter.notifyDataSetChanged();
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

    class Onclick implements  View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            v.getId();
        }
    }

    /**
     * Sends the share text through the system chooser as plain text: EXTRA_TEXT is a fixed
     * lead-in, a blank line, then content, with a fixed subject. startActivity returns once the
     * chooser is requested, and the HUD the caller showed is hidden 200 ms later.
     */
    void shareContent(String title, String content, String ContentImage)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "I saw this on Sample Realty Hub and thought it was helpful. Check it out! \n\n" + content);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Sample Realty Hub");
        startActivity(Intent.createChooser(intent, "Share!"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (kud.isShowing()) {
                    kud.dismiss();
                    MainActivityNew.frm_progress.setVisibility(View.GONE);
                }
            }
        }, 200);
    }
}
