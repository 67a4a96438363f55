/*
 * Shows the user's connections as swipeable RecyclerView rows with name, last login date, a status
 * dot and a profile picture. Taps on the name or the info icon pass the row position to the
 * caller's OnItemClickInterface, while the resend icon sends the tapped row's agent id to the
 * resendwelcomeemail.json endpoint. The resend path runs from that click handler through
 * methodresendwelcomemail to a Resendmail task, which queues a Volley POST on the queue fetched in
 * onCreateViewHolder and shows the adapter's single progress HUD until the reply's dialog is
 * closed or the request fails. Because queue and kud are set up in onCreateViewHolder, a resend
 * can only start once at least one row has been created.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.R;
import com.dortano.app.beans.ConnectionBean;
import com.dortano.app.interfaces.OnItemClickInterface;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.Utilities;
import com.dortano.app.utilities.VolleySingleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.daimajia.swipe.SwipeLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionsAdapter extends RecyclerView.Adapter<ConnectionsAdapter.ViewHolder> {
    /**
     * The three-argument constructor replaces this list with its argument; the empty list remains
     * only for the no-argument constructor.
     */
    private ArrayList<ConnectionBean> mDataset = new ArrayList<>();
    private SwipeLayout preswipes = null ;
    private Activity thisActivity;
    /**
     * Shared across requests: selectedagentid is the agent of the latest resend tap, and
     * alertmessage and stsmsg keep their previous values when a reply lacks those fields.
     */
    private String selectedagentid,alertmessage,stsmsg;
    ConnectionBean data;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    ImageLoaderConfiguration config;
    /**
     * Remembers each SwipeRevealLayout's open or closed state by key, so a recycled row comes back
     * in the state of the item it now shows.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblName;
        TextView lblwelcome;
        ImageView imgColor, imgInfo,backimgpassword;
        ImageView backimgresendmail;
        TextView lblDate;
        CircleImageView imgProfile;
        RelativeLayout relativeLayout;
        SwipeRevealLayout swipeRevealLayout;
        private com.daimajia.swipe.SwipeLayout swipes;


        ViewHolder(View v) {
            super(v);
            lblName = v.findViewById(R.id.lblName);
            lblwelcome = v.findViewById(R.id.txtwelcomemail);
            imgColor = v.findViewById(R.id.imgColor);
            imgInfo = v.findViewById(R.id.imgInfo);
            backimgpassword = v.findViewById(R.id.passss);
            backimgresendmail = v.findViewById(R.id.pasword);
            lblDate = v.findViewById(R.id.lblDate);
            imgProfile = v.findViewById(R.id.imgProfile);
            swipeRevealLayout = v.findViewById(R.id.swipelayout);
        }
    }


    OnItemClickInterface onItemClick;
    // Provide a suitable  constructor (depends on the kind of dataset)
    public ConnectionsAdapter(Activity act, ArrayList<ConnectionBean> myDataset, OnItemClickInterface listner) {
        thisActivity = act;
        mDataset = myDataset;
        notifyDataSetChanged();
        onItemClick=listner;
    }

    /**
     * Leaves thisActivity and onItemClick unset, so binding or a resend through an adapter built
     * this way has no Activity to work with.
     */
    public ConnectionsAdapter()
    {
        viewBinderHelper.setOpenOnlyOne(true);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.connections_list_inflate, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Fetched for each created row from VolleySingleton; Resendmail adds its POST to this
        // queue.
        queue = VolleySingleton.getInstance(thisActivity).getRequestQueue();

        // One HUD for the adapter, so a row created while a resend runs doesn't replace the one shown.
        if (kud == null) {
            kud = KProgressHUD.create(thisActivity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Loading")
                    .setCancellable(true);
        }

        // Rows show the profile drawable while loading and on failure, scaled exactly; these
        // settings become the shared ImageLoader's defaults on each new row.
        options = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.profile) // resource or drawable
                .showImageOnLoading(R.drawable.profile) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        config = new ImageLoaderConfiguration.Builder(thisActivity)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);


        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        data = mDataset.get(position);
        String agent_name = data.agentname;
        String firstName  =data.agentfirstname;
        String lastName =data.agentlastname;

        // Swipe state is keyed by agentname, so two rows with the same name share one open or
        // closed state.
        viewBinderHelper.bind(holder.swipeRevealLayout, data.agentname);
        // Set on every bind so at most one row stays swiped open, also for adapters built with the
        // three-argument constructor, which does not set it.
        viewBinderHelper.setOpenOnlyOne(true);

        // Upper-cases only the first letter, e.g. "lee" becomes "Lee"; an empty name stays empty.
        firstName= !firstName.equalsIgnoreCase("")? firstName.substring(0, 1).toUpperCase()+firstName.substring(1):"";
        lastName= !lastName.equalsIgnoreCase("")? lastName.substring(0, 1).toUpperCase()+lastName.substring(1):"";
        SpannableString firstWord = new SpannableString(firstName);
        SpannableString secondWord = new SpannableString(" "+lastName);
        // Only the last name, with its leading space, gets the dark grey colour and NORMAL style;
        // the first name keeps the TextView's own styling.
        secondWord.setSpan(new ForegroundColorSpan(Color.parseColor("#414141")),0,secondWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondWord.setSpan(new StyleSpan(Typeface.NORMAL), 0, secondWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.lblName.setText(TextUtils.concat(firstWord, secondWord));

        Typeface customfont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        holder.lblName.setTypeface(customfont);



        Utilities.print("=====imgurl==>"+data.imageurl);

        // An empty lastlogin shows a dash instead of a formatted date.
        if(data.lastlogin.equalsIgnoreCase("")){
            holder.lblDate.setText("-");
        }else{
            holder.lblDate.setText(Utilities.SplitDate(data.lastlogin));
        }


        holder.lblName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reports the position captured when this row was bound.
                onItemClick.OnItemClick(position);

            }
        });
        holder.backimgresendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("Mynameis",holder.lblName.getText().toString());



            }
        });



        holder.backimgresendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Takes the agent of the tapped row, so rows sharing a name each resend to their
                // own agent.
                for (int i =0; i<mDataset.size();i++)
                {
                    String dataid = mDataset.get(i).agentid;
                    String mdataname = mDataset.get(i).agentname;
                    Log.e("dataidd", dataid);
                    // getAdapterPosition is read at tap time, so the match follows the row's
                    // current place; if it matches no index, selectedagentid keeps its previous
                    // value.
                    if (i == holder.getAdapterPosition())
                    {
                        selectedagentid=  mDataset.get(i).agentid;
                        Log.e("particularid", mDataset.get(i).agentid);


                    }
                }
                // getParams later takes api_token from preferences when the request is built, not
                // from this token argument.
                String token=   DortaNoPreferences.getAPIToken(thisActivity);
                methodresendwelcomemail(token,selectedagentid);

            }
        });

        holder.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onItemClick.OnItemClick(position);

            }
        });

        if(data.showdate == 0){
            holder.lblDate.setVisibility(View.VISIBLE);
        }
        else{
            holder.lblDate.setVisibility(View.VISIBLE);
        }
        // A show value of 0 hides the status dot; any other value shows it.
        if(data.show == 0){
            holder.imgColor.setVisibility(View.GONE);
        }
        else{
            holder.imgColor.setVisibility(View.VISIBLE);
        }

        //green
        if(data.loginstatus.equalsIgnoreCase("1")){
            holder.imgColor.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.green_dot));
        }
        //yellow
        else if(data.loginstatus.equalsIgnoreCase("2")){
            holder.imgColor.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.yellow_dot));
        }
        //red
        else{
            holder.imgColor.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.red_dot));
        }

        // A null or empty imageurl shows the default picture, not the one a recycled row held.
        if(data.imageurl!=null && !data.imageurl.equalsIgnoreCase("")){
            String nimageurl = data.imageurl;
            Glide.with(thisActivity).load(nimageurl)
                    .override(50, 50)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.profile)
                    .dontAnimate()
                    .into(holder.imgProfile);
        }
        else{
            // Clearing the Glide request first stops a load still pending for the recycled row
            // from later replacing the default picture.
            Glide.clear(holder.imgProfile);
            holder.imgProfile.setImageResource(R.drawable.profile);
        }
    }



    // welcome mail implementation

    RequestQueue queue;
    /**
     * Each call starts a new Resendmail task with the given token and agent id.
     */
    private void methodresendwelcomemail(String token, String agentid) {

        new Resendmail(token,agentid).execute();
    }



    KProgressHUD kud ;
    /**
     * The background step only builds and queues the Volley request; Volley runs the call and
     * delivers its listeners on the main thread, so onPostExecute runs right after queuing, not
     * after the reply.
     */
    class Resendmail extends AsyncTask<String, String, String> {

        String Token;
        String Id;
        public Resendmail(String token, String id) {

            this.Token =token;
            this.Id=id;

        }




        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e("idboss",Id);

            // The HUD is shown before sending. It is dismissed by the dialog's Ok button, by a reply
            // that is not JSON (which shows API_PROBLEM) or by the error listener.
            kud.show();
        }
        @Override
        protected String doInBackground(String... strings) {

            // The URL is the API base address from preferences followed by
            // resendwelcomeemail.json.
            StringRequest postRequest = new StringRequest(Request.Method.POST,  DortaNoPreferences.getAPI_URL(thisActivity)+"resendwelcomeemail.json",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.e("sjthhh", response.toString());

                            try {

                                // Any reply that parses as a JSON object shows a dialog, whatever
                                // its status, with the message field as its text.
                                JSONObject resp = new JSONObject(response);
                                if (resp.has("status")) {
                                    stsmsg = resp.getString("status");
                                }
                                if (resp.has("message")) {
                                    alertmessage = resp.getString("message");
                                }
                                // The dialog is built on thisActivity, so it needs that Activity
                                // to still be showing when the reply arrives.
                                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                builder.setMessage(alertmessage)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                                dialog.dismiss();
                                                kud.dismiss();

                                            }
                                        });
                                builder.create().show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                kud.dismiss();
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                            }



                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request shows no message; the HUD is only dismissed, and
                            // only if it is showing.
                            if (kud.isShowing()) {
                                kud.dismiss();
                            }

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("api_token", DortaNoPreferences.getAPIToken(thisActivity));
                       params.put("agentid", Id);



                    return params;
                }
            };
            //Disabling caching
            queue.getCache().clear();

            //Making request time out of 20 seconds, no retries
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(postRequest);

            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
        }
    }



    @Override
    public int getItemCount() {
        // Counts the rows in the list given to the constructor.
        return mDataset.size();
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Delegates unchanged to RecyclerView.Adapter.
        super.setHasStableIds(hasStableIds);
    }
}
