/*
 * Lists the sections of a test, parsed from a JSON string passed in by the launching intent, and
 * plays the media of whichever section is tapped. A section with a video link opens a separate
 * player screen, a section with an audio link streams in place through a MediaPlayer, and a
 * section with a "main_arr" list opens a nested screen. Sections flagged local_track are mirrored
 * into a local SQLite table with a played flag. They must be opened in order and each can be heard
 * only once. When a section finishes, its row is marked played, and once no unplayed local rows
 * remain the server is asked to enable the solution, after which the local rows are deleted. The
 * player, the last tapped row and the finished row are shared fields that keep the row icon and
 * the player-bar icon in step.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayerExo;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeAudio extends AppCompatActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, BarcodeAudioListAdapter.ClickListener,
        MediaPlayer.OnPreparedListener, OnWebServiceResult {

    RecyclerView audioRecycler;
    /**
     * audioLayer is the bottom player bar; it is shown while audio is prepared or playing and
     * hidden whenever video, a nested list, a dialog or the transcript takes over.
     */
    RelativeLayout parent, audioLayer;
    TextView quesTitle;
    WebView transcriptWeb;
    private MediaPlayer mediaPlayer;
    /**
     * Captured in onPrepared; the progress updater subtracts the current position from it to show
     * the time remaining.
     */
    private int mediaFileLengthInMilliseconds;
    private TextView seekDuration;
    /**
     * buttonPlayPause is the player-bar button, and mybuttonPlayPause is the button of the row
     * last tapped; their icons are always changed together.
     */
    private ImageButton buttonPlayPause, mybuttonPlayPause;
    private Dialog customProcessing;
    private ArrayList<AudioBarcodeHandler> audioList;
    private BarcodeAudioListAdapter adapter;
    private FormBody.Builder formBody;
    /**
     * avData is the JSON text whose "data" array setResult turns into the list; testId and userId
     * together scope every local table query.
     */
    private String avData = "", testName = "", testId = "", userId;
    private AudioBarcodeHandler handler;
    private final Handler playerHandler = new Handler();
    /**
     * myposition is the row last tapped and starts at 0; localTrackCount is the number of
     * local_track entries, and when it is zero executeQuery does nothing.
     */
    private int myposition, localTrackCount;
    /**
     * Copied into every item built by setResult; it defaults to false when the extra is absent.
     */
    private boolean transcript = false;
    private DBHelper dbhelper;
    /**
     * pos is the row whose completion gets recorded; it is set before video or audio starts and is
     * read by onCompletion and onActivityResult.
     */
    private int pos;
    /**
     * When true, the next onResume rebuilds the list from avData, checks completion and then
     * clears the flag.
     */
    public static boolean isResumeSectionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that it is already true when onResume runs later in the
        // same startup, which makes the first resume always build the list.
        isResumeSectionView = true;
        super.onCreate(savedInstanceState);
        dbhelper = CommonUtilities.getDBObject(this);
        setContentView(R.layout.barcode_audio);
        customProcessing = new Dialog(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The preference key "beta_id" supplies the user id used in the local where clauses and is
        // also sent to the server in executeQuery.
        userId = SharedPrefManager.getPrefVal(this, "beta_id");
        testName = getIntent().getStringExtra("test_name");
        testId = getIntent().getStringExtra("test_id");
        avData = getIntent().getStringExtra("av_data");
        transcript = getIntent().getBooleanExtra("transcript", false);
        // Only binds views; the list itself is filled in onResume.
        init();
    }

    private void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(testName);
        parent = (RelativeLayout) findViewById(R.id.parent);
        audioRecycler = (RecyclerView) findViewById(R.id.audio_recycler);
        audioLayer = (RelativeLayout) findViewById(R.id.audio_layer);
        quesTitle = (TextView) findViewById(R.id.ques_title);
        transcriptWeb = (WebView) findViewById(R.id.transcript_web);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The home arrow goes through onBackPressed, so an open transcript is closed before the
        // screen is left.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            CommonUtilities.hideKeyboard(BarcodeAudio.this);
            result = true;
        }
        if (result)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Counts the entries whose local_track exists and equals 1; for example, flags 1, 0 and 1 give
     * 2. If an element is not an object, the exception ends the loop and the count so far is
     * returned.
     */
    private int getLocalTrackCount(JSONArray jsonArray) {
        int count = 0;
        try {
            for (int m = 0; m < jsonArray.length(); m++){
                JSONObject json = jsonArray.getJSONObject(m);
                if (json.has("local_track") && json.getInt("local_track") == 1)
                    count++;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Turns any value into text and then into a single-quoted SQL literal with embedded quotes
     * doubled, so ids cannot break the where clauses below; a null value becomes the quoted text
     * null.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Copies stored played flags from audio_section_table onto the freshly built list. Rows are
     * read in id order, so a later row for the same section overwrites an earlier one, and an
     * empty result leaves the list unchanged.
     */
    private ArrayList<AudioBarcodeHandler> getSecPlayedList(ArrayList<AudioBarcodeHandler> list) {
        String[] param = new String[]{"section_no", "played"};
        String where = "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId);
        Cursor cur = dbhelper.getTableRecords("audio_section_table", param, where, "id");
        int sec_no, played;
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                sec_no = cur.getInt(cur.getColumnIndex("section_no"));
                played = cur.getInt(cur.getColumnIndex("played"));
                CommonUtilities._Log(CommonUtilities.logs.e, "BA", "getSecPlayedList sec_no="+ sec_no + " played="+ played);
                // section_no is stored 1-based, so a stored 3 maps to index 2; zero or negative
                // values fall onto index 0.
                if (sec_no > 0) sec_no --;
                else sec_no = 0;
                // A row whose section has no matching list item is skipped.
                if (list.size() > sec_no) {
                    // Only local-track items take the stored flag; every other item is forced to
                    // 0, so the play-once and order checks never block it.
                    list.get(sec_no).setPlayed(list.get(sec_no).getLocal_track() == 1 ? played : 0);
                }
            } while (cur.moveToNext());
        }
        return list;
    }

    /**
     * Builds the list items from the JSON, creates missing rows in the local section table,
     * restores played flags and attaches a new adapter. A JSON or other error is logged and the
     * adapter from this call is never attached.
     */
    public void setResult(String result) {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "av_data=" + result);
            JSONObject json = new JSONObject(result);
            JSONArray data = json.getJSONArray("data");
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "data=" + data);
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "dataL=" + data.length());
            // An empty array leaves audioList, the adapter and localTrackCount as they were.
            if (data.length() > 0) {
                audioList = new ArrayList<>();
                // Counted before the loop, because the insert check below compares it with the
                // growing row count.
                localTrackCount = getLocalTrackCount(data);
                CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "localTrackCount=" + localTrackCount);
                for (int m = 0; m < data.length(); m++) {
                    JSONObject object = data.getJSONObject(m);
                    handler = new AudioBarcodeHandler();
                    handler.setId(object.has("id") ? object.getString("id") : "");
                    // ques_title and html are read with getString, so an entry missing either one
                    // throws and ends the whole rebuild in the catch below.
                    handler.setQues_title(object.getString("ques_title"));
                    handler.setText(object.has("text") ? object.getString("text") : "");
                    handler.setAudio_link(object.has("audio_link") ? object.getString("audio_link") : "");
                    handler.setVideo_link(object.has("video_link") ? object.getString("video_link") : "");
                    handler.setTranscript(transcript);
                    handler.setHtml(object.getString("html"));
                    // main_arr is kept as JSON text only when the array is non-empty; an empty
                    // string later means the item has no nested list.
                    String mainArr = object.has("main_arr") &&
                            object.getJSONArray("main_arr").length() > 0 ?
                            "" + object.getJSONArray("main_arr") : "";
                    handler.setMain_arr(mainArr);
                    // Every item starts unplayed here; getSecPlayedList applies the stored flags
                    // after the loop.
                    handler.setPlayed(0);
                    if (object.has("local_track") && object.getInt("local_track") == 1) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "local track 1");
                        handler.setLocal_track(object.getInt("local_track"));

                        // The count is queried again for each local item, so inserts for earlier
                        // items raise it. For example, with 3 local tracks and an empty table the
                        // three items see counts 0, 1 and 2 and each inserts; on the next rebuild
                        // the count is 3 and nothing is inserted.
                        String where = "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId);
                        int count = dbhelper.getFullCount("audio_section_table", where);
                        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "count="+ count);

                        if (localTrackCount > count) {
                            // section_no is m + 1, the item's 1-based position in the whole data
                            // array, which getSecPlayedList, doneSection and the nested screen use
                            // to map rows back.
                            dbhelper.insertContentVals("audio_section_table",
                                    setContentValues(m + 1, testId, userId,
                                            (object.has("audio_link") ? object.getString("audio_link") : ""),
                                            (object.has("video_link") ? object.getString("video_link") : "")));
                        }
                    }
                    audioList.add(handler);
                }
                // Must follow the loop so that the stored flags override the 0 set on each item.
                audioList = getSecPlayedList(audioList);
                adapter = new BarcodeAudioListAdapter(this, audioList);
                audioRecycler.setAdapter(adapter);
                audioRecycler.setLayoutManager(new LinearLayoutManager(this));
                // Routes row taps to barcodeAudioItemClicked and transcript-icon taps to
                // menuIconClicked.
                adapter.setClickListener(this);
            }
        } catch (JSONException je) {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "JSONException="+ je);
            je.printStackTrace();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "Exception="+ e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a new audio_section_table row; played always starts at 0.
     */
    public ContentValues setContentValues(int sec_no, String test_id, String user_id,
                                          String audio_link, String video_link) {
        CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "setContentValues sec_no=" + sec_no
                + " test_id=" + test_id + " user_id=" + user_id + " audio_link=" + audio_link
                + " video_link=" + video_link);
        ContentValues values = new ContentValues();
        values.put("section_no", sec_no);
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("audio_link", audio_link);
        values.put("video_link", video_link);
        values.put("played", 0);
        return values;
    }

    @Override
    public void barcodeAudioItemClicked(View view, final int position, ImageButton playPause) {
        Log.e("TAran", "m= " + myposition + " p= " + position);
        // The previous row's icon is reset before the tapped row shows pause, so this method
        // leaves at most one row showing pause.
        if (mybuttonPlayPause != null)
            mybuttonPlayPause.setImageResource(R.drawable.ic_audio);

        mybuttonPlayPause = playPause;
        mybuttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);

        // Both branches toggle the same player, so tapping the current row pauses or resumes it
        // without preparing it again.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && position == myposition) {
            startMedia();
            return;
        } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && position == myposition) {
            startMedia();
            return;
        } else {
            // Switching rows stops and releases the old player; mediaPlayer stays null until
            // setAudioPlayPause creates a new one.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
        myposition = position;

        if (position == -1)
            return;

        // The order rule blocks a row when the row before it is a local track that has not been
        // played; for example, tapping row 2 while row 1 is local with played 0 shows the dialog
        // and nothing plays.
        if (position > 0 && audioList.get(position - 1).getLocal_track() == 1 &&
                audioList.get(position - 1).getPlayed() == 0) {
            CommonUtilities.showDialog(this, "", "The section can only be played sequentially.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mybuttonPlayPause.setImageResource(R.drawable.ic_audio);
                    CommonUtilities.hideDialog();
                    audioLayer.setVisibility(View.GONE);
                }
            }, 1, "OK", "");
            return;
        } else if (audioList.get(position).getLocal_track() == 1 && audioList.get(position).getPlayed() == 1) {
            CommonUtilities.showDialog(this, "", "You have already listened this section", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mybuttonPlayPause.setImageResource(R.drawable.ic_audio);
                    CommonUtilities.hideDialog();
                    audioLayer.setVisibility(View.GONE);
                }
            }, 1, "", "");
            return;
        }

        // Recorded before any media starts so that the completion handlers know which row
        // finished.
        pos = position;
        // Only the first non-empty link is used: video first, then audio, then the nested main_arr
        // list.
        if (!audioList.get(position).getVideo_link().equalsIgnoreCase("")) {
            if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                // Request code 8777 and the pos extra come back in onActivityResult, where a
                // RESULT_OK return marks the section done.
                startActivityForResult(new Intent(BarcodeAudio.this, VideoPlayerExo.class)
                        .putExtra("link", audioList.get(position).getVideo_link())
                        .putExtra("isCloseAfterCompletion", true)
                        .putExtra("hide_seek", true)
                        .putExtra("pos", position), 8777);
                audioLayer.setVisibility(View.GONE);
            } else
                CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
        } else if (!audioList.get(position).getAudio_link().equalsIgnoreCase("")) {
            playPause.setEnabled(true);
            if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                quesTitle.setText(audioList.get(position).getQues_title());
                resetMediaPlayer();
                setAudioPlayPause(position);
            } else
                CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
        } else if (!audioList.get(position).getMain_arr().equalsIgnoreCase("")) {
            // The section number is passed 1-based, matching section_no in the local table.
            startActivity(new Intent(BarcodeAudio.this, BarcodeAudioDetail.class)
                    .putExtra("sec_name", audioList.get(position).getQues_title())
                    .putExtra("sec_no", position + 1)
                    .putExtra("test_id", testId)
                    .putExtra("main_arr", audioList.get(position).getMain_arr()));
            audioLayer.setVisibility(View.GONE);
        } else
            CommonUtilities.ShowSnackBar(parent, "No media available.", true);
    }

    /**
     * Prepares the audio asynchronously; the loading dialog stays up until onPrepared hides it and
     * starts playback. Errors from creating or preparing the player are only printed.
     */
    private void setAudioPlayPause(int position) {
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, BarcodeAudio.this, null,
                    "Please wait...", false, false);
            audioLayer.setVisibility(View.VISIBLE);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(BarcodeAudio.this);
                mediaPlayer.setDataSource(audioList.get(position).getAudio_link());
                mediaPlayer.setOnPreparedListener(BarcodeAudio.this);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            audioLayer.setVisibility(View.GONE);
            stopMediaPlayer();
            CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
        }
    }

    /**
     * Acts only while the player is playing: it pauses it, returns it to the idle state and sets
     * the bar icon.
     */
    public void resetMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.reset();
            buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
        }
    }

    /**
     * Toggles between play and pause and keeps both icons matched; mybuttonPlayPause must already
     * be set, which a row tap does before any player exists.
     */
    public void startMedia() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
                mybuttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
            } else {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.ic_audio);
                mybuttonPlayPause.setImageResource(R.drawable.ic_audio);
            }
            // Called after every toggle; it schedules progress updates only if the player is now
            // playing.
            primarySeekBarProgressUpdater();
        }
    }

    @Override
    public void menuIconClicked(View view, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "menuIconClicked", "position="+ position +
                " transcript="+ audioList.get(position).getHtml());
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            stopMediaPlayer();
            if (audioList.get(position).getTranscript())
                setUpWebView(audioList.get(position).getHtml());
        } else
            CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
    }

    /**
     * Hides the list and the player bar, shows the web view and loads the html string directly
     * instead of a URL.
     */
    private void setUpWebView(final String data) {
        audioRecycler.setVisibility(View.GONE);
        audioLayer.setVisibility(View.GONE);
        transcriptWeb.setVisibility(View.VISIBLE);
        try {
            transcriptWeb.getSettings().setJavaScriptEnabled(true);
            transcriptWeb.clearCache(true);
            transcriptWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            transcriptWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            transcriptWeb.getSettings().setAllowFileAccess(true);
            // Long presses are consumed so that no selection or context menu appears on the
            // transcript.
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            transcriptWeb.setLongClickable(false);
            transcriptWeb.setWebChromeClient(new WebChromeClient());
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            // The load is posted to the UI thread because WebView calls must run there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    transcriptWeb.loadData(data, "text/html", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (transcriptWeb.isShown()) {
            transcriptWeb.setVisibility(View.GONE);
            audioRecycler.setVisibility(View.VISIBLE);
            // The player bar comes back only if a player still exists, whether paused or playing.
            if (mediaPlayer != null)
                audioLayer.setVisibility(View.VISIBLE);
            else
                audioLayer.setVisibility(View.GONE);

            // Blanks the page so that the old html is not briefly shown when another transcript
            // opens.
            transcriptWeb.loadUrl("about:blank");
        } else {
            // The web view is destroyed only when the screen is actually being left.
            if (transcriptWeb != null) {
                transcriptWeb.stopLoading();
                transcriptWeb.removeAllViews();
                transcriptWeb.destroy();
            }
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Binds the player-bar play/pause button and the remaining-time text.
     */
    private void initView() {
        if (seekDuration != null)
            seekDuration.setText("");
        buttonPlayPause = (ImageButton) findViewById(R.id.play_pause);
        buttonPlayPause.setOnClickListener(this);
        seekDuration = (TextView) findViewById(R.id.seek_duration);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // initialize the play/pause icon color of normal state
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            mybuttonPlayPause.setImageResource(R.drawable.ic_audio);
            CommonUtilities._Log(CommonUtilities.logs.e, "media player", "d="+
                    mediaPlayer.getDuration() + " c="+ mediaPlayer.getCurrentPosition());
            if (adapter != null && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 1000)
                    doneSection(pos);
        } else {
            stopMediaPlayer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        CommonUtilities._Log(CommonUtilities.logs.e, "onPrepared", "=onPrepared");
        CommonUtilities.hideLoading(customProcessing);
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL
        startMedia();
    }

    /**
     * Pauses rather than stops, so the same player can resume from the bar or the row; it does
     * nothing if the player is not playing.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            mybuttonPlayPause.setImageResource(R.drawable.ic_audio);
        }
    }

    /**
     * Posts a runnable 1000 ms later that first calls this method again and then writes the
     * remaining time. The chain ends at the first run after playback stops, because that call
     * schedules nothing.
     */
    private void primarySeekBarProgressUpdater() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // Remaining time; for example, a length of 180000 at position 45000 gives
                        // 135000 ms, shown as 2:15.
                        int value = mediaFileLengthInMilliseconds
                                - mediaPlayer.getCurrentPosition();
                        seekDuration.setText(formatMilliSecond(value));
                    }
                }
            };
            playerHandler.postDelayed(notification, 1000);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, adds hours only when above zero, and
     * pads seconds but not minutes to two digits; for example, 3725000 gives 1:2:05 and 65000
     * gives 1:05.
     */
    public static String formatMilliSecond(long milliseconds) {
        String seekTime = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            seekTime = hours + ":";
        }
        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            seekTime += minutes + ":0" + seconds;
        } else {
            seekTime += minutes + ":" + seconds;
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "time", "="+ seekTime);
        return seekTime;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                // Toggling requires a connection, since the audio is loaded from its link.
                if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                    startMedia();
                } else
                    CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
                break;
        }
    }

    /**
     * On each connectivity change while registered, a lost connection hides the loading dialog,
     * pauses playback and shows a warning. A regained connection is only logged, so playback
     * resumes only when the user taps.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                    CommonUtilities.hideLoading(customProcessing);
                    stopMediaPlayer();
                    CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet disconnected");
                } else
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet connected");
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception=", e.toString());
            }
        }
    };

    @Override
    protected void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume", "onResume");
        super.onResume();
        // Registered here and unregistered in onPause, so changes are handled only while the
        // screen is in the foreground.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (isResumeSectionView) {
            isResumeSectionView = false;
            if (avData != null)
                setResult(avData);
            // Runs after the rebuild, so that a test whose local sections are all played asks the
            // server again.
            executeQuery();
        }
    }

    /**
     * sec is a 0-based row and the local table uses sec + 1. A local track is marked played in the
     * table, in memory and in the adapter, and then executeQuery may call the server. A non-local
     * item with html gets its transcript unlocked instead.
     */
    private void doneSection(int sec) {
        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "doneSection played=1 sec="+ sec);
        if (adapter != null && audioList != null && audioList.size() > sec) {
            if (audioList.get(sec).getLocal_track() == 1) {
                // Disables the bar button so that a finished local section cannot be resumed from
                // the bar.
                buttonPlayPause.setEnabled(false);
                updateSectionValues(sec + 1);
                audioList.get(sec).setPlayed(1);
                adapter.notifyDoneSection(sec, 1);
                executeQuery();
            } else if (!TextUtils.isEmpty(audioList.get(sec).getHtml())) {
                audioList.get(sec).setTranscript(true);
                adapter.notifyData(sec);
            }
        }
    }

    @Override
    protected void onPause() {
        // Hides the loading dialog and pauses before the screen leaves the foreground.
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "pause");
        CommonUtilities.hideLoading(customProcessing);
        stopMediaPlayer();
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, hence the try.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player when the screen is destroyed, whether it is paused or playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The row icon is reset whatever the result, since the video played in another screen.
        mybuttonPlayPause.setImageResource(R.drawable.ic_audio);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8777:
                    // Only a RESULT_OK return carrying pos counts as finished; a cancelled video
                    // leaves the section unplayed.
                    if (intent.hasExtra("pos")) {
                        pos = intent.getIntExtra("pos", 0);
                        doneSection(pos);
                    }
                    break;
                default:
                    CommonUtilities._Log(CommonUtilities.logs.e, "BA", "default");
                    break;
            }
        }
    }

    /**
     * Counts unplayed local rows for this test and user, and only when none remain posts testid
     * and beta_id to the enable_solution service; the reply arrives in getWebResponse.
     */
    private void executeQuery() {
        if (localTrackCount <= 0) return;
        String where = "test_id = " + sqlLiteral(testId) + " AND user_id = "
                + sqlLiteral(userId) + " AND played = '0'";
        int count = dbhelper.getFullCount("audio_section_table", where);
        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "onResume count="+ count);
        if (count > 0) return;

        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            formBody = new FormBody.Builder()
                    .add("testid", testId)
                    .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            CallAddr addr = new CallAddr(BarcodeAudio.this,
                    CommonUtilities.getDomainTwoUrl(BarcodeAudio.this) + "/app/common_services/mode_test_questions.php/enable_solution", formBody,
                    CommonUtilities.SERVICE_TYPE.ENABLE_SOLUTION, this);
            // The loading dialog is given the pending call and is hidden in getWebResponse.
            CommonUtilities.showLoading(customProcessing, BarcodeAudio.this, addr,
                    "Please wait...", false, false);
            addr.execute();
        } else {
            CommonUtilities.showDialog(this, "", Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        CommonUtilities.hideLoading(customProcessing);
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("success") == 1) {
                dbhelper.deleteAudioRecords(testId, userId);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "BA-result", "e="+ e);
        }
        String message = CommonUtilities.checkErrorMessage(result);
        CommonUtilities.showDialog(BarcodeAudio.this, "", message);
    }

    /**
     * sec is 1-based. The section row is marked played only when audio_table holds no unplayed
     * rows for it; for example, doneSection(1) passes 2, and if audio_table still has an unplayed
     * row for section 2, that section stays at 0.
     */
    public void updateSectionValues(int sec) {
        String where = "section_no = " + "'" + sec + "'" + " AND test_id = " + sqlLiteral(testId)
                + " AND user_id = " + sqlLiteral(userId);
        int count = dbhelper.getFullCount("audio_table", where + " AND played = '0'");
        CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "count="+ count);
        if (count < 1) {
            ContentValues values = new ContentValues();
            values.put("played", 1);
            dbhelper.updateRecords("audio_section_table", values, where, null);
            CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "table updated");
        }
    }

    /**
     * Sets played to 1 for the section in both audio_table and audio_section_table with the same
     * filter, without the unplayed-row check used in updateSectionValues.
     */
    public void ups(int sec) {
        ContentValues values = new ContentValues();
        values.put("played", 1);
        String where = "section_no = " + "'" + sec + "'" + " AND test_id = " + sqlLiteral(testId)
                + " AND user_id = " + sqlLiteral(userId);
        dbhelper.updateRecords("audio_table", values, where, null);
        dbhelper.updateRecords("audio_section_table", values, where, null);
        CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "table updated");
    }
}
