/*
 * Shows one simple page whose number, colour and title come from the fragment arguments, with a
 * logo image loaded by Glide and a line of text made from the number and the title.
 */
package com.telranix.android.sealink.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

public class FragmentOne extends Fragment {
    private int mNum;
    private int mColor;
    private String mTitle;
    View v;
    private ImageView logo;
    private TextView textView;

    public void getRefreshFragment(String user_id) {


    }

    public static final String MY_IMG = "title";
    public static final String MY_TITLE_KEY = "title";
    public static final String MY_NUM_KEY = "num";
    public static final String MY_COLOR_KEY = "color";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtilities._Log(CommonUtilities.logs.e,"oncreate","=inside");
        // Without arguments the defaults are 0, Color.BLACK and "no title".
        mNum = getArguments() != null ? getArguments().getInt(MY_NUM_KEY) : 0;
        mColor = getArguments() != null ? getArguments().getInt(MY_COLOR_KEY) : Color.BLACK;
        mTitle = getArguments() != null ? getArguments().getString(MY_TITLE_KEY) : "no title";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtilities._Log(CommonUtilities.logs.e,"oncreateview","=inside");
         v = inflater.inflate(R.layout.gk_fragment, container, false);
         v.setBackgroundColor(Color.BLACK);
         logo=(ImageView)v.findViewById(R.id.logo);
         // Glide loads the image in the background and places it in the logo view when it arrives,
         // tied to the activity's lifecycle.
         Glide.with(getActivity()).load("http://www.learning-portal.example/india/images/current-affairs.png").into(logo);

         textView = (TextView)v.findViewById(R.id.textview);
        // For example, num 2 and title "Quiz" give the text "Page 2 Quiz".
        textView.setText("Page "+ mNum+" "+mTitle);
         return v;
    }

}
