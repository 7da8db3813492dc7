/*
 * Renders exam levels as selectable rows, each with a cycling icon and a name, and draws one
 * selected row in white while the rest use the unselected colour. add() replaces the data and
 * picks the starting selection: index 0, or, on the notification path, the row whose id matches
 * examLevelId. A tap first reports the row to the listener. setSelection() then greys the
 * previously remembered views and stores the tapped row's views and index. Finally
 * notifyDataSetChanged() rebinds every row from selectedPos.
 */
package com.telranix.android.sealink.taran.new_category_design_1.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_ExamLevelHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;

public class New_CategoryExamLevelAdapter extends RecyclerView.Adapter<New_CategoryExamLevelAdapter.MyViewHolder> {

    /**
     * Views of the row last marked selected, kept across binds so setSelection can grey them
     * directly; since holders are recycled they may by then show another row.
     */
    private TextView old_tvSubCatIc, old_tvSubCat;
    private View old_vSubCatSelected;
    private ArrayList<New_ExamLevelHandler.ExamLevel> list = new ArrayList<>();
    /**
     * Index of the highlighted row; onBindViewHolder compares each position against it to choose
     * white or unselected styling.
     */
    private int selectedPos;
    private final int[] textIcon = new int[]{
            R.string.category_one_icon,
            R.string.category_two_icon,
            R.string.category_three_icon
    };
    /**
     * When true, binding position 0 does not record its views as the old selection, because the
     * preselected row may be elsewhere.
     */
    private boolean isnotifaction;
    private String examLevelId;

    public New_CategoryExamLevelAdapter(boolean isnotifaction, String examLevelId) {
        this.isnotifaction = isnotifaction;
        this.examLevelId = examLevelId;
    }

    /**
     * Does not notify the adapter, so the caller must refresh it afterwards. If several rows match
     * examLevelId the last one wins, and with no match selectedPos stays 0.
     */
    public void add(ArrayList<New_ExamLevelHandler.ExamLevel> list, boolean isnotifaction, String examLevelId) {
        this.list = list;
        this.isnotifaction = isnotifaction;
        this.examLevelId = examLevelId;
        Log.e("taatat", examLevelId + " " + isnotifaction);
        selectedPos = 0;
        if (isnotifaction) {
            for (int i = 0; i < this.list.size(); i++) {
                if (this.list.get(i).getExam_level_id().equals(examLevelId))
                    selectedPos = i;
            }
        }

    }
  /* WHEN OPENED FROM A NOTIFICATION, THE SUBCAT MATCHING examLevelId IS SELECTED BY DEFAULT,
    OTHERWISE THE FIRST SUBCAT IS SELECTED */


    public interface OnSubCatItemClickListener {
        void examLevelItemClicked(View view, int position,String examLevelId);
    }

    /**
     * Must be set through setClickListener before any row is tapped, because the click handler
     * calls it without a null check.
     */
    OnSubCatItemClickListener onSubCatItemClickListener;

    @NonNull
    @Override
    public New_CategoryExamLevelAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new New_CategoryExamLevelAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_sub_cat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull New_CategoryExamLevelAdapter.MyViewHolder holder, int position) {

        New_ExamLevelHandler.ExamLevel sub_cat = this.list.get(position);

        // Icons repeat every three rows: position 4 gives 4 % 3 = 1, the second icon.
        holder.tvSubCatIc.setText(holder.itemView.getContext().getResources().getString(textIcon[position % 3]));

        holder.tvSubCat.setText(sub_cat.getExam_level_name());

        // mutate() gives this row its own drawable, so stroke and colour changes do not spread to
        // other rows sharing the same background state.
        GradientDrawable stroke = (GradientDrawable) holder.tvSubCatIc.getBackground().mutate();
        stroke.setColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent));

        // Outside the notification path, binding position 0 records its views as the old
        // selection, matching add()'s default of selectedPos 0, so the first tap on another row
        // can grey it.
        boolean is_first_pos = position == 0;
        if (!isnotifaction) {
            if (is_first_pos) {
                old_tvSubCatIc = holder.tvSubCatIc;
                old_tvSubCat = holder.tvSubCat;
                old_vSubCatSelected = holder.vSubCatSelected;
            }
        }
        if (selectedPos == position) {
            stroke.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.white));

            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
        } else {
            stroke.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.vSubCatSelected.setVisibility(View.INVISIBLE);
        }

        // The lambda captures the position from this bind, and the notifyDataSetChanged call at
        // its end rebinds rows so the captured values are refreshed.
        holder.itemView.setOnClickListener(v -> {
            CommonUtilities._Log(CommonUtilities.logs.e, "TARANDEEP", "" + position);
            this.onSubCatItemClickListener.examLevelItemClicked(v, position,sub_cat.getExam_level_id());
            // Runs while selectedPos still holds the previous index, so the pos != selectedPos
            // check in setSelection can tell a new row from a repeat tap.
            setSelection(position, holder.tvSubCatIc, holder.tvSubCat, holder.vSubCatSelected, holder.itemView.getContext());
            stroke.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.white));

            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
            // Rebinds every row so onBindViewHolder repaints all of them from the new selectedPos.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSubCatIc;
        private final TextView tvSubCat;
        private final View vSubCatSelected;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubCatIc = itemView.findViewById(R.id.tv_sub_cat_ic);
            tvSubCat = itemView.findViewById(R.id.tv_sub_cat);
            vSubCatSelected = itemView.findViewById(R.id.v_sub_cat_selected);
        }
    }

    /**
     * Greys the remembered views only when all three exist and the position differs, so tapping
     * the selected row again skips it. It then always stores the given views and position. The old
     * indicator is hidden with GONE until the next bind sets it to INVISIBLE.
     */
    public void setSelection(int pos, TextView tvSubCatIc, TextView tvSubCat, View vSubCatSelected, Context context) {
        if (old_tvSubCatIc != null && old_tvSubCat != null && old_vSubCatSelected != null && pos != selectedPos) {
            try {
                // Any exception inside this block is only logged, and the new selection is still
                // stored below.
                GradientDrawable old_strok = (GradientDrawable) old_tvSubCatIc.getBackground();
                old_strok.setColor(ContextCompat.getColor(context, android.R.color.transparent));
                old_strok.setStroke(2, ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_tvSubCatIc.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_tvSubCat.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_vSubCatSelected.setVisibility(View.GONE);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "TARANDEEP", e.getMessage());
            }
        }
        old_tvSubCatIc = tvSubCatIc;
        old_tvSubCat = tvSubCat;
        old_vSubCatSelected = vSubCatSelected;
        selectedPos = pos;
    }
    public void setClickListener(OnSubCatItemClickListener onSubCatItemClickListener) {
        this.onSubCatItemClickListener = onSubCatItemClickListener;
    }
}
