/*
 * Shows one row per product, with its name, a one-character coloured label and a test count whose
 * number is bold. Row taps go to the ClickListener registered through SetClickListener, if there
 * is one, with the row's adapter position.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.models.ProductListHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

// This class shows the exam levels/subcategories of the selected Course
public class SubcategoriesTopicsAdapter extends RecyclerView.Adapter<SubcategoriesTopicsAdapter.MyViewHolder> {

    /**
     * Product rows in display order, indexed by adapter position.
     */
    List<ProductListHandler> mModels;
    Context context;
    /**
     * Stays null until SetClickListener is called, and row taps are ignored while it is null.
     */
    ClickListener clickListener;


    /**
     * Keeps the given list itself, so the caller owns it and must notify the adapter after
     * changing it.
     */
    public SubcategoriesTopicsAdapter(Context context, List<ProductListHandler> models_list) {
        this.context = context;
        mModels = models_list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exam_lvl_id_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.topicName.setText(mModels.get(position).getProductName());
        try{
        // Uses the first character if it is a letter, otherwise the second. "Level 2" gives "L"
        // and "1Basic" gives "B". A name that is too short throws, the exception is caught, and
        // the label keeps whatever text it had.
        if (Character.isLetter(mModels.get(position).getProductName().charAt(0))){
            holder.txt_level.setText(mModels.get(position).getProductName().substring(0,1));
        }else{
            holder.txt_level.setText(mModels.get(position).getProductName().charAt(1)+"");
        }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Setting the Background for the level name label
        switch (position % 6) {
            case 0:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;

        }

        String count = ""+mModels.get(position).getTotalTests();

        String txtCount = count;

        // Only counts above 1 take the plural, so 0 gives "0 Test" and 3 gives "3 Tests". A count
        // string that is not an integer throws here, since nothing catches it.
        if(Integer.parseInt(count)>1) {
            txtCount+=" Tests";
        }
        else
            txtCount+=" Test";

        // Only the number is shown in bold
        Spannable sb = new SpannableString(txtCount);
        // The span covers only the digits, so in "12 Tests" characters 0 to 2 are bold.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.testCounts.setText(sb);

        // Setting the TYPEFACE of the TextViews
        holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,Typeface.NORMAL);

    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * The holder reads the field when a row is tapped, so a listener set after binding still
     * receives the taps.
     */
    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews topicName, testCounts, attemptCount, attemptIcon, txt_level;
        RelativeLayout row;

        public MyViewHolder(View itemView) {
            super(itemView);

            topicName = itemView.findViewById(R.id.exam_levels_name);
            testCounts = itemView.findViewById(R.id.test_count);
            attemptCount = itemView.findViewById(R.id.attempt_count);
            attemptIcon = itemView.findViewById(R.id.attempt_icon);
            txt_level = itemView.findViewById(R.id.txt_level);

            row = itemView.findViewById(R.id.mRow);
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed
            // before the tap.
            row.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.ItemClicked(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callback for row taps, given the tapped view and its adapter position.
     */
    public interface ClickListener {

        void ItemClicked(View v, int pos);

    }
}
