/*
 * Fills a grid from a list of Objects that getView casts to TrendingItemsBean, reusing convertView
 * when the grid offers one. Each cell gets its header, an image loaded through Glide or a
 * placeholder, and a click listener that, when the device has internet, hides the bottom bar and
 * replaces R.id.frmRoot with ContentCenterWebview, adding a back-stack entry. The click path reads
 * and writes static state on MainActivityNew (click_time_stamp, time_interval, lnrBottomBar,
 * frmRoot), so those must be set up before any cell is tapped.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.beans.TrendingItemsBean;
import com.dortano.app.fragments.ContentCenterWebview;
import com.dortano.app.utilities.Utilities;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Staggered grid of trending items (TrendingItemsBean entries of the caller's list, kept by
 * reference). A cell shows the header and image; a tap opens the item's content_url in
 * ContentCenterWebview, as a Content Center item does.
 */
public class TrendingGridAdapter extends ArrayAdapter<Object> {

    Activity thisActivity;
    /**
     * Layout id from the caller; getView inflates it for new cells, so it must contain
     * imgTrendingPic and lblTrendingHeader.
     */
    int resource;

    public TrendingGridAdapter(Activity context, int resource, List<Object> lstTrendItems) {
        super(context, resource, lstTrendItems);
        this.thisActivity = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled cell; its views are looked up again on each call
        // because no holder is stored on it.
        if (convertView == null) {
            convertView = LayoutInflater.from(thisActivity).inflate(resource, parent, false);
        }
        ImageView imgTrendingPic = (ImageView) convertView.findViewById(R.id.imgTrendingPic);
        TextView lblTrendingHeader = (TextView) convertView.findViewById(R.id.lblTrendingHeader);

        // Each item must be a TrendingItemsBean; any other Object in the list makes this cast
        // throw ClassCastException.
        final TrendingItemsBean bean = (TrendingItemsBean) getItem(position);
        lblTrendingHeader.setText(bean.content_header == null ? "" : bean.content_header);
        Typeface face = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        lblTrendingHeader.setTypeface(face);

        // The image URL is already decoded by the caller.
        if (bean.content_image != null && !bean.content_image.equalsIgnoreCase("")) {
            // dontAnimate swaps the placeholder for the loaded image without a fade.
            Glide.with(thisActivity).load(bean.content_image)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .into(imgTrendingPic);
        } else {
            // Glide.clear cancels a load still pending on the recycled cell, so an older image
            // cannot replace the placeholder.
            Glide.clear(imgTrendingPic);
            imgTrendingPic.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.placeholder));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.haveInternet(thisActivity)) {
                    // A tap within 1000 ms of the last recorded one is ignored.
                    if (System.currentTimeMillis() - MainActivityNew.click_time_stamp < MainActivityNew.time_interval) {
                        return;
                    }
                    // The stamp is updated only for a tap that goes through, so ignored taps do
                    // not extend the wait: with a 1000 ms interval, taps at 0, 400 and 1200 ms
                    // open the page at 0 and 1200.
                    MainActivityNew.click_time_stamp = System.currentTimeMillis();
                    MainActivityNew.lnrBottomBar.setVisibility(View.GONE);

                    Bundle bundle = new Bundle();
                    // The item's content_url and a fixed title travel to the webview fragment in
                    // its arguments bundle under these keys.
                    bundle.putString("shareUrl", bean.content_url);
                    bundle.putString("Title", "Content Center");
                    ContentCenterWebview webview = new ContentCenterWebview();
                    webview.setArguments(bundle);
                    MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                    FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                    // With the back-stack entry, Back reverses this replace and restores what
                    // frmRoot held before.
                    fragmentTransaction.addToBackStack("ContentCenterWebview");
                    fragmentTransaction.replace(R.id.frmRoot, webview, "ContentCenterWebview");
                    fragmentTransaction.commit();
                } else {
                    // Without a connection the alert is the only effect; the stamp, bottom bar and
                    // fragments stay as they were.
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                }
            }
        });

        return convertView;
    }
}
