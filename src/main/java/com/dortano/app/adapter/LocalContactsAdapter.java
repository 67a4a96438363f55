/*
 * Binds LocalContactsBean rows for a contact suggestion list. onBindViewHolder turns null fields
 * into "", joins first and last name, and hides the phone or e-mail line when that value is empty.
 * The ViewHolder finds the row views once, and a tap on the row sends its position to the
 * OnItemClickInterface owner. The list is held by reference and never changed here.
 */
package com.dortano.app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.R;
import com.dortano.app.beans.LocalContactsBean;
import com.dortano.app.interfaces.OnItemClickInterface;

import java.util.ArrayList;

/**
 * Device contacts suggested under the first-name field of the refer form. A row shows the name
 * with the phone and e-mail that the contact has; the click reports the row position.
 */
public class LocalContactsAdapter extends RecyclerView.Adapter<LocalContactsAdapter.ViewHolder> {

    private ArrayList<LocalContactsBean> mDataset;
    /**
     * Scratch slot for the bean being bound; each bind overwrites it.
     */
    LocalContactsBean bean;
    private Activity thisActivity;
    OnItemClickInterface onItemClick;

    public LocalContactsAdapter(Activity thisActivity, ArrayList<LocalContactsBean> mDataset, OnItemClickInterface onItemClick) {
        this.thisActivity = thisActivity;
        this.mDataset = mDataset;
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_contacts_list_inflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bean = mDataset.get(position);
        // The first name may be null (stored as the device gave it).
        String firstname = bean.FirstName == null ? "" : bean.FirstName;
        // The remaining fields are null-guarded the same way, so the length checks below never see
        // null.
        String lastname = bean.LastName == null ? "" : bean.LastName;
        String phone = bean.PhoneNumber == null ? "" : bean.PhoneNumber;
        String email = bean.Email == null ? "" : bean.Email;

        // Trim drops the joining space when one part is empty: "Ann" and "" give "Ann", "" and
        // "Lee" give "Lee", and both empty give "".
        holder.lblContactName.setText((firstname + " " + lastname).trim());
        Typeface customfont = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/poppinsregular.ttf");
        holder.lblContactName.setTypeface(customfont);

        holder.lblContactPhone.setText(phone);
        // Visibility is set both ways because holders are recycled; GONE removes the line from
        // layout rather than leaving a blank gap.
        holder.lblContactPhone.setVisibility(phone.length() > 0 ? View.VISIBLE : View.GONE);
        holder.lblContactEmail.setText(email);
        // Same rule as the phone line: an empty e-mail collapses, and a non-empty one is made
        // visible again on a reused row.
        holder.lblContactEmail.setVisibility(email.length() > 0 ? View.VISIBLE : View.GONE);

        // The listener is replaced on every bind, so a reused row reports the position it now
        // shows.
        holder.lnrContact.setOnClickListener(new View.OnClickListener() {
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
        TextView lblContactName, lblContactPhone, lblContactEmail;
        LinearLayout lnrContact;

        ViewHolder(View itemView) {
            super(itemView);
            this.lblContactName = (TextView) itemView.findViewById(R.id.lblContactName);
            this.lblContactPhone = (TextView) itemView.findViewById(R.id.lblContactPhone);
            this.lblContactEmail = (TextView) itemView.findViewById(R.id.lblContactEmail);
            this.lnrContact = (LinearLayout) itemView.findViewById(R.id.lnrContact);
        }
    }
}
