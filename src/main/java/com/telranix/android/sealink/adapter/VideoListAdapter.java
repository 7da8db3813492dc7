package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayerExo;
import com.telranix.android.sealink.models.VideosHandler;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.new_fragments.New_CourseVideoFragment;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

/** The videos of a topic in SubCoursesAdapter's dialog; a tap plays one (YouTube outside, others in VideoPlayerExo). */
public class VideoListAdapter extends BaseAdapter {
    Context context;
    List<VideosHandler> data;

    public VideoListAdapter(Context context, List<VideosHandler> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.video_list_dialog_row, viewgroup, false);
        TextView videoName = convertView.findViewById(R.id.video_list_dialog_name);
        videoName.setText(data.get(position).getVideo_name());
        convertView.setOnClickListener(v -> {
            String link = data.get(position).getVideo_link();
            if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
            } else if (New_CourseVideoFragment.isYoutubeUrl(link)) {
                CommonUtilities.watchYoutubeVideo(context, link);
            } else {
                context.startActivity(new Intent(context, VideoPlayerExo.class).putExtra("link", link)
                        .putExtra("video_name", data.get(position).getVideo_name()).putExtra("for_video", true));
            }
        });
        return convertView;
    }
}
