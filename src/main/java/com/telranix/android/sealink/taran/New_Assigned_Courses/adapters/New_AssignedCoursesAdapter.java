package com.telranix.android.sealink.taran.New_Assigned_Courses.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.AssignedCoursesHandler;

import java.util.List;

public class New_AssignedCoursesAdapter extends RecyclerView.Adapter<New_AssignedCoursesAdapter.CustomViewHolder> {

    List<AssignedCoursesHandler> data;
    Context mContext;
    ClickListner clickListner;
    int[] colors;

    public New_AssignedCoursesAdapter(Context context, List<AssignedCoursesHandler> data) {
        this.data = data;
        mContext = context;

        this.colors = new int[]{
                ContextCompat.getColor(context, R.color.red),
                ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.green),
                ContextCompat.getColor(context, R.color.purple),
                ContextCompat.getColor(context, R.color.blue),
                ContextCompat.getColor(context, R.color.dark_gray)

        };
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_list_row, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        customViewHolder.courseSideView.setBackgroundColor(colors[i % 6]);
        customViewHolder.courseTitle.setText(data.get(i).getCourse_name());
        customViewHolder.date.setText(data.get(i).getDate());
        if (data.get(i).getStatus() == 1) {
            customViewHolder.status.setText("Upcoming");
            customViewHolder.status.setTextColor(ContextCompat.getColor(mContext,R.color.green));
            customViewHolder.status.setVisibility(View.VISIBLE);
            customViewHolder.arrow.setVisibility(View.GONE);

        } else if (data.get(i).getStatus()== 2) {
            customViewHolder.status.setText("Expired");
            customViewHolder.status.setVisibility(View.VISIBLE);
            customViewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            customViewHolder.arrow.setVisibility(View.GONE);
        } else if (data.get(i).getStatus() == 0) {
            customViewHolder.arrow.setVisibility(View.VISIBLE);
            customViewHolder.status.setVisibility(View.GONE);
            customViewHolder.status.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView courseTitle;
        TextView date;
        TextView status;
        ImageView arrow;
        View courseSideView;
        RelativeLayout coursesRow;

        public CustomViewHolder(View view) {
            super(view);

            courseTitle = (TextView) view.findViewById(R.id.courses_title);
            date = (TextView) view.findViewById(R.id.course_date);
            status = (TextView) view.findViewById(R.id.status);
            arrow = (ImageView) view.findViewById(R.id.courses_arrow);
            courseSideView = (View) view.findViewById(R.id.courses_sideview);
            coursesRow = (RelativeLayout) view.findViewById(R.id.courses_row);

            coursesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListner != null) {
                        clickListner.itemClicked(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    public interface ClickListner {
        void itemClicked(View view, int pos);
    }
}
