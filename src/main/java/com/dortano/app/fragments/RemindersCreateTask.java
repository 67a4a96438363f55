/*
 * Shows a form for creating a reminder task for an agent, checks what the user entered, and posts
 * it to the server. Typing in the contact box runs a prefix LIKE query on the local
 * tbl_connections table in a background task. The matching rows fill a suggestion list, and
 * tapping one sets SendAgentID. The due date comes from SelectDateFragment, which writes
 * SendDueDate, SendDueTime and SendFormattedDueDate back into this fragment. On submit the fields
 * are checked in a fixed order, AddReminderTask queues a Volley POST, and AddReminderResponse
 * parses the reply, shows the outcome and moves to another screen. The static
 * DortaNoApplication.loading dialog is opened before the request and closed on error or on reply.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.RemindersAgentListAdapter;
import com.dortano.app.beans.RemindersAgentListBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoFragment;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindersCreateTask extends DortaNoFragment {
    Activity thisActivity;
    View rootView;
    Bundle bundle;
    DatabaseConnection dbConnect;
    RequestQueue queue;

    EditText txtSearchContacts,txtDescription;
    TextView lblDueDate,lblNotFound;
    Button btnSubmit;
    FrameLayout frmDueDate,frmContactsSearch,frmMainSearch;
    RecyclerView recyclerView;
    ImageView imgSearch;
    Cursor recordSet;

    ArrayList<RemindersAgentListBean> dataSet = new ArrayList<>();
    /**
     * Send* fields hold the values that get submitted. SendAgentID is emptied on every edit of the
     * contact box and filled again by a suggestion tap, by the arguments or by findusername. The
     * Agent* fields are scratch values written while rows are read.
     */
    String AgentID = "", AgentName = "", AgentDateReferred = "",AgentLoginStatus = "",AgentImageURL = "",
            SendDueDate = "", SendDueTime = "", SendFormattedDueDate = "", SendAgentID = "", SendAgentName = "";
    /**
     * Argument keys that are missing keep these "" defaults, so the equalsIgnoreCase checks below
     * never start from a missing argument.
     */
    String receive_type = "",receive_agentid = "",receive_agentname = "";

    RemindersAgentListAdapter adapter;
    RemindersAgentListBean RemindersAgentListDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

        // The inflated view is kept, so when the fragment comes back from the back stack it reuses
        // the same view and its typed text. init, with its listeners, runs only once per fragment
        // instance, while the request queue is fetched on every call.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.reminders_create_task, container, false);
            init(rootView);
        }
        return rootView;
    }

    private void init(View rootView) {
        dbConnect = new DatabaseConnection(thisActivity);
        txtSearchContacts = (EditText) rootView.findViewById(R.id.txtSearchContacts);
        txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
        frmDueDate = (FrameLayout) rootView.findViewById(R.id.frmDueDate);
        lblDueDate = (TextView) rootView.findViewById(R.id.lblDueDate);
        frmContactsSearch= (FrameLayout) rootView.findViewById(R.id.frmContactsSearch);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        lblNotFound = (TextView) rootView.findViewById(R.id.lblNotFound);
        frmMainSearch = (FrameLayout) rootView.findViewById(R.id.frmSearch);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new Onclick());
        frmDueDate.setOnClickListener(new Onclick());
        // Asks the keyboard to capitalize the first letter of each sentence in the description.
        txtDescription.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                receive_type = bundle.getString("type");
            }
            if (bundle.containsKey("agentid")) {
                receive_agentid = bundle.getString("agentid");
            }
            if (bundle.containsKey("agentname")) {
                receive_agentname = bundle.getString("agentname");
            }
        }
        // Opened as "Reminder", the agent is preset from the arguments. The text is set before the
        // TextWatcher is attached further down, so prefilling neither empties SendAgentID nor
        // starts a suggestion search.
        if(receive_type.equalsIgnoreCase("Reminder"))
        {
            SendAgentID = receive_agentid;
            frmMainSearch.setVisibility(View.VISIBLE);
            txtSearchContacts.setText(receive_agentname);
        }
        else
        {
            frmMainSearch.setVisibility(View.VISIBLE);
        }


        // Touching the description closes an open suggestion panel. Returning false lets the
        // EditText still handle the touch for focus and cursor placement.
        txtDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(frmContactsSearch.getVisibility() == View.VISIBLE)
                {
                    frmContactsSearch.setVisibility(View.GONE);
                }

                return false;
            }
        });

        txtSearchContacts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit starts a new query task. For example, typing "Jo" searches
                // for agentname LIKE 'Jo%', so any name starting with "Jo" is suggested.
                if(s.length()>0) {
                    // quotes are doubled so the typed text stays inside the SQL literal
                    String strQueryLocal = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE  '"+s.toString().replace("'", "''")+"%'";
                    new RemindersAgentList(strQueryLocal).execute();

                }else {
                    frmContactsSearch.setVisibility(View.GONE);
                }
                // Any edit clears the chosen agent, including the setText done by a suggestion
                // tap. The tap restores it through its delayed runnable, and findusername can fill
                // it again on submit.
                SendAgentID = "";
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are static views of MainActivityNew: home is hidden and back is shown while this
        // form is on screen.
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both fields can hold the keyboard, so each is asked to hide it.
        Utilities.hideKeypad(thisActivity, txtDescription);
        Utilities.hideKeypad(thisActivity, txtSearchContacts);
    }
    /**
     * Returns true when no row matches, so callers read true as "not found". On a match, an
     * agent picked from the suggestions keeps its SendAgentID; a typed name takes the first row's
     * agentid.
     */
    private boolean findusername(String query)
    {
        boolean notFound = true;
        // Only the first row is read. The cursor is closed before returning, whether or not a row
        // matched.
        recordSet = dbConnect.executeQuery(query);
        if(recordSet!= null && recordSet.moveToNext())
        {
            if(SendAgentID.equalsIgnoreCase(""))
                SendAgentID = recordSet.getString(recordSet.getColumnIndex("agentid"));
            notFound = false;
        }
        if (recordSet != null) {
            recordSet.close();
        }
        return notFound;
    }

    /**
     * Static, so the fragment manager can create it again (e.g. after a rotation). It writes the due
     * date into its target fragment, the form that showed it.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        int set_date;
        String strSet_date = "";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum is a moment just before now, so today stays selectable and earlier days
            // are blocked.
            datepickerdialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datepickerdialog.getDatePicker().setMotionEventSplittingEnabled(true);
            return datepickerdialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months count from 0, so the picker's 2 becomes 3 for the third month.
            populateSetDate(year, month + 1, day);
        }

        /**
         * Pads day and month to two digits. With month 3 and day 7 of year Y, the label shows
         * "03/07/Y" and the value sent is "Y-03-07 00:00:00".
         */
        public void populateSetDate(int year, int month, int day) {

            String monthvalue = null;
            String dayvalue = null;

            if (day < 10)
                dayvalue = "0" + day;
            else
                dayvalue = "" + day;
            if (month < 10)
                monthvalue = "0" + month;
            else
                monthvalue = "" + month;
            // The target fragment is set by the form's click handler just before the dialog is
            // shown; the cast relies on that target being this form.
            RemindersCreateTask form = (RemindersCreateTask) getTargetFragment();
            form.lblDueDate.setText(monthvalue + "/" + dayvalue + "/" + year);
            form.SendDueDate = year+"-"+monthvalue+"-"+dayvalue;
            // The time is fixed to midnight, so the submit check on SendDueTime passes once any
            // date has been picked.
            form.SendDueTime = "00:00:00";
            form.SendFormattedDueDate = form.SendDueDate+" "+ form.SendDueTime ;
            Utilities.print("SendFormattedDueDate ====>"+form.SendFormattedDueDate);
        }

    }

    /**
     * Runs a suggestion query off the main thread and shows the matching agents.
     */
    class RemindersAgentList extends AsyncTask<String, String, String> {

        String strQuery = "";
        ArrayList<RemindersAgentListBean> rows = new ArrayList<>();

        public RemindersAgentList(String strQuery) {
            this.strQuery = strQuery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The rows are gathered in this task's own list and cursor. dataSet, which the adapter
            // holds, is refilled from them on the main thread in onPostExecute.
            Cursor recordSet = dbConnect.executeQuery(strQuery);
            Utilities.print("Local strQuery"+strQuery);
            while (recordSet != null && recordSet.moveToNext()) {
                // Columns are looked up by name, so the query must return agentid, agentname,
                // datereferred, loginstatus and imageurl.
                AgentID = recordSet.getString(recordSet.getColumnIndex("agentid"));
                AgentName = recordSet.getString(recordSet.getColumnIndex("agentname"));
                AgentDateReferred = recordSet.getString(recordSet.getColumnIndex("datereferred"));
                AgentLoginStatus = recordSet.getString(recordSet.getColumnIndex("loginstatus"));
                AgentImageURL = recordSet.getString(recordSet.getColumnIndex("imageurl"));

                RemindersAgentListBean bean = new RemindersAgentListBean();

                bean.AgentID = AgentID;
                bean.AgentName = AgentName;
                bean.AgentDateReferred = AgentDateReferred;
                bean.AgentLoginStatus = AgentLoginStatus;
                bean.AgentImageURL = AgentImageURL;
                rows.add(bean);

            }
            if (recordSet != null) {
                recordSet.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Closes the shared static Utilities.loading dialog if one is showing and clears the
            // reference, so a later caller makes a new one.
            if (Utilities.loading != null && Utilities.loading.isShowing()) {
                Utilities.loading.dismiss();
                Utilities.loading = null;
            }
            // Clearing and refilling keeps the same list object the adapter already holds, which
            // is why notifyDataSetChanged below is enough to redraw.
            dataSet.clear();
            dataSet.addAll(rows);

            if(dataSet.size()>0) {
                frmContactsSearch.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);

                // The adapter is built on the first non-empty result and reused for every later
                // search.
                if(adapter == null)
                {
                    adapter = new RemindersAgentListAdapter(thisActivity, dataSet, new OnItemClickInterface() {
                        @Override
                        public void OnItemClick(int position) {
                            // The position indexes dataSet as it is at tap time, which is the
                            // latest result shown.
                            RemindersAgentListDetails = dataSet.get(position);
                            // The setText below fires the TextWatcher, which empties SendAgentID
                            // and starts another search. Posting this 100 ms later makes hiding
                            // the panel and storing the chosen ID happen after that clearing. The
                            // Handler is tied to the main thread because the click arrives there.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    frmContactsSearch.setVisibility(View.GONE);
                                    SendAgentID = RemindersAgentListDetails.AgentID;
                                    SendAgentName = RemindersAgentListDetails.AgentName;

                                }
                            }, 100);

                            txtSearchContacts.setText(RemindersAgentListDetails.AgentName);
                            // Puts the cursor at the end of the chosen name.
                            txtSearchContacts.setSelection(txtSearchContacts.getText().length());
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
                }
                else
                    {
                    adapter.notifyDataSetChanged();
                    }
            }
            else
                {
                // An empty result hides the panel, the list and the not-found label together.
                frmContactsSearch.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.GONE);
                }

        }
    }
    class Onclick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // One listener class serves both the submit button and the due date frame, telling
            // them apart by view id.
            switch (v.getId())
            {
                case R.id.btnSubmit:
                    // Without a connection none of the checks run; only the connection alert is
                    // shown.
                    if(Utilities.haveInternet(thisActivity)) {
                        Utilities.print("====>SendAgentID==>"+SendAgentID);
                        String strAgentName = txtSearchContacts.getText().toString();
                        // No % is added here, so the typed name must match a stored agentname as a
                        // whole (SQLite LIKE ignores ASCII case).
                        String strQueryLocal = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE  '"+strAgentName.replace("'", "''")+"'";
                        String strDescription = txtDescription.getText().toString().trim();
                        String strDueDate = lblDueDate.getText().toString();
                        // Checks run in order: name typed, name in the table, description, due
                        // date, due time. The first one that fails shows its alert and stops the
                        // submit.
                        if(strAgentName.length() == 0)
                        {
                            Utilities.showAlert(thisActivity, "Please choose the Agent name");
                        }
                        else if (findusername(strQueryLocal))
                        {
                            Utilities.showAlert(thisActivity, "Please choose the valid agent name");
                            txtSearchContacts.requestFocus();
                        }
                        else if(strDescription.length() == 0)
                        {
                            Utilities.showAlert(thisActivity, "Please enter the Description");
                        }
                        else if(strDueDate.length() == 0)
                        {
                            Utilities.showAlert(thisActivity, "Please select the Due Date");

                        }
                        else if(strDueDate.equalsIgnoreCase("Set Due Date"))
                        {
                            Utilities.showAlert(thisActivity, "Please select the Due Date");

                        }
                        else if(SendDueTime.equalsIgnoreCase(""))
                        {
                            Utilities.showAlert(thisActivity, "Please select the Due Time");
                        }
                        else {
                            Utilities.print("Submit===>"+SendAgentName+"==="+SendAgentID);
                            // A last guard so the request is never sent without an agent id.
                            if(!SendAgentID.equalsIgnoreCase("")) {
                                new AddReminderTask(strDescription,SendFormattedDueDate,SendAgentID).execute();
                            }
                            else
                                {
                                    Utilities.showAlert(thisActivity, "Please choose the valid agent name1");
                                    txtSearchContacts.requestFocus();
                                }

                        }

                    } else {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                    }

                    break;

                case R.id.frmDueDate:

                    Utilities.print("frmDueDate clicked===>");
                    SelectDateFragment date = new SelectDateFragment();
                    // Setting the target lets the static dialog write the date back into this form
                    // after it is shown under the "DatePicker" tag.
                    date.setTargetFragment(RemindersCreateTask.this, 0);
                    date.show(getFragmentManager(),"DatePicker");
                    break;

            }

        }
    }
    /**
     * Queues the reminder POST. The request's own listeners handle the outcome, not this task's
     * onPostExecute.
     */
    class AddReminderTask extends AsyncTask<String, String, String> {
        String agentdesc = "", sendFormattedDueDate = "", sendAgentID = "";

        public AddReminderTask(String agentdesc, String sendFormattedDueDate, String sendAgentID) {
            this.agentdesc = agentdesc;
            this.sendFormattedDueDate = sendFormattedDueDate;
            this.sendAgentID = sendAgentID;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only if none exists, so a second submit during one request
            // does not stack dialogs.
            if (DortaNoApplication.loading == null) {
                DortaNoApplication.loading = ProgressDialog.show(thisActivity, thisActivity.getResources().getString(R.string.popup_title), thisActivity.getResources().getString(R.string.popup_msg));
            }
        }


        @Override
        protected String doInBackground(String... params) {
            // This only builds and queues the request. Volley does the network work on its own
            // threads and delivers the listeners on the main thread, so onPostExecute runs before
            // any reply arrives.
            String url = DortaNoPreferences.getAPI_URL(thisActivity) + "managereminder.json";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utilities.print("Response ===>" + response);
                    // A reply of any content is handed to a separate task for JSON parsing; only
                    // network-level errors take the error path.
                    new AddReminderResponse(response).execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network error closes the loading dialog and tells the user the reminder
                    // was not saved.
                    if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                        DortaNoApplication.loading.dismiss();
                        DortaNoApplication.loading = null;
                    }
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("taskid", "0");
                    params.put("action", "1");
                    params.put("task_description",Utilities.base64Encode(agentdesc));
                    params.put("duedate",sendFormattedDueDate);
                    params.put("agentid",sendAgentID);

                    // the token is left out of the log
                    Map<String, String> loggedParams = new HashMap<>(params);
                    loggedParams.remove("api_token");
                    Utilities.print("params====>" + loggedParams.toString());
                    return params;
                }
            };
            // The queue is the app-wide singleton, so this empties cached responses for every
            // request that uses it, not only this one.
            queue.getCache().clear();

            // A 20000 ms timeout with 0 retries means the POST is sent once. A timeout reaches the
            // error listener above.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);

        }
    }

    /**
     * Parses the server reply in the background and then acts on its status on the main thread.
     */
    class AddReminderResponse extends AsyncTask<String, String, String> {
        String response = "";
        String status = "";
        String status_description = "";
        String message = "";
        String data = "";
        public AddReminderResponse(String response) {
            this.response = response;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Utilities.print("===> Response ==>"+response);
                // A reply that is not JSON is shown as a "400" with the API problem message.
                JSONObject object = new JSONObject(response);
                // A key that is missing leaves its field as "". A reply without status therefore
                // matches none of the branches in onPostExecute, and only the loading dialog gets
                // closed.
                if(object.has("status")) {
                    status = object.getString("status");
                    Utilities.print("===> status ==>"+status);
                }
                if(object.has("status_description"))
                {
                    status_description = object.getString("status_description");
                }
                if(object.has("message")) {
                    message = object.getString("message");
                    Utilities.print("===> message ==>"+message);
                }
                if(object.has("data"))
                {
                    data = object.getString("data");
                    Utilities.print("===> data ==>"+data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                status = "400";
                message = thisActivity.getResources().getString(R.string.API_PROBLEM);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                DortaNoApplication.loading.dismiss();
                DortaNoApplication.loading = null;
            }

            // Status "200" shows the message, and its OK button navigates. "400" and "417" show
            // the message only, "403" logs the user out, and any other value just closes the
            // dialog.
            if (status.equalsIgnoreCase("200")) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(thisActivity);
                alertbox.setTitle(thisActivity.getResources().getString(R.string.app_name));
                alertbox.setMessage(message).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // do something when the button is clicked
                            public void onClick(DialogInterface dialog, int which) {
                                // When opened for one agent, the stack is cleared back to
                                // "AgentHome". If that succeeds, the Reminders screen is opened
                                // 200 ms later and given the "reminder" argument under the key
                                // "Reminder".
                                if(receive_type.equalsIgnoreCase("Reminder")) {
                                    boolean boolClear = Utilities.fragmentSelectClear(thisActivity, "AgentHome");
                                    if (boolClear) {
                                        Handler mainHandler = new Handler();
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // This uses the bundle read in init; without a
                                                // "reminder" argument, nothing is opened after the
                                                // stack is cleared.
                                                if (bundle.containsKey("reminder")) {
                                                    Bundle bundle1 = new Bundle();
                                                    bundle1.putString("Reminder", getArguments().getString("reminder"));
                                                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    Reminders fragInfo1 = new Reminders();
                                                    fragInfo1.setArguments(bundle1);
                                                    fragmentTransaction.addToBackStack("Reminders");
                                                    fragmentTransaction.replace(R.id.frmRoot, fragInfo1,"Reminders");
                                                    fragmentTransaction.commit();
                                                }
                                            }
                                        }, 200);
                                    }
                                }
                                else
                                    {
                                    // This static flag tells the Reminders screen to reload its
                                    // list before the stack is cleared back to it.
                                    Reminders.RefreshReminderList = "yes";
                                    Utilities.fragmentSelectClear(thisActivity, "Reminders");
                                    dialog.cancel();
                                    }

                            }
                        });

                AlertDialog alert = alertbox.create();
                alert.show();
            }
            if (status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(thisActivity);
                alertbox.setTitle(thisActivity.getResources().getString(R.string.app_name));
                alertbox.setMessage(message).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // do something when the button is clicked
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });

                AlertDialog alert = alertbox.create();
                alert.show();
            }
            if (status.equalsIgnoreCase("403")) {
                // The logout handling runs on a new thread, with the status and the server message
                // passed in.
                Thread thread = new Thread(new InvalidTokenKickout(thisActivity, status, message));
                thread.start();
            }
        }
    }
}
