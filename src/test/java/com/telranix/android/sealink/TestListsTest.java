/*
 * Robolectric tests of the screens that list tests: a sub-category's test list, search with
 * sorting and paged comments, remedial tabs, test history and its filter, tests kept on the
 * device, and the tests a tutor assigned. Each test drives the app against the server reached
 * through the inherited backend. The waiting, row and launch helpers come from AppTest.
 * submitAttempt first creates taken tests, so the lists have attempts to show. Assertions check
 * both what the rows show and the form fields of the latest request the server received
 * (lastRequest). started reads the intent a click fired without running that activity, and launch
 * runs one only where a test needs it.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.Jsinterfaces.JavaScriptInterfaceNewDesign;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_Category_Detail;
import com.telranix.android.sealink.classes.NotificationsNew;
import com.telranix.android.sealink.classes.RemedialTabList;
import com.telranix.android.sealink.classes.SearchTests;
import com.telranix.android.sealink.classes.TestHistory;
import com.telranix.android.sealink.classes.TestHistoryTabList;
import com.telranix.android.sealink.classes.Tests;
import com.telranix.android.sealink.classes.TutorAssignedTests;
import com.telranix.android.sealink.fragments.TutorUpcomingFragment;
import com.telranix.android.sealink.fragments.new_test_ppt.TutorMissedFragment;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.RemoveTestModel;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

public class TestListsTest extends AppTest {

    /** The Reasoning sub-category's first product on the category page (ExamLevelsSubCatFragment), opened: its Tests. */
    private Tests openReasoningTests() {
        New_Category_Detail page = openCategory();
        Tests tests = openProduct(page);
        RecyclerView products = page.findViewById(R.id.exam_level);
        assertEquals("Reasoning Practice Pack", textOf(row(products, 0).itemView, R.id.exam_levels_name));
        assertEquals("5 Tests", textOf(row(products, 0).itemView, R.id.test_count));
        RecyclerView list = tests.findViewById(R.id.testlists);
        // The five rows match the product's "5 Tests" count; waiting for them means the test_list
        // answer is shown before any caller touches a row.
        waitFor("the tests", () -> list.getAdapter().getItemCount() == 5);
        return tests;
    }

    /**
     * Waits for a dialog that is showing and has the apply button, so a dismissed or unrelated
     * dialog that is still the latest one is not taken for the filter.
     */
    private Dialog filterDialog() {
        waitFor("the filter", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.apply) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Intent started(android.app.Activity from) {
        // Robolectric removes the intent from its queue here, so each call gives the next start;
        // null means the click started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        return next;
    }

    @Test
    public void aSubCategoryListsItsTestsAndOpensThemByState() {
        loggedIn("asha", "asha@123");
        // The last answer "u" counts as skipped in the server's marking. The returned ttakenId is
        // what the Analysis button must pass on.
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        // the GMAT mock was opened before, so its paper is on the device
        TestInfo earlier = launch(TestInfo.class, new Intent(ctx, TestInfo.class).putExtra("btn", "Start").putExtra("test_id", "103")
                .putExtra("isMock", 1).putExtra("lang", 1));
        // Waiting until Start is enabled lets the GMAT paper finish loading; the row for test 103
        // below relies on it being on the device.
        waitFor("the paper", () -> earlier.findViewById(R.id.test_info_start).isEnabled());
        Tests tests = openReasoningTests();
        RecyclerView list = tests.findViewById(R.id.testlists);
        assertEquals("Banking Reasoning Mock 1", textOf(row(list, 0).itemView, R.id.test_name));
        // Row 0 is the test the attempt above took, so it offers Analysis instead of Take Test.
        assertEquals("Analysis", textOf(row(list, 0).itemView, R.id.action_btn2));
        // Row 3 is locked: the server's test_list sends unlocked 0 for a test whose lock_type is
        // 1.
        assertEquals("Unlock", textOf(row(list, 3).itemView, R.id.action_btn2));

        // taken: its analysis
        row(list, 0).itemView.findViewById(R.id.action_btn2).performClick();
        Intent analysis = started(tests);
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals(ttakenId, analysis.getStringExtra("ttakenId"));

        // handled by the web platform: its page
        row(list, 4).itemView.findViewById(R.id.download).performClick();
        Intent web = started(tests);
        assertEquals(WebLinkNew.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("link").startsWith(backend.baseUrl() + "/app/test_platform/html.php?test_id=9301&"));

        // on the device, not taken: its test info
        assertEquals("Take Test", textOf(row(list, 1).itemView, R.id.action_btn2));
        row(list, 1).itemView.findViewById(R.id.action_btn2).performClick();
        Intent info = started(tests);
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("103", info.getStringExtra("test_id"));
    }

    @Test
    public void searchSortsPagesAndShowsATestsCommentsPageByPage() {
        B2bDashboard dashboard = openDashboard();
        SearchTests search = openTile(dashboard, "Search Tests", SearchTests.class);
        waitFor("the search box", () -> search.findViewById(R.id.search_list) != null);
        // Runs the tasks queued on the main looper, so the screen has finished setting up before
        // the query is submitted directly.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        search.onQueryTextSubmit("banking reasoning");
        RecyclerView list = search.findViewById(R.id.search_list);
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("banking reasoning", backend.lastRequest("/search_test").get("keyword"));
        // No sort has been chosen yet, so the request carries the default filter, "rating", which
        // the server orders by mean stars.
        assertEquals("rating", backend.lastRequest("/search_test").get("filter"));

        shadowOf(search).clickMenuItem(R.id.action_sortby);
        Dialog sort = waitForDialog();
        sort.findViewById(R.id.name_layer).performClick();
        waitFor("sorted by name", () -> list.getAdapter().getItemCount() == 2
                && "Banking Reasoning Challenge".equals(textOf(row(list, 0).itemView, R.id.test_name)));
        assertEquals("Banking Reasoning Mock 1", textOf(row(list, 1).itemView, R.id.test_name));
        // the challenge asha took opens its analysis
        row(list, 0).itemView.findViewById(R.id.action_btn2).performClick();
        assertEquals(GeneralAnalysis.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Gives the list a real size, 60 pixels high, so its rows overflow it. The large scroll
        // then reaches the end of the list, where the next page is asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60);
        list.scrollBy(0, 10000);
        // The second page's one row is added after the first page's two, not put in their place.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 3);
        // pg 2 in the latest request shows that the scroll, not a reload, fetched the page.
        assertEquals("2", backend.lastRequest("/search_test").get("pg"));
        assertEquals("Banking Reasoning Online Puzzle Test", textOf(row(list, 2).itemView, R.id.test_name));

        RecyclerView.ViewHolder mock = row(list, 1);
        // The count comes from the server: the comments in its data plus those given with a
        // rating.
        assertEquals("Comments: 4", textOf(mock.itemView, R.id.search_test_cmnts));
        mock.itemView.findViewById(R.id.search_test_cmnts).performClick();
        waitFor("the comments", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rec_comment) != null);
        Dialog comments = ShadowDialog.getLatestDialog();
        RecyclerView commentList = comments.findViewById(R.id.rec_comment);
        assertEquals(3, commentList.getAdapter().getItemCount());
        // Same sizing as for the test list: a list that is not laid out cannot scroll to its end,
        // so its second page would never be asked for.
        commentList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        commentList.layout(0, 0, 1080, 100);
        commentList.scrollBy(0, 10000);
        waitFor("the second page of comments", () -> commentList.getAdapter().getItemCount() == 4);
        assertEquals("Good mix of puzzles.", textOf(row(commentList, 3).itemView, R.id.cmntr_comment));
    }

    @Test
    public void remedialTestsOfACategoryStartFromItsTab() {
        B2bDashboard dashboard = openDashboard();
        // the quantitative section wrong: a remedial test for it
        submitAttempt("1001", "101", new String[]{"b", "a^c", "7", "u"}, new int[]{10, 20, 90, 0});
        RemedialTabList remedial = openTile(dashboard, "Remedial Tests", RemedialTabList.class);
        ViewPager pager = remedial.findViewById(R.id.test_viewpager);
        // The server sends one tab per category the user is enrolled in; only Banking Exams here.
        waitFor("the Banking tab", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("Banking Exams", pager.getAdapter().getPageTitle(0));
        RecyclerView list = pager.findViewById(R.id.exam_level);
        waitFor("the remedial tests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).itemView.findViewById(R.id.remedial_start).performClick();
        TestInfo info = follow(remedial, TestInfo.class);
        assertTrue(info.getIntent().getStringExtra("test_id").startsWith("gen"));
        // Type 2 is the by-category form of remedial_generate. The server builds the test from the
        // newest attempt in the tab's category that has a section under 60% correct, and gives it
        // an id starting with "gen".
        assertEquals("2", backend.lastRequest("remedial_generate").get("type"));
    }

    @Test
    public void historyByTabListsASubmittedTestAndOpensItsAnalysis() {
        loggedIn("asha", "asha@123");
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        TestHistoryTabList history = launch(TestHistoryTabList.class, new Intent(ctx, TestHistoryTabList.class));
        ViewPager pager = history.findViewById(R.id.test_viewpager);
        // Two tabs; the second is the remedial history.
        waitFor("the tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("Remedial Tests", pager.getAdapter().getPageTitle(1));
        RecyclerView list = pager.findViewById(R.id.common_list);
        waitFor("the tests taken", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Banking Reasoning Mock 1", textOf(row(list, 0).itemView, R.id.test_name));
        // The server's number() drops a trailing ".0", so a whole score would show with no
        // decimals, while 1.5 stays 1.5.
        assertEquals("Score : 1.5", textOf(row(list, 0).itemView, R.id.score_card_time));
        row(list, 0).itemView.findViewById(R.id.download_btn).performClick();
        Intent analysis = started(history);
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals(ttakenId, analysis.getStringExtra("ttakenId"));
    }

    @Test
    public void historyFilteredByTypeAndCourseShowsOnlyTheMatchingTests() {
        B2bDashboard dashboard = openDashboard();
        // one test of each of the Reasoning sub-category's two products
        submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        // Test 104 belongs to the sub-category's other product and has only two answers.
        submitAttempt("1001", "104", new String[]{"b", "c"}, new int[]{10, 20});
        TestHistory history = openTile(dashboard, "Test History", TestHistory.class);
        // The screen's first fragment holds the history list.
        RecyclerView list = history.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.common_list);
        waitFor("the tests taken", () -> list.getAdapter().getItemCount() == 2);

        shadowOf(history).clickMenuItem(R.id.action_filter);
        Dialog filter = filterDialog();
        filter.findViewById(R.id.remedial).performClick();
        filter.findViewById(R.id.apply).performClick();
        // Waits on the request first, because the list can still show the two rows from before the
        // filter.
        waitFor("remedial tests only", () -> "2".equals(backend.lastRequest("test_history").get("test_type")));
        // No "gen" attempt exists, so the server answers a failure. Either a hidden list or an
        // empty one is accepted.
        waitFor("no remedial test taken", () -> list.getVisibility() != View.VISIBLE || list.getAdapter().getItemCount() == 0);

        shadowOf(history).clickMenuItem(R.id.action_filter);
        Dialog again = filterDialog();
        again.findViewById(R.id.normal).performClick();
        ((android.widget.Spinner) again.findViewById(R.id.category)).setSelection(0);
        // Lets the category spinner's selection be handled before apply reads the filter.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        again.findViewById(R.id.apply).performClick();
        waitFor("normal Banking Reasoning tests", () -> "1".equals(backend.lastRequest("test_history").get("test_type"))
                && list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        // The category and the sub-category chosen in the dialog reach the server as ids 11 and
        // 301.
        assertEquals("11", backend.lastRequest("test_history").get("category_id"));
        assertEquals("301", backend.lastRequest("test_history").get("sub_cat_id"));
        // Both products carry sub_cat_id 301, and get_test_categories lists each sub-category id
        // once, so the spinner has one entry.
        assertEquals(1, ((android.widget.Spinner) again.findViewById(R.id.category2)).getCount());
        assertEquals("Reasoning", ((android.widget.Spinner) again.findViewById(R.id.category2)).getItemAtPosition(0));
        // A changed filter starts again from the first page.
        assertEquals("1", backend.lastRequest("test_history").get("current_page"));
    }


    /** A test downloaded from the list opens from the device; with five stored, the next download first asks which one to remove. */
    @Test
    public void aDownloadedTestOpensOfflineAndAStoredOneIsRemovedWhenFiveAreStored() {
        loggedIn("asha", "asha@123");
        DBHelper db = CommonUtilities.getDBObject(ctx);
        String userId = SharedPrefManager.getPrefVal(ctx, "user_id");
        // four tests downloaded before
        for (int i = 1; i <= 4; i++)
            db.insertTestJson(userId, "11", "700" + i, "{}", 0, 1, "Earlier Test " + i, 1, "00:01:00", 60, 0, 0);
        Tests tests = openReasoningTests();
        RecyclerView list = tests.findViewById(R.id.testlists);
        row(list, 0).itemView.findViewById(R.id.download).performClick();
        waitFor("the download", () -> "Take Test".equals(textOf(row(list, 0).itemView, R.id.action_btn2))
                && row(list, 0).itemView.findViewById(R.id.action_btn2).getVisibility() == View.VISIBLE);
        // totalquestions is the server's count summed over all sections: 4 here, spread over the 2
        // sections the info screen lists.
        assertEquals("4", db.getValue("test_json", "totalquestions", "test_id = '101'"));

        row(list, 0).itemView.findViewById(R.id.action_btn2).performClick();
        Intent start = started(tests);
        // The info screen opens offline, so everything it shows must come from the stored JSON.
        setOnline(false);
        TestInfo offline = launch(TestInfo.class, start);
        assertEquals("Banking Reasoning Mock 1", textOf(offline.getWindow().getDecorView(), R.id.test_info_name));
        assertEquals(2, ((ListView) offline.findViewById(R.id.test_info_sections)).getAdapter().getCount());
        assertTrue(offline.findViewById(R.id.test_info_start).isEnabled());
        // Back online, so the downloads below reach the server.
        setOnline(true);

        // Row 1 (test 103) is pressed with five tests stored, so the app first asks which one to
        // remove instead of downloading.
        row(list, 1).itemView.findViewById(R.id.download).performClick();
        ListView stored = waitForDialog().findViewById(R.id.list);
        // Five entries: the four inserted earlier plus test 101.
        assertEquals(5, stored.getAdapter().getCount());
        assertEquals("Earlier Test 1", ((RemoveTestModel) stored.getAdapter().getItem(0)).getTestName());
        // Creates the rows' views, which a ListView that was never laid out does not have, so
        // getChildAt works.
        shadowOf(stored).populateItems();
        stored.performItemClick(stored.getChildAt(0), 0, 0);
        stored.getChildAt(0).findViewById(R.id.remove_tests).performClick();
        // Entry 0 is "Earlier Test 1", stored as test 7001.
        assertEquals(0, db.getFullCount("test_json", "test_id = '7001'"));

        row(list, 1).itemView.findViewById(R.id.download).performClick();
        waitFor("the second download", () -> db.getFullCount("test_json", "test_id = '103'") == 1);
        // 4 earlier + 101 − 7001 + 103 = 5 stored tests for the user.
        assertEquals(5, db.getFullCount("test_json", "user_id = '" + userId + "'"));
    }

    /** A test whose paper has images, downloaded from the list: they are unpacked where the player looks for them. */
    @Test
    public void aDownloadedTestsImagesAreOnTheDevice() {
        Tests tests = openReasoningTests();
        RecyclerView list = tests.findViewById(R.id.testlists);
        // Test 103's paper names images; the server sends them as a zip named after the test,
        // linked from the paper it sends.
        row(list, 1).itemView.findViewById(R.id.download).performClick();
        String path = CommonUtilities.externalPath(tests);
        // length() is 0 for a file that does not exist, so this waits until both images exist and
        // are not empty.
        waitFor("the test's images", () -> new File(path + "7003.png").length() > 0 && new File(path + "7004.png").length() > 0);

        // removed and downloaded again, its kept images are unpacked; then another test downloads
        DBHelper db = CommonUtilities.getDBObject(ctx);
        // Only the database row is deleted; the image files stay on the device.
        db.deleteRecords("test_json", "test_id = '103'", null);
        row(list, 1).itemView.findViewById(R.id.download).performClick();
        waitFor("the second download", () -> db.getFullCount("test_json", "test_id = '103'") == 1);
        row(list, 0).itemView.findViewById(R.id.download).performClick();
        waitFor("the other test's download", () -> db.getFullCount("test_json", "test_id = '101'") == 1);
    }

    private static RecyclerView tab(TutorAssignedTests screen, Class<?> fragment) {
        // Picks the fragment of the requested class among the screen's fragments; its list has the
        // same id in both tabs.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (fragment.isInstance(f))
                return f.requireView().findViewById(R.id.recyclerView);
        // Fails the test when the screen has no such fragment.
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /** The assigned tab's row of this test (once the list is loaded and shown), its button pressed after the list's five-second guard. */
    private Intent pressAssigned(TutorAssignedTests screen, int rows, String name, String button) {
        RecyclerView assigned = tab(screen, TutorUpcomingFragment.class);
        waitFor("the assigned tests", () -> assigned.getVisibility() == View.VISIBLE && assigned.getAdapter().getItemCount() == rows);
        RecyclerView.ViewHolder row = itemWithText(assigned, R.id.tv_title, name);
        if (button != null)
            assertEquals(button, textOf(row.itemView, R.id.take_test_btn));
        // Moves the main looper's clock six seconds, one past the guard, so the click is not
        // ignored.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        row.itemView.findViewById(R.id.take_test_btn).performClick();
        return started(screen);
    }

    @Test
    public void tutorAssignedTestsStartResumeOrShowTheAnalysisOfAnOpenOneAndAskAgainForAMissedOne() {
        NotificationsNew notifications = openNotifications();
        tapNotification(notifications, "Your tutor assigned a test");
        // The notification's dialog has to be confirmed before the assigned tests screen opens.
        waitForDialog().findViewById(R.id.positive).performClick();
        TutorAssignedTests screen = follow(notifications, TutorAssignedTests.class);
        TestInfo info = launch(TestInfo.class, pressAssigned(screen, 1, "SSC Sectional Test 1", "Take Test"));
        assertEquals("102", info.getIntent().getStringExtra("test_id"));
        ActivityController<TestPlatform> platform = startTest(info);
        // The player registers this bridge under the name "Android" on its passage web view;
        // calling it stands in for the page's script.
        JavaScriptInterfaceNewDesign page = (JavaScriptInterfaceNewDesign) shadowOf(player(platform.get()).passageWV).getJavascriptInterface("Android");
        page.saveInDB(0, 0, 0);
        page.setSelectedOption("b");
        // One answer saved on the device and the player closed without submitting: an attempt left
        // open.
        platform.pause().stop().destroy();

        screen = launch(TutorAssignedTests.class, new Intent(ctx, TutorAssignedTests.class));
        // A new screen reads the state again and offers Resume for the open attempt.
        Intent resume = pressAssigned(screen, 1, "SSC Sectional Test 1", "Resume");
        assertEquals(TestPlatform.class.getName(), resume.getComponent().getClassName());
        assertEquals("Resume", resume.getStringExtra("btn"));

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView missed = tab(screen, TutorMissedFragment.class);
        waitFor("the missed tests", () -> missed.getVisibility() == View.VISIBLE && missed.getAdapter().getItemCount() == 1);
        assertEquals("GMAT Mock 1", textOf(row(missed, 0).itemView, R.id.tv_title));
        row(missed, 0).itemView.findViewById(R.id.take_test_btn).performClick();
        // The server accepts a request only for a test whose due date has passed, that was not
        // taken and that was not requested before.
        assertEquals("Your request has been sent to your tutor", waitForMessage());
        waitFor("the request state", () -> missed.getAdapter().getItemCount() == 1
                && "Requested".equals(textOf(row(missed, 0).itemView, R.id.take_test_text)));
        // another screen's missed list, longer by then, leaves this one's rows alone
        backend.setNow("2100-01-02T10:00:00Z");
        TutorAssignedTests later = launch(TutorAssignedTests.class, new Intent(ctx, TutorAssignedTests.class));
        ((ViewPager) later.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView laterMissed = tab(later, TutorMissedFragment.class);
        waitFor("the later missed tests", () -> laterMissed.getVisibility() == View.VISIBLE && laterMissed.getAdapter().getItemCount() == 2);
        // The first screen's list keeps its one row; the later screen's answer did not change it.
        assertEquals(1, missed.getAdapter().getItemCount());
        // The real time again, for the rest of the test.
        backend.setNow(Instant.now().toString());

        // taken after all: assigned, and it opens its analysis
        String ttakenId = submitAttempt("1001", "103", new String[]{"b", "a^c", "30", "b"}, new int[]{10, 20, 30, 40});
        // Once taken, the test no longer counts as missed, because missed needs a past due date
        // and no attempt. It therefore joins the assigned list, which now has 2 rows. Passing null
        // skips the check of the button text.
        Intent analysis = pressAssigned(launch(TutorAssignedTests.class, new Intent(ctx, TutorAssignedTests.class)), 2, "GMAT Mock 1", null);
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals(ttakenId, analysis.getStringExtra("ttakenId"));
    }
}
