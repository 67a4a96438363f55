/*
 * Runs a form for referring an agent (first and last name, phone, email, zip and company), each
 * field with a floating label, a hint and, for some, a length cap. onCreateView inflates the
 * layout once and keeps it in rootView. init binds views and listeners, and onResume and a
 * successful referral run it again; onResume also sets the host activity's shared header views and
 * starts PhoneContactsFetch on a worker thread. Typing a first name starts LocalContactsList,
 * which puts saved contacts whose first name starts with the text into dataSet for a popup list,
 * and picking one fills the form. The refer button validates the fields, ReferAgentTask posts them
 * with Volley, and ReferAgentTaskResponse parses the reply and shows a dialog, an alert or hands
 * off to InvalidTokenKickout, with the submitted values, the reloadcheck flag and the kud HUD
 * shared across these steps.
 */
package com.dortano.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.adapter.LocalContactsAdapter;
import com.dortano.app.beans.LocalContactsBean;
import com.dortano.app.contactsfetch.PhoneContactsFetch;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.InvalidTokenKickout;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform android.app.Fragment, so permission requests go through FragmentCompat and shared
 * screen chrome is reached through static views of MainActivityNew.
 */
public class ReferAgent extends Fragment {

    /**
     * Host activity captured in onCreateView; every task, dialog, toast and preference call below
     * uses it as its context, so it must be set before init runs.
     */
    Activity thisActivity;
    /**
     * Spinner HUD built in init; ReferAgentTask shows it, and the response task, the Volley error
     * listener and LocalContactsList dismiss it when showing, each also hiding
     * MainActivityNew.frm_progress.
     */
    KProgressHUD kud;
    /**
     * Volley queue taken from VolleySingleton in onCreateView; ReferAgentTask clears its cache and
     * adds the referral request to it.
     */
    RequestQueue queue;
    /**
     * Holds "no" from the moment the refer button is pressed until the first-name text next
     * changes; the first-name watcher then resets it to empty and skips that one search.
     */
    public String reloadcheck = "";

    /**
     * Local database handle, recreated by each init call; LocalContactsList runs its LIKE query
     * through whichever one is current.
     */
    DatabaseConnection dbConnect;
    /**
     * Cursor of the latest contact query, opened and closed inside
     * LocalContactsList.doInBackground.
     */
    Cursor recordSet;
    /**
     * Static, so one tap on "No thanks" suppresses the settings dialog for every instance of this
     * fragment for the rest of the process.
     */
    public static boolean Showalert = true;
    private int MY_PERMISSIONS_REQUEST_READ_CONTACTS;
    /**
     * Scratch values that LocalContactsList.doInBackground fills from each cursor row before
     * copying them into a new LocalContactsBean.
     */
    String FirstName = "", LastName = "", PhoneNumber = "", Email = "", PostCode = "";

    /**
     * Backing list handed to LocalContactsAdapter; LocalContactsList clears and refills this same
     * instance, so the adapter sees new matches after notifyDataSetChanged without being rebuilt.
     */
    ArrayList<LocalContactsBean> dataSet = new ArrayList<>();
    LocalContactsAdapter adapter;
    RecyclerView recyclerView;

    Button btnReferAgent;
    EditText txtFirstName, txtLastName, txtPhone, txtEmail, txtZip, txtCompanyName;
    FrameLayout frmMain, frmContactsSearch;
    LinearLayout lnrMain;
    EditText etfirstname, etlastname, etphone, etemail, etzip, etcompany;
    FrameLayout frmfirstname, frmlastname, frmphone, frmemail, frmzip, frmcompany;
    TextView tvfirstname, tvlastname, tvphone, tvemail, tvzip, tvcompany;
    TextView lblNotFound;
    ImageView clearinflate;
    ImageView imgCamera, imgInfo, imgHomeBgLogo;
    TextView lblHeader, lblAllrequired, lblZipPpoup;
    /**
     * Trimmed form values captured when the refer button is pressed; ReferAgentTaskResponse reads
     * the names, email and phone from here after the input fields themselves have been emptied.
     */
    String strFirstName = "", strLastName = "", strPhone = "", strEmail = "", strZip = "", strCompanyName = "";

    FrameLayout lnrHead;
    ScrollView scrlMain;
    /**
     * Built anew on each onResume and run on a one-thread executor.
     */
    PhoneContactsFetch contactsFetch;
    /**
     * Contact row picked from the suggestion list; its values are copied into the form fields.
     */
    LocalContactsBean localContactDetails;
    /**
     * Inflated once and reused, so a later view pass returns the same hierarchy with its typed
     * text, labels and watchers intact.
     */
    View rootView;

    /**
     * Contacts preference read once in onCreateView; only the value "true", in any letter case,
     * leads to the READ_CONTACTS request.
     */
    private String checkalert = "";
    /** Set once init has added the text watchers to rootView's fields, which keep them. */
    private boolean watchersAdded = false;

