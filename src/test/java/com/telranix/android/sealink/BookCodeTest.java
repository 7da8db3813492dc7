package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telranix.android.sealink.barCodeScanDetail.AudioRecorder;
import com.telranix.android.sealink.barCodeScanDetail.InstructionPTE;
import com.telranix.android.sealink.barCodeScanDetail.PracticeQuestionPallet;
import com.telranix.android.sealink.barCodeScanDetail.PracticeQuestionType1;
import com.telranix.android.sealink.barCodeScanDetail.SelectTestType;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Book codes: the hub of a printed book's code, its audio sections, PTE speaking practice. */
public class BookCodeTest extends AppTest {
    /** Every MediaPlayer the app makes, in order. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void mediaHost() {
        // the host plays no sound: each clip "lasts" a second and is ready when prepared
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The hub of a book code as the stand-in answers testid_barcode to the logged-in user. */
    private JsonObject hub(String code) {
        Request request = new Request.Builder().url(backend.baseUrl() + "/app/common_services/mode_test_questions.php/testid_barcode")
                .post(new FormBody.Builder().add("testid", code).add("is_omr", "0").add("beta_id", SharedPrefManager.getPrefVal(ctx, "beta_id")).build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The latest player, prepared as a device reports it (its OnPreparedListener is set after prepare()). */
    private void prepared() {
        shadowOf(players.get(players.size() - 1)).invokePreparedListener();
    }

    @Test
    public void ptePracticeChecksSpeakerAndMicrophoneThenAnswersOneQuestion() throws Exception {
        openDashboard();
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String practice = hub("PTE-301").getAsJsonArray("type").get(1).toString();
        InstructionPTE instruction = launch(InstructionPTE.class, new Intent(ctx, InstructionPTE.class).putExtra("data", practice));

        instruction.findViewById(R.id.btn_next).performClick();
        assertEquals("Please check your Headset/Speaker once.", waitForToast());
        instruction.findViewById(R.id.btn_play).performClick();
        prepared();
        assertTrue(instruction.findViewById(R.id.btn_pause).isEnabled());
        instruction.findViewById(R.id.btn_pause).performClick();
        instruction.findViewById(R.id.btn_record).performClick();
        assertEquals("Recording...", textOf(instruction.getWindow().getDecorView(), R.id.tv_record_status));
        instruction.findViewById(R.id.btn_record_stop).performClick();
        instruction.findViewById(R.id.btn_record_play).performClick();
        prepared();
        instruction.findViewById(R.id.btn_record_stop).performClick();
        instruction.findViewById(R.id.btn_next).performClick();

        PracticeQuestionPallet pallet = follow(instruction, PracticeQuestionPallet.class);
        RecyclerView numbers = pallet.findViewById(R.id.ques_recycler);
        assertEquals(3, numbers.getAdapter().getItemCount());
        row(numbers, 0).itemView.findViewById(R.id.ques_circle).performClick();

        PracticeQuestionType1 question = follow(pallet, PracticeQuestionType1.class);
        assertEquals("Read aloud: The library opens at nine and closes at six.", textOf(question.getWindow().getDecorView(), R.id.tv_question));
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Recording...", textOf(question.getWindow().getDecorView(), R.id.tv_status));
        // the host has no microphone: the recording is written as the recorder would
        File recording = new File(Environment.getExternalStorageDirectory(), "MyFolder/filename2.3gp");
        Files.write(recording.toPath(), new byte[]{1, 2, 3, 4, 5});
        java.lang.reflect.Field recorder = AudioRecorder.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        waitFor("the recorder", () -> get(recorder) != null);
        question.findViewById(R.id.btn_submit).performClick();
        waitFor("the answer saved", () -> "Your answer has been saved".equals(textOf(question.getWindow().getDecorView(), R.id.tv_status)));
        assertEquals(Map.of("testId", "301", "questionId", "9101", "user", "asha", "bytes", "5"), backend.spokenAnswers().get(0));

        question.findViewById(R.id.btn_next).performClick();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(question).getNextStartedActivity();
        }
        assertEquals("9102", next.getStringExtra("quesId"));
        assertEquals(backend.baseUrl() + "/media/pte301/9102.mp3", next.getStringExtra("audio_path"));
    }

    @Test
    public void omrSheetPhotoIsReadByTheServerQuestionByQuestion() throws Exception {
        openDashboard();
        JsonObject hub = hub("IELTS-O-601");
        JsonObject typeOne = hub.getAsJsonArray("type").get(1).getAsJsonObject();
        SelectTestType select = launch(SelectTestType.class, new Intent(ctx, SelectTestType.class).putExtra("TypeOneArr", typeOne.toString())
                .putExtra("loginUrl", hub.get("login_link").getAsString()).putExtra("rUrl", hub.get("r_url").getAsString())
                .putExtra("type_one", typeOne.toString()).putExtra("is_omr", "1").putExtra("is_ocr", "0").putExtra("omr_sheet", "OMR Sheet"));
        select.findViewById(R.id.btn_online).performClick();
        Intent online = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals(hub.get("r_url").getAsString(), online.getData().getQueryParameter("r_url"));

        select.findViewById(R.id.btn_scan_sheet).performClick();
        Intent camera = shadowOf(select).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the host has no camera: the photo is a sheet with three rows of four bubbles; b is filled in row 1, a in row 3
        BufferedImage sheet = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = sheet.createGraphics();
        pen.setColor(Color.WHITE);
        pen.fillRect(0, 0, 400, 300);
        pen.setColor(Color.BLACK);
        pen.fillOval(110, 10, 80, 80);
        pen.fillOval(10, 210, 80, 80);
        File photo = new File(ctx.getExternalFilesDir(null), "omr_sheet_101.jpg");
        ImageIO.write(sheet, "png", photo);
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());

        waitFor("the reading", () -> ((LinearLayout) select.findViewById(R.id.answers_container)).getChildCount() == 3);
        assertEquals("Your sheet was read: 2 of 3 questions marked, 1 correct.", textOf(select.getWindow().getDecorView(), R.id.tv_message));
        LinearLayout answers = select.findViewById(R.id.answers_container);
        assertEquals("Q1: b", ((TextView) answers.getChildAt(0)).getText().toString());
        assertEquals("Q2: not marked", ((TextView) answers.getChildAt(1)).getText().toString());
    }

    private static Object get(java.lang.reflect.Field field) {
        try {
            return field.get(AudioRecorder.getInstance());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
