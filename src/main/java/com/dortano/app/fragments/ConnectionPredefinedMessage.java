/*
 * Shows the categories of pre-made messages for a connection and lets the user pick one before
 * moving on to choose a message. When online, CategoryTask posts the saved timestamp to the
 * server, and CategoryTaskTaskResponse writes the returned categories and their messages into two
 * SQLite tables, saves the new timestamp and drops local categories the server no longer lists.
 * CategoryList then reads tbl_category_list into the shared dataSet that the adapter shows, and
 * offline or after a failed request it reads the table directly. A tap stores the chosen category
 * in the fragment's fields, and the submit button passes it on to ConnectionChooseMessage in the
 * arguments bundle.
 */
package com.dortano.app.fragments;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.CategoryListAdapter;
import com.dortano.app.beans.CategoryListBean;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is predefine message list for connection list.
 */
public class ConnectionPredefinedMessage extends DortaNoFragment {
	/**
	 * Kept between calls of onCreateView, so inflating and init run only once per fragment
	 * instance, and coming back to this fragment reuses the same view, list and selection.
	 */
	View rootView;
	Activity thisActivity;
	DatabaseConnection dbConnect;
	TextView lblMessagetype, lblName, lblNotFound;
	RecyclerView recyclerView;
	Button btnSubmit;

	RequestQueue queue;
	Bundle b;
	/**
	 * Selection state set by the item click handler and read by the submit button; select still
	 * empty means no category has been picked.
	 */
	String type = "", select = "", sendcategoryid = "", sendcategoryname = "", sendsubcategoryids = "";
	/**
	 * One list shared by CategoryList, which fills it, the adapter, which shows it, and the click
	 * handler, which marks the chosen row through choosepos.
	 */
	ArrayList<CategoryListBean> dataSet = new ArrayList<CategoryListBean>();
	Cursor recordSet;

