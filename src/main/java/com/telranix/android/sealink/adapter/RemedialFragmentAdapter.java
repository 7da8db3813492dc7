package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.RemedialListHandler;

import java.util.List;

/**
 * Remedial tests for weak topics: name, weak topics, questions and time, and a button to take the test.
 * type 0: the remedial tests of a category (RemedialFragment); type 1: the tests under a scorecard, where a test
 * already taken (ttakenid set) opens its analysis.
 */
public class RemedialFragmentAdapter extends RecyclerView.Adapter<RemedialFragmentAdapter.CustomViewHolder> {
    private final List<RemedialListHandler> data;
    private final LayoutInflater inflater;
    private final int type;
    private ClickListener clickListener;

    public interface ClickListener {
        void ItemClicked(View v, int position);

        void ItemClicked2(View v, int position);
    }

    public RemedialFragmentAdapter(Context context, List<RemedialListHandler> data, int type) {
        this.data = data;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(inflater.inflate(R.layout.remedial_test_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        RemedialListHandler row = data.get(position);
        holder.testName.setText(row.getTest_name());
        holder.weakTopics.setText(row.getWeak_topics());
        holder.questions.setText(row.getTotal_questions() + " Questions");
        holder.time.setText(row.getTotal_time() + " min(s)");
        boolean taken = type == 1 && row.getTtakenid() != null && !row.getTtakenid().isEmpty() && !row.getTtakenid().equals("0");
        holder.start.setText(taken ? R.string.remedial_view_analysis : R.string.remedial_take_test);
        holder.start.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.ItemClicked(v, holder.getAdapterPosition());
            }
        });
        holder.weakTopics.setOnClickListener(v -> {
            holder.weakTopics.setMaxLines(holder.weakTopics.getMaxLines() == 2 ? Integer.MAX_VALUE : 2);
            if (clickListener != null) {
                clickListener.ItemClicked2(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView testName, weakTopics, questions, time;
        Button start;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            testName = itemView.findViewById(R.id.remedial_test_name);
            weakTopics = itemView.findViewById(R.id.remedial_weak_topics);
            questions = itemView.findViewById(R.id.remedial_total_questions);
            time = itemView.findViewById(R.id.remedial_total_time);
            start = itemView.findViewById(R.id.remedial_start);
        }
    }
}
