/*
 * Shows the worked explanation for each question of a test, one at a time. onCreate reads the test
 * id, a JSON summary of the test and a language code from the intent, then builds a six-column
 * grid of question ids. Picking a question, or the next and back controls, posts the test and
 * question id to the question-detail service. getWebResponse hands a successful reply to
 * setUpQuestion, which fills the WebView and shows a video button or an audio player if the reply
 * has those links. The last good reply is kept so the language toggle can redraw in the other
 * language without a new request.
 */
package com.telranix.android.sealink.test_solution;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayer;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.test_solution.adapters.QuestionNumbersAdapter;
import com.telranix.android.sealink.test_solution.handler.QuestionNumberHandler;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for grid taps, button clicks, the web service reply, seek bar touches,
 * media player events and the language toggle, so every callback runs here and shares the fields
 * below.
 */
public class BookSolution extends AppCompatActivity implements QuestionNumbersAdapter.ClickListener, View.OnClickListener, OnWebServiceResult, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, CompoundButton.OnCheckedChangeListener {

    FloatingActionButton video_fab;
    String video_link;
    private TextView testName;
    /**
     * HTML of the current question after the language choice and placeholder replacement; it is a
     * field so the posted Runnable in setUpQuestion can read it.
     */
    String final_html = "";
    TextView error_message;
    String test_id, data, test_name;
    String URL;
    QuestionNumbersAdapter questionNumbersAdapter;
    /**
     * Language choice from the toggle: true picks the "html_hindi" field of a reply, false picks
     * "html".
     */
    private boolean flag;
    String audio_link;

    private SeekBar seekBarProgress;
    private MediaPlayer mediaPlayer;
    /**
     * Length of the loaded audio, read on each play/pause click once the player is prepared; the
     * progress and seek maths divide by it.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Drives the once-a-second seek bar refresh; onDestroy clears its queue so no refresh runs
     * after the activity is gone.
     */
    private final Handler handler = new Handler();
    private ImageButton buttonPlayPause;
    private TextView seekDuration;
    /**
     * Set to 1 only when a reply carries "player" equal to 1; the play/pause and stop logic act
     * only in that case.
     */
    private int player = 0;
    /**
     * mediaPrepared and mediaPreparing form a small state machine: neither set means the source
     * still has to be set, preparing means prepareAsync is running, prepared means start and pause
     * may be called.
     */
    private boolean mediaPrepared;
    private boolean mediaPreparing;

    private AppBarLayout appBar;
    CardView video_layer;
    CardView audio_layer;

    CallAddr Task;
    FormBody.Builder formBody;
    CustomTextviews back_arrow, next_arrow, menu;
    TextView next, back;
    RelativeLayout back_layer, next_layer;
    ToggleButton language;
    /**
     * Language code from the intent, 1 by default; only 2 makes the language toggle visible.
     */
    int lang = 1;
    /**
     * Raw text of the last successful question-detail reply, re-parsed by onCheckedChanged when
     * the language changes.
     */
    private String glo_result = "";

    LinearLayout questionContainer;
    ArrayList<QuestionNumberHandler> ques_list;
    /**
     * Becomes true on the first grid tap; until then the back key leaves the activity even while
     * the grid is on screen.
     */
    Boolean isQuestionSelected = false;
    private Dialog customProcessing;
    WebView webView;
    RelativeLayout parent;
    RelativeLayout content_view;
    ImageView no_network;

