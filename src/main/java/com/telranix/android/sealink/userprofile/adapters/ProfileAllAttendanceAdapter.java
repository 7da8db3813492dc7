/*
 * Binds date and status attendance records to RecyclerView rows. Each row's status text is
 * coloured by its value, rows alternate between two background drawables, and the first row gets a
 * different typeface style argument from the others. A tap on any row is passed to an optional
 * ClickListener together with the row's current adapter position.
 */
package com.telranix.android.sealink.userprofile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.userprofile.bean.ProfileBatchAttendanceHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class ProfileAllAttendanceAdapter extends RecyclerView.Adapter<ProfileAllAttendanceAdapter.MyViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * The list is public and is read directly on every bind and count, so changes to it must be
     * followed by the adapter's notify calls to show up.
     */
    public List<ProfileBatchAttendanceHandler> list = null;
    private ClickListener clickListener;

    /**
     * This field is shared by every bind and reassigned each time before it is applied to the row.
     */
    private Drawable drawable;



    public ProfileAllAttendanceAdapter(Context context, List<ProfileBatchAttendanceHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View myView = inflater.inflate(R.layout.profile_all_attendance_row, viewGroup, false);
        return new MyViewHolder(myView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.date.setText(list.get(position).getDate());
        holder.status.setText(list.get(position).getStatus());

        // Status is matched without case: "Present" turns the status green, "Leave" turns it red,
        // and anything else turns both date and status grey.
        if(list.get(position).getStatus().equalsIgnoreCase("Present")){
            holder.status.setTextColor(Color.parseColor("#0e8d64"));
        }else if(list.get(position).getStatus().equalsIgnoreCase("Leave")){
            holder.status.setTextColor(Color.parseColor("#e44146"));
        }else {
            holder.date.setTextColor(Color.parseColor("#444444"));
            holder.status.setTextColor(Color.parseColor("#444444"));            }


        // Alternate row backgrounds; the first row uses the same one as even rows
        if ((position > 0) && ((position) % 2 == 0)) {
            drawable = ContextCompat.getDrawable(context, R.drawable.gradient_shadow2);
        } else if ((position) > 0) {
            drawable = ContextCompat.getDrawable(context, R.drawable.gradient_shadow);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.gradient_shadow2);
        }
        // Worked example: positions 0, 1, 2 and 3 get gradient_shadow2, gradient_shadow,
        // gradient_shadow2 and gradient_shadow in turn.
        holder.row_parent.setBackground(drawable);


        // Both branches set the typeface because views are recycled. Without the else branch, a
        // holder first used at position 0 would keep style argument 1 when it is reused for a
        // later row.
        if(position == 0){
            CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
            CommonUtilities.setTypeface(context, holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        }else {
            CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        }

    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so a null list fails here.
        return list.size();
    }


    /**
     * Looks up the row's views once when the holder is inflated, so bind calls only set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row_parent;
        View dividerEnd;
        TextView date, status;



        public MyViewHolder(final View itemView) {
            super(itemView);
            row_parent = (LinearLayout) itemView.findViewById(R.id.row_parent);
            dividerEnd = itemView.findViewById(R.id.divider_end);
            date = (TextView) itemView.findViewById(R.id.date);
            status = (TextView) itemView.findViewById(R.id.status);


            // The listener field and the position are read at click time rather than bind time. A
            // listener set after rows exist still receives clicks, and the position matches the
            // row's current place in the list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.feeItemClicked(view, getAdapterPosition());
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
        void feeItemClicked(View v, int position);
    }
}
