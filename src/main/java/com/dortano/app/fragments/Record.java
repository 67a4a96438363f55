/*
 * Offers two rows, record new and saved messages, and each opens its screen in MainActivity's
 * frmRoot. init copies "agentid" from the arguments, or keeps "" if it is absent. onClick builds a
 * fresh bundle with that id on each tap, picks the fragment and back-stack tag from the tapped
 * row's id, and commits a replace. onResume and onPause switch MainActivity's back image on and
 * off, so it responds only while this screen is in front.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortano.app.MainActivity;
import com.dortano.app.R;

/**
 * Voice message screen for one agent: record a new message (RecordingMessage) or pick a saved
 * one (RecordList). Each gets a bundle holding "agentid", which both write into and hand on to
 * RecordPreview. RecordPreview comes back here by the back-stack name "Record". Runs inside
 * MainActivity, whose header the record screens drive.
 */
public class Record extends Fragment {

    View rootView;
    Activity thisActivity;
    LinearLayout lnrRecordNew, lnrSavedMessages;
    String agentid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.record, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {
        lnrRecordNew = v.findViewById(R.id.lnrRecordNew);
        lnrSavedMessages = v.findViewById(R.id.lnrSavedMessages);
        lnrRecordNew.setOnClickListener(new Onclick());
        lnrSavedMessages.setOnClickListener(new Onclick());

        Bundle args = getArguments();
        if (args != null && args.containsKey("agentid")) {
            agentid = args.getString("agentid");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.lnrTop.setVisibility(View.VISIBLE);
        MainActivity.lblHome.setText("Voice Message");
        // Any exception from changing the shared back image is printed and ignored, so onResume
        // still completes.
        try {
            MainActivity.imgBack.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Undoes onResume, so the back image stops responding once another screen covers this
            // one.
            MainActivity.imgBack.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new bundle is built for each tap. Whatever one child screen writes into its bundle
            // therefore does not carry over to the next screen opened from here.
            Bundle bundle = new Bundle();
            bundle.putString("agentid", agentid);
            Fragment fragment;
            String tag;
            switch (v.getId()) {
                case R.id.lnrRecordNew:
                    fragment = new RecordingMessage();
                    tag = "RecordingMessage";
                    break;
                case R.id.lnrSavedMessages:
                    fragment = new RecordList();
                    tag = "RecordList";
                    break;
                default:
                    // Taps on any other view return before a transaction is started.
                    return;
            }
            fragment.setArguments(bundle);

            MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The same tag serves as both the back-stack name and the fragment tag, e.g.
            // "RecordList" for the saved-messages row.
            transaction.addToBackStack(tag);
            transaction.replace(R.id.frmRoot, fragment, tag);
            transaction.commit();
        }
    }
}
