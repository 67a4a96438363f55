/*
 * Offers a standard row and a custom row, plus a submit button that opens the matching reminder
 * screen. init loads the arguments into bundle, or a new empty one when none were given, and
 * copies "reminders" into "reminder" on that same object. Tapping a row marks it and sets select.
 * Submit picks the fragment and back-stack tag from select, or shows an alert and stays on this
 * screen when nothing was chosen.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.Utilities;

/**
 * Lets the user choose the kind of reminder to set for a connection: a standard follow-up
 * (ReminderStandardMessage) or a custom task (RemindersCreateTask). Both get this screen's
 * arguments ("type" = "Reminder", "agentid", "agentname", "datereferred", "reminders").
 */
public class ReminderSelectMessage extends Fragment {

    View rootView;
    Activity thisActivity;
    LinearLayout lnrStandard, lnrCustom;
    ImageView imgStandard, imgCustom;
    TextView lblName;
    Button btnSubmit;
    Bundle bundle;
    /**
     * select is "", "standard" or "custom"; submit compares it without regard to case.
     */
    String select = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.reminders_select_message, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {
        lnrStandard = v.findViewById(R.id.lnrStandard);
        lnrCustom = v.findViewById(R.id.lnrCustom);
        imgStandard = v.findViewById(R.id.imgStandard);
        imgCustom = v.findViewById(R.id.imgCustom);
        lblName = v.findViewById(R.id.lblName);
        btnSubmit = v.findViewById(R.id.btnSubmit);

        lnrStandard.setOnClickListener(new Onclick());
        lnrCustom.setOnClickListener(new Onclick());
        btnSubmit.setOnClickListener(new Onclick());

        bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // ConnectionsDetails sends the reminder value as "reminders"; RemindersCreateTask reads it
        // as "reminder".
        if (bundle.containsKey("reminders")) {
            // The "reminders" key is kept, so both keys hold the same value. When "reminders" is
            // absent, no "reminder" key is added.
            bundle.putString("reminder", bundle.getString("reminders"));
        }
        lblName.setText(bundle.getString("agentname"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen returns, it shows the shared header with the back image in place
        // of the home image.
        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.lblCurrentHeading.setText("Reminders");
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.VISIBLE);
    }

    /**
     * Resets both radio images, so at most one looks selected after the caller marks the tapped
     * row.
     */
    private void radiosSelect() {
        imgStandard.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
        imgCustom.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
    }

    class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lnrStandard:
                    radiosSelect();
                    imgStandard.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    select = "standard";
                    break;
                case R.id.lnrCustom:
                    radiosSelect();
                    imgCustom.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    select = "custom";
                    break;
                case R.id.btnSubmit:
                    Fragment fragment;
                    String tag;
                    if (select.equalsIgnoreCase("standard")) {
                        fragment = new ReminderStandardMessage();
                        tag = "ReminderStandardMessage";
                    } else if (select.equalsIgnoreCase("custom")) {
                        fragment = new RemindersCreateTask();
                        tag = "RemindersCreateTask";
                    } else {
                        Utilities.showAlert(thisActivity, "Please choose your Reminder option!");
                        // This break leaves the switch, so no fragment is set up and no
                        // transaction is committed until a row has been chosen.
                        break;
                    }
                    // Both target screens get the same bundle object, including the copied
                    // "reminder" key.
                    fragment.setArguments(bundle);

                    MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The tag serves as both the back-stack name and the fragment tag.
                    transaction.addToBackStack(tag);
                    transaction.replace(R.id.frmRoot, fragment, tag);
                    transaction.commit();
                    break;
                default:
                    break;
            }
        }
    }
}
