/*
 * Runs one section of a test as an ordered sequence of media items stored in the local
 * audio_table. On first open it builds that table from the JSON array passed in the intent. It
 * then loads the rows into a RecyclerView and starts the first unplayed row. A row opens either a
 * video screen for result or an ExoPlayer audio stream with a non-draggable progress bar. When an
 * item finishes, it is marked played in memory, in the database and in the adapter, and the next
 * row is started, with a prompt before each new part. After the last row, the section is marked
 * played in audio_section_table.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayerExo;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the adapter's click listener, so row clicks arrive in AudioDetailItemClicked.
 * Playback events are handled by an anonymous listener added in initPlayer, while releaseExoPlayer
 * passes the activity itself to removeListener.
 */
public class BarcodeAudioDetail extends AppCompatActivity implements QuestionAudioDetailAdapter.ClickListener, Player.Listener {
    private DBHelper dbhelper;
    private Dialog customProcessing;
    RecyclerView rec_quesList;
    private QuestionAudioDetailAdapter adapter;
    private String userId;
    private String secName;
    private int secNo;
    private String testId;
    private String mainArr;
    /**
     * Rows for this section, test and user in database order. An index into this list is what the
     * adapter, the video screen's result and activeForPlay all pass around.
     */
    List<AudioDetailHandler> list;
    private RelativeLayout parent;
    private LinearLayout audioLayer;
    private TextView instructionText;
    private SeekBar seekBar;
    /**
     * Index of the item now playing. It is set by a row click or by the video result, and
     * activeForPlay advances from it.
     */
    private int pos;
    public int mediaFileLengthInMilliseconds;
    private ExoPlayer exoPlayer;
    private ImageButton buttonPlayPause;
    private TextView seekDuration;
    /**
     * Replaced on every setProgress call, so each call posts its own polling runnable.
     */
    private Handler handler;
    private final Handler playerHandler = new Handler();
    /**
     * Intended playback state; the progress loop keeps rescheduling itself only while this is
     * true. Play/pause, pause, the ended state and player errors all change it.
     */
    private boolean bIsPlaying = false;
    private final boolean bAutoplay = true;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Makes updateSectionValues skip the call right after one that marked the section. For
     * example, the first call finds zero unplayed rows, updates the section and sets this to true.
     * The next call resets it to false and returns, and the call after that checks the table
     * again.
     */
    private boolean isSecValUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BarcodeAudio.isResumeSectionView = true;
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the section's media runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dbhelper = CommonUtilities.getDBObject(this);
        setContentView(R.layout.activity_audio_detail);
        customProcessing = new Dialog(this);
        userId = SharedPrefManager.getPrefVal(BarcodeAudioDetail.this, "beta_id");
        secName = getIntent().getStringExtra("sec_name");
        // Falls back to section 0 when the extra is absent.
        secNo = getIntent().getIntExtra("sec_no", 0);
        testId = getIntent().getStringExtra("test_id");
        mainArr = getIntent().getStringExtra("main_arr");
        CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "secName=" + secName + " secNo=" + secNo + " testId=" + testId + " userId=" + userId);
        CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "main_arr=" + mainArr);
        // Seeding must come before getAudioDetailBean so that rows created on a first open are in
        // the loaded list. setViews must come last because it drives the adapter that setAdapter
        // creates.
        setAudioValues();
        list = dbhelper.getAudioDetailBean(secNo, testId, userId);
        init();
        setAdapter();
        setViews();
    }

    /**
     * Binds the toolbar and views that later steps use. buttonPlayPause and instructionText must
     * be set before any row click reaches AudioDetailItemClicked.
     */
    private void init() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(secName);
        parent = findViewById(R.id.parent);
        audioLayer = findViewById(R.id.audio_layer);
        instructionText = findViewById(R.id.instruction_text);
        seekBar = findViewById(R.id.seekbar);
        buttonPlayPause = findViewById(R.id.ib_playPause);
    }

    public void setAdapter() {
        rec_quesList = findViewById(R.id.rec_quesList);
        // The adapter gets the same list that activeForPlay later updates with setPlayed.
        adapter = new QuestionAudioDetailAdapter(BarcodeAudioDetail.this, list);
        adapter.setClickListener(BarcodeAudioDetail.this);
        rec_quesList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;
        // The toolbar's home arrow goes through onBackPressed, so it shows the same exit
        // confirmation instead of closing at once.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            CommonUtilities.hideKeyboard(this);
            response = true;
        }

        if (response)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Seeds audio_table from mainArr only when the section has no rows yet, so reopening keeps
     * earlier played flags. Each part becomes one type-1 row, followed by one type-2 row for each
     * entry in its ques_arr. For example, two parts with three questions each give eight rows:
     * parts numbered 1 and 2, each followed by its three questions. Any exception is logged and
     * stops the loop. Rows inserted before it stay, and since the count is then above zero, later
     * opens skip seeding.
     */
    public void setAudioValues() {
        int count = 0;
        try {
            count = dbhelper.getFullCount("audio_table",
                    "section_no = '" + secNo + "' AND " +
                            "test_id = " + sqlLiteral(testId) + " AND " +
                            "user_id = " + sqlLiteral(userId));
            CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "count=" + count);

            if (count <= 0) {
                JSONArray jsonArray = new JSONArray(mainArr);
                CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "main_arr length=" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "main loop=" + i);
                    String instructionTxt = c.getString("instruction");
                    // Part rows carry an empty question id and question number 0.
                    dbhelper.insertContentVals("audio_table", setContentValues(1, secNo, i + 1, testId,
                            userId, instructionTxt, c.getString("audio_link"),
                            c.getString("video_link"), "", 0));
                    JSONArray jsonArray2 = c.getJSONArray("ques_arr");
                    CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "ques_arr length=" + jsonArray2.length());
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "que loop=" + j);
                        JSONObject c2 = jsonArray2.getJSONObject(j);
                        // Question rows repeat their part's instruction text and part number,
                        // which is how they are grouped under that part.
                        dbhelper.insertContentVals("audio_table", setContentValues(2, secNo, i + 1, testId,
                                userId, instructionTxt, c2.getString("audio_link"),
                                c2.getString("video_link"), c2.getString("id"), c2.getInt("ques")));
                    }
                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "already inserted");
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "setAudioValues e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds one audio_table row from its arguments. The played flag always starts at 0, so every
     * seeded item begins unplayed.
     */
    public ContentValues setContentValues(int type, int sec_no, int part_no, String test_id, String user_id, String inst,
                                          String audio_link, String video_link, String ques_id, int ques_no) {
        CommonUtilities._Log(CommonUtilities.logs.e, "BAD",
                "setContentValues type=" + type + " sec_no=" + sec_no + " part_no=" + part_no + " test_id=" + test_id + " user_id=" + user_id + " inst=" + inst + " audio_link=" + audio_link + " video_link=" + video_link + " ques_id=" + ques_id + " ques_no=" + ques_no);
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("section_no", sec_no);
        contentValues.put("part_no", part_no);
        contentValues.put("test_id", test_id);
        contentValues.put("user_id", user_id);
        contentValues.put("instructions", inst);
        contentValues.put("audio_link", audio_link);
        contentValues.put("video_link", video_link);
        contentValues.put("question_id", ques_id);
        contentValues.put("ques_no", ques_no);
        contentValues.put("played", 0);
        return contentValues;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so "O'Neil" becomes
     * 'O''Neil'. String.valueOf turns a null into the text null, which is then compared as that
     * literal string.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The count is only logged; the update runs either way. Because the filter requires played =
     * '0', repeated calls move forward through matching rows one per call. With unplayed ids 5, 6
     * and 7, the first call marks 5 and the second marks 6.
     */
    public void updateAudioValues(int type, int sec_no, int part_no, String test_id, String user_id, int played) {
        int count = 0;
        count = dbhelper.getFullCount("audio_table",
                "type = '" + type + "' AND " +
                        "section_no = '" + sec_no + "' AND " +
                        "part_no = '" + part_no + "' AND " +
                        "test_id = " + sqlLiteral(test_id) + " AND " +
                        "user_id = " + sqlLiteral(user_id) + " AND " +
                        "played = '0'");
        CommonUtilities._Log(CommonUtilities.logs.e, "updateAudioValues", "count=" + count);

        String whereClause = " WHERE " +
                "type = '" + type + "' AND " +
                "section_no = '" + sec_no + "' AND " +
                "part_no = '" + part_no + "' AND " +
                "test_id = " + sqlLiteral(test_id) + " AND " +
                "user_id = " + sqlLiteral(user_id) + " AND " +
                "played = '0'";
        // Marks only the first unplayed matching row
        String query = "UPDATE audio_table" +
                " SET played = '" + played + "'" +
                whereClause + " order by id ASC LIMIT 1";
        dbhelper.updateWithRawQuery(query);
        CommonUtilities._Log(CommonUtilities.logs.e, "updateAudioValues", "table updated");
    }

    /**
     * Updates a single row by its primary id; activeForPlay uses this after each finished item.
     * The count is only logged.
     */
    public void updateAudioValues(int id, int played) {
        int count = 0;
        count = dbhelper.getFullCount("audio_table",
                "id = '" + id + "'");
        CommonUtilities._Log(CommonUtilities.logs.e, "updateAudioValues", "count=" + count);

        ContentValues contentValues = new ContentValues();
        contentValues.put("played", played);
        dbhelper.updateRecords("audio_table", contentValues, "id = '" + id + "'", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "updateAudioValues", "table updated");
    }

    /**
     * Marks the section played only when no unplayed audio_table row remains for this section,
     * test and user. The confirmation dialog's listener closes the activity.
     */
    public void updateSectionValues() {
        CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "isSecValUpdated=" + isSecValUpdated);
        if (isSecValUpdated) {
            isSecValUpdated = false;
            return;
        }
        int count = 0;
        count = dbhelper.getFullCount("audio_table",
                "section_no = '" + secNo + "' AND " +
                        "test_id = " + sqlLiteral(testId) + " AND " +
                        "user_id = " + sqlLiteral(userId) + " AND " +
                        "played = '0'");
        CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "count=" + count);
        if (count < 1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("played", 1);
            dbhelper.updateRecords("audio_section_table", contentValues,
                    "section_no = '" + secNo + "' AND " +
                            "test_id = " + sqlLiteral(testId) + " AND " +
                            "user_id = " + sqlLiteral(userId), null);
            CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "table updated");

            isSecValUpdated = true;
            CommonUtilities.showDialog(BarcodeAudioDetail.this, "", "Section completed, Move to next section?", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtilities.hideDialog();
                    finish();
                }
            }, 1);
        }
    }

    /**
     * Starts from the first row whose played flag is 0. A part row waits for the user to confirm;
     * a question row starts at once. The break means at most one item starts. Rows of any other
     * type are passed over and the scan goes on. If every row is played, nothing starts.
     */
    public void setViews() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPlayed() == 0) {
                if (list.get(i).getType() == 1) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "QADA", "type1 performClick" + i);
                    int finalI = i;
                    CommonUtilities.showDialog(BarcodeAudioDetail.this, "", "Are you ready to begin?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            adapter.performAutoClick(finalI, true);
                            adapter.notifyData();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            // Declining to begin leaves the activity without starting anything.
                            finish();
                        }
                    }, 2, "Yes", "No", 0);

                    break;
                } else if (list.get(i).getType() == 2) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "QADA", "type1 active click" + i);
                    adapter.performAutoClick(i, false);
                    adapter.notifyData();

                    break;
                }
            }
        }
    }

    /**
     * A position of -1 is ignored. A non-empty video link takes precedence over the audio link.
     * Video opens VideoPlayerExo for result with request code 8777 and the position, which comes
     * back through onActivityResult. Audio shows the part's instruction, shows the loading dialog
     * and streams the link. Both paths first check connectivity and show a snackbar instead when
     * offline.
     */
    @Override
    public void AudioDetailItemClicked(View view, int pos) {
        if (pos == -1)
            return;

        this.pos = pos;
        // Re-enables the button that onCompleteAudio disables after a finished track.
        buttonPlayPause.setEnabled(true);
        if (!list.get(pos).getVideo_link().equalsIgnoreCase("")) {
            if (NetworkStatus.getInstance(BarcodeAudioDetail.this).isConnectedToInternet()) {
                startActivityForResult(new Intent(BarcodeAudioDetail.this,
                        VideoPlayerExo.class).putExtra("link", list.get(pos).getVideo_link())
                        .putExtra("isCloseAfterCompletion", true)
                        .putExtra("hide_seek", true)
                        .putExtra("pos", pos), 8777);
            } else {
                CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
            }
        } else if (!list.get(pos).getAudio_link().equalsIgnoreCase("")) {
            if (NetworkStatus.getInstance(BarcodeAudioDetail.this).isConnectedToInternet()) {
                instructionText.setText(list.get(pos).getInstruction());
                CommonUtilities.showLoading(customProcessing, BarcodeAudioDetail.this, null, "", false, false);
                // The previous player is released before a new one is built, so only one stream is
                // active.
                releaseExoPlayer();
                setAudioPlayer(list.get(pos).getAudio_link());
            } else {
                CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
            }
        } else {
            CommonUtilities.ShowSnackBar(parent, "No media available.", true);
        }
    }

    /**
     * Called when the item at pos has finished. It marks the item played in the list, the database
     * and the adapter, then moves on. If the next row is type 1, a new part, the user is asked
     * first; otherwise the next row starts directly. With rows [part 1, q1, q2, part 2], finishing
     * q2 at pos 2 prompts before part 2. Finishing part 2 at pos 3, the last row, triggers the
     * section check.
     */
    private void activeForPlay() {
        if (adapter != null && list != null) {
            if (list.size() > pos) {
                list.get(pos).setPlayed(1);

                updateAudioValues(list.get(pos).getPrimary_id(), 1);

                adapter.updatePlayed(pos);
                if (list.size() > pos + 1) {
                    if (list.get(pos + 1).getType() == 1) {

                        CommonUtilities.showDialog(BarcodeAudioDetail.this, "", "Do you want to continue to the next part?", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.hideDialog();
                                adapter.performAutoClick(pos + 1, true);
                                adapter.notifyData();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.hideDialog();
                                finish();
                            }
                        }, 2, "Yes", "No", 0);
                    } else {
                        adapter.performAutoClick(pos + 1, true);
                        adapter.notifyData();
                    }
                } else {
                    adapter.notifyData();
                    updateSectionValues();
                }
            }
        }
    }

    /**
     * Watches connectivity only while the screen is in the foreground; onPause unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "pause");
        // Pauses rather than releases, so the prepared player can resume from the same position
        // after returning. It is released only in onDestroy.
        CommonUtilities.hideLoading(customProcessing);
        pauseExoPlayer();
        super.onPause();
        // Unregistering a receiver that is not registered throws, so the exception is caught and
        // printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        releaseExoPlayer();
        super.onDestroy();
    }

    /**
     * On losing connectivity it hides the loading dialog, pauses playback and shows a snackbar.
     * When connectivity returns it only logs, so playback restarts only through the play button.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            try {
                boolean networkState = NetworkStatus.getInstance(BarcodeAudioDetail.this).isConnectedToInternet();
                if (!networkState) {
                    CommonUtilities.hideLoading(customProcessing);
                    pauseExoPlayer();
                    CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet disconnected");
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet connected");
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception=", e.toString());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 8777 that carries a position advances the sequence.
        // A cancelled video leaves the row unplayed. A missing position value falls back to 0.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8777) {
                if (data.hasExtra("pos")) {
                    pos = data.getIntExtra("pos", 0);
                    activeForPlay();
                }
            }
        }
    }

    /**
     * Runs on the ended state. When offline, the end is treated as an interruption and the player
     * is paused instead of advancing.
     */
    private void onCompleteAudio() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            CommonUtilities._Log(CommonUtilities.logs.e, "media player", "d=" + exoPlayer.getDuration() + " c=" + exoPlayer.getCurrentPosition());
            // Treat as finished only when playback reached (nearly) the end
            if (adapter != null && (exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) < 1000) {
                // Disabling the button keeps the finished track from being replayed; the next item
                // click enables it again.
                buttonPlayPause.setEnabled(false);
                activeForPlay();
            }
        } else {
            pauseExoPlayer();
        }
    }

    /**
     * Replaces the default back action with a confirmation. "No" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        CommonUtilities.showDialog(BarcodeAudioDetail.this, "", "Do you want to exit?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.hideDialog();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.hideDialog();
            }
        }, 2, "Yes", "No", 0);
    }

    /**
     * initPlayer already starts playback. bIsPlaying must be true before setProgress, because the
     * polling runnable stops as soon as it sees false.
     */
    private void setAudioPlayer(String audioUrl) {
        initPlayer(audioUrl);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            bIsPlaying = true;

            setProgress();
        }
    }

    /**
     * Called at the end of initPlayer because initSeekBar reads the duration from a non-null
     * player. It also binds seekDuration before setProgress's runnable writes to it.
     */
    private void initMediaControls() {
        initPlayButton();
        initSeekBar();
        seekDuration = findViewById(R.id.seek_duration);
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss with an hour part. For example, 65000 gives 01:05
     * and 3725000 gives 1:02:05. Negative parts are clamped, so -5000 has seconds -5, which shows
     * as 00:00.
     */
    private String stringForTime(int timeMs) {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (seconds < 0)
            seconds = 0;
        if (minutes < 0)
            minutes = 0;
        if (hours < 0)
            hours = 0;
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Polls every 300 ms while a player exists and bIsPlaying is true. Each tick sets the bar in
     * whole seconds and the label to the remaining time. The loop stops by itself after a pause,
     * an end or a release, so resuming calls this again to restart it.
     */
    private void setProgress() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        // The cast applies before the division, so the duration is truncated to int first and then
        // converted to seconds.
        seekBar.setMax((int) exoPlayer.getDuration() / 1000);
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null && bIsPlaying) {
                    seekBar.setMax(0);

                    int duration = (int) exoPlayer.getDuration();
                    int currentPosition = (int) exoPlayer.getCurrentPosition();
                    // The maximum is refreshed on each tick because the duration may not be known
                    // yet when the player has just been prepared.
                    seekBar.setMax(duration / 1000);
                    int mCurrentPosition = currentPosition / 1000;
                    seekBar.setProgress(mCurrentPosition);

                    seekDuration.setText(stringForTime(duration - currentPosition));

                    handler.postDelayed(this, 300);
                }
            }
        });
    }

    private void initSeekBar() {
        // Consume all touches so the user cannot drag the seek bar
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Focus moves to the bar only for focus order; the touch listener above blocks user input.
        seekBar.requestFocus();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is kept in seconds, so it is scaled back to milliseconds for the
                    // player.
                    exoPlayer.seekTo(progress * 1000L);
                }
            }
        });

        seekBar.setMax(0);
        // Sets an initial maximum from whatever duration the fresh player reports; setProgress
        // corrects it once it is known.
        seekBar.setMax((int) exoPlayer.getDuration() / 1000);
    }

    /**
     * Shows the pause icon at once because a new player starts playing immediately. Taps toggle
     * through playPauseExoPlayer.
     */
    private void initPlayButton() {
        buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
        buttonPlayPause.requestFocus();
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   playPauseExoPlayer();
                                               }
                                           }
        );
    }

    /**
     * Does nothing without a player. Otherwise it flips between paused and playing based on
     * bIsPlaying, and restarts the progress loop on resume because that loop ended when the flag
     * went false.
     */
    private void playPauseExoPlayer() {
        if (exoPlayer == null) {
            return;
        }

        if (bIsPlaying) {
            CommonUtilities._Log(CommonUtilities.logs.e, "IsPlay", "1");
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            exoPlayer.setPlayWhenReady(false);
            bIsPlaying = false;
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "IsPlay", "2");
            buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
            exoPlayer.setPlayWhenReady(true);
            bIsPlaying = true;

            setProgress();
        }
    }

    /**
     * Only pauses and never resumes. It does nothing if no player exists or if playback is already
     * stopped.
     */
    private void pauseExoPlayer() {
        if (exoPlayer == null) {
            return;
        }

        if (bIsPlaying) {
            CommonUtilities._Log(CommonUtilities.logs.e, "IsPlay", "1");
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            exoPlayer.setPlayWhenReady(false);
            bIsPlaying = false;
        }
    }

    /**
     * Builds a fresh player for the given link each time; the caller releases any earlier one
     * first. The ready state hides the loading dialog. The ended state resets the flag and icon
     * before calling onCompleteAudio, which also stops the progress loop. An error hides the
     * loading dialog and resets the flag without advancing, so the row stays unplayed.
     */
    private void initPlayer(String audio_url) {
        CommonUtilities._Log(CommonUtilities.logs.e, "initplayer", "calling here");
        exoPlayer = new ExoPlayer.Builder(this).build();
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(audio_url));
        exoPlayer.setMediaItem(mediaItem);

        exoPlayer.prepare();
        exoPlayer.play();

        exoPlayer.addListener(new Player.Listener() {

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        CommonUtilities._Log(CommonUtilities.logs.e, "buffering ", "STATE_IDLE");
                        break;
                    case Player.STATE_BUFFERING:
                        CommonUtilities._Log(CommonUtilities.logs.e, "buffering ", "STATE_BUFFERING");

                        break;
                    case Player.STATE_READY:
                        CommonUtilities._Log(CommonUtilities.logs.e, "buffering ", "STATE_READY");
                        CommonUtilities.hideLoading(customProcessing);
                        break;
                    case Player.STATE_ENDED:
                        buttonPlayPause.setImageResource(R.drawable.ic_audio);
                        bIsPlaying = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "buffering ", "STATE_ENDED");
                        onCompleteAudio();
                        break;
                    default:
                        CommonUtilities._Log(CommonUtilities.logs.e, "buffering", "buffering");
                        break;
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                CommonUtilities._Log(CommonUtilities.logs.e, "ExoPlaybackException", "" + error.getMessage());
                CommonUtilities.hideLoading(customProcessing);
                buttonPlayPause.setImageResource(R.drawable.ic_audio);
                bIsPlaying = false;
            }
        });

        // Set the position to start at
        exoPlayer.seekTo(0);

        initMediaControls();
    }

    /**
     * Nulling the field makes later play and pause calls return early and ends the progress loop
     * on its next tick. Any exception during release is logged.
     */
    public void releaseExoPlayer() {
        try {
            if (exoPlayer == null) {
                return;
            }
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "releaseExoPlayer e" + e);
        }
    }

    /**
     * For the given section of this test and user, sets every row of parts 1 and 2 to played and
     * sets every part 3 row back to unplayed, for both row types. Rows of other parts are left as
     * they are. For example, sec_no 2 changes only section 2's part 1, 2 and 3 rows.
     */
    public void ups(int sec_no) {
        ContentValues cv = new ContentValues();
        cv.put("played", 1);
        dbhelper.updateRecords("audio_table", cv,
                "section_no = '" + sec_no + "' AND " +
                        "test_id = " + sqlLiteral(testId) + " AND " +
                        "part_no = '1' AND " +
                        "user_id = " + sqlLiteral(userId), null);
        dbhelper.updateRecords("audio_table", cv,
                "section_no = '" + sec_no + "' AND " +
                        "test_id = " + sqlLiteral(testId) + " AND " +
                        "part_no = '2' AND " +
                        "user_id = " + sqlLiteral(userId), null);

        ContentValues cv2 = new ContentValues();
        cv2.put("played", 0);
        dbhelper.updateRecords("audio_table", cv2,
                "section_no = '" + sec_no + "' AND " +
                        "test_id = " + sqlLiteral(testId) + " AND " +
                        "part_no = '3' AND " +
                        "user_id = " + sqlLiteral(userId), null);

        CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "table updated");
    }
}
