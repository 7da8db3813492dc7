/*
 * Supplies leave records to a list widget, one row per LeaveStatusBean, showing batch name,
 * from–to date range, status text and month name. getView reuses convertView when one is passed
 * in. It keeps the row's TextViews in a ViewHolder stored as the view's tag, so findViewById runs
 * only when a row is inflated. statusVal 0, 1 or 2 picks a badge drawable for the month and a
 * colour for the status text.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.LeaveStatusBean;

import java.util.ArrayList;

public class LeaveAdapter extends BaseAdapter {


    Context context;
    LayoutInflater inflater;
    ArrayList<LeaveStatusBean> data;

    public LeaveAdapter(Context cxt, ArrayList<LeaveStatusBean> arryList) {
        context = cxt;
        data = arryList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The position serves as the id, so ids do not stay tied to a record when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.leave_record_row, parent, false);
            holder = new ViewHolder();

            holder.batchName = (TextView) view
                    .findViewById(R.id.batch_name);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.monthName = (TextView) view.findViewById(R.id.monthName);
            holder.status = (TextView) view.findViewById(R.id.status);
            // The tag carries the holder, so a recycled row reaches its TextViews without looking
            // them up again.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.batchName.setText(data.get(position).getBatch_name());
        // The date shows as "from - to": fromdate "01 Jan" and todate "03 Jan" become "01 Jan - 03
        // Jan".
        holder.date.setText(data.get(position).getFromdate() + " - " + data.get(position).getTodate());
        holder.status.setText(data.get(position).getStatus());
        holder.monthName.setText(data.get(position).getMonthName());

        // For a statusVal other than 0, 1 or 2, nothing is set here, so a recycled row keeps the
        // badge and text colour of the record it last showed.
        if(data.get(position).getStatusVal()==0) {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));
        }else if(data.get(position).getStatusVal()==1){
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));
        }else if(data.get(position).getStatusVal()==2){
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }

        return view;
    }

    static class ViewHolder {
        TextView batchName;
        TextView date;
        TextView monthName;
        TextView status;
    }
}
