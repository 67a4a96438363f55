/*
 * Shows one web page inside the app: init picks the address from the fragment arguments or from
 * DortaNoPreferences, and loadWebview configures the web view and starts the load. While the page
 * loads, a progress callback hands over from the application-wide loader dialog to the layout's
 * own progress bar. onResume sets the host activity's static header views for this screen. onPause
 * puts back the avatar and bottom bar it hid, so the next screen starts with both visible.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.Utilities;

/**
 * The user's profile: the edit-profile web page in a web view, shown like ContentCenterWebview's
 * "BBDashboard" case. The header avatar passes the link as "shareUrl"; Support's back arrow passes
 * nothing, so the stored edit-profile link is used then.
 */
public class UserProfileFragment extends Fragment {

    View rootView;
    Activity thisActivity;
    WebView webContentCenter;
    ProgressBar progressBar;
    TextView lblGoBack;
    Bundle bundle;
    String ShareURl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The cached view keeps the web view and its history when coming back from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.content_center_webview, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {

        // With no arguments, or arguments lacking shareUrl, the stored edit-profile link is
        // loaded; a link that was never stored reads as "".
        bundle = getArguments();
        if (bundle != null && bundle.containsKey("shareUrl")) {
            ShareURl = bundle.getString("shareUrl");
        } else {
            ShareURl = DortaNoPreferences.getEditProfileLink(thisActivity);
        }
        Utilities.print("Profile url====>" + ShareURl);

        webContentCenter = (WebView) v.findViewById(R.id.webContentCenter);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        lblGoBack = (TextView) v.findViewById(R.id.lblGoBack);

        loadWebview(ShareURl);

        lblGoBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Popping returns to the previous screen; this fragment's onPause then restores
                // the avatar and bottom bar.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void loadWebview(String Url) {
        webContentCenter.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Alpha 1 out of 255 leaves the background almost fully transparent while the page draws.
        webContentCenter.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webContentCenter.setVerticalScrollBarEnabled(false);
        webContentCenter.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webContentCenter.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // A plain WebViewClient keeps links that the page follows inside this web view instead of
        // handing them to another app.
        webContentCenter.setWebViewClient(new WebViewClient());
        webContentCenter.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                // The shared dialog covers the start of a load, the inline bar the rest.
                if (newProgress <= 20) {
                    if (DortaNoApplication.loading == null) {
                        DortaNoApplication.loading = ProgressDialog.show(thisActivity, thisActivity.getResources().getString(R.string.popup_title), thisActivity.getResources().getString(R.string.popup_msg));
                    }
                } else {
                    if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                        DortaNoApplication.loading.dismiss();
                        DortaNoApplication.loading = null;
                    }
                    progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
        webContentCenter.loadUrl(Url);

        // Back steps through the page's own history before leaving the screen.
        webContentCenter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-up of Back acts, so one press steps back one page; returning false
                // when there is no page history leaves Back to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webContentCenter.canGoBack()) {
                    webContentCenter.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
        Typeface ts = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        MainActivityNew.lblCurrentHeading.setTypeface(ts);
        MainActivityNew.lblCurrentHeading.setText("BBHub");
        // The back arrow is set clickable two seconds after each resume; the Handler is created on
        // the main thread here, so the Runnable runs there, and it is not removed if the screen is
        // left sooner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityNew.imgBack.setClickable(true);
            }
        }, 2000);

        // The avatar and bottom bar are hidden only while this screen is shown.
        MainActivityNew.lnrBottomBar.setVisibility(View.GONE);
        MainActivityNew.imgProfile.setVisibility(View.GONE);
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.imgBBHubLogo.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The avatar and the bottom bar come back for the next screen.
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);
    }
}
