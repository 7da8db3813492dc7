/*
 * Shows general-knowledge updates as one list of section headers and update rows, where each
 * header also carries a "View All" link. The constructor builds checkList from which items have a
 * header object. getItemViewType, onCreateViewHolder, the holder and onBindViewHolder branch on it
 * to inflate gklistheader or gk_list_row. Item rows show the title and a one-character badge on
 * one of six strip colours chosen by position. Taps reach ClickListener.ItemClicked with the
 * adapter position, plus 2 for an item row or 1 for a View All link.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.models.GkUpdatesHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class GkUpdateAdapter extends RecyclerView.Adapter<GkUpdateAdapter.MyViewHolder> {
    Context mContext;
    List<GkUpdatesHandler> arrgkupdatehandler;
    List<Boolean> checkList = new ArrayList<>();
    ClickListener clickListener;
    LayoutInflater mInflater;
    /**
     * Set from the constructor. A value of 1 shows the View All link on header rows; any other
     * value hides it.
     */
    int ViewAllVisibilty;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public GkUpdateAdapter(Context context, List<GkUpdatesHandler> gk_list, int VAllvisibility) {
        mContext = context;
        arrgkupdatehandler = gk_list;
        ViewAllVisibilty = VAllvisibility;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Entry i of checkList is true when item i has a header object, so [header, update] gives
        // [true, false]. It is built once here and does not follow later changes to the list.
        for (int i = 0; i < arrgkupdatehandler.size(); i++) {
            if (arrgkupdatehandler.get(i).getHearderdataobject() != null) {
                checkList.add(true);
            } else {
                checkList.add(false);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.gk_list_row, parent, false);
        switch (viewType) {
            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.gk_list_row, parent, false);
                break;
            case TYPE_SEPARATOR:
                view = mInflater.inflate(R.layout.gklistheader, parent, false);
                break;
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if (checkList.get(position)) {
            holder.categoryheading.setText(arrgkupdatehandler.get(position).getHearderdataobject().getTitle());
            holder.categoryheading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            holder.categoryViewALl.setText("View All");
            holder.categoryViewALl.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            // Visibility is set in both branches, so a recycled header row cannot keep a state
            // from an earlier bind.
            if (ViewAllVisibilty == 1)
                holder.categoryViewALl.setVisibility(View.VISIBLE);
            else
                holder.categoryViewALl.setVisibility(View.GONE);
        } else {
            // numStr holds the title's first character, which decides the badge. Each regex checks
            // for an ASCII letter or digit, so "Quiz" shows "Q" from index 0, while "#Quiz" shows
            // "Q" taken from index 1.
            String numStr = arrgkupdatehandler.get(position).getTitle().charAt(0) + "";
            holder.gk_heading_txt.setText(arrgkupdatehandler.get(position).getTitle());
            holder.gk_heading_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            // Skip a leading symbol and show the next character instead
            if (numStr.matches(".*[a-z].*") || numStr.matches(".*[A-Z].*") || numStr.matches(".*[0-9].*")) {
                holder.txt_heading.setText(arrgkupdatehandler.get(position).getTitle().charAt(0) + "");
            } else {
                holder.txt_heading.setText(arrgkupdatehandler.get(position).getTitle().charAt(1) + "");
            }

            // Colour comes from the position modulo 6 and counts header rows too, so position 8
            // gets strip3.
            switch (position % 6) {
                case 0:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip1));
                    break;
                case 1:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip2));
                    break;
                case 2:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip3));
                    break;
                case 3:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip4));
                    break;
                case 4:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip5));
                    break;
                case 5:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip6));
                    break;
            }
            holder.txt_heading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return checkList.get(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return arrgkupdatehandler.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews gk_heading_txt, categoryheading, categoryViewALl, txt_heading;
        LinearLayout container;

        public MyViewHolder(View v, int viewType) {
            super(v);

            switch (viewType) {
                case TYPE_ITEM:
                    container = (LinearLayout) v.findViewById(R.id.container);
                    gk_heading_txt = (CustomTextviews) v.findViewById(R.id.gk_heading);
                    txt_heading = (CustomTextviews) v.findViewById(R.id.txt_heading);
                    // Item rows report taps with code 2, so a single ItemClicked can tell them
                    // apart from View All taps.
                    v.setOnClickListener(view -> clickListener.ItemClicked(view, getAdapterPosition(), 2));
                    break;
                case TYPE_SEPARATOR:
                    categoryheading = (CustomTextviews) v.findViewById(R.id.categoryheading);
                    categoryViewALl = (CustomTextviews) v.findViewById(R.id.categoryViewAll);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // On a header row, only the View All link is clickable; it reports code 1 with
                    // the header's position, and the rest of the header does not respond.
                    categoryViewALl.setOnClickListener(view -> clickListener.ItemClicked(view, getAdapterPosition(), 1));
                    break;
            }
        }
    }


    public interface ClickListener {
        /**
         * The third argument is 1 for a View All tap and 2 for an item-row tap, as set in
         * MyViewHolder.
         */
        void ItemClicked(View v, int position, int i);
    }

    public void setClickListener(ClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
