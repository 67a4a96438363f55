/*
 * Verification screen: the user enters a code, spaces are stripped as they type, and the code is
 * posted to "verify.json". The post carries an API token, platform "android" and app name "BBHub".
 * The token is the old API token when the "value" argument is "1", otherwise the current one.
 * VerificationTask queues a Volley request whose listener starts VerificationTaskResponse, which
 * parses the JSON status. On "200" it marks the account activated and shows the server message;
 * pressing OK restarts MainActivityNew with extra lastfragment "ReferAgent".
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.InvalidTokenKickout;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends Fragment {

    Activity thisActivity;
    /**
     * check_login comes from the "value" argument; token is chosen from it in init and sent with
     * the verification request.
     */
    String check_login,token;
    EditText txtVerifyCode;
    Button btnSubmit;
    View view;
    /**
     * Holds the last submitted code; each VerificationTask keeps its own copy, taken at
     * construction.
     */
    String strVerfify="";
    KProgressHUD kud;
    LinearLayout lnrDashboardLogo;
    LinearLayout lnrHubLogo;
    public static TrendingItems trendingItems;
    ImageView back;
    LocalBroadcastManager localBroadcastManager;
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments check_login stays null. "1".equalsIgnoreCase(null) is false, so the
        // current API token is used.
        if(getArguments()!=null) {
            check_login = getArguments().getString("value");
        }

        thisActivity = getActivity();
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        // The view is inflated and init runs once per fragment instance; later calls return the
        // cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.verification, container, false);
            init(view);
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init(View v) {

        txtVerifyCode = (EditText)v.findViewById(R.id.txtVerifyCode);
        btnSubmit = (Button)v.findViewById(R.id.btnSubmit);
        lnrDashboardLogo = (LinearLayout)v.findViewById(R.id.lnrDashboardLogo);
        lnrHubLogo = (LinearLayout)v.findViewById(R.id.lnrHubLogo);
        back = (ImageView)v.findViewById(R.id.imgBack);

        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);

        // This token is captured once, in init. A later change to the stored tokens is not seen by
        // this fragment instance.
        if("1".equalsIgnoreCase(check_login)){
            token = DortaNoPreferences.getOldApiToken(thisActivity);
        }else {
            token = DortaNoPreferences.getAPIToken(thisActivity);
        }



        // The back arrow appears only when the stored activation flag equals "yes" (ignoring
        // case). So a not-yet-activated user has no way back from this screen through it.
        if(DortaNoPreferences.getAccountActivated(thisActivity).equalsIgnoreCase("yes")){
            back.setVisibility(View.VISIBLE);
        }else {
            back.setVisibility(View.GONE);
        }



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();
            }
        });

        lnrDashboardLogo.setVisibility(View.GONE);
        lnrHubLogo.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener(new Onclick());

        // Removes spaces as they are typed: "12 34" becomes "1234", with the cursor moved to the
        // end. The setText call fires afterTextChanged again, but that pass finds no space and
        // changes nothing, so it does not loop.
        txtVerifyCode.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    String filteredStr = s.toString().replaceAll(" ", "");

                    if (!s.toString().equals(filteredStr)) {
                        txtVerifyCode.setText(filteredStr);
                        txtVerifyCode.setSelection(filteredStr.length());
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });


        // Pressing Done or Next on the keyboard submits the code. Returning false leaves the event
        // unconsumed, so the keyboard's default handling still runs.
        txtVerifyCode.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

                    strVerfify = txtVerifyCode.getText().toString();

                    // Because the watcher strips spaces, a code made only of spaces is already
                    // empty here and gets the prompt.
                    if (strVerfify.length() == 0)
                        Utilities.showAlert(thisActivity,"Please Enter the Verification code!");
                    else  {
                        // The HUD and overlay are shown by the caller here, since
                        // VerificationTask.onPreExecute does nothing.
                        new VerificationTask(strVerfify).execute();

                        kud.show();
                        MainActivityNew.frm_progress.setVisibility(View.VISIBLE);

                        Utilities.hideKeypad(thisActivity, txtVerifyCode);
                    }

                }

                return false;
            }


        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Follows the same two-stage pattern as the support request. doInBackground only queues a
     * Volley request and returns null, and the listeners run on the main thread.
     */
    class VerificationTask extends AsyncTask<String, String, String> {

        String strVerfify="";
        public VerificationTask(String s) {
            strVerfify = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The endpoint is the configured API base URL followed by "verify.json".
            StringRequest stringRequest = new StringRequest(Request.Method.POST, DortaNoPreferences.getAPI_URL(thisActivity)+"verify.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Utilities.print("Response ===>" + response);
                            new VerificationTaskResponse(response).execute();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network or HTTP error the HUD and overlay are hidden and the
                    // API_PROBLEM string is shown; the typed code stays in the field.
                    if (kud.isShowing()) {
                        kud.dismiss();
                    }
                    MainActivityNew.frm_progress.setVisibility(View.GONE);
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The form body carries the token chosen in init, the unmodified code, and
                    // fixed platform and app identifiers.
                    params.put("api_token", token);
                    params.put("verification_code", strVerfify);
                    params.put("platform", "android");
                    params.put("app_name", "BBHub");

                    return params;

                }

            };

            // Clears the whole shared cache, then sends one attempt with a 20-second timeout and
            // no retries.
            queue.getCache().clear();
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fields start as "". Unlike the support response, a JSON parse failure here leaves status
     * empty, so no dialog is shown; only the progress indicators are hidden.
     */
    class VerificationTaskResponse extends AsyncTask<String, String, String> {

        String status = "";
        String status_description = "";
        String message = "";
        String data = "";
        String response;

        public VerificationTaskResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                JSONObject jObj = new JSONObject(response);

                if (jObj.has("status")) {
                    status = jObj.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (jObj.has("status_description")) {
                    status_description = jObj.getString("status_description");

                }

                if (jObj.has("message")) {
                    message = jObj.getString("message");
                    Utilities.print("===> message ==>" + message);
                }

                if (jObj.has("data")) {
                    data = jObj.getString("data");
                    Utilities.print("===> data ==>" + data);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The overlay is hidden even when the user has cancelled the HUD.
            if (kud.isShowing()) {
                kud.dismiss();
            }
            MainActivityNew.frm_progress.setVisibility(View.GONE);

            if (status.equalsIgnoreCase("200"))

            {

                // The activation flag is stored before the dialog appears, so it is set even if OK
                // is never pressed.
                DortaNoPreferences.setAccountActivated(thisActivity,"yes");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity);
                alertDialogBuilder.setTitle(thisActivity.getResources().getString(R.string.app_name));
                alertDialogBuilder
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {



                                // OK clears the fragment stack via Utilities, shows the bottom
                                // bar, starts a new MainActivityNew asking for the "ReferAgent"
                                // fragment, and finishes the current activity.
                                Utilities.fragmentTrancationClear(thisActivity);
                                MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);

                                Intent i = new Intent(getActivity(),MainActivityNew.class);
                                i.putExtra("lastfragment","ReferAgent");
                                startActivity(i);
                                getActivity().finish();


                            // When the old token was used, every back stack entry is popped as
                            // well. The count is read once before the loop, so each pass removes
                            // one of the original entries.
                            if("1".equalsIgnoreCase(check_login)){
                                FragmentManager fragmentManager = getFragmentManager();
                                int backStack = fragmentManager.getBackStackEntryCount();
                                for (int i1 = 0; i1 < backStack; i1++) {
                                    fragmentManager.popBackStackImmediate();
                                }
                            }

                            }
                        });

                // The dialog is shown only when an activity reference is held.
                if (thisActivity != null) {
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }

            }

            // A "403" reply starts InvalidTokenKickout on a new thread, passing along the status
            // and the server message.
            if (status.equalsIgnoreCase("403")) {
                new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
            }

            // Only "400" and "417" show the server message to the user.
            if (status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")) {

                Utilities.showAlert(thisActivity, message);


            }

        }
    }



    /**
     * Submits like the keyboard action, but hides the keypad before starting the task and does not
     * show the HUD or overlay.
     */
    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnSubmit) {

                Utilities.print("Submit clicked===>");

                strVerfify = txtVerifyCode.getText().toString();

                if (strVerfify.length() == 0)
                    Utilities.showAlert(thisActivity, "Please Enter the Verification code!");
                else {

                    Utilities.hideKeypad(thisActivity, txtVerifyCode);
                    new VerificationTask(strVerfify).execute();


                }
            }

        }
    }

}
