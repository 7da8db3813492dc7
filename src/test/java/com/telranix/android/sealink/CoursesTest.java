/*
 * Robolectric tests of the course screens: the assigned-course list, a course's sub-courses and
 * topics, each topic's tabs of tests, notes and videos, an older sub-course screen, and study
 * material. A topic's tabs are reached by opening the dashboard, a course and a topic's count chip
 * in turn. The test then waits for the chosen tab's list to fill before reading rows. Most checks
 * inspect the intent a click starts, its target class and extras, without entering that screen. A
 * few launch the target, or run a test through TestPlatform, to check what it shows or keeps.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.telranix.android.sealink.adapter.CoursesFragmentAdapter;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.StudyMaterial;
import com.telranix.android.sealink.classes.SubCourses;
import com.telranix.android.sealink.classes.VideoPlayerExo;
import com.telranix.android.sealink.classes.WebLink;
import com.telranix.android.sealink.classes.WebViewClass2;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;

import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_AssignedCourses;
import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_AssignedCourses_Detail;
import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_CourseTestTab;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


public class CoursesTest extends AppTest {

    /** asha's assigned courses, through the dashboard's My Courses tile (course_assigned), once listed. */
    private RecyclerView courses(New_AssignedCourses screen) {
        RecyclerView list = screen.findViewById(R.id.courses_recyclerview);
        // The adapter may be set late, so the wait checks that it exists as well as that it holds
        // three courses.
        waitFor("the courses", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Banking Foundation opened from My Courses, once its topics show. */
    private RecyclerView topics(New_AssignedCourses_Detail detail, int count) {
        RecyclerView list = detail.findViewById(R.id.v_topic_list_recycler_view);
        waitFor("the topics", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private New_AssignedCourses_Detail openCourse() {
        New_AssignedCourses screen = openTile(openDashboard(), "My Courses", New_AssignedCourses.class);
        // Row 0 is the one open course, so clicking it leads to the detail screen.
        row(courses(screen), 0).itemView.findViewById(R.id.courses_row).performClick();
        return follow(screen, New_AssignedCourses_Detail.class);
    }

    /** The Percentages topic's tabs opened through its count chip (v_count1 tests, 2 notes, 3 videos), and the list of tab position. */
    private RecyclerView topicTab(int chip, int position, int rows) {
        // Each call opens a fresh path from the dashboard and overwrites the tab field. Later
        // getNextStartedActivity checks therefore read from the newest tab screen.
        New_AssignedCourses_Detail detail = openCourse();
        RecyclerView topics = topics(detail, 2);
        row(topics, 0).itemView.findViewById(chip).performClick();
        tab = follow(detail, New_CourseTestTab.class);
        ((ViewPager2) tab.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        // The array carries the found list out of the lambda, as a local variable cannot be
        // assigned from inside it.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the rows of tab " + position, () -> {
            // ViewPager2's FragmentStateAdapter tags each fragment "f" plus its item id, which
            // equals the position when ids are left at their default. The fragment and its view
            // can both be null while the page is still being created, so both are checked.
            Fragment f = tab.getSupportFragmentManager().findFragmentByTag("f" + position);
            list[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows;
        });
        return list[0];
    }

    /**
     * Set by topicTab and read by the tests to find the intents started from the latest tab
     * screen.
     */
    private New_CourseTestTab tab;

    @Test
    public void aTopicsTestIsTakenFromTestInfoResumedWhenLeftHalfWayAndAnAttemptedOneOpensItsAnalysis() {
        // Tab 0 under the tests chip has two rows, one not yet taken and one attempted.
        RecyclerView tests = topicTab(R.id.v_count1, 0, 2);
        assertEquals("Take Test", textOf(row(tests, 0).itemView, R.id.btn_action));
        assertEquals("Analysis", textOf(row(tests, 1).itemView, R.id.btn_action));
        row(tests, 0).itemView.findViewById(R.id.btn_action).performClick();
        TestInfo info = follow(tab, TestInfo.class);
        assertEquals("101", info.getIntent().getStringExtra("test_id"));
        assertEquals("Start", info.getIntent().getStringExtra("btn"));
        row(tests, 1).itemView.findViewById(R.id.btn_action).performClick();
        // The analysis intent is only inspected, not launched.
        Intent analysis = shadowOf(tab).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals("77001", analysis.getStringExtra("ttakenId"));
        assertTrue("no paper stored on the device", analysis.getBooleanExtra("no_entry_in_database", false));

        ActivityController<TestPlatform> platform = startTest(info);
        page(player(platform.get())).saveInDB(0, 0, 0);
        page(player(platform.get())).setSelectedOption("b");
        // After an answer is saved and selected, the platform goes through pause, stop and
        // destroy, as when a test is left half way. Opening the tab again then shows Resume, and
        // the started intent carries btn Resume with the same test id.
        platform.pause().stop().destroy();
        RecyclerView again = topicTab(R.id.v_count1, 0, 2);
        assertEquals("Resume", textOf(row(again, 0).itemView, R.id.btn_action));
        row(again, 0).itemView.findViewById(R.id.btn_action).performClick();
        Intent resume = shadowOf(tab).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), resume.getComponent().getClassName());
        assertEquals("Resume", resume.getStringExtra("btn"));
        assertEquals("101", resume.getStringExtra("test_id"));
    }

    @Test
    public void aTopicsVideosPlayInExoPlayerAFrameInWebViewClass2AndYouTubeOutside() {
        // Videos sit in tab 2 under the v_count3 chip: a file link, a YouTube link and a framed
        // page, in that order.
        RecyclerView videos = topicTab(R.id.v_count3, 2, 3);
        row(videos, 0).itemView.performClick();
        Intent play = shadowOf(tab).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), play.getComponent().getClassName());
        // The expected link is the backend base URL with its http scheme turned into https. For
        // example, an http base becomes an https one before /course_files is added.
        assertEquals(backend.baseUrl().replace("http", "https") + "/course_files/percentages.mp4", play.getStringExtra("link"));
        // The player is launched from that intent to check that ExoPlayer's current media item has
        // the same URI.
        VideoPlayerExo player = launch(VideoPlayerExo.class, play);
        assertEquals(play.getStringExtra("link"), ((StyledPlayerView) player.findViewById(R.id.exo_player_view)).getPlayer()
                .getCurrentMediaItem().localConfiguration.uri.toString());

        row(videos, 1).itemView.performClick();
        Intent youTube = shadowOf(tab).getNextStartedActivity();
        // YouTube links leave the app as an ACTION_VIEW intent instead of opening a player screen.
        assertEquals(Intent.ACTION_VIEW, youTube.getAction());
        assertEquals("https://www.youtube.com/watch?v=pct30111", youTube.getDataString());

        row(videos, 2).itemView.performClick();
        Intent frame = shadowOf(tab).getNextStartedActivity();
        assertEquals(WebViewClass2.class.getName(), frame.getComponent().getClassName());
        assertEquals("Live class recording", frame.getStringExtra("header_text"));
    }

    @Test
    public void aTopicsNoteIsDownloadedOnceThenOpensFromTheDeviceAndADocumentOpensInWebLink() {
        RecyclerView notes = topicTab(R.id.v_count2, 1, 2);
        row(notes, 0).itemView.performClick();
        // External storage is marked mounted before the download is confirmed in its dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        waitForDialog().findViewById(R.id.positive).performClick();
        Intent[] open = new Intent[1];
        // The wait ends when the finished download starts a PDF intent whose data ends in
        // Notes_801.pdf.
        waitFor("the downloaded note", () -> (open[0] = shadowOf(tab).getNextStartedActivity()) != null);
        assertEquals("application/pdf", open[0].getType());
        assertTrue(open[0].getDataString(), open[0].getDataString().endsWith("/Notes_801.pdf"));
        // Clearing the last dialog lets the null check below prove that the second click opened
        // the stored file without asking again.
        ShadowDialog.reset();
        row(notes, 0).itemView.performClick();
        assertEquals(open[0].getDataString(), shadowOf(tab).getNextStartedActivity().getDataString());
        assertNull("asked to download again", ShadowDialog.getLatestDialog());

        row(notes, 1).itemView.performClick();
        Intent doc = shadowOf(tab).getNextStartedActivity();
        assertEquals(WebLink.class.getName(), doc.getComponent().getClassName());
        // A .doc note opens in WebLink through an external viewer URL that wraps the file's
        // address on the backend.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + backend.baseUrl() + "/course_files/percentages_practice.doc", doc.getStringExtra("link"));
    }

    @Test
    public void myCoursesListsEachCourseWithItsStateAndOnlyAnOpenOneOpens() {
        New_AssignedCourses screen = openTile(openDashboard(), "My Courses", New_AssignedCourses.class);
        RecyclerView list = courses(screen);
        assertEquals("Banking Foundation", textOf(row(list, 0).itemView, R.id.courses_title));
        assertEquals("01 Jan 2026 - 31 Dec 2027", textOf(row(list, 0).itemView, R.id.course_date));
        assertEquals("Upcoming", textOf(row(list, 1).itemView, R.id.status));
        assertEquals("Expired", textOf(row(list, 2).itemView, R.id.status));
        // Rows 1 and 2, Upcoming and Expired, are clicked first and must start nothing. Only row 0
        // then starts the course screen, with course_id 301.
        row(list, 1).itemView.findViewById(R.id.courses_row).performClick();
        row(list, 2).itemView.findViewById(R.id.courses_row).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(list, 0).itemView.findViewById(R.id.courses_row).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("301", open.getStringExtra("course_id"));
    }

    @Test
    public void aCourseShowsItsSubCoursesAndTheTopicsWithTheirCounts() {
        New_AssignedCourses_Detail detail = openCourse();
        RecyclerView subCourses = detail.findViewById(R.id.featured_test_sub_cat_recycler_view);
        waitFor("the sub-courses", () -> subCourses.getAdapter().getItemCount() == 3);
        RecyclerView topics = topics(detail, 2);
        assertEquals("Percentages", textOf(row(topics, 0).itemView, R.id.sub_topic_name));
        // The count chip's text begins with a space, as in " Tests (2)" for two tests.
        assertEquals(" Tests (2)", textOf(row(topics, 0).itemView.findViewById(R.id.v_count1), R.id.test_text));
        row(topics, 0).itemView.findViewById(R.id.v_count3).performClick();
        New_CourseTestTab tab = follow(detail, New_CourseTestTab.class);
        assertEquals("Percentages", tab.getSupportActionBar().getTitle());
    }

    @Test
    public void theOlderSubCourseScreenLoadsItsFirstTabAndATopicsVideosPlay() {
        loggedIn("asha", "asha@123");
        // This screen is launched directly with course extras after logging in, not reached
        // through a tile.
        SubCourses screen = launch(SubCourses.class, new Intent(ctx, SubCourses.class).putExtra("course_id", "301").putExtra("course_name", "Banking Foundation"));
        ViewPager pager = screen.findViewById(R.id.courses_viewpager);
        waitFor("the tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Reasoning", pager.getAdapter().getPageTitle(1));
        RecyclerView[] topics = new RecyclerView[1];
        waitFor("the first tab's topics", () -> {
            // The fragment from getItem(0) is checked until its view exists and its topics list
            // has two rows.
            Fragment f = ((CoursesFragmentAdapter) pager.getAdapter()).getItem(0);
            topics[0] = f.getView() == null ? null : f.getView().findViewById(R.id.topics_recyclerview);
            return topics[0] != null && topics[0].getAdapter() != null && topics[0].getAdapter().getItemCount() == 2;
        });
        row(topics[0], 0).itemView.findViewById(R.id.videos_count).performClick();
        ListView[] list = new ListView[1];
        // Clicking videos_count opens a dialog holding a ListView. The latest dialog is searched
        // until that list has three videos.
        waitFor("the videos", () -> ShadowDialog.getLatestDialog() != null && (list[0] = ShadowDialog.getLatestDialog().findViewById(R.id.video_list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 3);
        ListView videos = list[0];
        // getView binds row 0 outside any layout, so its text can be read and its click tried.
        View first = videos.getAdapter().getView(0, null, videos);
        assertEquals("Percentages in 10 minutes", textOf(first, R.id.video_list_dialog_name));
        first.performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), play.getComponent().getClassName());
        // Unlike the newer topic tab, this screen passes the file link on the backend's own
        // scheme.
        assertEquals(backend.baseUrl() + "/course_files/percentages.mp4", play.getStringExtra("link"));
    }

    @Test
    public void studyMaterialShowsEachStateAndOnlyAnAvailableOneOpens() {
        StudyMaterial screen = openTile(openDashboard(), "Study Material", StudyMaterial.class);
        RecyclerView list = screen.findViewById(R.id.courses_recyclerview);
        waitFor("the material", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("Available", textOf(row(list, 0).itemView, R.id.btn_status));
        assertEquals("Upcoming", textOf(row(list, 1).itemView, R.id.btn_status));
        assertEquals("Expired", textOf(row(list, 2).itemView, R.id.btn_status));
        // Upcoming and Expired buttons are disabled, so only the Available row can open its PDF
        // through ACTION_VIEW.
        assertFalse(row(list, 1).itemView.findViewById(R.id.btn_status).isEnabled());
        assertFalse(row(list, 2).itemView.findViewById(R.id.btn_status).isEnabled());
        row(list, 0).itemView.findViewById(R.id.btn_status).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(backend.baseUrl() + "/course_files/capsule.pdf", open.getDataString());
    }
}
