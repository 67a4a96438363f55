/*
 * Displays a reminders list that mixes section headers and task rows in one RecyclerView. Every
 * entry of the list is either a RemindersHeaderBean or a RemindersChildBean. getItemViewType picks
 * the row type from the runtime class of the entry at a position. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the same entry back to fill the holder. Clicks on
 * the create-task row of the first header, and on any task row, go to the
 * ReminderOnItemClickInterface given at construction, keyed by adapter position.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.R;
import com.dortano.app.beans.ReminderMainBean;
import com.dortano.app.beans.RemindersChildBean;
import com.dortano.app.beans.RemindersHeaderBean;
import com.dortano.app.interfaces.ReminderOnItemClickInterface;
import com.dortano.app.utilities.Utilities;

import java.util.ArrayList;

public class RemindersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every element must be a RemindersHeaderBean or a RemindersChildBean. Anything that is not a
     * header is treated as a child and cast to RemindersChildBean, so any other subtype would
     * throw ClassCastException in onBindViewHolder.
     */
    private ArrayList<ReminderMainBean> mDataset;
    /**
     * HEADER and CHILD are the view-type codes that getItemViewType returns and onCreateViewHolder
     * checks.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    ReminderMainBean mainBean;
    ReminderOnItemClickInterface onItemClick;
    ArrayList<RemindersChildBean> bean;
    private Activity thisActivity;
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    ArrayList<RemindersHeaderBean> beanhead;


    /**
     * The caller's list is stored as given, so later changes to it only show up after the usual
     * RecyclerView notify calls.
     */
    public RemindersAdapter(Activity thisActivity, ArrayList<ReminderMainBean> mDataset,
                            ReminderOnItemClickInterface onItemClick) {
        this.thisActivity = thisActivity;
        this.mDataset = mDataset;
        this.onItemClick = onItemClick;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        Utilities.print("=====>viewType" + viewType);

        // Any view type other than HEADER gets the task-row layout.
        if (viewType == HEADER)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_list_header, parent, false);
            return new VHHeader(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminders_list_item_inflate, parent, false);
            return new VHItem(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder class decides which bean cast is used. This relies on getItemViewType having
        // classified the entry at this same position.
        if (holder instanceof VHHeader)
        {
            final RemindersHeaderBean bean = (RemindersHeaderBean) mDataset.get(position);

            final VHHeader vhHeader = (VHHeader) holder;
            Utilities.printE("Header title type"+bean.type);
            if(bean.type.equalsIgnoreCase("upcoming"))
            {
                String h=bean.Header_Count;
            }
            // A header of type "completed" shows "Header (count)" plus a visible "in 30 days"
            // subtitle. Any other type shows the same title with the subtitle hidden. For example,
            // Header "Completed" with Header_Count "4" gives "Completed (4)".
            if(bean.type.equalsIgnoreCase("completed"))
            {
                vhHeader.lblTitle.setText(bean.Header + " (" + bean.Header_Count + ")");
                Utilities.printE("Header title"+bean.Header );
                vhHeader.lblTitleDesc.setText("in 30 days");
                vhHeader.lblTitleDesc.setVisibility(View.VISIBLE);
            }
            else {
                vhHeader.lblTitle.setText(bean.Header + " (" + bean.Header_Count + ")");
                vhHeader.lblTitleDesc.setVisibility(View.GONE);
            }
            // Only the header at position 0 shows the create-task row. The GONE branch is needed
            // because a recycled header holder may still show it from an earlier bind at position
            // 0.
            if(position==0)
            {
                vhHeader.lnrCreateTask.setVisibility(View.VISIBLE);
            }
            else
            {
                vhHeader.lnrCreateTask.setVisibility(View.GONE);
            }
            // The click reports the position captured when this holder was bound.
            vhHeader.lnrCreateTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.OnHeaderClick(position);
                }
            });
        }

        else if (holder instanceof VHItem)
        {
            RemindersChildBean bean = (RemindersChildBean) mDataset.get(position);

            VHItem vhitem = (VHItem) holder;

            // Every branch sets all three text colours and the time label, so a recycled row never
            // keeps the look of its previous task. Status "1" gets future-relative time from
            // Duedate, "2" gets past-relative time from CompletedDate, and any other value gets
            // past-relative time from Duedate in red.
            if(bean.TaskStatus.equalsIgnoreCase("1")) // upcoming
            {
                vhitem.lblMessage.setTextColor(thisActivity.getResources().getColor(R.color.green));
                vhitem.lblAgentName.setTextColor(thisActivity.getResources().getColor(R.color.green));
                vhitem.lbltimeago.setTextColor(thisActivity.getResources().getColor(R.color.upcoming_color));
                vhitem.lbltimeago.setText(Utilities.timesagoconverterFuture(bean.Duedate));
            }
            else if(bean.TaskStatus.equalsIgnoreCase("2")) // completed
            {
                vhitem.lblMessage.setTextColor(thisActivity.getResources().getColor(R.color.sep_gray_list));
                vhitem.lblAgentName.setTextColor(thisActivity.getResources().getColor(R.color.sep_gray_list));
                vhitem.lbltimeago.setTextColor(thisActivity.getResources().getColor(R.color.sep_gray_list));
                vhitem.lbltimeago.setText(Utilities.timesagoconverter(bean.CompletedDate));
            }
            else    //before
            {
                vhitem.lblMessage.setTextColor(thisActivity.getResources().getColor(R.color.red));
                vhitem.lblAgentName.setTextColor(thisActivity.getResources().getColor(R.color.red));
                vhitem.lbltimeago.setTextColor(thisActivity.getResources().getColor(R.color.red));
                vhitem.lbltimeago.setText(Utilities.timesagoconverter(bean.Duedate));
            }


            String AgentName = bean.AgentName;
            String AgentFirstname=bean.Agentfirstname;
            String AgentLastname=bean.Agentlastname;

            // The names start empty, so a blank first or last name skips substring and adds
            // nothing. For example, "john" and "smith" become "John" and "Smith", giving "John
            // Smith". A blank last name gives "John " with a trailing space.
            String modifiedFirstStr = "";
            String modifiedLastStr = "";

            if(!AgentFirstname.equalsIgnoreCase(""))
            {
                modifiedFirstStr = AgentFirstname.substring(0, 1).toUpperCase() + AgentFirstname.substring(1);
            }


            if(!AgentLastname.equalsIgnoreCase(""))
                modifiedLastStr=AgentLastname.substring(0,1).toUpperCase()+AgentLastname.substring(1);

            SpannableString styledFirstStr = new SpannableString(modifiedFirstStr);
            SpannableString styledSecondStr = new SpannableString(" "+modifiedLastStr);
            // Joining the parts as strings drops any spans they had. Size 1.1x and bold are then
            // applied across the whole joined name.
            SpannableString ss = new SpannableString("" + styledFirstStr + styledSecondStr);
            ss.setSpan(new RelativeSizeSpan(1.1f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vhitem.lblAgentName.setText(ss);



            // Only the first character is uppercased and the rest is kept as is; the result is
            // then trimmed. For example, "call back " becomes "Call back". An empty description
            // gives an empty label.
            String modifiedDescription = bean.TaskDescription.isEmpty() ? ""
                    : bean.TaskDescription.toUpperCase().charAt(0) + bean.TaskDescription.substring(1);
            SpannableString strDescription = new SpannableString(modifiedDescription.trim().toString());
            vhitem.lblMessage.setText(strDescription);

            // A tap anywhere on the row container reports this row's bound position.
            vhitem.lnrHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.OnItemClick(position);
                }
            });

            if (position >= getItemCount() - 1) {
                Utilities.print("====>");

            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // This method will be used to differentiate the type of the view currently being worked on by the RecyclerView ,
        // as obtained by the position. We are using the position to get the info. whether it is a Header or an Item

        Utilities.print("getItemViewType====>"+ position);
        // The view type depends only on the entry's class, not on its fields.
        if(isPositionHeader(position))
            return HEADER;
        return CHILD;
    }

    private boolean isPositionHeader(int position) {
        /* Check if the position is Header */
        return mDataset.get(position) instanceof RemindersHeaderBean;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * Holds the header's title, subtitle and create-task row. The create-task row is made visible
     * only on the first header.
     */
    class VHHeader extends RecyclerView.ViewHolder {
        public TextView lblTitle,lblTitleDesc;
        public LinearLayout lnrCreateTask;
        public VHHeader(View itemView) {
            super(itemView);
            this.lblTitle = (TextView) itemView.findViewById(R.id.lblTitle);
            this.lblTitleDesc = (TextView) itemView.findViewById(R.id.lblTitleDesc);
            this.lnrCreateTask = (LinearLayout) itemView.findViewById(R.id.lnrCreateTask);
        }
    }

    /**
     * Holds a task row's description, agent name and relative-time labels. lnrHeader is the
     * container that takes the row click.
     */
    class VHItem extends RecyclerView.ViewHolder {
        TextView lblMessage,lblAgentName,lbltimeago;
        LinearLayout lnrHeader;

        public VHItem(View itemView) {
            super(itemView);
            this.lblMessage = (TextView) itemView.findViewById(R.id.lblMessage);
            this.lblAgentName = (TextView) itemView.findViewById(R.id.lblAgentName);
            this.lbltimeago = (TextView) itemView.findViewById(R.id.lbltimeago);
            this.lnrHeader = (LinearLayout) itemView.findViewById(R.id.lnrHeader);

        }
    }
}
