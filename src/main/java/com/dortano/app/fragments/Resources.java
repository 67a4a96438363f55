/*
 * Loads the resource list from the server and shows it in a grid. init starts ResourcesTask only
 * when the device is online. That task enqueues a Volley POST carrying the API token, and
 * ResourcesTaskResponse parses the reply off the main thread and then copies it into lstResources,
 * the list the adapter holds. Status "403" starts InvalidTokenKickout, "200" and "400" refresh the
 * grid or show the empty label, and "417" shows the server message. onResume and onPause take over
 * and release header controls that MainActivityNew shares between tabs, and onPause also rewrites
 * the default preferences.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.ResourcesAdapter;
import com.dortano.app.beans.ResourcesBean;
import com.dortano.app.utilities.DortaNoPreferences;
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
 * Resources tab: lists the resources of resources.json through ResourcesAdapter. The header's
 * imgshare and trendcancel switch between open mode (imgshare visible: a tap opens the resource)
 * and share mode (imgshare hidden: a tap shares it), which is what ResourcesAdapter reads.
 */
public class Resources extends Fragment {

    View rootView;
    Activity thisActivity;
    GridView gridView;
    TextView lblNotFound, titletext;
    /**
     * ResourcesTask shows this spinner, and it is dismissed by whichever runs: the Volley error
     * listener or the reply handler.
     */
    KProgressHUD kud;
    RequestQueue queue;
    ResourcesAdapter adapter;

    /**
     * This is the one list the adapter is given. It changes only on the main thread, where it is
     * cleared and refilled in place.
     */
    ArrayList<ResourcesBean> lstResources = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The queue is fetched on every onCreateView, even when rootView is reused.
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

