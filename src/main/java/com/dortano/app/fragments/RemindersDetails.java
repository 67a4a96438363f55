/*
 * Shows one reminder's details from the fragment arguments and lets the user edit it, delete it,
 * toggle its completion, or open the linked agent's connection record. Every tap goes through one
 * listener. Edit and profile info replace the frmRoot container with another fragment on the back
 * stack, while delete and completion post to managereminder.json. Each server action runs as a
 * pair of AsyncTasks: the first queues a Volley POST, and its success callback starts a second
 * task that parses the JSON reply in the background and reacts on the main thread. All of them
 * share the static DortaNoApplication.loading progress dialog, which is shown only when none
 * exists and is dismissed and cleared on a network error or after parsing.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the received reminder fields as plain strings; every network task reads receive_taskid and
 * receive_agentid straight from these fields at the moment its request parameters are built.
 */
public class RemindersDetails extends DortaNoFragment {

	/**
	 * Cached inflated view, kept across onCreateView calls so that init and its listener wiring
	 * run only on the first inflation.
	 */
	View rootView;
	Activity thisActivity;
	RequestQueue queue;
	TextView lblEditTask,lblAgentName,lblAgentDesc,lblAgentDueDate,
	lblMarkAScomplete,lblDeleteTask;
	ImageView imgTick,imgInfo;
	
	/**
	 * Values copied from the arguments; they start as "" so a missing key leaves an empty string
	 * for the equalsIgnoreCase and trim calls in init.
	 */
	String receive_agentid="", 
			receive_agentname="",
			receive_description="",
			receive_duedate="",
			receive_taskid="",
			receive_taskstatus="";
	LinearLayout lnrMarkAScomplete,lnrProfileInfo;
	
	/**
	 * Local tick toggle, used only while taskstatus is not "2": 0 means the tick shows unselected,
	 * 1 means it shows selected after a completion request was sent.
	 */
	int TickStatus = 0;
	/**
	 * Created in init; used for the connection lookup on profile-info taps and for removing the
	 * local reminder row after a successful delete.
	 */
	DatabaseConnection dbConnect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		

		thisActivity = getActivity();
		queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
		// Arguments are re-read on every onCreateView, but the labels are filled only by init on
		// the first inflation.
		Bundle data = getArguments();
		if(data!=null){
			if(data.containsKey("agentid")){
				receive_agentid = data.getString("agentid");
			}
			if(data.containsKey("agentname")){
				receive_agentname = data.getString("agentname");
			}
			if(data.containsKey("description")){
				receive_description = data.getString("description");
			}
			if(data.containsKey("duedate")){
				receive_duedate = data.getString("duedate");
			}
			if(data.containsKey("taskid")){
				receive_taskid = data.getString("taskid");
			}
			if(data.containsKey("taskstatus")){
				receive_taskstatus = data.getString("taskstatus");
			}
		}
		 // Inflate the layout for this fragment
		if (rootView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.reminders_list_details, container, false);

