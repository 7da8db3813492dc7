/*
 * Binds fee records to RecyclerView rows showing date, amount and status. A status of "Pending" or
 * "Paid" picks both the status background and the date and amount text colour. A bottom divider is
 * hidden only on the last row. Row taps go to an optional ClickListener with the current adapter
 * position.
 */
package com.telranix.android.sealink.userprofile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.userprofile.bean.ProfileFeeHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class ProfileFeeAdapter extends RecyclerView.Adapter<ProfileFeeAdapter.MyViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * The public list is read directly for binding, counting and the last-row check.
     */
    public List<ProfileFeeHandler> list = null;
    private ClickListener clickListener;

    /**
     * This field is shared by every bind and holds the status background last chosen in
     * onBindViewHolder.
     */
    private Drawable drawable;



    public ProfileFeeAdapter(Context context, List<ProfileFeeHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View myView = inflater.inflate(R.layout.profile_fee_row, viewGroup, false);
        return new MyViewHolder(myView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Date and amount get fixed "Date: " and "Amount: " prefixes; status is shown as-is.
        holder.date.setText("Date: "+list.get(position).getDate());
        holder.amount.setText("Amount: "+list.get(position).getAmount());
        holder.status.setText(list.get(position).getStatus());
        // For a list of 3, positions 0 and 1 show the divider and position 2 hides it. Both
        // branches are needed because holders are recycled.
        if(position != list.size()-1){
            holder.dividerEnd.setVisibility(View.VISIBLE);
        }else{
            holder.dividerEnd.setVisibility(View.GONE);
        }

        // Matched without case: "Pending" uses the red rounded background with #757575 text, and
        // "Paid" uses the green fee background with #999999 text.
        if(list.get(position).getStatus().equalsIgnoreCase("Pending")){
            drawable = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_red);
            holder.date.setTextColor(Color.parseColor("#757575"));
            holder.amount.setTextColor(Color.parseColor("#757575"));
        }else if(list.get(position).getStatus().equalsIgnoreCase("Paid")){
            drawable = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_green_fee);
            holder.date.setTextColor(Color.parseColor("#999999"));
            holder.amount.setTextColor(Color.parseColor("#999999"));
        }
        // The status view's background is set from the shared field after the branch above.
        holder.status.setBackground(drawable);

        CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.amount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list.
        return list.size();
    }


    /**
     * Looks up the row's layout, divider and three text views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout row_parent;
        View dividerEnd;
        TextView date, amount,status;



        public MyViewHolder(final View itemView) {
            super(itemView);
            row_parent = (RelativeLayout) itemView.findViewById(R.id.row_parent);
            dividerEnd = itemView.findViewById(R.id.divider_end);
            date = (TextView) itemView.findViewById(R.id.date);
            amount = (TextView) itemView.findViewById(R.id.amount);
            status = (TextView) itemView.findViewById(R.id.status);


            // The listener and the position are read when the tap happens, so a listener set later
            // still receives clicks.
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
