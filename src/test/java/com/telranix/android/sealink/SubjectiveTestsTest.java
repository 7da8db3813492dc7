/*
 * Exercises the subjective-test tabs of TestPhasesTabs for one logged-in user and paper 9005
 * against the test backend. paperTabs logs in, grants media and camera permissions, and builds the
 * tabs with the extras for a given phase; tab finds each tab's fragment. Photos are supplied by
 * answering the picture dialog's request as a camera or gallery would. Grid items are read after a
 * fixed phone-sized layout. The tests cover answer sheets (arranging, reviewing, deleting in
 * review, background uploading, and the lot id of queued sheets), solutions, score, report,
 * certificate sharing, rating, the question-paper download, and the messages of tabs with nothing
 * to show yet.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.adapter.UploadFragmentNewAdapter;
import com.telranix.android.sealink.backgroundservices.BackgroundSheetUploading;
import com.telranix.android.sealink.classes.FullScreenPreviewWithDeleteActivity;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.classes.UserRating;
import com.telranix.android.sealink.customViews.TouchImageViewNew2;
import com.telranix.android.sealink.fragments.DownloadFragment;
import com.telranix.android.sealink.fragments.ReportsFragment;
import com.telranix.android.sealink.fragments.SolutionsFragment;
import com.telranix.android.sealink.fragments.UploadFragmentNew;
import com.telranix.android.sealink.models.UploadSheetBean;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubjectiveTestsTest extends AppTest {

    /** Logs asha in and opens her subjective test 9005 with the extras the dashboard's section row sends. */
    private TestPhasesTabs openPaper(String phase) {
        // Returns the set-up activity itself; tests that must pause and resume it call paperTabs
        // for the controller.
        return paperTabs(phase).get();
    }

    private ActivityController<TestPhasesTabs> paperTabs(String phase) {
        follow(logIn("asha", "asha@123"), B2bDashboard.class);
        // Granted before the activity is built. supplyPhoto expects the picture dialog's choice to
        // start the camera or gallery request directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        Intent intent = new Intent(ctx, TestPhasesTabs.class);
        intent.putExtra("test_id", 9005);
        intent.putExtra("test_name", "Banking Descriptive Paper");
        intent.putExtra("que_count", 3);
        // phase and phase1 carry the same value. lot_id 3101 is the paper_lot_id later expected on
        // each sheet upload.
        intent.putExtra("phase", phase);
        intent.putExtra("phase1", phase);
        intent.putExtra("lot_id", 3101);
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // are attached when tab looks for them.
        return Robolectric.buildActivity(TestPhasesTabs.class, intent).setup();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(TestPhasesTabs tabs, Class<T> cls) {
        // Only fragments already attached are searched. The first match wins, and no match fails
        // the test naming the class.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return (T) f;
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** A JPEG as a camera or the gallery would hand it over. */
    private static void writePhoto(OutputStream out, int color) throws IOException {
        // A 40×60 bitmap in one colour, compressed as JPEG at quality 90. Each colour gives a
        // different file. The stream is closed here, so callers pass a fresh one.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Picks "Camera" (0) or "Gallery" (1) in the picture dialog and answers the request as that app would. */
    private void supplyPhoto(TestPhasesTabs tabs, int source, int color) throws IOException {
        // source is the dialog item index. The request it starts is taken off the for-result queue
        // and answered below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
        ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
        Intent result = new Intent();
        if (source == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
            // The camera case writes into the EXTRA_OUTPUT URI the app supplied and leaves the
            // result intent empty, the way a camera app that was given an output does.
            writePhoto(ctx.getContentResolver().openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), color);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
            // The gallery file is named by colour, so two gallery picks of the same colour write
            // to one file.
            File picked = new File(ctx.getCacheDir(), "gallery_" + color + ".jpg");
            writePhoto(new FileOutputStream(picked), color);
            result.setData(Uri.fromFile(picked));
        }
        shadowOf(tabs).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** The grid's item views, laid out on a phone-sized screen. */
    private static View gridItem(GridView grid, int position) {
        // The grid is measured and laid out at 1080×1920 on every call, so its children match the
        // adapter's current data. getChildAt counts visible children, which matches adapter
        // positions only while the first item is at the top.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(position);
    }

    /** The listener through which the system hands a view the drag events it receives. */
    private static View.OnDragListener dragListener(View view) {
        // View has no getter for its drag listener, so the listener is read from the private
        // mListenerInfo holder.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnDragListener");
    }

    private static List<String> sheetPaths(UploadFragmentNew upload) {
        List<String> paths = new ArrayList<>();
        GridView grid = upload.getView().findViewById(R.id.grid_view);
        // Reads the adapter's data list in grid order and collects each sheet's image_url, which
        // is its file path.
        for (Object sheet : ((UploadFragmentNewAdapter) grid.getAdapter()).data)
            paths.add(((UploadSheetBean) sheet).getImage_url());
        return paths;
    }

    @Test
    public void arrangesAndUploadsTheAnswerSheetsThenProceeds() throws Exception {
        TestPhasesTabs tabs = openPaper("uploaded");
        UploadFragmentNew upload = tab(tabs, UploadFragmentNew.class);
        View root = upload.getView();
        GridView grid = root.findViewById(R.id.grid_view);
        // Three sheets are added: camera, gallery (i == 1), camera. Each has its own red level, 0,
        // 10 and 20.
        for (int i = 0; i < 3; i++) {
            root.findViewById(R.id.add_sheet).performClick();
            supplyPhoto(tabs, i == 1 ? 1 : 0, Color.rgb(10 * i, 0, 0));
        }
        List<String> taken = sheetPaths(upload);
        assertEquals(3, taken.size());
        // drag sheet 3 onto sheet 1, replace the new first sheet from the gallery, delete the second
        DragEvent drop = DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, null, null,
                ClipData.newIntent("data", new Intent().putExtra("position", 2)), null, null, false);
        dragListener(gridItem(grid, 0)).onDrag(gridItem(grid, 0), drop);
        assertEquals(Arrays.asList(taken.get(2), taken.get(0), taken.get(1)), sheetPaths(upload));
        // Replaces the front sheet (formerly the third) with a blue gallery photo. Then close on
        // item 1, formerly the first, asks for confirmation before deleting.
        gridItem(grid, 0).findViewById(R.id.update_image).performClick();
        supplyPhoto(tabs, 1, Color.BLUE);
        gridItem(grid, 1).findViewById(R.id.close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation before the grid is read.
        ShadowLooper.idleMainLooper();
        List<String> kept = sheetPaths(upload);
        // Two sheets remain: the replacement, whose path was never taken before, then the original
        // gallery sheet.
        assertEquals(Arrays.asList(kept.get(0), taken.get(1)), kept);
        assertTrue(!taken.contains(kept.get(0)));
        // Tapping a sheet opens it in a dialog holding the zoomable image view.
        gridItem(grid, 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.touch_image_view) instanceof TouchImageViewNew2);
        assertEquals("0 of 2 sheets uploaded", textOf(root, R.id.sheet_uploaded));

        // upload: review them full screen, then each sheet goes up in the background
        root.findViewById(R.id.upload).performClick();
        // Upload first opens the full-screen review for a result. The test launches that review
        // from the same intent and passes its result back by hand.
        ShadowActivity.IntentForResult review = shadowOf(tabs).getNextStartedActivityForResult();
        FullScreenPreviewWithDeleteActivity preview = launch(FullScreenPreviewWithDeleteActivity.class, review.intent);
        // The title reads "1/2", the first of the two kept sheets.
        assertEquals("1/2", preview.getSupportActionBar().getTitle().toString());
        shadowOf(preview).clickMenuItem(R.id.action_done);
        shadowOf(tabs).receiveResult(review.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Each sheet is queued as its own service start. Both are taken in order and run by hand,
        // because the queued intents are not executed on their own.
        for (int i = 0; i < 2; i++) {
            Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(BackgroundSheetUploading.class.getName(), job.getComponent().getClassName());
            Robolectric.buildIntentService(BackgroundSheetUploading.class, job).create().handleIntent();
        }
        waitFor("both sheets uploaded", () -> "2 of 2 sheets uploaded".equals(textOf(root, R.id.sheet_uploaded)));
        Map<String, byte[]> atServer = backend.sheets("500101", "9005");
        // The server keys sheets by number. After the deletion only 1 and 2 exist, so numbering
        // follows the kept order.
        assertEquals(Set.of("1", "2"), atServer.keySet());
        assertEquals("3101", backend.lastRequest("images_file.php").get("paper_lot_id"));

        // Once both sheets are up, proceeding shows "Result Awaited" and hides the upload panel.
        root.findViewById(R.id.proceed).performClick();
        waitFor("the result status", () -> "Result Awaited".equals(textOf(root, R.id.result_status)));
        assertEquals(View.GONE, root.findViewById(R.id.parent).getVisibility());
    }

    @Test
    public void readsTheSolutionsOnceTheSheetsAreSubmitted() {
        // The backend records two submitted sheets, the state in which the solutions become
        // available.
        backend.submitPaper("500101", "9005", 2);
        TestPhasesTabs tabs = openPaper("Solutions Available");
        WebView web = tab(tabs, SolutionsFragment.class).getView().findViewById(R.id.web);
        waitFor("the solutions page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(backend.baseUrl() + "/files/solution_9005.pdf", shadowOf(web).getLastLoadedUrl());
        // In this phase the pager opens on index 2, the solutions tab.
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The viewer the app opened for a downloaded PDF: the file's name. */
    private String openedPdf(TestPhasesTabs tabs) {
        // A one-element array lets the polling lambda keep the intent it found.
        // getNextStartedActivity removes intents as it reads them, so each call to openedPdf
        // consumes one viewer.
        Intent[] viewer = new Intent[1];
        waitFor("the PDF viewer", () -> (viewer[0] = shadowOf(tabs).getNextStartedActivity()) != null);
        assertEquals("application/pdf", viewer[0].getType());
        return viewer[0].getData().getLastPathSegment();
    }

    @Test
    public void showsTheScoreDownloadsReportAndCheckedSheetAndSharesTheCertificate() {
        // submitPaper returns the lot id that names both PDFs. checkPaper records a mark of 45,
        // which the score field shows as "45/60".
        String lot = backend.submitPaper("500101", "9005", 2);
        backend.checkPaper("500101", "9005", 45);
        TestPhasesTabs tabs = openPaper("Result Available");
        View root = tab(tabs, ReportsFragment.class).getView();
        waitFor("the score", () -> "45/60".equals(textOf(root, R.id.score_no)));
        root.findViewById(R.id.report).performClick();
        assertEquals("Report_" + lot + ".pdf", openedPdf(tabs));
        root.findViewById(R.id.answersheet).performClick();
        assertEquals("Answersheet_" + lot + ".pdf", openedPdf(tabs));

        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Share";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), messenger);
        root.findViewById(R.id.share_certificate).performClick();
        AlertDialog certificate = (AlertDialog) waitForDialog();
        ImageView image = certificate.findViewById(R.id.touch_image_view);
        waitFor("the certificate", () -> image.getDrawable() != null);
        certificate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.messenger", share.getPackage());
        assertEquals("com.telranix.android.sealink.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** Opens the checked paper's report, reads its PDF and comes back to the tabs. */
    private ActivityController<TestPhasesTabs> readReport() {
        ActivityController<TestPhasesTabs> tabs = paperTabs("Result Available");
        View root = tab(tabs.get(), ReportsFragment.class).getView();
        waitFor("the score", () -> "45/60".equals(textOf(root, R.id.score_no)));
        root.findViewById(R.id.report).performClick();
        openedPdf(tabs.get());
        // Pausing and resuming stands for coming back from the PDF viewer, which is when the
        // rating screen may open.
        return tabs.pause().resume();
    }

    @Test
    public void aRatedReportAsksForNoRatingWhenReadAgain() {
        backend.submitPaper("500101", "9005", 2);
        backend.checkPaper("500101", "9005", 45);
        // After a first report reading, coming back opens UserRating. The test submits 5 stars and
        // waits until that screen finishes.
        UserRating rating = follow(readReport().get(), UserRating.class);
        ((RatingBar) rating.findViewById(R.id.user_rating_bar)).setRating(5);
        rating.findViewById(R.id.submit_rating).performClick();
        waitFor("the rating", rating::isFinishing);

        // A fresh tabs instance after the rating starts nothing when resumed.
        assertNull(shadowOf(readReport().get()).getNextStartedActivity());
    }

    @Test
    public void downloadsTheQuestionPaperAndOpensIt() {
        TestPhasesTabs tabs = openPaper("Take Test");
        View download = tabs.findViewById(R.id.download);
        // The download button becomes visible only once the paper's link has arrived.
        waitFor("the paper's link", () -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        waitFor("the confirmation", () -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());
        CommonUtilities.dialog.findViewById(R.id.positive).performClick();
        Intent[] viewer = new Intent[1];
        waitFor("the PDF viewer", () -> (viewer[0] = shadowOf(tabs).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        assertEquals("com.telranix.android.sealink.provider", viewer[0].getData().getAuthority());
        // Once the PDF is opened, the same button switches to viewing the downloaded paper.
        assertEquals("View Question Paper", ((android.widget.Button) download).getText().toString());
        assertEquals("9005", backend.lastRequest("/test_pdf").get("test_id"));
    }

    @Test
    public void aSheetWithoutLotIdGoesUpWithTheLotOfTheStoredSheetsNotTheirProductId() throws Exception {
        // The database is seeded with sheet 1 already uploaded, with lot 3101 and product 77.
        // Sheet 2 is then sent with no lot id and an empty order and product. The request must
        // carry 3101, the stored sheet's lot, not its product id 77.
        follow(logIn("asha", "asha@123"), B2bDashboard.class);
        File photo = new File(ctx.getCacheDir(), "sheet.jpg");
        writePhoto(new FileOutputStream(photo), Color.GRAY);
        UploadSheetBean stored = new UploadSheetBean();
        stored.setUser_id("500101");
        stored.setTestId("9005");
        stored.setSheetNumber("1");
        stored.setPaper_lot_id("3101");
        stored.setProduct_id("77");
        stored.setUpload_status("1");
        stored.setImage_url(photo.getPath());
        // The stored sheet goes into the app's own database so the service can find it when sheet
        // 2 arrives.
        CommonUtilities.getDBObject(ctx).createEntryBeforeSheetUpload(stored);
        UploadSheetBean next = new UploadSheetBean();
        next.setUser_id("500101");
        next.setTestId("9005");
        next.setSheetNumber("2");
        next.setOrder_id("");
        next.setProduct_id("");
        next.setUpload_status("0");
        next.setImage_url(photo.getPath());
        Intent job = new Intent(ctx, BackgroundSheetUploading.class).putExtra("operation", "upload_single_sheet").putExtra("data", next);
        Robolectric.buildIntentService(BackgroundSheetUploading.class, job).create().handleIntent();
        // Polls because the upload's reply may come back after handleIntent returns.
        waitFor("the sheet at the server", () -> backend.sheets("500101", "9005").containsKey("2"));
        assertEquals("3101", backend.lastRequest("images_file.php").get("paper_lot_id"));
    }

    @Test
    public void tabsSayWhatIsNotThereYet() {
        TestPhasesTabs tabs = openPaper("Take Test");
        // Waits for both replies so the messages checked next come from the server.
        waitFor("the tabs' replies", () -> backend.lastRequest("/test_score") != null && backend.lastRequest("/solution_pdf") != null);
        View solutions = tab(tabs, SolutionsFragment.class).getView();
        waitFor("the solutions message", () -> textOf(solutions, R.id.sol_txt).equals("Solutions will be available after you submit your answer sheets."));
        View reports = tab(tabs, ReportsFragment.class).getView();
        waitFor("the result message", () -> textOf(reports, R.id.no_report).equals("Submit your answer sheets to get your result."));

        // With one sheet submitted, calling getReportsLink again turns the message to "awaited"
        // and keeps the report button hidden.
        backend.submitPaper("500101", "9005", 1);
        tab(tabs, ReportsFragment.class).getReportsLink(tabs);
        waitFor("the awaited result", () -> textOf(reports, R.id.no_report).startsWith("Your result is awaited."));
        assertEquals(View.GONE, reports.findViewById(R.id.report).getVisibility());

        // A second paper, 9007 with lot 3102, whose question paper is not yet available. Its
        // download tab names the date and hides the button.
        Intent later = new Intent(ctx, TestPhasesTabs.class).putExtra("test_id", 9007).putExtra("test_name", "Banking Essay Paper")
                .putExtra("que_count", 2).putExtra("phase", "Take Test").putExtra("phase1", "Take Test").putExtra("lot_id", 3102);
        View download = tab(launch(TestPhasesTabs.class, later), DownloadFragment.class).getView();
        waitFor("the date message", () -> textOf(download, R.id.no_download).equals("The question paper will be available on 2099-06-01"));
        assertEquals(View.GONE, download.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void aSheetDeletedInTheFullScreenReviewIsNotUploaded() throws Exception {
        TestPhasesTabs tabs = openPaper("uploaded");
        UploadFragmentNew upload = tab(tabs, UploadFragmentNew.class);
        for (int i = 0; i < 2; i++) {
            upload.getView().findViewById(R.id.add_sheet).performClick();
            // Two camera sheets of the same colour; the camera writes each to its own
            // EXTRA_OUTPUT, so the paths still differ.
            supplyPhoto(tabs, 0, Color.GREEN);
        }
        String second = sheetPaths(upload).get(1);
        upload.getView().findViewById(R.id.upload).performClick();
        ShadowActivity.IntentForResult review = shadowOf(tabs).getNextStartedActivityForResult();
        FullScreenPreviewWithDeleteActivity preview = launch(FullScreenPreviewWithDeleteActivity.class, review.intent);
        // action_ok removes the sheet being shown, the first one, leaving "1/1".
        shadowOf(preview).clickMenuItem(R.id.action_ok);
        assertEquals("1/1", preview.getSupportActionBar().getTitle().toString());
        shadowOf(preview).clickMenuItem(R.id.action_done);
        shadowOf(tabs).receiveResult(review.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // After the review only the second sheet remains. It is renumbered as sheet 1, and exactly
        // one upload is queued.
        assertEquals(List.of(second), sheetPaths(upload));
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("1", ((UploadSheetBean) job.getSerializableExtra("data")).getSheetNumber());
        assertEquals(second, ((UploadSheetBean) job.getSerializableExtra("data")).getImage_url());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
