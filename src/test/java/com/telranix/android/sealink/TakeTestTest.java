/*
 * Robolectric tests that walk a test from its dashboard row through TestInfo, the TestPlatform
 * player, result saving and upload, rating and the web-handled variant. The player's page bridge,
 * JavaScriptInterfaceNew, is called directly in the order the page would call it, and the outcome
 * is checked in the local database and in what the fake backend received. Each test calls loggedIn
 * first, since the rows, uploads and prefs read below depend on the signed-in user. The platform
 * field links start to the tests that later pause, destroy or check the finishing player.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.telranix.android.sealink.Jsinterfaces.JavaScriptInterfaceNew;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.testplatform.RateTest;
import com.telranix.android.sealink.testplatform.SaveCurrentState;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.testplatform.TestViewFragmentNew;
import com.telranix.android.sealink.testplatform.TestViewFragmentNewDesign;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class TakeTestTest extends AppTest {
    /**
     * Assigned only by start, so tests that call platform.get() must have started a test through
     * start first.
     */
    private ActivityController<TestPlatform> platform;

    /**
     * Fetched again on every call, so each check reads the database as it stands after the step
     * just taken.
     */
    private DBHelper db() {
        return CommonUtilities.getDBObject(ctx);
    }

    /** TestInfo as a dashboard row opens it for a test not taken yet (ttaken "0"). */
    private TestInfo openInfo(String testId, String categoryId) {
        // The category id goes in as main_cat_id, and the first test checks that it reaches the
        // server as category_id on the test_json request.
        Intent row = new Intent(ctx, TestInfo.class).putExtra("btn", "Start").putExtra("test_id", testId).putExtra("lang", 1)
                .putExtra("isMock", 0).putExtra("module", true).putExtra("main_cat_id", categoryId).putExtra("ttakenId", "0").putExtra("handle", "1");
        TestInfo info = launch(TestInfo.class, row);
        // Only for test ids the backend knows: for an unknown id the start button stays disabled,
        // as the 404 test shows, so this wait would never succeed.
        waitFor("the test", () -> info.findViewById(R.id.test_info_start).isEnabled());
        return info;
    }

    /** Starts the test from its row and returns the player TestPlatform hosts. */
    private TestViewFragmentNew start(String testId, String categoryId) {
        // The controller returned by startTest is kept in platform so later steps can drive its
        // lifecycle.
        platform = startTest(openInfo(testId, categoryId));
        return player(platform.get());
    }

    /**
     * The countdown base is the elapsedRealtime at which time runs out, so base minus now is the
     * time left in milliseconds; integer division truncates, e.g. 599,800 ms gives 599, which is
     * why callers allow a tolerance of 2 or 3 seconds.
     */
    private static long secondsLeft(TestViewFragmentNew player) {
        return (player.timer.getBase() - SystemClock.elapsedRealtime()) / 1000;
    }

    @Test
    public void startFromItsRowShowsTheTestAndOpensThePlayerOnQuestionOne() {
        loggedIn("asha", "asha@123");
        TestInfo info = openInfo("101", "11");
        assertEquals("Banking Reasoning Mock 1", textOf(info.getWindow().getDecorView(), R.id.test_info_name));
        assertEquals("4 Ques | 10 min(s)", textOf(info.getWindow().getDecorView(), R.id.test_info_summary));
        // Checked on its own: 5400 seconds is 5400 / 3600 = 1 hour with 1800 seconds left over,
        // and 1800 / 60 = 30 minutes.
        assertEquals("1 hr(s) 30 min(s)", CommonUtilities.convertTime("5400"));
        assertEquals(2, ((ListView) info.findViewById(R.id.test_info_sections)).getAdapter().getCount());
        assertEquals("11", backend.lastRequest("/test_json").get("category_id"));

        info.findViewById(R.id.test_info_start).performClick();
        TestViewFragmentNew player = player(follow(info, TestPlatform.class));
        // Test 101 opens the original player; test 102 opens the new design, which the section
        // test casts to.
        assertFalse(player instanceof TestViewFragmentNewDesign);
        assertEquals("file:///android_asset/test_engine.html", shadowOf(player.passageWV).getLastLoadedUrl());
        assertEquals(0, player.ansCounter);
        // A resume row with ans_counter "0" exists as soon as the player opens, before any answer
        // is given.
        assertEquals("0", db().getValue("resume_question", "ans_counter", "test_id = '101'"));
        // The 10 min(s) in the summary is the 600 seconds the timer starts from.
        assertEquals(600, secondsLeft(player), 2);
    }

    @Test
    public void aTestTheServerDoesNotHaveShowsItsMessageAndCannotStart() {
        loggedIn("asha", "asha@123");
        // Launched without the row's other extras such as lang and ttakenId, only the id and
        // category.
        TestInfo info = launch(TestInfo.class, new Intent(ctx, TestInfo.class).putExtra("btn", "Start").putExtra("test_id", "404").putExtra("main_cat_id", "11"));
        assertEquals("No such test", waitForMessage());
        assertFalse(info.findViewById(R.id.test_info_start).isEnabled());
        // A test the server rejects leaves nothing cached in test_json.
        assertEquals(0, db().getFullCount("test_json", "test_id = '404'"));
    }

    @Test
    public void answersAreSavedAndUploadedWhenTheTestIsSubmitted() {
        loggedIn("asha", "asha@123");
        TestViewFragmentNew player = start("101", "11");
        JavaScriptInterfaceNew page = page(player);
        // The first argument of saveInDB is the question index; each answer call that follows
        // applies to that question.
        page.saveInDB(0, 0, 0);
        page.setSelectedOption("b");
        page.saveInDB(1, 0, 1);
        // A multi-choice answer checked as "ac" is uploaded as "a^c", as the attempt check below
        // shows.
        page.setCheckedOption("ac");
        // Marking applies to the current question, index 1, whose id is 5002 in the arrays passed
        // later.
        player.getView().findViewById(R.id.test_view_mark).performClick();
        assertEquals("1", db().getValue("resume_test", "is_marked", "question_id = '5002'"));

        player.getView().findViewById(R.id.test_view_menu).performClick();
        // The question tracker opens as the latest dialog, one row per question, four for test
        // 101.
        ListView tracker = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(4, tracker.getAdapter().getCount());
        assertEquals("Answered, marked for review", ((SaveCurrentState) tracker.getAdapter().getItem(1)).getAttempt());
        // Clicking row 2 jumps to the third question, the descriptive one.
        tracker.performItemClick(tracker, 2, 2);
        page.saveInDB(2, 1, 0);
        // Calling descriptiveQue is what makes the typed-answer box visible; the typed text is
        // then read back with getDescriptiveAnswer and stored with insertAns.
        page.descriptiveQue("");
        assertEquals(View.VISIBLE, player.descriptiveAns.getVisibility());
        player.descriptiveAns.setText("30");
        page.getDescriptiveAnswer(2);
        page.insertAns("30");
        page.saveInDB(3, 1, 1);
        page.setSelectedOption("c");

        player.getView().findViewById(R.id.test_view_submit).performClick();
        // Submitting asks for confirmation first; only the positive button goes on to the result
        // calls below.
        player.finishAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The score passed last, 3.5f, is what is stored as "3.5" and later uploaded.
        page.saveTestInfo(4, 3, 1, 0, 70, 3.5f);
        assertEquals("3.5", db().getValue("test_info", "score", "test_id = '101'"));
        // Parallel arrays, one entry per question in question order 5001 to 5004.
        page.saveTestDetails(4, new int[]{1, 1, 1, 2}, new String[]{"b", "a^c", "30", "c"}, new String[]{"b", "a^c", "30", "b"},
                new String[]{"5001", "5002", "5003", "5004"}, new int[]{12, 20, 30, 8}, new int[]{0, 0, 1, 1}, new String[]{"1", "2", "3", "1"});

        // A finished upload is detected by its test_info row being deleted; the resume rows go too
        // and the player finishes.
        waitFor("the upload", () -> db().getFullCount("test_info", "test_id = '101'") == 0);
        JsonObject attempt = backend.attempts().get(0).getAsJsonObject();
        assertEquals("submitted", attempt.get("status").getAsString());
        assertEquals(3, attempt.get("correct").getAsInt());
        assertEquals(3.5, attempt.get("score").getAsDouble(), 0.001);
        assertEquals("a^c", attempt.getAsJsonArray("answers").get(1).getAsJsonObject().get("useranswer").getAsString());
        assertEquals(0, db().getFullCount("resume_test", "test_id = '101'"));
        assertTrue(platform.get().isFinishing());
    }

    @Test
    public void aTestLeftHalfWayResumesAtTheSavedQuestionWithItsAnswersAndTime() {
        loggedIn("asha", "asha@123");
        TestViewFragmentNew player = start("101", "11");
        JavaScriptInterfaceNew page = page(player);
        page.saveInDB(0, 0, 0);
        page.setSelectedOption("b");
        page.saveInDB(1, 0, 1);
        player.getView().findViewById(R.id.test_view_mark).performClick();
        // Advancing the clock 100 seconds makes the saved time 600 - 100 = 500 seconds, which the
        // resumed timer must show.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        // Destroying the activity simulates leaving the test, so only the saved rows can restore
        // it.
        platform.pause().stop().destroy();

        // the list row of a test with resume rows opens the player directly
        Intent resume = new Intent(ctx, TestPlatform.class).putExtra("btn", "Resume").putExtra("test_id", "101").putExtra("languageFlag", true)
                .putExtra("boolFlag", true).putExtra("no_entry_in_database", false).putExtra("main_cat_id", "11")
                .putExtra("ttakenId", db().getValue("ttaken_table", "ttakenId", "test_id = '101'"));
        // The ttakenId comes from the ttaken_table row that starting the test created.
        TestViewFragmentNew resumed = player(launch(TestPlatform.class, resume));
        assertEquals(1, resumed.ansCounter);
        assertEquals("b", resumed.selectedOption[0]);
        assertEquals(1, resumed.resultant[0]);
        // The mark was set while index 1 was current, so it comes back on markQues[1].
        assertTrue(resumed.markQues[1]);
        assertEquals(500, secondsLeft(resumed), 3);
    }

    @Test
    public void aFailedUploadIsSentAgainLaterAndEachResultIsJudgedByItsOwnReply() {
        loggedIn("asha", "asha@123");
        TestViewFragmentNew player = start("101", "11");
        JavaScriptInterfaceNew page = page(player);
        page.saveInDB(0, 0, 0);
        page.setSelectedOption("b");
        // Offline before the result calls, so the upload fails, an error broadcast is sent and the
        // row keeps DTflag "N".
        setOnline(false);
        page.saveTestInfo(4, 1, 0, 3, 10, 1f);
        page.saveTestDetails(4, new int[]{1, 0, 0, 0}, new String[]{"b", "u", "u", "u"}, new String[]{"b", "a^c", "30", "b"},
                new String[]{"5001", "5002", "5003", "5004"}, new int[]{10, 0, 0, 0}, new int[]{0, 0, 1, 1}, new String[]{"1", "2", "3", "1"});
        waitFor("the failed upload", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "TEST_UPLOAD_ERROR".equals(i.getAction())));
        assertEquals("N", db().getValue("test_info", "DTflag", "test_id = '101'"));

        // an older result whose attempt the server does not know is pending too
        ContentValues stale = new ContentValues();
        // The row belongs to the same user as the failed 101 result, so both are pending together.
        stale.put("user_id", SharedPrefManager.getPrefVal(ctx, "user_id"));
        stale.put("test_id", "102");
        stale.put("ttakenId", "12345");
        stale.put("language", "english");
        db().insertContentVals("test_info", stale);
        db().insertTestDetails(SharedPrefManager.getPrefVal(ctx, "user_id"), "102", 0, "1", "6001", "b", "b", 1, 5);

        setOnline(true);
        // Going online and opening TestInfo for another test is what this test relies on to start
        // the retry.
        openInfo("102", "12");
        waitFor("the retried upload", () -> db().getFullCount("test_info", "test_id = '101'") == 0);
        assertEquals("submitted", backend.attempts().get(0).getAsJsonObject().get("status").getAsString());
        // The 101 retry succeeds and its row is deleted while the 102 row stays at "N", so one
        // reply does not settle both.
        assertEquals("N", db().getValue("test_info", "DTflag", "test_id = '102'"));
    }

    @Test
    public void aWebHandledTestOpensItsPageAndWaitsForTheNetwork() {
        loggedIn("asha", "asha@123");
        // The page link is built on the fake backend's base URL, so it can be compared exactly
        // after loading.
        String link = backend.baseUrl() + "/app/test_platform/html.php?test_id=101&category_id=11";
        Intent row = new Intent(ctx, TestPlatformWebView.class).putExtra("is_header", 0).putExtra("link", link).putExtra("header_text", "Banking Reasoning Mock 1");
        setOnline(false);
        TestPlatformWebView web = launch(TestPlatformWebView.class, row);
        assertEquals(View.VISIBLE, web.findViewById(R.id.no_network).getVisibility());
        // While offline the WebView loads nothing and the no-network view shows instead.
        assertEquals(null, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        setOnline(true);
        // Tapping the no-network view is the retry: once online it loads the same link.
        web.findViewById(R.id.no_network).performClick();
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Banking Reasoning Mock 1", web.getSupportActionBar().getTitle());
    }

    @Test
    public void theNewDesignKeepsSectionsInOrderAndSubmitsWhenTheTimeRunsOut() {
        loggedIn("vikram", "vikram@123");
        TestViewFragmentNewDesign player = (TestViewFragmentNewDesign) start("102", "12");
        assertEquals("General Awareness (0/1)", player.section_name.getText().toString());
        // Picking the second section must not move the player: the spinner returns to 0 and no
        // jumpToSection script is run.
        player.section_spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, player.section_spinner.getSelectedItemPosition());
        assertFalse(String.valueOf(shadowOf(player.passageWV).getLastEvaluatedJavascript()).startsWith("jumpToSection"));

        // the chronometer ticks each second (Robolectric does not run it: the test ticks it as the host would)
        ShadowLooper.idleMainLooper(295, TimeUnit.SECONDS);
        // At 295 seconds a tick evaluates no script; after 6 more seconds the next tick calls
        // saveScore(), so time runs out between 295 and 301 seconds.
        player.timer.getOnChronometerTickListener().onChronometerTick(player.timer);
        assertEquals(null, shadowOf(player.passageWV).getLastEvaluatedJavascript());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        player.timer.getOnChronometerTickListener().onChronometerTick(player.timer);
        assertEquals("saveScore()", shadowOf(player.passageWV).getLastEvaluatedJavascript());
    }

    @Test
    public void theRatingReachesTheServerAndSkipStoresNaBothGoOnToTheAnalysis() {
        loggedIn("asha", "asha@123");
        TestViewFragmentNew player = start("101", "11");
        JavaScriptInterfaceNew page = page(player);
        page.saveInDB(0, 0, 0);
        page.setSelectedOption("b");
        page.saveTestInfo(4, 1, 0, 3, 10, 1f);
        page.saveTestDetails(4, new int[]{1, 0, 0, 0}, new String[]{"b", "u", "u", "u"}, new String[]{"b", "a^c", "30", "b"},
                new String[]{"5001", "5002", "5003", "5004"}, new int[]{10, 0, 0, 0}, new int[]{0, 0, 1, 1}, new String[]{"1", "2", "3", "1"});
        // Saving the result moves the player on to RateTest.
        RateTest rate = follow(platform.get(), RateTest.class);
        // The rating is checked on the uploaded attempt, so the upload must finish before the
        // rating is saved.
        waitFor("the upload", () -> db().getFullCount("test_info", "test_id = '101'") == 0);
        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(4);
        ((EditText) rate.findViewById(R.id.comment_test)).setText("A good mix of questions");
        rate.findViewById(R.id.save_rating).performClick();
        // A one-element array lets the lambda store the started intent it polls for.
        Intent[] analysis = new Intent[1];
        waitFor("the analysis", () -> (analysis[0] = shadowOf(rate).getNextStartedActivity()) != null);
        assertEquals(GeneralAnalysis.class.getName(), analysis[0].getComponent().getClassName());
        // The lang extra is carried on to the analysis screen.
        assertEquals(1, analysis[0].getIntExtra("lang", 0));
        JsonObject attempt = backend.attempts().get(0).getAsJsonObject();
        assertEquals(4.0, attempt.get("rating").getAsDouble(), 0.001);
        assertEquals("A good mix of questions", attempt.get("comment").getAsString());

        // Skip: "NA" in the result not uploaded yet, no call, and on to the analysis
        ContentValues pending = new ContentValues();
        pending.put("user_id", SharedPrefManager.getPrefVal(ctx, "user_id"));
        pending.put("test_id", "102");
        db().insertContentVals("test_info", pending);
        RateTest skip = launch(RateTest.class, new Intent(ctx, RateTest.class).putExtra("test_id", "102").putExtra("test_name", "SSC Sectional Test 1")
                .putExtra("ttakenId", "90009").putExtra("lang", 1));
        skip.findViewById(R.id.skip_rating).performClick();
        assertEquals(GeneralAnalysis.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
        assertEquals("NA", db().getValue("test_info", "rating", "test_id = '102'"));
        // The last rating request is still the one for 101, so Skip made no rating call.
        assertEquals("101", backend.lastRequest("/test_rating").get("test_id"));
    }
}
