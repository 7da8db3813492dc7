/*
 * Shows one row per batch with the batch name, the attendance percentage as text, and a progress
 * bar. The bar's drawable is chosen by percentage band: red, yellow or green. The three base
 * drawables are loaded once in the constructor and copied for each bind. Row taps go to an
 * optional ClickListener with the current adapter position.
 */
package com.telranix.android.sealink.userprofile.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.userprofile.bean.ProfileAttendanceHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class ProfileAttendanceAdapter extends RecyclerView.Adapter<ProfileAttendanceAdapter.MyViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * The public list is read directly by onBindViewHolder and getItemCount.
     */
    public List<ProfileAttendanceHandler> list = null;
    private ClickListener clickListener;
    /**
     * Index 0 is red, 1 is yellow and 2 is green; onBindViewHolder picks by these positions.
     */
    private final Drawable[] progressDrawables;



    public ProfileAttendanceAdapter(Context context, List<ProfileAttendanceHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        progressDrawables = new Drawable[]{ContextCompat.getDrawable(context , R.drawable.attendance_progress_red),
                ContextCompat.getDrawable(context , R.drawable.attendance_progress_yellow), ContextCompat.getDrawable(context , R.drawable.attendance_progress_green)};

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View myView = inflater.inflate(R.layout.profile_attendance_row, viewGroup, false);
        return new MyViewHolder(myView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The percentage string is parsed as a float and cut to an int for the bar, while the text
        // keeps the original string. For example, "82.5" gives progress 82 and the label "82.5%".
        // A non-numeric string throws NumberFormatException here.
        holder.attendanceProgress.setProgress((int) Float.parseFloat(list.get(position).getPercentage()));
        holder.attendancePercentage.setText(list.get(position).getPercentage()+"%");
        holder.batchName.setText(list.get(position).getBatch_name());

        // color code by percentage
        float percent = Float.parseFloat(list.get(position).getPercentage());
        // Bands: 67 and above is green, 34 up to just below 67 is yellow, and below 34 is red; for
        // example, 66.9 is yellow and 33.5 is red. Each bind uses newDrawable().mutate() so every
        // bar gets its own drawable state instead of sharing one instance across rows.
        if (percent >= 67)
        {
            // green
            holder.attendanceProgress.setProgressDrawable(progressDrawables[2].getConstantState().newDrawable().mutate());
        }
        else if (percent >= 34)
        {
            // yellow
            holder.attendanceProgress.setProgressDrawable(progressDrawables[1].getConstantState().newDrawable().mutate());
        }
        else
        {
            // red
            holder.attendanceProgress.setProgressDrawable(progressDrawables[0].getConstantState().newDrawable().mutate());
        }

        // The typeface is reapplied on every bind, for both text views.
        CommonUtilities.setTypeface(context, holder.attendancePercentage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.batchName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the row's text views and progress bar, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView batchName, attendancePercentage;
         ProgressBar attendanceProgress;



        public MyViewHolder(final View itemView) {
            super(itemView);
            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            attendancePercentage = (TextView) itemView.findViewById(R.id.attendance_percentage);
            attendanceProgress = (ProgressBar) itemView.findViewById(R.id.attendance_progress);


            // The listener and the position are read when the tap happens, so setClickListener
            // works even after holders have been created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.attendanceItemClicked(view, getAdapterPosition());
                    }

                }
            });

        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface ClickListener {
        void attendanceItemClicked(View v, int position);
    }
}
