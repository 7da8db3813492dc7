/*
 * Lists videos in a RecyclerView with a thumbnail, name and description, and starts playback when
 * the thumbnail or play button is tapped. Items typed youtube open in the YouTubeIframeWebView
 * activity with their link as an extra. Other items open in VideoPlayerExo with the link as intent
 * data, unless the link contains "swf".
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayerExo;
import com.telranix.android.sealink.classes.YouTubeIframeWebView;
import com.telranix.android.sealink.loadimages.Loader;
import com.telranix.android.sealink.models.VideoTypeHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
	Context context;
    LayoutInflater inflater;
    Loader loader;
    /**
     * Held by reference; addItem appends to this same list and then refreshes every row.
     */
    List<VideoTypeHandler> data;


    public VideoAdapter(Context context, List<VideoTypeHandler> data) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        loader = new Loader(context);
    }

    public void addItem(VideoTypeHandler videoTypeHandler) {
        data.add(videoTypeHandler);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View View = inflater.inflate(R.layout.video_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(View);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Thumbnail fetching and display are handed to the Loader built in the constructor.
        loader.DisplayImage(context, "" + data.get(position).getImage(), holder.video_image);

        holder.video_name.setText(data.get(position).getTestName());
        holder.desc.setText(data.get(position).getDescription());
        // setPadding takes pixels, not dp, so the visual inset varies with screen density.
        holder.desc.setPadding(10, 0, 10, 5);
        holder.video_name.setPadding(10, 0, 10, 5);

        // One listener serves both the play button and the thumbnail. It reads the item at click
        // time, using the position captured at bind.
        View.OnClickListener onClickListener = view -> {
            CommonUtilities._Log(CommonUtilities.logs.e, "VA", "View TestType" + data.get(position).getTestType());
            // The match ignores case, so "YouTube" also counts; the link goes in the video_link
            // extra.
            if (data.get(position).getTestType().equalsIgnoreCase("youtube")) {
                Intent intent = new Intent(context, YouTubeIframeWebView.class);
                intent.putExtra("video_link", data.get(position).getLink());
                context.startActivity(intent);
            } else {
                // Any link containing "swf" anywhere stops here with a not-supported toast instead
                // of starting a player.
                if (data.get(position).getLink().contains("swf")) {
                    CommonUtilities.showToast(context, context.getString(R.string.error_file_not_supported));
                    return;
                }

                Intent intent = new Intent(context, VideoPlayerExo.class);
                String videoUrl = data.get(position).getLink();
                if(!videoUrl.contains("https")) {
                    videoUrl = videoUrl.replace("http", "https");
                }
                intent.setData(Uri.parse(videoUrl));
                // The URL travels as the intent data, while for_video and video_name go along as
                // extras.
                intent.putExtra("for_video", true);
                intent.putExtra("video_name", data.get(position).getTestName());
                context.startActivity(intent);
            }
        };
        holder.play.setOnClickListener(onClickListener);
        holder.video_image.setOnClickListener(onClickListener);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply the positions.
        return i;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView video_image;
        ImageButton play;
        TextView video_name, desc;

        public ViewHolder(View view) {
            super(view);
            video_image = view.findViewById(R.id.image);
            video_name = view.findViewById(R.id.video_name);
            desc = view.findViewById(R.id.description);
            play = view.findViewById(R.id.play);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
