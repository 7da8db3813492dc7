/*
 * Lists the videos of a TopicVideo_Model as rows, each showing the video name beside an icon glyph
 * taken from a string resource and drawn with its own typeface. add stores the data and context,
 * and setClickListener sets the receiver of row clicks. Each holder registers its click handler
 * once, when it is created. The handler looks the video up by the holder's current adapter
 * position, so it stays correct after the holder is recycled for another row.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.TopicVideo_Model;
import com.telranix.android.sealink.utils.CommonUtilities;

public class New_CViedo_Adapter extends RecyclerView.Adapter<New_CViedo_Adapter.ViewHolder> {
    /**
     * Null until add runs, and getItemCount reports no rows while it is null.
     */
    @Nullable
    TopicVideo_Model topicsDataModel = null;
    Context context;
    private OnVideoItemClickListener onVideoItemClickListener;


    /**
     * Stores the data without notifying the adapter, so the caller has to refresh the list.
     */
    public void add(Context context, TopicVideo_Model topicsDataModel) {
        this.topicsDataModel = topicsDataModel;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_video_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TopicVideo_Model.VideoData videoData = topicsDataModel.getData().get(position);

        holder.test_name.setText(videoData.getVideoName());

        // The icon is a text glyph from a string resource, displayed in the CATEGORY_FONT typeface
        // set at the end of this method.
        holder.icon.setText(holder.itemView.getContext().getResources().
                getString(R.string.category_video_icon));

        holder.test_name.setTextColor(
                ContextCompat.getColor(holder.itemView.getContext(),R.color.black));



        // Typefaces are applied on every bind, after the text, to both the icon view and the name
        // view.
        CommonUtilities.setTypeface(holder.itemView.getContext(), holder.icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, 0);
        CommonUtilities.setTypeface(holder.itemView.getContext(), holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        if (topicsDataModel != null) {
            return topicsDataModel.getData().size();
        } else {
            return 0;
        }
    }

    public void setClickListener(OnVideoItemClickListener onVideoItemClickListener) {
        this.onVideoItemClickListener = onVideoItemClickListener;
    }

    public interface OnVideoItemClickListener {
        void onVideoAction(View v, TopicVideo_Model.VideoData videoData);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, icon;
        ImageView back_image;
        RelativeLayout parent;

        public ViewHolder(View v) {
            super(v);

            test_name = v.findViewById(R.id.test_name);
            icon = v.findViewById(R.id.icon);
            back_image = v.findViewById(R.id.back_image);
            parent = v.findViewById(R.id.parent);

            // Clicks are ignored while no listener is set. getAdapterPosition is read at click
            // time rather than captured at bind time, so the video matches whatever row the holder
            // shows now.
            v.setOnClickListener(v1 -> {
                if (onVideoItemClickListener != null) {
                    onVideoItemClickListener.onVideoAction(v1, topicsDataModel.getData().get(getAdapterPosition()));
                }
            });
        }
    }
}
