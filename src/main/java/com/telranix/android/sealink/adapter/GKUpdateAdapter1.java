/*
 * Shows general-knowledge updates as one list that mixes section headers with update rows. The
 * constructor scans the list once and records in checkList which entries carry a header object.
 * getItemViewType, onCreateViewHolder, MyViewHolder and onBindViewHolder all branch on that same
 * flag. Header rows inflate gklistheader and show the header title; item rows inflate gk_list_row1
 * and show the title with a coloured first-letter badge. Item taps reach the ClickListener with
 * the adapter position.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.models.GkUpdatesHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class GKUpdateAdapter1 extends RecyclerView.Adapter<GKUpdateAdapter1.MyViewHolder> {
    Context mContext;
    List<GkUpdatesHandler> arrgkupdatehandler;
    /**
     * Runs parallel to arrgkupdatehandler: entry i is true when item i has a header object. Both
     * lists are read by the same position, so they must stay the same length; checkList is filled
     * only in the constructor.
     */
    List<Boolean> checkList = new ArrayList<>();
    ClickListener clickListener;
    LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public GKUpdateAdapter1(Context context, List<GkUpdatesHandler> gk_list) {
        mContext = context;
        arrgkupdatehandler = gk_list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, items [header, update, update] give checkList [true, false, false], so
        // position 0 becomes a separator row and positions 1 and 2 become item rows.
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
        // This first inflation is replaced in both switch cases, so the view type decides which
        // layout the holder actually gets.
        View view = mInflater.inflate(R.layout.gk_list_row1, parent, false);
        switch (viewType) {
            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.gk_list_row1, parent, false);
                break;
            case TYPE_SEPARATOR:
                view = mInflater.inflate(R.layout.gklistheader, parent, false);
                break;
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // This flag matches the one getItemViewType returned. The header branch therefore gets a
        // holder with categoryheading filled in, and the item branch one with gk_heading_txt and
        // txt_heading; the other fields of each holder stay null.
        if (checkList.get(position)) {
            holder.categoryheading.setText(arrgkupdatehandler.get(position).getHearderdataobject().getTitle());
            holder.categoryheading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        } else {
            holder.gk_heading_txt.setText(arrgkupdatehandler.get(position).getTitle());
            holder.gk_heading_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            // The badge is the first character of the title, so a title "Budget news" shows "B".
            holder.txt_heading.setText(arrgkupdatehandler.get(position).getTitle().charAt(0) + "");

            // The six strip colours repeat by list position, and header rows are counted too, so
            // the items at positions 1 and 7 share strip2.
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
        CustomTextviews gk_heading_txt, categoryheading, txt_heading;
        RelativeLayout container;
        LinearLayout linear_categoryheading;

        public MyViewHolder(View v, int viewType) {
            super(v);

            switch (viewType) {
                case TYPE_ITEM:
                    container = (RelativeLayout) v.findViewById(R.id.container);
                    gk_heading_txt = (CustomTextviews) v.findViewById(R.id.gk_heading);
                    txt_heading = (CustomTextviews) v.findViewById(R.id.txt_heading);
                    // Item rows report taps with their adapter position; header rows register no
                    // click handler.
                    v.setOnClickListener(view -> clickListener.ItemClicked(view, getAdapterPosition()));
                    break;
                case TYPE_SEPARATOR:
                    linear_categoryheading = (LinearLayout) v.findViewById(R.id.linear_categoryheading);
                    categoryheading = (CustomTextviews) v.findViewById(R.id.categoryheading);
                    // Header rows are given full width and wrap-content height in code, replacing
                    // the layout params from inflation.
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The header text colour is set once when the holder is created, since it does
                    // not change between binds.
                    categoryheading.setTextColor(Color.WHITE);
                    break;
            }
        }
    }


    public interface ClickListener {
        void ItemClicked(View v, int position);
    }

    public void setClickListener(ClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
