/*
 * Binds a list of leave records to rows of a RecyclerView, one row per list element. Each row
 * shows a date range, a status text, a batch name and a month label, and the record's numeric
 * status value picks a colored background for the month label and a matching text color for the
 * status. The adapter keeps the list it was given rather than a copy, so later changes to that
 * list show up only once the RecyclerView is notified.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.LeaveStatusBean;

import java.util.List;

public class LeaveStatusAdapter extends RecyclerView.Adapter<LeaveStatusAdapter.MyViewHolder> {
    /**
     * Backing list whose size drives getItemCount and whose elements are read by position on each
     * bind.
     */
    List<LeaveStatusBean> list;
    LayoutInflater inflater;

    public LeaveStatusAdapter(Context context, List<LeaveStatusBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View myview = inflater.inflate(R.layout.leave_record_row, parent, false);
        return new MyViewHolder(myview);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The range is built as "from - to", so a fromdate of A and a todate of B display as "A -
        // B".
        String date = list.get(position).getFromdate() + " - " + list.get(position).getTodate();
        String status = list.get(position).getStatus();
        String batch = list.get(position).getBatch_name();
        holder.leave_date.setText(date);
        holder.status.setText(status);
        holder.monthName.setText(list.get(position).getMonthName());
        holder.leave_batch.setText(batch);

        // Each status value picks a drawable and a color together. A value other than 0, 1 or 2
        // sets neither, so the row keeps whatever its reused view last showed.
        if (list.get(position).getStatusVal() == 0) {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));
        } else if (list.get(position).getStatusVal() == 1) {
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));
        } else if (list.get(position).getStatusVal() == 2) {
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four TextViews once per inflated row so that binding does no view searches.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView leave_date, status, leave_batch;
        TextView monthName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            leave_date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            leave_batch = itemView.findViewById(R.id.batch_name);
            monthName = itemView.findViewById(R.id.monthName);
        }
    }
}
