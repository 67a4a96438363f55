/*
 * Shows reminders as a list split into sections, read from the local tbl_reminders table, and
 * keeps that table in step with the server. When created, it either renders the cached rows
 * (offline) or starts ReminderTask. ReminderTask shows any cached rows at once and posts a Volley
 * request. ReminderTaskResponse then parses the reply on a background thread, upserts reminders
 * and connections, saves the returned timestamps and starts ReminderTaskList, which turns three
 * per-status queries into the header and child rows of dataSet, the list handed to
 * RemindersAdapter. The shared DortaNoApplication.loading dialog appears only while nothing can be
 * shown yet. deleteReferAgent prunes local data for agents the server no longer lists, and Onclick
 * drives the create and See More controls.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivity;
import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.RemindersAdapter;
import com.dortano.app.beans.ReminderMainBean;
import com.dortano.app.beans.RemindersChildBean;
import com.dortano.app.beans.RemindersHeaderBean;
import com.dortano.app.interfaces.ReminderOnItemClickInterface;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminders extends Fragment
{
	/**
	 * Static flag read in onResume. When it equals "yes", ignoring case, a fresh server sync runs
	 * and the flag is reset to "", so each time it is set it triggers one reload.
	 */
	public static String RefreshReminderList = "";
	public  Bundle bundle1;
	RecyclerView recyclerView;
	ArrayList<String> dataset = new ArrayList<String>();
	/**
	 * Rows on screen, mixing RemindersHeaderBean and RemindersChildBean entries in display order.
	 * This same list object is given to the adapter when it is built, so it is only cleared and
	 * refilled, on the main thread.
	 */
	ArrayList<ReminderMainBean> dataSet = new ArrayList<ReminderMainBean>();
	/**
	 * Null until the first non-empty list load creates it, then reused. ReminderTaskResponse
	 * checks for null before asking it to redraw.
	 */
	RemindersAdapter adapter;
	public int i;
	Bundle Reminder;
	LinearLayout lnrCreateTask,lnrNotFound;
	TextView lblNotFound,lblSeeMore ;
	public ArrayList<RemindersHeaderBean> lstRemindersHeader = new ArrayList<RemindersHeaderBean>();
	public ArrayList<RemindersChildBean> lstRemindersChild = new ArrayList<RemindersChildBean>();
	DatabaseConnection dbConnect;
	RequestQueue queue;
	Toast toast;
	Activity thisActivity;
	RemindersChildBean bean;
	/**
	 * Cursor field reused by ReminderTaskList for its successive queries.
	 */
	Cursor recordSet;
	private Activity BackArrow;

	/**
	 * Scratch values filled from one cursor row at a time by ReminderTaskList before being copied
	 * into a RemindersChildBean; between loads they hold whatever row was read last.
	 */
	String AgentID = "";
	String TaskID = "";
	String TaskDescription = "";
	String TaskStatus = "";
	String Duedate = "";
	String CompletedDate = "";
	String AgentName = "";
	String Agentfirstname = "";
	String Agentlastname = "";

	int offset = 0;
	int limit = 5;
	int firstVisibleItemPosition = 0;
	int lastVisibleItemPosition = 0;


	/**
	 * Kept across onCreateView calls so that coming back from the back stack returns the existing
	 * view and list instead of inflating and syncing again.
	 */
	View rootView;

	/**
	 * Becomes "yes" when ReminderTask finds tbl_reminders empty before syncing;
	 * ReminderTaskResponse reads it to choose how the list is rebuilt.
	 */
	public String firstTime = "no";
	/**
	 * Fetches thisActivity and the Volley queue on every call but inflates and runs init only the
	 * first time. Later calls return the saved view, so no new sync starts unless onResume finds
	 * RefreshReminderList set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thisActivity = getActivity();
		queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.reminders_list, container, false);
			init(rootView);
		}

		Reminder =getArguments();
		if (Reminder!=null)
		{
			if (Reminder.containsKey("Reminder"))
			{

			}
		}

		return rootView;
	}

	/**
	 * Binds the views, records in preferences that the reminder screen was visited, and starts the
	 * first load. Online it syncs through ReminderTask. Offline it only renders what tbl_reminders
	 * already holds, passing an empty message so the not-found label keeps its layout text.
	 */
	void init(View view)
	{

		dbConnect = new DatabaseConnection(thisActivity);
		DortaNoPreferences.setReminderScreenVisited(thisActivity, "yes");

		// One Toast instance is kept so onPause can cancel it.
		toast=Toast.makeText(thisActivity,"",Toast.LENGTH_SHORT);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		// With no item animator, the full notifyDataSetChanged rebuilds below redraw without
		// change animations.
		recyclerView.setItemAnimator(null);


		lnrCreateTask = (LinearLayout) view.findViewById(R.id.lnrCreateTask);
		lnrNotFound = (LinearLayout) view.findViewById(R.id.lnrNotFound);
		lblNotFound = (TextView) view.findViewById(R.id.lblNotFound);
		lblSeeMore = (TextView) view.findViewById(R.id.lblSeeMore);

		lnrCreateTask.setOnClickListener(new Onclick());
		lblSeeMore.setOnClickListener(new Onclick());
		if(Utilities.haveInternet(thisActivity))
		{
			new ReminderTask().execute();
		}
		else
		{
			new ReminderTaskList("select distinct * from tbl_reminders ORDER BY task_status DESC","").execute();
		}


	}

	/**
	 * Each time the fragment becomes visible it sets the static header views of MainActivityNew to
	 * this screen's arrangement, then resyncs if RefreshReminderList asks for it.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Utilities.print("onResume ===>");
		MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
		MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
		MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
		MainActivityNew.imgHomeNew.setVisibility(View.GONE);
		MainActivityNew.imgBack.setVisibility(View.GONE);
		if (RefreshReminderList.equalsIgnoreCase("yes"))
		{
			new ReminderTask().execute();
			RefreshReminderList ="";
		}

		// MainActivity.imgBack is a static view of another activity. Any exception here, such as a
		// NullPointerException when it is not set, is caught and printed so onResume still
		// completes.
		try {
			MainActivity.imgBack.setClickable(true);
		}catch (Exception e){
			e.printStackTrace();
		}




	}

	/**
	 * Cancels the kept toast so it does not linger after the user leaves the screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(toast!=null)
		{
			toast.cancel();
		}
	}



	/**
	 * Starts a sync. The AsyncTask only enqueues the Volley request; the reply arrives later
	 * through the listeners, and onPostExecute does nothing with the result.
	 */
	class ReminderTask extends AsyncTask <String, String, String>
	{
		/**
		 * Runs on the main thread before the request. With an empty tbl_reminders there is nothing
		 * to show, so the dialog appears and firstTime becomes "yes". Otherwise the cached rows
		 * are rendered at once by ReminderTaskList while the request is in flight.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Cursor recordSet = dbConnect.executeQuery("select * from tbl_reminders");
			if (recordSet.getCount() == 0)
			{
				// The progress dialog is shared through DortaNoApplication.loading. It is
				// created only when none exists, so overlapping tasks never stack a second dialog.
				// Every dismissal also resets it to null.
				if (DortaNoApplication.loading == null)
				{
					DortaNoApplication.loading = ProgressDialog.show(thisActivity,
							thisActivity.getResources().getString(R.string.popup_title),
							thisActivity.getResources().getString(R.string.popup_msg));
				}
				firstTime = "yes";
			}
			else
			{
				new ReminderTaskList("select distinct * from tbl_reminders ORDER BY task_status DESC", "").execute();
			}
		}

		@Override
		protected String doInBackground(String... params)
		{

			// POSTs to reminders.json under the API base URL stored in preferences. Volley calls
			// both listeners on the main thread, so the success path hands the body to
			// ReminderTaskResponse to parse and write to the database off that thread.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					DortaNoPreferences.getAPI_URL(thisActivity) + "reminders.json",
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							// execute() uses AsyncTask's serial executor, so this parse runs after
							// any ReminderTaskList already queued, such as the cached load started
							// in onPreExecute.
							new ReminderTaskResponse(response).execute();
						}
					},
					new Response.ErrorListener()
					{
						// On a network or HTTP error only the dialog is dismissed. The tables and
						// the list stay as they are: with cached rows the list drawn in
						// onPreExecute remains, and with an empty table the screen keeps its
						// initial state.
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing())
							{
								DortaNoApplication.loading.dismiss();
								DortaNoApplication.loading = null;
							}
						}
					})
			{
				// Sends the token and the two timestamps that the last parsed response saved
				// through setReminderTimeStamp and setConnectionTimeStamp.
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
					params.put("rtimestamp", DortaNoPreferences.getReminderTimeStamp(thisActivity));
					params.put("ctimestamp", DortaNoPreferences.getConnectionTimeStamp(thisActivity));
					Utilities.print("params===>" + params.toString());
					return params;
				}
			};

			// Clears the whole shared Volley cache, not only entries for this URL.
			queue.getCache().clear();
			int socketTimeout = 20 * 1000;//20 seconds
			// A 20-second socket timeout with 0 retries, so one slow or failed attempt goes
			// straight to the error listener.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(stringRequest);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
		}
	}


	/**
	 * Parses one server reply. doInBackground writes to the database and preferences, and
	 * onPostExecute acts on the status code on the main thread. The fields keep the values last
	 * parsed, so status and connectionids stay "" when the reply lacks them or when a
	 * JSONException stops parsing before they are reached.
	 */
	class ReminderTaskResponse extends AsyncTask <String, String, String>
	{
		String status= "", status_description= "", message = "",remindertimestamp="",data = "" ,connectionlist = "";
		String agentid = "",taskid = "",task_description = "",task_status = "",duedate = "";
		String completeddate = "",agentnameData = "",agentfirstnameData = "",agentlastnameData = "",statusConnectionList = "";
		String messageConnectionList = "",connectionids = "",connectiontimestamp = "",dataConnectionList = "",agentidConnectionList = "";
		String agentnameConnectionList = "",agentfirstname = "",agentlastname = "",datereferred = "",loginstatus = "";
		String imageurl = "",agentphoneConnectionList = "",emailConnectionList = "",lastlogin = "",logins = "";
		String response = "";

		public ReminderTaskResponse(String response)
		{
			this.response = response;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				Utilities.print("===> REsponse ==>"+response);
				// A JSONException ends parsing at that point. Rows already inserted stay in the
				// tables, and later keys are not read.
				JSONObject responseJson = new JSONObject(response);
				if(responseJson.has("status"))
				{
					status = responseJson.getString("status");
					Utilities.print("===> status ==>"+status);
				}

				if(responseJson.has("status_description"))
				{
					status_description = responseJson.getString("status_description");
					Utilities.print("===> status_description ==>"+status_description);
				}

				if(responseJson.has("message"))
				{
					message = responseJson.getString("message");
					Utilities.print("===> status ==>"+message);
				}

				if(responseJson.has("remindertimestamp"))
				{
					remindertimestamp = responseJson.getString("remindertimestamp");
					Utilities.print("===> remindertimestamp ==>"+remindertimestamp);
					// The reminder timestamp is saved before any rows are written, so it is stored
					// even if a later data entry fails to parse.
					DortaNoPreferences.setReminderTimeStamp(thisActivity,remindertimestamp);
				}

				if(responseJson.has("data"))
				{
					data = responseJson.getString("data");
					Utilities.print("===> data ==>"+data);
					// data is read as a string and parsed again, which works whether the server
					// sends an array or a string holding one.
					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jObj = new JSONObject();
						JSONObject obj = jsonArray.getJSONObject(i);
						// Only keys present in the object are put, so a missing key leaves that
						// column out of the insert.
						ContentValues contentValues = new ContentValues();
						if (obj.has("agentname"))
						{
							// Name fields and task_description arrive base64-encoded and are
							// decoded before they are stored; agentid, taskid, the dates and
							// task_status are stored as received.
							agentnameData = Utilities.base64Decode(obj.getString("agentname"));
							 Utilities.print("===> agentnameData ==>"+agentnameData);
							contentValues.put("agentname",agentnameData);
						}

						if (obj.has("agentfirstname"))
						{
							agentfirstnameData = Utilities.base64Decode(obj.getString("agentfirstname"));
							 Utilities.print("===> agentfirstname ==>"+agentfirstnameData);
							contentValues.put("agentfirstname",agentfirstnameData);
						}

						if (obj.has("agentlastname"))
						{
							agentlastnameData = Utilities.base64Decode(obj.getString("agentlastname"));
							 Utilities.print("===> agentlastname ==>"+agentlastnameData);
							contentValues.put("agentlastname",agentlastnameData);
						}

						//********** Agent ID  *****************
						if (obj.has("agentid"))
						{
							agentid = obj.getString("agentid");
							 Utilities.print("===> agentid ==>"+agentid);
							contentValues.put("agentid",agentid);
						}

						if (obj.has("taskid"))
						{
							taskid = obj.getString("taskid");
							 Utilities.print("===> taskid ==>"+taskid);
							contentValues.put("taskid",taskid);
						}

						if (obj.has("task_description"))
						{
							task_description = Utilities.base64Decode(obj.getString("task_description"));
							 Utilities.print("===> task_description ==>"+task_description);
							contentValues.put("task_description",task_description);
						}

						if (obj.has("duedate"))
						{
							duedate = obj.getString("duedate");
							 Utilities.print("===> duedate ==>"+duedate);
							contentValues.put("duedate",duedate);
						}

						if (obj.has("completeddate"))
						{
							completeddate = obj.getString("completeddate");
							 Utilities.print("===> completeddate ==>"+completeddate);
							contentValues.put("completeddate",completeddate);
						}

						if (obj.has("task_status"))
						{
							task_status = obj.getString("task_status");
							 Utilities.print("===> task_status ==>"+task_status);
							contentValues.put("task_status",task_status);
						}


						// With CONFLICT_REPLACE, a row that collides with an existing one on a
						// unique or primary key deletes the old row and inserts this one. A
						// matching reminder is therefore updated, not duplicated, but columns
						// absent from this object take their defaults instead of keeping the old
						// values.
						dbConnect.getWritableDatabase().insertWithOnConflict("tbl_reminders",null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);

					}
				}

				// connectionlist is a nested object carrying its own status and message, the
				// connection timestamp, connectionids used later for pruning, and a data array
				// that is upserted into tbl_connections.
				if(responseJson.has("connectionlist"))
				{
					connectionlist = responseJson.getString("connectionlist");
					JSONObject jObject = new JSONObject(connectionlist);
					Utilities.print("===> connectionlist ==>"+connectionlist);

					if(jObject.has("status"))
					{
						statusConnectionList = jObject.getString("status");
						 Utilities.print("===> statusConnectionList ==>"+statusConnectionList);
					}

					if(jObject.has("message"))
					{
						messageConnectionList = jObject.getString("message");
						 Utilities.print("===> statusConnectionList ==>"+messageConnectionList);
					}

					if(jObject.has("connectionids"))
					{
						// Kept for onPostExecute, which passes it to deleteReferAgent.
						connectionids = jObject.getString("connectionids");
						 Utilities.print("===> connectionids ==>"+connectionids);

					}

					if(jObject.has("connectiontimestamp"))
					{
						connectiontimestamp = jObject.getString("connectiontimestamp");
						 Utilities.print("===> connectiontimestamp ==>"+connectiontimestamp);
						DortaNoPreferences.setConnectionTimeStamp(thisActivity,connectiontimestamp);
					}

					if(jObject.has("data"))
					{
						dataConnectionList = jObject.getString("data");
						 Utilities.print("===> datadataConnectionList ==>"+dataConnectionList);

						JSONArray jsonArray = new JSONArray(dataConnectionList);
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jObj = new JSONObject();
							JSONObject obj = jsonArray.getJSONObject(i);
							ContentValues contentValues = new ContentValues();

							//********** Agent ID  *****************
							if (obj.has("agentid"))
							{
								agentidConnectionList = obj.getString("agentid");
								 Utilities.print("===> agentidConnectionList ==>"+agentidConnectionList);
								contentValues.put("agentid",agentidConnectionList);
							}

							if (obj.has("agentname"))
							{
								agentnameConnectionList = Utilities.base64Decode(obj.getString("agentname"));
								Utilities.print("===> agentnameConnectionList ==>"+agentnameConnectionList);
								contentValues.put("agentname",agentnameConnectionList);
							}

							if (obj.has("agentfirstname"))
							{
								agentfirstname = Utilities.base64Decode(obj.getString("agentfirstname"));
								 Utilities.print("===> agentfirstname ==>"+agentfirstname);
								contentValues.put("agentfirstname",agentfirstname);
							}

							if (obj.has("agentlastname"))
							{
								agentlastname = Utilities.base64Decode(obj.getString("agentlastname"));
								 Utilities.print("===> agentlastname ==>"+agentlastname);
								contentValues.put("agentlastname",agentlastname);
							}

							if (obj.has("agentphone"))
							{
								agentphoneConnectionList = obj.getString("agentphone");
								 Utilities.print("===> agentphoneConnectionList ==>"+agentphoneConnectionList);
								contentValues.put("agentphone",agentphoneConnectionList);
							}

							if (obj.has("email"))
							{
								// email is base64-decoded like the names; agentphone, the date and
								// login fields, and imageurl are stored as received.
								emailConnectionList = Utilities.base64Decode(obj.getString("email"));
								 Utilities.print("===> emailConnectionList ==>"+emailConnectionList);
								contentValues.put("email",emailConnectionList);
							}


							if (obj.has("datereferred"))
							{
								datereferred = obj.getString("datereferred");
								 Utilities.print("===> datereferred ==>"+datereferred);
								contentValues.put("datereferred",datereferred);
							}

							if (obj.has("lastlogin"))
							{
								lastlogin = obj.getString("lastlogin");
								 Utilities.print("===> lastlogin ==>"+lastlogin);
								contentValues.put("lastlogin",lastlogin);
							}

							if (obj.has("logins"))
							{
								logins = obj.getString("logins");
								 Utilities.print("===> logins ==>"+logins);
								contentValues.put("logins",logins);
							}

							if (obj.has("loginstatus"))
							{
								loginstatus = obj.getString("loginstatus");
								 Utilities.print("===> loginstatus ==>"+loginstatus);
								contentValues.put("loginstatus",loginstatus);
							}

							if (obj.has("imageurl"))
							{
								imageurl = obj.getString("imageurl");
								 Utilities.print("===> imageurl ==>"+imageurl);
								contentValues.put("imageurl",imageurl);
							}

							dbConnect.getWritableDatabase().insertWithOnConflict("tbl_connections",null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Dismisses the dialog first, then branches on status. "200" and "400" prune connections
		 * and rebuild the list, "400" also redraws the adapter, and "403" hands off to
		 * InvalidTokenKickout. Any other status, including "" after a failed parse, leaves the
		 * screen as it was with no dialog.
		 */
		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing())
			{
				DortaNoApplication.loading.dismiss();
				DortaNoApplication.loading = null;
			}

			// Queried only to log the row count after the writes.
			Cursor recordSet = dbConnect.executeQuery("select * from tbl_reminders");
			Utilities.logV("Reminders count==>" + recordSet.getCount());

			if((status.equalsIgnoreCase("200"))||(status.equalsIgnoreCase("400")))
			{
				if (!connectionids.equalsIgnoreCase("")&&(connectionids!= null))
				{
					// Pruning runs on a one-thread executor so the deletes stay off the main
					// thread. shutdown lets that thread end after its single task, and this call
					// does not wait for it.
					ExecutorService executor = Executors.newFixedThreadPool(1);
					executor.submit(new deleteReferAgent(connectionids));
					executor.shutdown();
				}

				// When firstTime is "no", the cached list was already shown by ReminderTask. It is
				// loaded again; with an adapter the dialog covers the rebuild, without one (the
				// cached rows gave no list) it is built as on a first run.
				if(firstTime.equalsIgnoreCase("no"))
				{
					if (adapter != null)
					{
						if (DortaNoApplication.loading == null)
						{
							DortaNoApplication.loading = ProgressDialog.show(thisActivity,
									thisActivity.getResources().getString(R.string.popup_title),
									thisActivity.getResources().getString(R.string.popup_msg));
						}

						recyclerView.getRecycledViewPool().clear();
						adapter.notifyDataSetChanged();

						Utilities.logV("Reminders notifyDataSetChanged===> ");
					}
					// message is passed so that, if no rows result, the server's message replaces
					// the not-found text.
					new ReminderTaskList("select distinct * from tbl_reminders ORDER BY task_status DESC", message).execute();
				}
				else
				{
					new ReminderTaskList("select distinct * from tbl_reminders ORDER BY task_status DESC", message).execute();
				}
			}

			// A "400" reply has already passed through the block above, so a list reload is under
			// way. Here the dialog is dismissed and, if an adapter exists, it redraws the current
			// dataSet.
			if((status.equalsIgnoreCase("400")))
			{
				if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing())
				{
					DortaNoApplication.loading.dismiss();
					DortaNoApplication.loading = null;
				}

				if (!connectionids.equalsIgnoreCase("")&&(connectionids!= null))
				{
					ExecutorService executor = Executors.newFixedThreadPool(1);
					executor.submit(new deleteReferAgent(connectionids));
					executor.shutdown();
				}

				if(adapter != null)
				{
					recyclerView.getRecycledViewPool().clear();
					adapter.notifyDataSetChanged();
				}
			}


			// A "403" runs InvalidTokenKickout on a new thread with the status and message; this
			// path does not rebuild the list.
			if(status.equalsIgnoreCase("403"))
			{
				Thread tKickOut = new Thread(new InvalidTokenKickout(thisActivity,status,message ));
				tKickOut.start();
			}
		}
	}


	/**
	 * Builds the display rows from tbl_reminders. Each of the three section queries adds a header
	 * carrying its row count, followed by one child per row, and a section with no rows adds
	 * nothing. Example: 2 overdue, 0 upcoming and 3 recently completed reminders give 7 entries:
	 * header(2), 2 children, header(3), 3 children.
	 */
	class ReminderTaskList extends AsyncTask<String, String, String>
	{
		String strQuery = "",message = "";
		ArrayList<ReminderMainBean> rows = new ArrayList<ReminderMainBean>();

		public ReminderTaskList(String strQuery,String message)
		{
			this.strQuery = strQuery;
			this.message = message;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// This first query only decides whether the table has any rows. Its ordering is not
			// used, because the three section queries below build rows from scratch. rows is this
			// task's own list; dataSet, the list the adapter holds, is only changed on the main
			// thread in onPostExecute.
			recordSet = dbConnect.executeQuery(strQuery);

			if(recordSet.getCount()>0)
			{
				// Status 3 is shown as overdue, latest due date first. datetime() yields NULL for
				// text it cannot parse, and SQLite sorts NULL lowest, so such rows come last here
				// and first in the ascending query below.
				strQuery = "select distinct * from tbl_reminders where task_status=3 ORDER BY datetime(duedate) DESC";
				recordSet = dbConnect.executeQuery(strQuery);
				Utilities.print("Local tbl count Count strQuery" + strQuery);
				if (recordSet != null && recordSet.moveToNext())
				{
					RemindersHeaderBean bean = new RemindersHeaderBean();
					bean.Header = "Overdue Reminders";
					bean.type = "overdue";
					// The header count is the cursor's row count, taken before the rows are read.
					bean.Header_Count = ""+recordSet.getCount();
					rows.add(bean);
					do
					{

						// ********** agentid  *****************
						AgentID = recordSet.getString(recordSet.getColumnIndex("agentid"));

						// ********** taskid  *****************
						TaskID = recordSet.getString(recordSet.getColumnIndex("taskid"));

						// ********** task_description  *****************
						TaskDescription = recordSet.getString(recordSet.getColumnIndex("task_description"));

						// ********** task_status  *****************
						TaskStatus = recordSet.getString(recordSet.getColumnIndex("task_status"));

						// ********** completeddate  *****************
						CompletedDate = recordSet.getString(recordSet.getColumnIndex("completeddate"));

						// ********** duedate  *****************
						Duedate = recordSet.getString(recordSet.getColumnIndex("duedate"));

						// ********** AgentName  *****************
						AgentName = recordSet.getString(recordSet.getColumnIndex("agentname"));

						// ********** agentfirstname  *****************
						Agentfirstname = recordSet.getString(recordSet.getColumnIndex("agentfirstname"));

						// ********** agentlastname  *****************
						Agentlastname = recordSet.getString(recordSet.getColumnIndex("agentlastname"));


						RemindersChildBean bean1 = new RemindersChildBean();
						bean1.AgentID = AgentID;
						bean1.TaskID = TaskID;
						bean1.TaskDescription = TaskDescription;
						bean1.TaskStatus = TaskStatus;
						bean1.Duedate = Duedate;
						bean1.CompletedDate = CompletedDate;
						bean1.AgentName = AgentName;
						bean1.Agentfirstname = Agentfirstname;
						bean1.Agentlastname = Agentlastname;
						// Each child gets type 1, while headers carry "overdue", "upcoming" or
						// "completed" in their own type field.
						bean1.type = 1;
						rows.add(bean1);

					}while (recordSet != null && recordSet.moveToNext());
				}

				// Status 1 is shown as upcoming, soonest due date first.
				strQuery = "select distinct * from tbl_reminders where task_status=1 ORDER BY datetime(duedate) ASC";
				recordSet = dbConnect.executeQuery(strQuery);
				Utilities.print("Local tbl count Count strQuery" + strQuery);
				if (recordSet != null && recordSet.moveToNext())
				{
					RemindersHeaderBean bean = new RemindersHeaderBean();
					bean.Header = "Upcoming Reminders";
					bean.type = "upcoming";
					bean.Header_Count =""+recordSet.getCount();
					rows.add(bean);
					do
					{
						// ********** agentid  *****************
						AgentID = recordSet.getString(recordSet.getColumnIndex("agentid"));

						// ********** taskid  *****************
						TaskID = recordSet.getString(recordSet.getColumnIndex("taskid"));

						// ********** task_description  *****************
						TaskDescription = recordSet.getString(recordSet.getColumnIndex("task_description"));

						// ********** task_status  *****************
						TaskStatus = recordSet.getString(recordSet.getColumnIndex("task_status"));

						// ********** completeddate  *****************
						CompletedDate = recordSet.getString(recordSet.getColumnIndex("completeddate"));

						// ********** duedate  *****************
						Duedate = recordSet.getString(recordSet.getColumnIndex("duedate"));

						// ********** AgentName  *****************
						AgentName = recordSet.getString(recordSet.getColumnIndex("agentname"));

						// ********** agentfirstname  *****************
						Agentfirstname = recordSet.getString(recordSet.getColumnIndex("agentfirstname"));

						// ********** agentlastname  *****************
						Agentlastname = recordSet.getString(recordSet.getColumnIndex("agentlastname"));



						RemindersChildBean bean1 = new RemindersChildBean();
						bean1.AgentID = AgentID;
						bean1.TaskID = TaskID;
						bean1.TaskDescription = TaskDescription;
						bean1.TaskStatus = TaskStatus;
						bean1.Duedate = Duedate;
						bean1.CompletedDate = CompletedDate;
						bean1.AgentName = AgentName;
						bean1.Agentfirstname = Agentfirstname;
						bean1.Agentlastname = Agentlastname;
						bean1.type = 1;
						rows.add(bean1);

					}while (recordSet != null && recordSet.moveToNext());
				}

				// Status 2 rows count as completed only when completeddate falls in the last 30
				// days. BETWEEN compares text, so the test holds for values in the 'YYYY-MM-DD
				// HH:MM:SS' form that datetime() returns. The lower bound is in UTC and the upper
				// in local time. If every such row is older, rows stays empty even though the
				// table is not, and the not-found view appears.
				strQuery = "select distinct * from tbl_reminders where task_status=2 and completeddate BETWEEN datetime('now', '-30 days') AND datetime('now', 'localtime') ORDER BY datetime(completeddate) DESC";
				recordSet = dbConnect.executeQuery(strQuery);
				Utilities.print("Local tbl count Count strQuery" + strQuery);
				if (recordSet != null && recordSet.moveToNext())
				{
					RemindersHeaderBean bean = new RemindersHeaderBean();
					bean.Header = "Completed Reminders";
					bean.type = "completed";
					bean.Header_Count =""+recordSet.getCount();
					rows.add(bean);
					do
					{

						// ********** agentid  *****************
						AgentID = recordSet.getString(recordSet.getColumnIndex("agentid"));

						// ********** taskid  *****************
						TaskID = recordSet.getString(recordSet.getColumnIndex("taskid"));

						// ********** task_description  *****************
						TaskDescription = recordSet.getString(recordSet.getColumnIndex("task_description"));

						// ********** task_status  *****************
						TaskStatus = recordSet.getString(recordSet.getColumnIndex("task_status"));

						// ********** completeddate  *****************
						CompletedDate = recordSet.getString(recordSet.getColumnIndex("completeddate"));

						// ********** duedate  *****************
						Duedate = recordSet.getString(recordSet.getColumnIndex("duedate"));

						// ********** AgentName  *****************
						AgentName = recordSet.getString(recordSet.getColumnIndex("agentname"));

						// ********** agentfirstname  *****************
						Agentfirstname = recordSet.getString(recordSet.getColumnIndex("agentfirstname"));

						// ********** agentlastname  *****************
						Agentlastname = recordSet.getString(recordSet.getColumnIndex("agentlastname"));


						RemindersChildBean bean1 = new RemindersChildBean();
						bean1.AgentID = AgentID;
						bean1.TaskID = TaskID;
						bean1.TaskDescription = TaskDescription;
						bean1.TaskStatus = TaskStatus;
						bean1.Duedate = Duedate;
						bean1.CompletedDate = CompletedDate;
						bean1.AgentName = AgentName;
						bean1.Agentfirstname = Agentfirstname;
						bean1.Agentlastname = Agentlastname;
						bean1.type = 1;
						rows.add(bean1);

					}while (recordSet != null && recordSet.moveToNext());
				}
			}
			Utilities.print("sizeee===>" + rows.size());
			if (recordSet != null)
			{
				recordSet.close();
			}
			return null;
		}

		/**
		 * Runs on the main thread: it dismisses the dialog, then copies rows into dataSet in
		 * place. The first non-empty load creates the adapter and layout manager; later loads only
		 * notify the existing adapter, which works because dataSet is the same list object that
		 * was given to it.
		 */
		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing())
			{
				DortaNoApplication.loading.dismiss();
				DortaNoApplication.loading = null;
			}
			dataSet.clear();
			dataSet.addAll(rows);
			//Set Adapter
			if (dataSet.size() > 0)
			{
				recyclerView.setVisibility(View.VISIBLE);
				lblNotFound.setVisibility(View.GONE);
				lnrNotFound.setVisibility(View.GONE);
				lblSeeMore.setVisibility(View.VISIBLE);
				if (adapter == null)
				{
					adapter = new RemindersAdapter(thisActivity, dataSet, new ReminderOnItemClickInterface() {
						@Override
						public void OnItemClick(int itemPosition) {
							RemindersChildBean bean = (RemindersChildBean) dataSet.get(itemPosition);

							Bundle bundle = new Bundle();
							bundle.putString("agentid", bean.AgentID);
							bundle.putString("agentname", bean.AgentName);
							bundle.putString("description", bean.TaskDescription);
							bundle.putString("duedate", bean.Duedate);
							bundle.putString("taskid", bean.TaskID);
							bundle.putString("taskstatus", bean.TaskStatus);
							RemindersDetails fragment = new RemindersDetails();
							fragment.setArguments(bundle);
							MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
							FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
							transaction.addToBackStack("RemindersDetails");
							transaction.replace(R.id.frmRoot, fragment, "RemindersDetails");
							transaction.commit();


						}

						@Override
						public void OnHeaderClick(int itemPosition)
						{
							Utilities.print("OnHeaderClick======>") ;
							if(Utilities.haveInternet(thisActivity))
							{
								RemindersCreateTask fragment = new RemindersCreateTask();
								MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								transaction.addToBackStack("RemindersCreateTask");
								transaction.replace(R.id.frmRoot, fragment, "RemindersCreateTask");
								transaction.commit();
							}
							else
							{
								Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.internet_problem));
							}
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
				// Empty result: the list is hidden and the not-found views are shown. The label
				// keeps its current text unless a non-empty server message was passed.
				recyclerView.setVisibility(View.GONE);
				lnrNotFound.setVisibility(View.VISIBLE);
				lblNotFound.setVisibility(View.VISIBLE);
				lblSeeMore.setVisibility(View.GONE);
				if(!message.equalsIgnoreCase(""))
				{
					lblNotFound.setText(message);
				}
			}
		}
	}


	/**
	 * Removes local data for agents that are no longer connected. For each agentid in
	 * tbl_connections that is missing from connectionids, its rows are deleted from
	 * tbl_connections, tbl_activity_alerts and tbl_reminders. Example: connectionids "12,15" with
	 * stored agents 12, 15 and 20 deletes the data of agent 20 only.
	 */
	class deleteReferAgent implements Runnable
	{
		String connectionids = "";
		public deleteReferAgent(String connectionids)
		{
			this.connectionids = connectionids;
		}

		@Override
		public void run()
		{
			String deleteQuery = "";
			Cursor recordSet = dbConnect.executeQuery("select * from tbl_connections");
			Utilities.logV("Connections count==>" + recordSet.getCount());
			Utilities.print("connectionid======>" + connectionids);
			// An empty connections table skips the loop, so nothing is deleted.
			if (recordSet.getCount() > 0)
			{
				while (recordSet != null && recordSet.moveToNext())
				{
					String connection = recordSet.getString(recordSet.getColumnIndex("agentid"));
					// connectionids is a comma separated list of the agent ids still connected
					// Each id is trimmed before the exact string match, so "12, 15" matches
					// agentid "15". The match is string-equal, so "015" would not match "15".
					boolean isConnected = Utilities.listsId(connectionids, connection);
					if (isConnected)
					{
						Utilities.print("connectionid====>IF==>" + connection);
					}
					else
					{
						Utilities.print("connectionid====>ELSE==>" + connection);
						// The deleteQuery strings are built only for logging. The actual deletes below
						// use bound "agentid=?" arguments.
						deleteQuery = "delete from tbl_connections where agentid=" + connection;
						Utilities.print("Delete deleteConnections===>" + deleteQuery);
						dbConnect.getWritableDatabase().delete("tbl_connections", "agentid=?", new String[]{connection});

						deleteQuery = "delete from tbl_activity_alerts where agentid=" + connection;
						Utilities.print("Delete deleteActivity===>" + deleteQuery);
						dbConnect.getWritableDatabase().delete("tbl_activity_alerts", "agentid=?", new String[]{connection});

						deleteQuery = "delete from tbl_reminders where agentid=" + connection;
						Utilities.print("Delete deleteReminder===>" + deleteQuery);
						dbConnect.getWritableDatabase().delete("tbl_reminders", "agentid=?", new String[]{connection});

					}
				}
			}

		}
	}

	/**
	 * One listener class serves both clickable views and dispatches on the view id.
	 */
	class Onclick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.lnrCreateTask:
					Utilities.print("lnrCreateTask clicked===>") ;
					// Creating a task needs a connection; offline the user gets an alert and stays
					// on this screen.
					if(Utilities.haveInternet(thisActivity))
					{
						RemindersCreateTask fragment = new RemindersCreateTask();
						MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.addToBackStack("RemindersCreateTask");
						transaction.replace(R.id.frmRoot, fragment, "RemindersCreateTask");
						transaction.commit();
					}
					else
					{
						Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.internet_problem));
					}
					break;

				case R.id.lblSeeMore:
					// See More jumps 20 positions past the last visible row, clamped to the
					// last item. For example, with row 5 the last visible and 12 items it scrolls
					// to 11, and with 40 items it scrolls to 25, then on the next tap to 39.
					lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
					int index = lastVisibleItemPosition+20;
					Utilities.print("index===>" + index + "====>" + adapter.getItemCount());
					// Needs the adapter to exist. lblSeeMore is made visible only in the branch of
					// ReminderTaskList.onPostExecute that also creates the adapter.
					if(index >= adapter.getItemCount())
					{
						recyclerView.scrollToPosition(adapter.getItemCount()-1);
					}
					else
					{
						recyclerView.scrollToPosition(index);
					}
					break;
			}
		}
	}
}
