/*
 * Shows one row per monthly attendance entry in a RecyclerView, with the month name and percentage
 * text of each entry. The inflater is obtained once in the constructor and reused for every row,
 * and binding reads the list element at the row's position.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.MonthlyAttendanceHandler;

import java.util.List;

public class MonthlyAttendanceAdapter extends RecyclerView.Adapter<MonthlyAttendanceAdapter.viewHolder> {
    Context context;
    List<MonthlyAttendanceHandler> handler;
    LayoutInflater inflater;

    public MonthlyAttendanceAdapter(Context context, List<MonthlyAttendanceHandler> handler_) {
        this.context = context;
        this.handler = handler_;
        // Fetches the inflater as a system service from the given context, which must therefore
        // not be null.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public MonthlyAttendanceAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_monthly_attendance_list_row, parent, false);
        return new MonthlyAttendanceAdapter.viewHolder(view);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        // Each bind overwrites both texts, so recycled rows never show stale values.
        holder.month_name.setText(handler.get(position).getMonth_name());
        holder.percentage.setText(handler.get(position).getPercentage());

    }

    @Override
    public int getItemCount() {
        return handler.size();
    }

    /**
     * Item ids equal positions, so an id follows the slot, not the entry, when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the month and percentage TextViews found in the inflated row.
     */
    static class viewHolder extends RecyclerView.ViewHolder {
        TextView month_name;
        TextView percentage;

        public viewHolder(View itemView) {
            super(itemView);

            month_name = (TextView) itemView.findViewById(R.id.month_name);
            percentage = (TextView) itemView.findViewById(R.id.percentile);

        }
    }

}
