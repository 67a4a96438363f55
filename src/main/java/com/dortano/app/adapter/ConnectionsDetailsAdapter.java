/*
 * Binds the activity beans of one connection to list rows. onBindViewHolder builds the text from
 * the stored agentName and the bean's message, formats the date through Utilities.SplitDate, loads
 * the image with Glide and hides the divider on the last row. The ViewHolder looks up the four row
 * views once, and a tap on the name label forwards the row position to the OnItemClickInterface
 * given at construction. The list is kept by reference, so the owner must notify after changing
 * it.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.R;
import com.dortano.app.beans.ConnectionDetailsBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.Utilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Recent activities of one connection, shown as "agentname activity" with date and image. The
 * beans carry no name, so the agent name comes from the constructor. The image URL is already
 * decoded by the caller.
 */
public class ConnectionsDetailsAdapter extends RecyclerView.Adapter<ConnectionsDetailsAdapter.ViewHolder> {
    private ArrayList<ConnectionDetailsBean> mDataset;
    private Activity thisActivity;
    private String agentName;
    /**
     * Scratch slot for the bean being bound; each bind overwrites it.
     */
    ConnectionDetailsBean bean;
    OnItemClickInterface onItemClick;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblDate, lblName;
        ImageView imgActivity;
        View viewalert;

        ViewHolder(View v) {
            super(v);
            lblDate = v.findViewById(R.id.lblDate);
            lblName = v.findViewById(R.id.lblName);
            viewalert = v.findViewById(R.id.alertitemview);
            imgActivity = v.findViewById(R.id.imgActivity);
        }
    }

    public ConnectionsDetailsAdapter(Activity act, ArrayList<ConnectionDetailsBean> myDataset, String agentName, OnItemClickInterface clicklistener) {
        thisActivity = act;
        mDataset = myDataset;
        // Null becomes "" so the text join below never contains "null"; with an empty name the
        // trim drops the leading space.
        this.agentName = agentName == null ? "" : agentName;
        onItemClick = clicklistener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.connections_details_list_inflate, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bean = mDataset.get(position);
        // A null date shows as blank; any other value is passed through Utilities.SplitDate before
        // display.
        holder.lblDate.setText(bean.ActivityDate == null ? "" : "" + Utilities.SplitDate(bean.ActivityDate));

        String message = bean.ActivityMSG == null ? "" : bean.ActivityMSG;
        // Example: agentName "Ann" and ActivityMSG "logged in" give "Ann logged in"; an empty name
        // with "logged in" gives "logged in", and both empty give "".
        holder.lblName.setText((agentName + " " + message).trim());
        Typeface customfont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        holder.lblName.setTypeface(customfont);

        // Only the name label takes the tap, not the whole row, and it reports the position
        // captured at this bind.
        holder.lblName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.OnItemClick(position);
            }
        });

        // Only the last row hides its divider; both branches are set because holders are recycled.
        if (position == mDataset.size() - 1) {
            // Example: with 3 items, position 2 is the last, so its divider is GONE while
            // positions 0 and 1 show theirs.
            holder.viewalert.setVisibility(View.GONE);
        } else {
            holder.viewalert.setVisibility(View.VISIBLE);
        }

        // For a null or empty URL, Glide.clear cancels any load still pending on this reused view
        // before the placeholder is set, so an image meant for an earlier row cannot arrive later
        // and replace it.
        if (bean.ActivityImage == null || bean.ActivityImage.equalsIgnoreCase("")) {
            Glide.clear(holder.imgActivity);
            Drawable placeholder = thisActivity.getResources().getDrawable(R.drawable.bg_logo_new);
            holder.imgActivity.setImageDrawable(placeholder);
        } else {
            // override(50, 50) has Glide size the image to 50 by 50 pixels; the logo placeholder
            // stays until the load finishes, and dontAnimate swaps it in without a fade.
            Glide.with(thisActivity).load(bean.ActivityImage)
                    .override(50, 50)
                    .placeholder(R.drawable.bg_logo_new)
                    .dontAnimate()
                    .into(holder.imgActivity);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
