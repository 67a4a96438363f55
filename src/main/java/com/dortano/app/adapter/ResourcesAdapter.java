/*
 * Shows a list of ResourcesBean entries as thumbnail rows for an AdapterView. Each getView call
 * inflates a new row instead of reusing the passed view. It loads the thumbnail with Glide and
 * shows a video or PDF badge over it. A tap on the image opens the resource when
 * MainActivityNew.imgshare is visible: a video goes to an ACTION_VIEW intent, anything else to a
 * PDFFragment added to frmRoot. Otherwise the tap opens a text share chooser. Row views, the
 * progress HUD and image options are kept in fields that each getView call overwrites. Listeners
 * therefore read the HUD field as it stands at click time.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.beans.ResourcesBean;
import com.dortano.app.fragments.PDFFragment;
import com.dortano.app.utilities.Utilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ResourcesAdapter extends BaseAdapter
{
    TextView lblTrendingHeader;
    Activity thisActivity;

    ArrayList<?> lstResources;

    public ResourcesAdapter(Activity context, ArrayList<ResourcesBean> lstResources, String key){
    }
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageLoaderConfiguration config;

    /**
     * Elements must be ResourcesBean instances, because getView casts each one.
     */
    public ResourcesAdapter(ArrayList<?> lstResources, Activity context){
        this.lstResources=lstResources;
        this.thisActivity = context;

        Utilities.printE("pdf lstResources size" + lstResources.size());
    }
    KProgressHUD kud;

    @Override
    public int getCount(){
        return lstResources.size();
    }

    DisplayImageOptions options;
    ImageView imgResource;
    ImageView imgPdf;
    FrameLayout frmBlur;
    ImageView imgVideo;
    LinearLayout lnrShare;

    @Override
    public Object getItem(int i){
        return null;
    }

    String str_url = "";
    @Override
    public long getItemId(int i){
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup){
        LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        // The display options and the global ImageLoader configuration are rebuilt on every
        // getView call. The thumbnail shown below is loaded through Glide instead.
        options = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.bg_logo_new) // resource or
                // drawable
                .showImageOnLoading(R.drawable.bg_logo_new)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        // Create global configuration and initialize ImageLoader with this config
        config = new ImageLoaderConfiguration.Builder(thisActivity).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);


        // Captured as final so the click listeners below use this row's bean even after the row
        // fields are overwritten by later calls.
        final ResourcesBean bean = (ResourcesBean) lstResources.get(i);

        view = new View(thisActivity);

       // The HUD is created here but never shown in this class. The share paths only dismiss it if
       // something else has shown it.
       kud = KProgressHUD.create(thisActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setCancellable(true);




        // Inflated with no parent, so the layout's root parameters are not applied from the list.
        view = inflater.inflate(R.layout.resources_list_inflate, null);

        imgResource = (ImageView) view.findViewById(R.id.imgResource);
        imgPdf = (ImageView) view.findViewById(R.id.imgPdf);
        imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
        frmBlur = (FrameLayout) view.findViewById(R.id.frmBlur);
        lblTrendingHeader = (TextView) view.findViewById(R.id.lblTrendingHeader);
        lnrShare = (LinearLayout) view.findViewById(R.id.lnrShare);

        // The font is loaded from assets again on each row.
        Typeface face = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        lblTrendingHeader.setTypeface(face);

        // The share row is always hidden, so its listener only runs if the row is made visible
        // elsewhere.
        lnrShare.setVisibility(View.GONE);
        lblTrendingHeader.setText(bean.resource_title);

        Utilities.printE("pdf resource_type"+bean.resource_type);
        // The badge and thumbnail are set only when resource_image is non-null and non-empty. Type
        // "video" shows the video badge; any other type, including null, shows the PDF badge. With
        // no image, the overlays keep their layout defaults and imgResource is not loaded.
        if(bean.resource_image!=null && !bean.resource_image.equalsIgnoreCase("")) {
            if(bean.resource_type!=null && bean.resource_type.equalsIgnoreCase("video")){
                frmBlur.setVisibility(View.VISIBLE);
                imgPdf.setVisibility(View.GONE);
                imgVideo.setVisibility(View.VISIBLE);
            } else {
                frmBlur.setVisibility(View.VISIBLE);
                imgPdf.setVisibility(View.VISIBLE);
                imgVideo.setVisibility(View.GONE);
            }
            // Both callbacks only log and return false, so Glide still applies its own placeholder
            // and result handling to imgResource.
            Glide.with(thisActivity).load(bean.resource_image).listener(new RequestListener<String, GlideDrawable>() {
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
            }).placeholder(R.drawable.placeholder).dontAnimate().into(imgResource);
        }

        lnrShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(kud.isShowing())
                    kud.dismiss();
                shareContent(bean.resource_share_url);
            }
        });
        imgResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Utilities.printE("pdf onClick url "+Uri.parse(bean.resource_url));
                Utilities.printE("pdf onClick resource_type "+bean.resource_type);
                // The open-or-share choice depends only on whether MainActivityNew.imgshare is
                // visible at tap time, for both videos and other types.
                if(bean.resource_type!=null && bean.resource_type.equalsIgnoreCase("video")){
                    if(MainActivityNew.imgshare.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.resource_url));
                        thisActivity.startActivity(intent);
                    }else{
                        shareContent(bean.resource_share_url);
                    }
                } else {
                    // Non-video resources open in a PDFFragment. It receives the URL under
                    // "YourKey" along with "title" and "resource_share_url". The fragment is added
                    // on top of frmRoot and pushed onto the back stack as "Resources", so Back
                    // removes it.
                    if(MainActivityNew.imgshare.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.resource_url));
                        PackageManager packageManager = thisActivity.getPackageManager();
                        List list = packageManager.queryIntentActivities(intent, 0);

                        int size = list.size();
                            Bundle bundle = new Bundle();
                            bundle.putString("pdfurl", bean.resource_url);
                            PDFFragment fragment = new PDFFragment();
                            bundle = new Bundle();
                            bundle.putString("YourKey", bean.resource_url);
                            bundle.putString("title", bean.resource_title);
                            bundle.putString("resource_share_url", bean.resource_share_url);
                            fragment.setArguments(bundle);
                            thisActivity.getFragmentManager().beginTransaction().add(R.id.frmRoot, fragment).addToBackStack("Resources").commit();
                    } else {
                        shareContent(bean.resource_share_url);
                    }
                }
            }
        });




        return view;
    }

    /**
     * Replaces the list held by the adapter and redraws every visible row through
     * notifyDataSetChanged.
     */
    public void updateList(ArrayList<ResourcesBean> lstResources){
        this.lstResources = lstResources;
        notifyDataSetChanged();
    }

    /**
     * Opens a chooser for a text/plain ACTION_SEND with a fixed message ahead of the URL and a
     * fixed subject. 500 ms later it dismisses the HUD, if it is showing, through a Handler on the
     * calling thread's looper.
     */
    void shareContent(String url)
    {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "I saw this on Breakthrough Broker and thought it was helpful. Check it out! \n\n"+url);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Breakthrough Broker");
        thisActivity.startActivity(Intent.createChooser(i,"Share!"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(kud.isShowing())
                    kud.dismiss();
            }
        },500);
    }
}
