/*
 * Shows the saved messages of one category from the local database and sends the one the user
 * taps. onCreateView inflates the layout once and runs init, which copies type, contact and
 * categoryid from the arguments and starts MessageList. That task fills dataSet on a background
 * thread, and its onPostExecute shows the rows through SubCategoryListAdapter. A tap on a row
 * stores its text in select and marks that row, and the submit button passes select to
 * sendMessage, which picks the messaging or mail app by type. select stays empty until a row is
 * tapped, so submitting before then only shows an alert.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.dortano.app.adapter.SubCategoryListAdapter;
import com.dortano.app.beans.CategoryMsgBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.Utilities;

import java.util.ArrayList;

/**
 * Lists the pre-made messages of the category chosen in ConnectionPredefinedMessage (stored in
 * tbl_category_msg_list by that screen) and sends the chosen one to the connection: by the
 * messaging app for type "Text", by the mail app for type "Email".
 */
public class ConnectionChooseMessage extends Fragment {

    View rootView;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    TextView lblMessagetype, lblName, lblNotFound;
    RecyclerView recyclerView;
    Button btnSubmit;
    Bundle b;
    /**
     * All four start empty, not null. type, contact and categoryid stay empty when the bundle
     * lacks their key, and select stays empty until a row is tapped, which is what the submit
     * check tests.
     */
    String type = "", contact = "", categoryid = "", select = "";
    /**
     * MessageList clears and refills this list, and the adapter is given this same object. Refills
     * are therefore seen by the adapter after notifyDataSetChanged without building a new one.
     */
    ArrayList<CategoryMsgBean> dataSet = new ArrayList<CategoryMsgBean>();
    SubCategoryListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // Kept once inflated, so the chosen message is still marked when coming back.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.connections_choose_message_new, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {
        dbConnect = new DatabaseConnection(thisActivity);

        lblMessagetype = v.findViewById(R.id.lblMessagetype);
        lblName = v.findViewById(R.id.lblName);
        lblNotFound = v.findViewById(R.id.lblNotFound);
        recyclerView = v.findViewById(R.id.recyclerView);
        btnSubmit = v.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new Onclick());

        // Only keys that are present are copied, so a missing key leaves its field empty.
        // categoryname and agentname are set without a check and show nothing when absent, because
        // Bundle.getString returns null for a missing key.
        b = getArguments();
        if (b != null) {
            if (b.containsKey("type")) {
                type = b.getString("type");
            }
            if (b.containsKey("contact")) {
                contact = b.getString("contact");
            }
            if (b.containsKey("categoryid")) {
                categoryid = b.getString("categoryid");
            }
            lblMessagetype.setText(b.getString("categoryname"));
            lblName.setText(b.getString("agentname"));
        }

        // Started after categoryid is set, because the query binds it as its only argument.
        new MessageList().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are shared views of MainActivityNew. They are set again on every return, even when
        // rootView was kept and init did not run.
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);

        MainActivityNew.lblCurrentHeading.setText("Send Message");
    }

    /**
     * Reads the category's messages from the local table into dataSet, oldest first.
     */
    class MessageList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptied on the main thread before the background read adds rows, so a second run
            // does not append duplicates to the shown list.
            dataSet.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            Cursor recordSet = dbConnect.getReadableDatabase().rawQuery(
                    "select * from tbl_category_msg_list where categoryid=? ORDER BY datetime(modified) ASC",
                    new String[]{categoryid});
            while (recordSet.moveToNext()) {
                CategoryMsgBean bean = new CategoryMsgBean();
                // Only the message column is copied into each bean; the other columns of the row
                // are not read.
                bean.SubCategoryMessage = recordSet.getString(recordSet.getColumnIndex("message"));
                dataSet.add(bean);
            }
            recordSet.close();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // When the category has no stored messages, the list is hidden and lblNotFound is
            // shown instead.
            if (dataSet.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);
                // The adapter is built only on the first load. Later loads reuse it and only
                // notify it, since it holds dataSet itself.
                if (adapter == null) {
                    adapter = new SubCategoryListAdapter(thisActivity, dataSet, new OnItemClickInterface() {
                        @Override
                        public void OnItemClick(int position) {
                            // select holds the message text, not the position, so submit sends the
                            // text of the row tapped last.
                            select = dataSet.get(position).SubCategoryMessage;

                            // Only one row is marked: choosepos 1 on the tapped row, 0 elsewhere.
                            for (int i = 0; i < dataSet.size(); i++) {
                                dataSet.get(i).choosepos = 0;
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
                recyclerView.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

    class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // Comparing with "" is an emptiness check: no row has been tapped yet.
                    if (select.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Please select a message");
                    } else {
                        sendMessage(select);
                    }
                    break;
            }
        }
    }

    /**
     * Hands the chosen text to the messaging app for "Text" and to the mail app for "Email",
     * addressed to the contact.
     */
    void sendMessage(String message) {
        // type is compared without regard to case, so "text" also matches. Any type other than
        // Text or Email makes submit do nothing once a message is chosen.
        if (type.equalsIgnoreCase("Text")) {
            // The smsto: URI addresses the contact, and the sms_body extra carries the chosen text
            // as the draft for the messaging app.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact));
            intent.putExtra("sms_body", message);
            startActivity(Intent.createChooser(intent, "Send message..."));
        } else if (type.equalsIgnoreCase("Email")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            // EXTRA_EMAIL takes an array of addresses, so the single contact is wrapped in one.
            // The subject is always the fixed word "Message".
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Message");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
    }
}