	/**
	 * Scratch values overwritten for each row CategoryList reads; only the bean built from them is
	 * kept.
	 */
	String CategoryID = "", CategoryName = "", CategoryModified = "", CategorySubID = "";
	CategoryListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.connections_choose_type_new, container, false);
			init(rootView);
		}

		return rootView;
	}

	void init(View v) {
		dbConnect = new DatabaseConnection(thisActivity);

		lblMessagetype = (TextView) v.findViewById(R.id.lblMessagetype);
		lblName = (TextView) v.findViewById(R.id.lblName);
		lblNotFound = (TextView) v.findViewById(R.id.lblNotFound);

		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);

		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new Onclick());

		// The arguments bundle is kept in b because submit later adds the selection to this same
		// bundle and hands it to the next fragment.
		b = this.getArguments();
		if (b != null) {
			type = b.getString("type");
			lblMessagetype.setText(type);
			lblName.setText(b.getString("agentname"));
		}

		// Online, the server sync runs first and the list is shown afterwards; offline, only
		// stored rows are shown, oldest modified first, with "Details not found!" when there are
		// none.
		if (Utilities.haveInternet(thisActivity)) {
			new CategoryTask().execute();
		} else {
			new CategoryList("select * from tbl_category_list ORDER BY datetime(modified) ASC", "Details not found!").execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
		MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);

		MainActivityNew.lblCurrentHeading.setText("Send Message");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * doInBackground only builds and queues a Volley request and returns at once; the reply comes
	 * through the listeners below, which start CategoryTaskTaskResponse or fall back to the stored
	 * list. The progress dialog lives in a shared static, so a new one opens only when none is
	 * held.
	 */
	class CategoryTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (DortaNoApplication.loading == null) {
				DortaNoApplication.loading = ProgressDialog.show(thisActivity, thisActivity.getResources().getString(R.string.popup_title), thisActivity.getResources().getString(R.string.popup_msg));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String POST_URL = DortaNoPreferences.getAPI_URL(thisActivity) + "custommessages.json";

			StringRequest stringRequest = new StringRequest(Request.Method.POST, POST_URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					new CategoryTaskTaskResponse(response).execute();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					// On a failed request the dialog is closed and the stored categories are shown,
					// as when offline.
					if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
						DortaNoApplication.loading.dismiss();
						DortaNoApplication.loading = null;
					}
					new CategoryList("select * from tbl_category_list ORDER BY datetime(modified) ASC", "Details not found!").execute();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
					// Sends the custommsgtimestamp saved from the previous successful response.
					params.put("timestamp", DortaNoPreferences.getCustomMsgTimeStamp(thisActivity));

					Utilities.print("===> timestamp ==>" + params.get("timestamp"));

					return params;
				}
			};
			// Clears the cache of the shared singleton queue before every sync, so this POST and
			// any other request on that queue cannot be answered from cache.
			queue.getCache().clear();
			// 20000 ms timeout with 0 retries: a single attempt, and a timeout goes straight to
			// the error listener.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(stringRequest);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Parses the reply and writes the database off the main thread, then makes the UI decisions in
	 * onPostExecute. Every field starts as "", so a key missing from the JSON leaves its field
	 * empty; for example, no status key means none of the status branches below runs.
	 */
	class CategoryTaskTaskResponse extends AsyncTask<String, String, String> {
		String status = "", status_description = "", message = "", categoryids = "", custommsgtimestamp = "", categorylist = "",
				categoryid = "", categoryname = "", modified = "", subcategoryids = "", subcategorylist = "", SubCategoryid = "",
				SubMessageid = "", SubMessage = "", Submodified = "";

		String response = "";

		public CategoryTaskTaskResponse(String res) {
			response = res;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				Utilities.print("===> Response ==>" + response);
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
				if (json.has("categoryids")) {
					categoryids = json.getString("categoryids");
					Utilities.print("===> categoryids ==>" + categoryids);
				}
				if (json.has("custommsgtimestamp")) {
					custommsgtimestamp = json.getString("custommsgtimestamp");
					Utilities.print("===> custommsgtimestamp ==>" + custommsgtimestamp);
					// The new timestamp is saved as soon as it is read, before any category rows
					// are written.
					DortaNoPreferences.setCustomMsgTimeStamp(thisActivity, custommsgtimestamp);
				}
				if (json.has("categorylist")) {
					categorylist = json.getString("categorylist");
					Utilities.print("===> categorylist ==>" + categorylist);
					// categorylist is read as a string first and then parsed again as a JSON
					// array.
					JSONArray jCategoryList = new JSONArray(categorylist);
					for (int i = 0; i < jCategoryList.length(); i++) {
						JSONObject jCate = new JSONObject();
						jCate = jCategoryList.getJSONObject(i);

						ContentValues cv_category = new ContentValues();

						if (jCate.has("categoryid")) {
							categoryid = jCate.getString("categoryid");
							Utilities.print("===> categoryid ==>" + categoryid);
							cv_category.put("categoryid", categoryid);
						}
						if (jCate.has("categoryname")) {
							// Category names, and below the message texts, arrive base64 encoded
							// and are stored already decoded.
							categoryname = Utilities.base64Decode(jCate.getString("categoryname"));
							Utilities.print("===> categoryname ==>" + categoryname);
							cv_category.put("categoryname", categoryname);
						}
						if (jCate.has("modified")) {
							modified = jCate.getString("modified");
							Utilities.print("===> modified ==>" + modified);
							cv_category.put("modified", modified);
						}
						if (jCate.has("subcategoryids")) {
							subcategoryids = jCate.getString("subcategoryids");
							Utilities.print("===> subcategoryids ==>" + subcategoryids);
							cv_category.put("subcategoryids", subcategoryids);
						}
						if (jCate.has("subcategorylist")) {
							subcategorylist = jCate.getString("subcategorylist");
							Utilities.print("===> subcategorylist ==>" + subcategorylist);

							// Each category's nested messages go to tbl_category_msg_list, one row
							// per message, before the category row itself is written.
							JSONArray jSubCategoryList = new JSONArray(subcategorylist);
							for (int j = 0; j < jSubCategoryList.length(); j++) {
								JSONObject jSubCate = new JSONObject();
								jSubCate = jSubCategoryList.getJSONObject(j);

								ContentValues cv_sub_category = new ContentValues();

								if (jSubCate.has("messageid")) {
									SubMessageid = jSubCate.getString("messageid");
									Utilities.print("===> SubMessageid ==>" + SubMessageid);
									cv_sub_category.put("messageid", SubMessageid);
								}
								if (jSubCate.has("categoryid")) {
									SubCategoryid = jSubCate.getString("categoryid");
									Utilities.print("===> SubCategoryid ==>" + SubCategoryid);
									cv_sub_category.put("categoryid", SubCategoryid);
								}
								if (jSubCate.has("message")) {
									SubMessage = Utilities.base64Decode(jSubCate.getString("message"));
									Utilities.print("===> SubMessage ==>" + SubMessage);
									cv_sub_category.put("message", SubMessage);
								}
								if (jSubCate.has("modified")) {
									Submodified = jSubCate.getString("modified");
									Utilities.print("===> Submodified ==>" + Submodified);
									cv_sub_category.put("modified", Submodified);
								}

								// With CONFLICT_REPLACE, a row that clashes with a unique or
								// primary key of the table replaces the stored row instead of
								// failing, so items sent again overwrite their old copies.
								dbConnect.getWritableDatabase().insertWithOnConflict("tbl_category_msg_list", null,
										cv_sub_category, SQLiteDatabase.CONFLICT_REPLACE);
							}
						}

						// Keys absent from the JSON object are simply left out of the
						// ContentValues, so those columns take the table's defaults.
						dbConnect.getWritableDatabase().insertWithOnConflict("tbl_category_list", null,
								cv_category, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
			} catch (JSONException e) {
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

			// Status codes arrive as strings and are compared as text.
			if (status.equalsIgnoreCase("403")) {
				// Kick the user out on an invalid token in a separate thread.
				Thread invalidTokenKickoutThread = new Thread(new InvalidTokenKickout(thisActivity, status, message));
				invalidTokenKickoutThread.start();
			}
			// Both 200 and 400 refresh the list, and the server's message becomes the text shown
			// when the table turns out empty.
			if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("400")) {

				// A non-empty categoryids is the list of ids to keep; any local category not in it
				// is removed along with its messages.
				if (!categoryids.equalsIgnoreCase("") && categoryids != null) {
					// The delete runs on the serial executor that CategoryList below also uses, so
					// it ends before the list query runs.
					Runnable worker = new deleteCategory(categoryids);
					AsyncTask.SERIAL_EXECUTOR.execute(worker);
				}

				new CategoryList("select * from tbl_category_list ORDER BY datetime(modified) ASC", message).execute();
			}
			if (status.equalsIgnoreCase("417")) {
				Utilities.showAlert(thisActivity, message);
			}

			// The count is only logged; the cursor is closed right away.
			Cursor recordSet = dbConnect.executeQuery("select * from tbl_category_list ORDER BY datetime(modified) DESC");
			Utilities.logV("Category Record set count==>" + recordSet.getCount());
			recordSet.close();
		}
	}

	/**
	 * Prunes local categories that are not in the id list, deleting each from tbl_category_list
	 * and its messages from tbl_category_msg_list.
	 */
	class deleteCategory implements Runnable {
		String categoryids = "";

		public deleteCategory(String id) {
			categoryids = id;
		}

		@Override
		public void run() {

			String strQuery = "select * from tbl_category_list";

			Cursor localCursor = dbConnect.executeQuery(strQuery);
			Utilities.logV("Connections count==>" + localCursor.getCount());

			String deleteQuery = "";

			Utilities.print("categoryids======>" + categoryids);

			// With no local rows there is nothing to compare, so nothing is deleted and the
			// adapter is not refreshed.
			if (localCursor.getCount() > 0) {
				while (localCursor != null && localCursor.moveToNext()) {

					// Example: categoryids "1,3" with local rows 1, 2 and 3 keeps 1 and 3 and
					// deletes category 2 with all of its messages.
					String categoryid = localCursor.getString(localCursor.getColumnIndex("categoryid"));

					// categoryids is a comma separated list; a local id is kept only when it
					// equals one of them.
					if (Utilities.listsId(categoryids, categoryid)) {

						Utilities.print("categoryids====>IF==>" + categoryid);

					} else {
						Utilities.print("categoryids====>ELSE==>" + categoryid);

						// deleteQuery is only printed; the delete itself passes categoryid as a
						// bound argument.
						deleteQuery = "delete from tbl_category_list where categoryid=" + categoryid;

						Utilities.print("Delete deleteCategory===>" + deleteQuery);

						dbConnect.getWritableDatabase().delete("tbl_category_list", "categoryid=?", new String[]{categoryid});

						deleteQuery = "delete from tbl_category_msg_list where categoryid=" + categoryid;

						Utilities.print("Delete deleteCategory===>" + deleteQuery);

						dbConnect.getWritableDatabase().delete("tbl_category_msg_list", "categoryid=?", new String[]{categoryid});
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
			localCursor.close();
		}
	}


	/**
	 * Reads the rows of strQuery into dataSet in the order the query gives (every caller orders by
	 * datetime(modified) ascending) and then shows either the list or the message.
	 */
	class CategoryList extends AsyncTask<String, String, String> {
		String strQuery = "", message = "";

		public CategoryList(String str, String msg) {
			strQuery = str;
			message = msg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// dataSet is emptied on the main thread before the background read refills it from
			// scratch, so repeated runs do not stack duplicates.
			dataSet.clear();
		}

		@Override
		protected String doInBackground(String... params) {

			recordSet = dbConnect.executeQuery(strQuery);
			Utilities.print("Local tbl count Count strQuery" + strQuery);

			while (recordSet != null && recordSet.moveToNext()) {
				CategoryID = recordSet.getString(recordSet.getColumnIndex("categoryid"));
				CategoryName = recordSet.getString(recordSet.getColumnIndex("categoryname"));
				CategoryModified = recordSet.getString(recordSet.getColumnIndex("modified"));
				CategorySubID = recordSet.getString(recordSet.getColumnIndex("subcategoryids"));

				CategoryListBean bean = new CategoryListBean();
				bean.CategoryID = CategoryID;
				bean.CategoryName = CategoryName;
				bean.CategoryModified = CategoryModified;
				bean.CategorySubID = CategorySubID;

				dataSet.add(bean);
			}
			if (recordSet != null)
				recordSet.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Closes the dialog held in Utilities.loading; the one CategoryTask opens is held in
			// DortaNoApplication.loading and is closed on the response and error paths.
			if (Utilities.loading != null && Utilities.loading.isShowing()) {
				Utilities.loading.dismiss();
				Utilities.loading = null;
			}

			if (dataSet.size() > 0) {

				recyclerView.setVisibility(View.VISIBLE);
				lblNotFound.setVisibility(View.GONE);
				// The adapter is created on the first non-empty result; later runs only notify it,
				// since it holds the same dataSet list.
				if (adapter == null) {
					adapter = new CategoryListAdapter(thisActivity, dataSet, new OnItemClickInterface() {
						@Override
						public void OnItemClick(int position) {
							String categoryid = dataSet.get(position).CategoryID;
							String categoryname = dataSet.get(position).CategoryName;

							select = categoryname;
							sendcategoryid = categoryid;
							sendcategoryname = categoryname;
							sendsubcategoryids = dataSet.get(position).CategorySubID;

							Utilities.print("categoryid===>" + categoryid + "categoryname===>" + categoryname);

							Utilities.print("sendsubcategoryids===>" + sendsubcategoryids);

							// Single selection: any row marked 1 is reset to 0 and then the tapped
							// row is marked. For example, with row 0 marked, tapping row 2 leaves
							// only row 2 at 1.
							for (int i = 0; i < dataSet.size(); i++) {
								CategoryListBean listBean = dataSet.get(i);
								if (listBean.choosepos == 1) {
									listBean.choosepos = 0;
								}
							}
							dataSet.get(position).choosepos = 1;

							adapter.notifyDataSetChanged();
						}
					});

					recyclerView.setAdapter(adapter);
					recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// With no rows, the list is hidden and the message passed in is shown, either
				// "Details not found!" or the server's message.
				recyclerView.setVisibility(View.GONE);
				lblNotFound.setVisibility(View.VISIBLE);
				lblNotFound.setText(message);
			}
		}
	}

	/**
	 * Handles the submit button, which needs both a connection and a chosen category before it
	 * moves to ConnectionChooseMessage.
	 */
	class Onclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnSubmit:
					if (Utilities.haveInternet(thisActivity)) {
						if (!select.equalsIgnoreCase("")) {
							// The selection is added to the bundle this fragment received, so the
							// next fragment also gets type and agentname.
							b.putString("select", select);
							b.putString("categoryid", sendcategoryid);
							b.putString("categoryname", sendcategoryname);
							b.putString("subcategoryids", sendsubcategoryids);

							ConnectionChooseMessage fragment = new ConnectionChooseMessage();
							fragment.setArguments(b);

							MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							// Added to the back stack so Back returns here, where onCreateView
							// reuses rootView and shows the list and selection again.
							ft.addToBackStack("ConnectionChooseMessage");
							ft.replace(R.id.frmRoot, fragment, "ConnectionChooseMessage");
							ft.commit();
						} else {
							Utilities.showAlert(thisActivity, "Please select pre-made message type");
						}
					} else {
						Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
					}
					break;
			}
		}
	}

}
