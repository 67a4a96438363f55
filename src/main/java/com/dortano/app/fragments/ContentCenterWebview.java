/*
 * Loads a URL from the arguments ("shareUrl", with "Title" as a heading key) into a WebView. Load
 * feedback is split between an inline ProgressBar and a modal ProgressDialog held in the static
 * DortaNoApplication.loading field. The root view is inflated once and kept, so init runs only
 * once per fragment instance. The Back key, while the page has history, posts message 1 to the
 * handler, which steps the web view back. onResume sets the shared header of MainActivityNew
 * according to the heading, and onPause dismisses the shared dialog.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.Utilities;

public class ContentCenterWebview extends Fragment {

    WebView webContentCenter;
    View view;
    ProgressBar progressBar;
    Activity thisActivity;
    TextView lblGoBack;
    Bundle bundle;
    /**
     * The empty defaults remain when the fragment has no arguments bundle, so onResume can still
     * compare the heading.
     */
    String ShareURl = "", WebHeading = "";
    int intial_count = 0;

    // Message 1 navigates the web view back one page
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                webViewGoBack();
            }
        }
    };
    ImageView imgBBlogo;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping the inflated view means that returning to this fragment from the back stack
        // reuses the same WebView and its loaded page instead of loading again.
        if (view == null) {
            view = inflater.inflate(R.layout.content_center_webview, container, false);
            init(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // thisActivity is set only here. The progress callbacks and onResume both use it to reach
        // resources and assets.
        this.thisActivity = getActivity();


        super.onActivityCreated(savedInstanceState);


    }

    void init(View v) {

        this.bundle = getArguments();
        if (this.bundle != null) {
            this.ShareURl = this.bundle.getString("shareUrl");
            this.WebHeading = this.bundle.getString("Title");
        }
        Utilities.print("1====>" + ShareURl);

        this.webContentCenter = (WebView) v.findViewById(R.id.webContentCenter);
        this.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        this.lblGoBack = (TextView) v.findViewById(R.id.lblGoBack);

        // The load starts before the go-back label is wired, but nothing in the load depends on
        // that label.
        loadWebview(ShareURl);

        this.lblGoBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Leaves this screen entirely, whatever history the web view holds.
                ContentCenterWebview.this.getFragmentManager().popBackStack();
            }
        });
    }

    //region WebviewSettings
    private void WebviewSettings(WebView webContentCenter) {
        this.webContentCenter.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webContentCenter.setSaveEnabled(true);
        this.webContentCenter.setBackgroundColor(Color.argb(1, 0, 0, 0));
        this.webContentCenter.setVerticalScrollBarEnabled(false);
        this.webContentCenter.setHorizontalScrollBarEnabled(false);

        // The settings object is taken from the parameter, which here is the same WebView as the
        // field.
        WebSettings webSettings = webContentCenter.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        // DOM storage is turned on so that pages using localStorage or sessionStorage can run.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
    }
    //endregion


    //region loadWebview
    private void loadWebview(String Url) {
        WebviewSettings(webContentCenter);
        // MyWebClient only calls its superclass methods, so it behaves as a plain WebViewClient
        // and keeps link navigation inside this view.
        webContentCenter.setWebViewClient(new MyWebClient());
        webContentCenter.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                Utilities.print("Progress === " + newProgress);
                // Progress falls into three bands. At 20 or below, the shared modal dialog is
                // shown. From 21 to 99, the dialog is dismissed and the inline bar is shown. At
                // 100, the bar is hidden and the dialog dismissed too, as a jump from 15 straight
                // to 100 skips the middle band.
                if (newProgress <= 20) {
                    // The dialog is created only when none exists, so repeated low-progress
                    // callbacks (for example 5, 10, 20) reuse one dialog. Because the field is
                    // static, any other screen using it sees this dialog too.
                    if (DortaNoApplication.loading == null) {
                        DortaNoApplication.loading = ProgressDialog.show(thisActivity, thisActivity.getResources().getString(R.string.popup_title), thisActivity.getResources().getString(R.string.popup_msg));
                    }
                } else if (newProgress == 100) {
                    // For example, progress 10 shows the dialog, progress 45 dismisses it and
                    // shows the bar, and progress 100 hides the bar.
                    progressBar.setVisibility(View.GONE);
                    if (DortaNoApplication.loading != null) {
                        DortaNoApplication.loading.dismiss();
                        DortaNoApplication.loading = null;
                    }
                } else {
                    if (DortaNoApplication.loading != null && DortaNoApplication.loading.isShowing()) {
                        DortaNoApplication.loading.dismiss();
                        DortaNoApplication.loading = null;
                    }
                    // The visibility check means the bar is set visible only once per load rather
                    // than on every middle-band callback.
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Both clients are attached before loading, so the first page's progress reaches the
        // handler above.
        webContentCenter.loadUrl(Url);

        webContentCenter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only ACTION_UP is acted on, so one press steps back once even though both down
                // and up events arrive. With no history the method returns false, and the activity
                // handles Back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webContentCenter.canGoBack()) {
                    // goBack runs later on the handler's looper, not inside the key callback.
                    handler.sendEmptyMessage(1);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }
    //endregion

    //region onResume
    public void onResume() {
        super.onResume();
        // The comparison ignores case, so "bbdashboard" also selects the dashboard header.
        if (WebHeading.equalsIgnoreCase("BBDashboard")) {
            MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
            Typeface ts = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
            MainActivityNew.lblCurrentHeading.setTypeface(ts);
            MainActivityNew.lblCurrentHeading.setText("BBHub");
            // The back icon becomes clickable only 2000 ms after resuming, and only on the
            // dashboard branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivityNew.imgBack.setClickable(true);
                }
            }, 2000);
        } else {
            MainActivityNew.rlyHomeHeader.setVisibility(View.VISIBLE);
            MainActivityNew.lblCurrentHeading.setText("Content Center");
        }

        // These run in both branches, so the home and logo icons are always hidden and back is
        // shown while this screen is visible.
        MainActivityNew.imgHomeNew.setVisibility(View.GONE);
        MainActivityNew.imgBBHomeLogo.setVisibility(View.GONE);
        MainActivityNew.imgBBHubLogo.setVisibility(View.GONE);
        MainActivityNew.imgBack.setVisibility(View.VISIBLE);
    }
    //endregion

    public void onPause() {
        super.onPause();
        // The dialog goes with the screen; a load still under way shows it again on its next
        // progress at or below 20.
        if (DortaNoApplication.loading != null) {
            DortaNoApplication.loading.dismiss();
            DortaNoApplication.loading = null;
        }
    }

    //region webViewGoBack
    private void webViewGoBack() {
        webContentCenter.goBack();
    }
    //endregion

    //region MyWebClient
    class MyWebClient extends WebViewClient {
        ProgressDialog loading;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }
    //endregion


}
