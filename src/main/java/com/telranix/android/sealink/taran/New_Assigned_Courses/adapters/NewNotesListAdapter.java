package com.telranix.android.sealink.taran.New_Assigned_Courses.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.TopicsNotes_DataModel;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

public class NewNotesListAdapter extends RecyclerView.Adapter<NewNotesListAdapter.ViewHolder> {

    private OnPdfItemClickListener onPdfItemClickListener;
    Context context;
    TopicsNotes_DataModel topicsDataModel = null;
    String path;

    public void add(Context context, TopicsNotes_DataModel topicsDataModel_) {
        topicsDataModel = topicsDataModel_;
        this.context = context;
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"),"");
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_pdf_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TopicsNotes_DataModel.FileData data = topicsDataModel.getData().get(position);
        holder.test_name.setText(data.getFileName());
        ((GradientDrawable) holder.icon.getBackground().mutate()).setStroke(2, Color.parseColor("#ff6969"));
        holder.icon.setText(holder.itemView.getContext().getResources().getString(R.string.category_pdf_icon));
        holder.test_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
    }


    @Override
    public int getItemCount() {
        if (topicsDataModel != null)
            return topicsDataModel.getData().size();
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView icon;
        TextView test_name;
        ImageView  back_image;

        RelativeLayout parent;
        public ViewHolder(View itemView) {
            super(itemView);

            test_name = (TextView) itemView.findViewById(R.id.test_name);
            icon = (TextView) itemView.findViewById(R.id.icon);
            back_image = (ImageView) itemView.findViewById(R.id.back_image);
            parent = (RelativeLayout)itemView.findViewById(R.id.parent);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (onPdfItemClickListener != null) {
                        onPdfItemClickListener.onPdfAction(view, topicsDataModel.getData().get(getAdapterPosition()), path);
                    }
                }
            });

        }
    }

    public void setClickListener(OnPdfItemClickListener onPdfItemClickListener) {
        this.onPdfItemClickListener = onPdfItemClickListener;
    }

    public interface OnPdfItemClickListener {
        void onPdfAction(View view, TopicsNotes_DataModel.FileData data, String path);
    }

}
