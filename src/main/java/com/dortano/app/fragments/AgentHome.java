/*
 * Runs the agent home screen: a grid of feature tiles that each swap a feature fragment into
 * MainActivity's frmRoot container, a guided tour on first install, a camera shortcut that
 * requests runtime permission, and badge counts fetched from the server. init wires views and
 * listeners once per inflated view and must run before showPopup, setAlpha, setHighlight or
 * resetAlpha, which all use the views it looks up. onResume adjusts MainActivity's static header
 * views and refreshes the counts. The count fetch is a chain: ActivityAlertCountTask queues a
 * Volley POST, its listener starts ActivityAlertCountTaskResponse, and that task's onPostExecute
 * updates the badges and may start OverDueCount against the local database. The tour keeps its
 * position in the shared count field, which showPopup's handlers and setHighlight both read.
 */
package com.dortano.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import com.dortano.app.MainActivity;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.InvalidTokenKickout;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on MainActivity's static views (frmRoot, lnrTop, imgBack, imgHome and others) being set
 * before any lifecycle callback here runs, because they are used without null checks apart from
 * the first two in onResume.
 */
public class AgentHome extends Fragment {

    View rootView;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Static fields, so after each init they point at the views of the most recently initialised
     * instance of this fragment.
     */
    public static ImageView imgRefer, imgConnections, imgActivity, imgReminder, imgContent,
            imgSupport, imgCamera, imgSettings;
    LinearLayout lnrTour, lnrReferAgent, lnrHeaderLogo, lnrConnections, lnrActivityAlerts,
            lnrContentCenter, lnrReminders, lnrSupport, lnrCamera;
    /**
     * Tour body text, indexed by count in step with menu and dimen; all three arrays have seven
     * entries.
     */
    String[] message = {"Refer an agent to Crestline Realty using their contact information.",
            "View your list of recommended agents. View their contact information or send a message using Email.",
            "View a list of recent activity by your agents.",
            "View a list of upcoming Remainders. You can also create or edit Remainders.",
            "View a list of trending content. You can share content to social media, or send as a text message or email.",
            "Get help for any questions or concerns you may have about the app or Crestline Realty.",
            "Quickly import an agent's contact information by taking a photo of their business card."};
    /**
     * Tour step titles, read with the same index as message.
     */
    String[] menu = {"Refer Agent", "Connections", "Activity Alerts", "Reminders", "Content Center",
            "Support", "Quick Import Tool"};
    /**
     * Current tour step. The Next handler reads it and then advances it; Ok, Skip and the last
     * step set it back to 0.
     */
    int count = 0;
    /**
     * Vertical offsets in pixels for the tour dialog at each step, filled in init from dimension
     * resources.
     */
    float[] dimen = new float[7];
    TextView lblconnections, lblRefer, lblActivity, lblReminder, lblContent, lblSupport;
    TextView lblActivityCount, lblReminderCount;
    ImageView ImageBack, ImageBack1;
    DatabaseConnection dbConnect;
    Activity thisActivity;
    /**
     * Built once in init and shown from onResume when the device is offline.
     */
    public static Snackbar snackbar;
    RequestQueue queue;

