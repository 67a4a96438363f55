/*
 * Binds a list of activity alerts to RecyclerView rows, each showing the alert date, the agent's
 * name followed by the activity text, and an activity image. For every row the adapter looks up
 * the agent's first and last name in the local tbl_connections table by AgentID, using the
 * DatabaseConnection opened in the constructor. Taps on the name or the info icon pass the row
 * position to the OnItemClickInterface supplied by the caller. Activity images are loaded with
 * Glide from a base64-decoded URL, and the shared ImageLoader singleton is initialised whenever a
 * new row view is created.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.R;
import com.dortano.app.beans.ActivityAlertsBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.Utilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

public class ActivityAlertsAdapter extends RecyclerView.Adapter<ActivityAlertsAdapter.ViewHolder> {
    /**
     * Rows in display order, read by position on every bind; setList swaps this reference.
     */
    private ArrayList<ActivityAlertsBean> mDataset;
    private Activity thisActivity;
    /**
     * Scratch slot for the bean being bound; every onBindViewHolder call overwrites it.
     */
    ActivityAlertsBean bean;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    ImageLoaderConfiguration config;
    /**
     * Opened once in the constructor and queried once per bind for the agent's name.
     */
    DatabaseConnection dbConnect;
    OnItemClickInterface onItemClick ;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblDate, lblName;
        ImageView imgColor,imgInfo,imgActivity;
        View viewalert;

        /**
         * Looks up the row's views once, so binding does not repeat findViewById.
         */
        ViewHolder(View v) {
            super(v);
            lblDate = v.findViewById(R.id.lblDate);
            lblName = v.findViewById(R.id.lblName);
            imgInfo = v.findViewById(R.id.imgInfo);
            viewalert = v.findViewById(R.id.alertitemview);
            imgActivity = v.findViewById(R.id.imgActivity);

        }
    }


    // Provide a suitable constructor (depends on the kind of dataset)
    public ActivityAlertsAdapter(Activity act, ArrayList<ActivityAlertsBean> myDataset,OnItemClickInterface clicklistener) {
        thisActivity = act;
        mDataset = myDataset;
        onItemClick = clicklistener;
        dbConnect = new DatabaseConnection(act);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_alert_list_inflate, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Built anew for each inflated row; the options and config fields hold only the most
        // recent ones.
        options = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        config = new ImageLoaderConfiguration.Builder(thisActivity)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(thisActivity, 10 * 1000, 30 * 1000))
                .build();
        // ImageLoader is a process-wide singleton, set here with a 10 second connect and 30 second
        // read timeout for downloads.
        imageLoader.init(config);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        bean = mDataset.get(position);
        // Concatenating with an empty string turns the SplitDate result into text for the label.
        holder.lblDate.setText(""+ Utilities.SplitDate(bean.AgentActivityDate));
        Cursor cursorsub = null;
        // Empty defaults mean a missing connection row or a failed query leaves the name blank.
        String agentfname = "", agentlname = "";

        try {

            // sqlEscapeString quotes AgentID as an SQL string literal before it goes into the
            // WHERE clause.
            String selectQuery_sub = "SELECT DISTINCT * FROM tbl_connections where agentid="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(bean.AgentID));
            cursorsub = dbConnect.executeQuery(selectQuery_sub);
            Utilities.logE("selectQuery sub==>" + selectQuery_sub);
            Utilities.logV("Record set count of sub==>" + cursorsub.getCount());
            if (cursorsub.getCount() > 0) {
                if (cursorsub != null) {
                    // If several rows match, each pass overwrites the names, so the last row read
                    // wins.
                    while (cursorsub.moveToNext()) {

                        agentfname = cursorsub.getString(cursorsub.getColumnIndex("agentfirstname"));
                        agentlname = cursorsub.getString(cursorsub.getColumnIndex("agentlastname"));
                        Utilities.logV("agentfirstname===>" + agentfname + "agentlastname==>" + agentlname);
                    }

                }
            }
        } catch (Exception e) {
            // A failed query is only logged; binding carries on with whatever names were read.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursorsub != null) {
                cursorsub.close();
            }
        }


        // Upper-cases only the first letter, e.g. "maria" becomes "Maria"; an empty name stays
        // empty.
        agentfname = !agentfname.equalsIgnoreCase("") ? agentfname.substring(0, 1).toUpperCase() + agentfname.substring(1) : "";
        agentlname = !agentlname.equalsIgnoreCase("") ? agentlname.substring(0, 1).toUpperCase() + agentlname.substring(1) : "";
        SpannableString firstWord = new SpannableString(agentfname);
        // The last name carries a leading space, so first "Ana" and no last name give "Ana ".
        SpannableString secondWord = new SpannableString(" " + agentlname);


        // Joining the two spannables as strings drops their spans, so the name is plain text
        // before the span below is set.
        SpannableString name = new SpannableString("" + firstWord + secondWord);

        // A leading space separates the activity text from the name, e.g. "Ana Lee" then " " then
        // the activity.
        SpannableString activityText = new SpannableString( " " + bean.AgentActivity);


        // The NORMAL style covers only the name; the activity text appended after it carries no
        // span.
        name.setSpan(new StyleSpan(Typeface.NORMAL), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.lblName.setText(TextUtils.concat(name, activityText));
        // The font is read from assets again on every bind.
        Typeface customfont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        holder.lblName.setTypeface(customfont);

        holder.lblName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reports the position captured when this row was bound.
                onItemClick.OnItemClick(position);

            }
        });

        holder.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onItemClick.OnItemClick(position);

            }
        });
        // Hides the alertitemview view only on the last row; both branches are set because a
        // recycled row may arrive in either state.
        if (position == mDataset.size() - 1)
        {
            holder.viewalert.setVisibility(View.GONE);
        }
        else
        {
            holder.viewalert.setVisibility(View.VISIBLE);
        }

        // A null or empty image field shows the bg_logo_new drawable with no download.
        if (bean.AgentActivityImage == null || bean.AgentActivityImage.equalsIgnoreCase("")) {
            Drawable placeholder = thisActivity.getResources().getDrawable(R.drawable.bg_logo_new);
            holder.imgActivity.setImageDrawable(placeholder);
        }
        else {
            String nimageurl = bean.AgentActivityImage;
            // The stored image field is base64 text; decoding it yields the URL Glide loads.
            nimageurl = Utilities.base64Decode(nimageurl);
            // Requests a 50 by 50 pixel image, shows bg_logo_new while loading and skips the
            // fade-in animation.
            Glide.with(thisActivity).load(nimageurl)
                    .override(50, 50)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false in both callbacks leaves Glide to carry on with its
                        // default handling.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.bg_logo_new)
                    .dontAnimate()
                    .into(holder.imgActivity);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Only replaces the list reference; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setList(ArrayList<ActivityAlertsBean> list)
    {
        mDataset = list;
    }
}
