/*
 * Shows a splash layout for three seconds and then routes by the stored activation flag. "yes"
 * goes to `AgentHome`, "no" to `Verification`, and any other value to `SignInFragment`, each
 * replacing this fragment in `frmRoot`. `init` starts the timer, creates the database connection
 * and probes the database file. `onDestroy` removes the pending runnable so routing does not fire
 * after the fragment is gone.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortano.app.MainActivity;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;

public class SplashFragment extends Fragment {

    View rootView;
    Activity thisActivity;
    Handler handler;
    Runnable runnable;
    DatabaseConnection dbConnect;
    /**
     * Delay in milliseconds before `LoginFlow` runs.
     */
    private static int SPLASH_TIME_OUT = 3000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.splash, container, false);
            init(rootView);
        }


        return rootView;
    }

    void init(View rootView) {

        try {

            // Here the token is only logged; unlike the sign-in screen, it is not saved to
            // preferences.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("Firbase id login", "Refreshed token: " + refreshedToken);

        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                LoginFlow();

            }
        };
        // The `Handler` is created on the main thread in `onCreateView`, so `LoginFlow` and its
        // fragment transactions run there.
        handler.postDelayed(runnable, SPLASH_TIME_OUT);


        dbConnect = new DatabaseConnection(thisActivity);

        getDB();
    }

    void LoginFlow() {
        // Case-insensitive match: "YES" and "No" route the same as "yes" and "no".
        if (DortaNoPreferences.getAccountActivated(thisActivity).equalsIgnoreCase("yes")) {
            Fragment fraFragment = new AgentHome();
            MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack("AgentHome");
            transaction.replace(R.id.frmRoot, fraFragment, "AgentHome");
            // Allowing state loss avoids an exception if the delayed runnable fires after the
            // activity has saved its state.
            transaction.commitAllowingStateLoss();
        } else if (DortaNoPreferences.getAccountActivated(thisActivity).equalsIgnoreCase("no")) {
            Fragment fraFragment = new Verification();
            MainActivity.frmRoot.setBackgroundResource(R.mipmap.background);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack("Verification");
            transaction.replace(R.id.frmRoot, fraFragment, "Verification");
            transaction.commitAllowingStateLoss();
        } else {
            Fragment fraFragment = new SignInFragment();
            MainActivity.frmRoot.setBackgroundResource(R.mipmap.background);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack("SignInFragment");
            transaction.replace(R.id.frmRoot, fraFragment, "SignInFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    void getDB() {
        try {
            // `SDK_INT` is an int compared with 4.2: level 4 gives false, and level 5 or higher
            // gives true, which selects the path under `dataDir`.
            final String DB_PATH = (Build.VERSION.SDK_INT >= 4.2) ? thisActivity.getApplicationInfo().dataDir
                    + "/databases/dortano.s3db" : "/data/data/"
                    + thisActivity.getPackageName() + "/databases/dortano.s3db";

            Utilities.print("DB Path ===>");
            File dbFile = new File(DB_PATH);
            // The channel is opened and closed at once, so nothing is read or copied; the only
            // effect is checking that the file can be opened.
            if (dbFile.exists()) {
                FileInputStream fis = new FileInputStream(dbFile);
                FileChannel src = fis.getChannel();
                src.close();
                Utilities.print("DB Write ===>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `handler` is null only if `init` never ran.
        if (handler != null)
            handler.removeCallbacks(runnable);

    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.imgHomeBgLogo.setVisibility(View.GONE);
        Utilities.print("Splash onResume===>");
        try {
            // The shared back image is clickable only while this fragment is resumed; failures
            // such as an unassigned static view are only logged.
            MainActivity.imgBack.setClickable(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            MainActivity.imgBack.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
