/*
 * Checks the analysis screens an attempt leads to: the scorecard and its section, time,
 * comparative and question-wise tabs. It also covers rating from the scorecard, remedial tests for
 * a weak section, test and solution codes typed or scanned, and the lock that hides analysis until
 * the server opens it. Most tests submit an attempt through submitAttempt and use the returned
 * ttakenId to open GeneralAnalysis with openAnalysis. They then wait for the screen to fill from
 * the backend fixture and compare the text shown. Uploaded attempts are read back with attempt,
 * and ratingDialog resets TestRating's once-per-run record before opening each dialog.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telranix.android.sealink.Jsinterfaces.JavaScriptInterfaceNew;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.analytics.GeneralAnalysisRemedial;
import com.telranix.android.sealink.analytics.TestRating;
import com.telranix.android.sealink.barcodemodule.SimpleScannerActivity;
import com.telranix.android.sealink.test_solution.BarcodeBook;
import com.telranix.android.sealink.test_solution.BookSolution;
import com.telranix.android.sealink.testplatform.RateTest;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.testplatform.TestViewFragmentNew;
import com.telranix.android.sealink.utils.CommonUtilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

public class TestAnalysisTest extends AppTest {

    /** GeneralAnalysis as RateTest opens it after asha's attempt ttakenId of test 101 (Banking, category 11). */
    private GeneralAnalysis openAnalysis(String testId, String ttakenId, int isMock) {
        // The name, date and category extras stay those of test 101 even when testId is 103. The
        // scorecard request carries the ttakenId, as the first test checks.
        Intent intent = new Intent(ctx, GeneralAnalysis.class).putExtra("test_id", testId).putExtra("test_name", "Banking Reasoning Mock 1")
                .putExtra("date", "Dec 11, 2026").putExtra("ttakenId", ttakenId).putExtra("no_entry_in_database", false)
                .putExtra("boolFlag", false).putExtra("show_sectional_analysis", true).putExtra("lang", 1).putExtra("isMock", isMock)
                .putExtra("main_cat_id", "11").putExtra("main_cat_name", "Banking Exams");
        return launch(GeneralAnalysis.class, intent);
    }

    private static View page(GeneralAnalysis analysis) {
        // Views are searched from the decor view, so text anywhere in the window is found.
        return analysis.getWindow().getDecorView();
    }

    private JsonObject attempt(String ttakenId) {
        // Matches on the lowercase "ttakenid" key the backend records. It returns null when no
        // attempt has that id, so a caller's get on the result would then throw a
        // NullPointerException.
        for (JsonElement e : backend.attempts()) {
            if (e.getAsJsonObject().get("ttakenid").getAsString().equals(ttakenId))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The scorecard's rating dialog for the attempt (it asks once per attempt in a run of the app: this starts a new run). */
    private AlertDialog ratingDialog(String ttakenId) throws Exception {
        // TestRating keeps a static list of attempts already asked about. Clearing it by
        // reflection lets the dialog show again, as in a fresh run of the app.
        Field asked = TestRating.class.getDeclaredField("trackRating");
        asked.setAccessible(true);
        ((List<?>) asked.get(null)).clear();
        openAnalysis("101", ttakenId, 0);
        // The dialog counts only once it is showing, not merely once it is created.
        waitFor("the rating dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void rate(AlertDialog rating, int stars, int reason, String comment) {
        ((RatingBar) rating.findViewById(R.id.qual_rel)).setRating(stars);
        // A negative reason checks no box, which the tests use to reach the missing-reason
        // message.
        if (reason >= 0)
            ((CheckBox) ((LinearLayout) rating.findViewById(R.id.check_box_container)).getChildAt(reason).findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) rating.findViewById(R.id.comment_test)).setText(comment);
        rating.findViewById(R.id.save_rating).performClick();
    }

    @Test
    public void theScorecardShowsTheScoreAccuracyCorrectAndAttemptedOfTheAnswersGiven() {
        loggedIn("asha", "asha@123");
        // 5001 and 5002 right (1 mark each), 5003 wrong (2 marks, -0.5), 5004 skipped
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        GeneralAnalysis analysis = openAnalysis("101", ttakenId, 0);
        waitFor("the scorecard", () -> textOf(page(analysis), R.id.score_value).length() > 0);
        // One mark each for 5001 and 5002, less 0.5 for the wrong 5003, gives 1.5.
        assertEquals("1.5", textOf(page(analysis), R.id.score_value));
        // Accuracy is correct over attempted: 2 / 3 = 67%.
        assertEquals("67%", textOf(page(analysis), R.id.accuracy_value));
        // 1.5 of the test's 6 marks, the full score the topper has in the comparative test, is
        // 25%.
        assertEquals("25%", textOf(page(analysis), R.id.percentage_val));
        assertEquals("2", textOf(page(analysis), R.id.correct_val));
        assertEquals("3", textOf(page(analysis), R.id.attempt_count));
        assertEquals("4", textOf(page(analysis), R.id.total_que));
        // Times 10 + 20 + 90 + 0 = 120 seconds over 4 questions give 30 sec.
        assertEquals("30 sec", textOf(page(analysis), R.id.avg_time_per_que_val));
        assertEquals("100", textOf(page(analysis), R.id.percentile_value));
        assertEquals(ttakenId, backend.lastRequest("/score_card").get("test_taken_id"));
    }

    @Test
    public void aGmatMockShowsItsScaledScorecard() {
        loggedIn("asha", "asha@123");
        // verbal 7001 right, 7002 wrong; quantitative both right
        String ttakenId = submitAttempt("1001", "103", new String[]{"a", "c", "b", "b"}, new int[]{30, 30, 30, 30});
        GeneralAnalysis analysis = openAnalysis("103", ttakenId, 1);
        waitFor("the GMAT scorecard", () -> textOf(page(analysis), R.id.total_scorecard).length() > 0);
        assertEquals("650", textOf(page(analysis), R.id.total_scorecard));
        View verbal = analysis.findViewById(R.id.row_scaled_score);
        assertEquals("29", textOf(verbal, R.id.tv_1));
        assertEquals("51", textOf(verbal, R.id.tv_3));
        assertEquals("1", textOf(analysis.findViewById(R.id.row_correct), R.id.tv_1));
        assertEquals("2", textOf(analysis.findViewById(R.id.row_attempted), R.id.tv_3));
    }

    @Test
    public void theSectionAndTimeTabsShowEachSectionAndTheTimeOnEachQuestion() {
        loggedIn("asha", "asha@123");
        // 150 s a question: 5001 and 5002 within it, 5003 over it, 5004 skipped
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 200, 0});
        GeneralAnalysis analysis = openAnalysis("101", ttakenId, 0);
        // The section tab fills its list only after the click, hence the wait for an adapter.
        analysis.findViewById(R.id.section_wise).performClick();
        RecyclerView sections = analysis.findViewById(R.id.sectional_data);
        waitFor("the sections", () -> sections.getAdapter() != null);
        assertEquals(2, sections.getAdapter().getItemCount());
        View quant = itemWithText(sections, R.id.section_name, "Quantitative Aptitude").itemView;
        // Quantitative Aptitude holds 5003 and 5004, as the section indices 0, 0, 1, 1 show: one
        // of the two attempted, none correct and one wrong, scoring -0.5.
        assertEquals("1/2", textOf(quant, R.id.attempt_total));
        assertEquals("0/1", textOf(quant, R.id.correct_wrong));
        assertEquals("-0.5", textOf(quant, R.id.score));

        analysis.findViewById(R.id.time_wise).performClick();
        RecyclerView times = analysis.findViewById(R.id.time_data);
        waitFor("the times", () -> times.getAdapter() != null);
        assertEquals("4 min 30 sec", textOf(page(analysis), R.id.time_txt));
        assertEquals(4, times.getAdapter().getItemCount());
        // Question 3 took 200 seconds, over the 150 s allowed.
        assertEquals("200 sec", textOf(itemWithText(times, R.id.ques_no, "3").itemView, R.id.result));
        // The saver filter keeps only the questions answered within the allowed time, here 1 and
        // 2.
        analysis.findViewById(R.id.saver_btn).performClick();
        assertEquals(2, times.getAdapter().getItemCount());
        assertNotNull(itemWithText(times, R.id.ques_no, "2"));
        // The taken filter brings back question 3, which ran over, and question 4.
        analysis.findViewById(R.id.taken_btn).performClick();
        assertNotNull(itemWithText(times, R.id.ques_no, "3"));
        assertNotNull(itemWithText(times, R.id.ques_no, "4"));
    }

    @Test
    public void theComparativeTabSetsTheAttemptBesideTheToppers() {
        loggedIn("asha", "asha@123");
        // This first attempt, with every answer right, becomes the topper column that the
        // comparative tab sets beside the later attempt.
        submitAttempt("1003", "101", new String[]{"b", "a^c", "30", "b"}, new int[]{40, 40, 40, 40});
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        GeneralAnalysis analysis = openAnalysis("101", ttakenId, 0);
        analysis.findViewById(R.id.comparative_btn).performClick();
        View names = analysis.findViewById(R.id.first_row);
        waitFor("the comparison", () -> textOf(names, R.id.tv_3).length() > 0);
        assertEquals("Vikram Das", textOf(names, R.id.tv_3));
        // Each row puts the attempt's value in tv_2 and the topper's in tv_3: 2 of 4 correct gives
        // 50% against 100%.
        assertEquals("50%", textOf(analysis.findViewById(R.id.second_row), R.id.tv_2));
        assertEquals("100%", textOf(analysis.findViewById(R.id.second_row), R.id.tv_3));
        // A score of 1.5 stands against the topper's full 6.
        assertEquals("1.5", textOf(analysis.findViewById(R.id.third_row), R.id.tv_2));
        assertEquals("6", textOf(analysis.findViewById(R.id.third_row), R.id.tv_3));
        assertEquals("67%", textOf(analysis.findViewById(R.id.fifth_row), R.id.tv_2));
    }

    @Test
    public void theQuestionWiseTabReviewsTheUploadedAttemptsOwnAnswersBesideTheKey() {
        loggedIn("asha", "asha@123");
        // The attempt is made through the player rather than submitAttempt, so the review reads an
        // attempt the app itself uploaded.
        ActivityController<TestPlatform> platform = startTest(launch(TestInfo.class, new Intent(ctx, TestInfo.class).putExtra("btn", "Start")
                .putExtra("test_id", "101").putExtra("lang", 1).putExtra("isMock", 0).putExtra("main_cat_id", "11").putExtra("ttakenId", "0")));
        JavaScriptInterfaceNew page = page(player(platform.get()));
        // One right, two wrong and one unattempted, matching results 1, 2, 2, 0 below; the times
        // 10 + 20 + 30 + 0 give 60.
        page.saveTestInfo(4, 1, 2, 1, 60, 0.5f);
        page.saveTestDetails(4, new int[]{1, 2, 2, 0}, new String[]{"b", "a", "60", "u"}, new String[]{"b", "a^c", "30", "b"},
                new String[]{"5001", "5002", "5003", "5004"}, new int[]{10, 20, 30, 0}, new int[]{0, 0, 1, 1}, new String[]{"1", "2", "3", "1"});
        RateTest rate = follow(platform.get(), RateTest.class);
        waitFor("the upload", () -> CommonUtilities.getDBObject(ctx).getFullCount("test_info", "test_id = '101'") == 0);
        rate.findViewById(R.id.skip_rating).performClick();
        GeneralAnalysis analysis = follow(rate, GeneralAnalysis.class);
        analysis.findViewById(R.id.que_wise).performClick();
        TestViewFragmentNew review = null;
        // The review player is found among the attached fragments; if there were several, the last
        // TestViewFragmentNew wins.
        for (Fragment f : analysis.getSupportFragmentManager().getFragments())
            review = f instanceof TestViewFragmentNew ? (TestViewFragmentNew) f : review;
        WebView engine = review.passageWV;
        waitFor("the review", () -> "file:///android_asset/test_engine.html".equals(shadowOf(engine).getLastLoadedUrl()));
        assertArrayEquals(new String[]{"b", "a", "60", "u"}, review.selectedOption);
        assertArrayEquals(new String[]{"b", "a^c", "30", "b"}, review.ansArray);
        assertArrayEquals(new int[]{1, 2, 2, 0}, review.resultant);
        // The timer is hidden during review.
        assertEquals(View.GONE, review.timer.getVisibility());
        assertEquals("Reasoning", TestViewFragmentNew.test_subtitle.getText().toString());
    }

    @Test
    public void theTestIsRatedFromTheScorecardWithStarsAReasonAndAComment() throws Exception {
        loggedIn("asha", "asha@123");
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        AlertDialog rating = ratingDialog(ttakenId);
        // Four stars with reason index 1 and a comment passes both checks.
        rate(rating, 4, 1, "More puzzle questions, please");
        assertEquals("Thank you for your feedback", waitForToast());
        assertFalse(rating.isShowing());
        assertEquals(4, attempt(ttakenId).get("rating").getAsInt());
        assertEquals("21", attempt(ttakenId).get("feedback_id").getAsString());
        assertEquals("More puzzle questions, please", attempt(ttakenId).get("comment").getAsString());
    }

    @Test
    public void aRatingNeedsAReasonAndBelowFiveStarsAComment() throws Exception {
        loggedIn("asha", "asha@123");
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        AlertDialog rating = ratingDialog(ttakenId);
        // Below five stars an empty comment is refused even when a reason is given.
        rate(rating, 3, 0, "");
        assertEquals("Suggestion field is mandatory.", waitForMessage());
        // The message dialog is held statically on CommonUtilities and must be dismissed before
        // the next try.
        CommonUtilities.dialog.dismiss();
        // Five stars lifts the comment rule, but a reason is still required.
        rate(rating, 5, -1, "");
        assertEquals("Please select a reason.", waitForMessage());
        // Neither refusal sent a feedback request.
        assertEquals(null, backend.lastRequest("/submit_feedback"));
        // Five stars with a reason and no comment is accepted.
        rate(rating, 5, 2, "");
        assertEquals("Thank you for your feedback", waitForToast());
        assertEquals(5, attempt(ttakenId).get("rating").getAsInt());
    }

    @Test
    public void aRemedialTestForAWeakSectionIsTakenFromTheScorecardAndItsAnalysisOpens() {
        loggedIn("asha", "asha@123");
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        GeneralAnalysis analysis = openAnalysis("101", ttakenId, 0);
        RecyclerView remedial = analysis.findViewById(R.id.recycler_remedial);
        waitFor("the remedial tests", () -> remedial.getAdapter() != null);
        // Only the weak section, Quantitative Aptitude, offers a remedial test.
        assertEquals(1, remedial.getAdapter().getItemCount());
        itemWithText(remedial, R.id.remedial_test_name, "Remedial test: Quantitative Aptitude").itemView.findViewById(R.id.remedial_start).performClick();
        TestInfo info = follow(analysis, TestInfo.class);
        waitFor("the remedial test", () -> info.findViewById(R.id.test_info_start).isEnabled());
        assertEquals("Remedial test: Quantitative Aptitude", textOf(info.getWindow().getDecorView(), R.id.test_info_name));

        // The remedial test's id is read from the intent that opened its info page, as it is known
        // only from there.
        String remedialTaken = submitAttempt("1001", info.getIntent().getStringExtra("test_id"), new String[]{"30", "b"}, new int[]{20, 20});
        GeneralAnalysis again = openAnalysis("101", ttakenId, 0);
        RecyclerView taken = again.findViewById(R.id.recycler_remedial);
        waitFor("the remedial tests", () -> taken.getAdapter() != null);
        // Once the test has been taken, the row's button reads View Analysis and opens the
        // remedial scorecard instead of the test.
        itemWithText(taken, R.id.remedial_start, "View Analysis").itemView.findViewById(R.id.remedial_start).performClick();
        GeneralAnalysisRemedial remedialAnalysis = follow(again, GeneralAnalysisRemedial.class);
        waitFor("the remedial scorecard", () -> textOf(remedialAnalysis.getWindow().getDecorView(), R.id.score_value).length() > 0);
        assertEquals("4", textOf(remedialAnalysis.getWindow().getDecorView(), R.id.score_value));
        // The remedial scorecard is fetched by the remedial attempt's own ttakenId, not the parent
        // attempt's.
        assertEquals(remedialTaken, backend.lastRequest("/score_card").get("test_taken_id"));
        // The remedial analysis has no comparative tab.
        assertEquals(View.GONE, remedialAnalysis.findViewById(R.id.comparative_btn).getVisibility());
    }

    @Test
    public void aTestCodeOpensItsTestThenItsAnalysisAndASolutionCodeItsExplanationsByNumberNextAndBack() {
        loggedIn("asha", "asha@123");
        BarcodeBook book = launch(BarcodeBook.class, new Intent(ctx, BarcodeBook.class));
        book.findViewById(R.id.help_test_code).performClick();
        assertNotNull(waitForDialog().findViewById(R.id.touch_image_view));
        EditText code = book.findViewById(R.id.ed_test_id);
        code.setText("BRM-101");
        book.findViewById(R.id.btn_search_sol).performClick();
        // With no attempt yet, a test code opens the test's info page.
        assertEquals("101", follow(book, TestInfo.class).getIntent().getStringExtra("test_id"));

        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        // After an attempt, the same code opens the analysis of that attempt.
        book.findViewById(R.id.btn_search_sol).performClick();
        assertEquals(ttakenId, follow(book, GeneralAnalysis.class).getIntent().getStringExtra("ttakenId"));

        code.setText("SOL-201");
        book.findViewById(R.id.btn_search_sol).performClick();
        BookSolution solution = follow(book, BookSolution.class);
        RecyclerView numbers = solution.findViewById(R.id.ques_recycler);
        // Solution code SOL-201 lists three question numbers.
        assertEquals(3, numbers.getAdapter().getItemCount());
        itemWithText(numbers, R.id.ques_circle, "2").itemView.findViewById(R.id.ques_circle).performClick();
        waitFor("explanation 2", () -> explanation(solution).contains("7 and 11"));
        assertTrue(explanation(solution).contains("Question 2:"));
        solution.findViewById(R.id.next_layer).performClick();
        waitFor("explanation 3", () -> explanation(solution).contains("Question 3: 15% of 200"));
        // Two Back steps from question 3 land on question 1.
        solution.findViewById(R.id.back_layer).performClick();
        solution.findViewById(R.id.back_layer).performClick();
        waitFor("explanation 1", () -> explanation(solution).contains("Question 1: each term doubles"));
        assertEquals(View.VISIBLE, solution.findViewById(R.id.video_fab).getVisibility());
    }

    private static String explanation(BookSolution solution) {
        android.webkit.WebView web = solution.findViewById(R.id.web_view);
        // Returns an empty string until a page has been loaded, so the contains checks fail and
        // waitFor keeps retrying.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void untilTheServerOpensTheAnalysisOnlyTheScorecardCanBeSeen() {
        loggedIn("asha", "asha@123");
        String ttakenId = submitAttempt("1001", "103", new String[]{"a", "c", "b", "b"}, new int[]{30, 30, 30, 30});
        // The server clock is set before the time the analysis of test 103 opens.
        backend.setNow("2026-11-30T10:00:00Z");
        GeneralAnalysis locked = openAnalysis("103", ttakenId, 0);
        waitFor("the lock", () -> locked.findViewById(R.id.locked_analysis_tv).getVisibility() == View.VISIBLE);
        assertEquals("Analysis will be available after 2026-12-01 10:00", textOf(page(locked), R.id.locked_analysis_tv));
        // The scorecard numbers still show while the analysis is locked.
        assertEquals("3", textOf(page(locked), R.id.correct_val));
        for (int tab : new int[]{R.id.que_wise, R.id.section_wise, R.id.time_wise, R.id.comparative_btn})
            assertFalse(locked.findViewById(tab).isEnabled());

        // At the opening time the lock is gone and the tabs work.
        backend.setNow("2026-12-01T10:00:00Z");
        GeneralAnalysis open = openAnalysis("103", ttakenId, 0);
        waitFor("the scorecard", () -> textOf(page(open), R.id.score_value).length() > 0);
        assertEquals(View.GONE, open.findViewById(R.id.locked_analysis_tv).getVisibility());
        assertTrue(open.findViewById(R.id.time_wise).isEnabled());
    }

    @Test
    public void aCodeTheScannerReturnsIsLookedUpAsATypedOne() {
        loggedIn("asha", "asha@123");
        // Camera permission is granted first, so the scan button starts the scanner instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeBook book = launch(BarcodeBook.class, new Intent(ctx, BarcodeBook.class));
        book.findViewById(R.id.layout_barcodescan).performClick();
        Intent scanner = shadowOf(book).getNextStartedActivity();
        assertEquals(SimpleScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner's result carries the code in the "code" extra.
        shadowOf(book).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("code", "SOL-201"));
        assertEquals("SOL-201", ((EditText) book.findViewById(R.id.ed_test_id)).getText().toString());
        assertEquals("201", follow(book, BookSolution.class).getIntent().getStringExtra("test_id"));
        // A scanned code is looked up through /test_barcode, the same as a typed one.
        assertEquals("SOL-201", backend.lastRequest("/test_barcode").get("barcode_id"));
    }
}
