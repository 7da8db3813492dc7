package com.telranix.android.sealink.taran.New_Assigned_Courses.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.CourseModel;
import com.telranix.android.sealink.utils.CommonUtilities;

public class New_AssignedCourses_Adapter extends RecyclerView.Adapter<New_AssignedCourses_Adapter.MyViewHolder> {
    private CourseModel coursemodel = null;
    private final int[] textIcon = {R.string.category_one_icon, R.string.category_two_icon, R.string.category_three_icon};
    OnSubCatItemClickListener onSubCatItemClickListener;
    private TextView old_tvSubCatIc;
    private TextView old_tvSubCat;
    private View old_vSubCatSelected;
    private int selectedPos;

    public void add(CourseModel coursemodel_) {
        coursemodel = coursemodel_;
        selectedPos = 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_sub_cat_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CourseModel.CourseData data = coursemodel.getData().get(position);
        holder.tvSubCatIc.setText(holder.itemView.getContext().getResources().getString(textIcon[position % 3]));
        holder.tvSubCat.setText(data.getCourseName());

        GradientDrawable strokeColor = (GradientDrawable) holder.tvSubCatIc.getBackground().mutate();
        strokeColor.setColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent));


      
        if(position==0){
            old_tvSubCatIc = holder.tvSubCatIc;
        old_tvSubCat = holder.tvSubCat;
        old_vSubCatSelected = holder.vSubCatSelected;
        }

        if (selectedPos == position) {


            strokeColor.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
        } else {

            strokeColor.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.vSubCatSelected.setVisibility(View.INVISIBLE);
        }


        holder.itemView.setOnClickListener(view -> {
            onSubCatItemClickListener.examLevelItemClicked(view, position, data.getCourseId());
            setSelection(position, holder.tvSubCatIc, holder.tvSubCat, holder.vSubCatSelected, holder.itemView.getContext());


            strokeColor.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        if (coursemodel == null)
            return 0;
        return coursemodel.getData().size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvSubCatIc;
        private final TextView tvSubCat;
        private final View vSubCatSelected;

        MyViewHolder(View itemView) {
            super(itemView);

            tvSubCatIc = itemView.findViewById(R.id.tv_sub_cat_ic);
            tvSubCat = itemView.findViewById(R.id.tv_sub_cat);
            vSubCatSelected = itemView.findViewById(R.id.v_sub_cat_selected);
        }
    }

    public interface OnSubCatItemClickListener {
        void examLevelItemClicked(View view, int position, String courseId);

    }

    public void setSelection(int position, TextView tvSubCatIc, TextView tvSubCat, View vSubCatSelected, Context context) {

        if (old_tvSubCatIc != null && old_tvSubCat != null && old_vSubCatSelected != null && position != selectedPos) {
            try {
                GradientDrawable strokeColor = (GradientDrawable) old_tvSubCatIc.getBackground();
                strokeColor.setColor(ContextCompat.getColor(context, android.R.color.transparent));
                strokeColor.setStroke(2, ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_tvSubCatIc.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_tvSubCat.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_vSubCatSelected.setVisibility(View.GONE);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "MARCUS", e.getMessage());
            }
        }

        old_tvSubCatIc = tvSubCatIc;
        old_tvSubCat = tvSubCat;
        old_vSubCatSelected = vSubCatSelected;
        selectedPos = position;
    }

    public void setClickListener(OnSubCatItemClickListener onSubCatItemClickListener) {
        this.onSubCatItemClickListener = onSubCatItemClickListener;
    }
}
