/*
 * Shows an email sign-in screen and runs a two-stage login. A button click checks connectivity and
 * the email, then `SignInTask` queues a form POST on the shared Volley queue with the stored
 * device token. The success listener hands the raw body to `SignInTaskResponse`, which parses the
 * JSON off the main thread and copies account fields into preferences and a database row. Back on
 * the main thread, for status "200" it replaces this fragment with `Verification`, passing on the
 * same "value" argument. The progress HUD `kud` is shared by both tasks and the error listener,
 * and whichever path ends the request dismisses it.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends Fragment {

    View rootView;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    Context thisContext;
    EditText txtEmail;
    Button btnSignIn;
    ImageView back;
    KProgressHUD kud;
    private String firstname;
    private String lastname;
    private String website;
    RequestQueue queue;
    private String phone;
    String addAccount;
    LinearLayout lnrDashboardLogo, lnrHubLogo;
    /**
     * Static, so it is shared by every instance; it flips to "yes" only when the user taps the
     * settings button in the denied-permission dialog.
     */
    public static String checkdeny = "no";
    String refreshedToken = "";
    public static final int REQUEST_ID_STORAGE = 3;

    /**
     * Builds a titled dialog showing desc, whose only button opens this app's system details page
     * (a "package:" URI built from the activity's package name) and then records the visit in
     * `checkdeny`.
     */
    public static void showAlertForDeniedPermission(final Activity activity, String desc) {
        new AlertDialog.Builder(activity)
                .setTitle("BB Dashboard")
                .setIcon(activity.getResources().getDrawable(R.mipmap.new_ic_launcher))
                .setMessage(desc)
                .setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                        checkdeny = "yes";

                    }
                }).create().show();

    }

    /**
     * The "value" argument is kept in addAccount. It decides which API token preference is written and is
     * passed on to Verification.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments `addAccount` stays null, and "1".equalsIgnoreCase(null) is false, so
        // the token later goes to the current API token preference.
        if (getArguments() != null)
            addAccount = getArguments().getString("value");

        thisActivity = getActivity();
        thisContext = thisActivity.getApplicationContext();
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        // The inflated view is kept across view recreation, for example when returning from the
        // back stack, so `init` and its listeners run once per fragment instance, while
        // `thisActivity` and `queue` are refreshed on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.signin, container, false);
            init(rootView);
        }

        return rootView;
    }

    void init(View rootView) {

        txtEmail = (EditText) rootView.findViewById(R.id.txtEmail);
        btnSignIn = (Button) rootView.findViewById(R.id.btnSignIn);
        lnrDashboardLogo = (LinearLayout) rootView.findViewById(R.id.lnrDashboardLogo);
        lnrHubLogo = (LinearLayout) rootView.findViewById(R.id.lnrHubLogo);
        back = (ImageView) rootView.findViewById(R.id.imgBack);

        // Created once and reused by every sign-in attempt; because it is cancellable the user can
        // close it, but that does not remove the queued request.
        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);

        dbConnect = new DatabaseConnection(thisActivity);
        lnrDashboardLogo.setVisibility(View.GONE);
        lnrHubLogo.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                thisActivity.onBackPressed();

            }
        });

        btnSignIn.setOnClickListener(new Onclick());
        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are not allowed in the email field
                String str = s.toString().replaceAll(" ", "");

                if (!s.toString().equals(str)) {
                    txtEmail.setText(str);
                    txtEmail.setSelection(str.length());
                }
            }
        });
        // The token is stored before any click so that `getParams` can read it from preferences;
        // Firebase may return null if no token exists yet, and any exception is only logged,
        // leaving sign-in to proceed with whatever is stored.
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("Firbase id login", "Refreshed token: " + refreshedToken);
            DortaNoPreferences.setDeviceToken(thisContext, refreshedToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in order: connectivity first, then empty email, then format; only when all pass
     * is a new `SignInTask` started. Clicks on any other view fall through the switch without
     * effect.
     */
    class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnSignIn:
                    Utilities.print("Sign In clicked===>");
                    String strEmail = txtEmail.getText().toString();
                    if (Utilities.haveInternet(thisActivity)) {
                        if (strEmail.length() == 0)
                            Utilities.showAlert(thisActivity, "Please Enter the Email!");
                        else if (!Utilities.isValidEmail(strEmail))
                            Utilities.showAlert(thisActivity, "Please Enter the valid Email!");
                        else {
                            new SignInTask(strEmail).execute();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                    }
                    break;
            }
        }
    }

    /**
     * The background thread only builds and enqueues the Volley request; the network call runs on
     * Volley's own threads and the result arrives through the listeners. So `doInBackground`
     * returns null at once, `onPostExecute` has nothing to do, and the HUD shown in `onPreExecute`
     * stays up until a listener dismisses it.
     */
    class SignInTask extends AsyncTask<String, String, String> {
        String strEmail = "";

        public SignInTask(String strEmail) {
            this.strEmail = strEmail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kud.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The endpoint is the base API URL from preferences with "login.json" appended.
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    DortaNoPreferences.getAPI_URL(thisActivity) + "login.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Parsing and database work are moved off the main thread, where
                            // Volley delivers this callback, into a second task.
                            new SignInTaskResponse(response).execute();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the HUD is closed; no message is shown, and the user
                            // may tap sign in again.
                            if (kud.isShowing()) {
                                kud.dismiss();
                            }

                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the form-encoded body, so the device token
                    // is read from preferences at send time. The platform, version and app name
                    // values are fixed.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("device_token", DortaNoPreferences.getDeviceToken(thisContext));
                    params.put("email", strEmail);
                    params.put("platform", "android");
                    params.put("version", "1.1");
                    params.put("app_name", "BBHub");
                    Utilities.print("parms ===>" + params.toString());
                    return params;
                }
            };

            // Clears the cache of the whole shared queue, not just this URL, before adding the
            // request.
            queue.getCache().clear();
            int socketTimeout = 20000;
            // A 20000 ms timeout with zero retries means a single attempt; a timeout after 20
            // seconds ends in the error listener.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            queue.add(postRequest);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.print("onResume SignIn==>");
        // The static bottom bar on `MainActivityNew` is hidden whenever this screen resumes.
        MainActivityNew.lnrBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * All fields default to "", so a missing key leaves its field empty; an empty status matches
     * neither branch in `onPostExecute`, and then only the keypad is hidden.
     */
    class SignInTaskResponse extends AsyncTask<String, String, String> {
        String status = "", status_description = "", message = "", data = "", api_token = "", username = "", useremail = "", profile_photo = "";
        String response = "";

        public SignInTaskResponse(String res) {
            response = res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Collects only the keys actually present in "data"; note that the profile photo is
            // stored under the column "profilephoto".
            ContentValues values = new ContentValues();
            try {
                Utilities.print("===> Response ===>" + response);
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    Utilities.print("====> status==>" + status);
                }
                if (jsonObj.has("status_description")) {
                    status_description = jsonObj.getString("status_description");
                    Utilities.print("====> status_description==>" + status_description);
                }
                if (jsonObj.has("message")) {
                    message = jsonObj.getString("message");
                    Utilities.print("====> message==>" + message);
                }
                if (jsonObj.has("data")) {
                    // "data" is read as text and parsed again; if it is not a JSON object the
                    // `JSONException` ends parsing, keeping whatever fields were already
                    // collected.
                    data = jsonObj.getString("data");
                    Utilities.print("====> data==>" + data);
                    JSONObject dataObj = new JSONObject(data);
                    if (dataObj.has("api_token")) {
                        api_token = dataObj.getString("api_token");
                        values.put("api_token", api_token);
                        Utilities.print("====> api_token received");
                        // When addAccount is "1" the token goes to the old API token preference, and
                        // otherwise to the current one.
                        if ("1".equalsIgnoreCase(addAccount)) {
                            DortaNoPreferences.setOldApiToken(thisActivity, api_token);
                        } else {
                            DortaNoPreferences.setAPIToken(thisActivity, api_token);
                        }
                    }
                    if (dataObj.has("username")) {
                        username = dataObj.getString("username");
                        values.put("username", username);
                        Utilities.print("====> username==>" + username);
                        DortaNoPreferences.setUserName(thisActivity, username);
                    }
                    if (dataObj.has("firstname")) {
                        // `firstname`, `lastname`, `website` and `phone` are fragment fields, not
                        // task fields, so they are assigned from this background thread.
                        firstname = dataObj.getString("firstname");
                        values.put("firstname", firstname);
                        DortaNoPreferences.setFirstName(thisActivity, firstname);
                        Log.e("myfirstname", firstname);
                    }
                    if (dataObj.has("lastname")) {
                        lastname = dataObj.getString("lastname");
                        values.put("lastname", lastname);
                        DortaNoPreferences.setLastName(thisActivity, lastname);
                    }
                    if (dataObj.has("useremail")) {
                        useremail = dataObj.getString("useremail");
                        values.put("useremail", useremail);
                        Utilities.print("====> username==>" + useremail);
                        DortaNoPreferences.setUserEmail(thisActivity, useremail);
                    }
                    if (dataObj.has("website")) {
                        website = dataObj.getString("website");
                        values.put("website", website);
                        Utilities.print("====> website==>" + website);
                        DortaNoPreferences.setWebsite(thisActivity, website);
                    }

                    if (dataObj.has("phone")) {
                        phone = dataObj.getString("phone");
                        values.put("phone", phone);
                        Utilities.print("====> phone==>" + phone);
                        DortaNoPreferences.setPhonenumber(thisActivity, phone);
                    }

                    if (dataObj.has("profile_photo")) {
                        profile_photo = dataObj.getString("profile_photo");
                        values.put("profilephoto", profile_photo);
                        Utilities.print("====> profile_photo==>" + profile_photo);
                        DortaNoPreferences.setUserProfile(thisActivity, profile_photo);
                        // The same photo is written both as the current and the old profile,
                        // whatever `addAccount` is.
                        DortaNoPreferences.setOldUserProfile(thisActivity, profile_photo);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the catch, so the insert is attempted even when parsing stopped early,
            // with only the values collected so far, possibly none.
            dbConnect.insertUser(values);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (kud.isShowing()) {
                kud.dismiss();
            }
            // Status is compared as a string, so the server's "200" must arrive as text or as a
            // number whose string form is "200".
            if (status.equalsIgnoreCase("200")) {
                Bundle bundle = new Bundle();
                // `Verification` receives the same "value" so it sees the same add-account choice
                // that picked the token preference.
                bundle.putString("value", addAccount);
                Verification fraFragment = new Verification();
                fraFragment.setArguments(bundle);
                MainActivityNew.frmRoot.setBackgroundResource(R.mipmap.background);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Pushed on the back stack so that back returns to this sign-in screen.
                transaction.addToBackStack("Verification");
                transaction.replace(R.id.frmRoot, fraFragment, "Verification");
                transaction.commit();

                // The server message is shown over the new fragment; it cannot be cancelled, so
                // only OK closes it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setTitle(thisActivity.getResources().getString(R.string.app_name));
                builder.setMessage(message).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
            // A "400" status shows the server message; any other status shows nothing.
            if (status.equalsIgnoreCase("400")) {
                Utilities.showAlert(thisActivity, message);
            }

            // Runs for every outcome, including the empty-status case.
            Utilities.hideKeypad(thisActivity, txtEmail);
        }
    }
}