        // The view is inflated once, so coming back from the back stack keeps the list and does
        // not fetch it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.resources_list, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {

        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);

        gridView = v.findViewById(R.id.gridView);
        lblNotFound = v.findViewById(R.id.lblNotFound);
        titletext = v.findViewById(R.id.titletext);
        // The font is loaded from assets here and again in onResume, both times from the same
        // file.
        Typeface custom_font = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        titletext.setTypeface(custom_font);

        // Hides share icons that other screens show, so they do not appear on this tab.
        MainActivityNew.imgsharecontent.setVisibility(View.GONE);
        MainActivityNew.imgsharepdf.setVisibility(View.GONE);

        // When offline, the grid is hidden and the empty label shown. This screen does not fetch
        // again later, because init runs only for the first inflation.
        if (Utilities.haveInternet(thisActivity)) {
            new ResourcesTask().execute();
        } else {
            gridView.setVisibility(View.GONE);
            lblNotFound.setVisibility(View.VISIBLE);
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header views are shared with the other tabs, so this screen takes over imgshare and
        // trendcancel each time it comes back. Coming back always starts in open mode.
        MainActivityNew.imgshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters share mode: imgshare hides while trendcancel and titletext appear.
                MainActivityNew.imgshare.setVisibility(View.GONE);
                MainActivityNew.trendcancel.setVisibility(View.VISIBLE);
                titletext.setVisibility(View.VISIBLE);
            }
        });
        MainActivityNew.trendcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivityNew.trendcancel.setVisibility(View.GONE);
                MainActivityNew.imgshare.setVisibility(View.VISIBLE);
                titletext.setVisibility(View.GONE);
            }
        });
        // These three lines force open mode on every resume, whatever mode was showing before the
        // pause.
        titletext.setVisibility(View.GONE);
        MainActivityNew.trendcancel.setVisibility(View.GONE);
        MainActivityNew.imgshare.setVisibility(View.VISIBLE);

        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
        MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);

        Typeface custom_font = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(custom_font);
        MainActivityNew.lblCurrentHeading.setText(" Hub");

        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.GONE);
        MainActivityNew.imgBBHubLogo.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The share controls are hidden so they do not show over the next screen.
        titletext.setVisibility(View.GONE);
        MainActivityNew.imgshare.setVisibility(View.GONE);
        MainActivityNew.trendcancel.setVisibility(View.GONE);

        // Clearing default preferences and remembering the current fragment
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        SharedPreferences.Editor editor = settings.edit();
        // clear() removes every key in the default preferences, not only keys this screen wrote,
        // before the single "ConnectionFragment" entry is stored.
        editor.clear();
        editor.putString("ConnectionFragment", "Resources");
        // commit() writes synchronously, so the value is stored before onPause returns.
        editor.commit();
    }

    /**
     * doInBackground only enqueues the request. The reply is parsed by ResourcesTaskResponse.
     */
    class ResourcesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kud.show();
            // frm_progress in MainActivityNew is shown with the spinner and hidden at the same
            // points.
            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            String URL = DortaNoPreferences.getAPI_URL(thisActivity) + "resources.json";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Volley calls this listener on the main thread, so the parsing is
                            // moved off it into a new AsyncTask.
                            new ResourcesTaskResponse(response).execute();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error, only the spinner is closed. The grid
                            // keeps what it showed, and no message is given.
                            if (kud.isShowing()) {
                                kud.dismiss();
                                MainActivityNew.frm_progress.setVisibility(View.GONE);
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The token is sent as a form field in the POST body, read from preferences
                    // when Volley builds the body.
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    return params;
                }
            };

            // Empties the whole cache of the queue shared through VolleySingleton, not just the
            // entry for this URL.
            queue.getCache().clear();
            // 20000 ms timeout with 0 retries, so only one attempt is made.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
            return null;
        }
    }

    /**
     * Parses the reply off the main thread into a list of its own. The shown list is refilled on
     * the main thread in onPostExecute, because the adapter reads it there.
     */
    class ResourcesTaskResponse extends AsyncTask<String, String, String> {

        /**
         * All fields default to "". A reply without a status key therefore leaves status empty,
         * and none of the status branches in onPostExecute run.
         */
        String status = "", status_description = "", message = "", data = "";
        String response = "";
        /**
         * Only doInBackground fills this list; lstResources is not touched until onPostExecute.
         */
        ArrayList<ResourcesBean> parsed = new ArrayList<>();

        public ResourcesTaskResponse(String response) {
            this.response = response;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Utilities.print("===> Response resources==>" + response);
                // A reply that is not a JSON object throws here with status still "", so the grid
                // keeps its current state and only the spinner closes.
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
                if (jsonObjectData.has("data")) {
                    // data is read as a string and parsed again as an array. If that parse fails,
                    // the exception is caught with parsed still empty, so a "200" status then
                    // clears the grid and shows the empty label.
                    data = jsonObjectData.getString("data");
                    JSONArray jsonArray = new JSONArray(data);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The values are used as sent: titles, types and URLs in plain text.
                        ResourcesBean bean = new ResourcesBean();
                        // optString gives "" for a missing key, so no bean field is ever null.
                        bean.resource_title = jsonObject.optString("resource_title");
                        bean.resource_type = jsonObject.optString("resource_type");
                        bean.resource_image = jsonObject.optString("resource_image");
                        bean.resource_url = jsonObject.optString("resource_url");
                        bean.resource_share_url = jsonObject.optString("resource_share_url");
                        parsed.add(bean);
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

            // Closes the spinner 200 ms after the reply is handled. The Handler is created in
            // onPostExecute, so it posts to the main thread.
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
                // InvalidTokenKickout runs on a new plain thread. A "403" status matches none of
                // the list branches below, so the grid is left as it was.
                new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
            }

            // "400" means no records, so it shows the empty label like an empty "200" list.
            if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("400")) {
                lstResources.clear();
                // The same list object is refilled, so the adapter's reference stays valid. For
                // example, a reply with 3 items replaces whatever was shown with exactly those 3.
                lstResources.addAll(parsed);

                if (lstResources.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);
                    // The adapter keeps this list by reference, so later loads only notify it.
                    if (adapter == null) {
                        adapter = new ResourcesAdapter(lstResources, thisActivity);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                    // The server message becomes the empty label when one was sent; otherwise the
                    // label keeps its existing text.
                    if (!message.equalsIgnoreCase("")) {
                        lblNotFound.setText(message);
                    }
                }
            }

            if (status.equalsIgnoreCase("417")) {
                // A "417" status only shows the server message in an alert; the grid is not
                // changed.
                Utilities.showAlert(thisActivity, message);
            }
        }
    }
}
