/*
 * Binds RemindersAgentListBean rows for an agent picker. onBindViewHolder sets the name, maps
 * AgentLoginStatus to a coloured dot and loads the avatar into a CircleImageView with Glide. The
 * ViewHolder finds the row views once, and a tap anywhere on the row passes its position to the
 * OnItemClickInterface. The list is held by reference and never changed here, so the owner must
 * notify after filtering or replacing its contents.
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
import com.dortano.app.beans.RemindersAgentListBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Agents suggested while typing the agent name of a reminder: avatar, login-status dot and name.
 * The click reports the row position.
 */
public class RemindersAgentListAdapter extends RecyclerView.Adapter<RemindersAgentListAdapter.ViewHolder> {

    private ArrayList<RemindersAgentListBean> mDataset;
    /**
     * Scratch slot for the bean being bound; each bind overwrites it.
     */
    RemindersAgentListBean bean;
    private Activity thisActivity;
    OnItemClickInterface onItemClick;

    public RemindersAgentListAdapter(Activity thisActivity, ArrayList<RemindersAgentListBean> mDataset, OnItemClickInterface onItemClick) {
        this.thisActivity = thisActivity;
        this.mDataset = mDataset;
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminders_agent_list_inflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bean = mDataset.get(position);
        // A null name is shown as empty text.
        holder.lblAgentName.setText(bean.AgentName == null ? "" : bean.AgentName);
        Typeface customfont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        holder.lblAgentName.setTypeface(customfont);

        //green
        if ("1".equalsIgnoreCase(bean.AgentLoginStatus)) {
            holder.imgColor.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.green_dot));
        }
        //yellow
        else if ("2".equalsIgnoreCase(bean.AgentLoginStatus)) {
            holder.imgColor.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.yellow_dot));
        }
        //red
        else {
            // Any status other than "1" or "2", including null or "", ends here; the string
            // literals are the receivers of equalsIgnoreCase, so a null status does not throw.
            holder.imgColor.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.red_dot));
        }

        // Without an image URL the default avatar is shown, so a recycled row keeps no old picture.
        if (bean.AgentImageURL != null && !bean.AgentImageURL.equalsIgnoreCase("")) {
            // override(50, 50) has Glide size the avatar to 50 by 50 pixels; the profile drawable
            // shows until the load finishes, and dontAnimate skips the fade.
            Glide.with(thisActivity).load(bean.AgentImageURL)
                    .override(50, 50)
                    .placeholder(R.drawable.profile)
                    .dontAnimate()
                    .into(holder.imgProfile);
        } else {
            // Clearing first cancels a load still pending on the reused view, so it cannot land on
            // this row after the default avatar is set.
            Glide.clear(holder.imgProfile);
            holder.imgProfile.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.profile));
        }

        // The listener is replaced on every bind, so a reused row reports its current position.
        holder.lnrAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblAgentName;
        ImageView imgColor;
        CircleImageView imgProfile;
        LinearLayout lnrAgent;

        ViewHolder(View itemView) {
            super(itemView);
            this.lblAgentName = (TextView) itemView.findViewById(R.id.lblAgentName);
            this.imgColor = (ImageView) itemView.findViewById(R.id.imgColor);
            this.imgProfile = (CircleImageView) itemView.findViewById(R.id.imgProfile);
            this.lnrAgent = (LinearLayout) itemView.findViewById(R.id.lnrAgent);
        }
    }
}
