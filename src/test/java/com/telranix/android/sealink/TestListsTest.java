package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.RemedialTabList;
import com.telranix.android.sealink.classes.SearchTests;
import com.telranix.android.sealink.classes.Tests;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.testplatform.TestInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TestListsTest extends AppTest {

    /** Tests as the exam level's sub-category list opens it (ExamLevelsSubCatFragment): Banking Exams, Reasoning. */
    private Tests openReasoningTests() {
        Intent intent = new Intent(ctx, Tests.class).putExtra("test_name", "Reasoning").putExtra("product_id", "0")
                .putExtra("ischallenge", false).putExtra("category_id", "11").putExtra("main_cat_name", "Banking Exams")
                .putExtra("exam_level_id", "41").putExtra("sub_cat_id", "411");
        Tests tests = launch(Tests.class, intent);
        RecyclerView list = tests.findViewById(R.id.testlists);
        waitFor("the tests", () -> list.getAdapter().getItemCount() == 5);
        return tests;
    }

    private static Intent started(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        return next;
    }

    @Test
    public void aSubCategoryListsItsTestsAndOpensThemByState() {
        loggedIn("asha", "asha@123");
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        // the GMAT mock was opened before, so its paper is on the device
        TestInfo earlier = launch(TestInfo.class, new Intent(ctx, TestInfo.class).putExtra("btn", "Start").putExtra("test_id", "103")
                .putExtra("isMock", 1).putExtra("lang", 1));
        waitFor("the paper", () -> earlier.findViewById(R.id.test_info_start).isEnabled());
        Tests tests = openReasoningTests();
        RecyclerView list = tests.findViewById(R.id.testlists);
        assertEquals("Banking Reasoning Mock 1", textOf(row(list, 0).itemView, R.id.test_name));
        assertEquals("Analysis", textOf(row(list, 0).itemView, R.id.action_btn2));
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
        search.onQueryTextSubmit("banking");
        RecyclerView list = search.findViewById(R.id.search_list);
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("banking", backend.lastRequest("/search_test").get("keyword"));
        assertEquals("rating", backend.lastRequest("/search_test").get("filter"));

        shadowOf(search).clickMenuItem(R.id.action_sortby);
        Dialog sort = waitForDialog();
        sort.findViewById(R.id.name_layer).performClick();
        waitFor("sorted by name", () -> list.getAdapter().getItemCount() == 5
                && "Banking Descriptive Paper".equals(textOf(row(list, 0).itemView, R.id.test_name)));
        assertEquals("Banking Reasoning Challenge", textOf(row(list, 4).itemView, R.id.test_name));

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.scrollBy(0, 10000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("2", backend.lastRequest("/search_test").get("pg"));
        assertEquals("Banking Reasoning Online Puzzle Test", textOf(row(list, 6).itemView, R.id.test_name));

        RecyclerView.ViewHolder mock = null;
        for (int i = 0; i < 7 && mock == null; i++)
            if ("Banking Reasoning Mock 1".equals(textOf(row(list, i).itemView, R.id.test_name)))
                mock = row(list, i);
        assertEquals("Comments: 4", textOf(mock.itemView, R.id.search_test_cmnts));
        mock.itemView.findViewById(R.id.search_test_cmnts).performClick();
        waitFor("the comments", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rec_comment) != null);
        Dialog comments = ShadowDialog.getLatestDialog();
        RecyclerView commentList = comments.findViewById(R.id.rec_comment);
        assertEquals(3, commentList.getAdapter().getItemCount());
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
        waitFor("the Banking tab", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("Banking Exams", pager.getAdapter().getPageTitle(0));
        RecyclerView list = pager.findViewById(R.id.exam_level);
        waitFor("the remedial tests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).itemView.findViewById(R.id.remedial_start).performClick();
        TestInfo info = follow(remedial, TestInfo.class);
        assertTrue(info.getIntent().getStringExtra("test_id").startsWith("gen"));
        assertEquals("2", backend.lastRequest("remedial_generate").get("type"));
    }
}
