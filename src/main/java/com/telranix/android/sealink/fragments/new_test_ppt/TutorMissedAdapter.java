/*
 * Binds a list of test beans to rows of the tutor_assigned_row layout. Each row shows a badge with
 * the test's first letter, coloured by test level, and then one of two things: a request-status
 * area when missedTests is set, or a button shown only for status 2. Items arrive one at a time
 * through addItem, or as a whole new list through animateTo, which removes, inserts and moves rows
 * in that order so RecyclerView can animate each step. Button taps go to the registered
 * ClickListener with the holder's position at tap time.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;

import java.util.ArrayList;
import java.util.List;

public class TutorMissedAdapter extends RecyclerView.Adapter<TutorMissedAdapter.ViewHolder> {
    Context context;
    LayoutInflater inflater;
    ClickListener listener;
    /**
     * Public because the owning fragment clears it directly before reloading page 1; it is the
     * list every bind and count reads.
     */
    public List<TutorAssignedBean> list = new ArrayList<>();
    /**
     * Chooses the row mode in onBindViewHolder: true shows the request status, false shows the
     * take-test button by status.
     */
    boolean missedTests;

    public TutorMissedAdapter(Context context, List<TutorAssignedBean> list, boolean missedTests) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.missedTests = missedTests;
    }

    public TutorMissedAdapter(Context context, boolean missedTests) {
        this.context = context;
        this.missedTests = missedTests;
        inflater = LayoutInflater.from(context);
    }

    /**
     * notifyDataSetChanged rebinds every row on each single add, so appending a page of n items
     * triggers n full refreshes.
     */
    public void addItem(TutorAssignedBean item) {
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tutor_assigned_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // An empty name falls back to "R"; otherwise the first character is used, e.g. "Algebra"
        // gives "A".
        holder.circle.setText(list.get(position).getTest_name().isEmpty() ? "R" : list.get(position).getTest_name().charAt(0) + "");
        if (list.get(position).isSubjectiveTest == 1) {
            // Levels 0 and 1 are purple and 3 is orange; 2 and any other value fall to maroon
            // because default shares the case 2 label. Case 3 still matches before default.
            switch (list.get(position).getTest_level()) {
                case 0:
                case 1:
                    holder.circle.setBackgroundResource(R.drawable.rectangle_purple_tests);
                    break;
                case 2:
                default:
                    holder.circle.setBackgroundResource(R.drawable.rectangle_maroon_tests);
                    break;
                case 3:
                    holder.circle.setBackgroundResource(R.drawable.rectangle_orange_tests);
                    break;
            }
            holder.tv_title.setText(list.get(position).getTest_name() + " (Subjective)");
            holder.tv_score.setVisibility(View.VISIBLE);
            // total_time is split as seconds, e.g. 3725 gives second 5, then 62 whole minutes, so
            // minutes 2 and hours 1, shown as "1 hour 2 mins"; under an hour only "N mins" is
            // shown.
            int min_time = list.get(position).getTotal_time();
            int second = min_time % 60;
            min_time = min_time / 60;
            int minutes = min_time % 60;
            int hours = min_time / 60;

            holder.tv_date.setText(list.get(position).getAdded_date());
            String min = hours > 0 ? hours + " hour " + minutes + " mins" : minutes + " mins";
            holder.tv_score.setText("Max Score :" + list.get(position).getMax_score() + " | Ques " + list.get(position).getTot_ques() + " | Time " + min);
        } else {
            switch (list.get(position).getTest_level()) {
                case 0:
                case 1:
                    holder.circle.setBackgroundResource(R.drawable.circle_purple_tests);
                    break;
                case 2:
                default:
                    holder.circle.setBackgroundResource(R.drawable.circle_maroon_tests);
                    break;
                case 3:
                    holder.circle.setBackgroundResource(R.drawable.circle_orange_tests);
                    break;
            }
            holder.tv_title.setText(list.get(position).getTest_name());
            holder.tv_date.setText(list.get(position).getAdded_date());
            // Objective rows hide the date line entirely when added_date is empty, rather than
            // leaving a blank gap.
            holder.tv_date.setVisibility(list.get(position).getAdded_date().isEmpty() ? View.GONE : View.VISIBLE);
            holder.tv_score.setVisibility(View.GONE);
            holder.upcoming.setVisibility(View.GONE);
        }
        if (missedTests) {
            // test_requested maps 0 to a "Request Test" button, and 1, 2 and 3 to coloured
            // "Requested", "Accepted" and "Rejected" text; any other value changes neither view.
            if (list.get(position).getTest_requested() == 0) {
                holder.take_test_btn.setVisibility(View.VISIBLE);
                holder.take_test_btn.setText("Request Test");
                holder.take_test_text.setVisibility(View.GONE);
            } else if (list.get(position).getTest_requested() == 1) {
                holder.take_test_btn.setVisibility(View.GONE);
                holder.take_test_text.setVisibility(View.VISIBLE);
                holder.take_test_text.setText("Requested");
                holder.take_test_text.setTextColor(Color.parseColor("#d6ae3b"));
            } else if (list.get(position).getTest_requested() == 2) {
                holder.take_test_btn.setVisibility(View.GONE);
                holder.take_test_text.setVisibility(View.VISIBLE);
                holder.take_test_text.setText("Accepted");
                holder.take_test_text.setTextColor(Color.parseColor("#5ebe6e"));/*green*/
            } else if (list.get(position).getTest_requested() == 3) {
                holder.take_test_btn.setVisibility(View.GONE);
                holder.take_test_text.setVisibility(View.VISIBLE);
                holder.take_test_text.setText("Rejected");
                holder.take_test_text.setTextColor(Color.parseColor("#ff0000"));/*red*/
            }
        } else {
            // Outside the missed-tests mode the button is the only status cue, visible just for
            // status 2.
            holder.take_test_btn.setVisibility(list.get(position).getStatus() == 2 ? View.VISIBLE : View.GONE);
        }
        holder.take_test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition is read at tap time rather than using the bound position,
                    // so rows moved or removed after binding still report where they are now.
                    listener.ItemClicked(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once per inflated row so binds only set their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView circle, tv_title, tv_score, tv_date, take_test_text;
        Button take_test_btn, upcoming;

        public ViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.circle);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_score = itemView.findViewById(R.id.tv_score);
            tv_date = itemView.findViewById(R.id.tv_date);
            take_test_text = itemView.findViewById(R.id.take_test_text);
            take_test_btn = itemView.findViewById(R.id.take_test_btn);
            upcoming = itemView.findViewById(R.id.upcoming);
        }
    }

    public interface ClickListener {
        void ItemClicked(View v, int position);
    }

    /**
     * Removing first and then inserting at toPosition keeps the list the same size; toPosition is
     * an index into the list after the removal.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final TutorAssignedBean model = list.remove(fromPosition);
        list.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Order matters here. Removals run first so that additions can insert at their target index,
     * and moves run last to fix the remaining order. Example: [A,B,C] to [C,A,D] removes B,
     * inserts D at 2 to give [A,C,D], then moves A from 0 to 1 to give [C,A,D]. Matching uses the
     * bean's equals through contains and indexOf.
     */
    public void animateTo(List<TutorAssignedBean> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public TutorAssignedBean removeItem(int position) {
        final TutorAssignedBean model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void applyAndAnimateRemovals(List<TutorAssignedBean> newModels) {
        // Walks from the end so that removing index i never shifts the indexes still to be
        // checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            final TutorAssignedBean model = list.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TutorAssignedBean> newModels) {
        // After removals every item before index i in newModels is already present, so the list
        // size is at least i and the insert index stays valid.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final TutorAssignedBean model = newModels.get(i);
            if (!list.contains(model)) {
                addItem1(i, model);
            }
        }
    }

    public void addItem1(int position, TutorAssignedBean model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateMovedItems(List<TutorAssignedBean> newModels) {
        // Walking from the end places the later items first; each move puts the model at its final
        // index.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final TutorAssignedBean model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
