/*
 * Binds RecordBean rows of saved voice messages and handles ticking them for deletion.
 * onBindViewHolder shows name, duration and display date, shows or hides the tick image from show
 * and check, and wires both the tick and the whole row. toggleCheck flips check on the bean itself
 * inside the shared list and redraws, so the ticked rows can be read straight from that list. A
 * change of show on the beans only appears after the owner calls a notify method.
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
import com.dortano.app.beans.RecordBean;
import com.dortano.app.interfaces.OnItemClickInterface;

import java.util.ArrayList;

/**
 * Lists the saved voice messages. In delete mode (show == 1) each row shows a tick that toggles
 * check between 0 and 1, which RecordList reads to delete; otherwise a row tap reports its position.
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.ViewHolder> {

    private ArrayList<RecordBean> mDataset;
    /**
     * Scratch slot for the bean being bound; each bind overwrites it, so click handlers look the
     * bean up again by position.
     */
    RecordBean bean;
    private Activity thisActivity;
    OnItemClickInterface onItemClick;

    public RecordListAdapter(Activity thisActivity, ArrayList<RecordBean> mDataset, OnItemClickInterface onItemClick) {
        this.thisActivity = thisActivity;
        this.mDataset = mDataset;
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_list_inflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bean = mDataset.get(position);
        holder.lblRecordName.setText(bean.recordName == null ? "" : bean.recordName);
        holder.lblRecordDuration.setText(bean.recordDuration == null ? "" : bean.recordDuration);
        // recordDisplay, not recordDate, is the text shown in the date label.
        holder.lblRecordDate.setText(bean.recordDisplay == null ? "" : bean.recordDisplay);
        Typeface customfont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        holder.lblRecordName.setTypeface(customfont);

        // The tick is shown only in delete mode; its image follows check.
        if (bean.show == 1) {
            holder.imgCheck.setVisibility(View.VISIBLE);
            // check equal to 1 shows the selected tick; any other value shows the unselected one.
            if (bean.check == 1)
                holder.imgCheck.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.tick_select));
            else
                holder.imgCheck.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.tick_unselect));
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }

        // The tick listener is set even when the tick is GONE; a GONE view takes no touches, so it
        // only acts in delete mode.
        holder.imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheck(position);
            }
        });

        // In delete mode a row tap ticks the row instead of opening it.
        holder.lnrRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from the list at tap time, so a change of show made before a
                // redraw still decides what this tap does.
                if (mDataset.get(position).show == 1)
                    toggleCheck(position);
                else
                    onItemClick.OnItemClick(position);
            }
        });
    }

    /**
     * Flips check on the stored bean: 1 becomes 0 and any other value becomes 1, so a first tap on
     * 0 ticks and a second unticks. notifyDataSetChanged then rebinds every row so the tick image
     * follows the new value.
     */
    void toggleCheck(int position) {
        RecordBean record = mDataset.get(position);
        record.check = record.check == 1 ? 0 : 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblRecordName, lblRecordDuration, lblRecordDate;
        ImageView imgCheck;
        LinearLayout lnrRecord;

        ViewHolder(View itemView) {
            super(itemView);
            this.lblRecordName = (TextView) itemView.findViewById(R.id.lblRecordName);
            this.lblRecordDuration = (TextView) itemView.findViewById(R.id.lblRecordDuration);
            this.lblRecordDate = (TextView) itemView.findViewById(R.id.lblRecordDate);
            this.imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            this.lnrRecord = (LinearLayout) itemView.findViewById(R.id.lnrRecord);
        }
    }
}
