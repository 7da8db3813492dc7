/*
 * Binds course records to RecyclerView rows, each with three optional groups: course name, end
 * date and batch name. Each group is a label, a value and a view named v1, v2 or v3. A group is
 * shown only when its field is non-null and non-empty, otherwise all three of its views are
 * removed from layout. All six text views get the same typeface on every bind. Row taps go to an
 * optional ClickListener with the current adapter position.
 */
package com.telranix.android.sealink.userprofile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.userprofile.bean.ProfileCourseHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class ProfileCourseAdapter extends RecyclerView.Adapter<ProfileCourseAdapter.MyViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * The public list is read directly by onBindViewHolder and getItemCount.
     */
    public List<ProfileCourseHandler> list = null;
    private ClickListener clickListener;




    public ProfileCourseAdapter(Context context, List<ProfileCourseHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View myView = inflater.inflate(R.layout.profile_course_row, viewGroup, false);
        return new MyViewHolder(myView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both branches set visibility because holders are recycled. A row that hid a group must
        // show it again when bound to an item that has the field. An empty string is treated the
        // same as null.
        if(list.get(position).getCourse_name()!=null && !list.get(position).getCourse_name().isEmpty()){
            holder.labelOne.setVisibility(View.VISIBLE);
            holder.courseName.setVisibility(View.VISIBLE);
            holder.v1.setVisibility(View.VISIBLE);
            holder.courseName.setText(list.get(position).getCourse_name());
        }
        else {
            holder.labelOne.setVisibility(View.GONE);
            holder.courseName.setVisibility(View.GONE);
            holder.v1.setVisibility(View.GONE);
        }

        // Same rule for the end date. For example, an item with an end date and a null batch name
        // shows the second group and hides the third.
        if(list.get(position).getEnd_date()!=null && !list.get(position).getEnd_date().isEmpty()){
            holder.labelTwo.setVisibility(View.VISIBLE);
            holder.endDate.setVisibility(View.VISIBLE);
            holder.v2.setVisibility(View.VISIBLE);
            holder.endDate.setText(list.get(position).getEnd_date());
        }
        else {
            holder.labelTwo.setVisibility(View.GONE);
            holder.endDate.setVisibility(View.GONE);
            holder.v2.setVisibility(View.GONE);
        }

        // Same rule for the batch name. When the group is hidden, the old text stays in the view
        // but is not visible.
        if(list.get(position).getBatch_name()!=null && !list.get(position).getBatch_name().isEmpty()){
            holder.labelThree.setVisibility(View.VISIBLE);
            holder.batchName.setVisibility(View.VISIBLE);
            holder.v3.setVisibility(View.VISIBLE);
            holder.batchName.setText(list.get(position).getBatch_name());
        }
        else {
            holder.labelThree.setVisibility(View.GONE);
            holder.batchName.setVisibility(View.GONE);
            holder.v3.setVisibility(View.GONE);
        }

        // The typeface is applied on every bind, whether or not the view is visible, so the six
        // views always match.
        CommonUtilities.setTypeface(context, holder.labelOne, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.labelTwo, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.labelThree, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.courseName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.batchName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.endDate, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list.
        return list.size();
    }


    /**
     * Looks up the row's three label/value/view groups once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        View v1,v2, v3;
        TextView labelOne, labelTwo, labelThree, courseName,batchName,endDate;




        public MyViewHolder(final View itemView) {
            super(itemView);
            v1 = itemView.findViewById(R.id.v1);
            v2 = itemView.findViewById(R.id.v2);
            v3 = itemView.findViewById(R.id.v3);
            labelOne = (TextView) itemView.findViewById(R.id.label_one);
            labelTwo = (TextView) itemView.findViewById(R.id.label_two);
            labelThree = (TextView) itemView.findViewById(R.id.label_three);
            courseName = (TextView) itemView.findViewById(R.id.course_name);
            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            endDate = (TextView) itemView.findViewById(R.id.end_date);


            // The listener and the position are read when the tap happens, not when the row is
            // bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.courseItemClicked(view, getAdapterPosition());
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
        void courseItemClicked(View v, int position);
    }
}
