/*
 * Runs a device-check screen shown before a test. The user plays a bundled audio sample to check
 * the headset or speaker, records up to ten seconds from the microphone into a file, and plays
 * that recording back. Every button click goes to one onClick switch, which creates and tears down
 * three media objects: a MediaPlayer for the sample, a MediaRecorder, and a second MediaPlayer for
 * the recording. Whichever of them is running is stopped before another starts. Six boolean step
 * flags are set along the way, and Next opens the practice screen only once all of them are true.
 * After each change of enabled states, get_Enabled_button repaints the buttons to match.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import static android.Manifest.permission.RECORD_AUDIO;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.io.IOException;

public class InstructionPTE extends AppCompatActivity implements View.OnClickListener {
    Button btn_next;
    Button btn_play;
    Button btn_stop;
    Button btn_record, btn_record_play, btn_record_stop;
    ProgressBar progress_bar;
    MediaPlayer mediaPlayer;
    MediaPlayer mediaPlayerRecord;
    ProgressBar record_progress_bar;
    /**
     * Runnable built with progress_bar and the sample player. It runs on its own thread from the
     * moment Play is pressed, and is stopped wherever sample playback ends and in onDestroy.
     */
    MediaObserver observer = null;
    TextView tv_status, tv_record_status, tv_instruction_bottom;
    WebView tv_instruction;
    String data;
    Toolbar toolbar;
    /**
     * Step flags, read by Next in this declaration order. play is set when Play is pressed. pause
     * is set when sample playback stops, whether by Stop, by Record or Playback interrupting it,
     * or by completion. record is set when Record is pressed. stop is set when a recording ends,
     * by Stop, by Play or by the time limit. playback is set when Playback is pressed. rpstop is
     * set when playback of the recording ends. No code here ever clears a flag once it is set.
     */
    boolean play = false;
    boolean record = false;
    boolean stop = false;
    boolean pause = false;
    boolean playback = false;
    boolean rpstop = false;
    /**
     * Counterpart of observer for record_progress_bar and mediaPlayerRecord; it is started only
     * when the recorded file prepares without an exception.
     */
    MediaObserver observerRecorder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.instruction_pte_layout);
        // Falls back to an empty string when the extra is absent; the value is passed on unchanged
        // to the next screen by Next.
        data = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        toolbar = findViewById(R.id.toolbar);
        btn_play = findViewById(R.id.btn_play);
        btn_stop = findViewById(R.id.btn_pause);
        btn_record = findViewById(R.id.btn_record);
        btn_record_play = findViewById(R.id.btn_record_play);
        btn_record_stop = findViewById(R.id.btn_record_stop);
        btn_next = findViewById(R.id.btn_next);
        // On the recording side only Record starts enabled; Playback and Stop are enabled later,
        // once a recording or playback exists.
        btn_record_play.setEnabled(false);
        btn_record_stop.setEnabled(false);
        // The recorder writes to, and Playback reads from, this one path, so each new recording
        // overwrites the previous one. mFileName is static, so every instance of the screen shares
        // it.
        mFileName = CommonUtilities.externalPath(InstructionPTE.this);
        mFileName += "TestingAudioRecording.3gp";

        tv_status = findViewById(R.id.tv_status);
        tv_record_status = findViewById(R.id.tv_record_status);
        tv_instruction_bottom = findViewById(R.id.tv_instruction_bottom);
        tv_instruction = findViewById(R.id.tv_instruction);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_instruction.getSettings().setJavaScriptEnabled(true);
        // Intro text comes from a bundled HTML asset, rendered with JavaScript enabled.
        tv_instruction.loadUrl("file:///android_asset/pte_intro.html");

        tv_status.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
        tv_record_status.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));
        tv_instruction_bottom.setText(Html.fromHtml(getResources().getString(R.string.during_the_test)));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle("Instructions");
        // This first player exists so that the Stop, Record and Playback handlers find a non-null
        // player. The buffering listener below is attached to this instance only, because Play
        // replaces it with a fresh player.
        mediaPlayer = new MediaPlayer();
        // Stop stays disabled until the sample is actually playing.
        btn_stop.setEnabled(false);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        record_progress_bar = (ProgressBar) findViewById(R.id.record_progress_bar);


        btn_play.setOnClickListener(this);
        btn_stop.setOnClickListener(this);
        btn_record.setOnClickListener(this);
        btn_record_stop.setOnClickListener(this);
        btn_record_play.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                progress_bar.setSecondaryProgress(percent);
            }
        });

        // Brings the button backgrounds in line with the enabled states set above.
        get_Enabled_button();

    }

    /**
     * Observers are stopped before their players are released, so their threads stop reading a
     * player that is about to go away.
     */
    @Override
    protected void onDestroy() {
        if (observer != null) {
            observer.stop();
        }
        if (observerRecorder != null) {
            observerRecorder.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayerRecord != null) {
            mediaPlayerRecord.release();
            mediaPlayerRecord = null;
        }
        if (mRecorder != null) {
            // stop() throws a RuntimeException if the recorder never captured any data. Catching
            // it lets release() still run.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "stop() failed");
            }
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_play:


                // Pressing Play while recording first ends the recording, which counts as the stop
                // step. The later setEnabled calls win, so Record ends up disabled and Playback
                // enabled.
                if (mRecorder != null) {
                    stop = true;

                    btn_record_stop.setEnabled(false);

                    btn_record.setEnabled(true);
                    record_progress_bar.setIndeterminate(false);
                    btn_record_stop.setEnabled(false);
                    btn_record_play.setEnabled(true);
                    btn_record.setEnabled(false);
                    btn_play.setEnabled(true);
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                    // Clearing mediaPlayerRecord here means the block below is skipped in the same
                    // click.
                    mediaPlayerRecord = null;
                    tv_record_status.setText(Html.fromHtml(getResources().getString(R.string.playback_record_to_begin)));
                    get_Enabled_button();
                }


                // Runs only when the recording is actually playing back; ending it counts as the
                // rpstop step.
                if (mediaPlayerRecord != null && mediaPlayerRecord.isPlaying()) {
                    mediaPlayerRecord.stop();
                    observerRecorder.stop();
                    record_progress_bar.setProgress(0);
                    mediaPlayerRecord.reset();
                    mediaPlayerRecord.release();

                    mediaPlayerRecord = null;
                    mRecorder = null;


                    btn_play.setEnabled(true);
                    btn_record.setEnabled(true);
                    btn_record_stop.setEnabled(false);
                    tv_record_status.setText("Recording stopped playing");
                    tv_record_status.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));


                    rpstop = true;
                    get_Enabled_button();
                }


                // The play step is counted as soon as the button is pressed, even if loading the
                // sample then fails.
                play = true;
                tv_status.setText("Status: Preparing");
                // Each press releases the old player and builds a new one, so the sample always
                // restarts from the beginning.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();

                observer = new MediaObserver(progress_bar, mediaPlayer);
                if (mediaPlayer.isPlaying()) {
                } else {
                    if (mediaPlayer != null) {
                        try {


                            // The sample is read from the app assets through a file descriptor
                            // plus start offset and length, because the asset sits inside the
                            // package file.
                            AssetFileDescriptor afd = getAssets().openFd("sampleaudio.mp3");
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            // prepare() is synchronous. On an IOException the error is only logged
                            // and the listeners below are still attached.
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            Log.e("alex", e.getMessage());
                            e.printStackTrace();
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                                btn_play.setEnabled(false);
                                btn_stop.setEnabled(true);
                                tv_status.setText("Status: Playing...");
                                get_Enabled_button();
                            }
                        });
                        // Starts the progress-tracking thread for the new player.
                        new Thread(observer).start();
                        // On natural completion the UI is reset and the player released and
                        // nulled. Setting pause means listening to the end counts the same as
                        // pressing Stop.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                btn_play.setEnabled(true);
                                btn_stop.setEnabled(false);
                                tv_status.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                                observer.stop();
                                progress_bar.setProgress(0);
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;

                                pause = true;
                                get_Enabled_button();
                            }
                        });

                    } else {
                        Toast.makeText(InstructionPTE.this, "is playing", Toast.LENGTH_SHORT).show();
                    }

                }

                break;

            case R.id.btn_pause:


                // Despite the id, this stops and releases the player rather than pausing it. The
                // progress bar returns to 0, and the next Play starts over.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pause = true;
                        mediaPlayer.stop();
                        observer.stop();
                        progress_bar.setProgress(0);
                        mediaPlayer.reset();
                        mediaPlayer.release();

                        btn_play.setEnabled(true);
                        btn_stop.setEnabled(false);
                        mediaPlayer = null;
                        btn_record.setEnabled(true);
                        tv_status.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                        get_Enabled_button();
                    }
                }

                break;
            case R.id.btn_record:

                // Recording needs the RECORD_AUDIO permission. Without it the click only asks for
                // the permission, so Record has to be pressed again once it is granted.
                if (CheckPermissions()) {

                    // Stops the sample first so it is not playing while the microphone records.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            pause = true;
                            mediaPlayer.stop();
                            observer.stop();
                            progress_bar.setProgress(0);
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            btn_play.setEnabled(true);
                            btn_stop.setEnabled(false);
                            btn_record.setEnabled(true);
                            tv_status.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                            get_Enabled_button();
                        }
                    }

                    btn_record_stop.setEnabled(true);
                    btn_record_play.setEnabled(false);
                    btn_record.setEnabled(false);
                    // record is set before prepare(), so a failed prepare still counts as the
                    // record step.
                    record = true;
                    // The platform requires this order: audio source, then output format, then
                    // encoder and output file, all before prepare().
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mRecorder.setOutputFile(mFileName);
                    // 10000 ms cap. When it is reached the recorder stops capturing and reports
                    // through the OnInfoListener set below.
                    mRecorder.setMaxDuration(10000); // 10 sec
                    get_Enabled_button();
                    try {
                        mRecorder.prepare();

                    } catch (IOException e) {
                        Log.e(LOG_TAG, "prepare() failed");
                        mRecorder.release();
                        mRecorder = null;
                        btn_record_stop.setEnabled(false);
                        btn_record.setEnabled(true);
                        get_Enabled_button();
                        break;
                    }
                    mRecorder.start();


                    // Indeterminate while recording, since no total length is known yet.
                    record_progress_bar.setIndeterminate(true);

                    // Any info event is treated as the end of the recording; with the limit above,
                    // that comes at about ten seconds. It performs the same stop as the Stop
                    // button and sets the stop step.
                    mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                        @Override
                        public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                            btn_record_stop.setEnabled(false);
                            record_progress_bar.setIndeterminate(false);
                            stop = true;
                            btn_record.setEnabled(false);
                            btn_record_play.setEnabled(true);
                            mRecorder.stop();
                            mRecorder.release();
                            mRecorder = null;
                            tv_record_status.setText("Recording Stopped");
                            get_Enabled_button();


                        }
                    });
                    tv_record_status.setText("Recording...");


                } else {
                    RequestPermissions();
                }

                break;
            case R.id.btn_record_stop:


                // The one Stop button ends whichever is active, the recording or its playback.
                // Because the first branch nulls mediaPlayerRecord, a single click never runs both
                // branches.
                if (mRecorder != null) {
                    stop = true;
                    record_progress_bar.setIndeterminate(false);
                    mRecorder.stop();
                    mRecorder.release();
                    tv_record_status.setText(Html.fromHtml(getResources().getString(R.string.playback_record_to_begin)));
                    btn_record_play.setEnabled(true);
                    btn_record_stop.setEnabled(false);
                    btn_record.setEnabled(false);
                    btn_play.setEnabled(true);
                    mRecorder = null;
                    mediaPlayerRecord = null;
                    get_Enabled_button();
                }

                if (mediaPlayerRecord != null && mediaPlayerRecord.isPlaying()) {
                    mediaPlayerRecord.stop();
                    observerRecorder.stop();
                    record_progress_bar.setProgress(0);
                    mediaPlayerRecord.reset();
                    mediaPlayerRecord.release();

                    btn_record.setEnabled(true);
                    tv_record_status.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));
                    btn_record_stop.setEnabled(false);
                    btn_play.setEnabled(true);
                    mRecorder = null;
                    rpstop = true;
                    mediaPlayerRecord = null;
                    get_Enabled_button();
                }


                break;
            case R.id.btn_record_play:

                // playback is counted on the click, before the file is known to load. A new player
                // and observer are built on every press.
                playback = true;
                mediaPlayerRecord = new MediaPlayer();
                observerRecorder = new MediaObserver(record_progress_bar, mediaPlayerRecord);

                // Stops the sample first, the same way Stop does, and counts that as the pause
                // step.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        observer.stop();
                        progress_bar.setProgress(0);
                        mediaPlayer.reset();
                        mediaPlayer.release();

                        btn_play.setEnabled(true);
                        btn_stop.setEnabled(false);
                        btn_record.setEnabled(true);
                        tv_status.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                        mediaPlayer = null;
                        pause = true;
                        get_Enabled_button();
                    }
                }

                try {
                    Log.e(LOG_TAG, "prepare() failed" + mFileName);

                    // Reads the file the recorder wrote at mFileName. If it is missing or
                    // unreadable, the exception is caught below, and neither the observer thread
                    // nor the listeners are set up.
                    mediaPlayerRecord.setDataSource(mFileName);
                    mediaPlayerRecord.prepare();


                    mediaPlayerRecord.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayerRecord.start();
                            btn_record_stop.setEnabled(true);
                            btn_record.setEnabled(false);
                            btn_record_play.setEnabled(false);
                            get_Enabled_button();
                            tv_record_status.setText("Playing..");
                        }
                    });
                    new Thread(observerRecorder).start();

                    // On completion the player is released and nulled and Record re-enabled. This
                    // sets rpstop, the last step Next checks.
                    mediaPlayerRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayerRecord.stop();
                            observerRecorder.stop();
                            record_progress_bar.setProgress(0);
                            mediaPlayerRecord.reset();
                            mediaPlayerRecord.release();
                            btn_record_stop.setEnabled(false);
                            btn_record.setEnabled(true);
                            tv_record_status.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));
                            mediaPlayerRecord = null;
                            rpstop = true;
                            get_Enabled_button();

                        }
                    });

                } catch (Exception e) {
                    Log.e(LOG_TAG, "prepare() failed");
                }

                // Repaints once more so that the backgrounds still match if preparation threw
                // before any listener ran.
                get_Enabled_button();


                break;

            case R.id.btn_next:


                // Picks the message for the first unset flag in declaration order. For example,
                // with play and pause true but record false, the message asks the user to press
                // Record; only when all six flags are true does it stay empty.
                String message = "";


                if (!play) {
                    message = "Please check your Headset/Speaker once.";
                } else if (!pause) {
                    message = "Please press stop after checking your Headset/Speaker.";
                } else if (!record) {
                    message = "Press Record to test your microphone and press Playback to check your recorded voice..";
                } else if (!stop) {
                    message = "Press Stop and then press Playback to check your recorded voice..";
                } else if (!playback) {
                    message = "Click Playback To Listen Your Recording.";
                } else if (!rpstop) {
                    message = "Click stop after Listening Your Recording.";
                } else {
                    message = "";
                }

                // An empty message means every step is done. Any sample playback, recording
                // playback or recording still running is stopped and released before the practice
                // screen opens.
                if (message.isEmpty()) {

                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            observer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }

                    if (mediaPlayerRecord != null && mediaPlayerRecord.isPlaying()) {
                        mediaPlayerRecord.stop();
                        observerRecorder.stop();
                        mediaPlayerRecord.reset();
                        mediaPlayerRecord.release();
                        mediaPlayerRecord = null;
                    }
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                    }

                    // data is never null here, because onCreate replaces a missing extra with an
                    // empty string.
                    startActivity(new Intent(InstructionPTE.this, PracticeQuestionPallet.class).putExtra("data", "" + data));

                } else {

                    Toast.makeText(InstructionPTE.this, message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Purely visual: each button gets the selector drawable if it is enabled and the disable
     * drawable otherwise. Backgrounds do not follow setEnabled on their own, so this must be
     * called after every change of enabled state.
     */
    private void get_Enabled_button() {

        if (btn_play.isEnabled()) {
            btn_play.setBackground(getDrawable(R.drawable.ok_button_selector));

        } else {
            btn_play.setBackground(getDrawable(R.drawable.ok_button_disable));

        }

        if (btn_stop.isEnabled()) {
            btn_stop.setBackground(getDrawable(R.drawable.ok_button_selector));

        } else {
            btn_stop.setBackground(getDrawable(R.drawable.ok_button_disable));

        }

        if (btn_record.isEnabled()) {
            btn_record.setBackground(getDrawable(R.drawable.ok_button_selector));

        } else {
            btn_record.setBackground(getDrawable(R.drawable.ok_button_disable));

        }
        if (btn_record_play.isEnabled()) {
            btn_record_play.setBackground(getDrawable(R.drawable.ok_button_selector));

        } else {
            btn_record_play.setBackground(getDrawable(R.drawable.ok_button_disable));

        }
        if (btn_record_stop.isEnabled()) {
            btn_record_stop.setBackground(getDrawable(R.drawable.ok_button_selector));

        } else {
            btn_record_stop.setBackground(getDrawable(R.drawable.ok_button_disable));

        }

        if (btn_next.isEnabled()) {
            btn_next.setBackground(getDrawable(R.drawable.ok_button_selector));

        } else {
            btn_next.setBackground(getDrawable(R.drawable.ok_button_disable));

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isConsumed = false;
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like Back and also hides the soft keyboard.
        if (itemId == android.R.id.home) {
            onBackPressed();
            CommonUtilities.hideKeyboard(InstructionPTE.this);
            isConsumed = true;
        }
        if (isConsumed)
            return true;
        return super.onOptionsItemSelected(item);
    }

    private static final String LOG_TAG = "AudioRecording";
    private static String mFileName = null;
    private MediaRecorder mRecorder;
    /**
     * Request code passed with the RECORD_AUDIO permission request.
     */
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;

    public boolean CheckPermissions() {

        // True only when RECORD_AUDIO is currently granted to the app.
        return ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

    }

    private void RequestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION_CODE);

    }

}
