package com.telranix.android.sealink.barCodeScanDetail;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.network.Upload_Audio;
import com.telranix.android.sealink.test_solution.handler.QuestionNumberHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * A PTE speaking question: plays the question's prompt, counts down with MyCountDownTimer1, records the spoken answer
 * with AudioRecorder and uploads it with Upload_Audio; Next opens the following question of ques_list.
 */
public class PracticeQuestionType1 extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    String data, intent_data, testid, quesId, audio_path, category_id;
    boolean have_audio;
    int q_number;
    ArrayList<QuestionNumberHandler> ques_list;
    int prepTime = 3;
    MediaPlayer mediaPlayer;
    MediaObserver observer;
    MyCountDownTimer1 countDownTimer;
    boolean recording = false;
    TextView tv_status;
    ProgressBar progress_bar;
    Button btn_submit, btn_next;
    View parent;
    Dialog customProcessing;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_question_type1);
        customProcessing = new Dialog(this);
        Intent intent = getIntent();
        data = intent.getStringExtra("data") != null ? intent.getStringExtra("data") : "";
        intent_data = intent.getStringExtra("intent_data") != null ? intent.getStringExtra("intent_data") : "";
        testid = intent.getStringExtra("testid");
        quesId = intent.getStringExtra("quesId");
        have_audio = intent.getBooleanExtra("have_audio", false);
        q_number = Integer.parseInt(intent.getStringExtra("q_number") != null ? intent.getStringExtra("q_number") : "0");
        audio_path = intent.getStringExtra("audio_path");
        category_id = intent.getStringExtra("category_id");
        ques_list = intent.getSerializableExtra("ques_list") != null ? (ArrayList<QuestionNumberHandler>) intent.getSerializableExtra("ques_list") : new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Question " + (q_number + 1) + " of " + ques_list.size());
        parent = findViewById(R.id.parent);
        tv_status = findViewById(R.id.tv_status);
        progress_bar = findViewById(R.id.progress_bar);
        btn_submit = findViewById(R.id.btn_submit);
        btn_next = findViewById(R.id.btn_next);
        btn_submit.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_submit.setEnabled(false);
        btn_next.setVisibility(q_number + 1 < ques_list.size() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_question_number)).setText("Question " + (q_number + 1));

        try {
            JSONObject question = new JSONObject(data).getJSONObject("testData").getJSONObject("sectionsData").getJSONObject("1")
                    .getJSONObject("questions").getJSONObject("1");
            ((TextView) findViewById(R.id.tv_question)).setText(Html.fromHtml(question.optString("question")));
            prepTime = question.optInt("prepTime", prepTime);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "PracticeQuestionType1", "" + e);
        }

        if (have_audio) {
            playPrompt();
        } else {
            startCountDown();
        }
    }

    private void playPrompt() {
        tv_status.setText("Listen to the question");
        mediaPlayer = new MediaPlayer();
        observer = new MediaObserver(progress_bar, mediaPlayer);
        try {
            mediaPlayer.setDataSource(audio_path);
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                new Thread(observer).start();
            });
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(mp -> {
                observer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                startCountDown();
            });
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "PracticeQuestionType1", "" + e);
            startCountDown();
        }
    }

    private void startCountDown() {
        progress_bar.setMax(prepTime);
        countDownTimer = new MyCountDownTimer1(prepTime * 1000L, 1000, progress_bar, tv_status) {
            @Override
            public void onFinish() {
                super.onFinish();
                startRecording();
            }
        };
        countDownTimer.start();
    }

    private void startRecording() {
        AudioRecorder.getInstance().startRecording();
        recording = true;
        tv_status.setText("Recording...");
        btn_submit.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (recording) {
                recording = false;
                AudioRecorder.getInstance().stopRecording();
                btn_submit.setEnabled(false);
                tv_status.setText("Uploading your answer...");
                CommonUtilities.showLoading(customProcessing, this, "Uploading...", false);
                new Upload_Audio(this, CommonUtilities.getDomainOneUrl(this) + "/testPlatforms/saveUserResponse.php",
                        new File(AudioRecorder.getInstance().file), quesId, testid, CommonUtilities.SERVICE_TYPE.SEND_FILE, this).execute();
            }
        } else if (v.getId() == R.id.btn_next) {
            String key = "testId=" + testid + "&practiceQuestionId=" + ques_list.get(q_number + 1).getQuesId() + "&whichCategory=" + category_id
                    + "&practiceQuestionTest=1&calledFromApp=1";
            FormBody.Builder formBody = new FormBody.Builder().add("JSONParameters", CommonUtilities.encodeBase64(CommonUtilities.getEncVal(key), true));
            CallAddr task = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/testPlatforms/createTestJSON.php", formBody,
                    CommonUtilities.SERVICE_TYPE.BARCODE_PRACTICE_CREATE_JSON, this);
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CommonUtilities.showLoading(customProcessing, this, "Loading...", task, false);
                task.execute();
            } else {
                CommonUtilities.showToast(this, "Please check your internet connection");
            }
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean flag) {
        CommonUtilities.hideLoading(customProcessing);
        String message = CommonUtilities.checkErrorMessage(result).isEmpty() ? "Something went wrong" : CommonUtilities.checkErrorMessage(result);
        switch (type) {
            case SEND_FILE:
                if (CommonUtilities.checkSuccess(result)) {
                    ques_list.get(q_number).setQuestionSelected(true);
                    tv_status.setText(message);
                } else {
                    tv_status.setText("Your answer was not saved");
                    CommonUtilities.showSnack(parent, message);
                }
                break;
            case BARCODE_PRACTICE_CREATE_JSON:
                if (CommonUtilities.checkSuccess(result)) {
                    openNext(result);
                } else {
                    CommonUtilities.showSnack(parent, message);
                }
                break;
        }
    }

    private void openNext(String result) {
        try {
            JSONObject section = new JSONObject(result).getJSONObject("testData").getJSONObject("sectionsData").getJSONObject("1");
            String audio = section.getJSONObject("questions").getJSONObject("1").optString("questionAudio");
            Intent next = new Intent(this, PracticeQuestionType1.class);
            next.putExtra("data", result);
            next.putExtra("intent_data", intent_data);
            next.putExtra("testid", testid);
            next.putExtra("quesId", ques_list.get(q_number + 1).getQuesId());
            next.putExtra("have_audio", !audio.isEmpty());
            next.putExtra("q_number", "" + (q_number + 1));
            next.putExtra("audio_path", audio.isEmpty() ? "" : CommonUtilities.getDecVal(CommonUtilities.encodeBase64(section.getJSONObject("questionAudioTrackPaths").getString("1"), false)));
            next.putExtra("ques_list", ques_list);
            next.putExtra("category_id", category_id);
            startActivity(next);
            finish();
        } catch (Exception e) {
            CommonUtilities.showSnack(parent, "Something went wrong");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (observer != null) {
            observer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (recording) {
            recording = false;
            AudioRecorder.getInstance().stopRecording();
        }
    }
}
