/*
 * Binds a list of leave records to RecyclerView rows and passes row taps to an optional
 * ClickListener. onCreateViewHolder inflates one leave_record_row_profile row, and MyViewHolder
 * looks up its four text views once. onBindViewHolder then fills them from the record at that
 * position and picks a badge background and text colour from the record's numeric status. The
 * adapter reads the caller's list directly, so getItemCount and binding always reflect its current
 * contents.
 */
package com.telranix.android.sealink.userprofile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.LeaveStatusBean;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class ProfileLeaveRecordAdapter extends RecyclerView.Adapter<ProfileLeaveRecordAdapter.MyViewHolder> {

   /**
    * Held by reference, not copied; a caller that changes it must call one of the notify methods
    * so the rows are rebound.
    */
   public List<LeaveStatusBean> list;

    Context context;
    LayoutInflater inflater;

    public ProfileLeaveRecordAdapter(Context context, List<LeaveStatusBean> list) {
        this.context = context;
        this.list = list;
        // The inflater is built once here from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ProfileLeaveRecordAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to it.
        View view = inflater.inflate(R.layout.leave_record_row_profile, parent, false);
        return new ProfileLeaveRecordAdapter.MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.batchName.setText(list.get(position).getBatch_name());
        holder.date.setText(list.get(position).getFromdate()+" - "+list.get(position).getTodate());
        holder.status.setText(list.get(position).getStatus());
        holder.monthName.setText(list.get(position).getMonthName());

        // Status values 0, 1 and 2 each set both the month badge background and the status colour.
        // Any other value sets neither, so a recycled holder keeps the styling of the record it
        // showed before.
        if(list.get(position).getStatusVal() == 0)
        {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));

        }else if(list.get(position).getStatusVal() == 1)
        {
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));

        }else if(list.get(position).getStatusVal() == 2)
        {
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }
        // The fonts are applied again on every bind rather than once in the holder.
        CommonUtilities.setTypeface(context, holder.batchName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.monthName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView batchName,date,status,monthName;

        public MyViewHolder(View itemView) {
            super(itemView);
            batchName = itemView.findViewById(R.id.batch_name);
            date = itemView.findViewById(R.id.date);
            monthName = itemView.findViewById(R.id.monthName);
            status = itemView.findViewById(R.id.status);
            // The listener field is read at click time, so setClickListener works whether it is
            // called before or after the rows exist. getAdapterPosition gives the row's current
            // position, which can be RecyclerView.NO_POSITION (-1) if the item was removed before
            // layout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clickListener != null) {
                        clickListener.leaveRecordItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * Null until setClickListener is called; while it is null, taps are ignored.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener recyclerItemClick) {
        this.clickListener = recyclerItemClick;
    }

    public interface ClickListener {
        void leaveRecordItemClicked(View v, int position);
    }

}
