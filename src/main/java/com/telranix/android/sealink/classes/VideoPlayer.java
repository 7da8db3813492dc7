/*
 * Plays the video whose path arrives in the "video_link" intent extra, with a MediaController
 * anchored to the VideoView. A progress overlay stays up until the player is prepared, after which
 * playback starts and the overlay is cleared. A playback error shows a toast and closes the
 * screen, and the cross image stops playback and closes it.
 */
package com.telranix.android.sealink.classes;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

public class VideoPlayer extends AppCompatActivity {
    VideoView videoview;
    MediaController mediacontroller;
    private RelativeLayout layer;
    private LinearLayout progress_layer;
    private ProgressBar progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_dialog);
        
        videoview = (VideoView)findViewById(R.id.VideoView);
        mediacontroller = new MediaController(this);

        // The intent must carry extras containing "video_link"; the path is set before the
        // listeners below are attached.
        videoview.setVideoPath(getIntent().getExtras().getString("video_link"));

        layer=findViewById(R.id.relative);
        progress=findViewById(R.id.progress);
        progress_layer=findViewById(R.id.progress_layer);
        ImageView crossImage=findViewById(R.id.cross_image);

        mediacontroller.setAnchorView(videoview);
        videoview.setMediaController(mediacontroller);
        mediacontroller.setAnchorView(videoview);
        videoview.requestFocus();
        // Playback starts only once the media is prepared, and then the progress views are hidden
        // and the background is made transparent.
        videoview.setOnPreparedListener(mp -> {
            videoview.start();
            progress_layer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            layer.setBackgroundColor(Color.TRANSPARENT);
        });

        videoview.setOnErrorListener((mp, what, extra) -> {
            CommonUtilities.showToast(VideoPlayer.this,"Video format not supported");
            finish();
            // Returning true marks the error as handled, so VideoView shows no default error
            // dialog of its own.
            return true;
        });

        crossImage.setOnClickListener(v -> {
            // Playback is stopped only if it is running before the screen is finished.
            if(videoview.isPlaying()){
                videoview.stopPlayback();
            }
            finish();
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
