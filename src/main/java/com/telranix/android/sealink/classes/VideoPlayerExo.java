/*
 * Plays one media address with ExoPlayer inside a StyledPlayerView. onCreate reads the address,
 * the title and the option flags from the launching intent, builds the player, attaches a listener
 * and starts playback, and onDestroy releases the player. The "link" extra wins over the intent's
 * data URI; when neither is present the player is built but gets no media. With
 * isCloseAfterCompletion set, reaching the end hands the caller's own "pos" value back as the
 * result, so the caller can tell which item finished.
 */
package com.telranix.android.sealink.classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

/**
 * Plays a video or audio with ExoPlayer: the address is extra "link" (or the intent's data), titled video_name.
 * With isCloseAfterCompletion it closes at the end and returns RESULT_OK with its "pos"; hide_seek hides the time bar.
 */
public class VideoPlayerExo extends AppCompatActivity {

    ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_exo);
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        // A "link" string takes priority, so an intent that has a data URI but no "link" plays the
        // data URI.
        Uri uri = link != null ? Uri.parse(link) : intent.getData();
        setTitle(intent.getStringExtra("video_name"));

        StyledPlayerView playerView = findViewById(R.id.exo_player_view);
        // Only the progress bar is removed, so play and pause stay available while scrubbing is
        // not.
        if (intent.getBooleanExtra("hide_seek", false))
            playerView.findViewById(R.id.exo_progress).setVisibility(View.GONE);
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED && intent.getBooleanExtra("isCloseAfterCompletion", false)) {
                    // Echoes the incoming "pos" (default 0) unchanged, so the result names the
                    // item the caller launched.
                    setResult(RESULT_OK, new Intent().putExtra("pos", intent.getIntExtra("pos", 0)));
                    finish();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                CommonUtilities._Log(CommonUtilities.logs.e, "VideoPlayerExo", error.toString());
                // A playback error is logged and toasted, but the screen stays open.
                CommonUtilities.showToast(VideoPlayerExo.this, "Video format not supported");
            }
        });
        if (uri != null) {
            player.setMediaItem(MediaItem.fromUri(uri));
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is always created in onCreate, so it exists here, and releasing it frees its
        // resources when the screen goes away.
        player.release();
    }
}
