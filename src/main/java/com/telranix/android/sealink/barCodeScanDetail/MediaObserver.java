package com.telranix.android.sealink.barCodeScanDetail;

import android.media.MediaPlayer;
import android.widget.ProgressBar;

/** Moves a ProgressBar with the position of a MediaPlayer, on its own thread, until stopped or the player is released. */
public class MediaObserver implements Runnable {
    private final ProgressBar progressBar;
    private final MediaPlayer mediaPlayer;
    private volatile boolean stopped = false;

    public MediaObserver(ProgressBar progressBar, MediaPlayer mediaPlayer) {
        this.progressBar = progressBar;
        this.mediaPlayer = mediaPlayer;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                if (mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                    progressBar.setProgress((int) (100L * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
                }
                Thread.sleep(200);
            } catch (IllegalStateException | InterruptedException e) {
                return;
            }
        }
    }
}
