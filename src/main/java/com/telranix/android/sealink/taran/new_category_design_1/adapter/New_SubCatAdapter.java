/*
 * Binds a list of New_SubCatHandler items into RecyclerView rows that show each item's
 * sub-category name and highlight one selected row. The owner passes data in through add and
 * registers a listener through setClickListener. A click then goes from the row's handler to the
 * listener, then to setSelection, which restyles the previously highlighted TextView and records
 * the new position, and finally to a full rebind. selectedPos and old_topicName hold the shared
 * selection state, and onBindViewHolder reads selectedPos to choose each row's colours.
 */
package com.telranix.android.sealink.taran.new_category_design_1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_SubCatHandler;

import java.util.ArrayList;
import java.util.List;

public class New_SubCatAdapter extends RecyclerView.Adapter<New_SubCatAdapter.MyViewHolder> {

    private List<New_SubCatHandler> list;
    private OnSubCatClickListener onSubCatClickListener;
    /**
     * Index of the highlighted row. onBindViewHolder compares every bound position against it, and
     * add resets it to 0 so a new list starts with its first row selected.
     */
    private int selectedPos = 0;
    /**
     * TextView last styled as selected, which setSelection restores to the unselected colours. It
     * is set from whichever holder binds position 0 and from the clicked holder.
     */
    private TextView old_topicName = null;
    private String exam_level_id;

    public New_SubCatAdapter() {
        list = new ArrayList<>();
    }

    /**
     * Replaces the backing list by reference and stores the exam level id that is passed back on
     * clicks. It does not notify the adapter, so the caller must trigger a refresh afterwards for
     * the rows to change.
     */
    public void add(List<New_SubCatHandler> l, String exam_level_id) {
        this.list = l;
        this.exam_level_id = exam_level_id;
        selectedPos = 0;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_category_topic_list_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        New_SubCatHandler obj = list.get(position);
        holder.topicName.setText(obj.getSub_cat_name());
        // Background and text colour are both chosen from selectedPos on every bind, so a recycled
        // holder never keeps the highlight of the row it showed before.
        holder.topicName.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(),position == selectedPos ?R.drawable.category_topic_list_shape_selected:R.drawable.category_topic_list_shape));
        holder.topicName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),(position == selectedPos )?R.color.white:R.color.category_topic_selected_col));
        if (position == 0) {
            old_topicName = holder.topicName;
        }
        // setClickListener must have been called first, because the listener is invoked without a
        // null check. Example: with row 0 selected, clicking row 2 reports position 2,
        // setSelection restyles row 0's TextView and sets selectedPos to 2, and the rebind then
        // paints only row 2 as selected.
        holder.itemView.setOnClickListener(v -> {
            onSubCatClickListener.onSubCatAction(v, position, obj, exam_level_id);
            setSelection(position, holder.topicName,holder.itemView.getContext());
            holder.topicName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            holder.topicName.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.category_topic_list_shape_selected));
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView topicName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            topicName = itemView.findViewById(R.id.topic_name);

        }
    }

    /**
     * Skips restyling when the same position is clicked again or no view is remembered yet, but it
     * always records the new view and position.
     */
    public void setSelection(int position, TextView view,Context context) {
        if (old_topicName != null && position != selectedPos) {
            try {
                old_topicName.setTextColor(ContextCompat.getColor(context,R.color.category_topic_selected_col));
                old_topicName.setBackground(ContextCompat.getDrawable(context,R.drawable.category_topic_list_shape));
            } catch (Exception e) {

            }
        }
        old_topicName = view;
        selectedPos = position;
    }

    public interface OnSubCatClickListener {
        void onSubCatAction(View v, int pos, New_SubCatHandler obj, String exam_level_id);
    }

    public void setClickListener(OnSubCatClickListener onSubCatClickListener) {
        this.onSubCatClickListener = onSubCatClickListener;
    }

}
