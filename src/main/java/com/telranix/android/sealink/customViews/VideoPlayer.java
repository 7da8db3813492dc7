/*
 * Plays the video whose path arrives in the launching intent's "video_link" extra, using a
 * VideoView with a MediaController for playback controls. A progress layer stays visible until the
 * player reports it is prepared; then playback starts, the progress views are hidden and the
 * background turns transparent. A playback error shows a toast and closes the screen, and the
 * close image stops any playback before finishing.
 */
package com.telranix.android.sealink.customViews;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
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

    private ImageView close;
    VideoView videoview;
    private ProgressBar progress;
    MediaController mediacontroller;
    private RelativeLayout layer;

    private LinearLayout progress_layer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.video_player_dialog);

        videoview = (VideoView) findViewById(R.id.VideoView);

        // Create a media controller
        mediacontroller = new MediaController(this);

        // The intent must carry extras; with none, getExtras() returns null and onCreate throws
        // before any listener is set.
        videoview.setVideoPath(getIntent().getExtras().getString("video_link"));

        layer = (RelativeLayout) findViewById(R.id.relative);

        progress = (ProgressBar) findViewById(R.id.progress);

        progress_layer = (LinearLayout) findViewById(R.id.progress_layer);

        close = (ImageView) findViewById(R.id.cross_image);

        // Set the media controller buttons
        mediacontroller.setAnchorView(videoview);


        // Set the videoview
        videoview.setMediaController(mediacontroller);

        mediacontroller.setAnchorView(videoview);

        videoview.requestFocus();

        // Playback starts only from this callback, so the progress views stay up while the media
        // loads.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            @Override
            public void onPrepared(MediaPlayer mp) {

                videoview.start();

                progress_layer.setVisibility(View.GONE);

                progress.setVisibility(View.GONE);

                layer.setBackgroundColor(Color.TRANSPARENT);

            }
        });


        // Returning true tells the player the error is handled, so the completion listener is not
        // called and the activity closes after the toast.
        videoview.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                CommonUtilities.showToast(VideoPlayer.this, "Video format not supported");

                finish();

                return true;
            }
        });


        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Playback is stopped only if it is running; the activity finishes in either case.
                if (videoview.isPlaying()) {

                    videoview.stopPlayback();

                }

                finish();
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

}
