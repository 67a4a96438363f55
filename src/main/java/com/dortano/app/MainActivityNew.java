/*
 * Hosts the main screen: a bottom tab bar (Refer, Connections, Opportunities, Share, More), a
 * header, a tour overlay and a More popup around one container, frmRoot, into which every screen
 * is swapped as a fragment. onCreate() reads the intent extras and configures the shared image
 * loader, then init() binds the views, wires the listeners and picks the first screen from
 * lastfragment, from redirect_details or from the stored account state through LoginFlow(). Tab
 * taps go through Onclick, which records the tab in current_fragment and in the default
 * preferences and throttles with click_time_stamp. It then trims the back stack through
 * clearFragTransact() and restyles the bar with selectfalse() and resetTabLabels(). Many views and
 * flags are public static, so every instance of the activity shares them.
 */
package com.dortano.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.adapter.Movie;
import com.dortano.app.adapter.Recycleradapter;
import com.dortano.app.fragments.ActivityAlerts;
import com.dortano.app.fragments.Connections;
import com.dortano.app.fragments.ConnectionsDetails;
import com.dortano.app.fragments.ContentCenter;
import com.dortano.app.fragments.ReferAgent;
import com.dortano.app.fragments.Reminders;
import com.dortano.app.fragments.Resources;
import com.dortano.app.fragments.Settings;
import com.dortano.app.fragments.SignInFragment;
import com.dortano.app.fragments.Support;
import com.dortano.app.fragments.TrendingItems;
import com.dortano.app.fragments.UserProfileFragment;
import com.dortano.app.fragments.Verification;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.RequestQueue;
import com.jgabrielfreitas.core.BlurImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MainActivityNew extends AppCompatActivity {
    /**
     * Time of the last accepted tab tap or back press. It is static, so one throttle covers all
     * tabs, onBackPressed() and every instance of the activity. For example, a back press 400 ms
     * after an accepted tab tap is dropped.
     */
    public static long click_time_stamp;
    /**
     * Minimum gap in milliseconds between accepted taps. Each check is now - click_time_stamp <
     * time_interval, so with 1000 a tap 999 ms after the last accepted one is ignored and one at
     * 1000 ms passes.
     */
    public static long time_interval = 1000;
    public static ImageView imgshare,imgsharepdf,drawer_profile,imgHomeNew,imgBack,imgBBHomeLogo,imgHomeBgLogo,imgHeaderDot,imgBBHubLogo,imgsharecontent;
    /**
     * Accounts searched when redirect_details opens an agent's details for a different user. This
     * class only reads the list, and when it is empty that redirect commits no fragment at all.
     */
    public static List<Movie> userList = new ArrayList<>();
    TextView lblRefer, add_Account, lblConnections, lblOpportunities, lblShare, lblResources, lblRemainders,
            lblSupportnew,lblSupport, lblSettings;
    public static TextView lblSkip, lblNext;
    public static TextView lblTrendContent, lblReferContent, lblConnectContent, lblOppContent, lblShareContent;
    TextView lblResourcesBar;
    LinearLayout lnrRefer, lnrConnections, lnrOpportunities, lnrShare, lnrResources,lnrSupport;
    public static LinearLayout lnrMore, lnrTour, rlyMorePopup,lnrBottomBar;
    public static FrameLayout frm_progress, frmRoot;
    View viewSetting,viewResources;
    FrameLayout frmDrawer, frmPopup;
    private String freshstart;
    boolean doubleclick = false;
    /**
     * Tab chosen by the last accepted tap: ReferAgent, Connection, ActivityAlerts, Contentcenter
     * or Resources, or empty before any tap. A tab's tap returns at once when this already names
     * it.
     */
    String current_fragment = "";
    public static RecyclerView recyclerView;
    public static TextView lblCurrentHeading;
    public static TextView trendcancel;
    public static TextView lblMore,mainsave;
    public static BlurImageView blurImageView;
    /**
     * Screen to restore, taken from the lastfragment extra. It is null when the extra is absent,
     * and onResume() then treats the start as a plain one.
     */
    private String lastfragment;
    public static TextView txt_cancel;
    /**
     * Tour step reached with Next, from 0 to 3. It is static, so it keeps its value across
     * instances until Skip resets it.
     */
    public static int screencount = 0;
    ImageLoaderConfiguration config;
    DisplayImageOptions options;
    String strEditProfileLink = "";
    public static RelativeLayout rlyHomeHeader;
    public Activity thisActivity;
    RequestQueue queue;
    String idval;
    public static CircleImageView imgProfile;
    /**
     * Same singleton that onCreate() configures. It is fetched at construction, before
     * init(config), but used only after it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    public static Recycleradapter mAdapter;
    /**
     * While false, onBackPressed() ignores the back key entirely; Skip sets it back to true.
     */
    public static boolean back_enabled = true;
    public static String SHARED_TOKEN = "shared_token";
    public static String SHARED_ADD = "shared_add";
    String name;
    String email;
    String image;
    String api_token;
    public static String SHARED_ACCOUNT = "shared_account";
    public static String app_name="";
    String redirect = "";
    String agentid = "";
    /**
     * Filled from the redirect_details extra. The value opp_user_details makes init() open an
     * agent's details instead of the normal first screen.
     */
    String redirect_details = "";
    BroadcastReceiver mRegistrationBroadcastReceiver;
    public static ImageView imgBacknew;
    public static TextView drawer_name, drawer_email;

   DatabaseConnection dbHelper;
   SQLiteDatabase sqLiteDatabase;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        thisActivity = this;
        queue = VolleySingleton.getInstance(MainActivityNew.this).getRequestQueue();


        // Every extra is optional. A missing key leaves the field at its default: empty string, or
        // null for lastfragment and freshstart.
        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey("redirect_details")) {
                redirect_details = getIntent().getExtras().getString("redirect_details");
            }

            if (getIntent().getExtras().containsKey("lastfragment")) {
                lastfragment = getIntent().getExtras().getString("lastfragment");
            
                Log.e("lastfragment",lastfragment);

            }
            if (getIntent().getExtras().containsKey("freshscreen")) {
                freshstart = getIntent().getExtras().getString("freshscreen");

            }
            if (getIntent().getExtras().containsKey("agentid")) {
                agentid = getIntent().getExtras().getString("agentid");

                Utilities.printE("MAINACTIVITY agentid==========>"+ agentid);
            }

            Intent intent = getIntent();

            if (intent != null)
                idval = intent.getStringExtra("fromscreen");

        }

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.header_blue));
        }
        // R.drawable.profile shows while an image loads and when it fails. Images are cached both
        // in memory and on disk.
        options = new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.profile)
                .showImageOnLoading(R.drawable.profile)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        config = new ImageLoaderConfiguration.Builder(thisActivity).defaultDisplayImageOptions(options)
                .build();
        // Configures the shared loader before init(). That order matters because
        // updateprofilepic(), called inside init(), displays the stored picture through this
        // loader.
        ImageLoader.getInstance().init(config);
        init();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * With no lastfragment extra, every resume taps the Refer tab 500 ms later, except when a
     * notification's redirect opened an agent's details or no activated account is stored (sign-in
     * or verification shows). This includes the first one, so it lands after the fragment chosen
     * by LoginFlow(). The tap is
     * dropped if Refer is already current_fragment or another tab was accepted less than
     * time_interval ms before. Otherwise the user is moved to Refer even if another tab was open
     * before the pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (lastfragment == null && !redirect_details.equalsIgnoreCase("opp_user_details")
                && DortaNoPreferences.getAccountActivated(thisActivity).equalsIgnoreCase("yes")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lnrRefer.performClick();
                    lblRefer.performClick();


                }
            }, 500);
        }

    }

    /**
     * Binds views, sets the bar's starting visibility, wires every listener and then chooses the
     * first screen. All views must be looked up before updateprofilepic() and before any listener
     * or performClick() below uses them.
     */
    public void init() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rlyHomeHeader = (RelativeLayout) findViewById(R.id.rlyHomeHeader);
        frm_progress = (FrameLayout) findViewById(R.id.frm_progress);
        frmRoot = (FrameLayout) findViewById(R.id.frmRoot);
        frmPopup = (FrameLayout) findViewById(R.id.frmPopup);
        blurImageView = (BlurImageView) findViewById(R.id.mainblur);
        lnrRefer = (LinearLayout) findViewById(R.id.lnrRefer);
        lnrConnections = (LinearLayout) findViewById(R.id.lnrConnections);
        lnrOpportunities = (LinearLayout) findViewById(R.id.lnrOpportunities);
        lnrShare = (LinearLayout) findViewById(R.id.lnrShare);
        lnrMore = (LinearLayout) findViewById(R.id.lnrMore);
        lblCurrentHeading = (TextView) findViewById(R.id.lblCurrentHeading);
        lnrBottomBar = (LinearLayout) findViewById(R.id.lnrBottomBar);
        imgBBHomeLogo = (ImageView) findViewById(R.id.imgBBHomeLogo);
        imgHomeNew = (ImageView) findViewById(R.id.imgHomeNew);
        imgshare = (ImageView) findViewById(R.id.imgshare);
        imgsharepdf=(ImageView)findViewById(R.id.imgsharepdf);
        imgsharecontent=(ImageView)findViewById(R.id.imgsharecontent);
        imgHomeBgLogo = (ImageView) findViewById(R.id.imgHomeBgLogo);
        imgHeaderDot = (ImageView) findViewById(R.id.imgHeaderDot);
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBacknew=(ImageView)findViewById(R.id.newimgBack);
        mainsave=(TextView)findViewById(R.id.mainsave);
        imgBBHubLogo = (ImageView) findViewById(R.id.imgBBHubLogo);
        lblRefer = (TextView) findViewById(R.id.lblRefer);
        trendcancel=(TextView)findViewById(R.id.trendcancel);
        lblConnections = (TextView) findViewById(R.id.lblConnections);
        lblOpportunities = (TextView) findViewById(R.id.lblOpportunities);
        lblShare = (TextView) findViewById(R.id.lblShare);
        lblMore = (TextView) findViewById(R.id.lblMore);
        rlyMorePopup = (LinearLayout) findViewById(R.id.rlyMorePopup);
        lnrTour = (LinearLayout) findViewById(R.id.lnrTour);
        frmDrawer = (FrameLayout) findViewById(R.id.frmDrawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        add_Account = (TextView) findViewById(R.id.add_Acount);
        drawer_profile = (ImageView) findViewById(R.id. drawer_Profile);
        drawer_email = (TextView) findViewById(R.id.lblUserEmail);
        txt_cancel = (TextView) findViewById(R.id.txtcancel);
        drawer_name = (TextView) findViewById(R.id.lblUserName);


        // Both start hidden; in this class only the details redirect below shows imgBacknew again.
        imgBacknew.setVisibility(View.GONE);
        mainsave.setVisibility(View.GONE);
        Typeface regularFont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        lblCurrentHeading.setTypeface(regularFont);
        // Runs here because it needs imgProfile looked up above and the options built in
        // onCreate().
        updateprofilepic();



        // Add Account closes the drawer and shows sign-in with value=1 in its arguments. It pushes
        // onto the back stack without clearFragTransact(), so back returns to the screen that was
        // showing. current_fragment keeps its old tab.
        add_Account.setOnClickListener(new View.OnClickListener() {


            @Override
           public void onClick(View view) {

                drawerLayout.closeDrawers();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("value", "1");
                        SignInFragment mSignInFragment = new SignInFragment();
                        mSignInFragment.setArguments(mBundle);
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.header_blue));
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                        mTransaction.addToBackStack("signInFragment");
                        mTransaction.replace(R.id.frmRoot, mSignInFragment, "signInFragment");
                        mTransaction.commit();
            }
        });



        lblResources = (TextView) findViewById(R.id.lblResources);
        lblRemainders = (TextView) findViewById(R.id.lblRemainders);
        lblSupportnew = (TextView) findViewById(R.id.lblSupportnew);
        lblSettings = (TextView) findViewById(R.id.lblSettings);
        lnrResources = (LinearLayout) findViewById(R.id.lnrResources);
        lnrSupport = (LinearLayout) findViewById(R.id.lnrSupport);
        viewSetting=findViewById(R.id.viewSetting);
        viewResources=findViewById(R.id.viewResources);
        lblSkip = (TextView) findViewById(R.id.lblSkip);
        lblTrendContent = (TextView) findViewById(R.id.lblTrendContent);
        lblReferContent = (TextView) findViewById(R.id.lblReferContent);
        lblConnectContent = (TextView) findViewById(R.id.lblConnectContent);
        lblOppContent = (TextView) findViewById(R.id.lblOppContent);
        lblShareContent = (TextView) findViewById(R.id.lblShareContent);
        lblNext = (TextView) findViewById(R.id.lblNext);
        lblResourcesBar = (TextView) findViewById(R.id.lblResourcesBar);
        lblSupport = (TextView) findViewById(R.id.lblSupport);

        // Refer and Share show. Resources, Support, their dividers and the extra logos start
        // hidden, and Support is also made unclickable, so no user tap reaches these while they
        // stay hidden.
        lnrRefer.setVisibility(View.VISIBLE);
        lnrShare.setVisibility(View.VISIBLE);
        lnrResources.setVisibility(View.GONE);
        lnrSupport.setVisibility(View.GONE);
        lblResources.setVisibility(View.GONE);
        lblSupportnew.setVisibility(View.GONE);
        lnrSupport.setClickable(false);
        imgBBHomeLogo.setVisibility(View.GONE);
        viewSetting.setVisibility(View.GONE);
        viewResources.setVisibility(View.GONE);
        imgBBHubLogo.setVisibility(View.GONE);
        imgHomeNew.setVisibility(View.GONE);

        // Each view gets its own Onclick instance. They hold no state of their own: Onclick
        // dispatches only on the view id and works on the activity's fields.
        lblSkip.setOnClickListener(new Onclick());
        lblNext.setOnClickListener(new Onclick());
        lnrTour.setOnClickListener(new Onclick());
        lnrRefer.setOnClickListener(new Onclick());
        lnrConnections.setOnClickListener(new Onclick());
        lnrOpportunities.setOnClickListener(new Onclick());
        lnrShare.setOnClickListener(new Onclick());
        lnrMore.setOnClickListener(new Onclick());
        // A tap on the More tab opens Resources; a long press opens its popup (Reminders, Settings).
        lnrMore.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no normal click is delivered after
                // it.
                rlyMorePopup.setVisibility(View.VISIBLE);
                frmPopup.setVisibility(View.VISIBLE);
                return true;
            }
        });
        imgHomeNew.setOnClickListener(new Onclick());
        imgBack.setOnClickListener(new Onclick());
        lblResources.setOnClickListener(new Onclick());
        lblRemainders.setOnClickListener(new Onclick());
        lblSupportnew.setOnClickListener(new Onclick());
        lblSettings.setOnClickListener(new Onclick());
        imgProfile.setOnClickListener(new Onclick());
        lnrResources.setOnClickListener(new Onclick());


        // Restore the tab the caller came from
        if(lastfragment!=null) {
            if (lastfragment.contains("Connection")) {

                lblConnections.performClick();

                // The Connections tab opens only after 3000 ms, later than every other restore.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lnrConnections.performClick();
                    }
                }, 3000);

            } else  if (lastfragment.equalsIgnoreCase("ReferAgent")){

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lnrRefer.performClick();
                        lblRefer.performClick();
                    }
                }, 1000);
            }
            else  if (lastfragment.equalsIgnoreCase("Resources")){

                Log.e("lastfragment",lastfragment);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The second tap returns early because the first has set current_fragment
                        // to Resources. If the first fell within time_interval of an earlier
                        // accepted tap, both are dropped.
                        lnrMore.performClick();
                        lnrMore.performClick();
                    }
                }, 1000);
            }
            else  if (lastfragment.equalsIgnoreCase("Contentcenter")) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lnrShare.performClick();
                        lblShare.performClick();
                    }
                }, 1000);
            }
            else  if (lastfragment.equalsIgnoreCase("Activityalerts")) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lnrOpportunities.performClick();
                        lblOpportunities.performClick();
                    }
                }, 1000);
            }
            else  if(lastfragment.equalsIgnoreCase("freshstart")){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lnrRefer.performClick();
                        lblRefer.performClick();
                    }
                }, 1000);

            } else  if(lastfragment.equalsIgnoreCase("login")){
                // login restores sign-in directly after 300 ms rather than through a tab, pushing
                // it on top of whatever LoginFlow() committed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

        SignInFragment mSignInFragment = new SignInFragment();
        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.background));
        FragmentTransaction mTransaction = thisActivity.getFragmentManager().beginTransaction();
        mTransaction.addToBackStack("SignInFragment");
        mTransaction.replace(R.id.frmRoot, mSignInFragment, "SignInFragment");
        mTransaction.commit();
                    }
                }, 300);

    } else  if (lastfragment.equalsIgnoreCase("PDFFragment")){

                // PDFFragment returns to the More tab, which opens Resources, just as the
                // Resources case does.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lnrMore.performClick();
                        lnrMore.performClick();
                    }
                }, 1000);

            } else  if (lastfragment.equalsIgnoreCase("ContentShareFragment")) {

                // ContentShareFragment returns to the Share tab, which opens ContentCenter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lnrShare.performClick();
                        lblShare.performClick();
                    }
                }, 1000);

            }

        }
        Log.e("Calledhere->",redirect_details);
        // When the stored AppUserEmail equals UserEmail, the details open under the Connections
        // tab with the current token. Otherwise userList is searched for an account whose email is
        // AppUserEmail. LoginFlow() is not called on this path.
        if (redirect_details.equalsIgnoreCase("opp_user_details")){

            if (DortaNoPreferences.getAppUserEmail(thisActivity).equals(DortaNoPreferences.getUserEmail(thisActivity)))

            { Log.e("Calledhere->","503");
                rlyHomeHeader.setVisibility(View.VISIBLE);
                // selectfalse() and resetTabLabels() clear every tab before one is marked; the
                // chosen label's colour and font follow in the posted runnable.
                selectfalse();
                lnrConnections.setSelected(true);
                resetTabLabels();
                // Delayed so it runs after the resetTabLabels() at the end of init(). Run synchronously,
                // that call would reset this label back to grey and regular weight.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MainActivityNew.this.lblConnections.setTextColor(Color.parseColor("#414141"));
                        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                        MainActivityNew.this.lblConnections.setTypeface(mediumFont);
                        rlyHomeHeader.setVisibility(View.VISIBLE);
                        imgProfile.setVisibility(View.GONE);
                        imgBacknew.setVisibility(View.VISIBLE);

                    }
                }, 300);

                // agentid is passed on as notification_agentid together with notification=status.
                // The transaction is pushed without clearFragTransact().
                Bundle mBundleregular = new Bundle();
                mBundleregular.putString("notification", "status");
                mBundleregular.putString("notification_agentid", agentid);
                ConnectionsDetails mConnectionsDetails = new ConnectionsDetails();
                mConnectionsDetails.setArguments(mBundleregular);
                frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.background));
                FragmentTransaction mTransaction = thisActivity.getFragmentManager().beginTransaction();
                mTransaction.addToBackStack("ConnectionsDetails");
                mTransaction.replace(R.id.frmRoot, mConnectionsDetails, "ConnectionsDetails");
                mTransaction.commit();


            }
            else {
                // Each entry whose user_email equals AppUserEmail stores its token as the API
                // token, shows a toast and commits details under the Opportunities tab. Duplicate
                // matches repeat all of this once per match. With no match, nothing is committed
                // into frmRoot here.
                int size=userList.size();
                for (int i = 0; i < size; i++) {
                    Movie data= userList.get(i);

                    if (DortaNoPreferences.getAppUserEmail(thisActivity).equals(data.getUser_email()))

                    {

                        String token=data.getUser_token();
                        DortaNoPreferences.setAPIToken(thisActivity, token);
                        Toast.makeText(thisActivity,"available",Toast.LENGTH_SHORT).show();
                        selectfalse();
                        lnrOpportunities.setSelected(true);
                        resetTabLabels();
                        // Posted so it runs after the resetTabLabels() at the end of init().
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                lblOpportunities.setTextColor(Color.parseColor("#414141"));
                                Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                                lblOpportunities.setTypeface(mediumFont);
                            }
                        });
                        Bundle mBundleregular = new Bundle();
                        mBundleregular.putString("notification", "status");
                        mBundleregular.putString("notification_agentid", agentid);
                        ConnectionsDetails mConnectionsDetails = new ConnectionsDetails();
                        mConnectionsDetails.setArguments(mBundleregular);
                        FragmentTransaction mTransaction = thisActivity.getFragmentManager().beginTransaction();
                        mTransaction.addToBackStack("ConnectionsDetails");
                        mTransaction.replace(R.id.frmRoot, mConnectionsDetails, "ConnectionsDetails");
                        mTransaction.commit();

                    }
                }

            }

        }

        else {
            // This class only ever sets redirect to "", so only LoginFlow() is reached from
            // here.
            if (redirect.equalsIgnoreCase("opportunities"))

            {
                selectfalse();

                lnrOpportunities.setSelected(true);
                resetTabLabels();

                lblOpportunities.setTextColor(Color.parseColor("#62a8f7"));
                ActivityAlerts mActivityAlert = new ActivityAlerts();
                frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                mTransaction.addToBackStack("ActivityAlerts");
                mTransaction.replace(R.id.frmRoot, mActivityAlert, "ActivityAlerts");
                mTransaction.commit();
            } else {

                LoginFlow();
            }
        }

        // Any touch on the dim layer behind the More popup hides it. Returning false leaves the
        // touch unconsumed, so the click listener below still receives it, and its hideMorePopup()
        // then finds the popup already gone.
        frmPopup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMorePopup();

                return false;
            }
        });

        frmPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMorePopup();
            }
        });

        // After this final reset, a tab label is highlighted only by a runnable posted earlier or
        // by a later posted tap.
        resetTabLabels();


    }

    /**
     * One listener for the bar, tour, header and popup items, dispatched on the clicked view's id.
     * Tab cases mostly run the same sequence. They return if the tab is already current, rewrite
     * the default preferences and apply the time_interval throttle. Then they set current_fragment
     * and, when clearFragTransact() allows, restyle the bar and replace frmRoot with a new
     * fragment. Calling performClick() on these views runs the same code, throttle included.
     */
    class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int resID = view.getId();
            switch (resID) {
                case R.id.lblSkip:
                    // Ending the tour re-enables the back key, which onBackPressed() ignores while
                    // back_enabled is false.
                    hideTourContent();
                    screencount = 0;
                    back_enabled = true;
                    lnrTour.setVisibility(View.GONE);
                    break;

                case R.id.lblNext:
                    Utilities.printE("clickRes lblNext===");
                    // Step through the tour one tab at a time
                    if (screencount == 0) {
                        // Each Next opens its tab through performClick(), which obeys the tap
                        // throttle. Two Next taps within time_interval still advance the hint text
                        // and screencount, but the second tab does not open.
                        lnrRefer.performClick();
                        hideTourContent();
                        lblReferContent.setVisibility(View.VISIBLE);
                        screencount = 1;
                    } else if (screencount == 1) {
                        lnrConnections.performClick();
                        hideTourContent();
                        lblConnectContent.setVisibility(View.VISIBLE);
                        screencount = 2;
                    } else if (screencount == 2) {
                        lnrOpportunities.performClick();
                        hideTourContent();
                        lblOppContent.setVisibility(View.VISIBLE);
                        screencount = 3;
                    } else {
                        // screencount stays at 3 from here on, so any later Next repeats this
                        // branch. It opens Share, shows its hint, hides Next and relabels Skip,
                        // which then closes the tour.
                        lnrShare.performClick();
                        hideTourContent();
                        lblShareContent.setVisibility(View.VISIBLE);
                        lblNext.setVisibility(View.GONE);
                        lblSkip.setText("D one");

                    }

                    break;

                // No action. Having a listener makes the tour layer clickable, so taps on it are
                // consumed here instead of reaching views beneath it.
                case R.id.lnrTour:

                    break;

                // Home logo opens TrendingItems with the header hidden. commitAllowingStateLoss()
                // proceeds even after the activity state is saved. current_fragment is not
                // changed, so tapping the last current tab afterwards still returns early.
                case R.id.imgHomeNew:

                    if (clearFragTransact(thisActivity, true, "TrendingItems")) {


                        selectfalse();
                        resetTabLabels();

                        rlyHomeHeader.setVisibility(View.GONE);

                        hideMorePopup();

                        TrendingItems mTrendingFragment = new TrendingItems();
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                        mTransaction.addToBackStack("TrendingItems");
                        mTransaction.replace(R.id.frmRoot, mTrendingFragment, "TrendingItems");
                        mTransaction.commitAllowingStateLoss();


                    }
                    break;
                case R.id.imgProfile:
                    // The profile screen needs a connection. The bar, the save action and the
                    // picture are hidden 300 ms later. The transaction bypasses
                    // clearFragTransact(), so the profile screen sits above the current tab in the
                    // back stack.
                    if (Utilities.haveInternet(thisActivity)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {



                                lnrBottomBar.setVisibility(View.GONE);
                                mainsave.setVisibility(View.GONE);
                                imgProfile.setVisibility(View.GONE);

                            }
                        }, 300);
                        // The edit-profile link stored in preferences reaches UserProfileFragment
                        // as shareUrl.
                        strEditProfileLink = DortaNoPreferences.getEditProfileLink(thisActivity);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("shareUrl", strEditProfileLink);
                        mBundle.putString("Title", "BBDashboard");
                        UserProfileFragment mProfileFragment = new UserProfileFragment();
                        mProfileFragment.setArguments(mBundle);
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                        mTransaction.addToBackStack("FragmentTransaction");
                        mTransaction.replace(R.id.frmRoot, mProfileFragment, "FragmentTransaction");
                        mTransaction.addToBackStack(null);
                        mTransaction.commit();
                    } else {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                    }
                    break;
                case R.id.imgBack:

                    // The header arrow acts like the back key after hiding the popup, so it obeys
                    // back_enabled and the tap throttle.
                    hideMorePopup();
                    onBackPressed();
                    break;

                case R.id.lblRemainders:

                    // Reminders leaves every tab unmarked. It skips clearFragTransact(), so with
                    // one entry on the stack it becomes the second, and back returns to the tab
                    // beneath. current_fragment is left as is, so tapping that tab while Reminders
                    // shows returns early.
                    selectfalse();
                    resetTabLabels();
                    rlyMorePopup.setVisibility(View.GONE);
                    frmPopup.setVisibility(View.GONE);

                    Reminders mReminders = new Reminders();
                    frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                    FragmentTransaction remindersTransaction = getFragmentManager().beginTransaction();
                    remindersTransaction.addToBackStack("Reminders");
                    remindersTransaction.replace(R.id.frmRoot, mReminders, "Reminders");
                    remindersTransaction.commit();


                    break;

                case R.id.lblSupportnew:

                // Support from the popup, hidden since init(). It opens Support with the More tab
                // marked.
                if (clearFragTransact(thisActivity, true, "Support")) {


                    selectfalse();
                    lnrMore.setSelected(true);
                    resetTabLabels();
                    lblMore.setTextColor(Color.parseColor("#414141"));
                    Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                    lblMore.setTypeface(mediumFont);
                    rlyMorePopup.setVisibility(View.GONE);
                    frmPopup.setVisibility(View.GONE);

                    Support mSupport = new Support();
                    frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                    FragmentTransaction mTransactionSupport = getFragmentManager().beginTransaction();
                    mTransactionSupport.addToBackStack("Support");
                    mTransactionSupport.replace(R.id.frmRoot, mSupport, "Support");
                    mTransactionSupport.commit();
                }

                break;

                case R.id.lblSettings:
                    // Marks More just as Support does, but styles lblMore with proxima-nova-medium
                    // rather than poppinsmedium.
                    if (clearFragTransact(thisActivity, true, "Settings")) {



                        selectfalse();
                        lnrMore.setSelected(true);
                        resetTabLabels();
                        lblMore.setTextColor(Color.parseColor("#414141"));

                        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/proxima-nova-medium.ttf");
                        lblMore.setTypeface(mediumFont);
                        rlyMorePopup.setVisibility(View.GONE);
                        frmPopup.setVisibility(View.GONE);

                        Settings mSettings = new Settings();
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        FragmentTransaction settingsTransaction = getFragmentManager().beginTransaction();
                        settingsTransaction.addToBackStack("Settings");
                        settingsTransaction.replace(R.id.frmRoot, mSettings, "Settings");
                        settingsTransaction.commit();
                    }
                    break;
                case R.id.lnrRefer:


                    // An already-current tab returns before any other step, so repeated taps
                    // neither rewrite preferences nor move the throttle's timestamp.
                    if (current_fragment.equalsIgnoreCase("ReferAgent")) {

                        return;
                    }
                    // clear() removes every key in the default preferences before
                    // ConnectionFragment is written, so each tab tap leaves only that one key
                    // there. commit() writes synchronously. This runs before the throttle, so even
                    // a tap that is then ignored rewrites the key.
                    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.clear();
                    editor.putString("ConnectionFragment", "ReferAgent");
                    editor.commit();
                    imgshare.setVisibility(View.GONE);

                    // Ignore taps that come too quickly after the previous one
                    if (System.currentTimeMillis() - click_time_stamp < time_interval)
                        return;

                    // Only accepted taps move the timestamp. With taps at 0, 600 and 1100 ms, the
                    // first is accepted, the second is dropped, and the third is accepted because
                    // 1100 - 0 >= 1000.
                    click_time_stamp = System.currentTimeMillis();

                    // Only Refer checks connectivity here. The other tabs open without it. An
                    // offline tap leaves current_fragment as it was, so a later Refer tap opens it.
                    if (Utilities.haveInternet(thisActivity)) {
                        // current_fragment is set before clearFragTransact(). If that returns
                        // false, the bar is not restyled, yet the tab still counts as current.
                        current_fragment = "ReferAgent";
                        if (clearFragTransact(thisActivity, true, "ReferAgent")) {


                            selectfalse();


                            lnrRefer.setSelected(true);
                            resetTabLabels();

                            lblRefer.setTextColor(Color.parseColor("#414141"));

                            hideMorePopup();

                            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                            lblRefer.setTypeface(font);

                            // In this class only this tab shows and sets the heading; the other
                            // tabs leave it as Refer set it.
                            rlyHomeHeader.setVisibility(View.VISIBLE);
                            lblCurrentHeading.setVisibility(View.VISIBLE);
                            font = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
                            lblCurrentHeading.setTypeface(font);
                            lblCurrentHeading.setText("Hub     ");

                            lnrSupport.setClickable(false);

                            ReferAgent mReferAgent = new ReferAgent();
                            frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                            FragmentTransaction referTransaction = getFragmentManager().beginTransaction();
                            referTransaction.addToBackStack("ReferAgent");
                            referTransaction.replace(R.id.frmRoot, mReferAgent, "ReferAgent");
                            referTransaction.commit();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                    }

                    break;

                case R.id.lnrConnections:

                    // This tab writes Connection to current_fragment and preferences but uses the
                    // tag Connections for the fragment. The restore in init() matches it with
                    // contains(Connection).
                    if (current_fragment.equalsIgnoreCase("Connection")) {

                        return;
                    }
                    SharedPreferences mConnectionPref = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                    SharedPreferences.Editor mEditor = mConnectionPref.edit();
                    mEditor.clear();
                    mEditor.putString("ConnectionFragment", "Connection");
                    mEditor.commit();

                    imgshare.setVisibility(View.GONE);

                    if (System.currentTimeMillis() - click_time_stamp < time_interval)
                        return;

                    click_time_stamp = System.currentTimeMillis();

                    current_fragment = "Connection";
                    if (clearFragTransact(thisActivity, true, "Connections")) {

                        selectfalse();
                        lnrConnections.setSelected(true);
                        resetTabLabels();
                        lblConnections.setTextColor(Color.parseColor("#414141"));

                        hideMorePopup();

                        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                        lblConnections.setTypeface(mediumFont);

                        // Connections always receives Reminder=ForReminder in its arguments.
                        Bundle mBundle1 = new Bundle();
                        mBundle1.putString("Reminder", "ForReminder");
                        Connections mConnectionsFragment = new Connections();
                        mConnectionsFragment.setArguments(mBundle1);
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        FragmentTransaction mTransactionConnections = getFragmentManager().beginTransaction();
                        mTransactionConnections.addToBackStack("Connections");
                        mTransactionConnections.replace(R.id.frmRoot, mConnectionsFragment, "Connections");
                        mTransactionConnections.commit();
                    }


                break;

                case R.id.lnrOpportunities:
                    // The tab labelled Opportunities records ActivityAlerts. The restore in init()
                    // opens it for lastfragment Activityalerts.
                    if (current_fragment.equalsIgnoreCase("ActivityAlerts")) {

                        return;
                    }
                    SharedPreferences alertsPrefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                    SharedPreferences.Editor alertsEditor = alertsPrefs.edit();
                    alertsEditor.clear();
                    alertsEditor.putString("ConnectionFragment", "ActivityAlerts");
                    alertsEditor.commit();

                    imgshare.setVisibility(View.GONE);

                    if (System.currentTimeMillis() - click_time_stamp < time_interval)
                        return;

                    current_fragment = "ActivityAlerts";

                    click_time_stamp = System.currentTimeMillis();
                    if (clearFragTransact(thisActivity, true, "ActivityAlerts")) {


                        selectfalse();
                        lnrOpportunities.setSelected(true);
                        resetTabLabels();
                        lblOpportunities.setTextColor(Color.parseColor("#414141"));
                        hideMorePopup();

                        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                        lblOpportunities.setTypeface(mediumFont);

                        ActivityAlerts mActivityAlerts = new ActivityAlerts();
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        FragmentTransaction alertsTransaction = getFragmentManager().beginTransaction();
                        alertsTransaction.addToBackStack("ActivityAlerts");
                        alertsTransaction.replace(R.id.frmRoot, mActivityAlerts, "ActivityAlerts");
                        alertsTransaction.commit();
                    }
                    break;

                case R.id.lnrShare:
                    if (current_fragment.equalsIgnoreCase("Contentcenter")) {
                        return;
                    }
                    // Share shows imgsharecontent before the throttle, so even a dropped tap makes
                    // it visible. Refer, Connections and Opportunities hide imgshare instead.
                    imgsharecontent.setVisibility(View.VISIBLE);
                    SharedPreferences contentPrefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                    SharedPreferences.Editor contentEditor = contentPrefs.edit();
                    contentEditor.clear();
                    contentEditor.putString("ConnectionFragment", "Contentcenter");
                    contentEditor.commit();
                    if (System.currentTimeMillis() - click_time_stamp < time_interval)
                        return;
                    current_fragment = "Contentcenter";
                    click_time_stamp = System.currentTimeMillis();

                    if (clearFragTransact(thisActivity, true, "ContentCenter")) {

                        selectfalse();
                        lnrShare.setSelected(true);
                        resetTabLabels();
                        lblShare.setTextColor(Color.parseColor("#414141"));
                        hideMorePopup();


                        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                        lblShare.setTypeface(mediumFont);

                        ContentCenter mContentCenter = new ContentCenter();
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        FragmentTransaction contentTransaction = getFragmentManager().beginTransaction();
                        contentTransaction.addToBackStack("ContentCenter");
                        contentTransaction.replace(R.id.frmRoot, mContentCenter, "ContentCenter");
                        contentTransaction.commit();
                    }


                    break;

                case R.id.lnrMore:
                    if (current_fragment.equalsIgnoreCase("Resources")) {
                        return;
                    }
                    // More shows imgshare both before and after writing preferences, so a tap
                    // dropped by the throttle still leaves it visible.
                    imgshare.setVisibility(View.VISIBLE);
                    SharedPreferences resourcesPrefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                    SharedPreferences.Editor resourcesEditor = resourcesPrefs.edit();
                    resourcesEditor.clear();
                    resourcesEditor.putString("ConnectionFragment", "Resources");
                    resourcesEditor.commit();
                    imgshare.setVisibility(View.VISIBLE);
                    if (System.currentTimeMillis() - click_time_stamp < time_interval)
                        return;
                    current_fragment = "Resources";

                    click_time_stamp = System.currentTimeMillis();

                    if (clearFragTransact(thisActivity, true, "Resources")) {


                        selectfalse();

                        lnrMore.setSelected(true);
                        resetTabLabels();
                        lblMore.setTextColor(Color.parseColor("#414141"));
                        hideMorePopup();

                        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsmedium.ttf");
                        lblMore.setTypeface(mediumFont);

                        // Resources here is the fragment from com.dortano.app.fragments, not
                        // android.content.res.Resources. getResources() on the next line still
                        // returns the activity's resources.
                        Resources mResources = new Resources();
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        FragmentTransaction resourcesTransaction = getFragmentManager().beginTransaction();
                        resourcesTransaction.addToBackStack("Resources");
                        resourcesTransaction.replace(R.id.frmRoot, mResources, "Resources");
                        resourcesTransaction.commit();
                    }

                    break;

                // lblResources and lnrResources are hidden in init(), and their cases do nothing.
                case R.id.lblResources:

                    break;

                case R.id.lnrSupport:


                    // Support from the bar item, hidden and unclickable since init(). It marks
                    // lnrSupport and styles lblSupport with proxima-nova-medium.
                    if (clearFragTransact(thisActivity, true, "Support")) {


                        selectfalse();

                        lnrSupport.setSelected(true);
                        resetTabLabels();
                        lblSupport.setTextColor(Color.parseColor("#414141"));


                        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/proxima-nova-medium.ttf");
                        lblSupport.setTypeface(mediumFont);

                        Support mSupport = new Support();
                        frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                        FragmentTransaction mTransactionSupport = getFragmentManager().beginTransaction();
                        mTransactionSupport.addToBackStack("Support");
                        mTransactionSupport.replace(R.id.frmRoot, mSupport, "Support");
                        mTransactionSupport.commit();


                    }
                    break;

                case R.id.lnrResources:

                    break;

            }
        }
    }

    /**
     * Shows the stored profile picture URL in imgProfile through the configured loader. A null or
     * empty URL is skipped, so the layout's picture stays. A failed load shows R.drawable.profile
     * through options.
     */
    public void updateprofilepic() {

        String myImage = DortaNoPreferences.getUserProfile(thisActivity);
        if (myImage != null && !myImage.equalsIgnoreCase("")) {
            imageLoader.displayImage(myImage, imgProfile, options);
        }


    }


    /**
     * Unmarks every tab container, including the hidden Resources and Support ones. Callers then
     * mark one, or none for Reminders and Home.
     */
    public void selectfalse() {

        lnrRefer.setSelected(false);
        lnrConnections.setSelected(false);
        lnrOpportunities.setSelected(false);
        lnrShare.setSelected(false);
        lnrMore.setSelected(false);
        lnrResources.setSelected(false);
        lnrSupport.setSelected(false);
    }


    /**
     * Resets all seven labels to poppinsregular and bottom_greynew, loading the font from assets
     * on each call. Callers run it after selectfalse() and then restyle the chosen label; in the
     * other order the chosen label would end up grey.
     */
    public void resetTabLabels() {
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/poppinsregular.ttf");
        lblRefer.setTypeface(regularFont);
        lblConnections.setTypeface(regularFont);
        lblOpportunities.setTypeface(regularFont);
        lblShare.setTypeface(regularFont);
        lblMore.setTypeface(regularFont);
        lblResourcesBar.setTypeface(regularFont);
        lblSupport.setTypeface(regularFont);
        lblRefer.setTextColor(thisActivity.getResources().getColor(R.color.bottom_greynew));
        lblConnections.setTextColor(thisActivity.getResources().getColor(R.color.bottom_greynew));
        lblOpportunities.setTextColor(thisActivity.getResources().getColor(R.color.bottom_greynew));
        lblShare.setTextColor(thisActivity.getResources().getColor(R.color.bottom_greynew));
        lblMore.setTextColor(thisActivity.getResources().getColor(R.color.bottom_greynew));
        lblResourcesBar.setTextColor(thisActivity.getResources().getColor(R.color.bottom_greynew));
        lblSupport.setTextColor(thisActivity.getResources().getColor(R.color.bottom_greynew));
    }


    /**
     * Hides the popup and its dim layer together, and acts only when the popup is visible, so
     * every tab can call it unconditionally.
     */
    private void hideMorePopup() {
        if (rlyMorePopup.getVisibility() == View.VISIBLE) {
            rlyMorePopup.setVisibility(View.GONE);
            frmPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first screen from the stored AccountActivated value, ignoring case. yes shows
     * TrendingItems and the bottom bar, no shows Verification, and any other value, such as empty,
     * shows sign-in. Only the yes branch makes the bar visible. Each screen is pushed as one
     * back-stack entry, which the next tab tap pops through clearFragTransact().
     */
    void LoginFlow() {

        if (DortaNoPreferences.getAccountActivated(thisActivity).equalsIgnoreCase("yes")) {
            Utilities.printE("Login response called");

            lnrBottomBar.setVisibility(View.VISIBLE);
            TrendingItems mTrendingItems = new TrendingItems();
            frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
            FragmentTransaction trendingTransaction = getFragmentManager().beginTransaction();
            trendingTransaction.addToBackStack("TrendingItems");
            trendingTransaction.replace(R.id.frmRoot, mTrendingItems, "TrendingItems");
            // commitAllowingStateLoss() does not throw when the state was already saved, unlike
            // the commit() used for Verification.
            trendingTransaction.commitAllowingStateLoss();
        } else if (DortaNoPreferences.getAccountActivated(thisActivity).equalsIgnoreCase("no")) {

            Verification mVerification = new Verification();
            frmRoot.setBackgroundResource(R.mipmap.background);
            FragmentTransaction verificationTransaction = getFragmentManager().beginTransaction();
            verificationTransaction.addToBackStack("Verification");
            verificationTransaction.replace(R.id.frmRoot, mVerification, "Verification");
            verificationTransaction.commit();
        } else {

            SignInFragment mSignInFragment = new SignInFragment();
            frmRoot.setBackgroundResource(R.mipmap.background);
            FragmentTransaction signInTransaction = getFragmentManager().beginTransaction();
            signInTransaction.addToBackStack("SignInFragment");
            signInTransaction.replace(R.id.frmRoot, mSignInFragment, "SignInFragment");
            signInTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Ignored entirely while back_enabled is false, and throttled with the same click_time_stamp
     * as the tabs. With more than one back-stack entry the top one is popped. With one or none,
     * the first press shows a toast and a second press within two seconds finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (back_enabled) {
            if (System.currentTimeMillis() - click_time_stamp < time_interval)
                return;
            // Only presses that pass move the stamp, so a back press can also block a tab tap that
            // follows within time_interval.
            click_time_stamp = System.currentTimeMillis();

            Utilities.logV("Home Fragment Back Stack Count==>> " + getFragmentManager().getBackStackEntryCount());
            // Tab switches keep the stack at one entry through clearFragTransact(), so this pop
            // mostly undoes screens pushed without it, such as Reminders or the profile.
            if (thisActivity.getFragmentManager().getBackStackEntryCount() > 1) {
                Utilities.logV("Home Fragment Name==>> " + getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName());
                getFragmentManager().popBackStack();
                hideMorePopup();

            } else {
                // Exit only on a second back press within two seconds
                if (!doubleclick) {
                    doubleclick = true;
                    Toast.makeText(getApplicationContext(), "Click Again to Exit", Toast.LENGTH_LONG).show();

                } else if (doubleclick) {
                    this.finish();

                }
                // Every press in this branch posts its own reset. Because of the 1000 ms throttle,
                // the second press must come between 1000 and 2000 ms after the first. At 1500 ms
                // it finishes, at 500 ms it is dropped, and at 2500 ms doubleclick is false again,
                // so the toast repeats.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleclick = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Hides all five tour hints; Next then shows only the one for the current step.
     */
    public void hideTourContent() {
        lblTrendContent.setVisibility(View.GONE);
        lblReferContent.setVisibility(View.GONE);
        lblConnectContent.setVisibility(View.GONE);
        lblOppContent.setVisibility(View.GONE);
        lblShareContent.setVisibility(View.GONE);


    }


    // Pops the back stack; returns whether the fragment with fragTag may be shown
    public static boolean clearFragTransact(Activity thisActivity, boolean isanim, String fragTag) {
        try {
            Utilities.logV("Clearing fragments BackStackEntryCount ==>> " + thisActivity.getFragmentManager().getBackStackEntryCount());
            // With an empty stack, the tag is not checked and true is returned.
            if (thisActivity.getFragmentManager().getBackStackEntryCount() == 0) {
                return true;
            } else {
                // The loop starts at the entry count n. popBackStack() only queues the pop, so the
                // count read back right after still equals n, and the first pass returns true.
                // With n = 1, one pop is queued and the caller commits its replace. The queued pop
                // runs first, so the stack again holds one entry.
                for (int i = thisActivity.getFragmentManager().getBackStackEntryCount(); i >= 0; i--) {
                    if (i == 0) {
                        // The tag check runs only when i reaches 0. It returns true when no
                        // fragment has fragTag or that fragment is not visible, and false when it
                        // is showing.
                        Fragment frag = thisActivity.getFragmentManager().findFragmentByTag(fragTag);
                        if (frag == null || !frag.isVisible()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // isanim selects only the log text; both branches pop the same way.
                        if (isanim) {
                            Utilities.logE("Cleared without anim myFragment" + i);
                            thisActivity.getFragmentManager().popBackStack();
                        } else {
                            Utilities.logE("Cleared with anim myFragment" + i);
                            thisActivity.getFragmentManager().popBackStack();
                        }
                        if (i == thisActivity.getFragmentManager().getBackStackEntryCount()) {
                            Utilities.logV("break condition == ");
                            return true;
                        }

                    }
                }
            }

        } catch (Exception e) {
            // Any exception during the pops or lookups returns false, so the caller commits
            // nothing new.
            Utilities.logV("Clearing fragments not succesfull");
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Resets the stored account, token, timestamp and profile values to empty strings.
     * AccountActivated becomes empty, which sends LoginFlow() to sign-in and keeps onResume() from
     * tapping Refer.
     */
    public void clearPreference() {

        DortaNoPreferences.setAPIToken(thisActivity, "");
        DortaNoPreferences.setOldApiToken(thisActivity, "");
        DortaNoPreferences.setAppUserEmail(thisActivity, "");
        DortaNoPreferences.setUserName(thisActivity, "");
        DortaNoPreferences.setUserEmail(thisActivity, "");
        DortaNoPreferences.setDeviceToken(thisActivity, "");
        DortaNoPreferences.setAlertCountTimeStamp(thisActivity, "");
        DortaNoPreferences.setAccountActivated(thisActivity, "");
        DortaNoPreferences.setFirstTimeInsatll(thisActivity, "");
        DortaNoPreferences.setReminderTimeStamp(thisActivity, "");
        DortaNoPreferences.setConnectionTimeStamp(thisActivity, "");
        DortaNoPreferences.setContentTimeStamp(thisActivity, "");
        DortaNoPreferences.setCustomMsgTimeStamp(thisActivity, "");
        DortaNoPreferences.setFirstRunTimePermission(thisActivity, "");
        DortaNoPreferences.setReminderScreenVisited(thisActivity, "");
        DortaNoPreferences.setUserProfile(thisActivity,"");
        DortaNoPreferences.setOldUserProfile(thisActivity, "");
        DortaNoPreferences.setNotificationState(thisActivity,"");
        DortaNoPreferences.setEditProfileLink(thisActivity, "");
    }


}
