/*
 * Binds per-section result rows into a RecyclerView, each showing a section's name, score,
 * attempted/total questions and correct/wrong counts. The holder looks up the four text views
 * once, and onBindViewHolder fills them from the model at that position, working out the wrong
 * count itself.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.SectionwiseAnalysisHandler;

import java.util.List;

public class SectionwiseAnalysisAdapter extends RecyclerView.Adapter<SectionwiseAnalysisAdapter.CustomViewHolder> {
    List<SectionwiseAnalysisHandler> data;
    Context context;
    LayoutInflater inflater;

    public SectionwiseAnalysisAdapter(Context context, List<SectionwiseAnalysisHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.sectionwise_row, null);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        holder.sectionName.setText(data.get(position).getSec_name());
        holder.score.setText(data.get(position).getSec_score());
        holder.attemptTotalText.setText(data.get(position).getSec_attempt() + "/" + data.get(position).getSec_ques());
        // Attempt and correct counts arrive as strings and must parse as integers, or
        // Integer.parseInt throws NumberFormatException. Wrong is attempted minus correct, so
        // unanswered questions are not counted as wrong. For example, 8 attempted with 5 correct
        // displays 5/3.
        int wrong = Integer.parseInt(data.get(position).getSec_attempt()) - Integer.parseInt(data.get(position).getSec_correct());
        holder.correctWrongText.setText(data.get(position).getSec_correct() + "/" + wrong);
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in, which is held rather than copied.
        return data.size();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView sectionName, attemptTotalText, correctWrongText, score;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            sectionName = itemView.findViewById(R.id.section_name);
            attemptTotalText = itemView.findViewById(R.id.attempt_total);
            correctWrongText = itemView.findViewById(R.id.correct_wrong);
            score = itemView.findViewById(R.id.score);
        }
    }
}
