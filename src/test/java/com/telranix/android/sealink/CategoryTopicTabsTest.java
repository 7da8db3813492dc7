/*
 * Robolectric tests for the topic tab screen (New_CategoryTestTab), launched directly with the
 * extras a category topic row sends. They check how many tabs the screen builds from the test, PDF
 * and video counts, which tab it starts on, and what each row opens. openTopic marks external
 * storage as mounted and logs in before launching. currentList finds the page fragment that
 * ViewPager2's fragment adapter tags as "f" plus the item id, and waits until its list has rows,
 * so it is called again after each page change.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.classes.VideoPlayer;
import com.telranix.android.sealink.classes.YouTubeIframeWebView;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_CategoryTestTab;
import com.telranix.android.sealink.testplatform.TestInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

public class CategoryTopicTabsTest extends AppTest {

    /** A topic's tab screen for asha, with the extras the category screen's topic row sends (Banking Exams, Prelims, Reasoning). */
    private New_CategoryTestTab openTopic(int topicId, String topicName, int tests, int pdfs, int videos, int type) {
        // Set before launch so the screen sees external storage as mounted from its first use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loggedIn("asha", "asha@123");
        // exam_level_id and topic_id are int extras here, while the category and sub-category ids
        // are strings.
        Intent row = new Intent(ctx, New_CategoryTestTab.class).putExtra("category_id", "11").putExtra("category_name", "Banking Exams")
                .putExtra("exam_level_id", 201).putExtra("sub_cat_id", "301").putExtra("topic_name", topicName).putExtra("topic_id", topicId)
                .putExtra("total_test", tests).putExtra("total_pdf", pdfs).putExtra("total_video", videos).putExtra("type", type);
        return launch(New_CategoryTestTab.class, row);
    }

    /** The list of the tab screen's current page, once it has rows. */
    private RecyclerView currentList(New_CategoryTestTab tabs) {
        ViewPager2 pager = tabs.findViewById(R.id.viewpager);
        RecyclerView[] found = new RecyclerView[1];
        waitFor("the tab's list", () -> {
            // Looks the page fragment up by the "f" + item id tag that FragmentStateAdapter gives
            // to the fragments it adds.
            Fragment f = tabs.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem()));
            // A fragment whose view lacks recycler_view would throw here instead of being retried.
            return f != null && f.getView() != null && (found[0] = f.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0;
        });
        return found[0];
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) row(list, i).itemView.findViewById(id)).getText().toString().trim());
        return texts;
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Polls the application shadow because the starts under test may follow a download or
        // other asynchronous work.
        waitFor("an activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aTopicsTabsListItsTestsPdfsAndVideos() {
        // Counts of 2 tests, 1 PDF and 2 videos give three tabs, and type 1 starts on the tests
        // tab.
        New_CategoryTestTab tabs = openTopic(401, "Series and Patterns", 2, 1, 2, 1);
        assertEquals(3, ((TabLayout) tabs.findViewById(R.id.tabs)).getTabCount());
        RecyclerView tests = currentList(tabs);
        assertEquals(List.of("Banking Reasoning Mock 1", "GMAT Mock 1"), texts(tests, R.id.tv_test_name));
        row(tests, 1).itemView.findViewById(R.id.btn_action).performClick();
        Intent info = nextStarted();
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("103", info.getStringExtra("test_id"));
        // A mock test row opens TestInfo with isMock set to 1.
        assertEquals(1, info.getIntExtra("isMock", 0));

        ViewPager2 pager = tabs.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        RecyclerView pdfs = currentList(tabs);
        // The PDF page's request carries the level it was launched with, as a string.
        assertEquals("201", backend.lastRequest("test_list").get("exam_level_id"));
        row(pdfs, 0).itemView.performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        int downloads = backend.downloads("number-series.pdf");
        assertTrue(downloads > 0);
        // A second click on the same PDF must open it again without another download, which the
        // unchanged count checks.
        row(pdfs, 0).itemView.performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertEquals(downloads, backend.downloads("number-series.pdf"));

        pager.setCurrentItem(2);
        RecyclerView videos = currentList(tabs);
        // The first video row opens the YouTube web view; the second, a file served by the
        // backend, opens the native player.
        row(videos, 0).itemView.performClick();
        Intent youTube = nextStarted();
        assertEquals(YouTubeIframeWebView.class.getName(), youTube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=sealink0401", youTube.getStringExtra("video_link"));
        row(videos, 1).itemView.performClick();
        Intent player = nextStarted();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "/files/letter-series.mp4", player.getStringExtra("video_link"));
    }

    @Test
    public void aTopicWithoutTestsOpensTheTabOfTheChosenKindAndALockedPdfSaysSo() {
        // With zero tests no tests tab is built, so a PDF count of 2 and a video count of 1 give
        // two tabs, and the PDF page is item 0.
        New_CategoryTestTab tabs = openTopic(402, "Coding and Decoding", 0, 2, 1, 2);
        assertEquals(2, ((TabLayout) tabs.findViewById(R.id.tabs)).getTabCount());
        assertEquals(0, ((ViewPager2) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView pdfs = currentList(tabs);
        assertEquals(List.of("Coding and decoding notes", "Coding and decoding: solved papers"), texts(pdfs, R.id.test_name));
        row(pdfs, 1).itemView.performClick();
        // A locked PDF shows the unlock message, and the null next activity confirms nothing was
        // started.
        assertEquals(tabs.getString(R.string.unlock_test), waitForMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