    /**
     * Index into ques_list of the question on screen; next, back and the retry image all move or
     * reload from it.
     */
    int quesPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras that are missing become empty strings so getQuestionNumbers can test them
        // with equalsIgnoreCase without a null check.
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        customProcessing = new Dialog(this);
        data = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        test_id = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        lang = getIntent().getIntExtra("lang", 1);
        CommonUtilities._Log(CommonUtilities.logs.e, "test_id ", "test_id " + test_id);
        CommonUtilities._Log(CommonUtilities.logs.e, "lang ", "lang " + lang);
        CommonUtilities._Log(CommonUtilities.logs.e, "data ", "data " + data);
        // init must run before getQuestionNumbers, which uses appBar, questionContainer and the
        // click listener wiring set up there.
        init();
        getQuestionNumbers();
    }

    public void init() {
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow drawable is tinted white with SRC_ATOP, which keeps its shape and
        // replaces its colour.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);//for back button
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);//for back button
        getSupportActionBar().setHomeAsUpIndicator(drawable);//for back button
        setTitle("Answer Explanation");
        parent = (RelativeLayout) findViewById(R.id.parent);
        content_view = (RelativeLayout) findViewById(R.id.content_view);
        testName = (TextView) findViewById(R.id.test_name);
        language = (ToggleButton) findViewById(R.id.language);
        // The toggle only appears for lang 2; for any other code the page always uses the "html"
        // field, since flag stays false.
        if (lang == 2) {
            language.setVisibility(View.VISIBLE);
        } else {
            language.setVisibility(View.GONE);
        }
        setUpWebView();
        video_fab = (FloatingActionButton) findViewById(R.id.video_fab);
        video_layer = (CardView) findViewById(R.id.video_layer);
        audio_layer = (CardView) findViewById(R.id.audio_layer);
        questionContainer = (LinearLayout) findViewById(R.id.question_container);
        error_message = (TextView) findViewById(R.id.error_message);
        no_network = (ImageView) findViewById(R.id.no_network);
        next = (TextView) findViewById(R.id.next);
        next_arrow = (CustomTextviews) findViewById(R.id.next_arrow);
        back = (TextView) findViewById(R.id.back);
        back_arrow = (CustomTextviews) findViewById(R.id.back_arrow);
        back_layer = (RelativeLayout) findViewById(R.id.back_layer);
        next_layer = (RelativeLayout) findViewById(R.id.next_layer);
        menu = (CustomTextviews) findViewById(R.id.optionmenu);

        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        next_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        back_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        video_layer.setOnClickListener(this);
        video_fab.setOnClickListener(this);
        next_layer.setOnClickListener(this);
        back_layer.setOnClickListener(this);
        menu.setOnClickListener(this);
        language.setOnCheckedChangeListener(this);
        no_network.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Runs only when both test_id and data are non-empty; otherwise no grid is built and ques_list
     * stays null. The three getString calls whose results are dropped still throw if their keys
     * are absent, which sends control to the catch and leaves the grid unbuilt.
     */
    private void getQuestionNumbers() {
        if (!test_id.equalsIgnoreCase("") && !data.equalsIgnoreCase("")) {
            try {
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject(data);
                jsonObject.getString("num_ques");
                jsonObject.getString("maxscore");
                jsonObject.getString("total_time");
                String tn = jsonObject.getString("test_name");
                CommonUtilities._Log(CommonUtilities.logs.e,"ques=","s q="+jsonObject.getString("qids"));
                // The "qids" value is a comma list without brackets, so brackets are added to
                // parse it as a JSON array; for example "101,102,103" becomes three entries with
                // ids "101", "102" and "103".
                String str_qids = "["+jsonObject.getString("qids")+"]";
                JSONArray arr1 = new JSONArray(str_qids);
                CommonUtilities._Log(CommonUtilities.logs.e,"ques=","arr1="+arr1);

                ques_list = new ArrayList<>();
                for (int i = 0; i < arr1.length(); i++) {
                    QuestionNumberHandler ques_obj = new QuestionNumberHandler();
                    ques_obj.setQuesId(arr1.get(i).toString());
                    ques_obj.setQuestionSelected(false);
                    ques_list.add(ques_obj);
                }
                // The grid view is inflated without a parent and then added to questionContainer,
                // so its close button reaches onClick through this activity.
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View questionView = inflater.inflate(R.layout.question_numbers_view, null);
                RecyclerView questionNumber = (RecyclerView) questionView.findViewById(R.id.ques_recycler);

                ImageView close = (ImageView) questionView.findViewById(R.id.close);
                close.setOnClickListener(this);

                TextView test_nme = (TextView) questionView.findViewById(R.id.test_name);
                test_nme.setText(Html.fromHtml(tn));
                questionNumber.setLayoutManager(new GridLayoutManager(this, 6));
                // The adapter gets the same list object, so it and this class see the same
                // QuestionNumberHandler entries.
                questionNumbersAdapter = new QuestionNumbersAdapter(this, ques_list,false);
                questionNumber.setAdapter(questionNumbersAdapter);
                questionNumbersAdapter.setClickListener(this);

                questionContainer.addView(questionView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the form with test_id and question_id and creates the CallAddr task with this
     * activity as the result listener; the reply comes back through getWebResponse with the
     * QUESTION_DETAIL type.
     */
    private void executeQuery(String question_id) {
        formBody = new FormBody.Builder()
                .add("test_id", test_id)
                .add("question_id", question_id);
        URL = CommonUtilities.getDomainOneUrl(this) + "/app/common_services/mode_test_questions.php/question_detail";
        Task = new CallAddr(this, URL, formBody, CommonUtilities.SERVICE_TYPE.QUESTION_DETAIL, this);
        // Online, the loading dialog is shown and the old content, video button, error text, retry
        // image and audio card are hidden before the request starts, so nothing from the previous
        // question stays visible. Offline, only the retry image is shown, and tapping it reloads
        // quesPos.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, this, "Loading...", Task, false);
            content_view.setVisibility(View.GONE);
            video_fab.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            audio_layer.setVisibility(View.GONE);
            Task.execute();
        } else {
            content_view.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
    }

    @Override
    public void itemClicked(View view, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "itemClicked=", "=" + position);
        if (ques_list != null && (position != -1)) {
            isQuestionSelected = true;
            onBackPressed();
            quesPos = position;
            getQuestionByPosition(position);
        }
    }

    /**
     * Returns early on a null list, a position of -1 or an empty list. The next label takes the
     * second colour only on the last index and the back label only on index 0; with five
     * questions, position 4 dims next and leaves back active.
     */
    public void getQuestionByPosition(int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getQuesByPos", "pos=" + pos);
        if (ques_list != null && (pos != -1)) {
            if (ques_list.size() == 0) {
                return;
            } else {
                if (pos == ques_list.size() - 1) {
                    next_arrow.setTextColor(Color.parseColor("#93b4da"));
                    next.setTextColor(Color.parseColor("#93b4da"));
                } else {
                    next_arrow.setTextColor(Color.parseColor("#157fd2"));
                    next.setTextColor(Color.parseColor("#157fd2"));
                }

                if (pos == 0) {
                    back_arrow.setTextColor(Color.parseColor("#93b4da"));
                    back.setTextColor(Color.parseColor("#93b4da"));
                }
                else {
                    back_arrow.setTextColor(Color.parseColor("#157fd2"));
                    back.setTextColor(Color.parseColor("#157fd2"));
                }
                // Any playing audio is paused before the adapter marks the new position and the
                // new request starts.
                stopMediaPlayer();
                questionNumbersAdapter.notifyData(pos);
                executeQuery(ques_list.get(pos).getQuesId());
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception exc) {
            CommonUtilities._Log(CommonUtilities.logs.e, "exc=", "=" + exc);
        }

    }


    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "back press");
        if (isQuestionSelected) {
            if (questionContainer.getVisibility() == View.VISIBLE) {
                questionContainer.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // The toolbar home arrow goes through onBackPressed, so it closes the grid the same way
        // the back key does, and then hides the keyboard.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            CommonUtilities.hideKeyboard(this);
            consumed = true;
        }
        if (consumed)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The video, next, back, retry and play/pause actions check the network first and show a
        // snackbar when offline.
        switch (v.getId()) {
            case R.id.video_layer:
            case R.id.video_fab:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    Intent intent = new Intent(this, VideoPlayer.class);
                    intent.putExtra("video_link", video_link);
                    startActivity(intent);
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            case R.id.next_layer:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // Next only moves while quesPos is below the last index and back only while it
                    // is above 0; at either end the tap is just logged.
                    if (quesPos < (ques_list.size() - 1)) {
                        quesPos = quesPos + 1;
                        getQuestionByPosition(quesPos);
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NEXT", "no question found");
                    }
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            case R.id.back_layer:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    if (quesPos > 0) {
                        quesPos = quesPos - 1;
                        getQuestionByPosition(quesPos);
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "BACK", "no question found");
                    }
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            case R.id.optionmenu:
                // Opening the grid pauses audio and swaps the toolbar for the grid, the reverse of
                // what onBackPressed does.
                stopMediaPlayer();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.close:
                onBackPressed();
                break;
            case R.id.no_network:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    getQuestionByPosition(quesPos);
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            //..........................................................................audio section
            case R.id.ButtonTestPlayPause:
                // Clicks are ignored unless the current question enabled the player.
                if (player == 1) {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        // First click on an unprepared player sets the source and starts async
                        // preparation, then breaks out; further clicks while preparing do nothing.
                        // When preparation ends, onPrepared calls this same case again, so
                        // playback starts without a second tap.
                        if (!mediaPrepared) {
                            if (!mediaPreparing) {
                                try {
                                    mediaPlayer.setDataSource(audio_link);
                                    mediaPlayer.prepareAsync();
                                    mediaPreparing = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        // Once prepared, each click reads the duration again, switches between
                        // play and pause, swaps the icon and refreshes the seek bar.
                        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL

                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            buttonPlayPause.setImageResource(R.drawable.button_pause);
                        } else {
                            mediaPlayer.pause();
                            buttonPlayPause.setImageResource(R.drawable.button_play);
                        }
                        primarySeekBarProgressUpdater();
                    } else {
                        CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onDestroy");
        // Clearing every queued message stops the self-posting progress Runnable, and the player
        // is released and nulled so later checks see it as gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Called each time a question with player 1 loads. A player left from an earlier question is
     * released and a fresh one is made with both flags cleared, so the next play click sets the
     * new audio_link as its source. The seek bar is reset only if it was found before.
     */
    private void initView() {

        if (seekBarProgress != null && seekDuration != null) {
            seekBarProgress.setProgress(0);
            seekDuration.setText("");
        }
        buttonPlayPause = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
        buttonPlayPause.setOnClickListener(this);
        seekBarProgress = (SeekBar) findViewById(R.id.SeekBarTestPlay);
        // With a maximum of 99 the bar covers 0 to 99, matching the integer percentage worked out
        // in primarySeekBarProgressUpdater.
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(this);
        seekDuration = (TextView) findViewById(R.id.seek_duration);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPrepared = false;
        mediaPreparing = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Clearing preparing and setting prepared before calling onClick makes that call
                // take the start branch instead of preparing again.
                mediaPreparing = false;
                mediaPrepared = true;
                onClick(buttonPlayPause);
            }
        });
    }

    /**
     * Sets the bar to the played fraction as a percentage; at 30,000 ms of 120,000 ms it shows 25.
     * While playing, it posts a Runnable one second later that calls this method again and shows
     * the time left, so the refresh repeats until playback pauses or ends.
     */
    private void primarySeekBarProgressUpdater() {
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                    int mills = mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition();
                    seekDuration.setText(formatMilliSecond(mills));
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        buttonPlayPause.setImageResource(R.drawable.button_play);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage goes to the secondary progress, so the bar shows how far the
        // stream has loaded next to the played part.
        seekBarProgress.setSecondaryProgress(percent);
    }

    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "pause");
        // Pausing audio when the activity loses focus keeps it from playing in the background.
        stopMediaPlayer();
        super.onPause();
    }

    /**
     * Does something only when the player is enabled and playing: it pauses, shows the play icon
     * and runs the updater once, which draws the final position and does not post again.
     */
    public void stopMediaPlayer() {
        if (player == 1) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.button_play);
                primarySeekBarProgressUpdater();
            }
        }
    }

    /**
     * Splits the milliseconds into whole hours, minutes and seconds. Hours appear only when above
     * zero, and only the seconds are padded to two digits: 3,725,000 ms gives "1:2:05" and 65,000
     * ms gives "1:05".
     */
    public static String formatMilliSecond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        // return timer string
        Log.e("time", "=" + finalTimerString);
        return finalTimerString;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE purpose, boolean jsonSwitch) {
        // The loading dialog is hidden before the reply is checked, so it closes on both success
        // and failure.
        CommonUtilities.hideLoading(customProcessing);
        switch (purpose) {
            case QUESTION_DETAIL:
                // A successful reply is saved in glo_result before it is drawn, so the language
                // toggle can draw it again. Otherwise the service's own error text is shown, or a
                // general message when it is empty.
                if (CommonUtilities.checkSuccess(result)) {
                    glo_result = result;
                    setUpQuestion(result, flag);
                } else {
                    String message = "";
                    if (CommonUtilities.checkErrorMessage(result).isEmpty())
                        message = "Something went wrong";
                    else {
                        message = CommonUtilities.checkErrorMessage(result);
                    }
                    content_view.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText(message);
                    CommonUtilities.showSnack(parent, message);
                }
                break;
        }
    }

    /**
     * The "data" field holds JSON as a string, so it is parsed a second time. The language flag
     * picks "html_hindi" or "html". A video link reveals the video button, and an audio link has
     * its spaces replaced with %20. Only a "player" value of 1 sets up the player and shows the
     * audio card. Any parse error is reported and replaced with a fixed error message.
     */
    private void setUpQuestion(String result, boolean flag) {
        try {
            content_view.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data_convert_object = new JSONObject(jsonObject.getString("data"));
            String tname = data_convert_object.getString("test_name");
            if (flag) {
                final_html = data_convert_object.getString("html_hindi");
            } else
                final_html = data_convert_object.getString("html");

            testName.setText(Html.fromHtml(tname));
            if(data_convert_object.has("video_link"))
            {
                video_link = data_convert_object.getString("video_link");
                video_fab.setVisibility(View.VISIBLE);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "audio_link= ", "="+data_convert_object.has("audio_link"));
            if (data_convert_object.has("audio_link")) {
                audio_link = data_convert_object.getString("audio_link");
                audio_link=audio_link.replaceAll(" ","%20");
                CommonUtilities._Log(CommonUtilities.logs.e, "audio_link= ", "="+audio_link);
                if (data_convert_object.has("player"))
                    if (data_convert_object.getInt("player") == 1) {
                        player = data_convert_object.getInt("player");
                        initView();
                        audio_layer.setVisibility(View.VISIBLE);

                    }
            }
            // Every "Placeholder" in the HTML becomes the question number counted from 1; at
            // quesPos 4 it becomes "5".
            final_html = final_html.replaceAll("Placeholder", quesPos + 1 + "");
            // The page load is posted to the UI thread; it reads the final_html field when it
            // runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadDataWithBaseURL(null, final_html, "text/html; charset=utf-8", "base64", null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.QUESTION_DETAIL, formBody, result, e);
            content_view.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            error_message.setVisibility(View.VISIBLE);
            error_message.setText("Something went wrong. Please try later");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonUtilities._Log(CommonUtilities.logs.e, "onCheckedChanged ", " isChecked " + isChecked);
        flag = isChecked;
        setUpQuestion(glo_result, flag);

    }
}
