/*
 * Lists saved audio recordings from the tbl_record_list table, keeping only rows whose mp3 file
 * still exists under the app's external cache directory. On first view creation a background task
 * reads the table and filters the rows against the folder listing. The UI thread then copies the
 * rows into dataset, which the adapter displays, and tapping a row opens RecordPreview. Deleting
 * goes through onRecordDelete, which toggles per-row flags or confirms and removes the checked
 * rows, then reloads the list. Visibility of MainActivity's shared header views is switched in
 * onResume, onPause and after each load.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivity;
import com.dortano.app.R;
import com.dortano.app.adapter.RecordListAdapter;
import com.dortano.app.beans.RecordBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoFragment;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordList extends DortaNoFragment {
    /**
     * Cached root view; while it is non-null, onCreateView returns it instead of inflating again.
     */
    View recordview;
    Activity thisActivity;
    RecordListAdapter adapter;
    RecyclerView recyclerView;
    DatabaseConnection dbConnect;
    Bundle bundle;
    TextView lblNotFound;

    /**
     * Backing list handed to the adapter by reference, so it is only changed in place and never
     * reassigned.
     */
    ArrayList<RecordBean> dataset = new ArrayList<>();
    /**
     * recordId strings of the rows checked for deletion, rebuilt on each onRecordDelete call.
     */
    ArrayList<String> deleteset = new ArrayList<>();

    // Constants
    private static final String AUDIO_RECORDER_FOLDER = "BBDashboard";
    /**
     * Together with the folder above, recordings are found at <external
     * cache>/BBDashboard/Recorded/<recordname>.mp3, both when filtering and when deleting.
     */
    private static final String RECORDED_FOLDER = "Recorded";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // Inflation and init run only the first time, so returning from the back stack reuses the
        // view and does not query the table again.
        if (recordview == null) {
            recordview = inflater.inflate(R.layout.record_list, container, false);
            init(recordview);
        }
        return recordview;
    }

    void init(View recordview) {
        bundle = getArguments();
        recyclerView = recordview.findViewById(R.id.recyclerView);
        lblNotFound = recordview.findViewById(R.id.lblNotFound);
        recyclerView.setHasFixedSize(true);
        dbConnect = new DatabaseConnection(thisActivity);
        // Every row is loaded here; rows whose file is missing are dropped later in
        // doInBackground.
        final String selectQuery = "SELECT DISTINCT * FROM tbl_record_list";
        RecordListDb recordListDb = new RecordListDb(selectQuery);
        recordListDb.execute("");

    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.lnrTop.setVisibility(View.VISIBLE);
        MainActivity.lblHome.setText("Record List");
        // The delete icon is shown only when rows are loaded; onPostExecute sets it the same way
        // after each load.
        if (dataset.size() > 0) {
            MainActivity.imgDelete.setVisibility(View.VISIBLE);
        }
        try {
            MainActivity.imgBack.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the shared delete icon so it does not stay visible on the next screen.
        MainActivity.imgDelete.setVisibility(View.GONE);
        try {
            MainActivity.imgBack.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * With "no" (any case), every row whose show is 0 becomes 1. With any other value, the ids of
     * rows whose check is 1 are collected. If none are checked, show is reset from 1 to 0 on every
     * row. If some are checked, deletion waits for the user's confirmation. For example, with
     * check values 1, 0, 1, deleteset holds the first and third ids and the dialog appears.
     */
    public void onRecordDelete(String selectyes) {
        deleteset.clear();
        boolean flag = false;
        if (selectyes.equalsIgnoreCase("no")) {
            for (int a = 0; a < dataset.size(); a++) {
                RecordBean beans = dataset.get(a);
                if (beans.show == 0) {
                    beans.show = 1;
                }
                // Stores the same bean object back; the change is already visible through the
                // reference.
                dataset.set(a, beans);
            }
            adapter.notifyDataSetChanged();
        } else {
            for (int a = 0; a < dataset.size(); a++) {
                RecordBean beans = dataset.get(a);
                if (beans.check == 1) {
                    deleteset.add(beans.recordId);
                    flag = true;
                }
            }
            if (!flag) {
                for (int a = 0; a < dataset.size(); a++) {
                    RecordBean beans = dataset.get(a);
                    if (beans.show == 1) {
                        beans.show = 0;
                    }
                    dataset.set(a, beans);
                }
                adapter.notifyDataSetChanged();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity);
                alertDialogBuilder.setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Deletion runs only from the OK button; Cancel leaves deleteset and the
                        // rows unchanged.
                        deleteTask();
                        dialog.cancel();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                }).setCancelable(false).setMessage("Are you sure, you want to delete the selected records?").create().show();

            }
        }
    }

    /**
     * Runs on the UI thread. For each collected id, it reads the row's recordname, deletes the
     * matching mp3, and then deletes the table row.
     */
    private void deleteTask(){
        String recordName = "";
        for (int a = 0; a < deleteset.size(); a++) {
            final String selectQuery = "select * FROM tbl_record_list where recordid=" + deleteset.get(a);
            final Cursor cursor = dbConnect.executeQuery(selectQuery);
            Utilities.logE("selectQuery sub==>" + selectQuery);
            Utilities.logV("Record set count of sub==>" + cursor.getCount());
            if (cursor.getCount() > 0) {
                while (cursor != null) {
                    if (!cursor.moveToNext())
                        break;
                    // The last name read is kept. For example, the name "take1" becomes the path
                    // .../BBDashboard/Recorded/take1.mp3 below.
                    recordName = cursor.getString(cursor.getColumnIndex("recordname"));
                }
            }
            cursor.close();
            File externalCacheDirectory = DortaNoApplication.getAppContext().getExternalCacheDir();
            String path = externalCacheDirectory.getAbsolutePath() + File.separator +
                    AUDIO_RECORDER_FOLDER + File.separator + RECORDED_FOLDER + File.separator + recordName + ".mp3";
            File file = new File(path);
            if (file.exists())
                file.delete();
            // The row is deleted after its file, so the file path can still be built from the name
            // read above.
            final String deleteQuery = "delete FROM tbl_record_list where recordid=" + deleteset.get(a);
            dbConnect.executeUpdate(deleteQuery);
        }
        // The reload builds new beans through onPostExecute, so flag changes made on the old rows
        // do not carry over.
        final String selectQuery = "SELECT DISTINCT * FROM tbl_record_list";
        RecordListDb recordListDb = new RecordListDb(selectQuery);
        recordListDb.execute("");
        // The alert is shown right after the reload starts, not after it finishes.
        Utilities.showAlert(thisActivity, "File deleted successfully!");
    }


    //RecordList DB
    class RecordListDb extends AsyncTask<String, String, String> {
        /**
         * Query run by doInBackground, set once through the constructor.
         */
        String selectQuery = "";
        // Filled on the worker thread; only the UI thread copies it into dataset, the adapter's list.
        ArrayList<RecordBean> rows = new ArrayList<>();

        public RecordListDb(String selectQuery) {
            this.selectQuery = selectQuery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Turns each cursor row into a RecordBean and keeps it only if the Recorded folder holds a
         * file named recordName + ".mp3". The folder is listed again for every row.
         */
        @Override
        protected String doInBackground(String... params) {
            final Cursor cursor = dbConnect.executeQuery(selectQuery);
            Utilities.logE("selectQuery sub==>" + selectQuery);
            Utilities.logV("Record set count of sub==>" + cursor.getCount());
            if (cursor.getCount() > 0) {
                while (cursor != null) {
                    if (!cursor.moveToNext())
                        break;
                    final RecordBean beans = new RecordBean();
                    beans.recordId = cursor.getString(cursor.getColumnIndex("recordid"));
                    beans.recordName = cursor.getString(cursor.getColumnIndex("recordname"));
                    beans.recordDuration = cursor.getString(cursor.getColumnIndex("recordduration"));
                    beans.recordDate = cursor.getString(cursor.getColumnIndex("recorddate"));
                    beans.recordDisplay = cursor.getString(cursor.getColumnIndex("recorddisplay"));
                    beans.recordurl = cursor.getString(cursor.getColumnIndex("recordurl"));
                    File externalCacheDirectory = DortaNoApplication.getAppContext().getExternalCacheDir();
                    String path = externalCacheDirectory.getPath() + File.separator +
                            AUDIO_RECORDER_FOLDER + File.separator + RECORDED_FOLDER;
                    String[] arr = new File(path).list();
                    // The folder may be missing, e.g. after the cache was cleared
                    if (arr == null)
                        continue;
                    List<String> arrlis = Arrays.asList(arr);
                    // The name must match exactly, including the ".mp3" suffix and letter case.
                    if (arrlis.contains(beans.recordName+".mp3")) {
                        rows.add(beans);
                    }
                }
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // The list is cleared first, so a reload replaces the rows instead of appending to them.
            dataset.clear();
            dataset.addAll(rows);
            Utilities.logE("Array size "+dataset.size());
            if (dataset.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);
                MainActivity.imgDelete.setVisibility(View.VISIBLE);
                // The adapter is created on the first non-empty load and keeps the dataset
                // reference. Later loads only notify it.
                if (adapter == null) {
                    adapter = new RecordListAdapter(thisActivity, dataset, new OnItemClickInterface() {
                        @Override
                        public void OnItemClick(int position) {
                            // The fragment's own argument bundle is filled with the tapped row's
                            // recordurl and reused as RecordPreview's arguments.
                            bundle.putString("selectedFileName", dataset.get(position).recordurl);
                            bundle.putString("saved", "yes");
                            RecordPreview recordPreview = new RecordPreview();
                            recordPreview.setArguments(bundle);
                            MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                            // Adding the transaction to the back stack lets Back return here,
                            // where the cached view is shown without a reload.
                            transaction.addToBackStack("RecordPreview");
                            transaction.replace(R.id.frmRoot, recordPreview, "RecordPreview");
                            transaction.commit();
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    // The layout manager is set once, together with the adapter.
                    recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // When no rows remain, the list and delete icon are hidden and the not-found label
                // is shown.
                MainActivity.imgDelete.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.VISIBLE);
            }

        }

    }

}
