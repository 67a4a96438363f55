/*
 * Turns a list of category beans into tappable rows for a RecyclerView. onCreateViewHolder
 * inflates the row layout, ViewHolder caches its three views, and onBindViewHolder fills them from
 * mDataset and wires the row click to the callback. The adapter keeps the list by reference and
 * never edits choosepos itself, so a new selection only appears once the owner has changed the
 * beans and called a notify method.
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
import com.dortano.app.beans.CategoryListBean;
import com.dortano.app.interfaces.OnItemClickInterface;

import java.util.ArrayList;

/**
 * One radio-style row per message category; the click reports the row position. The caller moves
 * choosepos to the tapped row and notifies.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read the owner's list
     * directly, so any change to it must be followed by a notify call before the rows are redrawn.
     */
    private ArrayList<CategoryListBean> mDataset;
    /**
     * Scratch slot for the bean being bound; every bind overwrites it, and it is only read within
     * that same call.
     */
    CategoryListBean bean;
    private Activity thisActivity;
    OnItemClickInterface onItemClick;

    public CategoryListAdapter(Activity thisActivity, ArrayList<CategoryListBean> mDataset, OnItemClickInterface onItemClick) {
        this.thisActivity = thisActivity;
        this.mDataset = mDataset;
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params of the row resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.connections_choose_type_new_inflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bean = mDataset.get(position);
        // A null name is shown as empty text.
        holder.lblCategory.setText(bean.CategoryName == null ? "" : bean.CategoryName);

        // choosepos == 1 shows the selected radio; both branches are set because holders are
        // recycled.
        if (bean.choosepos == 1)
            holder.imgCategory.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
        else
            holder.imgCategory.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));

        // The listener is replaced on every bind, and it reports the position captured then, which
        // matches the index in mDataset as long as the list is unchanged since that bind.
        holder.lnrCategory.setOnClickListener(new View.OnClickListener() {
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
        TextView lblCategory;
        ImageView imgCategory;
        LinearLayout lnrCategory;

        ViewHolder(View itemView) {
            super(itemView);
            this.lblCategory = (TextView) itemView.findViewById(R.id.lblCategory);
            this.imgCategory = (ImageView) itemView.findViewById(R.id.imgCategory);
            this.lnrCategory = (LinearLayout) itemView.findViewById(R.id.lnrCategory);
        }
    }
}
