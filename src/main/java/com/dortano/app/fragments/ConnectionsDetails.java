/*
 * Shows one connection's account fields and recent activity list, and offers actions on that
 * connection: dial, compose mail, set a reminder, resend a welcome mail, or open a message or
 * record screen. onCreateView reads the fragment arguments into the receive_* fields before init
 * binds the views, so init can fill labels from them and start one detail request:
 * ConnectionsDetailNotify when the "notification" argument equals "status", ConnectionsDetail
 * otherwise. Each request posts to connectiondetail.json on the shared Volley queue and hands the
 * raw reply to its own response task, which parses activities into lstBean off the main thread and
 * updates the views in onPostExecute. The notification path also takes the agent's fields from the
 * reply and copies them into the receive_* fields that later actions read. Header and navigation
 * views owned by MainActivityNew are switched through its static fields, several of them after
 * short Handler delays.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.ConnectionsDetailsAdapter;
import com.dortano.app.beans.ConnectionDetailsBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.DortaNoFragment;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.InvalidTokenKickout;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields shared by the click handlers and the inner AsyncTasks. The
 * receive_* fields hold the agent currently shown, and they are what the reminder, resend, message
 * and record actions send on.
 */
public class ConnectionsDetails extends DortaNoFragment {

    public static final int REQUEST_ID_CALL = 7;
    public static String phoneno;

    ImageView imgHeaderDot, imgProfile;
    LinearLayout lnrText, lnrEmail, lnrSlydial, lnralpha, accountdetails, activitydetails;
    Button btnSend, btnSetReminder;
    TextView lblNotFound, lblPhoneNo, lblEmail, lblReferredDate, lblLastLogin, lblTotalLlogin, lblUserHeading, lblusername, lblnamebelow, usernamedetail, txtactivity, txtaccount, resendwelcomemail;

    private String stsmsg;
    private String detailsmessage;
    KProgressHUD kud;
    FrameLayout frmType, recentactivitydetails;
    RelativeLayout rlyUserHeader;
    ArrayList<String> dataset = new ArrayList<String>();
    ImageView imgText, imgEmail, imgSlydial, imgBack;
    DatabaseConnection dbConnect;
    /**
     * select remembers the option last picked in showDialog ("text", "email" or "slydial") and is
     * marked again when the dialog reopens. from_status selects the notification path when it
     * equals "status". agentid, agentname, agentphone, email, datereferred, imageurl, loginstatus,
     * logins, lastlogin and agenttitle are written only by ConnectionsDetailNotifyResponse;
     * activitylist is written by both response tasks.
     */
    String select = "", CallNumber = "", agentid = "", agentname = "", agenttitle = "", agentfirstname = "", agentlastname = "", agentphone = "", email = "", datereferred = "", imageurl = "", loginstatus = "", logins = "", lastlogin = "", from_status = "", notify_agentid = "", activitylist = "";
    Activity thisActivity;

    ProgressBar progressBar;
    ConnectionDetailsBean bean;
    ConnectionsDetailsAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Shared by both response tasks and by the adapter, which is built on this same list object,
     * so refilling it and calling notifyDataSetChanged is enough for a later reply. The response
     * tasks clear it in onPreExecute on the main thread and append to it in doInBackground.
     */
    ArrayList<ConnectionDetailsBean> lstBean = new ArrayList<>();

    /**
     * Agent shown on the normal path, filled from the arguments in onCreateView. They start as
     * empty strings, so an absent key leaves "" rather than null. receive_agentid and
     * receive_agentname are also overwritten by ConnectionsDetailNotifyResponse with the values
     * from the reply.
     */
    public String receive_agentid = "";
    public String receive_agentname = "";
    public String agenttitle1 = "";
    public String received_loginstatus = "";

    /**
     * The inflated root is kept across onCreateView calls. When the fragment returns from the back
     * stack, the same view is returned and init does not run again, so listeners are not rebound
     * and no new detail request starts.
     */
    View connection;

    /**
     * Account fields read from the arguments in init, shown on the account tab and passed on by
     * sendMessage and the reminder click. On the notification path receive_datereferred is
     * replaced with the referral date from the reply.
     */
    public String receive_agentphone = "";
    public String receive_email = "";
    public String receive_datereferred = "";
    public String receive_lastlogin = "";
    public String receive_logins = "";
    public String received_imageurl = "";

    /**
     * Volley queue taken from VolleySingleton in onCreateView, before init can start any request
     * on it.
     */
    RequestQueue queue;
    ScrollView scrollMain;

    Bundle Reminder;
    /**
     * Read from the "Reminder" argument and passed unchanged to ReminderSelectMessage under the
     * key "reminders".
     */
    public String reminder = "";

    /**
     * Each is visible only while its tab is the selected one; the tab click handlers switch them
     * together with the content panels.
     */
    View vwaccount, vwactivity;


    /**
     * The argument reads come first because init, called further down, fills labels from
     * receive_agentname and agenttitle1 and sends receive_agentid in its request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

        // rlyHomeHeader is a static view of MainActivityNew; onPause sets it visible too, so the
        // activity header stays shown whichever way the fragment goes.
        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);

        // Each key is copied only if present, so a missing key keeps the field's empty-string
        // default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("agentid")) {
                receive_agentid = bundle.getString("agentid");
            }

            if (bundle.containsKey("agentname")) {
                receive_agentname = bundle.getString("agentname");
            }

            if (bundle.containsKey("agenttitle")) {
                agenttitle1 = bundle.getString("agenttitle");
            }

            if (bundle.containsKey("loginstatus")) {
                received_loginstatus = bundle.getString("loginstatus");
            }

            if (bundle.containsKey("Reminder")) {
                reminder = bundle.getString("Reminder");
            }

            // The heading font and the " Hub" text are applied only when arguments were given;
            // with no arguments the activity heading keeps what it showed before.
            Typeface mFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
            MainActivityNew.lblCurrentHeading.setTypeface(mFont);
            MainActivityNew.lblCurrentHeading.setText(" Hub");

            if (received_loginstatus.equalsIgnoreCase("1")) {

            } else if (received_loginstatus.equalsIgnoreCase("2")) {


            } else {

            }
        }

//        Receive from notify
        Bundle notifybundle = getArguments();
        // getArguments returns the same Bundle read above, so this is a second pass over it for
        // the notification keys. Because it runs after the first pass, a notification_agentid
        // overrides the agentid argument in receive_agentid.
        if (notifybundle != null) {

            // from_status stays "" when the key is absent, which sends init, onResume and
            // sendMessage down the normal path.
            if (notifybundle.containsKey("notification")) {
                from_status = notifybundle.getString("notification");
                Utilities.printE("notifybundle from_status========>" + from_status);
            }

            if (notifybundle.containsKey("notification_agentid")) {
                notify_agentid = notifybundle.getString("notification_agentid");
                // The actions act on the notified agent until the response names it.
                receive_agentid = notify_agentid;
                Utilities.printE("notifybundle notify_agentid========>" + notify_agentid);
            }
        }

        // init runs only on the first inflation; on later calls the stored view is returned as it
        // was left.
        if (connection == null) {
            connection = inflater.inflate(R.layout.connections_list_details, container, false);
            init(connection);
        }

        // Back is made unclickable here; on the normal path onResume makes it clickable again 1000
        // ms later, while on the notification path it stays unclickable.
        MainActivityNew.imgBack.setClickable(false);

        return connection;
    }

    /**
     * Binds the views, sets the starting tab, wires the listeners, fills the account fields from
     * the arguments, loads the profile image and starts one detail request, or shows a no-internet
     * message instead.
     */
    void init(View viewRoot) {

        // One HUD per view; it is shown by ConnectionsDetailNotify and by the resend task, and
        // every reply or error handler dismisses it 200 ms later if it is still showing.
        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);


