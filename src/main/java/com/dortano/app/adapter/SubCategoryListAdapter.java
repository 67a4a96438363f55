/*
 * Shows CategoryMsgBean messages as a single-choice list with a radio icon per row. A row counts
 * as selected only when its bean's choosepos is 1. The adapter only reads that value and never
 * changes it. A tap on a row reports its position to the OnItemClickInterface, and the handler
 * must update the beans and refresh the list for the icon to change.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.R;
import com.dortano.app.beans.CategoryMsgBean;
import com.dortano.app.interfaces.OnItemClickInterface;

import java.util.ArrayList;

public class SubCategoryListAdapter extends RecyclerView.Adapter<SubCategoryListAdapter.ViewHolder> {

    private ArrayList<CategoryMsgBean> mDataset;
    /**
     * Shared across binds, so this field holds whichever bean was bound last.
     */
    CategoryMsgBean bean;
    private Activity thisActivity;
    OnItemClickInterface onItemClick;

    public SubCategoryListAdapter(Activity thisActivity, ArrayList<CategoryMsgBean> mDataset, OnItemClickInterface onItemClick) {
        this.thisActivity = thisActivity;
        this.mDataset = mDataset;
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.connections_choose_message_new_inflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bean = mDataset.get(position);
        holder.lblMsg.setText(bean.SubCategoryMessage);

        // Both branches set the drawable, so a recycled row never keeps a selected icon from its
        // previous bind. Any value other than 1 shows as unselected.
        if(bean.choosepos==1)
        holder.imgMsg.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
        else
            holder.imgMsg.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));


        holder.lnrMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                onItemClick.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblMsg;
        ImageView imgMsg;
        LinearLayout lnrMsg;

        ViewHolder(View itemView) {
            super(itemView);
            this.lblMsg = (TextView) itemView.findViewById(R.id.lblMsg);
            this.imgMsg = (ImageView) itemView.findViewById(R.id.imgMsg);
            this.lnrMsg = (LinearLayout) itemView.findViewById(R.id.lnrMsg);
        }
    }
}
