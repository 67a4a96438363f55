/*
 * Fills a grid with a fixed 25 cells, each showing the same placeholder picture and caption. Only
 * the Context passed to the constructor is used, for inflation. The list and activity fields are
 * never assigned. A cell is inflated and filled only when no recycled view is given, and recycled
 * views are returned unchanged.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortano.app.R;

import java.util.ArrayList;

public class TrendingItemsGridAdapter extends BaseAdapter
{
    private Context mContext;

    ArrayList<?> lstTrendItems;
    Activity thisActivity;

    public TrendingItemsGridAdapter(Context c){
        mContext = c;
    }

    @Override
    public int getCount(){
        // The count is fixed at 25 and does not depend on any data.
        return 25;
    }

    @Override
    public Object getItem(int i){
        return null;
    }

    @Override
    public long getItemId(int i){
        return 0;
    }

    // inflates the item layout only when no view is recycled
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        TextView lblTrendingHeader;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Content is set only at inflation. Reusing a recycled view as is shows the right content
        // because every cell is identical.
        if (convertView == null) {
            convertView = new View(mContext);
            convertView = inflater.inflate(R.layout.trending_list_inflate, null);
            imageView = (ImageView) convertView.findViewById(R.id.imgTrendingPic);
            lblTrendingHeader = (TextView) convertView.findViewById(R.id.lblTrendingHeader);

            lblTrendingHeader.setText("This is the trending picture of the week!");
            imageView.setImageResource(R.drawable.userimg);

        }

        return convertView;
    }




}
