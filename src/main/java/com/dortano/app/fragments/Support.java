/*
 * Support screen: the user types a message and it is posted to the "support.json" endpoint, with
 * the stored API token and the text passed through Utilities.base64Encode. Sending has two stages.
 * SupportTask builds and queues a Volley request, and its response listener starts
 * SupportTaskResponse, which parses the JSON status and shows a success dialog, starts
 * InvalidTokenKickout for "403", or alerts the server message for "400"/"417". Header widgets are
 * static fields on MainActivityNew that other screens share, so this fragment sets their
 * visibility in init, onResume and onPause.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class Support extends Fragment {

    Activity thisActivity;
    Button btnSend,btnsenddup;
    EditText txtMessage;
    /**
     * The inflated layout is kept, so inflation and init happen once per fragment instance. Later
     * onCreateView calls return the same view with its listeners already attached.
     */
    View view;
    KProgressHUD kud;
    TextView tvphone;
    /**
     * This is the shared Volley queue from VolleySingleton; SupportTask adds its request here.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is refreshed on every onCreateView, before init, because init and every listener
        // read thisActivity rather than calling getActivity().
        thisActivity = getActivity();
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        if (view == null) {
            view = inflater.inflate(R.layout.support, container, false);
            init(view);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    void init(View v) {

        btnSend = (Button) v.findViewById(R.id.btnSend);
        btnsenddup = (Button) v.findViewById(R.id.btnSendduplicate);
        txtMessage = (EditText) v.findViewById(R.id.txtMessage);
        tvphone = (TextView) v.findViewById(R.id.tv_phone);

        MainActivityNew.imgshare.setVisibility(View.GONE);
        // Because the HUD is cancellable, the user can dismiss it early. Every dismissal below
        // checks isShowing first.
        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);


        // Only btnSend sends. btnsenddup takes its place in the layout while the trimmed message
        // is ten characters or fewer (see the second TextWatcher below).
        btnSend.setOnClickListener(new Onclick());

        final Handler handler = new Handler();
        MainActivityNew.imgBacknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                thisActivity.onBackPressed();
            }
        });

        // Runs 300 ms after init, on the thread whose looper the Handler was created with (the UI
        // thread here). It reapplies the header state: profile image hidden, back arrow shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                MainActivityNew.imgProfile.setVisibility(View.GONE);
                MainActivityNew.imgBacknew.setVisibility(View.VISIBLE);

            }
        },300);

        // setRawInputType only changes what the soft keyboard offers: plain text with each
        // sentence capitalised. It leaves the EditText's own display unchanged.
        txtMessage.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Styles the message by content. Non-empty text gets the regular font in dark grey; empty
        // text gets the light font in lighter grey. The typeface is loaded from assets on each
        // change, in both onTextChanged and afterTextChanged.
        txtMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // getText contains the string after the changes:
                if (txtMessage.length() > 0) {
                    Typeface type = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
                    txtMessage.setTypeface(type);
                    txtMessage.setTextColor(Color.parseColor("#414141"));

                } else {
                    Typeface type = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinslight.ttf");
                    txtMessage.setTypeface(type);
                    txtMessage.setTextColor(Color.parseColor("#828282"));

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (txtMessage.length() > 0) {
                    Typeface type = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
                    txtMessage.setTypeface(type);
                    txtMessage.setTextColor(Color.parseColor("#414141"));

                } else {
                    Typeface type = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinslight.ttf");
                    txtMessage.setTypeface(type);
                    txtMessage.setTextColor(Color.parseColor("#828282"));

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

        });

        // txt_cancel starts hidden. The second TextWatcher shows it only once the message is long
        // enough to send.
        MainActivityNew.txt_cancel.setVisibility(View.GONE);

        MainActivityNew.imgProfile.setVisibility(View.GONE);
        MainActivityNew.imgBacknew.setVisibility(View.VISIBLE);
        // Tapping the header back arrow paints frmRoot white and replaces its contents with
        // UserProfileFragment, tagged "Support". No addToBackStack call is made, so the
        // replacement is not added to the back stack.
        MainActivityNew.imgBacknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment newFragment = new UserProfileFragment();
                MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));

                final FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                transaction.replace(R.id.frmRoot, newFragment, "Support");
                transaction.commit();
            }
        });
        // Starts in the too-short state: the message is empty, so the btnsenddup placeholder shows
        // instead of btnSend.
        btnSend.setVisibility(View.GONE);
        btnsenddup.setVisibility(View.VISIBLE);
        // Decides which send button is visible. Typing "My app lags" trims to 11 characters, so
        // btnSend is shown and enabled and txt_cancel appears. Deleting one character gives 10,
        // which swaps back to btnsenddup and hides txt_cancel.
        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                btnsenddup.setVisibility(View.VISIBLE);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means padding spaces never count toward the ten-character threshold.
                String message = s.toString().trim();
                if (message.length() <= 10) {
                    btnSend.setEnabled(false);
                    MainActivityNew.txt_cancel.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                    btnsenddup.setVisibility(View.VISIBLE);
                } else {
                    btnSend.setEnabled(true);
                    btnSend.setVisibility(View.VISIBLE);
                    btnsenddup.setVisibility(View.GONE);
                    MainActivityNew.txt_cancel.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing the text triggers both watchers. They restore the light hint styling, the
        // btnsenddup placeholder and a hidden txt_cancel; the keyboard is then hidden.
        MainActivityNew.txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtMessage.setText("");
                Utilities.hideKeypad(thisActivity, txtMessage);
            }
        });
    }

    /**
     * init runs only once per instance, so the shared header is reconfigured here each time the
     * fragment resumes. That setup covers the " Hub" heading in the regular font, the hidden home
     * and back images and the visible home background logo.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);

        MainActivityNew.imgProfile.setVisibility(View.GONE);
        MainActivityNew.imgBacknew.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
        Typeface type = Typeface.createFromAsset(thisActivity.getAssets(),"fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(type);
        MainActivityNew.lblCurrentHeading.setText(" Hub");
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.GONE);
        MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHubLogo.setVisibility(View.GONE);

    }

    /**
     * Hands the shared header back for other screens. The profile image is shown and txt_cancel
     * hidden at once, while the back arrow is hidden 200 ms later and the keyboard is closed.
     */
    @Override
    public void onPause() {
        super.onPause();
        MainActivityNew.txt_cancel.setVisibility(View.GONE);
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityNew.imgBacknew.setVisibility(View.GONE);
            }
        },200);
        Utilities.hideKeypad(thisActivity, txtMessage);
    }


    /**
     * doInBackground only builds and queues a Volley request, then returns null straight away. The
     * network call runs on Volley's own threads, and Volley delivers the listener callbacks on the
     * main thread, so the HUD is dismissed from there.
     */
    class SupportTask extends AsyncTask<String, String, String> {

        /**
         * Holds the trimmed message captured when the task is created; getParams reads it when
         * Volley builds the request body.
         */
        String sendContent = "";

        public SupportTask(String s) {

            sendContent = s;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the HUD and the
            // frm_progress overlay are visible before the request is queued.
            kud.show();
            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // The endpoint is the configured API base URL followed by "support.json". Volley calls
            // onResponse only for a successful HTTP reply; the application status inside the JSON
            // body is handled by SupportTaskResponse.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, DortaNoPreferences.getAPI_URL(thisActivity)+"support.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            new SupportTaskResponse(response).execute();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error the progress indicators are hidden and the user is told.
                    // The typed text is kept, so the user can press send again.
                    if (kud.isShowing()) {
                        kud.dismiss();
                    }
                    MainActivityNew.frm_progress.setVisibility(View.GONE);
                    Utilities.showAlert(thisActivity, "Error occurred while contacting Support! Please try again!");

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // StringRequest sends these pairs as a form-encoded POST body.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("message", Utilities.base64Encode(sendContent));

                    return params;
                }

            };

            // This clears the cache of the shared queue, so entries cached by other requests on
            // the same queue are removed too.
            queue.getCache().clear();
            // Uses a 20-second timeout with zero retries, so the request is tried once. A timeout
            // reaches the error listener above.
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
     * Parses the reply on a background thread, then reacts on the UI thread. Every field starts as
     * "", so a reply without "status" matches no branch in onPostExecute; only the progress
     * indicators are hidden.
     */
    class SupportTaskResponse extends AsyncTask<String, String, String> {

        String status = "";
        String status_description = "";
        String message = "";
        String data = "";
        String response;

        public SupportTaskResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Utilities.print("===> Response support==>" + response);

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
                // Unparseable JSON is mapped to status "400" with a generic message, so
                // onPostExecute still shows an alert.
                status = "400";
                message = "Error occurred while contacting Support! Please try again!";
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

            // Statuses are compared as strings, ignoring case. Pressing OK clears the message, and
            // the watchers then restore the placeholder button.
            if (status.equalsIgnoreCase("200")) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity);
                alertDialogBuilder.setTitle("Message Sent");
                alertDialogBuilder
                        .setMessage("Your Message has been successfully sent to support.")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                txtMessage.setText("");
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }

            if (status.equalsIgnoreCase("403")) {
                // A "403" reply starts InvalidTokenKickout on a new thread, passing along the
                // status and the server message.
                new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
            }

            // Only "400" and "417" show the server message; any other status besides "200" and
            // "403" produces no dialog.
            if (status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")) {

                Utilities.showAlert(thisActivity, message);

            }

        }
    }


    /**
     * Sending starts only when a connection is reported and the trimmed message is not empty. An
     * empty message gets a prompt, and a missing connection shows the internet_problem string.
     */
    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnSend) {

                Utilities.print("send clicked===>");

                if (Utilities.haveInternet(thisActivity)) {

                    String strMessage = txtMessage.getText().toString().trim();

                    if(strMessage.length() == 0)
                    {
                        Utilities.showAlert(thisActivity, "Tell us how we can help you?");
                    }
                    else if (Utilities.haveInternet(thisActivity)) {

                        new SupportTask(strMessage).execute();

                    } else {

                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));

                    }
                } else {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                }
            }

        }
    }


    /**
     * Shows a dialog titled with the app name. Its OK button clears the message only when the
     * status passed in is "200", case-insensitively.
     */
    void showAlert(final String status, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setTitle(thisActivity.getResources().getString(R.string.app_name));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (status.equalsIgnoreCase("200")) {
                            txtMessage.setText("");
                        }

                    }
                });
        builder.create().show();

    }
}