			init(rootView);
		}
		return rootView;
	}

	/**
	 * Binds the views, attaches a listener to every clickable view and fills the labels from the
	 * received fields, so onCreateView must read those fields before calling it.
	 */
	void init(View v){

		dbConnect = new DatabaseConnection(thisActivity);

		lblEditTask = (TextView)v.findViewById(R.id.lblEditTask);
		lblAgentName = (TextView)v.findViewById(R.id.lblAgentName);
		lblAgentDesc = (TextView)v.findViewById(R.id.lblAgentDesc);
		// Lets a long description scroll inside its TextView.
		lblAgentDesc.setMovementMethod(new ScrollingMovementMethod());
		lblAgentDueDate = (TextView)v.findViewById(R.id.lblAgentDueDate);
		lblMarkAScomplete = (TextView)v.findViewById(R.id.lblMarkAScomplete);
		imgTick = (ImageView)v.findViewById(R.id.imgTick);
		lblDeleteTask = (TextView)v.findViewById(R.id.lblDeleteTask);
		lnrMarkAScomplete= (LinearLayout)v.findViewById(R.id.lnrMarkAScomplete);
		lnrProfileInfo = (LinearLayout)v.findViewById(R.id.lnrProfileInfo);
		imgInfo = (ImageView)v.findViewById(R.id.imgInfo);


		// Each view gets its own Onclick instance; they hold no state, so the behaviour is decided
		// only by the clicked view's id.
		lblEditTask.setOnClickListener(new Onclick());
		lblMarkAScomplete.setOnClickListener(new Onclick());
		imgTick.setOnClickListener(new Onclick());
		lnrMarkAScomplete.setOnClickListener(new Onclick());
		lblDeleteTask.setOnClickListener(new Onclick());
		lnrProfileInfo.setOnClickListener(new Onclick());
		imgInfo.setOnClickListener(new Onclick());

		lblAgentName.setText(receive_agentname);
		// Only the displayed text is trimmed; the edit screen still receives receive_description
		// unchanged.
		lblAgentDesc.setText(receive_description.trim().toString());

		lblAgentDueDate.setText(Utilities.SplitDate(receive_duedate));


		// A task status of "2" starts the tick in its selected image; the same value later routes
		// tick taps to the action-5 request instead of the local toggle.
		if(receive_taskstatus.equalsIgnoreCase("2")){
			imgTick.setBackgroundResource(R.drawable.tick_select);
		}
	}

	/**
	 * Dispatches every tap by view id; several ids share a case so that the row, label and icon of
	 * one control behave the same.
	 */
	class Onclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.lblDeleteTask:
					// Delete asks for confirmation first; the request task starts only from the
					// dialog's OK button, and nothing is sent when offline.
					if(Utilities.haveInternet(thisActivity)){
						new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new DeleteReminderTask().execute();
								dialog.cancel();
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setCancelable(false).setMessage("Are you sure want to delete this task?").create().show();
					}
					else{
						Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
					}
					break;

				// Profile info reads only the local database, so unlike the other actions it has
				// no internet check.
				case R.id.lnrProfileInfo:
				case R.id.imgInfo:
					Utilities.print("lnrProfileInfo clicked===>");


					// sqlEscapeString wraps the agent id in quotes and escapes embedded quotes, so
					// the id is compared as a SQL string literal.
					String selectQuery="SELECT DISTINCT * FROM tbl_connections where agentid="+DatabaseUtils.sqlEscapeString(String.valueOf(receive_agentid));
					Cursor connectionCursor = dbConnect.executeQuery(selectQuery);
					Utilities.logE("selectQuery sub==>"+ selectQuery);
					Utilities.logV("Record set count of sub==>"+connectionCursor.getCount());

					String agentid = "",agentname = "",agentphone = "",email = "",datereferred = "",lastlogin = "",logins = "",loginstatus = "",imageurl ="";

					// If several rows match, each loop pass overwrites the locals, so the last
					// row's values are passed on; with no rows every field stays "" and
					// ConnectionsDetails still opens with empty values.
					if (connectionCursor.getCount()>0) 
					{
						while (connectionCursor!=null && connectionCursor.moveToNext()) 
						{
							agentid = connectionCursor.getString(connectionCursor.getColumnIndex("agentid"));
							agentname = connectionCursor.getString(connectionCursor.getColumnIndex("agentname"));
							agentphone = connectionCursor.getString(connectionCursor.getColumnIndex("agentphone"));
							email = connectionCursor.getString(connectionCursor.getColumnIndex("email"));
							datereferred = connectionCursor.getString(connectionCursor.getColumnIndex("datereferred"));
							lastlogin = connectionCursor.getString(connectionCursor.getColumnIndex("lastlogin"));
							logins = connectionCursor.getString(connectionCursor.getColumnIndex("logins"));
							loginstatus = connectionCursor.getString(connectionCursor.getColumnIndex("loginstatus"));
							imageurl = connectionCursor.getString(connectionCursor.getColumnIndex("imageurl"));

							Utilities.logV("data.agentid===>"+agentid+"agentphone==>"+agentphone);
						}

					}
					// Closed before the fragment switch so the cursor is released whether or not
					// any row was found.
					connectionCursor.close();



					Bundle bundle = new Bundle();
					bundle.putString("agentid", agentid);
					bundle.putString("agentname", agentname);
					bundle.putString("agentphone", agentphone);
					bundle.putString("email", email);
					bundle.putString("datereferred", datereferred);
					bundle.putString("lastlogin", lastlogin);
					bundle.putString("logins", logins);
					bundle.putString("loginstatus", loginstatus);
					bundle.putString("imageurl", imageurl);

					ConnectionsDetails connectionsDetails = new ConnectionsDetails();
					connectionsDetails.setArguments(bundle);
					// Replacing frmRoot and adding to the back stack lets Back return to this
					// details screen; the root background is set to white before the swap.
					MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
					FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
					transaction.addToBackStack("ConnectionsDetails");
					transaction.replace(R.id.frmRoot, connectionsDetails, "ConnectionsDetails");
					transaction.commit();
					break;

				case R.id.lblEditTask:
					if(Utilities.haveInternet(thisActivity)){
						Utilities.print("lblEditTask clicked===>");
						// Passes the six received values unchanged, under the same keys this
						// fragment reads from its own arguments, so the edit screen gets the
						// reminder as it arrived here.
						Bundle data = new Bundle();
						data.putString("agentid", receive_agentid);
						data.putString("agentname", receive_agentname);
						data.putString("description", receive_description);
						data.putString("duedate", receive_duedate);
						data.putString("taskid", receive_taskid);
						data.putString("taskstatus", receive_taskstatus);
						RemindersEditTask remiinderEdittask = new RemindersEditTask();
						remiinderEdittask.setArguments(data);
						MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
						FragmentTransaction transactionEdit = getFragmentManager().beginTransaction();
						transactionEdit.addToBackStack("RemindersEditTask");
						transactionEdit.replace(R.id.frmRoot, remiinderEdittask,"RemindersEditTask");
						transactionEdit.commit();
					}
					else{
						Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
					}
					break;

				case R.id.lblMarkAScomplete:
				case R.id.lnrMarkAScomplete:
				case R.id.imgTick:
					if(Utilities.haveInternet(thisActivity)){
						// The server status decides first: "2" always sends the action-5 request,
						// and otherwise the local TickStatus decides.
						if(receive_taskstatus.equalsIgnoreCase("2")){
							new UnCompletedReminderTask().execute();
						}
						else{
							// Example: the first tap with TickStatus 0 selects the tick, sets 1
							// and sends the action-4 request; a second tap then resets it to 0 and
							// shows the unselected image without sending anything.
							if(TickStatus == 0){
								imgTick.setBackgroundResource(R.drawable.tick_select);
								TickStatus = 1;

								new CompletedReminderTask().execute();
							}
							else{
								imgTick.setBackgroundResource(R.drawable.tick_unselect);
								TickStatus = 0;
							}
						}
					}
					else{
						Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
					}
					break;
			}

		}

	}


	/**
	 * The background step only builds and queues the Volley POST and returns null at once; Volley
	 * performs the call itself, and DeleteReminderResponse handles the reply.
	 */
	class DeleteReminderTask extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// The progress dialog is a shared static and is created only when none is already
			// showing, so overlapping tasks reuse a single dialog.
			if(DortaNoApplication.loading == null){
				DortaNoApplication.loading=ProgressDialog.show(thisActivity, 
						thisActivity.getResources().getString(R.string.popup_title), 
						thisActivity.getResources().getString(R.string.popup_msg));
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// The URL is the stored API base plus managereminder.json; all three request tasks
			// here post to this same endpoint.
			StringRequest stringRequest = 
					new StringRequest(Request.Method.POST,DortaNoPreferences.getAPI_URL(thisActivity)+"managereminder.json",
							new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							Utilities.print("Response ===>"+response);
							// Volley delivers this callback on the main thread, where
							// AsyncTask.execute must be called; parsing then moves to a background
							// thread.
							new DeleteReminderResponse(response).execute();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error or timeout only the dialog is closed and cleared,
							// and no message is shown. Setting it to null lets the next task show
							// a new dialog.
							if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
								DortaNoApplication.loading.dismiss();
								DortaNoApplication.loading = null;
							}

						}
					}

					){ 
						// Volley calls getParams to build the form-encoded POST body; the three
						// request tasks differ only in the action value they send: 3, 4 or 5.
						protected Map<String, String> getParams() {
							Map<String, String>  params = new HashMap<String, String>();
							params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
							params.put("taskid", receive_taskid);
							params.put("action", "3");
							params.put("agentid", receive_agentid);
							// log the parameters without the api token
							Map<String, String> logParams = new HashMap<String, String>(params);
							logParams.remove("api_token");
							Utilities.print("params====>" + logParams.toString());
							return params;
						}
					};	

					// Clears the cache of the shared queue obtained from VolleySingleton, which
					// covers every request on that queue, not only this one.
					queue.getCache().clear();
					// 20000 ms timeout and zero retries: Volley sends the POST once, and a slow or
					// failed request goes straight to the error listener.
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(
							20000, 
							0, 
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 

					queue.add(stringRequest);
					return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

		}
	}


	/**
	 * Parses the raw reply off the main thread into string fields, then acts on status in
	 * onPostExecute. The fields start as "", so a malformed reply or a missing key leaves status
	 * empty and no branch below runs.
	 */
	class DeleteReminderResponse extends AsyncTask<String, String, String>{

		String status="",status_description="",message="",data="",response = "";

		public DeleteReminderResponse(String response) {
			this.response = response;

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject json = new JSONObject(response);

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

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any status branch, so it closes for every parsed
			// reply, including unrecognised statuses.
			if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
				DortaNoApplication.loading.dismiss();
				DortaNoApplication.loading = null;
			}

			// On "200" the reminder row is deleted from tbl_reminders by taskid, using an escaped
			// literal, and the server message is then shown in a non-cancelable dialog.
			if(status.equalsIgnoreCase("200")){

				//##############delete In local db##############
				
				String deleteQuery = "delete from tbl_reminders where taskid="+DatabaseUtils.sqlEscapeString(String.valueOf(receive_taskid));
				Utilities.print("Delete qwery===>"+deleteQuery);
				dbConnect.executeUpdate(deleteQuery);

				AlertDialog.Builder AlertBox = new AlertDialog.Builder(thisActivity);
				AlertBox.setTitle(thisActivity.getResources().getString(R.string.app_name));
				AlertBox.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						// Sets Reminders.RefreshReminderList to "yes" before calling
						// Utilities.fragmentSelectClear with "Reminders"; every success dialog in
						// this file runs these same two steps.
						Reminders.RefreshReminderList = "yes";
						Utilities.fragmentSelectClear(thisActivity,"Reminders");
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = AlertBox.create();
				alertDialog.show();  
			}

			// A "403" reply is passed with its message to InvalidTokenKickout on a new thread
			// rather than shown here.
			if(status.equalsIgnoreCase("403")){
				new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
			}

			// "400" and "417" show the server message in a plain alert; these are separate ifs,
			// but only one can match a given status.
			if(status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")){
				Utilities.showAlert(thisActivity, message);
			}

		}
	}






	/**
	 * Same request flow as the delete task, but sends action 4 and hands the reply to
	 * CompletedReminderResponse; a tick tap starts it after the tick image has already been
	 * switched to selected.
	 */
	class CompletedReminderTask extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(DortaNoApplication.loading == null){
				DortaNoApplication.loading=ProgressDialog.show(thisActivity, 
						thisActivity.getResources().getString(R.string.popup_title), 
						thisActivity.getResources().getString(R.string.popup_msg));
			}
		}

		@Override
		protected String doInBackground(String... params) {

			StringRequest stringRequest = 
					new StringRequest(Request.Method.POST,DortaNoPreferences.getAPI_URL(thisActivity)+"managereminder.json",
							new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							Utilities.print("Response ===>"+response);
							new CompletedReminderResponse(response).execute();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
								DortaNoApplication.loading.dismiss();
								DortaNoApplication.loading = null;
							}

						}
					}

					){ 
						protected Map<String, String> getParams() {
							Map<String, String>  params = new HashMap<String, String>();
							params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
							params.put("taskid", receive_taskid);
							params.put("action", "4");
							params.put("agentid", receive_agentid);
							// log the parameters without the api token
							Map<String, String> logParams = new HashMap<String, String>(params);
							logParams.remove("api_token");
							Utilities.print("params====>" + logParams.toString());
							return params;
						}
					};	

					queue.getCache().clear();
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(
							20000, 
							0, 
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 

					queue.add(stringRequest);
					return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

		}
	}


	/**
	 * Parses and reacts like the delete response, except that a "200" reply changes no local
	 * database row; only the message dialog and the refresh steps follow.
	 */
	class CompletedReminderResponse extends AsyncTask<String, String, String>{

		String status="",status_description="",message="",data="",response = "";

		public CompletedReminderResponse(String response) {
			this.response = response;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject json = new JSONObject(response);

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

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
				DortaNoApplication.loading.dismiss();
				DortaNoApplication.loading = null;
			}

			if(status.equalsIgnoreCase("200")){

				AlertDialog.Builder AlertBox = new AlertDialog.Builder(thisActivity);
				AlertBox.setTitle(thisActivity.getResources().getString(R.string.app_name));
				AlertBox.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						Reminders.RefreshReminderList = "yes";
						Utilities.fragmentSelectClear(thisActivity,"Reminders");
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = AlertBox.create();
				alertDialog.show();  
			}

			if(status.equalsIgnoreCase("403")){
				new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
			}

			if(status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")){
				Utilities.showAlert(thisActivity, message);
			}

		}
	}






	/**
	 * Same request flow again, with action 5; it is reached only when the received taskstatus is
	 * "2", and the tick image is not changed before sending.
	 */
	class UnCompletedReminderTask extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(DortaNoApplication.loading == null){
				DortaNoApplication.loading=ProgressDialog.show(thisActivity, 
						thisActivity.getResources().getString(R.string.popup_title), 
						thisActivity.getResources().getString(R.string.popup_msg));
			}
		}

		@Override
		protected String doInBackground(String... params) {

			StringRequest stringRequest = 
					new StringRequest(Request.Method.POST,DortaNoPreferences.getAPI_URL(thisActivity)+"managereminder.json",
							new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							Utilities.print("Response ===>"+response);
							new UnCompletedReminderResponse(response).execute();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
								DortaNoApplication.loading.dismiss();
								DortaNoApplication.loading = null;
							}

						}
					}

					){ 
						protected Map<String, String> getParams() {
							Map<String, String>  params = new HashMap<String, String>();
							params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
							params.put("taskid", receive_taskid);
							params.put("action", "5");
							params.put("agentid", receive_agentid);
							// log the parameters without the api token
							Map<String, String> logParams = new HashMap<String, String>(params);
							logParams.remove("api_token");
							Utilities.print("params====>" + logParams.toString());
							return params;
						}
					};	

					queue.getCache().clear();
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(
							20000, 
							0, 
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 

					queue.add(stringRequest);
					return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

		}
	}


	/**
	 * Handles the reply the same way as CompletedReminderResponse: on "200" no local row changes
	 * and the tick image here is not updated.
	 */
	class UnCompletedReminderResponse extends AsyncTask<String, String, String>{

		String status="",status_description="",message="",data="",response = "";

		public UnCompletedReminderResponse(String response) {
			this.response = response;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject json = new JSONObject(response);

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

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
				DortaNoApplication.loading.dismiss();
				DortaNoApplication.loading = null;
			}

			if(status.equalsIgnoreCase("200")){

				AlertDialog.Builder AlertBox = new AlertDialog.Builder(thisActivity);
				AlertBox.setTitle(thisActivity.getResources().getString(R.string.app_name));
				AlertBox.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						Reminders.RefreshReminderList = "yes";
						Utilities.fragmentSelectClear(thisActivity,"Reminders");
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = AlertBox.create();
				alertDialog.show();  
			}

			if(status.equalsIgnoreCase("403")){
				new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
			}

			if(status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")){
				Utilities.showAlert(thisActivity, message);
			}

		}
	}

	/**
	 * Runs each time the fragment returns to the foreground, including after Back from the edit or
	 * connection screens, so the shared header in MainActivityNew is reset to this screen, showing
	 * the "Reminders" heading and the back arrow.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
		MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);
		MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
		MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
		MainActivityNew.lblCurrentHeading.setText("Reminders");
		MainActivityNew.imgHomeNew.setVisibility(View.GONE);
		MainActivityNew.imgBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Only calls through to the superclass; no request or dialog is cancelled here.
	 */
	@Override
	public void onPause() {
		super.onPause();	
	}

}