    /**
     * Dialog for a refused READ_CONTACTS permission. "GO TO SETTINGS" starts MainActivityNew,
     * finishes the given activity and then opens this app's details page in system settings
     * through a package: URI; "No thanks" cancels the dialog, clears Showalert and stores "false"
     * as the contacts preference.
     */
    public static void showAlertForDeniedPermission(final Activity activity, String msg) {
        new AlertDialog.Builder(activity).setTitle("BBDashboard")
                .setIcon(activity.getResources().getDrawable(R.mipmap.new_ic_launcher))
                .setMessage(msg).setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(activity, MainActivityNew.class);
                activity.startActivity(intent);
                activity.finish();
                activity.startActivity(new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));

            }
        }).setNeutralButton("No thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Showalert = false;
                // Persisting "false" outlasts the process: onCreateView requests the permission
                // only while this preference reads "true".
                DortaNoPreferences.setContacts(activity, "false");

            }
        }).create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before anything else because the queue lookup, init and the permission check all
        // need it as context.
        thisActivity = getActivity();
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

        // rootView survives view destruction, so inflation, this init call and the permission
        // check run only on the first onCreateView; later passes hand back the kept hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.refer_agent, container, false);
            init(rootView);
            // The request runs only when the stored contacts preference equals "true", ignoring
            // case; the "false" written by the No thanks button keeps it off on later creations.
            checkalert = DortaNoPreferences.getContacts(thisActivity, "");
            if (checkalert.equalsIgnoreCase("true")) {
                checkAndRequestPermissions();
            }
        }

        return rootView;
    }

    /**
     * Binds every view of V into the fields, attaches click, touch and focus listeners, sets
     * hints, fonts and colours and, on its first call only, adds the text watchers. It is called
     * from onCreateView, every onResume and the success dialog's OK button, so everything before
     * the watchersAdded check must tolerate repeated runs; the set...Listener calls replace the
     * previous listener rather than stacking a second one.
     */
    void init(View V) {
        // A new DatabaseConnection is made on each call, replacing the one used by later searches.
        dbConnect = new DatabaseConnection(thisActivity);
        // Cancellable HUD, so the user can close the spinner while work is pending; the dismiss
        // calls elsewhere check isShowing first.
        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);

        lblHeader = (TextView) V.findViewById(R.id.lblHeader);
        lblAllrequired = (TextView) V.findViewById(R.id.lblAllrequired);
        lblZipPpoup = (TextView) V.findViewById(R.id.lblZipPpoup);
        lblNotFound = (TextView) V.findViewById(R.id.lblNotFound);

        tvfirstname = (TextView) V.findViewById(R.id.tvfirstname);
        tvlastname = (TextView) V.findViewById(R.id.tvlastname);
        tvphone = (TextView) V.findViewById(R.id.tvphone);
        tvemail = (TextView) V.findViewById(R.id.tvemail);
        tvzip = (TextView) V.findViewById(R.id.tvzip);
        tvcompany = (TextView) V.findViewById(R.id.tvcompany);

        imgCamera = (ImageView) V.findViewById(R.id.imgCamera);
        imgInfo = (ImageView) V.findViewById(R.id.imgInfo);
        imgHomeBgLogo = (ImageView) V.findViewById(R.id.imgHomeBgLogo);
        clearinflate = (ImageView) V.findViewById(R.id.clear_inflate);

        btnReferAgent = (Button) V.findViewById(R.id.btnReferAgent);

        txtFirstName = (EditText) V.findViewById(R.id.txtFirstName);
        etfirstname = (EditText) V.findViewById(R.id.etfirstname);
        etlastname = (EditText) V.findViewById(R.id.etlastname);
        etphone = (EditText) V.findViewById(R.id.etphone);
        etemail = (EditText) V.findViewById(R.id.etemail);
        etzip = (EditText) V.findViewById(R.id.etzip);
        etcompany = (EditText) V.findViewById(R.id.etcompany);

        txtLastName = (EditText) V.findViewById(R.id.txtLastName);
        txtPhone = (EditText) V.findViewById(R.id.txtPhone);
        txtEmail = (EditText) V.findViewById(R.id.txtEmail);
        txtZip = (EditText) V.findViewById(R.id.txtZip);
        txtCompanyName = (EditText) V.findViewById(R.id.txtCompanyName);

        lnrHead = (FrameLayout) V.findViewById(R.id.lnrHead);

        frmfirstname = (FrameLayout) V.findViewById(R.id.frmfirstname);
        frmlastname = (FrameLayout) V.findViewById(R.id.frmlastname);
        frmphone = (FrameLayout) V.findViewById(R.id.frmphone);
        frmemail = (FrameLayout) V.findViewById(R.id.frmemail);
        frmzip = (FrameLayout) V.findViewById(R.id.frmzip);
        frmcompany = (FrameLayout) V.findViewById(R.id.frmcompany);
        frmMain = (FrameLayout) V.findViewById(R.id.frmMain);
        lnrMain = (LinearLayout) V.findViewById(R.id.lnrMain);

        recyclerView = (RecyclerView) V.findViewById(R.id.recyclerView);
        // Item changes do not resize the list view itself, which lets RecyclerView skip a relayout
        // on updates.
        recyclerView.setHasFixedSize(true);
        frmContactsSearch = (FrameLayout) V.findViewById(R.id.frmContactsSearch);
        scrlMain = (ScrollView) V.findViewById(R.id.scrlMain);

        // One Onclick class dispatches on view id for the camera icon, info icon, refer button and
        // the background views.
        imgCamera.setOnClickListener(new Onclick());
        imgInfo.setOnClickListener(new Onclick());
        btnReferAgent.setOnClickListener(new Onclick());


        // Semi-bold font loaded from assets for the refer button.
        Typeface headingFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinssemibold.ttf");

        btnReferAgent.setText("REFER AGENT");
        btnReferAgent.setTypeface(headingFont);

        lnrHead.setOnClickListener(new Onclick());
        lnrMain.setOnClickListener(new Onclick());
        scrlMain.setOnClickListener(new Onclick());
        // OnTouch returns false in every case, so these touches also reach normal scrolling, focus
        // and cursor handling.
        scrlMain.setOnTouchListener(new OnTouch());
        etfirstname.setOnTouchListener(new OnTouch());
        etlastname.setOnTouchListener(new OnTouch());
        etphone.setOnTouchListener(new OnTouch());
        etemail.setOnTouchListener(new OnTouch());
        etzip.setOnTouchListener(new OnTouch());
        etcompany.setOnTouchListener(new OnTouch());
        // Floating labels start hidden; each is shown while its field is focused or holds text.
        tvfirstname.setVisibility(View.GONE);
        tvlastname.setVisibility(View.GONE);
        tvphone.setVisibility(View.GONE);
        tvemail.setVisibility(View.GONE);
        tvzip.setVisibility(View.GONE);
        tvcompany.setVisibility(View.GONE);


        // The red span covers indices 0 to 2, the "* " prefix, marking first name, last name,
        // email and zip as required; the phone and company hints carry no star.
        Spannable firstNameHint = new SpannableString("* First Name");
        firstNameHint.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etfirstname.setHint(firstNameHint);


        Spannable lastNameHint = new SpannableString("* Last Name");
        lastNameHint.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etlastname.setHint(lastNameHint);

        SpannableString phoneHint = new SpannableString("Phone");
        etphone.setHint(phoneHint);

        Spannable emailHint = new SpannableString("* Email");
        emailHint.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etemail.setHint(emailHint);

        Spannable zipHint = new SpannableString("* Zip");
        zipHint.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etzip.setHint(zipHint);

        SpannableString companyHint = new SpannableString("Company Name");
        etcompany.setHint(companyHint);

        // Loaded once per init and shared by all fields; the focus listeners start upanimation on
        // a label, and the layout-animation listeners compare by identity against these same
        // objects.
        final Animation upanimation = AnimationUtils.loadAnimation(thisActivity, R.anim.slide_up);
        final Animation downanimation = AnimationUtils.loadAnimation(thisActivity, R.anim.slide_down);
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(thisActivity, R.anim.fade_in);

        // When a layout animation on the frame ends, the up animation pins the first-name label to
        // the top with the label text size and the down animation moves it to the bottom; any
        // other animation changes nothing.
        frmfirstname.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                // Identity comparison: only the exact Animation instances loaded above match, not
                // another animation loaded from the same resource.
                if (a == upanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    tvfirstname.setTextSize(getResources().getDimension(R.dimen.textview_size));
                    tvfirstname.setLayoutParams(lp);
                } else if (a == downanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    tvfirstname.setLayoutParams(lp);
                }
            }
        });

        // Same top and bottom label handling as the first-name frame, applied to the last-name
        // label.
        frmlastname.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                if (a == upanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    tvlastname.setTextSize(getResources().getDimension(R.dimen.textview_size));
                    tvlastname.setLayoutParams(lp);
                } else if (a == downanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    tvlastname.setLayoutParams(lp);
                }
            }
        });

        // Same top and bottom label handling, applied to the phone label.
        frmphone.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                if (a == upanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    tvphone.setTextSize(getResources().getDimension(R.dimen.textview_size));
                    tvphone.setLayoutParams(lp);
                } else if (a == downanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    tvphone.setLayoutParams(lp);
                }
            }
        });

        // Same top and bottom label handling, applied to the zip label.
        frmzip.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                if (a == upanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    tvzip.setTextSize(getResources().getDimension(R.dimen.textview_size));
                    tvzip.setLayoutParams(lp);
                } else if (a == downanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    tvzip.setLayoutParams(lp);
                }
            }
        });

        // Same top and bottom label handling, applied to the company label.
        frmcompany.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                if (a == upanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    tvcompany.setTextSize(getResources().getDimension(R.dimen.textview_size));
                    tvcompany.setLayoutParams(lp);
                } else if (a == downanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    tvcompany.setLayoutParams(lp);
                }
            }
        });

        // Same top and bottom label handling, applied to the email label.
        frmemail.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                if (a == upanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    tvemail.setTextSize(getResources().getDimension(R.dimen.textview_size));
                    tvemail.setLayoutParams(lp);
                } else if (a == downanimation) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    tvemail.setLayoutParams(lp);
                }
            }
        });


        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
            }

        });

        // These run when the cursor is placed in (or leaves) an EditText

        etfirstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Floating-label pattern repeated for every field below: on focus with empty text the
            // label appears, the hint is cleared at once and again after 600 ms, and upanimation
            // slides the label in; on leaving an empty field the label hides and the hint returns
            // after 600 ms. A field that holds text keeps its label either way.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    if (etfirstname.getText().toString().length() <= 0) {
                        tvfirstname.setVisibility(View.VISIBLE);
                        // This second clear runs after 600 ms, the same length the animation
                        // duration is set to just below.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                etfirstname.setHint("");
                            }
                        }, 600);
                        etfirstname.setHint("");
                        tvfirstname.startAnimation(upanimation);
                        tvfirstname.setTextSize(getResources().getDimension(R.dimen.textview_size));
                        // The duration is set on the shared upanimation object, so it applies to
                        // every label that starts it afterwards.
                        upanimation.setDuration(600);
                    }
                } else if (etfirstname.getText().toString().length() <= 0) {
                    tvfirstname.setVisibility(View.GONE);

                    Spannable WordtoSpan = new SpannableString("* First Name");
                    WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Rebuilds the same red-starred hint init set and restores it after the same
                    // 600 ms delay used by the focus branch.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            etfirstname.setHint(WordtoSpan);
                        }
                    }, 600);
                }

            }
        });
        // Same floating-label pattern as first name, for the last-name field and its starred hint.
        etlastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    if (etlastname.getText().toString().length() <= 0) {
                        tvlastname.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                etlastname.setHint("");
                            }
                        }, 600);
                        etlastname.setHint("");
                        tvlastname.startAnimation(upanimation);
                        tvlastname.setTextSize(getResources().getDimension(R.dimen.textview_size));
                        upanimation.setDuration(600);
                    }
                } else if (etlastname.getText().toString().length() <= 0) {
                    tvlastname.setVisibility(View.GONE);

                    Spannable WordtoSpan = new SpannableString("* Last Name");
                    WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            etlastname.setHint(WordtoSpan);
                        }
                    }, 600);
                }

            }
        });
        // Same floating-label pattern as first name, for the zip field and its starred hint.
        etzip.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imgHomeBgLogo.getLayoutParams();

                    imgHomeBgLogo.setLayoutParams(mlp);
                    if (etzip.getText().toString().length() <= 0) {
                        tvzip.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                etzip.setHint("");
                            }
                        }, 600);
                        etzip.setHint("");
                        tvzip.startAnimation(upanimation);
                        tvzip.setTextSize(getResources().getDimension(R.dimen.textview_size));
                        upanimation.setDuration(600);
                    }
                } else if (etzip.getText().toString().length() <= 0) {
                    tvzip.setVisibility(View.GONE);

                    Spannable WordtoSpan = new SpannableString("* Zip");
                    WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            etzip.setHint(WordtoSpan);
                        }
                    }, 600);
                }

            }
        });

        // Same floating-label pattern as first name, for the company field.
        etcompany.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (etcompany.getText().toString().length() <= 0) {
                        tvcompany.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                etcompany.setHint("");
                            }
                        }, 600);
                        etcompany.setHint("");
                        tvcompany.startAnimation(upanimation);
                        tvcompany.setTextSize(getResources().getDimension(R.dimen.textview_size));
                        upanimation.setDuration(600);
                    }
                } else if (etcompany.getText().toString().length() <= 0) {
                    tvcompany.setVisibility(View.GONE);

                    // Company is optional, so its restored hint has no red star.
                    Spannable WordtoSpan = new SpannableString("Company Name");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            etcompany.setHint(WordtoSpan);
                        }
                    }, 600);
                }

            }
        });
        // Same floating-label pattern as first name, for the email field, with an extra layout
        // change to the shared background logo on focus.
        etemail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // On email focus the background logo owned by MainActivityNew gets a top
                    // margin of 1000 pixels before the label logic runs.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) MainActivityNew.imgHomeBgLogo.getLayoutParams();
                    mlp.topMargin = 1000;
                    MainActivityNew.imgHomeBgLogo.setLayoutParams(mlp);
                    if (etemail.getText().toString().length() <= 0) {
                        tvemail.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                etemail.setHint("");
                            }
                        }, 600);
                        etemail.setHint("");
                        tvemail.startAnimation(upanimation);
                        tvemail.setTextSize(getResources().getDimension(R.dimen.textview_size));
                        upanimation.setDuration(600);
                    }
                } else if (etemail.getText().toString().length() <= 0) {
                    tvemail.setVisibility(View.GONE);

                    Spannable WordtoSpan = new SpannableString("* Email");
                    WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            etemail.setHint(WordtoSpan);
                        }
                    }, 600);
                }

            }
        });
        // Same floating-label pattern as first name, for the phone field.
        etphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (etphone.getText().toString().length() <= 0) {
                        tvphone.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                etphone.setHint("");
                            }
                        }, 600);
                        etphone.setHint("");
                        tvphone.startAnimation(upanimation);
                        tvphone.setTextSize(getResources().getDimension(R.dimen.textview_size));
                        upanimation.setDuration(600);
                    }
                } else if (etphone.getText().toString().length() <= 0) {
                    tvphone.setVisibility(View.GONE);

                    // Phone is optional; its restored hint is plain text without a star.
                    Spannable WordtoSpan = new SpannableString("Phone");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            etphone.setHint(WordtoSpan);
                        }
                    }, 600);
                }

            }
        });
        etfirstname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        etlastname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        lblZipPpoup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Light font and dark grey text for all six input fields.
        Typeface lightFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinslight.ttf");
        etfirstname.setTypeface(lightFont);
        etlastname.setTypeface(lightFont);
        etemail.setTypeface(lightFont);
        etphone.setTypeface(lightFont);
        etzip.setTypeface(lightFont);
        etcompany.setTypeface(lightFont);
        etfirstname.setTextColor(Color.parseColor("#414141"));
        etlastname.setTextColor(Color.parseColor("#414141"));
        etemail.setTextColor(Color.parseColor("#414141"));
        etphone.setTextColor(Color.parseColor("#414141"));
        etzip.setTextColor(Color.parseColor("#414141"));
        etcompany.setTextColor(Color.parseColor("#414141"));

        // The clear icon only hides the suggestion popup; the typed text stays.
        clearinflate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                frmContactsSearch.setVisibility(View.GONE);

            }
        });

        // init runs again on resume and after a referral; the fields keep their watchers, so
        // they are added the first time only.
        if (watchersAdded) return;
        watchersAdded = true;
        // Zip is capped at 5 characters. Each call trims one character off the end of the text,
        // wherever the cursor was: typing 9 after the 12 in 12345 gives 129345, which becomes
        // 12934.
        etzip.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // drop the last typed character once the limit is exceeded
                if (s.length() > 5) {
                    // The watcher is detached around setText so the truncation does not call
                    // onTextChanged on itself again.
                    etzip.removeTextChangedListener(this);
                    etzip.setText(s.subSequence(0, s.length() - 1));
                    etzip.setSelection(s.length() - 1);
                    etzip.addTextChangedListener(this);
                } else if (s.length() < 1) {
                    etzip.setHint("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Company is capped at 50 characters, trimmed one per call from the end in the same way as
        // zip.
        etcompany.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 50) {
                    etcompany.removeTextChangedListener(this);
                    etcompany.setText(s.subSequence(0, s.length() - 1));
                    etcompany.setSelection(s.length() - 1);
                    etcompany.addTextChangedListener(this);
                } else if (s.length() < 1) {
                    etcompany.setHint("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Phone has no length cap; it only blanks the hint when the field is emptied.
        etphone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() < 1) {
                    etphone.setHint("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // First name is capped at 15 characters, trimmed one per call as for zip; unlike last name
        // it does not blank the hint when emptied.
        etfirstname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 15) {
                    etfirstname.removeTextChangedListener(this);
                    etfirstname.setText(s.subSequence(0, s.length() - 1));
                    etfirstname.setSelection(s.length() - 1);
                    etfirstname.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Drives the suggestion popup: a non-empty first name queries the local contacts table
            // for first names starting with the text, and an empty one hides the popup.
            @Override
            public void afterTextChanged(Editable s) {
                // After a submit the first change lands here: on success that is the handler's
                // setText(""), which clears the flag and starts no search.
                if (reloadcheck.equalsIgnoreCase("no")) {
                    reloadcheck = "";
                } else if (s.length() > 0) {
                    // escape quotes so the typed text cannot break the SQL literal
                    String inputKey = s.toString().replaceAll("'", "''");
                    // For input O'Ne the key becomes O''Ne and the query ends LIKE 'O''Ne%', a
                    // prefix match on firstname.
                    String query = "SELECT DISTINCT * FROM tbl_local_contacts where firstname LIKE  '" + inputKey
                            + "%'";
                    // Each changed character starts its own task, and each finished task replaces
                    // dataSet with its own matches.
                    LocalContactsList localContactsList = new LocalContactsList(query);
                    localContactsList.execute();
                } else {
                    frmContactsSearch.setVisibility(View.GONE);

                }
            }
        });

        // Last name is capped at 15 characters, trimmed one per call, and blanks its hint when
        // emptied; it starts no search.
        etlastname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 15) {
                    etlastname.removeTextChangedListener(this);
                    etlastname.setText(s.subSequence(0, s.length() - 1));
                    etlastname.setSelection(s.length() - 1);
                    etlastname.addTextChangedListener(this);
                } else if (s.length() < 1) {
                    etlastname.setHint("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Email has no length cap; its after-change step strips spaces as they are typed.
        etemail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() < 1) {
                    etemail.setHint("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputKey = s.toString().replaceAll(" ", "");
                // setText re-enters this watcher, but the second pass finds no spaces and leaves
                // the text alone, which ends the recursion.
                if (!s.toString().equals(inputKey)) {
                    etemail.setText(inputKey);
                    etemail.setSelection(inputKey.length()); // move the cursor at end.
                }
            }
        });

        if (getFragmentManager().findFragmentById(R.id.frmRoot) != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 1000);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utilities.print("onActivityCreated=====>");
    }

    /**
     * Each resume rebinds views, resets the shared header in MainActivityNew and refreshes phone
     * contacts in the background.
     */
    @Override
    public void onResume() {

        super.onResume();
        // init runs again on every resume, finding the views and setting their listeners once
        // more; the text watchers are added only the first time.
        init(rootView);
        Utilities.print("Refer Agnet ===>onResume");
        // These are static views of MainActivityNew shared between screens: this screen shows
        // rlyHomeHeader, imgHomeBgLogo, lnrBottomBar and the heading label, and hides
        // imgBBHomeLogo, imgHomeNew and imgBack.
        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        MainActivityNew.imgHomeBgLogo.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.lblCurrentHeading.setVisibility(View.VISIBLE);
        Typeface headingFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(headingFont);
        MainActivityNew.lblCurrentHeading.setText(" Hub");
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(tf);
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.GONE);

        contactsFetch = new PhoneContactsFetch(thisActivity, "ReferAgent");
        // A new single-thread pool per resume runs PhoneContactsFetch off the main thread; shut
        // down at once, its thread ends when the fetch is done.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(contactsFetch);
        executor.shutdown();
    }

    /**
     * Same preference write as onPause, so the stored value is ConnectionFragment = ReferAgent
     * however the fragment ends.
     */
    @Override
    public void onDestroy() {
        // Editor.clear is applied before any puts in the same edit, whatever the call order, so
        // the one key survives; commit writes synchronously on the calling thread.
        SharedPreferences customSharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        SharedPreferences.Editor editor = customSharedPreferences.edit();
        editor.clear();
        editor.putString("ConnectionFragment", "ReferAgent");
        editor.commit();
        super.onDestroy();
    }

    /**
     * Leaving the screen records it in preferences, closes the suggestion popup and hides the
     * keyboard for every field.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences customSharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        SharedPreferences.Editor editor = customSharedPreferences.edit();
        // clear removes every key in the default preferences file, not only this screen's, and
        // only ConnectionFragment is written back.
        editor.clear();
        editor.putString("ConnectionFragment", "ReferAgent");
        editor.commit();
        frmContactsSearch.setVisibility(View.GONE);

        Utilities.print("Refer Agnet ===>onPause");
        // hideKeypad is called once per field, since any of the six may hold focus when the screen
        // pauses.
        Utilities.hideKeypad(thisActivity, etfirstname);
        Utilities.hideKeypad(thisActivity, etlastname);
        Utilities.hideKeypad(thisActivity, etphone);
        Utilities.hideKeypad(thisActivity, etemail);
        Utilities.hideKeypad(thisActivity, etzip);
        Utilities.hideKeypad(thisActivity, etcompany);
    }

    // permission

    private boolean checkAndRequestPermissions() {
        // Returns true when READ_CONTACTS is already granted; otherwise asks for it with request
        // code 1, the code handled in onRequestPermissionsResult, and returns false.
        int permissionReadContact = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_CONTACTS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionReadContact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // FragmentCompat routes the user's answer back to this fragment's
            // onRequestPermissionsResult.
            FragmentCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);

            return false;
        }
        return true;
    }

    /**
     * Handles request code 1 only; any other code falls through the switch untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 1: {
                // Nothing happens when no fragment sits in frmRoot; that fragment is also the one
                // passed to the rationale check below.
                Fragment currentFragment = this.getFragmentManager().findFragmentById(R.id.frmRoot);
                if (currentFragment != null) {
                    Map<String, Integer> perms = new HashMap<>();
                    // Seeding READ_CONTACTS as granted means a result array that omits it is read
                    // as granted.
                    perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

                    // An empty grantResults, which Android delivers when the request interaction
                    // is interrupted, leaves everything as it is.
                    if (grantResults.length > 0) {

                        // Results overwrite the seeded map pairwise by index, so permissions[i]
                        // and grantResults[i] must line up.
                        for (int i = 0; i < permissions.length; i++)
                            perms.put(permissions[i], grantResults[i]);
                        if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            Log.d("Run", "Contacts permission granted");
                        } else {
                            if (currentFragment != null) {
                                Log.d("Run", "Some permissions are not granted ask again ");

                                // If Android would show a rationale, a long toast explains the
                                // need; otherwise, unless No thanks was tapped earlier in this
                                // process, the settings dialog opens.
                                if (FragmentCompat.shouldShowRequestPermissionRationale(currentFragment, Manifest.permission.READ_CONTACTS)) {
                                    Toast.makeText(thisActivity, "Contacts Permission required for this app", Toast.LENGTH_LONG).show();
                                } else if (Showalert == true) {
                                    showAlertForDeniedPermission(thisActivity, "We can suggest from your contacts if you give permission to read your contacts");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both buttons share okListener, so the listener tells OK from Cancel by the which argument it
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


    // Parses the refer agent response and shows the result
    class ReferAgentTaskResponse extends AsyncTask<String, String, String> {


        /**
         * Parsed reply values; each stays an empty string when its key is absent or parsing stops
         * early.
         */
        String status = "", status_description = "", message = "", data = "";
        String overdueremindercount = "", activitycount = "",agentid="";
        String response = "";

        /**
         * response is the raw body handed over by the Volley listener in ReferAgentTask.
         */
        public ReferAgentTaskResponse(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Parses the body as a JSON object and copies status, status_description, message and
         * agentid into the fields. A JSONException is only printed: keys read before it keep their
         * values and the rest stay empty, so a body that is not JSON leaves status empty and
         * onPostExecute does nothing beyond closing the HUD.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                Utilities.print("===> Response ==>" + response);
                JSONObject json = new JSONObject(response);
                Utilities.logE("datas :" + json);
                if (json.has("status")) {
                    status = json.getString("status");
                    Utilities.print("===> status ==>" + status);
                }
                if (json.has("status_description")) {
                    status_description = json.getString("status_description");
                }
                if (json.has("message")) {
                    message = json.getString("message");
                    Utilities.print("===> message ==>" + message);
                }
                // data is read as a string and parsed again as an array; if it is not an array the
                // exception comes after status and message are set, so those still drive
                // onPostExecute.
                if (json.has("data")) {
                    Log.e("Maren", "Maren");
                    data = json.getString("data");
                    Utilities.print("===> data ==>" + data);
                    JSONArray list = new JSONArray(data);
                    Log.e("Tobias", "Tobias");

                    // Each element carrying agentid overwrites the field, so for
                    // [{agentid:7},{agentid:9}] the value kept is 9; elements without the key are
                    // skipped.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jobjA = new JSONObject();
                        jobjA = list.getJSONObject(i);
                        if (jobjA.has("agentid")) {
                            agentid = jobjA.getString("agentid");
                            Utilities.print("===> activityid ==>" + agentid);
                        }

                    }

                }

            } catch (JSONException jx) {
                jx.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread: closes the HUD, then acts on status compared as a string
         * ignoring case, so a numeric 200 in the JSON, read with getString, also matches "200".
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (kud.isShowing()) {
                kud.dismiss();
                MainActivityNew.frm_progress.setVisibility(View.GONE);
            }

            // Success: the fields are emptied, the keyboard hidden and a dialog shows
            // status_description as its title and message as its body.
            if (status.equalsIgnoreCase("200")) {
                // Emptying the first name fires its watcher, which consumes the reloadcheck "no"
                // set at submit instead of starting a search.
                etfirstname.setText("");
                etlastname.setText("");
                etphone.setText("");
                etemail.setText("");
                etzip.setText("");
                etcompany.setText("");
                Utilities.hideKeypad(thisActivity, etfirstname);
                final Bundle bundle = new Bundle();
                bundle.putString("status_desc", status_description);
                bundle.putString("message", message);
                bundle.putString("agentid", agentid);
                bundle.putString("agentname", strFirstName + " " + strLastName);
                Utilities.logE("AGENTNAME" + strFirstName + strLastName);
                bundle.putString("agentemail", strEmail);
                bundle.putString("agentphone", strPhone);

                // Not cancelable, so only OK closes it; OK reruns init on the kept rootView, which
                // resets listeners, hints and fonts but adds no second set of watchers.
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setTitle(status_description);
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        init(rootView);
                        dialog.dismiss();
                    }
                });
                builder.show();

            }

            // 400 and 417 show the server message as a plain alert; the form keeps its text so the
            // user can correct it.
            if (status.equalsIgnoreCase("400") || status.equalsIgnoreCase("417")) {
                Utilities.showAlert(thisActivity, message);
                Utilities.logE("msg :" + message);
            }
            // 403 hands status and message to InvalidTokenKickout, run on a new thread.
            if (status.equalsIgnoreCase("403")) {
                Thread task = new Thread(new InvalidTokenKickout(thisActivity, status, message));
                task.start();
            }
        }

    }


    /**
     * Shows the HUD and queues the referral POST; it does not wait for the reply, which arrives
     * later through the Volley listener.
     */
    class ReferAgentTask extends AsyncTask<String, String, String> {
        /**
         * These constructor-set copies shadow the fragment's fields of the same names, and
         * getParams reads these copies.
         */
        String strFirstName = "", strLastName = "", strPhone = "", strEmail = "", strZip = "", strCompanyName = "'";


        public ReferAgentTask(String strFirstName, String strLastName, String strPhone, String strEmail, String strZip, String strCompanyName) {
            this.strFirstName = strFirstName;
            this.strLastName = strLastName;
            this.strPhone = strPhone;
            this.strEmail = strEmail;
            this.strZip = strZip;
            this.strCompanyName = strCompanyName;
        }

        /**
         * Toggles the HUD: when it is not showing this call shows it, but when it is already
         * showing this call dismisses it instead.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (kud.isShowing()) {
                kud.dismiss();
                MainActivityNew.frm_progress.setVisibility(View.GONE);
            } else {
                kud.show();
                MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only builds and queues the request, so it returns null at once; the network work runs on
         * Volley's own dispatcher threads.
         */
        @Override
        protected String doInBackground(String... params) {
            // Endpoint is the stored API base URL with addreferagent.json appended directly, with
            // no separator added.
            String url = DortaNoPreferences.getAPI_URL(thisActivity) + "addreferagent.json";

            StringRequest strReq = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Parsing is passed on to ReferAgentTaskResponse, which also closes the HUD.
                    ReferAgentTaskResponse response_obj = new ReferAgentTaskResponse(response);
                    response_obj.execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error or timeout the HUD closes and no message is shown; the
                    // form keeps its contents.
                    if (kud.isShowing()) {
                        kud.dismiss();
                        MainActivityNew.frm_progress.setVisibility(View.GONE);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting params to the refer agent url
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                    // First and last name are Base64 encoded through Utilities.base64Encode, while
                    // phone, email, zip and company go as plain form values next to the stored
                    // api_token.
                    params.put("firstname", Utilities.base64Encode(strFirstName));
                    params.put("lastname", Utilities.base64Encode(strLastName));
                    Utilities.logE("AGENTNAME1" + strFirstName);
                    Utilities.logE("AGENTNAME2" + strLastName);
                    params.put("phoneno", strPhone);
                    params.put("email", strEmail);
                    params.put("zipcode", strZip);
                    params.put("company", strCompanyName);
                    // Only the key names are printed, not the values.
                    Utilities.print("parms ===>" + params.keySet());
                    return params;
                }
            };
            // The whole shared cache is cleared before each submit, which drops any other cached
            // responses held by this queue.
            queue.getCache().clear();
            // Adding request to request queue
            int socketTimeout = 20000;
            // DefaultRetryPolicy(20000, 0, default multiplier) means one attempt with a 20-second
            // timeout and no retries, so a silent server reaches the error listener after about 20
            // s.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);
            queue.add(strReq);
            return null;
        }

        /**
         * Nothing to do here, since doInBackground returned before the reply arrived.
         */
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        }

    }


    /**
     * Runs one contact query off the main thread and shows the matches in the suggestion popup; a
     * new instance is made per first-name edit.
     */
    class LocalContactsList extends AsyncTask<String, String, String> {

        String strQuery = "";
        /**
         * Per-task result list, built in the background and copied into dataSet on the main
         * thread.
         */
        ArrayList<LocalContactsBean> found = new ArrayList<>();

        public LocalContactsList(String strQuery) {
            this.strQuery = strQuery;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // strQuery is run as given; a null cursor leaves found empty, which hides the popup.
            // The matches are gathered here and handed to the adapter's list on the main thread.
            recordSet = dbConnect.executeQuery(strQuery);

            Utilities.print("Local tbl count Count strQuery" + strQuery);
            // Each row's columns are looked up by name, so the result must contain firstname,
            // lastname, phonenumber, email and postcode.
            while (recordSet != null && recordSet.moveToNext()) {
                FirstName = recordSet.getString(recordSet
                        .getColumnIndex("firstname"));
                LastName = recordSet.getString(recordSet
                        .getColumnIndex("lastname"));
                PhoneNumber = recordSet.getString(recordSet
                        .getColumnIndex("phonenumber"));
                Email = recordSet.getString(recordSet
                        .getColumnIndex("email"));
                PostCode = recordSet.getString(recordSet
                        .getColumnIndex("postcode"));

                LocalContactsBean contactsListBean = new LocalContactsBean();
                contactsListBean.FirstName = FirstName;
                contactsListBean.LastName = LastName;
                contactsListBean.PhoneNumber = PhoneNumber;
                contactsListBean.Email = Email;
                contactsListBean.PostCode = PostCode;

                found.add(contactsListBean);

            }

            // The cursor is closed once iteration ends; a null cursor skips both the loop and the
            // close.
            if (recordSet != null)
                recordSet.close();
            return null;
        }

        /**
         * Closes the HUD if it happens to be showing, then replaces dataSet with this task's
         * matches.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (kud.isShowing()) {
                kud.dismiss();
                MainActivityNew.frm_progress.setVisibility(View.GONE);
            }
            dataSet.clear();
            dataSet.addAll(found);

            // Any match opens the popup with the list; zero matches hide the popup, the list and
            // the not-found label alike.
            if (dataSet.size() > 0) {
                frmContactsSearch.setVisibility(View.VISIBLE);

                recyclerView.setVisibility(View.VISIBLE);
                lblNotFound.setVisibility(View.GONE);
                // The adapter and its click handler are made on the first non-empty result only;
                // later results just notify the same adapter over the refilled dataSet.
                if (adapter == null) {
                    adapter = new LocalContactsAdapter(thisActivity, dataSet, new OnItemClickInterface() {
                        @Override
                        public void OnItemClick(int position) {


                            // position indexes dataSet as it stands at click time, which holds the
                            // most recent task's results.
                            localContactDetails = dataSet.get(position);

                            // After 100 ms the popup is hidden and the cursor moved to the end of
                            // the first name, once the setText calls below have run.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    frmContactsSearch.setVisibility(View.GONE);
                                    Log.e("setText", "localContactDetails.FirstName");
                                    etfirstname.setSelection(etfirstname.getText().length());
                                    Log.e("setTextSelection", String.valueOf(etfirstname.getText().length()));
                                }
                            }, 100);

                            // This setText fires the first-name watcher, which starts another
                            // LocalContactsList for the chosen name.
                            etfirstname.setText(localContactDetails.FirstName);
                            // The last-name label is shown whether or not the contact has a last
                            // name.
                            tvlastname.setVisibility(View.VISIBLE);
                            etlastname.setText(localContactDetails.LastName);

                            // Phone and email are filled, with their labels shown, only when the
                            // contact has them; otherwise those fields keep what they held.
                            if (localContactDetails.PhoneNumber.length() > 0) {
                                tvphone.setVisibility(View.VISIBLE);
                                etphone.setText(localContactDetails.PhoneNumber);

                            }

                            if (localContactDetails.Email.length() > 0) {
                                tvemail.setVisibility(View.VISIBLE);
                                etemail.setText(localContactDetails.Email);
                            }
                            Utilities.hideKeypad(thisActivity, etfirstname);
                        }
                    });
                    // Adapter and a vertical LinearLayoutManager are attached together, on the
                    // first non-empty result only.
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else {
                frmContactsSearch.setVisibility(View.GONE);

                recyclerView.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click dispatcher for the ids wired in init; ids not listed fall to the default and do
     * nothing.
     */
    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReferAgent:
                    Utilities.print("btnReferAgent clicked===>");
                    frmContactsSearch.setVisibility(View.GONE);

                    // Set before validation, so even a submit rejected below marks the next
                    // first-name change to skip its search.
                    reloadcheck = "no";

                    // Values are trimmed and kept in the fragment fields, where
                    // ReferAgentTaskResponse later reads the name, email and phone.
                    strFirstName = etfirstname.getText().toString().trim();
                    strLastName = etlastname.getText().toString().trim();
                    strPhone = etphone.getText().toString().trim();
                    strEmail = etemail.getText().toString().trim();
                    strZip = etzip.getText().toString().trim();
                    Utilities.logE("strzip :" + strZip);
                    strCompanyName = etcompany.getText().toString().trim();
                    // Parsing the phone only logs a failure; an empty or non-numeric phone does
                    // not block the submit.
                    Long longPhone = Long.valueOf(0);
                    try {
                        longPhone = Long.parseLong(strPhone);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Internet is checked first; when offline a resource message is shown and no
                    // field checks run.
                    if (Utilities.haveInternet(thisActivity)) {
                        // Checks stop at the first failure in this order: first name, last name,
                        // email present, email valid, zip present. Phone and company are optional,
                        // and zip is only checked for being non-empty.
                        if (strFirstName.length() == 0) {
                            Utilities.showAlert(thisActivity, "Please Enter the First Name!");
                        } else if (strLastName.length() == 0) {
                            Utilities.showAlert(thisActivity, "Please Enter the Last Name!");
                        } else if (strEmail.length() == 0) {
                            Utilities.showAlert(thisActivity, "Please Enter the Email!");
                        } else if (!Utilities.isValidEmail(strEmail)) {
                            Utilities.showAlert(thisActivity, "Please Enter the valid Email!");
                        } else if (strZip.length() == 0) {
                            Utilities.showAlert(thisActivity, "Please Enter the Zip code!");
                        } else {
                            // All checks passed: the task receives its own copies of the trimmed
                            // values.
                            ReferAgentTask response_obj = new ReferAgentTask(strFirstName, strLastName, strPhone, strEmail, strZip, strCompanyName);
                            response_obj.execute();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                    }
                    break;
                case R.id.imgCamera:
                    Utilities.print("imgCamera clicked===>");
                    // The camera icon only shows a short toast.
                    Toast.makeText(thisActivity, "Under developement!", Toast.LENGTH_SHORT).show();
                    break;
                // Toggles the zip info popup. Showing it dims the header, labels, icons, button
                // and fields to half opacity; hiding restores full opacity at once and removes the
                // popup after 300 ms.
                case R.id.imgInfo:
                    Utilities.hideSoftKeyboard(thisActivity);
                    Utilities.print("imgInfo clicked===>");
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lblZipPpoup.setVisibility(View.GONE);
                            }
                        }, 300);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.0f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.0f);
                        etcompany.setAlpha(1.0f);

                    } else {
                        lblZipPpoup.setVisibility(View.VISIBLE);
                        lblHeader.setAlpha(0.5f);
                        lblAllrequired.setAlpha(0.5f);
                        imgCamera.setAlpha(0.5f);
                        imgInfo.setAlpha(0.5f);
                        btnReferAgent.setAlpha(0.5f);

                        etfirstname.setAlpha(0.5f);
                        etlastname.setAlpha(0.5f);
                        etphone.setAlpha(0.5f);
                        etemail.setAlpha(0.5f);
                        etzip.setAlpha(0.5f);
                        etcompany.setAlpha(0.5f);
                    }

                    break;
                // Tapping the header, form body or scroll view hides the keyboard and, if the zip
                // popup is open, closes it at once and restores full opacity.
                case R.id.lnrHead:
                case R.id.lnrMain:
                case R.id.scrlMain:
                    Utilities.print("lnrHead clicked===>");
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {

                        lblZipPpoup.setVisibility(View.GONE);


                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A touch on the scroll view or any field closes an open zip popup and restores full opacity;
     * only the scroll view also hides the keyboard.
     */
    class OnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {

                // Runs for every motion event, down, move and up alike, so scrolling also keeps
                // the keyboard hidden.
                case R.id.scrlMain:
                    Utilities.print("onTouch==outside=>");
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {
                        lblZipPpoup.setVisibility(View.GONE);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);

                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Returning false lets the ScrollView go on scrolling and handling clicks.
                    return false;

                // Field touches only close the popup; the keyboard is left as is, and the touch
                // goes on to focus the field.
                case R.id.etfirstname:
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {

                        lblZipPpoup.setVisibility(View.GONE);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);

                    }
                    break;
                case R.id.etlastname:
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {

                        lblZipPpoup.setVisibility(View.GONE);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);

                    }
                    break;
                case R.id.etphone:
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {

                        lblZipPpoup.setVisibility(View.GONE);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);

                    }
                    break;
                case R.id.etemail:
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {

                        lblZipPpoup.setVisibility(View.GONE);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);

                    }
                    break;
                case R.id.etzip:
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {

                        lblZipPpoup.setVisibility(View.GONE);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);

                    }
                    break;
                case R.id.etcompany:
                    Utilities.print("onTouch=inside==>");
                    if (lblZipPpoup.getVisibility() == View.VISIBLE) {

                        lblZipPpoup.setVisibility(View.GONE);

                        lblHeader.setAlpha(1.0f);
                        lblAllrequired.setAlpha(1.0f);
                        imgCamera.setAlpha(1.0f);
                        imgInfo.setAlpha(1.0f);
                        btnReferAgent.setAlpha(1.0f);

                        etfirstname.setAlpha(1.0f);
                        etlastname.setAlpha(1.0f);
                        etphone.setAlpha(1.00f);
                        etemail.setAlpha(1.0f);
                        etzip.setAlpha(1.00f);
                        etcompany.setAlpha(1.0f);

                    }
                    break;
                default:
                    break;
            }

            // Returning false for the fields too leaves their focus and cursor handling to the
            // normal EditText behaviour.
            return false;
        }

    }


}
