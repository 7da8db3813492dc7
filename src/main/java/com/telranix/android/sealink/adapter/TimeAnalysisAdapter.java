/*
 * Shows per-question timing rows in a RecyclerView, filling each row's question number, topic,
 * time text and thumbs icon from one TimeAnalysisHandler in the caller's list.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.TimeAnalysisHandler;

import java.util.List;

public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeViewHolder> {
    Context context;
    List<TimeAnalysisHandler> data;

    public TimeAnalysisAdapter(Context context, List<TimeAnalysisHandler> data) {
        this.context = context;
        this.data = data;
    }


    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_analysis_row, parent, false);
        return new TimeViewHolder(view);
    }




    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        // The number is joined to an empty string so setText gets text rather than an int that it
        // would treat as a resource id.
        holder.qno.setText(""+data.get(position).getQueNo());
        holder.topic_name.setText(data.get(position).getTopicNAme());
        holder.result.setText(data.get(position).getTime());
        // Visibility is reset first because rows are recycled: saved 0 shows thumbs down, 1 shows
        // thumbs up, and any other value hides the icon while keeping its space.
        holder.thumb.setVisibility(View.VISIBLE);
        if (data.get(position).getSaved() == 0) {
            holder.thumb.setImageResource(R.drawable.thumbs_down);
        }
        else if(data.get(position).getSaved() == 1)
            holder.thumb.setImageResource(R.drawable.thumbs_up);
        else
            holder.thumb.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder{
        TextView qno,topic_name,result;
        ImageView thumb ;
        public TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            qno = itemView.findViewById(R.id.ques_no);
            topic_name = itemView.findViewById(R.id.topic_name);
            result = itemView.findViewById(R.id.result);
            thumb = itemView.findViewById(R.id.thumbsup_icon);
        }
    }
}
