/*
 * Binds content beans to grid cells. onBindViewHolder sets the header and description text in the
 * poppinsregular.ttf asset font, loads the image with Glide or shows a placeholder, and attaches
 * three click listeners that forward the position to the ContentCenterInterface callback. The
 * ViewHolder finds the four cell views once. The list is kept by reference and is only read here,
 * so the owner notifies after changing it.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.R;
import com.dortano.app.beans.ContentCenterBean;
import com.dortano.app.interfaces.ContentCenterInterface;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One grid cell per content item: image, header, description and a share row. The share row
 * reports OnItemClick, the image OnItemClickImageview, and the header or description
 * OnItemClickWebview, each with the row position.
 */
public class ContentCenterAdapter extends RecyclerView.Adapter<ContentCenterAdapter.ViewHolder> {

    private ArrayList<ContentCenterBean> mDataset;
    /**
     * Scratch slot reassigned on each bind; the click listeners do not use it and rely on the
     * captured position instead.
     */
    ContentCenterBean bean;
    private Activity thisActivity;
    ContentCenterInterface onItemClick;

    public ContentCenterAdapter(Activity thisActivity, ArrayList<ContentCenterBean> mDataset, ContentCenterInterface onItemClick) {
        this.thisActivity = thisActivity;
        this.mDataset = mDataset;
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // attachToRoot is false because RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_center_list_inflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bean = mDataset.get(position);
        // Null header or description is shown as empty text.
        holder.lblContentHeader.setText(bean.ContentHeader == null ? "" : bean.ContentHeader);
        holder.lblContentDescription.setText(bean.ContentDescription == null ? "" : bean.ContentDescription);
        Typeface customfont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        holder.lblContentHeader.setTypeface(customfont);
        holder.lblContentDescription.setTypeface(customfont);

        // The image URL is already decoded by the caller.
        if (bean.ContentImage != null && !bean.ContentImage.equalsIgnoreCase("")) {
            // The placeholder drawable shows until Glide finishes loading; dontAnimate makes the
            // swap without a crossfade.
            Glide.with(thisActivity).load(bean.ContentImage)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .into(holder.imgContent);
        } else {
            // Glide.clear cancels a load that may still be pending on this reused view, so an
            // older request cannot overwrite the placeholder set next.
            Glide.clear(holder.imgContent);
            holder.imgContent.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.placeholder));
        }

        // Each of the three listeners is set afresh on every bind, so a reused cell always reports
        // the position it now shows.
        holder.lnrShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnItemClick(position);
            }
        });
        holder.imgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnItemClickImageview(position);
            }
        });
        // A single listener object serves both text views, so a tap on either the header or the
        // description reaches OnItemClickWebview with the same position.
        View.OnClickListener webviewClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnItemClickWebview(position);
            }
        };
        holder.lblContentHeader.setOnClickListener(webviewClick);
        holder.lblContentDescription.setOnClickListener(webviewClick);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgContent;
        TextView lblContentHeader, lblContentDescription;
        LinearLayout lnrShare;

        ViewHolder(View itemView) {
            super(itemView);
            this.imgContent = (ImageView) itemView.findViewById(R.id.imgContent);
            this.lblContentHeader = (TextView) itemView.findViewById(R.id.lblContentHeader);
            this.lblContentDescription = (TextView) itemView.findViewById(R.id.lblContentDescription);
            this.lnrShare = (LinearLayout) itemView.findViewById(R.id.lnrShare);
        }
    }
}
