/*
 * Tests the book-code flow end to end under Robolectric. It covers typed and scanned codes on the
 * scan screen, the hub's four cards, audio sections that must be heard in order before the
 * solution unlocks, PTE speaking practice with its speaker and microphone check, and OMR sheet
 * reading. Hardware the host lacks is simulated: media players report one-second clips, and the
 * camera frame is pushed into the ML Kit analyzer's consumer by reflection. The recording and the
 * sheet photo are written as files. Each test starts from the dashboard's scan tile, whose camera
 * permission request goes unanswered unless granted first.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.camera.mlkit.vision.MlKitAnalyzer;
import androidx.camera.view.CameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.interfaces.Detector;
import com.telranix.android.sealink.barCodeScanDetail.AudioRecorder;
import com.telranix.android.sealink.barCodeScanDetail.BarcodeAudio;
import com.telranix.android.sealink.barCodeScanDetail.BarcodeDetails;
import com.telranix.android.sealink.barCodeScanDetail.InstructionPTE;
import com.telranix.android.sealink.barCodeScanDetail.PracticeQuestionPallet;
import com.telranix.android.sealink.barCodeScanDetail.PracticeQuestionType1;
import com.telranix.android.sealink.barCodeScanDetail.SelectTestType;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.New_QR_Scanner.New_BarcodeBook;
import com.telranix.android.sealink.test_solution.BookSolution;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import sealink.backend.Backend;

/** Book codes: the hub of a printed book's code, its audio sections, PTE speaking practice. */
public class BookCodeTest extends AppTest {
    /** Every MediaPlayer the app makes, in order. */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test.
     */
    @Before
    public void mediaHost() {
        // the host plays no sound: each clip "lasts" a second and is ready when prepared
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records every player created, so prepared() can reach the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The latest player, prepared as a device reports it (its OnPreparedListener is set after prepare()). */
    private void prepared() {
        // Throws if no player has been made yet.
        shadowOf(players.get(players.size() - 1)).invokePreparedListener();
    }

    /** Opens the dashboard's scan tile; the camera permission it asks for is not given (the code is typed). */
    private New_BarcodeBook openScanner() {
        New_BarcodeBook scanner = openTile(openDashboard(), "Scan Test Code", New_BarcodeBook.class);
        // Without the camera permission, the scanner starts the system permission request,
        // recognised here by its action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(scanner).getNextStartedActivity().getAction());
        return scanner;
    }

    /** Types a book code into the scan screen. */
    private New_BarcodeBook typeCode(New_BarcodeBook scanner, String code) {
        ((EditText) scanner.findViewById(R.id.ed_test_id)).setText(code);
        scanner.findViewById(R.id.btn_search_sol).performClick();
        return scanner;
    }

    /** Types a book code and answers the hub it opens. */
    private BarcodeDetails openHub(New_BarcodeBook scanner, String code) {
        BarcodeDetails hub = follow(typeCode(scanner, code), BarcodeDetails.class);
        // content_layer becomes visible once the hub's answer is shown.
        waitFor("the hub's cards", () -> hub.findViewById(R.id.content_layer).getVisibility() == View.VISIBLE);
        return hub;
    }

    private int colour(Activity screen, int textId) {
        // Compared below against the active and inactive colour resources.
        return ((TextView) screen.findViewById(textId)).getCurrentTextColor();
    }

    @Test
    public void typedBookCodeOpensTheSubjectiveTestOrTheBookHub() {
        New_BarcodeBook scanner = openScanner();
        // Two refused forms, one with a space and one of eleven digits. Both give the same
        // snackbar and stay on this screen.
        typeCode(scanner, "BRB 401");
        assertEquals("Please enter valid Test Id.", waitForSnackbar(scanner));
        typeCode(scanner, "12345678901");
        assertEquals("Please enter valid Test Id.", waitForSnackbar(scanner));

        typeCode(scanner, "S-9005");
        Intent[] next = new Intent[1];
        // Polled because the next activity starts only after the backend answers. The array lets
        // the lambda hand the intent out.
        waitFor("the subjective test", () -> (next[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        assertEquals(TestPhasesTabs.class.getName(), next[0].getComponent().getClassName());
        // The S- code opens the subjective test, with its number as the int test_id.
        assertEquals(9005, next[0].getIntExtra("test_id", 0));
        assertEquals(3, next[0].getIntExtra("que_count", 0));

        // A lower-case code opens the same hub, so codes match regardless of case.
        BarcodeDetails hub = openHub(scanner, "brb-401");
        assertEquals("Banking Reasoning Book", hub.getTitle().toString());
        int bright = ContextCompat.getColor(hub, R.color.active_barcode_color);
        int dull = ContextCompat.getColor(hub, R.color.inactive_barcode_color);
        // The solution card is dull until all the audio is heard; the other three cards are
        // bright.
        assertEquals(dull, colour(hub, R.id.book_solution_text));
        assertEquals(bright, colour(hub, R.id.take_test_text));
        assertEquals(bright, colour(hub, R.id.audio_text));
        assertEquals(bright, colour(hub, R.id.writing_sheets_text));

        typeCode(scanner, "XYZ-999");
        // An unknown code shows a dialog, held in CommonUtilities.dialog, instead of a snackbar.
        waitFor("the retry dialog", () -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());
        assertEquals("This book code is not valid", textOf(CommonUtilities.dialog.getWindow().getDecorView(), R.id.dialog_message));
    }

    @Test
    public void hubCardsOpenTheTestTheWebPageTheAudioAndTheSheetMessage() {
        New_BarcodeBook scanner = openScanner();
        BarcodeDetails hub = openHub(scanner, "BRB-401");
        hub.findViewById(R.id.book_sol_layer).performClick();
        // The locked solution card shows a snackbar instead of opening.
        assertEquals("Listen to all the audio sections to unlock the solution", waitForSnackbar(hub));
        hub.findViewById(R.id.writing_sheets_layer).performClick();
        waitFor("the sheet message", () -> "Your writing sheets have been checked. See them under Test History.".equals(waitForSnackbar(hub)));
        hub.findViewById(R.id.audio_layer).performClick();
        Intent audio = shadowOf(hub).getNextStartedActivity();
        assertEquals(BarcodeAudio.class.getName(), audio.getComponent().getClassName());
        // The audio screen gets the book's number as a string test_id.
        assertEquals("401", audio.getStringExtra("test_id"));
        hub.findViewById(R.id.take_test_layer).performClick();
        TestInfo info = follow(hub, TestInfo.class);
        // The test card passes its own test id, which differs from the book's number.
        assertEquals("101", info.getIntent().getStringExtra("test_id"));

        BarcodeDetails web = openHub(scanner, "WEB-701");
        web.findViewById(R.id.take_test_layer).performClick();
        WebLinkNew page = follow(web, WebLinkNew.class);
        // A web-type book opens its test in the in-app web page, with the backend base URL and the
        // test id in the link.
        assertEquals(backend.baseUrl() + "/app/test_platform/html.php?test_id=101", page.getIntent().getStringExtra("link"));

    }

    @Test
    public void audioSectionsPlayInOrderThenTheSolutionOpens() {
        New_BarcodeBook scanner = openScanner();
        BarcodeDetails hub = openHub(scanner, "BRB-401");
        hub.findViewById(R.id.audio_layer).performClick();
        BarcodeAudio audio = follow(hub, BarcodeAudio.class);
        RecyclerView sections = audio.findViewById(R.id.audio_recycler);
        assertEquals(3, sections.getAdapter().getItemCount());

        row(sections, 1).itemView.performClick();
        // Playing section 2 before section 1 is refused with a dialog, which is dismissed so that
        // later clicks reach the list.
        assertEquals("The section can only be played sequentially.", waitForMessage());
        CommonUtilities.dialog.dismiss();
        for (int section = 0; section < 2; section++) {
            row(sections, section).itemView.performClick();
            // Two seconds of main-looper time outlast each one-second clip, so every section
            // finishes before the next click.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals("You have listened to all the sections. The book solution and the transcripts are now open.", waitForMessage());

        // Reopening the hub reloads it, now with the solution card unlocked.
        hub = openHub(scanner, "BRB-401");
        hub.findViewById(R.id.book_sol_layer).performClick();
        BookSolution solution = follow(hub, BookSolution.class);
        assertEquals("201", solution.getIntent().getStringExtra("test_id"));
    }

    /** A camera frame in which ML Kit found a QR code with this text, given to the scan screen's analyzer as CameraX would. */
    private void scan(New_BarcodeBook scanner, String text) throws Exception {
        PreviewView preview = scanner.findViewById(R.id.surfaceView);
        // Takes the MlKitAnalyzer set on the preview's CameraController from its private field, so
        // a frame result can be handed to it directly.
        java.lang.reflect.Field analyzerField = CameraController.class.getDeclaredField("mAnalysisAnalyzer");
        analyzerField.setAccessible(true);
        MlKitAnalyzer analyzer = (MlKitAnalyzer) analyzerField.get(preview.getController());
        // The scan screen's own BarcodeScanner is the key under which the analyzer's result map is
        // read.
        java.lang.reflect.Field scannerField = New_BarcodeBook.class.getDeclaredField("barcodeScanner");
        scannerField.setAccessible(true);
        BarcodeScanner detector = (BarcodeScanner) scannerField.get(scanner);
        // A dynamic proxy implements ML Kit's BarcodeSource. It answers the given text as the raw
        // value, a box inside the frame, QR format for any int getter, and null for everything
        // else.
        BarcodeSource source = (BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(), new Class<?>[]{BarcodeSource.class},
                (proxy, method, args) -> method.getName().equals("getRawValue") ? text : method.getName().equals("getBoundingBox") ? new Rect(10, 10, 90, 90)
                        : method.getReturnType() == int.class ? Barcode.FORMAT_QR_CODE : null);
        java.lang.reflect.Field consumerField = MlKitAnalyzer.class.getDeclaredField("consumer");
        consumerField.setAccessible(true);
        // The result maps the detector to its barcode list, with timestamp 0 and no errors.
        // Accepting it acts like a finished frame analysis.
        Map<Detector<?>, Object> values = new HashMap<>();
        values.put(detector, List.of(new Barcode(source)));
        ((androidx.core.util.Consumer<MlKitAnalyzer.Result>) consumerField.get(analyzer)).accept(new MlKitAnalyzer.Result(values, 0, new HashMap<>()));
    }

    @Test
    public void scannedQrCodesOpenTheBookOrTheTestPage() throws Exception {
        // Granted first, so the scanner starts the camera instead of asking.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.CAMERA);
        // the system starts the providers the manifest declares when the app starts; Robolectric leaves them to the test
        Robolectric.setupContentProvider(MlKitInitProvider.class, "com.telranix.android.sealink.mlkitinitprovider");
        New_BarcodeBook scanner = openTile(openDashboard(), "Scan Test Code", New_BarcodeBook.class);
        // In the first QR form, the book code is encoded by the backend, Base64-encoded without
        // line breaks and put in a tid parameter. The scanner reverses this back to the code.
        scan(scanner, "https://books.sealink.example/open?tid=" + android.util.Base64.encodeToString(Backend.encodeToken("BRB-401").getBytes(), android.util.Base64.NO_WRAP));
        assertEquals("BRB-401", follow(scanner, BarcodeDetails.class).getIntent().getStringExtra("barcodeId"));

        // onResume runs before each further scan, as returning to the screen would.
        scanner.onResume();
        // The code can also be the path segment that follows tid.
        scan(scanner, "https://books.sealink.example/tid/PTE-301");
        assertEquals("PTE-301", follow(scanner, BarcodeDetails.class).getIntent().getStringExtra("barcodeId"));

        scanner.onResume();
        // A tpi link is not a book. It opens in the browser through ACTION_VIEW, with the stored
        // beta_id appended as uid.
        scan(scanner, "https://books.sealink.example/page?tpi=77");
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://books.sealink.example/page?tpi=77&uid=" + SharedPrefManager.getPrefVal(ctx, "beta_id"), page.getDataString());
    }

    @Test
    public void ptePracticeChecksSpeakerAndMicrophoneThenAnswersOneQuestion() throws Exception {
        // The microphone permission is granted up front, so recording starts without a prompt.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BarcodeDetails hub = openHub(openScanner(), "PTE-301");
        hub.findViewById(R.id.take_test_layer).performClick();
        InstructionPTE instruction = follow(hub, InstructionPTE.class);

        // Pressing Next before playing the sample is refused with a toast.
        instruction.findViewById(R.id.btn_next).performClick();
        assertEquals("Please check your Headset/Speaker once.", waitForToast());
        instruction.findViewById(R.id.btn_play).performClick();
        // Pause becomes enabled once the player reports prepared.
        prepared();
        assertTrue(instruction.findViewById(R.id.btn_pause).isEnabled());
        instruction.findViewById(R.id.btn_pause).performClick();
        instruction.findViewById(R.id.btn_record).performClick();
        assertEquals("Recording...", textOf(instruction.getWindow().getDecorView(), R.id.tv_record_status));
        instruction.findViewById(R.id.btn_record_stop).performClick();
        instruction.findViewById(R.id.btn_record_play).performClick();
        // Plays back the check recording; this second prepared() completes the new player.
        prepared();
        instruction.findViewById(R.id.btn_record_stop).performClick();
        instruction.findViewById(R.id.btn_next).performClick();

        PracticeQuestionPallet pallet = follow(instruction, PracticeQuestionPallet.class);
        RecyclerView numbers = pallet.findViewById(R.id.ques_recycler);
        assertEquals(3, numbers.getAdapter().getItemCount());
        // Three question numbers are listed; the first one opens a type-1 question.
        row(numbers, 0).itemView.findViewById(R.id.ques_circle).performClick();

        PracticeQuestionType1 question = follow(pallet, PracticeQuestionType1.class);
        assertEquals("Read aloud: The library opens at nine and closes at six.", textOf(question.getWindow().getDecorView(), R.id.tv_question));
        // Four seconds of main-looper time take the question from its start to recording.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Recording...", textOf(question.getWindow().getDecorView(), R.id.tv_status));
        // the host has no microphone: the recording is written as the recorder would
        File recording = new File(Environment.getExternalStorageDirectory(), "MyFolder/filename2.3gp");
        // Five bytes, so the recorded size of 5 below shows this file was the one uploaded.
        Files.write(recording.toPath(), new byte[]{1, 2, 3, 4, 5});
        java.lang.reflect.Field recorder = AudioRecorder.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        // Submit is pressed only once the AudioRecorder singleton holds a recorder, read from its
        // private field by get().
        waitFor("the recorder", () -> get(recorder) != null);
        question.findViewById(R.id.btn_submit).performClick();
        waitFor("the answer saved", () -> "Your answer has been saved".equals(textOf(question.getWindow().getDecorView(), R.id.tv_status)));
        // The backend records each spoken answer with its test, question, user and byte count.
        assertEquals(Map.of("testId", "301", "questionId", "9101", "user", "asha", "bytes", "5"), backend.spokenAnswers().get(0));

        question.findViewById(R.id.btn_next).performClick();
        Intent next = null;
        // Runs the main looper for up to fifteen seconds of wall time until the next question's
        // activity starts. If it never starts, next stays null.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(question).getNextStartedActivity();
        }
        assertEquals("9102", next.getStringExtra("quesId"));
        // The next question's id and its audio path on the backend.
        assertEquals(backend.baseUrl() + "/media/pte301/9102.mp3", next.getStringExtra("audio_path"));
    }

    @Test
    public void omrSheetPhotoIsReadByTheServerQuestionByQuestion() throws Exception {
        BarcodeDetails hub = openHub(openScanner(), "IELTS-O-601");
        hub.findViewById(R.id.take_test_layer).performClick();
        SelectTestType select = follow(hub, SelectTestType.class);
        // The online option opens the browser with the result URL carried as r_url.
        select.findViewById(R.id.btn_online).performClick();
        Intent online = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals(backend.baseUrl() + "/app/test_platform/html.php?test_id=101&result=1", online.getData().getQueryParameter("r_url"));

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
        // Written in PNG format under a .jpg name.
        ImageIO.write(sheet, "png", photo);
        // An OK result with an empty intent, as a camera returns after saving to the file it was
        // given.
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());

        waitFor("the reading", () -> ((LinearLayout) select.findViewById(R.id.answers_container)).getChildCount() == 3);
        // Two of the three rows are marked, and one of them is correct against the backend's
        // answers.
        assertEquals("Your sheet was read: 2 of 3 questions marked, 1 correct.", textOf(select.getWindow().getDecorView(), R.id.tv_message));
        LinearLayout answers = select.findViewById(R.id.answers_container);
        assertEquals("Q1: b", ((TextView) answers.getChildAt(0)).getText().toString());
        assertEquals("Q2: not marked", ((TextView) answers.getChildAt(1)).getText().toString());
    }

    /**
     * Reads the field from the AudioRecorder singleton, wrapping the checked exception so it can
     * be used inside a lambda.
     */
    private static Object get(java.lang.reflect.Field field) {
        try {
            return field.get(AudioRecorder.getInstance());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
