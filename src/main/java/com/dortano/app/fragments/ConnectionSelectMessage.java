/*
 * Offers two radio-style rows, pre-made and custom, and a submit button that acts on whichever row
 * was tapped last. init reads type and contact from the arguments and uses a new empty Bundle when
 * none were given, so later reads of b never meet null. Tapping a row resets both radio images,
 * marks that row and records the choice in select. Submit then either opens
 * ConnectionPredefinedMessage with the same bundle b, or calls sendMessage to open an external app
 * with no text filled in.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortano.app.MainActivityNew;
import com.dortano.app.R;
import com.dortano.app.utilities.Utilities;

/**
 * Lets the user choose how to write a Text or Email message to a connection: a pre-made one,
 * picked in ConnectionPredefinedMessage with this screen's arguments ("contact", "agentname",
 * "agentid", "type"), or a custom one, written in the device's messaging or mail app.
 */
public class ConnectionSelectMessage extends Fragment {

    View rootView;
    Activity thisActivity;
    LinearLayout lnrPremade, lnrCustom;
    ImageView imgPremade, imgCustom;
    TextView lblMessagetype, lblName;
    Button btnSubmit;
    Bundle b;
    /**
     * select is "" until a row is tapped, then "premade" or "custom"; submit branches on exactly
     * these strings.
     */
    String type = "", contact = "", select = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.connections_select_message, container, false);
            init(rootView);
        }
        return rootView;
    }

    void init(View v) {
        lnrPremade = v.findViewById(R.id.lnrPremade);
        lnrCustom = v.findViewById(R.id.lnrCustom);
        imgPremade = v.findViewById(R.id.imgPremade);
        imgCustom = v.findViewById(R.id.imgCustom);
        lblMessagetype = v.findViewById(R.id.lblMessagetype);
        lblName = v.findViewById(R.id.lblName);
        btnSubmit = v.findViewById(R.id.btnSubmit);

        lnrPremade.setOnClickListener(new Onclick());
        lnrCustom.setOnClickListener(new Onclick());
        btnSubmit.setOnClickListener(new Onclick());

        b = getArguments();
        // With no arguments, a new empty Bundle is used. This means b is never null and can still
        // be handed on to ConnectionPredefinedMessage.
        if (b == null) {
            b = new Bundle();
        }
        if (b.containsKey("type")) {
            type = b.getString("type");
        }
        if (b.containsKey("contact")) {
            contact = b.getString("contact");
        }
        // Shows the type string itself, the same value sendMessage compares against "Text" and
        // "Email".
        lblMessagetype.setText(type);
        lblName.setText(b.getString("agentname"));
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivityNew.imgProfile.setVisibility(View.VISIBLE);
        MainActivityNew.lnrBottomBar.setVisibility(View.VISIBLE);

        MainActivityNew.lblCurrentHeading.setText("Send Message");
    }

    /**
     * Resets both rows to the unselected image. Each caller then marks the tapped row, so only one
     * radio looks selected.
     */
    private void radiosSelect() {
        imgPremade.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
        imgCustom.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_normal));
    }

    class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lnrPremade:
                    radiosSelect();
                    imgPremade.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    select = "premade";
                    break;
                case R.id.lnrCustom:
                    radiosSelect();
                    imgCustom.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.radio_select));
                    select = "custom";
                    break;
                case R.id.btnSubmit:
                    if (select.equalsIgnoreCase("premade")) {
                        // The pre-made list is fetched from the server, so it needs a connection.
                        if (Utilities.haveInternet(thisActivity)) {
                            ConnectionPredefinedMessage fragment = new ConnectionPredefinedMessage();
                            // b is handed on as it is, not copied into a new bundle, so the next
                            // screen reads the same keys this one received.
                            fragment.setArguments(b);

                            // frmRoot is the MainActivityNew container that the replace below
                            // targets. Its background is set to white before the new screen shows.
                            MainActivityNew.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            // The transaction is added to the back stack under its own name. Back
                            // then returns to this fragment instance, whose kept rootView still
                            // shows the marked radio.
                            ft.addToBackStack("ConnectionPredefinedMessage");
                            ft.replace(R.id.frmRoot, fragment, "ConnectionPredefinedMessage");
                            ft.commit();
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.internet_problem));
                        }
                    } else if (select.equalsIgnoreCase("custom")) {
                        // The custom path opens an app on the device, so it is not gated on the
                        // internet check.
                        sendMessage();
                    } else {
                        Utilities.showAlert(thisActivity, "Please select message type");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the messaging app for "Text" and the mail app for "Email", addressed to the contact
     * and with no text, for the user to write the message there.
     */
    void sendMessage() {
        // Only "Text" and "Email", in any letter case, open an app. With any other type, submit
        // does nothing for the custom choice.
        if (type.equalsIgnoreCase("Text")) {
            // ACTION_SENDTO with an smsto: address goes to SMS apps. No sms_body extra is added,
            // so the draft starts empty.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact));
            startActivity(Intent.createChooser(intent, "Send message..."));
        } else if (type.equalsIgnoreCase("Email")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Message");
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
    }
}