    /**
     * Shown after a camera permission denial when the system dialog can no longer be used. The
     * positive button opens this app's details page in system settings through a package: URI so
     * the user can grant the permission there; Cancel closes the dialog and does nothing else.
     */
    public static void showAlertForDeniedPermission(final Activity act, String msg) {
        new AlertDialog.Builder(act)
                .setTitle("CRDashboard")
                .setIcon(act.getResources().getDrawable(R.mipmap.new_ic_launcher))
                .setMessage(msg)
                .setPositiveButton("GO TO SETTINGS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                act.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + act.getPackageName())));
                            }

                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The request queue comes from the app-wide singleton, so requests from this fragment
        // share one queue with the rest of the app.
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();
        // The view is inflated only once per fragment instance. When the fragment comes back from
        // the back stack, onCreateView runs again and returns the same view, so init and its
        // listeners, snackbar and tour state are not rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.agent_main, container, false);
            init(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Moves the first-run permission flag from "first" to "second" the first time this
        // screen's activity is created; later values are left alone.
        if (DortaNoPreferences.getFirstRunTimePermission(thisActivity).equalsIgnoreCase("first")) {
            DortaNoPreferences.setFirstRunTimePermission(thisActivity, "second");
        }
    }

    /**
     * Sets up everything that lives as long as the cached root view: the database helper, tour
     * offsets, view lookups, click listeners, the one-time tour, the offline snackbar and the
     * first badge fetch.
     */
    void init(View rootView) {
        dbConnect = new DatabaseConnection(thisActivity);
        // Each index matches a tour step. For example, steps 0 and 1 place the dialog _30sdp below
        // the top, steps 2 and 3 at _120sdp, steps 4 and 5 at _25sdp, and index 6 holds _60sdp.
        dimen[0] = thisActivity.getResources().getDimension(R.dimen._30sdp);
        dimen[1] = thisActivity.getResources().getDimension(R.dimen._30sdp);
        dimen[2] = thisActivity.getResources().getDimension(R.dimen._120sdp);
        dimen[3] = thisActivity.getResources().getDimension(R.dimen._120sdp);
        dimen[4] = thisActivity.getResources().getDimension(R.dimen._25sdp);
        dimen[5] = thisActivity.getResources().getDimension(R.dimen._25sdp);
        dimen[6] = thisActivity.getResources().getDimension(R.dimen._60sdp);

        lnrTour = (LinearLayout) rootView.findViewById(R.id.lnrTour);
        lnrReferAgent = (LinearLayout) rootView.findViewById(R.id.lnrReferAgent);
        lnrHeaderLogo = (LinearLayout) rootView.findViewById(R.id.lnrHeaderLogo);
        lnrConnections = (LinearLayout) rootView.findViewById(R.id.lnrConnections);
        ImageBack = (ImageView) rootView.findViewById(R.id.imgBack);
        ImageBack1 = (ImageView) rootView.findViewById(R.id.imgBack1);
        lnrActivityAlerts = (LinearLayout) rootView.findViewById(R.id.lnrActivityAlerts);
        lnrContentCenter = (LinearLayout) rootView.findViewById(R.id.lnrContentCenter);
        lnrReminders = (LinearLayout) rootView.findViewById(R.id.lnrReminders);
        lnrSupport = (LinearLayout) rootView.findViewById(R.id.lnrSupport);
        lnrCamera = (LinearLayout) rootView.findViewById(R.id.lnrCamera);

        imgRefer = (ImageView) rootView.findViewById(R.id.imgRefer);
        imgConnections = (ImageView) rootView.findViewById(R.id.imgConnections);
        imgActivity = (ImageView) rootView.findViewById(R.id.imgActivity);
        imgReminder = (ImageView) rootView.findViewById(R.id.imgReminder);
        imgContent = (ImageView) rootView.findViewById(R.id.imgContent);
        imgSupport = (ImageView) rootView.findViewById(R.id.imgSupport);
        imgCamera = (ImageView) rootView.findViewById(R.id.imgCamera);
        imgSettings = (ImageView) rootView.findViewById(R.id.imgSettings);


        lblRefer = (TextView) rootView.findViewById(R.id.lblRefer);
        lblconnections = (TextView) rootView.findViewById(R.id.lblconnections);
        lblActivity = (TextView) rootView.findViewById(R.id.lblActivity);
        lblReminder = (TextView) rootView.findViewById(R.id.lblReminder);
        lblContent = (TextView) rootView.findViewById(R.id.lblContent);
        lblSupport = (TextView) rootView.findViewById(R.id.lblSupport);
        lblActivityCount = (TextView) rootView.findViewById(R.id.lblActivityCount);
        lblReminderCount = (TextView) rootView.findViewById(R.id.lblReminderCount);

        // Every clickable view gets its own Onclick instance; the shared handler picks the action
        // from the clicked view's id.
        lnrReferAgent.setOnClickListener(new Onclick());
        lnrConnections.setOnClickListener(new Onclick());
        lnrActivityAlerts.setOnClickListener(new Onclick());
        lnrContentCenter.setOnClickListener(new Onclick());
        lnrReminders.setOnClickListener(new Onclick());
        lnrSupport.setOnClickListener(new Onclick());
        imgCamera.setOnClickListener(new Onclick());
        imgSettings.setOnClickListener(new Onclick());

        // A value of "no" means the tour has not yet been shown. The flag is set to "yes" right
        // after the dialog opens, so the tour appears only on the first init after install, even
        // if the user skips it.
        if (DortaNoPreferences.getFirstTimeInsatll(thisActivity).equalsIgnoreCase("no")) {
            showPopup();
            DortaNoPreferences.setFirstTimeInsatll(thisActivity, "yes");
        }

        // Starts as an empty array so the loop below does nothing if the package lookup throws.
        Signature[] signatures = new Signature[0];
        try {
            signatures = thisActivity.getPackageManager().getPackageInfo(
                    thisActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Writes the hashCode of each signing signature to the log and does nothing else with it.
        for (Signature signature : signatures) {
            final int hashCode = signature.hashCode();
            Utilities.logE("Signature hashcode : " + hashCode);
        }
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        // The snackbar is anchored to the coordinator layout. Its OK action swaps the icons back
        // to the online layout, with camera gone and settings visible, but does not re-check
        // connectivity.
        snackbar = Snackbar.make(coordinatorLayout,
                "No internet connection!", Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utilities.print("RETRY");
                        imgCamera.setVisibility(View.GONE);
                        imgSettings.setVisibility(View.VISIBLE);
                    }
                });
        // Overrides the LENGTH_LONG passed to make, so the bar stays until its action is tapped or
        // it is dismissed.
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        // snackbar_text is the Material library's id for the message view inside the bar, looked
        // up so its text can be coloured white.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // Starts the first badge fetch when online; offline, the activity badge is hidden until a
        // later fetch succeeds.
        if (Utilities.haveInternet(thisActivity)) {
            new ActivityAlertCountTask().execute();
        } else {
            lblActivityCount.setVisibility(View.GONE);
        }

    }

    /**
     * Each time the screen becomes visible, hides MainActivity's back, delete, home and logo
     * controls, because the home screen shows none of them; visibleHeader brings the home and back
     * controls back when a feature is opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only these two calls are guarded, so a failure on imgBack1 or imgBack is logged and the
        // rest of onResume still runs.
        try {
            MainActivity.imgBack1.setVisibility(View.GONE);
            MainActivity.imgBack.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainActivity.imgDelete.setVisibility(View.GONE);
        Utilities.print("Home onResume AgentHome====>");
        MainActivity.imgHomeBgLogo.setVisibility(View.GONE);
        MainActivity.imgHome.setVisibility(View.GONE);
        MainActivity.lblHome.setVisibility(View.GONE);
        MainActivity.imgBack.setVisibility(View.GONE);
        // The Handler is bound to the main looper, so after 200 ms the top bar is shown and the
        // root background set to header_blue on the UI thread.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                MainActivity.lnrTop.setVisibility(View.VISIBLE);
                MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
            }
        }, 200);
        // Online: settings icon shown, camera hidden. Offline: the snackbar appears and both icons
        // become INVISIBLE, so they still take up layout space.
        if (Utilities.haveInternet(thisActivity)) {
            imgCamera.setVisibility(View.GONE);
            imgSettings.setVisibility(View.VISIBLE);
        } else {
            if (snackbar != null) {
                snackbar.show();
                imgCamera.setVisibility(View.INVISIBLE);
                imgSettings.setVisibility(View.INVISIBLE);
            }
        }
        // Refreshes the badges on every resume when online. On the fragment's first display, init
        // has already queued one request, so two count requests go out.
        if (Utilities.haveInternet(thisActivity)) {
            new ActivityAlertCountTask().execute();
        }
        Utilities.haveInternet(thisActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Utilities.print("Detach Home Fragemt===>");
        MainActivity.imgHomeBgLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.imgHomeBgLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the guided tour in a full-screen dialog that cannot be cancelled by Back or an outside
     * touch, so only Ok, Skip or the Next handler's last step change its controls. While it is
     * open, the screen behind is dimmed with setAlpha and one tile at a time is highlighted.
     */
    private void showPopup() {
        MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
        lnrTour.setBackgroundColor(thisActivity.getResources().getColor(R.color.tour_blue));
        MainActivity.lnrTop.setBackgroundColor(thisActivity.getResources().getColor(R.color.tour_blue));
        LayoutInflater li = LayoutInflater.from(thisActivity);
        View view = li.inflate(R.layout.dialog_tour_content, null);
        final TextView lblMenu = (TextView) view.findViewById(R.id.lblMenu);
        final TextView lblSkip = (TextView) view.findViewById(R.id.lblSkip);
        final TextView lblNext = (TextView) view.findViewById(R.id.lblNext);
        final TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
        final TextView lblOk = (TextView) view.findViewById(R.id.lblOk);
        // Theme_Panel with a transparent background lets the dimmed home screen show through
        // around the tour card.
        final Dialog dialog = new Dialog(thisActivity, android.R.style.Theme_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Kept in a final local so the Next handler can move the same attributes object and apply
        // it again at each step.
        final WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        // Any dismissal restores the dimmed views. Ok and Skip also call resetAlpha themselves, so
        // it runs twice on those paths with the same result.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetAlpha();
            }
        });
        dialog.show();
        lblSkip.setVisibility(View.VISIBLE);
        lblMenu.setText("Welcome " + DortaNoPreferences.getUserName(thisActivity) + "!");
        lblNext.setText("Take Tour");
        lblMessage.setText("Here's a quick tour to get you started with Homestead Agent Hub!");
        // Dims everything for the welcome card before any tile is picked.
        setAlpha();
        // Each tap shows step count and then advances it. For example, the first tap shows menu[0]
        // at y = dimen[0], highlights the refer tile and sets count to 1. When count reaches
        // menu.length - 2 = 5, the step shows menu[5], swaps Next and Skip for Ok and sets count
        // to 0, so the steps run through indices 0 to 5.
        lblNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder badge stays hidden for the whole tour; Ok and Skip make it visible
                // again.
                lblReminderCount.setVisibility(View.GONE);
                lblNext.setText("Next");
                lblMenu.setText(menu[count]);
                lblMessage.setText(message[count]);

