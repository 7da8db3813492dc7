/*
 * Shows sub-courses as a single-selection list. The selected row draws its icon border, icon and
 * name in white and shows its marker view, while the other rows use the unselected color. The
 * adapter keeps the selected position and the three views of the last selected row. A click
 * reports the row to the listener, unstyles the old views through setSelection, restyles the
 * clicked row at once, then rebinds every row with notifyDataSetChanged, which restyles all rows
 * from selectedPos. add resets the selection to the first row, and the icon glyph cycles through
 * three string resources.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.SubCourseModel;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class New_SubCoursesAdapter extends RecyclerView.Adapter<New_SubCoursesAdapter.MyViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before add supplies a list.
     */
    private List<SubCourseModel> subcoursemodel = new ArrayList<>();
    private OnSubCatClickListener onSubCatClickListener;

    //Track Current and old selected item here.
    private int selectedPos = 0;
    /**
     * These are the views of the row last styled as selected, which setSelection unstyles when
     * another row is picked. They stay null until row 0 is bound or a row is clicked.
     */
    private TextView old_tvSubCatIc;
    private TextView old_tvSubCat;
    private View old_vSubCatSelected;
    private final TextView old_topicName = null;
    /**
     * Passed back unchanged to the listener with every click.
     */
    private String courses_id;

    //Strings resources ints here.
    private final int[] textIcon = new int[]
            {R.string.category_one_icon, R.string.category_two_icon, R.string.category_three_icon};

    /**
     * Swaps the list and moves the selection back to row 0 without notifying, so the caller
     * refreshes the list. The saved old views are kept until row 0 is bound again.
     */
    public void add(List<SubCourseModel> subcoursemodel, String courses_id) {
        this.subcoursemodel = subcoursemodel;
        this.courses_id = courses_id;
        selectedPos = 0;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_category_sub_cat_row, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final SubCourseModel subCourseData = subcoursemodel.get(position);

        // Cycles through three glyphs by position: row 4 uses index 4 % 3 = 1, the second icon.
        holder.tvSubCatIc.setText(holder.itemView.getContext()
                .getResources().getString(textIcon[position % 3]));

        holder.topicName.setText(subCourseData.getSubCourseName());

        // mutate gives this row's background its own drawable state, so changing its color and
        // stroke does not spill into other rows that load the same resource. The cast throws if
        // the background is not a GradientDrawable.
        GradientDrawable border =
                (GradientDrawable) holder.tvSubCatIc.getBackground().mutate();
        border.setColor(ContextCompat
                .getColor(holder.itemView.getContext(), android.R.color.transparent));

        // Row 0 is the default selection after add, so binding it records its views as the old
        // ones for the first click to unstyle.
        if(position==0){
            old_tvSubCatIc = holder.tvSubCatIc;
            old_tvSubCat = holder.topicName;
            old_vSubCatSelected = holder.vSubCatSelected;
        }

        // Every bind restyles the row from selectedPos, which also clears selected styling left on
        // a recycled holder.
        if (selectedPos == position) {
            border.setStroke(2, ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.white));

            holder.tvSubCatIc.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.topicName.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
        }
        else{
            border.setStroke(2, ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));

            holder.tvSubCatIc.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.topicName.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.vSubCatSelected.setVisibility(View.INVISIBLE);
        }

        // The listener runs before the selection changes, so selectedPos still holds the previous
        // row during onSubCatAction. position is the value captured at this bind and is renewed
        // when notifyDataSetChanged rebinds the row.
        holder.itemView.setOnClickListener(v -> {
            onSubCatClickListener.onSubCatAction(v, position, subCourseData,courses_id);

            setSelection(position, holder.tvSubCatIc, holder.topicName, holder.vSubCatSelected,
                    holder.itemView.getContext());

            //Set it now only.
            border.setStroke(2, ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.white));

            holder.tvSubCatIc.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.topicName.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);

            // Rebinds every row, so each one is styled again from the new selectedPos.
            notifyDataSetChanged();
        });
    }
    @Override
    public int getItemCount() {
        return subcoursemodel.size();
    }

    //Set the selection according to click.
    @SuppressLint("LogNotTimber")
    public void setSelection(int newPos, TextView newTvSubCatIc, TextView newTvSubCat,
                             View newVSubCatSelected, Context context) {

        // The old views are unstyled only when all three are known and a different row was
        // clicked. Clicking the selected row again just refreshes the saved views. Any exception
        // while restyling, such as a background that is not a GradientDrawable, is logged and the
        // selection still moves.
        if (old_tvSubCatIc != null && old_tvSubCat != null && old_vSubCatSelected != null) {

            if (newPos != selectedPos) {

                try{
                    //Unselect the Old one
                    GradientDrawable border =
                            (GradientDrawable) old_tvSubCatIc.getBackground();
                    border.setColor(
                            ContextCompat.getColor(context, android.R.color.transparent));
                    border.setStroke(2, ContextCompat
                            .getColor(context, R.color.sub_cat_unselected));

                    old_tvSubCatIc.setTextColor(
                            ContextCompat.getColor(context, R.color.sub_cat_unselected));
                    old_tvSubCat.setTextColor(
                            ContextCompat.getColor(context, R.color.sub_cat_unselected));
                    old_vSubCatSelected.setVisibility(View.GONE);

                }catch (Exception e){
                    CommonUtilities._Log(CommonUtilities.logs.e,"MARLOWE",e.getMessage());
                }


            }
        }

        // Runs whether or not the old views were restyled, so the clicked row always becomes the
        // tracked selection.
        old_tvSubCatIc = newTvSubCatIc;
        old_tvSubCat = newTvSubCat;
        old_vSubCatSelected = newVSubCatSelected;
        selectedPos = newPos;
    }

    public void setClickListener(OnSubCatClickListener onSubCatAction) {
        this.onSubCatClickListener = onSubCatAction;
    }

    public interface OnSubCatClickListener {
        void onSubCatAction(View v, int position, SubCourseModel subCourseModel, String courses_id);
    }

    /**
     * Static, so it holds only its three views and reaches no adapter state.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSubCatIc;
        private final TextView topicName;
        private final View vSubCatSelected;

        public MyViewHolder(View v) {
            super(v);
            tvSubCatIc = v.findViewById(R.id.tv_sub_cat_ic);
            topicName = v.findViewById(R.id.tv_sub_cat);
            vSubCatSelected = v.findViewById(R.id.v_sub_cat_selected);



        }
    }

}