        btnSend = viewRoot.findViewById(R.id.btnSend);
        btnSetReminder = viewRoot.findViewById(R.id.btnSetReminder);
        lnralpha = viewRoot.findViewById(R.id.lnralpha);
        lblPhoneNo = viewRoot.findViewById(R.id.lblPhoneNo);
        lblEmail = viewRoot.findViewById(R.id.lblEmail);
        lblReferredDate = viewRoot.findViewById(R.id.lblReferredDate);
        lblLastLogin = viewRoot.findViewById(R.id.lblLastLogin);
        activitydetails = viewRoot.findViewById(R.id.activitydetails);
        recentactivitydetails = viewRoot.findViewById(R.id.recentactivitydetails);
        vwactivity = viewRoot.findViewById(R.id.viewactivity);
        vwaccount = viewRoot.findViewById(R.id.viewaccount);

        accountdetails = viewRoot.findViewById(R.id.accountdetails);
        lblTotalLlogin = viewRoot.findViewById(R.id.lblTotalLlogin);
        resendwelcomemail = viewRoot.findViewById(R.id.resendwelcomemail);

        txtactivity = viewRoot.findViewById(R.id.txtactivity);
        txtaccount = viewRoot.findViewById(R.id.txtaccount);


        lblnamebelow = viewRoot.findViewById(R.id.lblnamebelow);
        lblNotFound = viewRoot.findViewById(R.id.lblNotFound);
        progressBar = viewRoot.findViewById(R.id.progressBar);
        imgProfile = viewRoot.findViewById(R.id.imgProfile);

        scrollMain = viewRoot.findViewById(R.id.scrollMain);
        rlyUserHeader = viewRoot.findViewById(R.id.rlyUserHeader);
        lblUserHeading = viewRoot.findViewById(R.id.lblUserHeading);
        lblusername = viewRoot.findViewById(R.id.lblusername);
        usernamedetail = viewRoot.findViewById(R.id.usernamedetail);
        imgHeaderDot = viewRoot.findViewById(R.id.imgHeaderDot);
        imgBack = viewRoot.findViewById(R.id.imgBack);

        recyclerView = viewRoot.findViewById(R.id.recyclerView);


        // The starting state is the activity tab, the same as the activity tab's click applies,
        // except recentactivitydetails, which keeps the visibility set in the layout.
        accountdetails.setVisibility(View.GONE);
        activitydetails.setVisibility(View.VISIBLE);
        txtactivity.setSelected(true);
        vwactivity.setVisibility(
                View.VISIBLE);
        vwaccount.setVisibility(
                View.GONE);

        // Typefaces are created from the assets here and again on every tab click. The selected
        // tab gets the semibold face with #414141 text, the other the light face with #828282.
        Typeface semiBoldFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinssemibold.ttf");
        txtactivity.setTypeface(semiBoldFont);
        txtactivity.setTextColor(Color.parseColor("#414141"));

        Typeface lightFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinslight.ttf");
        txtaccount.setTypeface(lightFont);
        txtaccount.setTextColor(Color.parseColor("#828282"));

        // Shows the activity panel and recentactivitydetails and hides the account panel; the
        // account tab's click hides recentactivitydetails, so this handler has to show it again.
        txtactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vwactivity.setVisibility(
                        View.VISIBLE);
                vwaccount.setVisibility(
                        View.GONE);
                accountdetails.setVisibility(View.GONE);
                activitydetails.setVisibility(View.VISIBLE);
                recentactivitydetails.setVisibility(View.VISIBLE);
                Typeface semiBoldFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinssemibold.ttf");
                txtactivity.setTypeface(semiBoldFont);
                txtactivity.setTextColor(Color.parseColor("#414141"));