                // Both branches choose Gravity.TOP, so the dialog's position comes only from
                // wmlp.y.
                if (count == 0
                        || count == 1) {
                    wmlp.gravity = Gravity.TOP;
                } else {
                    wmlp.gravity = Gravity.TOP;
                }
                wmlp.x = 0;   //x position
                wmlp.y = (int) dimen[count];   //y position
                dialog.getWindow().setAttributes(wmlp);
                // setAlpha must run before setHighlight: it dims every tile and restores plain
                // icons, and setHighlight then lifts only the current tile. In the other order the
                // current tile would end up dimmed as well.
                setAlpha();
                setHighlight();
                if (count == menu.length - 2) {
                    lblOk.setVisibility(View.VISIBLE);
                    lblNext.setVisibility(View.GONE);
                    lblSkip.setVisibility(View.GONE);
                    wmlp.gravity = Gravity.TOP;
                    dialog.getWindow().setAttributes(wmlp);
                    count = 0;
                } else {
                    count++;
                }
            }
        });
        // Ok and Skip do the same thing: show the reminder badge, close the dialog, rewind the
        // tour, undim the screen and restore the blue root background.
        lblOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblReminderCount.setVisibility(View.VISIBLE);
                dialog.dismiss();
                count = 0;
                resetAlpha();
                MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
            }
        });
        lblSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblReminderCount.setVisibility(View.VISIBLE);
                dialog.dismiss();
                count = 0;
                resetAlpha();
                MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
            }
        });
    }

    /**
     * Puts the screen into tour mode. Tiles, badges, the camera area and the settings icon go to
     * half opacity, each icon is reset to its plain drawable (which replaces any glow bitmap from
     * the previous step) and label shadows are removed.
     */
    private void setAlpha() {
        lnrReferAgent.setAlpha(0.5F);
        lnrHeaderLogo.setAlpha(0.5F);
        lnrConnections.setAlpha(0.5F);
        lnrActivityAlerts.setAlpha(0.5F);
        lnrContentCenter.setAlpha(0.5F);
        lnrReminders.setAlpha(0.5F);
        lnrSupport.setAlpha(0.5F);
        lblActivityCount.setAlpha(0.5F);
        lblReminderCount.setAlpha(0.5F);

        lnrCamera.setAlpha(0.5F);
        imgSettings.setAlpha(0.5F);

        imgCamera.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.camera));
        imgSettings.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.settings));

        imgRefer.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.refer));
        imgConnections.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.connections));
        imgActivity.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.activity));
        imgReminder.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.reminders));
        imgContent.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.content));
        imgSupport.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.support));
        lblRefer.setShadowLayer(0, 0, 0, 0);
        lblconnections.setShadowLayer(0, 0, 0, 0);
        lblActivity.setShadowLayer(0, 0, 0, 0);
        lblReminder.setShadowLayer(0, 0, 0, 0);
        lblContent.setShadowLayer(0, 0, 0, 0);
        lblSupport.setShadowLayer(0, 0, 0, 0);
    }

    /**
     * Only values 0 to 5 of count match a tile. Other values leave everything as setAlpha left it.
     * The matching tile goes back to full opacity, its icon becomes a glowing bitmap from
     * highlightImage, and its label gets a radius-5 shadow in the same colour as the glow.
     */
    private void setHighlight() {
        if (count == 0) {
            lnrReferAgent.setAlpha(1F);
            imgRefer.setImageBitmap(highlightImage(BitmapFactory.decodeResource(getResources(), R.drawable.refer)));
            lblRefer.setShadowLayer(5.0f, 0.0f, 0.0f, Color.parseColor("#3a789b"));
        }
        if (count == 1) {
            lnrConnections.setAlpha(1F);
            imgConnections.setImageBitmap(highlightImage(BitmapFactory.decodeResource(getResources(), R.drawable.connections)));
            lblconnections.setShadowLayer(5.0f, 0.0f, 0.0f, Color.parseColor("#3a789b"));
        }
        if (count == 2) {
            lnrActivityAlerts.setAlpha(1F);
            imgActivity.setImageBitmap(highlightImage(BitmapFactory.decodeResource(getResources(), R.drawable.activity)));
            lblActivity.setShadowLayer(5.0f, 0.0f, 0.0f, Color.parseColor("#3a789b"));
        }
        if (count == 3) {
            lnrReminders.setAlpha(1F);
            imgReminder.setImageBitmap(highlightImage(BitmapFactory.decodeResource(getResources(), R.drawable.reminders)));
            lblReminder.setShadowLayer(5.0f, 0.0f, 0.0f, Color.parseColor("#3a789b"));
        }
        if (count == 4) {
            lnrContentCenter.setAlpha(1F);
            imgContent.setImageBitmap(highlightImage(BitmapFactory.decodeResource(getResources(), R.drawable.content)));
            lblContent.setShadowLayer(5.0f, 0.0f, 0.0f, Color.parseColor("#3a789b"));
        }
        if (count == 5) {
            lnrSupport.setAlpha(1F);
            imgSupport.setImageBitmap(highlightImage(BitmapFactory.decodeResource(getResources(), R.drawable.support)));
            lblSupport.setShadowLayer(5.0f, 0.0f, 0.0f, Color.parseColor("#3a789b"));
        }
    }

    /**
     * Reverses setAlpha: full opacity everywhere, plain icons, no label shadows, and both the tour
     * strip and MainActivity's top bar set back to header_blue.
     */
    private void resetAlpha() {
        lnrReferAgent.setAlpha(1F);
        lnrHeaderLogo.setAlpha(1F);
        lnrConnections.setAlpha(1F);
        lnrActivityAlerts.setAlpha(1F);
        lnrContentCenter.setAlpha(1F);
        lnrReminders.setAlpha(1F);
        lnrSupport.setAlpha(1F);
        lblActivityCount.setAlpha(1F);
        lblReminderCount.setAlpha(1F);

        lnrCamera.setAlpha(1F);
        imgSettings.setAlpha(1F);

        imgCamera.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.camera));
        imgSettings.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.settings));

        imgRefer.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.refer));
        imgConnections.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.connections));
        imgActivity.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.activity));
        imgReminder.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.reminders));
        imgContent.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.content));
        imgSupport.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.support));

        lblRefer.setShadowLayer(0, 0, 0, 0);
        lblconnections.setShadowLayer(0, 0, 0, 0);
        lblActivity.setShadowLayer(0, 0, 0, 0);
        lblReminder.setShadowLayer(0, 0, 0, 0);
        lblContent.setShadowLayer(0, 0, 0, 0);
        lblSupport.setShadowLayer(0, 0, 0, 0);
        lnrTour.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
        MainActivity.lnrTop.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
    }

    /**
     * Builds a glow around an icon. The output bitmap has the same size as src. The blurred alpha
     * mask is drawn first, tinted, and src is drawn on top, so the glow shows only around src's
     * opaque pixels. Any glow that falls outside src's bounds is clipped.
     */
    public Bitmap highlightImage(Bitmap src) {
        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        // setup canvas for painting
        Canvas canvas = new Canvas(bmOut);
        // clear the canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // create a blur paint for capturing alpha
        Paint ptBlur = new Paint();
        // SOLID keeps the shape fully opaque inside and blurs only outward, with a 30 px radius.
        // extractAlpha fills offsetXY with the offset that lines the larger mask up with src.
        ptBlur.setMaskFilter(new BlurMaskFilter(30f, BlurMaskFilter.Blur.SOLID));
        int[] offsetXY = new int[2];
        // capture alpha into a bitmap
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
        // create a color paint
        Paint ptAlphaColor = new Paint();
        // Gives the glow the same colour that setHighlight uses for label shadows.
        ptAlphaColor.setColor(Color.parseColor("#3a789b"));
        // paint color for captured alpha region (bitmap)
        canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
        // free memory
        bmAlpha.recycle();

        // paint the image source
        canvas.drawBitmap(src, 0, 0, null);
        // return out final image
        return bmOut;
    }

    /**
     * Shows MainActivity's home icon, label and back button after 200 ms, undoing what onResume
     * hid, so the feature screens opened by Onclick have a header.
     */
    void visibleHeader() {
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                MainActivity.imgHome.setVisibility(View.VISIBLE);
                MainActivity.lblHome.setVisibility(View.VISIBLE);
                MainActivity.imgBack.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Dispatches clicks by view id. Each feature tile shows the header, sets the root background
     * to header_blue and replaces frmRoot's content with a new fragment. The transaction is added
     * to the back stack under the same tag, so Back returns to this fragment and its cached view.
     * Only the refer tile checks connectivity first.
     */
    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lnrReferAgent:
                    if (Utilities.haveInternet(thisActivity)) {
                        visibleHeader();
                        ReferAgent referAgent = new ReferAgent();
                        MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
                        FragmentTransaction referTransaction = getFragmentManager().beginTransaction();
                        referTransaction.addToBackStack("ReferAgent");
                        referTransaction.replace(R.id.frmRoot, referAgent, "ReferAgent");
                        referTransaction.commit();
                    } else {
                        // Offline, the refer tile opens no screen and only shows the
                        // internet_problem alert.
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                    }
                    break;

                case R.id.lnrConnections:
                    visibleHeader();
                    // Connections is given the argument key "Reminder" with value "ForReminder";
                    // what it does with it depends on that fragment.
                    Bundle bundle = new Bundle();
                    bundle.putString("Reminder", "ForReminder");
                    Connections connections = new Connections();
                    connections.setArguments(bundle);
                    MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
                    FragmentTransaction connectionsTransaction = getFragmentManager().beginTransaction();
                    connectionsTransaction.addToBackStack("Connections");
                    connectionsTransaction.replace(R.id.frmRoot, connections, "Connections");
                    connectionsTransaction.commit();
                    break;

                case R.id.lnrActivityAlerts:
                    visibleHeader();
                    ActivityAlerts activityAlerts = new ActivityAlerts();
                    MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
                    FragmentTransaction alertsTransaction = getFragmentManager().beginTransaction();
                    alertsTransaction.addToBackStack("ActivityAlerts");
                    alertsTransaction.replace(R.id.frmRoot, activityAlerts, "ActivityAlerts");
                    alertsTransaction.commit();
                    break;

                case R.id.lnrContentCenter:
                    visibleHeader();
                    ContentCenter contentCenter = new ContentCenter();
                    MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
                    FragmentTransaction contentTransaction = getFragmentManager().beginTransaction();
                    contentTransaction.addToBackStack("ContentCenter");
                    contentTransaction.replace(R.id.frmRoot, contentCenter, "ContentCenter");
                    contentTransaction.commit();
                    break;

                case R.id.lnrReminders:
                    visibleHeader();
                    Reminders reminders = new Reminders();
                    MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
                    FragmentTransaction remindersTransaction = getFragmentManager().beginTransaction();
                    remindersTransaction.addToBackStack("Reminders");
                    remindersTransaction.replace(R.id.frmRoot, reminders, "Reminders");
                    remindersTransaction.commit();
                    break;
                case R.id.lnrSupport:
                    visibleHeader();
                    Support support = new Support();
                    MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
                    FragmentTransaction supportTransaction = getFragmentManager().beginTransaction();
                    supportTransaction.addToBackStack("Support");
                    supportTransaction.replace(R.id.frmRoot, support, "Support");
                    supportTransaction.commit();
                    break;
                // The camera icon goes through the permission check. The settings icon only shows
                // the header and opens nothing.
                case R.id.imgCamera:
                    checkAndRequestPermissionsCamera();
                    break;
                case R.id.imgSettings:
                    visibleHeader();
                    break;
            }
        }
    }

    /**
     * CAMERA_PIC_REQUEST is passed with the capture intent. REQUEST_ID_CAMERA tags the permission
     * request and is matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x1;
    public static final int REQUEST_ID_CAMERA = 2;

    /**
     * Without permission, the request goes through FragmentCompat so the result is delivered to
     * this fragment's onRequestPermissionsResult. With permission, it starts the system
     * image-capture activity. Both paths return false.
     */
    private boolean checkAndRequestPermissionsCamera() {
        int camera = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA);

        if (camera != PackageManager.PERMISSION_GRANTED) {
            FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_ID_CAMERA);
            return false;
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
        }
        return false;
    }

    /**
     * Checks the current permission state instead of grantResults. Granted: opens the camera.
     * Denied: if the system says a rationale should be shown, meaning the user can still be asked,
     * a toast explains the need; otherwise the dialog pointing to app settings is shown. Nothing
     * happens if frmRoot holds no fragment, because the rationale check needs one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_ID_CAMERA:
                Fragment fragmentById = getFragmentManager().findFragmentById(R.id.frmRoot);
                if (fragmentById != null) {
                    if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Run", "Camera permission granted");

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                    } else {
                        Log.d("Run", "Some permissions are not granted ask again ");
                        if (FragmentCompat.shouldShowRequestPermissionRationale(fragmentById, Manifest.permission.CAMERA)) {
                            Toast.makeText(thisActivity, "Camera Permission required for this app", Toast.LENGTH_LONG).show();
                        } else {
                            showAlertForDeniedPermission(thisActivity, "You need to allow this app to access your camera to use this scanning feature");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Both buttons call the same listener, which tells them apart by the which argument it
     * receives.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(thisActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Cursor shared with OverDueCount, which opens and closes it on its background thread.
     */
    Cursor recordSet;

    /**
     * Written by OverDueCount on a background thread. It is a different field from the one with
     * the same name inside ActivityAlertCountTaskResponse.
     */
    String overdueremindercount = "";

    /**
     * Runs the given SQL off the main thread and stores the row count as a decimal string in the
     * outer overdueremindercount; for example, 3 matching reminders store "3". It walks the cursor
     * to the end before closing it.
     */
    class OverDueCount extends AsyncTask<String, String, String> {
        String strQuery = "";

        public OverDueCount(String strquery) {
            this.strQuery = strquery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            recordSet = dbConnect.executeQuery(strQuery);
            Utilities.print("OverDueCount qwery" + strQuery);
            Utilities.print("OverDueCount Count" + recordSet.getCount());
            overdueremindercount = recordSet.getCount() + "";
            Log.e("overdueremindercount", overdueremindercount);
            while (recordSet != null && recordSet.moveToNext()) {

            }
            if (recordSet != null) {
                recordSet.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Sends this build's number, version and platform to a fixed endpoint to ask which API base
     * URL this build should use. doInBackground only queues the request; Volley does the network
     * call on its own threads and calls the listeners on the main thread, and the success listener
     * hands the body to GetAPIUrlResponse.
     */
    class GetAPIUrlTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            StringRequest sr = new StringRequest(
                    Request.Method.POST,
                    "https://www.crestlinerealty.example/getapiurl.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            new GetAPIUrlResponse(response).execute();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the app-wide loading dialog is dismissed and cleared so it
                            // does not stay on screen; nothing else is retried.
                            if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                                DortaNoApplication.loading.dismiss();
                                DortaNoApplication.loading = null;
                            }
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("build_no", "46");
                    params.put("build_version", "3.2");
                    params.put("platform", "android");
                    Utilities.print("===>" + params.toString());
                    return params;
                }
            };
            // The shared queue's cache is cleared before every send, and the policy allows 20
            // seconds with 0 retries, so one timeout ends the attempt.
            queue.getCache().clear();
            sr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Parses the API URL reply off the main thread. Every field starts as "", so a missing key
     * leaves "" in place. If the status is not "200", nothing happens after the loading dialog
     * closes.
     */
    class GetAPIUrlResponse extends AsyncTask<String, String, String> {
        String response = "";
        String status = "";
        String status_description = "";
        String message = "";
        String data = "";
        String apiurl = "";


        public GetAPIUrlResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Utilities.print("===> Response ==>" + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (jsonObject.has("status_description"))
                    status_description = jsonObject.getString("status_description");
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                if (jsonObject.has("data")) {
                    data = jsonObject.getString("data");
                    Utilities.print("===> data ==>" + data);

                    // data is read as a string (org.json turns a nested object into its JSON text)
                    // and parsed again to reach apiurl.
                    JSONObject object = new JSONObject(data);
                    if (object.has("apiurl")) {
                        apiurl = object.getString("apiurl");
                        Utilities.print("===> apiurl ==>" + apiurl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                DortaNoApplication.loading.dismiss();
                DortaNoApplication.loading = null;
            }
            // With status "200", an apiurl that differs from the stored base URL, ignoring case,
            // starts InvalidTokenKickout on a new thread with code "403". A reply without apiurl
            // leaves "", which differs from any non-empty stored URL and so also starts it.
            if (status.equalsIgnoreCase("200")) {
                if (!apiurl.equalsIgnoreCase(DortaNoPreferences.getAPI_URL(thisActivity)))
                    new Thread(new InvalidTokenKickout(thisActivity, "403", "New API url found for your build!")).start();

            }
        }
    }

    /**
     * Asks the server for the activity and overdue reminder counts. The URL is the stored API base
     * with the endpoint name appended. Errors are ignored, so the badges keep whatever they showed
     * before.
     */
    class ActivityAlertCountTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            StringRequest sr = new StringRequest(
                    Request.Method.POST,
                    DortaNoPreferences.getAPI_URL(thisActivity) + "reminderactivityalertcount.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            new ActivityAlertCountTaskResponse(response).execute();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                // Volley calls getParams when it builds the body, so the token and timestamp are
                // read from preferences at send time, not when the task starts.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    params.put("timestamp", DortaNoPreferences.getAlertCountTimeStamp(thisActivity));
                    Utilities.print("parms ===> timestamp=" + params.get("timestamp"));
                    return params;
                }
            };
            // As in GetAPIUrlTask: cache cleared, 20-second timeout, no retries.
            queue.getCache().clear();
            sr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Parses the count reply off the main thread and applies it to the badges in onPostExecute.
     * The counts stay strings; a key that is absent leaves "", which is not "0", so that badge is
     * shown with empty text.
     */
    class ActivityAlertCountTaskResponse extends AsyncTask<String, String, String> {
        String response = "";
        String status = "";
        String status_description = "";
        String message = "";
        String data = "";
        String overdueremindercount = "";
        String activitycount = "";


        public ActivityAlertCountTaskResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Utilities.print("===> Response ==>" + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (jsonObject.has("status_description"))
                    status_description = jsonObject.getString("status_description");
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                if (jsonObject.has("data")) {
                    data = jsonObject.getString("data");
                    Utilities.print("===> data ==>" + data);

                    // data is parsed a second time as JSON to read the two counts.
                    JSONObject object = new JSONObject(data);
                    if (object.has("overdueremindercount")) {
                        overdueremindercount = object.getString("overdueremindercount");
                        Utilities.print("===> overdueremindercount ==>" + overdueremindercount);
                    }
                    if (object.has("activitycount")) {
                        activitycount = object.getString("activitycount");
                        Utilities.print("===> activitycount ==>" + activitycount);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Example: status "200" with data {"activitycount":"4","overdueremindercount":"0"}
            // shows "4" on the activity badge and hides the reminder badge. Any other status hides
            // both badges.
            if (status.equalsIgnoreCase("200")) {
                if (activitycount.equalsIgnoreCase("0")) {
                    lblActivityCount.setVisibility(View.GONE);
                } else {
                    lblActivityCount.setVisibility(View.VISIBLE);
                    lblActivityCount.setText(activitycount);
                }

                Utilities.logE("over :" + overdueremindercount);
                if (overdueremindercount.equalsIgnoreCase("0")) {
                    lblReminderCount.setVisibility(View.GONE);
                } else {
                    lblReminderCount.setVisibility(View.VISIBLE);
                    lblReminderCount.setText(overdueremindercount);
                }
                // Once the reminder screen has been visited, also counts local reminders with a
                // due date before the current time's date and task_status 3. The result goes into
                // the outer overdueremindercount field; the badge text set above is not changed.
                if (DortaNoPreferences.getReminderScreenVisited(thisActivity).equalsIgnoreCase("yes")) {
                    String query = "SELECT * from tbl_reminders where duedate < DATE('" + Utilities.getCurrentTime() + "')" + " and task_status=3";
                    OverDueCount overDueCount = new OverDueCount(query);
                    overDueCount.execute();
                }
            } else {
                lblActivityCount.setVisibility(View.GONE);
                lblReminderCount.setVisibility(View.GONE);
            }
            // A "403" status, which has already hidden both badges, starts InvalidTokenKickout on
            // its own thread with the server's message.
            if (status.equalsIgnoreCase("403")) {
                new Thread(new InvalidTokenKickout(thisActivity, status, message)).start();
            }
        }
    }
}
