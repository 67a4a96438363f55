/*
 * Displays a PDF whose URL comes from the "YourKey" argument. A WebView loads an embedded viewer
 * page, passing that URL as an encoded query parameter. A KProgressHUD spinner and
 * MainActivityNew's frm_progress overlay are shown when loading starts. Every hiding path checks
 * isShowing and then removes both together: page finished, share click, the delayed check after
 * sharing, and each DownloadFile.Listener callback. The share icon shares "resource_share_url"
 * rather than the PDF URL. onPause clears all default shared preferences and then records
 * "PDFFragment" under "ConnectionFragment".
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.Utilities;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class PDFFragment extends Fragment implements DownloadFile.Listener {
    PDFViewPager pdfViewPager;
    KProgressHUD kud;
    WebView webView;
    private String vtitle;
    private String vresource_share_url;
    private Context context;
    String pdfUrl;
    Activity thisActivity;
    ProgressBar progressBar;
    TextView lblHeader;
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.thisActivity = getActivity();
        final View view = inflater.inflate(R.layout.fragment_pdf, container, false);

        webView = view.findViewById(R.id.webviewpdf);
        progressBar = view.findViewById(R.id.loadingpdf);
        lblHeader = view.findViewById(R.id.lblHeader);

        Bundle extras = PDFFragment.this.getActivity().getIntent().getExtras();


        // getArguments() is dereferenced without a null check, so the fragment must be created
        // with an arguments bundle.
        pdfUrl = getArguments().getString("YourKey");
        vtitle = getArguments().getString("title");
        // Because the HUD is cancellable, the user can dismiss it with Back. Every later dismissal
        // therefore checks isShowing first.
        kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);

        vresource_share_url = getArguments().getString("resource_share_url");

        lblHeader.setText(vtitle);
        Log.e("urlcontent", String.valueOf(pdfUrl));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // This client is replaced a few lines below, before the load can finish. Page-finished
        // events therefore reach only that second client.
        webView.setWebViewClient(new WebViewClient());
        if (pdfUrl != null) {
            // The PDF is rendered through the embedded Google Drive viewer
            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(pdfUrl));
        } else {
            // With no URL nothing is loaded, and an alert is shown instead.
            Utilities.showAlert(thisActivity, "Something error, Please Try Again");
        }
        // The spinner and the overlay are shown together; each place that hides them hides both.
        kud.show();
        MainActivityNew.frm_progress.setVisibility(View.VISIBLE);
        MainActivityNew.trendcancel.setVisibility(View.GONE);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                if (kud.isShowing()) {
                    kud.dismiss();
                    MainActivityNew.frm_progress.setVisibility(View.GONE);
                }
            }
        });
        MainActivityNew.imgsharepdf.setVisibility(View.VISIBLE);
        // The HUD is hidden before the chooser opens, so it cannot cover the chooser.
        MainActivityNew.imgsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kud.isShowing()) {
                    kud.dismiss();
                    MainActivityNew.frm_progress.setVisibility(View.GONE);
                }
                shareContent(vresource_share_url);
            }
        });
        MainActivityNew.imgProfile.setVisibility(View.GONE);
        MainActivityNew.imgBacknew.setVisibility(View.VISIBLE);

        MainActivityNew.imgBacknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDFFragment.this.getActivity().getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    /**
     * Builds a plain-text share intent whose text is a fixed message followed by URL, and presents
     * it in a chooser. URL may be null when the "resource_share_url" argument is absent, and it is
     * concatenated as it stands.
     */
    void shareContent(String URL){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "I saw this on Breakthrough Broker and thought it was helpful. Check it out! \n\n" + URL);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Breakthrough Broker");
        getActivity().startActivity(Intent.createChooser(sharingIntent, "Share!"));
        // Checks again 500 ms after the chooser is launched and hides the HUD if it is still up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(kud.isShowing()) {
                    kud.dismiss();
                    MainActivityNew.frm_progress.setVisibility(View.GONE);
                }
            }
        }, 500);

    }


    @Override
    public void onResume() {
        MainActivityNew.imgsharepdf.setVisibility(View.VISIBLE);
        MainActivityNew.imgProfile.setVisibility(View.GONE);
        MainActivityNew.imgBacknew.setVisibility(View.VISIBLE);
        super.onResume();

    }

    @Override
    public void onPause() {
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        MainActivityNew.imgBacknew.setVisibility(View.GONE);
        MainActivityNew.imgsharepdf.setVisibility(View.GONE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.thisActivity).edit();
        // clear() removes every key in the default preferences, not only "ConnectionFragment",
        // before the new value is stored. commit() writes synchronously on the main thread.
        editor.clear();
        editor.putString("ConnectionFragment", "PDFFragment");
        editor.commit();
        super.onPause();
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        if (this.kud.isShowing()) {
            this.kud.dismiss();
            MainActivityNew.frm_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (this.kud.isShowing()) {
            this.kud.dismiss();
            MainActivityNew.frm_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        if (this.kud.isShowing()) {
            this.kud.dismiss();
            MainActivityNew.frm_progress.setVisibility(View.GONE);
        }
    }
}