                Typeface lightFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinslight.ttf");
                txtaccount.setTypeface(lightFont);
                txtaccount.setTextColor(Color.parseColor("#828282"));
            }
        });

        // Mirror of the activity tab's click: shows the account panel and its indicator, hides the
        // activity panel, its indicator and recentactivitydetails, and swaps the two tab styles.
        txtaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                accountdetails.setVisibility(View.VISIBLE);
                activitydetails.setVisibility(View.GONE);
                vwactivity.setVisibility(
                        View.GONE);
                vwaccount.setVisibility(
                        View.VISIBLE);
                recentactivitydetails.setVisibility(
                        View.GONE);

                Typeface lightFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinslight.ttf");
                txtactivity.setTypeface(lightFont);
                txtactivity.setTextColor(Color.parseColor("#828282"));

                Typeface semiBoldFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinssemibold.ttf");
                txtaccount.setTypeface(semiBoldFont);
                txtaccount.setTextColor(Color.parseColor("#414141"));

            }
        });


        // The activity's profile image is hidden 300 ms after init; onResume repeats the same
        // delayed hide and onPause shows it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityNew.imgProfile.setVisibility(View.GONE);
            }
        }, 300);


        // Lets the RecyclerView skip remeasuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        // The null check only matters when the argument itself was stored as null. On the
        // notification path lblusername and usernamedetail are overwritten later from the reply,
        // while lblnamebelow keeps agenttitle1.
        if (receive_agentname != null) {
            lblusername.setText(receive_agentname);
            usernamedetail.setText(receive_agentname);
            lblnamebelow.setText(agenttitle1);
        }

        // A separate Onclick instance per view; each one dispatches on the clicked view's id.
        btnSetReminder.setOnClickListener(new Onclick());
        lblPhoneNo.setOnClickListener(new Onclick());
        lblEmail.setOnClickListener(new Onclick());
        imgBack.setOnClickListener(new Onclick());


        // btnSend is hidden and receives no listener in init.
        btnSend.setVisibility(View.GONE);
        // Sends receive_agentid: from the arguments, or on the notification path the notified agent.
        resendwelcomemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                methodresendwelcomemail(DortaNoPreferences.getAPIToken(thisActivity), receive_agentid);
            }
        });

        // Third read of the same arguments, for the account fields; it has to precede the label
        // updates below that use them.
        Bundle mbundle = getArguments();
        if (mbundle != null) {

            if (mbundle.containsKey("agentphone")) {
                receive_agentphone = mbundle.getString("agentphone");
            }
            if (mbundle.containsKey("email")) {
                receive_email = mbundle.getString("email");
            }
            if (mbundle.containsKey("datereferred")) {
                receive_datereferred = mbundle.getString("datereferred");
            }
            if (mbundle.containsKey("lastlogin")) {
                receive_lastlogin = mbundle.getString("lastlogin");
            }
            if (mbundle.containsKey("logins")) {
                receive_logins = mbundle.getString("logins");
            }
            if (mbundle.containsKey("imageurl")) {
                received_imageurl = mbundle.getString("imageurl");
            }

        }

        // An empty phone shows the placeholder "   ---   " instead of a blank label.
        if (receive_agentphone.equalsIgnoreCase("")) {
            lblPhoneNo.setText("   ---   ");
        } else {
            lblPhoneNo.setText(receive_agentphone);
        }
        // The email is shown as given, empty included; the lblEmail click uses this label's text
        // as the recipient.
        lblEmail.setText(receive_email);
        // Dates go through Utilities.SplitDate before display; the empty-string default is passed
        // to it as well when no referral date argument was given.
        if (receive_datereferred != null) {
            lblReferredDate.setText(Utilities.SplitDate(receive_datereferred));
        }
        if (receive_lastlogin != null) {
            // An empty last login shows "-" here, whereas the notification reply shows "     ---"
            // for the same case.
            if (receive_lastlogin.equalsIgnoreCase("")) {
                lblLastLogin.setText("-");
            } else {
                lblLastLogin.setText(Utilities.SplitDate(receive_lastlogin));
            }
        }
        lblTotalLlogin.setText(receive_logins);

        Utilities.print("=====imgurl==>" + received_imageurl);

        // Connectivity is checked once, at init. With from_status "status" the notification
        // request is sent for notify_agentid, otherwise the plain request for receive_agentid.
        if (Utilities.haveInternet(thisActivity)) {

            if (from_status.equalsIgnoreCase("status")) {
                new ConnectionsDetailNotify(notify_agentid).execute();
            } else {
                new ConnectionsDetail(receive_agentid).execute();
            }

        } else {
            // No request is started on this branch, so the list stays hidden and progressBar keeps
            // its layout visibility.
            recyclerView.setVisibility(View.GONE);
            lblNotFound.setVisibility(View.VISIBLE);
            lblNotFound.setText("No Internet Connection!");
        }

        // imgBacknew is a static view of MainActivityNew, so this listener replaces whatever was
        // set before and acts for as long as no later screen replaces it.
        MainActivityNew.imgBacknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Connections mConnection = new Connections();
                MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                // The replace is not added to the back stack, so Connections takes this fragment's
                // place and the back key does not return here.
                FragmentTransaction mTransactionConnection = getFragmentManager().beginTransaction();
                mTransactionConnection.replace(R.id.frmRoot, mConnection, "Connections");
                mTransactionConnection.commit();

            }
        });


        // Loads the argument's image URL with the Glide 3 listener API; the placeholder shows
        // until the load finishes, and dontAnimate drops the fade.
        Glide.with(this.thisActivity)
                .load(received_imageurl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Both callbacks return false, so Glide still applies the error or loaded
                    // drawable to imgProfile itself; they only log.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        Utilities.print("Glide error==>" + model);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        Utilities.print("Glide success==>" + model);
                        return false;
                    }
                })
                .placeholder(R.drawable.profile)
                .dontAnimate().into(imgProfile);


    }

    /**
     * Starts the resend task; the HUD appears in its onPreExecute and the request is queued from
     * its doInBackground.
     */
    private void methodresendwelcomemail(String apiToken, String agentId) {
        new detailsResendmail(apiToken, agentId).execute();
    }

    /**
     * doInBackground only builds and queues a Volley request and returns null at once; Volley
     * delivers the reply and error callbacks on the main thread, where the dialog and HUD changes
     * happen.
     */
    private class detailsResendmail extends AsyncTask<String, String, String> {
        String Token;
        String Id;
        public detailsResendmail(String apiToken, String agentId) {
            Token = apiToken;
            Id = agentId;
        }

        @Override
        protected String doInBackground(String... strings) {

            // Posts to resendwelcomeemail.json under the base URL from DortaNoPreferences and
            // shows the reply's message in an alert.
            StringRequest mCallRequest = new StringRequest(Request.Method.POST, DortaNoPreferences.getAPI_URL(thisActivity) + "resendwelcomeemail.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("sjthhh", response.toString());
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        // Both values are stored in fragment fields; the dialog shows
                        // detailsmessage whatever the status is.
                        if (mJsonObject.has("status")) {
                            stsmsg = mJsonObject.getString("status");
                        }
                        if (mJsonObject.has("message")) {
                            detailsmessage = mJsonObject.getString("message");
                        }

                        // The dialog is built on thisActivity, so it appears over the current
                        // screen even if the user has moved within the same activity.
                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(thisActivity);
                        dialog.setMessage(detailsmessage);
                        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The HUD and frm_progress are hidden 200 ms after OK is tapped,
                                // not when the reply arrives, so they stay up under the alert
                                // until then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (kud.isShowing()) {
                                            kud.dismiss();
                                            MainActivityNew.frm_progress.setVisibility(View.GONE);
                                        }
                                    }
                                }, 200);


                            }
                        });
                        android.app.AlertDialog alert = dialog.create();
                        alert.show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                // On a network or server error no message is shown; the HUD and frm_progress are
                // hidden after 200 ms.
                @Override
                public void onErrorResponse(VolleyError error) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (kud.isShowing()) {
                                kud.dismiss();
                                MainActivityNew.frm_progress.setVisibility(View.GONE);
                            }
                        }
                    }, 200);
                }
            }) {
                // Sent form-encoded: api_token is read from preferences when Volley builds the
                // body, agentid is the Id captured when the task was created.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("agentid", Id);

                    return params;
                }
            };

            // Clears the whole cache of the shared queue, which every other request on this queue
            // also uses.
            queue.getCache().clear();
            // 20000 ms timeout and 0 retries: a timeout goes straight to the error listener, and
            // the backoff multiplier has no effect with no retries.
            mCallRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            // Queued and left to Volley; the task finishes right away and has no onPostExecute of
            // its own.
            queue.add(mCallRequest);
            return null;
        }

        /**
         * Runs on the main thread before doInBackground, so the HUD and frm_progress are visible
         * before the request is queued.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("idboss", Id);
            kud.show();
            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on first display and again whenever the fragment returns to the foreground, including
     * after popping a screen it pushed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Same 300 ms delayed hide as in init, repeated because onPause shows the activity's
        // profile image again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityNew.imgProfile.setVisibility(View.GONE);
            }
        }, 300);
        // On the notification path the user header is shown with agentname;
        // ConnectionsDetailNotifyResponse hides it again when its reply is handled, and onPause
        // hides it too.
        if (from_status.equalsIgnoreCase("status")) {

            MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
            rlyUserHeader.setVisibility(View.VISIBLE);
            // agentname is "" until the notification reply has been parsed, so on the first resume
            // this label is blank; on later resumes it holds the parsed name.
            lblusername.setText(agentname);

            if (loginstatus.equalsIgnoreCase("1")) {

            } else if (loginstatus.equalsIgnoreCase("2")) {

            }
        } else {

            // Normal path: hides the user header and sets the activity's bottom bar, home,
            // profile, back and logo views for this screen.
            rlyUserHeader.setVisibility(View.GONE);
            MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
            MainActivityNew.imgHomeNew.setVisibility(View.GONE);
            MainActivityNew.imgProfile.setVisibility(View.GONE);
            MainActivityNew.imgBack.setVisibility(View.VISIBLE);
            MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);

            // Re-enables the back view 1000 ms after resume, pairing with onCreateView making it
            // unclickable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    MainActivityNew.imgBack.setClickable(true);
                }
            }, 1000);
        }
    }

    /**
     * Puts the activity's header and profile image back for the next screen and hides the user
     * header.
     */
    @Override
    public void onPause() {
        super.onPause();
        // imgBacknew is hidden 300 ms after pause rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityNew.imgBacknew.setVisibility(View.GONE);
            }
        }, 300);
        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        rlyUserHeader.setVisibility(View.GONE);

    }

    /**
     * Shared click handler for btnSetReminder, lblPhoneNo, lblEmail and imgBack, chosen by view
     * id; the btnSend case opens the message dialog.
     */
    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Ids not listed fall through with no action.
            switch (view.getId()) {
                case R.id.btnSend:
                    Utilities.print("send clicked===>");
                    showDialog();
                    break;

                // Needs a connection; otherwise it shows the internet_problem alert and stays
                // here. The bundle carries the agent as it stands now, so on the notification path
                // it has the values copied from the reply.
                case R.id.btnSetReminder:
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.print("btnSetReminder clicked===>");
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "Reminder");
                        bundle.putString("agentid", receive_agentid);
                        bundle.putString("agentname", receive_agentname);
                        bundle.putString("datereferred", receive_datereferred);
                        bundle.putString("reminders", reminder);

                        ReminderSelectMessage mReminderMsg = new ReminderSelectMessage();
                        mReminderMsg.setArguments(bundle);

                        // frmRoot is set to white before each replace in this fragment, ahead of
                        // the new fragment's own drawing.
                        MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        // Added to the back stack, so back pops ReminderSelectMessage and brings
                        // this fragment back, whose onCreateView returns the kept view.
                        FragmentTransaction mTransactionReminderMsg = getFragmentManager().beginTransaction();
                        mTransactionReminderMsg.addToBackStack("ReminderSelectMessage");
                        mTransactionReminderMsg.replace(R.id.frmRoot, mReminderMsg, "ReminderSelectMessage");
                        mTransactionReminderMsg.commit();
                    } else {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                    }
                    break;

                // The number is read from the label's text, so it is whatever init or the
                // notification reply last put there; the local phoneno shadows the static field of
                // the same name.
                case R.id.lblPhoneNo:
                    String phoneno = lblPhoneNo.getText().toString();
                    CallNumber = phoneno;

                    Utilities.print("lblPhoneNo clicked===>" + phoneno);
                    // ACTION_DIAL opens the dialer with the number filled in and places no call
                    // itself, so no call permission is needed.
                    Intent callintent = new Intent(Intent.ACTION_DIAL);
                    callintent.setData(Uri.parse("tel:" + phoneno));
                    startActivity(callintent);
                    break;

                // Builds a send intent to the address shown in lblEmail, with subject "Message".
                case R.id.lblEmail:
                    String emailAddress = lblEmail.getText().toString();
                    Utilities.print("lblEmail clicked===>" + emailAddress);
                    Intent intent = new Intent(Intent.ACTION_SEND);

                    intent.setType("plain/text");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                    // setPackage restricts the targets to activities of that one package; the
                    // chooser then lists only what that package offers.
                    intent.setPackage("com.google.android.gm");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Message");
                    intent.putExtra(Intent.EXTRA_TEXT, android.R.id.message);
                    thisActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
                    break;

                // Replaced without the back stack, so ActivityAlerts takes this fragment's place
                // outright.
                case R.id.imgBack:
                    ActivityAlerts mActivityAlerts = new ActivityAlerts();
                    MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                    FragmentTransaction mTransactionActivityAlerts = getFragmentManager().beginTransaction();
                    mTransactionActivityAlerts.replace(R.id.frmRoot, mActivityAlerts, "ActivityAlerts");
                    mTransactionActivityAlerts.commit();
                    break;

            }

        }
    }

    /**
     * Each call inflates a new dialog view and rebinds lnrText, lnrEmail, lnrSlydial and the three
     * radio images to it, so the fields always refer to the latest dialog. The previous choice in
     * select is marked again before the dialog shows.
     */
    public void showDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
        // Inflated with no parent, so the window size comes from the WRAP_CONTENT values set
        // below.
        View view = layoutInflater.inflate(R.layout.dialog_message_type, null);

        lnrText = view.findViewById(R.id.lnrText);
        lnrEmail = view.findViewById(R.id.lnrEmail);
        lnrSlydial = view.findViewById(R.id.lnrSlydial);

        imgText = view.findViewById(R.id.imgText);
        imgEmail = view.findViewById(R.id.imgEmail);
        imgSlydial = view.findViewById(R.id.imgSlydial);
        frmType = view.findViewById(R.id.frmType);


        // Resets all three radios to radio_normal before the remembered one is marked; it depends
        // on the image fields just bound above.
        radiosSelect();
        if (select.equalsIgnoreCase("text")) {
            imgText.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
        }
        if (select.equalsIgnoreCase("email")) {
            imgEmail.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
        }
        if (select.equalsIgnoreCase("slydial")) {
            imgSlydial.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
        }

        // Theme_Panel gives a frameless window; with the transparent background below, only the
        // inflated layout is drawn.
        final Dialog dialog = new Dialog(thisActivity,
                android.R.style.Theme_Panel);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the inflated layout is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The window's own attribute object is changed before show(), so the window is placed with
        // these values when it is added.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // With BOTTOM|RIGHT gravity, x and y are offsets in from the right and bottom edges.
        // getDimension returns pixels as a float and the cast drops the fraction, so for example
        // 15.75 px becomes 15.
        wmlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        wmlp.x = (int) thisActivity.getResources().getDimension(R.dimen._15sdp);
        wmlp.y = (int) thisActivity.getResources().getDimension(R.dimen._105sdp);

        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Tapping outside or pressing back closes the dialog without a choice; select then keeps
        // its earlier value.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        // Any dismissal, by outside tap, back or a picked option, restores full opacity on the
        // dimmed views.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                lnralpha.setAlpha(1.0f);
                btnSend.setAlpha(1.0f);
                btnSetReminder.setAlpha(1.0f);
            }
        });

        dialog.show();

        // Dims lnralpha and the two buttons to 0.5 while the dialog is up; the else branch applies
        // only if show() left the dialog not showing.
        if (dialog.isShowing()) {
            lnralpha.setAlpha(0.5f);
            btnSend.setAlpha(0.5f);
            btnSetReminder.setAlpha(0.5f);
        } else {
            lnralpha.setAlpha(1.0f);
            btnSend.setAlpha(1.0f);
            btnSetReminder.setAlpha(1.0f);
        }

        // The new radio is marked at once; 120 ms later the dialog closes and sendMessage runs
        // with select now "text".
        lnrText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = "text";
                radiosSelect();
                imgText.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                // The Handler is created on the main thread, so dismiss and the fragment
                // transaction in sendMessage run there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        sendMessage();
                    }
                }, 120);
            }
        });

        lnrEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                select = "email";
                radiosSelect();
                imgEmail.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        sendMessage();
                    }
                }, 120);
            }
        });

        // Unlike text and email, this option needs a connection; without one it shows the
        // internet_problem alert, leaves select and the radios unchanged and keeps the dialog
        // open.
        lnrSlydial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utilities.haveInternet(thisActivity)) {

                    select = "slydial";
                    radiosSelect();

                    imgSlydial.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            voiceRecord();
                        }
                    }, 120);
                } else {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                }
            }
        });
    }

    /**
     * Clears all three radio images; callers mark the chosen one after this.
     */
    private void radiosSelect() {
        imgText.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
        imgEmail.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
        imgSlydial.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
    }

    /**
     * Opens ConnectionSelectMessage for the agent shown, with type "Text" or "Email" from select
     * and the matching phone or email as "contact". It is reached only from the text and email
     * options, so select is one of those two here.
     */
    private void sendMessage() {

        // On the notification path the values come from the fields filled by
        // ConnectionsDetailNotifyResponse; until that reply has been parsed they are empty
        // strings.
        if (from_status.equalsIgnoreCase("status")) {
            Bundle bundle = new Bundle();
            String type = "";

            // Example: select "text" puts agentphone under "contact" and type "Text"; "email" puts
            // email and "Email". For any other select no contact is set and type stays "".
            if (select.equalsIgnoreCase("text")) {
                bundle.putString("contact", agentphone);
                type = "Text";
            }

            if (select.equalsIgnoreCase("email")) {
                bundle.putString("contact", email);
                type = "Email";
            }

            // Name and id on this path are the reply's agentname and agentid, not the receive_*
            // values.
            bundle.putString("agentname", agentname);
            bundle.putString("agentid", agentid);
            bundle.putString("type", type);

            ConnectionSelectMessage mSelectMessage = new ConnectionSelectMessage();
            mSelectMessage.setArguments(bundle);

            MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
            FragmentTransaction mTransactionReminderMsg = getFragmentManager().beginTransaction();
            mTransactionReminderMsg.addToBackStack("ConnectionSelectMessage");
            mTransactionReminderMsg.replace(R.id.frmRoot, mSelectMessage, "ConnectionSelectMessage");
            mTransactionReminderMsg.commit();
        } else {
            // Normal path: the same bundle built from the receive_* fields, which on this path
            // come from the arguments.
            Bundle bundle = new Bundle();
            String type = "";

            if (select.equalsIgnoreCase("text")) {
                bundle.putString("contact", receive_agentphone);
                type = "Text";
            }

            if (select.equalsIgnoreCase("email")) {
                bundle.putString("contact", receive_email);
                type = "Email";
            }

            bundle.putString("agentname", receive_agentname);
            bundle.putString("agentid", receive_agentid);
            bundle.putString("type", type);

            ConnectionSelectMessage mSelectMessage = new ConnectionSelectMessage();
            mSelectMessage.setArguments(bundle);

            MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
            FragmentTransaction mTransactionReminderMsg = getFragmentManager().beginTransaction();
            mTransactionReminderMsg.addToBackStack("ConnectionSelectMessage");
            mTransactionReminderMsg.replace(R.id.frmRoot, mSelectMessage, "ConnectionSelectMessage");
            mTransactionReminderMsg.commit();


        }
    }

    /**
     * Passes receive_agentid: from the arguments, or on the notification path the notified agent.
     */
    private void voiceRecord() {

        // Record gets only the agent id; the transaction is added to the back stack under
        // "Record", so back returns here.
        Bundle bundle = new Bundle();
        bundle.putString("agentid", receive_agentid);

        Record mRecord = new Record();
        mRecord.setArguments(bundle);

        MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
        FragmentTransaction mTransactionRecord = getFragmentManager().beginTransaction();
        mTransactionRecord.addToBackStack("Record");
        mTransactionRecord.replace(R.id.frmRoot, mRecord, "Record");
        mTransactionRecord.commit();
    }


    /**
     * Parses a detail reply into lstBean on a worker thread and then updates the list and status
     * views on the main thread. The expected shape is status, status_description and message at
     * the top, and data holding activitylist, which has its own status, message and a data array
     * of activity entries.
     */
    class ConnectionsDetailResponse extends AsyncTask<String, String, String> {
        String response = "";
        /**
         * Per-task copies that default to "", so a key missing from the reply leaves "" behind;
         * activitylist is the fragment's field, not one of these.
         */
        String status = "", status_description = "", message = "", data = "", activitylist_status = "", activitylist_message = "", activitylist_data = "", activityid = "", activity_msg = "", activity_date = "", activity_image = "";

        public ConnectionsDetailResponse(String response) {
            this.response = response;
        }

        /**
         * Runs on the main thread before parsing, so the list is emptied before doInBackground
         * appends the new entries.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!lstBean.isEmpty()) {
                lstBean.clear();
            }
        }

        /**
         * Nested values are read with getString and then parsed again, so data and activitylist
         * are accepted whether the reply holds them as objects or as JSON text.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {

                Utilities.print("===> response connection==>" + response);

                // A JSONException at any point stops parsing there; entries already added stay in
                // lstBean and onPostExecute still runs.
                JSONObject mRespJson = new JSONObject(response);

                if (mRespJson.has("status")) {
                    status = mRespJson.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (mRespJson.has("status_description")) {
                    status_description = mRespJson.getString("status_description");
                }
                if (mRespJson.has("message")) {
                    message = mRespJson.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                // Without "data" nothing is added, so the list stays empty and onPostExecute shows
                // activitylist_message, which is then "".
                if (mRespJson.has("data")) {
                    data = mRespJson.getString("data");
                    Utilities.print("===> data ==>" + data);
                    JSONObject mDataJson = new JSONObject(data);

                    if (mDataJson.has("activitylist")) {
                        activitylist = mDataJson.getString("activitylist");
                        Utilities.print("===> activitylist ==>" + activitylist);
                        JSONObject mActivityStatusMessageJson = new JSONObject(activitylist);

                        if (mActivityStatusMessageJson.has("status")) {
                            activitylist_status = mActivityStatusMessageJson.getString("status");
                            Utilities.print("===> activitylist_status ==>" + activitylist_status);
                        }
                        if (mActivityStatusMessageJson.has("message")) {
                            activitylist_message = mActivityStatusMessageJson.getString("message");
                            Utilities.print("===> activitylist_message ==>" + activitylist_message);
                            Log.e("hai", "hai");
                        }
                        if (mActivityStatusMessageJson.has("data")) {
                            Log.e("Ellis", "Ellis");
                            activitylist_data = mActivityStatusMessageJson.getString("data");
                            Utilities.print("===> activitylist_data ==>" + activitylist_data);
                            // Example: a data array of three entries adds three beans in the
                            // server's order.
                            JSONArray mActivityArrayJson = new JSONArray(activitylist_data);
                            Log.e("Orwen", "Orwen");
                            for (int i = 0; i < mActivityArrayJson.length(); i++) {

                                JSONObject mMsgObj = new JSONObject();
                                JSONObject mActivityJson = mActivityArrayJson.getJSONObject(i);

                                ConnectionDetailsBean bean = new ConnectionDetailsBean();

                                if (mActivityJson.has("activityid")) {
                                    activityid = mActivityJson.getString("activityid");
                                    Utilities.print("===> activityid ==>" + activityid);
                                    bean.ActivityID = activityid;
                                }
                                if (mActivityJson.has("activity")) {
                                    // activity and activity_image pass through
                                    // Utilities.base64Decode; activityid and activity_date are
                                    // stored as received.
                                    activity_msg = Utilities.base64Decode(mActivityJson.getString("activity"));
                                    Utilities.print("===> activity_msg ==>" + activity_msg);
                                    bean.ActivityMSG = activity_msg;
                                }
                                if (mActivityJson.has("activity_date")) {
                                    activity_date = mActivityJson.getString("activity_date");
                                    Utilities.print("===> activity_date ==>" + activity_date);
                                    bean.ActivityDate = activity_date;
                                }
                                if (mActivityJson.has("activity_image")) {
                                    activity_image = mActivityJson.getString("activity_image");
                                    Utilities.print("===> activity_image ==>" + activity_image);
                                    bean.ActivityImage = Utilities.base64Decode(activity_image);
                                }

                                // A bean is added even when some keys are missing; those fields
                                // keep the ConnectionDetailsBean defaults.
                                lstBean.add(bean);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // The trace is only printed; the reply's fields parsed so far remain in use.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after parsing: hides the HUD after 200 ms and the progress bar
         * at once, handles a 403 status, then shows either the list or the not-found text.
         */
        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);

            Utilities.print("Size====>" + lstBean.size());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }, 200);
            progressBar.setVisibility(View.GONE);

            // A status of "403" starts InvalidTokenKickout on a new thread with the status and
            // message; the list is still updated below.
            if (status.equalsIgnoreCase("403")) {
                Thread mInvalidTokenKickout = new Thread(new InvalidTokenKickout(thisActivity, status, message));
                mInvalidTokenKickout.start();
            }

            // The list shows when at least one entry was parsed; otherwise the not-found label
            // shows activitylist_message.
            if (lstBean.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);

                // The adapter is built once per fragment instance, with receive_agentname as it
                // stands then.
                if (adapter == null) {
                    adapter = new ConnectionsDetailsAdapter(thisActivity, lstBean, receive_agentname, new OnItemClickInterface() {
                        @Override
                        public void OnItemClick(int position) {

                            // A row click only stores the bean in the fragment's field and logs
                            // its message.
                            bean = lstBean.get(position);

                            Utilities.print("====>" + bean.ActivityMSG);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    // The layout manager is set the first time only; later replies reuse it
                    // together with the adapter.
                    recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));


                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.VISIBLE);
                // activitylist_message is "" when the reply carried none, which leaves the label
                // visible but blank.
                lblNotFound.setText(activitylist_message);
            }
        }
    }

    /**
     * Normal-path request: shows progressBar and posts agentid with pushnotification "no". It does
     * not show the HUD, though its handlers dismiss it if another task left it showing.
     */
    class ConnectionsDetail extends AsyncTask<String, String, String> {
        /**
         * Shadows the fragment field of the same name, so getParams sends the id captured at
         * construction even if the field changes later.
         */
        String receive_agentid = "";

        public ConnectionsDetail(String receive_agentid) {
            this.receive_agentid = receive_agentid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Same endpoint as ConnectionsDetailNotify; the pushnotification parameter is the only
            // difference in the request.
            StringRequest strRequ = new StringRequest(Request.Method.POST, DortaNoPreferences.getAPI_URL(thisActivity) + "connectiondetail.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley calls this on the main thread, which AsyncTask.execute requires; the
                    // parse then runs on the default serial executor.
                    new ConnectionsDetailResponse(response).execute();

                }
            }, new Response.ErrorListener() {
                // On error the progress bar is hidden, lstBean and the list stay as they were, and
                // no message is shown.
                @Override
                public void onErrorResponse(VolleyError error) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (kud.isShowing()) {
                                kud.dismiss();
                                MainActivityNew.frm_progress.setVisibility(View.GONE);
                            }
                        }
                    }, 200);
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("agentid", receive_agentid);
                    // "no" marks this as the plain request; the notification path sends "yes" with
                    // notify_agentid.
                    params.put("pushnotification", "no");
                    return params;
                }
            };

            // Clears the cache of the shared queue before queueing, as the other requests here do.
            queue.getCache().clear();
            strRequ.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            // Queued and left to Volley; doInBackground returns right away and onPostExecute below
            // only calls super.
            queue.add(strRequ);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


        }
    }

    /**
     * Static, so any activity can call it. The positive button restarts MainActivityNew, finishes
     * the given activity and opens this app's details page in system settings; both other buttons
     * only cancel the dialog.
     */
    public static void showAlertForDeniedPermission(final Activity activity,
                                                    final String message) {
        new AlertDialog.Builder(activity)
                .setTitle("BBDashboard")
                .setIcon(activity.getResources().getDrawable(R.mipmap.new_ic_launcher))
                .setMessage(message)
                .setPositiveButton("GO TO SETTINGS",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Both startActivity calls are made, MainActivityNew first, then
                                // the settings page, which opens on top of it.
                                Intent intent = new Intent(activity, MainActivityNew.class);
                                activity.startActivity(intent);
                                activity.finish();

                                // The package: URI built from getPackageName points the settings
                                // page at this app.
                                Intent in = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivity(in);
                            }
                        })
                .setNegativeButton("Next time",
                        new DialogInterface.OnClickListener() {
                            // "Next time" and "No thanks" behave the same; neither records the
                            // choice anywhere.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();

                            }
                        })
                .setNeutralButton("No thanks",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        })
                .create().show();
    }


    /**
     * Notification-path parser: the same activity-list handling as ConnectionsDetailResponse, plus
     * an agentdetails array whose values fill the fragment's agent fields and then the receive_*
     * fields and the account labels.
     */
    class ConnectionsDetailNotifyResponse extends AsyncTask<String, String, String> {
        String response = "";
        String status = "", status_description = "", message = "", data = "", activitylist_status = "", activitylist_message = "", activitylist_data = "", activityid = "", activity_msg = "", activity_date = "", activity_image = "";

        public ConnectionsDetailNotifyResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!lstBean.isEmpty()) {
                lstBean.clear();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                Utilities.print("===> response ConDetailNotifyResponse==>" + response);

                JSONObject mRespJson = new JSONObject(response);

                if (mRespJson.has("status")) {
                    status = mRespJson.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (mRespJson.has("status_description")) {
                    status_description = mRespJson.getString("status_description");
                }
                if (mRespJson.has("message")) {
                    message = mRespJson.getString("message");
                    Utilities.print("===> message ==>" + message);
                }



                // getJSONArray throws when agentdetails is missing or is not an array; the catch
                // then skips the rest, including the activity list, and onPostExecute runs with
                // the agent fields unchanged.
                JSONArray mAgentDetails = mRespJson.getJSONArray("agentdetails");

                // Every entry writes the same fragment fields, so with several entries the last
                // one's values are kept; for example with two entries the second entry's agentid
                // is the one used.
                for (int a = 0; a < mAgentDetails.length(); a++) {

                    JSONObject mJsonAgentDetObj = mAgentDetails.getJSONObject(a);

                    if (mJsonAgentDetObj.has("agentid")) {
                        agentid = mJsonAgentDetObj.getString("agentid");
                        Utilities.print("===>notify agentid ==>" + agentid);
                    }

                    if (mJsonAgentDetObj.has("agentname")) {
                        // agentname and email are decoded with Utilities.base64Decode; the other
                        // agent fields are kept as received.
                        agentname = Utilities.base64Decode(mJsonAgentDetObj.getString("agentname"));
                        Utilities.print("===>notify agent name ==>" + agentname);
                    }
                    if (mJsonAgentDetObj.has("agentphone")) {
                        agentphone = mJsonAgentDetObj.getString("agentphone");
                        Utilities.print("===>notify agentid ==>" + agentid);
                    }

                    if (mJsonAgentDetObj.has("email")) {
                        email = Utilities.base64Decode(mJsonAgentDetObj.getString("email"));
                        Utilities.print("===>notify email ==>" + email);
                    }

                    if (mJsonAgentDetObj.has("datereferred")) {
                        datereferred = mJsonAgentDetObj.getString("datereferred");
                        Utilities.print("===>notify datereferred ==>" + datereferred);
                    }

                    if (mJsonAgentDetObj.has("lastlogin")) {
                        lastlogin = mJsonAgentDetObj.getString("lastlogin");
                        Utilities.print("===>notify lastlogin ==>" + lastlogin);
                    }

                    if (mJsonAgentDetObj.has("agenttitle")) {
                        agenttitle = mJsonAgentDetObj.getString("agenttitle");
                        Utilities.print("===>notify agenttitle ==>" + agenttitle);
                    }

                    if (mJsonAgentDetObj.has("logins")) {
                        logins = mJsonAgentDetObj.getString("logins");
                        Utilities.print("===>notify logins ==>" + logins);
                    }

                    if (mJsonAgentDetObj.has("loginstatus")) {
                        loginstatus = mJsonAgentDetObj.getString("loginstatus");
                        Utilities.print("===>notify loginstatus ==>" + loginstatus);
                    }

                    if (mJsonAgentDetObj.has("imageurl")) {
                        imageurl = mJsonAgentDetObj.getString("imageurl");
                        Utilities.print("===>notify imageurl ==>" + imageurl);
                    }

                }

                // From here the parsing matches ConnectionsDetailResponse: data, then
                // activitylist, then its data array, one bean per entry.
                if (mRespJson.has("data")) {
                    data = mRespJson.getString("data");
                    Utilities.print("===> data ==>" + data);
                    JSONObject mDataJson = new JSONObject(data);

                    if (mDataJson.has("activitylist")) {
                        activitylist = mDataJson.getString("activitylist");
                        Utilities.print("===> activitylist ==>" + activitylist);
                        JSONObject mActivityStatusMessageJson = new JSONObject(activitylist);

                        if (mActivityStatusMessageJson.has("status")) {
                            activitylist_status = mActivityStatusMessageJson.getString("status");
                            Utilities.print("===> activitylist_status ==>" + activitylist_status);
                        }
                        if (mActivityStatusMessageJson.has("message")) {
                            activitylist_message = mActivityStatusMessageJson.getString("message");
                            Utilities.print("===> activitylist_message ==>" + activitylist_message);
                            Log.e("hai", "hai");
                        }
                        if (mActivityStatusMessageJson.has("data")) {
                            Log.e("Ellis", "Ellis");
                            activitylist_data = mActivityStatusMessageJson.getString("data");
                            Utilities.print("===> activitylist_data ==>" + activitylist_data);
                            JSONArray mActivityArrayJson = new JSONArray(activitylist_data);
                            Log.e("Orwen", "Orwen");
                            for (int i = 0; i < mActivityArrayJson.length(); i++) {

                                JSONObject mMsgObj = new JSONObject();
                                JSONObject mActivityJson = mActivityArrayJson.getJSONObject(i);

                                ConnectionDetailsBean bean = new ConnectionDetailsBean();

                                if (mActivityJson.has("activityid")) {
                                    activityid = mActivityJson.getString("activityid");
                                    Utilities.print("===> activityid ==>" + activityid);
                                    bean.ActivityID = activityid;
                                }
                                if (mActivityJson.has("activity")) {
                                    activity_msg = Utilities.base64Decode(mActivityJson.getString("activity"));
                                    Utilities.print("===> activity_msg ==>" + activity_msg);
                                    bean.ActivityMSG = activity_msg;
                                }
                                if (mActivityJson.has("activity_date")) {
                                    activity_date = mActivityJson.getString("activity_date");
                                    Utilities.print("===> activity_date ==>" + activity_date);
                                    bean.ActivityDate = activity_date;
                                }
                                if (mActivityJson.has("activity_image")) {
                                    activity_image = mActivityJson.getString("activity_image");
                                    Utilities.print("===> activity_image ==>" + activity_image);
                                    bean.ActivityImage = Utilities.base64Decode(activity_image);
                                }

                                lstBean.add(bean);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Besides the list update, copies the parsed agent into receive_agentid, receive_agentname
         * and receive_datereferred and refreshes the header, account labels and profile image.
         */
        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);

            Utilities.print("Size====>" + lstBean.size());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }, 200);
            progressBar.setVisibility(View.GONE);

            if (receive_agentname != null && !receive_agentname.equalsIgnoreCase("")) {

            }

            // A "403" status starts InvalidTokenKickout on its own thread; the view updates below
            // still run.
            if (status.equalsIgnoreCase("403")) {
                Thread mInvalidTokenKickout = new Thread(new InvalidTokenKickout(thisActivity, status, message));
                mInvalidTokenKickout.start();
            }

            // Hides the user header that onResume showed on this path.
            rlyUserHeader.setVisibility(View.GONE);

            // On this path the agent's name and referral date are known only from the response.
            receive_agentid = agentid;
            receive_agentname = agentname;
            receive_datereferred = datereferred;
            // Only the two name labels change here; lblnamebelow keeps the agenttitle1 argument.
            lblusername.setText(agentname);
            usernamedetail.setText(agentname);
            imgHeaderDot.setVisibility(View.VISIBLE);

            if (loginstatus.equalsIgnoreCase("1")) {

            } else if (loginstatus.equalsIgnoreCase("2")) {

            }

            // The same placeholders as init for an empty phone; an empty last login shows "
            // ---" rather than init's "-".
            if (agentphone.equalsIgnoreCase("")) {
                lblPhoneNo.setText("   ---   ");
            } else {
                lblPhoneNo.setText(agentphone);
            }
            lblEmail.setText(email);
            if (datereferred != null) {
                lblReferredDate.setText(Utilities.SplitDate(datereferred));
            }
            // The null checks only matter if a null was assigned; an absent key leaves these
            // fields at "".
            if (lastlogin != null) {
                if (lastlogin.equalsIgnoreCase("")) {
                    lblLastLogin.setText("     ---");
                } else {
                    lblLastLogin.setText(Utilities.SplitDate(lastlogin));
                }
            }
            lblTotalLlogin.setText(logins);

            // Glide is given the fragment here, so the load is tied to the fragment's lifecycle,
            // unlike init's load, which is tied to the activity.
            Glide.with(ConnectionsDetails.this)
                    .load(imageurl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            Utilities.print("Glide error==>" + model);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            Utilities.print("Glide success==>" + model);
                            return false;
                        }
                    })
                    .placeholder(R.drawable.profile)
                    .dontAnimate().into(imgProfile);


            if (lstBean.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);

                // The adapter is built after receive_agentname has just been set from the reply,
                // so on this path it gets the parsed name.
                if (adapter == null) {
                    adapter = new ConnectionsDetailsAdapter(thisActivity, lstBean, receive_agentname, new OnItemClickInterface() {
                        @Override
                        public void OnItemClick(int position) {

                            bean = lstBean.get(position);

                            Utilities.print("====>" + bean.ActivityMSG);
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
                lblNotFound.setText(activitylist_message);
            }
        }
    }

    /**
     * Notification-path request: shows the HUD, frm_progress and progressBar, then posts
     * notify_agentid with pushnotification "yes" to connectiondetail.json.
     */
    class ConnectionsDetailNotify extends AsyncTask<String, String, String> {
        String notify_agentid = "";


        public ConnectionsDetailNotify(String notify_agentid) {
            this.notify_agentid = notify_agentid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kud.show();
            MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            StringRequest strRequ = new StringRequest(Request.Method.POST, DortaNoPreferences.getAPI_URL(thisActivity) + "connectiondetail.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    new ConnectionsDetailNotifyResponse(response).execute();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (kud.isShowing()) {
                                kud.dismiss();
                                MainActivityNew.frm_progress.setVisibility(View.GONE);
                            }
                        }
                    }, 200);
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("agentid", notify_agentid);
                    // "yes" distinguishes this request from the plain one; its reply is parsed by
                    // ConnectionsDetailNotifyResponse, which also reads agentdetails.
                    params.put("pushnotification", "yes");
                    return params;
                }
            };

            queue.getCache().clear();
            strRequ.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            queue.add(strRequ);

            return null;
        }

        /**
         * Nothing happens here; the reply is handled from the Volley listener through
         * ConnectionsDetailNotifyResponse.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
