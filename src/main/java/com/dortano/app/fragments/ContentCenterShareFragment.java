/*
 * Shows a web page in a WebView under a heading, both taken from the fragment's arguments
 * ("contenturl" and "header"). While the page is on screen it takes over the shared static header
 * icons of MainActivityNew. The profile and share-content icons are hidden, and the back and share
 * icons are shown. The share icon opens a send chooser carrying the page URL, and back pops the
 * fragment back stack. onPause restores the header and stores "ContentShareFragment" under the
 * "ConnectionFragment" preference key, and onResume shows the icons again. onPause relies on
 * thisActivity having been set in onCreateView.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.Utilities;

public class ContentCenterShareFragment extends Fragment {
    WebView webView;
    TextView lblHeading;
    Bundle bundle;
    /**
     * Both stay null when the fragment has no arguments bundle, and so does either one whose key
     * is absent.
     */
    private String ShareURl, WebHeading;
    Activity thisActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_center_share, container, false);
        this.bundle = getArguments();
        if (this.bundle != null) {
            this.ShareURl = this.bundle.getString("contenturl");
            this.WebHeading = this.bundle.getString("header");
        }
        // Kept so that onPause can reach the default shared preferences without calling
        // getActivity() again.
        this.thisActivity = getActivity();


        this.webView = (WebView) rootView.findViewById(R.id.contentshareweb);
        this.lblHeading = (TextView) rootView.findViewById(R.id.lblHeadercontent);
        // The web view must be found before this call, because loadWebview applies the settings
        // and starts the load on the webView field.
        loadWebview(ShareURl);


        this.lblHeading.setText(this.WebHeading);
        MainActivityNew.imgProfile.setVisibility(View.GONE);
        MainActivityNew.imgsharecontent.setVisibility(View.GONE);
        // The share icon appears 300 ms after creation, so if other code hides it within that
        // window, this runnable still makes it visible when it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityNew.imgsharepdf.setVisibility(View.VISIBLE);
            }
        }, 300);
        MainActivityNew.imgBacknew.setVisibility(View.VISIBLE);
        MainActivityNew.trendcancel.setVisibility(View.GONE);
        // This replaces any listener already set on the shared static icon. ShareURl is read when
        // the icon is clicked, not when the listener is attached.
        MainActivityNew.imgsharepdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivityNew.trendcancel.setVisibility(View.GONE);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The page URL follows a fixed message and a blank line in the shared text.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I saw this on Breakthrough Broker and thought it was helpful. Check it out! \n\n" + ContentCenterShareFragment.this.ShareURl);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Breakthrough Broker");
                ContentCenterShareFragment.this.getActivity().startActivity(Intent.createChooser(sharingIntent, "Share!"));
            }
        });
        MainActivityNew.imgBacknew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The share icon is hidden here as well as in onPause, so it is already gone when
                // the previous screen appears.
                ContentCenterShareFragment.this.getActivity().getFragmentManager().popBackStack();
                MainActivityNew.imgsharepdf.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * Undoes the header changes made in onCreateView, so the next screen starts from the default
     * header.
     */
    public void onPause() {
        super.onPause();
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        MainActivityNew.imgBacknew.setVisibility(View.GONE);
        MainActivityNew.imgsharepdf.setVisibility(View.GONE);
        MainActivityNew.imgshare.setVisibility(View.GONE);

        // Remember which fragment was showing last
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.thisActivity).edit();
        // Only ConnectionFragment is set; the other keys stay. commit() writes synchronously on
        // the main thread.
        editor.putString("ConnectionFragment", "ContentShareFragment");
        editor.commit();
    }

    /**
     * Opening the share chooser pauses this screen, and onPause hides these icons. Showing them
     * again here restores them when the chooser closes.
     */
    public void onResume() {
        MainActivityNew.imgsharepdf.setVisibility(View.VISIBLE);
        MainActivityNew.imgProfile.setVisibility(View.GONE);
        MainActivityNew.imgBacknew.setVisibility(View.VISIBLE);
        super.onResume();
    }

    private void loadWebview(String Url) {
        WebviewSettings(webView);
        webView.loadUrl(Url);
        // The client is attached after loadUrl has been called. Any plain WebViewClient keeps
        // followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is only logged; no indicator is shown.
                Utilities.print("Progress === " + newProgress);
            }
        });
    }

    /**
     * All calls here act on the webView field, which is the same object that loadWebview passes in
     * as the parameter.
     */
    private void WebviewSettings(WebView webView) {
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setSaveEnabled(true);
        // An alpha of 1 out of 255 makes the background an almost fully transparent black, so the
        // layout behind shows through until the page paints.
        this.webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
