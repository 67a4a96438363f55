/*
 * Shows one switch for the notification setting: init reads its state from DortaNoPreferences
 * once, when the view is first inflated, and each toggle writes it straight back. onResume runs on
 * every return to the screen and resets the header, bottom bar and logos that MainActivityNew
 * holds in static fields, which other screens also change.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoPreferences;

/**
 * Settings screen: shows the notification setting that trendingcenter.json stores as
 * notification_settings. "1" is on, any other value off. A change is stored locally only.
 */
public class Settings extends Fragment {

    View rootView;
    Activity thisActivity;
    Switch switchNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The view is inflated and wired only once per fragment instance; a later onCreateView
        // returns the cached view with its listener still attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.settings, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {
        switchNotification = v.findViewById(R.id.switchNotification);

        MainActivityNew.imgshare.setVisibility(View.GONE);

        // The state is set before the listener is attached, so loading it does not write it back.
        // Nothing stored reads as "", which leaves the switch off.
        switchNotification.setChecked(DortaNoPreferences.getNotificationState(thisActivity).equalsIgnoreCase("1"));
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DortaNoPreferences.setNotificationState(thisActivity, isChecked ? "1" : "0");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
        // The font is loaded from assets again on each resume.
        Typeface type = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(type);
        MainActivityNew.lblCurrentHeading.setText(" Hub");
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.GONE);
        MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHubLogo.setVisibility(View.GONE);
    }
}
