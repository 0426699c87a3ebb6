/*
 * Shows the about text and turns the word "Download" in it into a styled link that opens the
 * manual PDF through an ACTION_VIEW intent. The activity passed to the constructor is replaced in
 * onAttach by requireActivity, so the field also holds the host when the system recreates the
 * fragment through the empty constructor. onResume and onDestroy keep Commons.currentFragment in
 * step with this screen.
 */
package com.galvedex.btbattery.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.galvedex.btbattery.Base.BaseFragment;
import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;

/**
 * Silences lint about the non-default constructor; Android recreates fragments only through the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class AboutFragment extends BaseFragment {
    MainActivity activity;

    TextView txvAbout;

    public AboutFragment() {
    }

    public AboutFragment(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_about, container, false);

        txvAbout = view.findViewById(R.id.txvAbout);

        // "Download" in the about text opens the manual PDF
        Link linkdownload = new Link("Download")
                .setTextColor(Color.parseColor("#259B24"))
                .setTextColorOfHighlightedLink(Color.parseColor("#ffffff"))
                .setHighlightAlpha(.4f)
                .setUnderlined(true)
                .setBold(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // ACTION_VIEW on the http URI lets the system choose a handler;
                        // startActivity throws ActivityNotFoundException if none exists.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Constants.aboutPDFUrl));
                        startActivity(intent);
                    }
                });

        // The link is matched against the text already in txvAbout from the layout, so it appears
        // only where that text contains "Download".
        LinkBuilder.on(txvAbout)
                .addLink(linkdownload)
                .build();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Commons.currentFragment = Constants.ABOUT_FRAGMENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 0 marks that no tracked screen is shown.
        Commons.currentFragment = 0;
    }
}
