/*
 * Shows the agent's connections from the local SQLite table tbl_connections as a sortable,
 * searchable list, and refreshes that table from the server when a network is available.
 * onCreateView inflates the layout once and calls init, which wires the sort buttons, search box
 * and filter panel, then starts either ConnectionTask (online) or ConnectionDb (offline).
 * ConnectionTask queues a Volley POST whose reply goes to ConnectionResponse; that task upserts
 * the rows, removes local rows the server no longer lists through deleteReferAgent, and reloads
 * the list. Every list refresh goes through ConnectionDb, which runs one SQL query off the main
 * thread and refills the shared dataset that the adapter reads. Onclick and the search TextWatcher
 * share the sort fields, so typing keeps the order last chosen with a sort button.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivity;
import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.SmartAsyncPolicyHolder;
import com.dortano.app.adapter.ConnectionsAdapter;
import com.dortano.app.beans.ConnectionBean;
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
import com.jgabrielfreitas.core.BlurImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ms_square.etsyblur.BlurConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connections extends Fragment {
	Activity thisActivity;
	View connection;
	DatabaseConnection dbConnect;
	ImageView imgSearch,imgfilter,imgCancel,clearicon;
	RecyclerView recyclerView;
	/**
	 * "yes" when tbl_connections was empty as ConnectionTask started; ConnectionResponse uses it
	 * to decide whether the reload needs an existing adapter.
	 */
	public String firstTime="no";
	EditText txtSearch;
	FrameLayout frameLayoutfilter;
	ConnectionBean bean;
	LinearLayout imgAtoZ,imgCalendar,imgColorSort;
	/**
	 * Cursor shared by TblRecordCount and InsertDB; each call replaces the previous cursor.
	 */
	Cursor RecordSet;
	ConnectionsAdapter adapter;
	Bundle Reminder;
	String Remainder="";
	/**
	 * The one list handed to ConnectionsAdapter; it is never reassigned, only cleared and
	 * refilled, so the adapter always sees the current rows.
	 */
	ArrayList<ConnectionBean> dataset = new ArrayList<>();
	TextView lblDate,lblNotFound;
	BlurImageView blurImageView;
	LinearLayout lnrHead,heading;
	private RecyclerTouchListener touchListener;
	private ItemTouchHelper.Callback simpleCallback;
	private RectF buttonInstance;
	private String agenttitle1;
	CircleImageView atozimg,loginimg,usageimg;
	KProgressHUD kud;
	/**
	 * Two-state toggles (0 or 1) flipped by the sort buttons and read by the TextWatcher to pick
	 * DESC or ASC for the matching sort.
	 */
	int atozSort=0,colorSort=0,calenderSelect=0;
	/**
	 * sortType is "", "atoz", "cal" or "color" and chooses the ORDER BY clause used when the
	 * search text changes.
	 */
	String sortType="",strDate="",FirstTimeEnter="no";
	RequestQueue queue;
	boolean TabSelect=false;
	/**
	 * True after the user types, so ConnectionDb skips the progress HUD while results refresh on
	 * each keystroke.
	 */
	private boolean fromtext=false;
	/**
	 * While true, ConnectionDb shows no HUD. init clears it only on the online path, so an offline
	 * first load stays silent.
	 */
	public boolean isFirstTime=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// thisActivity is assigned inline here and used by every later callback in the fragment.
		// The inflated view is cached in connection, so when the fragment comes back from the back
		// stack init does not run again and no new server fetch starts.
		queue = VolleySingleton.getInstance(thisActivity= getActivity()).getRequestQueue();
		// isFirstTime is set before init: the calendar sort starts selected and the offline load
		// runs without the HUD.
		isFirstTime=true;
		if (connection == null) {
			connection = inflater.inflate(R.layout.connections_list, container, false);
			init(connection);
		}
		return connection;
	}

	/**
	 * Builds a blur setting with a white overlay at alpha 136 of 255, with the async policy taken
	 * from the shared holder.
	 */
	protected BlurConfig blurConfig() {
		return new BlurConfig.Builder()
				.overlayColor(Color.argb(136, 255, 255, 255))
				.asyncPolicy(SmartAsyncPolicyHolder.INSTANCE.smartAsyncPolicy())
				.debug(true)
				.build();
	}

	void init(View view)
	{
		// One HUD instance is reused by every task; each task shows it and dismisses it 200 ms
		// after it finishes, and the user can also cancel it.
		kud= KProgressHUD.create(thisActivity)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("Please Wait")
				.setCancellable(true);
		dbConnect=new DatabaseConnection(thisActivity);
		imgAtoZ=(LinearLayout)view.findViewById(R.id.imgAtoZ);
		imgCalendar=(LinearLayout)view.findViewById(R.id.imgCalendar);
		imgColorSort=(LinearLayout)view.findViewById(R.id.imgColorSort);
		lblDate=(TextView)view.findViewById(R.id.lblDate);
		lblNotFound=(TextView) view.findViewById(R.id.lblNotFound);
		txtSearch=(EditText)view.findViewById(R.id.txtSearch);
		imgSearch=(ImageView)view.findViewById(R.id.imgSearch);
		imgfilter=(ImageView)view.findViewById(R.id.imgfilter);
		imgCancel=(ImageView)view.findViewById(R.id.imgCancel);
		clearicon=(ImageView)view.findViewById(R.id.clearicon);
		lnrHead=(LinearLayout)view.findViewById(R.id.lnrHead);
		heading=(LinearLayout)view.findViewById(R.id.heading);
		recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		frameLayoutfilter=(FrameLayout)view.findViewById(R.id.frmfilter);
		recyclerView.setHasFixedSize(true);
		frameLayoutfilter.setVisibility(View.GONE);
		blurImageView=(BlurImageView)view.findViewById(R.id.BlurImageView);
		atozimg=(CircleImageView)view.findViewById(R.id.Atozcircle);
		loginimg=(CircleImageView)view.findViewById(R.id.lastlogincircle);
		usageimg=(CircleImageView)view.findViewById(R.id.usagecircle);
		// MainActivityNew exposes its views as static fields, and this fragment changes them
		// directly to adapt the host screen.
		MainActivityNew.imgshare.setVisibility(View.GONE);
		// The calendar button starts selected because the default query orders by last login,
		// newest first.
		if(isFirstTime)
		imgCalendar.setSelected(true);
		loginimg.setVisibility(View.VISIBLE);

		imgAtoZ.setOnClickListener(new Onclick());
		imgCalendar.setOnClickListener(new Onclick());
		imgColorSort.setOnClickListener(new Onclick());
		imgCancel.setOnClickListener(new Onclick());
		imgfilter.setOnClickListener(new Onclick());

		// Reuses the filter icon's click path to close the panel, which also retakes the header
		// screenshot, and then shows the bottom bar again.
		clearicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgfilter.performClick();
				MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
			}
		});
		// Arguments are optional. "CD" is kept in Remainder, and either reminder key swaps
		// MainActivity's back arrow for one that opens AgentHome on the back stack.
		Reminder = getArguments();
		if(Reminder!=null) {
			Remainder = Reminder.getString("CD");
			if (Reminder.containsKey("Reminders") || Reminder.containsKey("Reminders1")) {
				MainActivity.imgBack.setVisibility(View.GONE);
				MainActivity.imgBack1.setVisibility(View.VISIBLE);
				MainActivity.imgBack1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AgentHome agent=new AgentHome();
						FragmentTransaction fr=getActivity().getFragmentManager().beginTransaction();
						fr.replace(R.id.frmRoot,agent,"AgentHome");
						fr.addToBackStack("AgentHome");
						fr.commit();
					}
				});
			}
		}
		imgSearch.setColorFilter(ContextCompat.getColor(thisActivity, R.color.white), PorterDuff.Mode.MULTIPLY);
		txtSearch.setVisibility(View.GONE);
		// Toggles the search box and swaps the icon tint between white and the accent colour.
		// Hiding the box does not clear its text, so an active filter keeps applying.
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (txtSearch.getVisibility() == View.VISIBLE)
				{
					txtSearch.setVisibility(View.GONE);
					imgfilter.setVisibility(View.VISIBLE);
					imgSearch.setColorFilter(ContextCompat.getColor(thisActivity, R.color.white), PorterDuff.Mode.MULTIPLY);
				}
				else
				{
					imgfilter.setVisibility(View.GONE);
					txtSearch.setVisibility(View.VISIBLE);
					imgSearch.setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
				}
			}
		});
		// The filter panel was set to GONE just above, so the heading is always shown at this
		// point.
		if(frameLayoutfilter.getVisibility()==View.GONE) {
			heading.setVisibility(View.VISIBLE);}

		// The search key only hides the keyboard; the query already runs on every text change.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Utilities.hideKeypad(thisActivity, txtSearch);
					return true;
				}
				return false;
			}
		});
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("textchange",""+s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Marks this refresh as typing-driven so ConnectionDb shows no HUD. The flag stays
				// true until a sort click or a server reply resets it.
				fromtext=true;


				if (s.length() > 0)
				{
					imgSearch.setVisibility(View.GONE);
					imgCancel.setVisibility(View.VISIBLE);
					// double quotes are doubled so the text stays inside the quoted LIKE pattern
					String search = s.toString().replace("\"", "\"\"");
					// With no sort chosen, the filtered query has no ORDER BY. The toggles are
					// read with the same meaning Onclick gives them; for example, after one A-Z
					// click atozSort is 1, so typing "an" gives agentname LIKE "%an%" ORDER BY
					// agentname DESC.
					String selectQuery="SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ";
					if(sortType.equalsIgnoreCase("atoz")) {
						if (atozSort == 1) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY agentname DESC ";
						} else {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY agentname ASC ";
						}
					}
					else if(sortType.equalsIgnoreCase("cal"))
					{
						if (calenderSelect == 0) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY datetime(lastlogin) DESC";
						} else {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY datetime(lastlogin) ASC";
						}
					}
					else if(sortType.equalsIgnoreCase("color"))
					{
						if (colorSort == 0) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY CAST(logins as INTEGER ) DESC";
						} else {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY CAST(logins as INTEGER ) ASC";
						}
					}
					new ConnectionDb(selectQuery).execute("");
				}
				else
				{
					imgSearch.setVisibility(View.VISIBLE);
					imgCancel.setVisibility(View.GONE);
					// Empty text restores the full list. The default is last login, newest first,
					// and a "cal" sort with calenderSelect 0 keeps that default.
					String selectQuery="SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) DESC";
					if(sortType.equalsIgnoreCase("atoz")) {
						if (atozSort == 1) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY agentname DESC ";
						} else {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY agentname ASC";
						}
					}
					else if(sortType.equalsIgnoreCase("cal"))
					{
						if (calenderSelect == 1) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) ASC";
						}
					}
					else if(sortType.equalsIgnoreCase("color"))
					{
						if (colorSort == 1) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY CAST(logins as INTEGER ) ASC";
						}
						else
						{
						   selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY CAST(logins as INTEGER ) DESC ";
						}
					}
					new ConnectionDb(selectQuery).execute("");
				}
			}

		});
		// Reset before the first load so that a ConnectionDb started once isFirstTime is false
		// shows the HUD.
		fromtext=false;
		if(Utilities.haveInternet(thisActivity))
		{
			// The HUD is shown here, and isFirstTime is cleared before execute(), because
			// ConnectionTask.onPreExecute runs synchronously and may itself start a ConnectionDb.
			kud.show();
			MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
			// ConnectionTask shows the stored rows at once, then what the server returns.
			isFirstTime=false;
			new ConnectionTask().execute();
		}
		else
		{
			// Offline path: isFirstTime is still true, so this load shows the stored rows without
			// a HUD.
			String selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) DESC";
			new ConnectionDb(selectQuery).execute("");
		}
	}

	/**
	 * Clears every key in the default SharedPreferences, then writes a single marker saying the
	 * connections screen was last shown. commit writes synchronously before the keyboard is
	 * hidden.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		SharedPreferences preferences=  PreferenceManager.getDefaultSharedPreferences(thisActivity);
		SharedPreferences.Editor ed=preferences.edit();
		ed.clear();
		ed.putString("ConnectionFragment","Connection");
		ed.commit();
		Utilities.hideKeypad(thisActivity,txtSearch);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Runs each time the fragment becomes visible, setting the host header, bottom bar and title "
	 * Hub". The font is loaded from assets on every resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
		MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
		MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
		MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);
		MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
		MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
		Typeface  myTypeface = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
		MainActivityNew.lblCurrentHeading.setTypeface(myTypeface);
		MainActivityNew.lblCurrentHeading.setText(" Hub");
		MainActivityNew.imgHomeNew.setVisibility(View.GONE);
		MainActivityNew.imgBack.setVisibility(View.GONE);
		MainActivityNew.imgBBHubLogo.setVisibility(View.GONE);
	}

	/**
	 * The sort buttons use this to do nothing while the table is empty. The count is taken over
	 * SELECT DISTINCT *, so rows that are identical in every column count once.
	 */
	int TblRecordCount()
	{
		RecordSet = dbConnect.executeQuery("SELECT DISTINCT * FROM tbl_connections");
		int count = RecordSet.getCount();
		Utilities.logV("Record count==>" + count);
		return count;
	}
	/**
	 * Draws the given layout at its current size into an ARGB_8888 bitmap and shows that bitmap
	 * blurred as the filter panel's backdrop. The layout must already be laid out, because
	 * Bitmap.createBitmap throws on zero width or height.
	 */
	private Bitmap TakeScreenShot(LinearLayout v)
	{
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		v.draw(c);
		blurImageView.setImageBitmap(bitmap);
		blurImageView.setBlur(2);
		return bitmap;
	}

	/**
	 * Writes sample rows for agentids 1 to 50, inserting only ids that are not yet stored. One
	 * ContentValues object is reused and later ifs overwrite earlier ones. For example, 12 matches
	 * 2, 3 and 4 and is stored as "four12"/"cred". 30 ends as "five30". 7 matches none, so it
	 * keeps the name, status and date left from 6 ("three6"/"agreen").
	 */
	class InsertDB implements Runnable
	{
		@Override
		public void run()
		{
			String selectQuery="";
			ContentValues values=new ContentValues();
			for(int i=1;i<=50;i++)
			{
				values.put("agentid",""+i);
				if(i==1)
				{
					values.put("agentname","oneee"+i);
					values.put("loginstatus","byellow");
					values.put("datereferred","02/02/2017 00:00:00");
				}
				if(i%2==0)
				{
					values.put("agentname","two"+i);
					values.put("loginstatus","byellow");
					values.put("datereferred","02/02/2017 00:00:00");
				}
				if(i%3==0)
				{
					values.put("agentname","three"+i);
					values.put("loginstatus","agreen");
					values.put("datereferred","31/01/2017 00:00:00");
				}
				if(i%4==0)
				{
					values.put("agentname","four"+i);
					values.put("loginstatus","cred");
					values.put("datereferred","30/01/2017 00:00:00");
				}
				if(i%5==0)
				{
					values.put("agentname","five"+i);
					values.put("loginstatus","cred");
					values.put("datereferred","01/02/2017 00:00:00");
				}
				selectQuery="SELECT DISTINCT * FROM tbl_connections where agentid="+i;
				RecordSet=dbConnect.executeQuery(selectQuery);
				Utilities.logE("selectQuery sub==>"+selectQuery);
				Utilities.logV("Record set count of sub==>" + RecordSet.getCount());
				if(RecordSet.getCount()==0)
				{
					Utilities.logV("Inside Insert==>");
					dbConnect.insertConnections(values);
				}
			}
		}
	}

	private void applyblur()
	{
		Connections connections=new Connections();
	}

	/**
	 * Fetches the connection list. onPreExecute runs on the main thread inside execute() and shows
	 * any stored rows at once, or sets firstTime to "yes" when the table is empty.
	 */
	class ConnectionTask extends AsyncTask<String,String,String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Cursor cursor=dbConnect.executeQuery("select * from tbl_connections");
			if(cursor.getCount()==0) {
				firstTime = "yes";
			}
			else
			{
				String selectQuery="SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) DESC";
				new ConnectionDb(selectQuery).execute("");
			}
		}
		@Override
		protected String doInBackground(String... params)
		{
			// doInBackground only builds and queues the request and then returns, so onPostExecute
			// closes the HUD without waiting for the server. Volley later delivers the reply on
			// the main thread, and ConnectionResponse parses it off that thread.
			StringRequest request = new StringRequest(Request.Method.POST, DortaNoPreferences.getAPI_URL(thisActivity)+"connectionlist.json",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ConnectionResponse con=new ConnectionResponse(response);
							con.execute();
						}
					},
					new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the HUD is closed after 200 ms; the list keeps whatever
							// rows were already stored.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (kud.isShowing()){
										kud.dismiss();
										MainActivityNew.frm_progress.setVisibility(View.GONE);
									}
								}
							}, 200);
						}
					}
			)
			{
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
					// The stored connection timestamp is not sent: every request uses "0"
					// alongside the saved API token.
					params.put("ctimestamp", "0");
					params.put("version", "1.1");
					Utilities.print("params===>" + params.keySet());
					return params;
				}
			};
			// The Volley cache is cleared first so the list is never served from a cached reply.
			// The retry policy allows a 20-second timeout and no retries.
			queue.getCache().clear();
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(request);
			return null;
		}
		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (kud.isShowing()){
						kud.dismiss();
						MainActivityNew.frm_progress.setVisibility(View.GONE);

					}
				}
			}, 200);
		}
	}
	/**
	 * Parses one server reply off the main thread. The fields keep the last values parsed, and
	 * onPostExecute reads status, connectionids and message from them.
	 */
	class ConnectionResponse extends AsyncTask<String,String,String>
	{
		String status="",connectionids="",connectiontimestamp="",agentname="",agentphone="",agentfirstname="",agenttitledb="";
		String agentlastname="",email="",datereferred="",lastlogin="",logins="",loginstatus="",message="";
		String imageurl="",status_description="";
		String agenttitle="",data="",agentid="";
		String response="";
		public ConnectionResponse(String response)
		{
			this.response=response;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... strings)
		{
			JSONObject jo;
			JSONArray ja;
			try
			{
				Utilities.print("===> Response con==>" + response);
				jo = new JSONObject(response);
				// Every top-level key is optional; a missing key leaves its field as "", so no
				// status branch runs in onPostExecute.
				if (jo.has("status"))
				{
					status = jo.getString("status");
					Utilities.print("===> status ==>" + status);
				}
				if (jo.has("status_description"))
				{
					status_description = jo.getString("status_description");
					Utilities.print("===> status_description ==>" + status_description);
				}
				if (jo.has("message"))
				{
					message = jo.getString("message");
					Utilities.print("===> status ==>" + message);
				}
				if (jo.has("agenttitle"))
				{
					agenttitle = jo.getString("agenttitle");
					Utilities.print("===> agenttitle ==>" + agenttitle);
				}
				if (jo.has("connectionids"))
				{
					connectionids = jo.getString("connectionids");
					Utilities.print("===> connectionids ==>" + connectionids);
				}
				if (jo.has("connectiontimestamp"))
				{
					connectiontimestamp = jo.getString("connectiontimestamp");
					Utilities.print("===> connectiontimestamp ==>" + connectiontimestamp);
					// Saves the server's timestamp for the connection list as soon as it is read.
					DortaNoPreferences.setConnectionTimeStamp(thisActivity, connectiontimestamp);
				}
				// "data" holds a JSON array of agents. Each element becomes one ContentValues row
				// containing only the keys present in that element.
				if (jo.has("data")) {
					data = jo.getString("data");
					Utilities.print("===> data ==>" + data);
					ja = new JSONArray(data);
					for (int datajsonchilds = 0; datajsonchilds < ja.length(); datajsonchilds++) {
						jo = new JSONObject();
						jo = ja.getJSONObject(datajsonchilds);
						ContentValues values = new ContentValues();
						if (jo.has("agentid")) {
							agentid = jo.getString("agentid");
							Utilities.print("===> agentid ==>" + agentid);
							values.put("agentid", agentid);
						}
						if (jo.has("agentname")) {
							agentname = jo.getString("agentname");
							// Name, first name, last name, title and email arrive base64 encoded
							// and are decoded before storing; phone, dates, login count, status
							// and image URL are stored as sent.
							agentname = Utilities.base64Decode(agentname);
							Utilities.print("===> agentnameConnectionList ==>" + agentname);
							values.put("agentname", agentname);
						}
						if (jo.has("agentfirstname")) {
							agentfirstname = jo.getString("agentfirstname");
							agentfirstname = Utilities.base64Decode(agentfirstname);
							Utilities.print("===> agentfirstname ==>" + agentfirstname);
							values.put("agentfirstname", agentfirstname);
						}
						if (jo.has("agentlastname")) {
							agentlastname = jo.getString("agentlastname");
							agentlastname = Utilities.base64Decode(agentlastname);
							Utilities.print("===> agentlastname ==>" + agentlastname);
							values.put("agentlastname", agentlastname);
						}
						if (jo.has("agentphone")) {
							agentphone = jo.getString("agentphone");
							Utilities.print("===> agentphoneConnectionList ==>" + agentphone);
							values.put("agentphone", agentphone);
						}
						if (jo.has("agenttitle")) {
							agenttitledb = jo.getString("agenttitle");
							agenttitledb=Utilities.base64Decode(agenttitledb);
							Utilities.print("===> agentphoneConnectionList ==>" + agenttitledb);
							values.put("agenttitle", agenttitledb);
						}
						if (jo.has("email")) {
							email = jo.getString("email");
							email = Utilities.base64Decode(email);
							Utilities.print("===> emailConnectionList ==>" + email);
							values.put("email", email);
						}
						if (jo.has("datereferred")) {
							datereferred = jo.getString("datereferred");
							Utilities.print("===> datereferred ==>" + datereferred);
							values.put("datereferred", datereferred);
						}
						if (jo.has("lastlogin")) {
							lastlogin = jo.getString("lastlogin");
							Utilities.print("===> lastlogin ==>" + lastlogin);
							values.put("lastlogin", lastlogin);
						}
						if (jo.has("logins"))
						{
							logins = jo.getString("logins");
							Utilities.print("===> logins ==>" + logins);
							values.put("logins", logins);
						}
						if (jo.has("loginstatus")) {
							loginstatus = jo.getString("loginstatus");
							Utilities.print("===> loginstatus ==>" + loginstatus);
							values.put("loginstatus", loginstatus);
						}
						if(jo.has("agenttitle")) {
							// Keeps the raw, undecoded title in a fragment field; with several
							// elements, the last one wins.
							agenttitle1=jo.getString("agenttitle");
						}
						if (jo.has("imageurl")) {
							imageurl = jo.getString("imageurl");
							Utilities.print("===> imageurl ==>" + imageurl);
							values.put("imageurl", imageurl);
						}

						// CONFLICT_REPLACE makes SQLite delete a row that clashes on a unique key
						// and insert the new one, so columns missing from this element are not
						// carried over from the old row.
						dbConnect.getWritableDatabase().insertWithOnConflict("tbl_connections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
			} catch (JSONException e)
			{
				// Parsing stops at the first bad element. Rows already inserted stay, and
				// onPostExecute still acts on any status read before the error.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String resData)
		{
			super.onPostExecute(resData);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (kud.isShowing()){
						kud.dismiss();
						MainActivityNew.frm_progress.setVisibility(View.GONE);
					}
				}
			}, 200);
			fromtext=false;
			// 200: removes rows the server no longer lists, then reloads the list from the table.
			if (status.equalsIgnoreCase("200"))
			{
				fromtext=false;
				if (!connectionids.equalsIgnoreCase("") && connectionids != null)
				{
					// The delete runs off the main thread on the serial executor, so it ends before
					// the reload queued below reads the table.
					AsyncTask.SERIAL_EXECUTOR.execute(new deleteReferAgent(connectionids));
				}
				// If the table already had rows when the task started, the reload runs only when
				// an adapter exists; the ConnectionDb started in ConnectionTask.onPreExecute
				// creates it when it finds rows. If the table started empty, the reload always
				// runs.
				if (firstTime.equalsIgnoreCase("no"))
				{
					if (adapter != null)
					{
						// Redraws the current rows at once; the ConnectionDb queued next then
						// replaces them with the updated table.
						adapter.notifyDataSetChanged();
						Utilities.logV("Connections notifyDataSetChanged===> ");
						String selectQuery="SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) DESC";
						new ConnectionDb(selectQuery).execute("");
					}
				}
				else
				{
					String selectQuery="SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) DESC";
					new ConnectionDb(selectQuery).execute("");
				}
			}
			// 400: the delete runs on a one-thread pool. shutdown still lets the submitted task
			// finish, and no further tasks are accepted.
			if (status.equalsIgnoreCase("400"))
			{
				if (!connectionids.equalsIgnoreCase("") && connectionids != null)
				{
					ExecutorService executor = Executors.newFixedThreadPool(1);
					executor.submit(new deleteReferAgent(connectionids));
					executor.shutdown();
				}
				// No ConnectionDb runs here, so dataset keeps its rows and notifyDataSetChanged
				// only redraws them. With no adapter yet, the not-found label is shown.
				if (adapter != null)
				{
				recyclerView.getRecycledViewPool().clear();
				adapter.notifyDataSetChanged();
				}
				else {
					recyclerView.setVisibility(View.GONE);
					lblNotFound.setVisibility(View.VISIBLE);
				}
			}
			if (status.equalsIgnoreCase("403"))
			{
				// 403: InvalidTokenKickout runs on its own thread with the reply's status and
				// message.
				Thread invalidTokenKickout = new Thread(new InvalidTokenKickout(thisActivity, status, message));
				invalidTokenKickout.start();
			}
		}
	}
	/**
	 * Walks every stored row. Each agentid not found in connectionids is deleted from
	 * tbl_connections, tbl_activity_alerts and tbl_reminders. For example, with connectionids
	 * "3,7" and local ids 3, 5 and 7, only 5's rows are removed from all three tables. The counts
	 * before and after are logged.
	 */
	class deleteReferAgent implements Runnable
	{
		String connectionids="";
		public deleteReferAgent(String connectionids)
		{
			this.connectionids=connectionids;
		}
		@Override
		public void run()
		{
			Cursor RecordSet=null;
			String deleteConnections="", deleteActivity="", deleteReminder="";
			int Countfirst=0,Countlast=0;
			RecordSet = dbConnect.executeQuery("select * from tbl_connections");
			Countfirst=RecordSet.getCount();
			Utilities.logV("Connections count first==>" + Countfirst);
			Utilities.print("Connections id======>" + connectionids);
			if(RecordSet.getCount()>0)
			{
				while(RecordSet!=null && RecordSet.moveToNext())
				{
					String connectionlistid=RecordSet.getString(RecordSet.getColumnIndex("agentid"));
					// connectionids is a comma separated list; an id is kept only if it is one of them.
					if(Utilities.listsId(connectionids, connectionlistid))
					{
						Utilities.print("Connections id====>IF==>" +connectionlistid);
					}
					else {
						Utilities.print("Connections id====>ELSE==>" +connectionlistid);
						deleteConnections="delete from tbl_connections where agentid="+connectionlistid;
						Utilities.print("Delete deleteConnections===>" + deleteConnections);
						dbConnect.executeUpdate(deleteConnections);
						deleteActivity="delete from tbl_activity_alerts where agentid="+connectionlistid;
						Utilities.print("Delete deleteActivity===>" + deleteActivity);
						dbConnect.executeUpdate(deleteActivity);
						deleteReminder="delete from tbl_reminders where agentid="+connectionlistid;
						Utilities.print("Delete deleteReminder===>" + deleteReminder);
						dbConnect.executeUpdate(deleteReminder);
					}
				}
			}
			Countlast=dbConnect.executeQuery("select * from tbl_connections").getCount();
			Utilities.logV("Connections count last==>" + Countlast);
		}
	}
	/**
	 * Runs one SELECT on a worker thread and shows the result. The HUD appears only when the
	 * refresh is neither typing-driven nor the first silent load.
	 */
	class ConnectionDb extends AsyncTask<String,String,String>
	{
		String selectQuery1="";
		// Filled on the worker thread and copied into dataset on the UI thread, so the list the
		// adapter reads changes only there.
		ArrayList<ConnectionBean> rows=new ArrayList<>();
		public ConnectionDb(String selectQuery)
		{
			selectQuery1=selectQuery;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(fromtext==false && isFirstTime==false) {
				kud.show();
				MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Every bean field is read by column name, so the query must return all of these
			// columns; each caller uses SELECT DISTINCT *.
			Cursor RecordSet=dbConnect.executeQuery(selectQuery1);
			Utilities.logE("selectQuery sub==>"+selectQuery1);
			Utilities.logV("Record set count of sub==>" + RecordSet.getCount());
			if(RecordSet.getCount()>0) {
				while (RecordSet != null && RecordSet.moveToNext())
				{
					ConnectionBean bean = new ConnectionBean();
					bean.agentid = RecordSet.getString(RecordSet.getColumnIndex("agentid"));
					bean.agentname = RecordSet.getString(RecordSet.getColumnIndex("agentname"));
					bean.agentfirstname = RecordSet.getString(RecordSet.getColumnIndex("agentfirstname"));
					bean.agentlastname = RecordSet.getString(RecordSet.getColumnIndex("agentlastname"));
					bean.agentphone = RecordSet.getString(RecordSet.getColumnIndex("agentphone"));
					bean.agenttitle = RecordSet.getString(RecordSet.getColumnIndex("agenttitle"));
					bean.email = RecordSet.getString(RecordSet.getColumnIndex("email"));
					bean.datereferred = RecordSet.getString(RecordSet.getColumnIndex("datereferred"));
					bean.lastlogin = RecordSet.getString(RecordSet.getColumnIndex("lastlogin"));
					bean.logins = RecordSet.getString(RecordSet.getColumnIndex("logins"));
					bean.loginstatus = RecordSet.getString(RecordSet.getColumnIndex("loginstatus"));
					bean.imageurl = RecordSet.getString(RecordSet.getColumnIndex("imageurl"));
					Utilities.logV("data.agentid===>" + bean.agentid + "agentphone==>" + bean.agentphone);
					rows.add(bean);
				}
				Log.e("record",""+rows.size());
			}
			// The test is on the SQL text. Only the login-count sort contains "logins"
			// ("lastlogin" lacks the trailing s), and its rows get show = 1. A search term
			// containing that word also sets the flag.
			if(selectQuery1.contains("logins"))
			{
				for(int k=0;k<rows.size();k++)
				{
					ConnectionBean data=rows.get(k);
					if(data.show==0)
					{
						data.show=1;
					}
					rows.set(k,data);
				}
			}
			// Only the date-picker query mentions datereferred, so only its rows get showdate = 1.
			if(selectQuery1.contains("datereferred"))
			{
				for(int k=0;k<rows.size();k++)
				{
					ConnectionBean data=rows.get(k);
					if(data.showdate==0)
					{
						data.showdate=1;
					}
					rows.set(k,data);
				}
			}
			FirstTimeEnter="yes";
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// The adapter is built over dataset, so it is cleared and refilled in place rather
			// than replaced; the notifyDataSetChanged below then shows the new rows.
			dataset.clear();
			dataset.addAll(rows);
			Utilities.logE("Array size "+dataset.size());
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (kud.isShowing()){
						kud.dismiss();
						MainActivityNew.frm_progress.setVisibility(View.GONE);
					}
				}
			}, 200);
			if(dataset.size()>0)
			{
				recyclerView.setVisibility(View.VISIBLE);
				lblNotFound.setVisibility(View.GONE);
				if(adapter==null) {
					Utilities.logE("adapter null==>");
					// The adapter is created once, over dataset, and later refreshes only notify
					// it. Item clicks read the row from dataset by position.
					adapter = new ConnectionsAdapter(thisActivity, dataset, new OnItemClickInterface() {
						@Override
						public void OnItemClick(int position) {
							// Ignores a click that comes within MainActivityNew.time_interval of
							// the previous one; the timestamp is static and shared across the host
							// screen.
							if (System.currentTimeMillis() - MainActivityNew.click_time_stamp < MainActivityNew.time_interval) {
								return;
							}
							MainActivityNew.click_time_stamp = System.currentTimeMillis();
							Utilities.hideKeypad(thisActivity, txtSearch);
							String agentid=dataset.get(position).agentid;
							String agentname=dataset.get(position).agentname;
							String agentphone=dataset.get(position).agentphone;
							String email=dataset.get(position).email;
							String agentTitle=dataset.get(position).agenttitle;
							String dateReferred=dataset.get(position).datereferred;
							String lastLogin=dataset.get(position).lastlogin;
							String logins=dataset.get(position).logins;
							String loginstaus=dataset.get(position).loginstatus;
							String imageurl=dataset.get(position).imageurl;
							Bundle bundle=new Bundle();
							bundle.putString("agentid",agentid);
							bundle.putString("agentname",agentname);
							bundle.putString("agentphone",agentphone);
							bundle.putString("agenttitle",agentTitle);
							bundle.putString("email",email);
							bundle.putString("datereferred",dateReferred);
							bundle.putString("lastlogin",lastLogin);
							bundle.putString("logins",logins);
							bundle.putString("loginstatus",loginstaus);
							bundle.putString("imageurl",imageurl);
							// Read every field before clearing the search, because setText("")
							// fires afterTextChanged, and that starts a ConnectionDb that refills
							// dataset when it ends.
							if(txtSearch.getText().length()>0)
							{
								txtSearch.setText("");
							}
							Bundle arguments=getArguments();
							// Forwards this fragment's "Reminder" argument, or null when there are
							// no arguments.
							bundle.putString("Reminder",arguments!=null ? arguments.getString("Reminder") : null);
							ConnectionsDetails cd=new ConnectionsDetails();
							cd.setArguments(bundle);
							// The details screen replaces this one on the back stack, so Back
							// returns here and reuses the cached view without a new fetch.
							MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
							FragmentTransaction fr=thisActivity.getFragmentManager().beginTransaction();
							fr.addToBackStack("Connections");
							fr.replace(R.id.frmRoot, cd, "ConnectionsDetails");
							fr.commit();
						}
					});
					recyclerView.getRecycledViewPool().clear();
					recyclerView.setAdapter(adapter);
					recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
					adapter.notifyDataSetChanged();
				}
				else {
					Utilities.logE("adapter not null==>");
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				// An empty result, including a search that matches nothing, hides the list and
				// shows the not-found label.
				recyclerView.setVisibility(View.GONE);
				lblNotFound.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inner dialog that picks a referral date, capped at today, and lists only connections
	 * referred on that day. It reads and writes the fragment's fields directly.
	 */
	public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			final DatePickerDialog dpd = new DatePickerDialog(thisActivity, this, year, month, day);

			dpd.getDatePicker().setMaxDate(new Date().getTime());
			dpd.getDatePicker().setMotionEventSplittingEnabled(true);

			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months run 0 to 11, so one is added before formatting.
			populateSetDate(year, monthOfYear+1, dayOfMonth);
		}

		/**
		 * Builds "dd/MM/yyyy 00:00:00" with zero padding. For example, 5 March 2017 gives
		 * "05/03/2017 00:00:00", and the label shows "05".
		 */
		public void populateSetDate(int year, int month, int day) {
			 if (day < 10) {
				lblDate.setText("0"+day);
				if (month < 10) {
					strDate=("0" + day + "/0" + month + "/" + year+" 00:00:00");
				}else{
					strDate=("0" + day + "/" + month + "/" + year+" 00:00:00");
				}
			} else {
				lblDate.setText(""+day);
				if (month < 10) {
					strDate=((day) + "/0" + month + "/" + year+" 00:00:00");
				}else{
					strDate=((day) + "/" + month + "/" + year+" 00:00:00");
				}
			}
			 sortType="cal";
			 // Clears show on the current beans and redraws them before the date query replaces
			 // them.
			 for(int k=0;k<dataset.size();k++)
			 {
				 ConnectionBean data=dataset.get(k);
				 if(data.show==1)
				 {
					 data.show=0;
				 }
				 dataset.set(k,data);
			 }
			 if(dataset.size()>0) {
				 adapter.notifyDataSetChanged();
			 }
			// Matches datereferred by exact text, so only rows stored in this same format, at
			// midnight, are returned.
			String selectQuery="SELECT DISTINCT * FROM tbl_connections where datereferred='"+strDate+"' ORDER BY datetime(datereferred) DESC";
			Utilities.logE("cal query "+selectQuery);
			new ConnectionDb(selectQuery).execute("");
		}
	}
	/**
	 * One listener class serves five views, dispatched by view id. Each view gets its own
	 * instance, so selectQuery is not shared between buttons.
	 */
	class Onclick implements View.OnClickListener
	{
		String selectQuery="";
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// The sort buttons show their own indicator circle, close the filter panel and do
			// nothing while the table is empty.
			case R.id.imgAtoZ:
				fromtext=false;
				MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
				TabSelect=true;
				atozimg.setVisibility(View.VISIBLE);
				loginimg.setVisibility(View.GONE);
				usageimg.setVisibility(View.GONE);
				frameLayoutfilter.setVisibility(View.GONE);
				if(TblRecordCount()>0) {
					recyclerView.getRecycledViewPool().clear();
					adapter.notifyDataSetChanged();
					sortType = "atoz";
					// Here the search text is trimmed before use, unlike in the TextWatcher, and
					// double quotes are doubled for the quoted LIKE pattern.
					String search = txtSearch.getText().toString().trim().replace("\"", "\"\"");
					if (search.equalsIgnoreCase("")) {
						// The first A-Z click (atozSort 0) lists Z to A and sets the toggle to 1;
						// the next click lists A to Z and sets it back to 0.
						if (atozSort == 0) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY agentname DESC";
							atozSort = 1;
						} else {
							atozSort = 0;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY agentname ASC";
						}
					}
					else
					{
						if (atozSort == 0) {
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY agentname DESC";
							atozSort = 1;
						} else {
							atozSort = 0;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY agentname ASC";
						}
					}
					// Clears show on the beans still on screen and redraws them before the new
					// query replaces them.
					for (int i = 0; i < dataset.size(); i++) {
						ConnectionBean cb = dataset.get(i);
						if (cb.show == 1) {
							cb.show = 0;
						}
						dataset.set(i, cb);
					}
					adapter.notifyDataSetChanged();
					new ConnectionDb(selectQuery).execute("");
				}
				break;
			case R.id.imgCalendar:
				fromtext=false;
				MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
				loginimg.setVisibility(View.VISIBLE);
				atozimg.setVisibility(View.GONE);
				usageimg.setVisibility(View.GONE);
				frameLayoutfilter.setVisibility(View.GONE);
				if(TblRecordCount()>0) {
					recyclerView.getRecycledViewPool().clear();
					adapter.notifyDataSetChanged();
					sortType = "cal";
					String search = txtSearch.getText().toString().trim().replace("\"", "\"\"");
					if (search.equalsIgnoreCase("")) {
						// calenderSelect starts at 0 and the initial list is already newest login
						// first, so the first click switches to oldest first.
						if (calenderSelect == 1) {
							calenderSelect = 0;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) DESC";
						} else {
							calenderSelect = 1;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY datetime(lastlogin) ASC";
						}
					} else {
						if (calenderSelect == 1) {
							calenderSelect = 0;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY datetime(lastlogin) DESC";
						} else {
							calenderSelect = 1;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY datetime(lastlogin) ASC";
						}
					}
					new ConnectionDb(selectQuery).execute("");
				}
				break;
			case R.id.imgColorSort:
				fromtext=false;
				MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
				usageimg.setVisibility(View.VISIBLE);
				atozimg.setVisibility(View.GONE);
				loginimg.setVisibility(View.GONE);
				frameLayoutfilter.setVisibility(View.GONE);
				if(TblRecordCount()>0) {
					recyclerView.getRecycledViewPool().clear();
					adapter.notifyDataSetChanged();
					sortType = "color";
					String search = txtSearch.getText().toString().trim().replace("\"", "\"\"");
					if (search.equalsIgnoreCase("")) {
						// colorSort starts at 0, so the first click orders by login count, lowest
						// first; the count column is cast to INTEGER so the order is numeric
						// rather than textual.
						if (colorSort == 1) {
							colorSort = 0;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY CAST(logins as INTEGER ) DESC";
							Utilities.print("hai"+ selectQuery);
						} else {
							colorSort = 1;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections ORDER BY CAST(logins as INTEGER ) ASC";
						}
					} else {
						if (colorSort == 1) {
							colorSort = 0;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY CAST(logins as INTEGER ) DESC";
						} else {
							colorSort = 1;
							selectQuery = "SELECT DISTINCT * FROM tbl_connections where agentname LIKE \"%" + search + "%\" ORDER BY CAST(logins as INTEGER ) ASC";
						}
					}
					new ConnectionDb(selectQuery).execute("");
				}
				break;
			case R.id.imgCancel:
				// Clearing the text fires afterTextChanged, which restores the search icon and
				// reloads the list with the current sort.
				txtSearch.setText("");
				break;
			case R.id.imgfilter:
				// The header is captured and blurred on every toggle, so the backdrop shows the
				// header as it looks at that moment. Opening the panel hides the bottom bar, and
				// closing it shows the bar again.
				TakeScreenShot(lnrHead);
				if(frameLayoutfilter.getVisibility()==View.VISIBLE)
				{
					frameLayoutfilter.setVisibility(View.GONE);
					heading.setVisibility(View.VISIBLE);
					MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
				}
				else
				{
					frameLayoutfilter.setVisibility(View.VISIBLE);
					heading.setVisibility(View.VISIBLE);  
					MainActivityNew.lnrBottomBar.setVisibility(View.GONE);
					applyblur();
				}
				break;
			}
		}
	}

}
