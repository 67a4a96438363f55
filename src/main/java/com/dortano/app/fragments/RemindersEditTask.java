/*
 * Lets the user edit an existing reminder task, with the agent, description, due date and task id
 * prefilled from the fragment's arguments, and then posts the changes to the server. Typing in the
 * contact field runs RemindersAgentList against the local tbl_connections table, which refills the
 * dropdown list. Picking a row sets SendAgentID. The date dialog SelectDateFragment writes
 * SendFormattedDueDate back into this fragment. Submit checks the form and starts
 * EditReminderTask, which queues a Volley POST; its reply is parsed by EditReminderResponse, which
 * dismisses the shared progress dialog and reports the result. SendAgentID is cleared on every
 * edit of the contact text, so a valid submit needs an agent from the arguments or one picked from
 * the list.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindersEditTask extends DortaNoFragment {
	Activity thisActivity;
	TextView lblDueDate, lblNotFound;
	EditText txtDescription, txtSearchContacts;
	FrameLayout frmDueDate, frmContactsSearch;
	Button btnSubmit;
	/**
	 * Id of the chosen agent. Set from the "agentid" argument or by picking a list row, and reset
	 * to "" whenever the contact text changes; submit refuses an empty value.
	 */
	String SendAgentID = "";
	RecyclerView recyclerView;
	RemindersAgentListAdapter adapter;
    ArrayList<RemindersAgentListBean> dataSet = new ArrayList<>();
    RemindersAgentListBean RemindersAgentListDetails;
    /**
     * AgentID through AgentImageURL are scratch fields that doInBackground overwrites for each
     * row; the receive_ values hold the arguments, and the Send values hold what is posted.
     */
    String AgentID= "", AgentName= "", AgentDateReferred= "", AgentLoginStatus= "", AgentImageURL= "", receive_agentid="", receive_agentname= "", receive_description= "",
    receive_duedate= "", receive_taskid= "", receive_taskstatus= "", SendDueDate= "", SendDueTime= "", SendFormattedDueDate= "";

	Cursor recordSet;
	DatabaseConnection dbConnect;
	RequestQueue queue;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        Bundle bundle = this.getArguments();
        // Read once, with the view: a return from the back stack keeps the picked agent and date.
        if(bundle != null && rootView == null){
            if (bundle.containsKey("agentid")) {
                receive_agentid = bundle.getString("agentid");
                SendAgentID = receive_agentid;
            }
            if (bundle.containsKey("agentname")) {
                receive_agentname = bundle.getString("agentname");
            }
            if (bundle.containsKey("description")) {
                receive_description = bundle.getString("description");
            }
            if (bundle.containsKey("duedate")) {
                receive_duedate = bundle.getString("duedate");
                SendFormattedDueDate = receive_duedate;
            }
            if (bundle.containsKey("taskid")) {
                receive_taskid = bundle.getString("taskid");
            }
            if (bundle.containsKey("taskstatus")) {
                receive_taskstatus = bundle.getString("taskstatus");
            }
        }
		
		// The view is inflated and initialised only once and then reused, so neither the arguments
		// nor init's field prefill run again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.reminders_create_task, container, false);
			init(rootView);
		}
		return rootView;
	}

	/**
	 * Binds the views, fills them from the receive_ values and attaches the listeners;
	 * onCreateView calls it once, right after inflating.
	 */
	void init(View rootView) {
		dbConnect = new DatabaseConnection(thisActivity);
		txtSearchContacts = (EditText) rootView.findViewById(R.id.txtSearchContacts);
		txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
		frmDueDate = (FrameLayout) rootView.findViewById(R.id.frmDueDate);
		lblDueDate = (TextView) rootView.findViewById(R.id.lblDueDate);
		btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		frmDueDate.setOnClickListener(new Onclick());
		btnSubmit.setOnClickListener(new Onclick());
        frmContactsSearch = (FrameLayout) rootView.findViewById(R.id.frmContactsSearch);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        lblNotFound = (TextView) rootView.findViewById(R.id.lblNotFound);

        // The prefill runs before the TextWatcher is added below, so setting the agent name
        // neither clears SendAgentID taken from the arguments nor starts a contact search.
        txtSearchContacts.setText(receive_agentname);
        txtDescription.setText(receive_description);
        lblDueDate.setText(Utilities.SplitDate(receive_duedate));

        txtDescription.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		// Any touch on the description closes the contact dropdown. Returning false lets the
		// EditText still handle the touch for focus and cursor.
		txtDescription.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (frmContactsSearch.getVisibility() == View.VISIBLE) {
                    frmContactsSearch.setVisibility(View.GONE);
                }
                return false;
            }
        });

        txtSearchContacts.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An empty field only hides the dropdown, with no query. Otherwise a prefix match
                // is run: typing O'Ne gives LIKE 'O''Ne%'.
                if (s.length() > 0) {
                    // Single quotes are doubled so the typed text stays inside the SQL string literal
                    String query = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE  '" + s.toString().replace("'", "''") + "%'";
                    new RemindersAgentList(query).execute();
                } else {
                    frmContactsSearch.setVisibility(View.GONE);
                }
                // Any edit, picks from the list included, drops the chosen agent; OnItemClick sets
                // the id again after its setText.
                SendAgentID = "";
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
	}

	/**
	 * One listener class serves both the due date frame and the submit button, told apart by view
	 * id.
	 */
	class Onclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.frmDueDate:
					// Opens the date dialog with this fragment as target, which is how
					// SelectDateFragment finds the fields it writes.
					Utilities.print("frmDueDate clicked===>"+SendFormattedDueDate);
					DialogFragment newFragment = new SelectDateFragment();
					newFragment.setTargetFragment(RemindersEditTask.this, 0);
					newFragment.show(getFragmentManager(), "DatePicker");
					break;

				case R.id.btnSubmit:
					// Without a connection nothing is checked and only the internet alert is
					// shown.
					if (Utilities.haveInternet(thisActivity)) {
						String agentname = txtSearchContacts.getText().toString();
						String description = txtDescription.getText().toString().trim();
						String duedate = lblDueDate.getText().toString();

						// Checks run in order and only the first failure is shown. The label can
						// hold text while SendFormattedDueDate is empty, so both are tested.
						if (agentname.length() == 0) {
							Utilities.showAlert(thisActivity, "Please choose the Agent name");
						} else if (SendAgentID.equalsIgnoreCase("")) {
							Utilities.showAlert(thisActivity, "Please choose the valid agent name");
							txtSearchContacts.requestFocus();
						} else if (description.length() == 0) {
							Utilities.showAlert(thisActivity, "Please enter the Description");
						} else if (duedate.length() == 0) {
							Utilities.showAlert(thisActivity, "Please select the Due Date");
						} else if (SendFormattedDueDate.equalsIgnoreCase("")) {
                            Utilities.showAlert(thisActivity, "Please select the Due Date");
                        }
						else {
							if (!SendAgentID.equalsIgnoreCase("")) {
                                // The trimmed description, the formatted date and the agent id are
                                // passed in, so later edits of the form do not change this
                                // request.
                                new EditReminderTask(description,SendFormattedDueDate,SendAgentID).execute();
							} else {
								Utilities.showAlert(thisActivity, "Please choose the valid agent name");
								txtSearchContacts.requestFocus();
							}
						}
					} else {
						Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
					}
					break;
			}
		}
	}

	/**
	 * Static, so the fragment manager can create it again (e.g. after a rotation). It reads and
	 * writes SendFormattedDueDate, SendDueDate, SendDueTime and lblDueDate of its target fragment,
	 * the form that showed it.
	 */
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		int set_date;
		String strSet_date = "";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker opens on today. The minimum is now minus one second, so today itself can
			// still be chosen.
			Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            RemindersEditTask form = (RemindersEditTask) getTargetFragment();

			dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
			dpd.getDatePicker().setMotionEventSplittingEnabled(true);
			// When the form already has a date, the picker moves to it. If parsing fails, setdate
			// keeps the current time, so the picker stays on today.
			if (!form.SendFormattedDueDate.equalsIgnoreCase("")) {
			    Calendar setdate = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    setdate.setTime(sdf.parse(form.SendFormattedDueDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                year = setdate.get(Calendar.YEAR);
                month = setdate.get(Calendar.MONTH);
                day = setdate.get(Calendar.DAY_OF_MONTH);
                dpd.getDatePicker().updateDate(year, month, day);
			}
			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months count from 0, so one is added before formatting.
			populateSetDate(year, month + 1, day);
		}

		/**
		 * Zero-pads day and month, then writes both the shown text and the value sent. Example:
		 * day 7, month 3 become "07" and "03", so the label reads 03/07/year and
		 * SendFormattedDueDate reads year-03-07 00:00:00, in the same form onCreateDialog parses.
		 */
		public void populateSetDate(int year, int month, int day) {
			String set_day = "";
			String set_month = "";
			if (day < 10) {
				set_day = "0" + day;
			} else {
				set_day = day + "";
			}
			if (month < 10) {
				set_month = "0" + month;
			} else {
				set_month = month + "";
			}

			// The cast depends on setTargetFragment having been called by the form that showed
			// this dialog.
			RemindersEditTask form = (RemindersEditTask) getTargetFragment();
			form.lblDueDate.setText(set_month + "/" + set_day + "/" + year);
			form.SendDueDate= year+"-"+set_month+"-"+set_day;
			// Only a date is picked, so the time part is always midnight.
			form.SendDueTime = "00:00:00";
			form.SendFormattedDueDate = form.SendDueDate+" "+form.SendDueTime;
            Utilities.print("SendFormattedDueDate ====>"+form.SendFormattedDueDate);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
        MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);
        MainActivityNew.lblCurrentHeading.setText("Edit Task");
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.VISIBLE);
    }

    /**
     * Runs one contact search query and shows the matching agents in the dropdown. A new task
     * starts for every change of the contact text.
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
            // The rows are gathered in this task's own list and cursor. The adapter holds dataSet,
            // so it is cleared and refilled from them on the UI thread in onPostExecute, never
            // replaced.
            Cursor recordSet = dbConnect.executeQuery(strQuery);
            Utilities.print("Local strQuery" + strQuery);
            // A null cursor gives no rows, so the dropdown is hidden afterwards.
            while (recordSet != null && recordSet.moveToNext()) {
                // Column values go through the fragment's scratch fields before being copied into
                // a new bean per row.
                AgentID = recordSet.getString(recordSet.getColumnIndex("agentid"));
                AgentName = recordSet.getString(recordSet.getColumnIndex("agentname"));
                AgentDateReferred = recordSet.getString(recordSet.getColumnIndex("datereferred"));
                AgentLoginStatus = recordSet.getString(recordSet.getColumnIndex("loginstatus"));
                AgentImageURL = recordSet.getString(recordSet.getColumnIndex("imageurl"));

                RemindersAgentListBean datas = new RemindersAgentListBean();
                datas.AgentID = AgentID;
                datas.AgentName = AgentName;
                datas.AgentDateReferred = AgentDateReferred;
                datas.AgentLoginStatus = AgentLoginStatus;
                datas.AgentImageURL = AgentImageURL;
                rows.add(datas);
            }
            if(recordSet != null)
            	recordSet.close();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the progress dialog held in Utilities, not the one in DortaNoApplication
            // that EditReminderTask uses.
            if (Utilities.loading != null && Utilities.loading.isShowing()) {
                Utilities.loading.dismiss();
                Utilities.loading = null;
            }
            dataSet.clear();
            dataSet.addAll(rows);
            // With no match, the dropdown, the list and the not-found label are all hidden.
            if (dataSet.size() > 0) {
                frmContactsSearch.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);
                // The adapter is built on the first result that has rows and keeps a reference to
                // dataSet; later results only notify it.
                if (adapter == null) {
                    adapter = new RemindersAgentListAdapter(thisActivity, dataSet, new OnItemClickInterface()
                    {
                        public void OnItemClick(final int position)
                        {
                            // The click position indexes dataSet, which matches what the adapter
                            // shows.
                            RemindersAgentListDetails = dataSet.get(position);
                            // The dropdown is hidden after a 100 ms delay, not at once.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                	frmContactsSearch.setVisibility(View.GONE);
                                }
                            }, 100L);
                            // This setText fires afterTextChanged, which clears SendAgentID and
                            // starts a new search, so the agent id must be assigned after it, as
                            // on the next lines.
                            txtSearchContacts.setText(RemindersAgentListDetails.AgentName);
                            txtSearchContacts.setSelection(txtSearchContacts.getText().length());
                            SendAgentID = RemindersAgentListDetails.AgentID;
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
            	frmContactsSearch.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utilities.hideKeypad(thisActivity, txtDescription);
        Utilities.hideKeypad(thisActivity, txtSearchContacts);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////// --- Edit Reminders Task --- ////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////
    class EditReminderTask extends AsyncTask<String, String, String> {
        String agentdesc = "", sendFormattedDueDate = "", sendAgentID = "";

        public EditReminderTask(String agentdesc, String sendFormattedDueDate, String sendAgentID) {
            this.agentdesc = agentdesc;
            this.sendFormattedDueDate = sendFormattedDueDate;
            this.sendAgentID = sendAgentID;
        }

        /**
         * Shows the app-wide progress dialog only if none is already open; the response or error
         * handler dismisses it later.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (DortaNoApplication.loading == null) {
                DortaNoApplication.loading = ProgressDialog.show(thisActivity, thisActivity.getResources().getString(R.string.popup_title), thisActivity.getResources().getString(R.string.popup_msg));
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String url = DortaNoPreferences.getAPI_URL(thisActivity) + "managereminder.json";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utilities.print("Response ===>" + response);
                    // The reply is parsed in a further task, not here.
                    new EditReminderResponse(response).execute();
                }
            }, new Response.ErrorListener() {
                // A network or HTTP error closes the progress dialog and shows the generic API
                // problem alert.
                public void onErrorResponse(VolleyError error) {
                    if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                        DortaNoApplication.loading.dismiss();
                        DortaNoApplication.loading = null;
                    }
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("taskid", receive_taskid);
                    params.put("action", "2");
                    params.put("task_description", Utilities.base64Encode(agentdesc));
                    params.put("duedate", sendFormattedDueDate);
                    params.put("agentid", sendAgentID);
                    Utilities.print("params====>" + params.toString());
                    return params;
                }
            };
            // Clears the whole Volley cache of the shared queue, then sets a single 20 s attempt
            // with no retries.
            queue.getCache().clear();
            int socketTimeout = 20 * 1000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            queue.add(postRequest);
            return null;
        }

        @Override
        protected void onPostExecute(String strFrom) {
            super.onPostExecute(strFrom);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////// --- Response --- ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////
    class EditReminderResponse extends AsyncTask<String, String, String> {
        /**
         * The fields default to "". If the JSON cannot be parsed, it is shown as a "400" with the
         * API problem message.
         */
        String status = "", status_description = "", message = "", data = "", response ="";
        public EditReminderResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each field is read only when present. A reply with no status leaves it at "", and
            // then onPostExecute shows nothing.
            try {
                Utilities.print("===> Response ==>" + response);
                JSONObject res = new JSONObject(response);
                if (res.has("status")) {
                    status = res.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (res.has("status_description")) {
                    status_description = res.getString("status_description");
                }
                if (res.has("message")) {
                    message = res.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                if (res.has("data")) {
                    data = res.getString("data");
                    Utilities.print("===> data ==>" + data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "400";
                message = thisActivity.getResources().getString(R.string.API_PROBLEM);
            }
            return null;
        }

        /**
         * Closes the progress dialog first, then acts on the status code. Codes other than 200,
         * 403, 400 and 417 are not reported.
         */
        protected void onPostExecute(String strFrom) {
            super.onPostExecute(strFrom);
            if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                DortaNoApplication.loading.dismiss();
                DortaNoApplication.loading = null;
            }
            if (status.equalsIgnoreCase("200")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
                dialog.setTitle(thisActivity.getResources().getString(R.string.app_name));
                dialog.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // On OK the reminders list is flagged for refresh and the app
                                // returns to the "Reminders" screen.
                                Reminders.RefreshReminderList = "yes";
                                Utilities.fragmentSelectClear(thisActivity, "Reminders");
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = dialog.create();
                alert.show();
            }
            if (status.equalsIgnoreCase("403")) {
                // A 403 hands the status and message to InvalidTokenKickout, run on a new thread.
                Runnable runnable = new InvalidTokenKickout(thisActivity, status, message);
                Thread thread = new Thread(runnable);
                thread.start();
            }
            if (status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")) {
                Utilities.showAlert(thisActivity, message);
            }
        }
    }
}
