/*
 * Lets the user pick one of three follow-up reminders (tomorrow, in seven days, in one month) for
 * the agent named in the fragment arguments, and sends it to the server's managereminder.json
 * endpoint. A tap on an option sets the radio images, the task description and the due date.
 * Submit then runs AddReminderTask, which only queues a Volley POST. The Volley response listener
 * starts AddReminderResponse to parse the JSON and show the result. A shared progress dialog in
 * DortaNoApplication.loading is shown before the request and dismissed on either the response or a
 * network error.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortano.app.MainActivity;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoFragment;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderStandardMessage extends DortaNoFragment {

    LinearLayout lnrFollowSeven,lnrFollowTomorrow,lnrFollowMonth;
    ImageView imgFollowSeven,imgFollowTomorrow,imgFollowMonth;
    TextView lblMessagetype,lblName;
    /**
     * Values read from the arguments; each stays "" when its key is absent.
     */
    String receive_type="",receive_agentname="",receive_agentid="", datereferred ="";
    View rootView;
    RequestQueue queue;
    Activity thisActivity;
    public Bundle bundle,bundle1;
    Button btnSubmit;
    /**
     * agentdesc is both the selected option's text and the flag for whether one was chosen, since
     * Submit refuses while it is empty. DueDate holds the matching formatted date.
     */
    String agentdesc="",DueDate="",sendAgentID="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        thisActivity = getActivity();
        // This is the app-wide Volley queue, fetched again on every onCreateView.
        queue= VolleySingleton.getInstance(thisActivity).getRequestQueue();
        // The view is inflated and wired only once and kept in rootView. When the fragment comes
        // back from the back stack, the earlier selection and labels are still there.
        if(rootView== null){
            rootView = inflater.inflate(R.layout.reminders_standard_choose_type, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v){
        lnrFollowSeven = v.findViewById(R.id.lnrFollowSeven);
        lnrFollowTomorrow = v.findViewById(R.id.lnrFollowTomorrow);
        lnrFollowMonth = v.findViewById(R.id.lnrFollowMonth);
        imgFollowSeven = v.findViewById(R.id.imgFollowSeven);
        imgFollowTomorrow = v.findViewById(R.id.imgFollowTomorrow);
        imgFollowMonth = v.findViewById(R.id.imgFollowMonth);
        lblMessagetype = (TextView) v.findViewById(R.id.lblMessagetype);
        lblName = (TextView) v.findViewById(R.id.lblName);
        btnSubmit = v.findViewById(R.id.btnSubmit);
        lnrFollowSeven.setOnClickListener(new Onclick());
        lnrFollowTomorrow.setOnClickListener(new Onclick());
        lnrFollowMonth.setOnClickListener(new Onclick());
        btnSubmit.setOnClickListener(new Onclick());

        bundle = getArguments();

        if(bundle !=null){
            if(bundle.containsKey("type"))
                receive_type=bundle.getString("type");

            if(bundle.containsKey("agentid"))
                receive_agentid=bundle.getString("agentid");

            if(bundle.containsKey("agentname"))
                receive_agentname=bundle.getString("agentname");

            if(bundle.containsKey("datereferred"))
                datereferred=bundle.getString("datereferred");
        }

        // With no agentname argument the name label stays blank.
        lblName.setText(receive_agentname);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The back image is clickable only while this fragment is resumed; onPause turns it
            // off again.
            MainActivity.imgBack.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            MainActivity.imgBack.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lnrFollowSeven:
                    // radiosSelect clears all three images first, so exactly one option shows as
                    // selected after any tap.
                    radiosSelect();
                    imgFollowSeven.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    agentdesc = "Follow up in 7 days";
                    //current date plus 7days
                    DueDate = getUpcomingDate(7);
                    break;
                case R.id.lnrFollowTomorrow:
                    radiosSelect();
                    imgFollowTomorrow.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    agentdesc = "Follow up Tomorrow";
                    //current date plus 1day tomorrow
                    DueDate = getUpcomingDate(1);
                    break;
                case R.id.lnrFollowMonth:
                    radiosSelect();
                    imgFollowMonth.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    agentdesc = "Follow up in one month";
                    //current date plus 1month
                    DueDate = getUpcomingMonth();
                    break;
                case R.id.btnSubmit:
                    // Submit needs a selected option and a network connection; otherwise an alert
                    // is shown and nothing is sent. The task gets the current description, date
                    // and agent id as constructor arguments, so later taps do not change a request
                    // already queued.
                    if (agentdesc.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Please choose your Reminder option!");
                    } else {
                        if (Utilities.haveInternet(thisActivity)) {
                            new AddReminderTask(agentdesc,DueDate,receive_agentid).execute();
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets all three option images to the unselected drawable; callers then mark the chosen one.
     */
    private void radiosSelect(){
        imgFollowSeven.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
        imgFollowTomorrow.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
        imgFollowMonth.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
    }

    /**
     * Adds the days to the current time with Calendar, which rolls over months and years, so seven
     * days from the 28th of a 30-day month is the 5th of the next. The time of day is kept, and
     * the result is formatted as yyyy-MM-dd HH:mm:ss with US digits.
     */
    String getUpcomingDate(int days){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        Date date = cal.getTime();
        Utilities.print("==>upcomedate===>"+date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String sendformateddate = dateFormat.format(date.getTime());
        Utilities.printV("Current time formatted=> " + sendformateddate);
        return sendformateddate;
    }


    /**
     * Adding one month keeps the day number where it can and otherwise uses the last day, so the
     * 31st becomes the 30th in a 30-day month. The format and time of day match getUpcomingDate.
     */
    String getUpcomingMonth() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);
        Date date = cal.getTime();
        Utilities.print("==>upcome month===>" + date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String sendformateddate = dateFormat.format(date.getTime());
        Utilities.printV("==>upcome Current time formatted month=> " + sendformateddate);
        return sendformateddate;
    }

    /**
     * Runs only to show the dialog and enqueue the request. The network work and the result
     * handling happen in Volley's callbacks, so onPostExecute has nothing to do and runs before
     * any reply.
     */
    class AddReminderTask extends AsyncTask<String, String, String> {
        /**
         * These shadow the outer fields of the same names, so getParams reads the values passed to
         * the constructor.
         */
        String agentdesc ="",sendFormattedDueDate="",sendAgentID="";

        public AddReminderTask(String agentdesc,String sendFormattedDueDate,String sendAgentID) {
            this.agentdesc = agentdesc;
            this.sendFormattedDueDate = sendFormattedDueDate;
            this.sendAgentID = sendAgentID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog already held in the shared field is reused instead of a second one being
            // opened.
            if (DortaNoApplication.loading == null)
                DortaNoApplication.loading = ProgressDialog.show(thisActivity, thisActivity.getResources().getString(R.string.popup_title), thisActivity.getResources().getString(R.string.popup_msg));
        }

        @Override
        protected String doInBackground(String... params) {
            // The URL is the base API address stored in preferences plus the endpoint name. The
            // success listener runs on the main thread and hands the raw text to
            // AddReminderResponse for parsing.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, DortaNoPreferences.getAPI_URL(thisActivity) + "managereminder.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utilities.print("Response ===>" + response);
                    AddReminderResponse calAsyncRes = new AddReminderResponse(response);
                    calAsyncRes.execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the dialog is dismissed and the user is told the
                    // reminder was not saved.
                    if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                        DortaNoApplication.loading.dismiss();
                        DortaNoApplication.loading = null;
                    }
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Form fields of the POST: the stored API token, fixed taskid "0" and action
                    // "1", the description passed through Utilities.base64Encode, the due date
                    // string and the agent id.
                    Map<String, String> params = new HashMap<>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("taskid", "0");
                    params.put("action", "1");
                    params.put("task_description", Utilities.base64Encode(agentdesc));
                    params.put("duedate", sendFormattedDueDate);
                    params.put("agentid", sendAgentID);
                    Utilities.print("params====>" + params.toString());
                    return params;
                }

            };
            // The whole queue cache is cleared first. The request gets a 20000 ms timeout with
            // zero retries, so a slow server yields one error callback rather than a repeated
            // POST.
            queue.getCache().clear();
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
            return null;
        }

        @Override
        protected void onPostExecute(String totCount) {
            super.onPostExecute(totCount);

        }
    }


    /**
     * Parses the reply off the main thread. Any key that is missing leaves its field as "", and
     * then no branch in onPostExecute matches. A reply that is not JSON is shown as a "400" with
     * the API problem message.
     */
    class AddReminderResponse extends AsyncTask<String, String, String> {
        String status = "", status_description = "", message = "", data = "",response="";
        public AddReminderResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json = null;
            try {
                Utilities.print("===> Response ==>" + response);
                json = new JSONObject(response);
                if (json.has("status")) {
                    status = json.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (json.has("status_description")) {
                    status_description = json.getString("status_description");
                }
                if (json.has("message")) {
                    message = json.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                if (json.has("data")) {
                    data = json.getString("data");
                    Utilities.print("===> data ==>" + data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "400";
                message = thisActivity.getResources().getString(R.string.API_PROBLEM);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The shared progress dialog is closed before any result dialog, whatever the status.
            if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                DortaNoApplication.loading.dismiss();
                DortaNoApplication.loading = null;
            }
            // Status 200 shows the server message in a dialog that cannot be cancelled, so OK must
            // be pressed to continue.
            if(status.equalsIgnoreCase("200")){
                final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setTitle(thisActivity.getResources().getString(R.string.app_name));
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // When the screen was opened with type "Reminder", OK goes back to
                                // AgentHome through Utilities.fragmentSelectClear. If that returns
                                // true, it opens Reminders on top with send_str in its arguments.
                                // Any other type sets the static Reminders.RefreshReminderList to
                                // "yes" and goes back to Reminders.
                                if (receive_type.equalsIgnoreCase("Reminder")){
                                    if (Utilities.fragmentSelectClear(thisActivity,"AgentHome")){
                                        bundle1=new Bundle();
                                        bundle1.putString("send_str", "hai");
                                        Reminders reminders = new Reminders();
                                        reminders.setArguments(bundle1);
                                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                        transaction.replace(R.id.frmRoot, reminders, "Reminders");
                                        transaction.addToBackStack("Reminders");
                                        transaction.commit();
                                    }
                                }else{
                                    Reminders.RefreshReminderList = "yes";
                                    Utilities.fragmentSelectClear(thisActivity,"Reminders");
                                    dialog.cancel();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            // 400 covers server errors and, through the catch above, replies that are not JSON. OK
            // only closes the dialog, and the selection stays for another try.
            if (status.equalsIgnoreCase("400")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setTitle(thisActivity.getResources().getString(R.string.app_name));
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            // 403 hands the status and message to InvalidTokenKickout on a new thread; no dialog
            // is shown here.
            if (status.equalsIgnoreCase("403")) {
                Thread thread = new Thread(new InvalidTokenKickout(thisActivity, status, message));
                thread.start();
            }
        }
    }
}
