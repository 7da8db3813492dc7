/*
 * Robolectric tests of the category page New_Category_Detail, opened directly through helpers
 * inherited from AppTest or reached from the dashboard's Practice Tests and Challenge Zone tiles.
 * They read rows of the page's RecyclerViews by view id, click rows and buttons, then check the
 * started intents, shown texts, and the backend's record of requests and downloads. Many checks
 * poll with waitFor because the page fills its lists from asynchronous calls, so a plain assertion
 * right after a click could see the old rows.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_CategoryTestTab;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_Category_Detail;
import com.telranix.android.sealink.testplatform.TestInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagesTest extends AppTest {

    /**
     * The generic findViewById infers RecyclerView from the return type, so a wrong id fails with
     * ClassCastException rather than returning null.
     */
    private static RecyclerView list(New_Category_Detail page, int id) {
        return page.findViewById(id);
    }

    /** The texts of a view id in each row of a list. */
    private static List<String> texts(RecyclerView list, int id) {
        // Every row must contain a TextView with this id, or the cast or getText fails. Texts are
        // trimmed, so padding spaces in the layout do not affect comparisons.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) row(list, i).itemView.findViewById(id)).getText().toString().trim());
        return texts;
    }

    /** The topic row with this name (single-test rows show it in tv_test_name, multi rows in sub_topic_name). */
    private static RecyclerView.ViewHolder topic(New_Category_Detail page, int nameId, String name) {
        RecyclerView topics = list(page, R.id.v_topic_list_recycler_view);
        // Finds the row by its position in the name list; if no row has the name, indexOf gives -1
        // and row receives that.
        return row(topics, texts(topics, nameId).indexOf(name));
    }

    private Intent nextFromApp() {
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] next = new Intent[1];
        // Read from the application's shadow rather than an activity's, so it also catches
        // activities started through a context other than the page, such as the file viewer.
        waitFor("an activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aCategoryShowsLevelsSubCategoriesTopicsAndFreeTestsAndReloadsTopicsOnAnotherChoice() {
        New_Category_Detail page = openCategory();
        assertEquals("Banking Exams", textOf(page.getWindow().getDecorView(), R.id.tv_category_text));
        RecyclerView levels = list(page, R.id.main_cat_recycler_view);
        assertEquals(2, levels.getAdapter().getItemCount());
        assertEquals(List.of("Reasoning", "Quantitative Aptitude"), texts(list(page, R.id.featured_test_sub_cat_recycler_view), R.id.topic_name));
        assertEquals(List.of("Series and Patterns", "Coding and Decoding"), texts(list(page, R.id.v_topic_list_recycler_view), R.id.sub_topic_name));
        assertEquals(List.of("GMAT Mock 1"), texts(list(page, R.id.free_test_recycler_view), R.id.tv_test_name));
        // v_count2 in a multi-test topic row opens the test tabs, and the asserted ids are those
        // the page holds for that level and topic.
        topic(page, R.id.sub_topic_name, "Series and Patterns").itemView.findViewById(R.id.v_count2).performClick();
        Intent tabs = shadowOf(page).getNextStartedActivity();
        assertEquals(New_CategoryTestTab.class.getName(), tabs.getComponent().getClassName());
        assertEquals(201, tabs.getIntExtra("exam_level_id", 0));
        assertEquals(401, tabs.getIntExtra("topic_id", 0));
        assertEquals(2, tabs.getIntExtra("type", 0));

        // The second sub-category replaces the topics with three single-item rows, which is why
        // tv_test_name is read instead of sub_topic_name.
        row(list(page, R.id.featured_test_sub_cat_recycler_view), 1).itemView.performClick();
        waitFor("the sub-category's topics", () -> list(page, R.id.v_topic_list_recycler_view).getAdapter().getItemCount() == 3);
        assertEquals(List.of("Reasoning and Quant Mock", "Quant formula sheet", "Premium Mock"), texts(list(page, R.id.v_topic_list_recycler_view), R.id.tv_test_name));

        // Choosing another level reloads both the sub-categories and the topics, here down to one
        // of each.
        row(levels, 1).itemView.performClick();
        waitFor("the level's topics", () -> list(page, R.id.v_topic_list_recycler_view).getAdapter().getItemCount() == 1);
        assertEquals(List.of("Mains Mocks"), texts(list(page, R.id.featured_test_sub_cat_recycler_view), R.id.topic_name));
        assertEquals(List.of("Mains Verbal and Quant Mock"), texts(list(page, R.id.v_topic_list_recycler_view), R.id.tv_test_name));
    }

    /** A fresh log-in has no main category: Practice Tests asks for it, and once chosen opens its page with levels and topics. */
    @Test
    public void practiceTestsAsksForTheMainCategoryOnceThenOpensItsPage() {
        // The fresh log-in has no main_cat_id, so my_Click's empty check sends the first tap to
        // SelectMainCat.
        SelectMainCat select = openTile(openDashboard(), "Practice Tests", SelectMainCat.class);
        // Once a category is chosen and the flow returns to the dashboard, the same tile opens
        // New_Category_Detail for that category.
        New_Category_Detail page = openTile(follow(chooseCategory(select, "Banking Exams"), B2bDashboard.class), "Practice Tests", New_Category_Detail.class);
        waitFor("the topics", () -> list(page, R.id.v_topic_list_recycler_view).getAdapter().getItemCount() == 2);
        assertEquals("Banking Exams", textOf(page.getWindow().getDecorView(), R.id.tv_category_text));
        assertEquals(2, list(page, R.id.main_cat_recycler_view).getAdapter().getItemCount());
        assertEquals(List.of("Series and Patterns", "Coding and Decoding"), texts(list(page, R.id.v_topic_list_recycler_view), R.id.sub_topic_name));
    }

    /** Challenge Zone (vikram has it) opens his main category's page, whose product lists only its challenge tests. */
    @Test
    public void challengeZoneListsOnlyChallengeTests() {
        // This account lands on SelectMainCat straight after log-in instead of the dashboard.
        SelectMainCat select = follow(logIn("vikram", "vikram@123"), SelectMainCat.class);
        New_Category_Detail page = openTile(follow(chooseCategory(select, "Banking Exams"), B2bDashboard.class), "Challenge Zone", New_Category_Detail.class);
        RecyclerView tests = openProduct(page).findViewById(R.id.testlists);
        waitFor("the tests", () -> tests.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Banking Reasoning Challenge"), texts(tests, R.id.test_name));
        assertEquals("Challenge", textOf(row(tests, 0).itemView, R.id.action_btn2));
        // The ischallenge extra that my_Click sets for Challenge Zone must still be "true" in the
        // product's test-list request.
        assertEquals("true", backend.lastRequest("/test_list").get("ischallenge"));
    }

    @Test
    public void aTopicRowStartsItsTestThenOpensItsAnalysisAndALockedOneSaysWhy() {
        New_Category_Detail page = openCategory();
        row(list(page, R.id.featured_test_sub_cat_recycler_view), 1).itemView.performClick();
        waitFor("the topics", () -> list(page, R.id.v_topic_list_recycler_view).getAdapter().getItemCount() == 3);
        View take = topic(page, R.id.tv_test_name, "Reasoning and Quant Mock").itemView.findViewById(R.id.btn_action);
        assertEquals("Take Test", ((TextView) take).getText().toString());
        take.performClick();
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        // Test and main category ids are passed as strings.
        assertEquals("101", info.getStringExtra("test_id"));
        assertEquals("11", info.getStringExtra("main_cat_id"));

        row(list(page, R.id.free_test_recycler_view), 0).itemView.findViewById(R.id.btn_action).performClick();
        Intent free = shadowOf(page).getNextStartedActivity();
        assertEquals("103", free.getStringExtra("test_id"));
        // A free test is marked with isMock 1.
        assertEquals(1, free.getIntExtra("isMock", 0));

        topic(page, R.id.tv_test_name, "Premium Mock").itemView.findViewById(R.id.btn_action).performClick();
        // A locked test starts nothing and shows the unlock message instead.
        assertEquals("Buy the Banking Premium pack to unlock this test", waitForMessage());

        // Submits an attempt for the test, then reopens the category so the topic row is rebuilt
        // from fresh data. The polling waits until its button reads Analysis.
        String ttaken = submitAttempt("1001", "101", new String[]{"b", "a^c", "30", "b"}, new int[]{10, 20, 30, 40});
        page.findViewById(R.id.tv_home_ic).performClick();
        New_Category_Detail again = openCategory();
        row(list(again, R.id.featured_test_sub_cat_recycler_view), 1).itemView.performClick();
        waitFor("the analysis button", () -> list(again, R.id.v_topic_list_recycler_view).getAdapter().getItemCount() == 3
                && "Analysis".contentEquals(((TextView) topic(again, R.id.tv_test_name, "Reasoning and Quant Mock").itemView.findViewById(R.id.btn_action)).getText()));
        topic(again, R.id.tv_test_name, "Reasoning and Quant Mock").itemView.findViewById(R.id.btn_action).performClick();
        Intent analysis = shadowOf(again).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        // The analysis screen receives the attempt id that submitAttempt returned.
        assertEquals(ttaken, analysis.getStringExtra("ttakenId"));
        assertEquals(true, analysis.getBooleanExtra("show_sectional_analysis", false));
    }

    @Test
    public void theScheduleLabelShowsASubCategorysScheduledTestsAndHidesWithoutThem() {
        // created() stops after onCreate, which lets the test check the label before onResume
        // starts the requests.
        ActivityController<New_Category_Detail> opening = created(tapPracticeTests(), New_Category_Detail.class);
        View label = opening.get().findViewById(R.id.schdule_test_label);
        assertEquals("hidden as the page opens (its calls start in onResume)", View.GONE, label.getVisibility());
        New_Category_Detail page = opening.start().postCreate(null).resume().visible().get();
        waitFor("the schedule label", () -> label.getVisibility() == View.VISIBLE);
        label.performClick();
        DialogFragment[] shown = new DialogFragment[1];
        // Polls for both the tagged fragment and its view, because a DialogFragment's view exists
        // only after it has been created.
        waitFor("the scheduled tests", () -> (shown[0] = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Scheduled Test")) != null
                && shown[0].getView() != null);
        RecyclerView tests = shown[0].getView().findViewById(R.id.rc);
        assertEquals(List.of("Reasoning Sectional 3", "Prelims Full Mock 2"), texts(tests, R.id.name));
        assertEquals(List.of("14 Dec 2026, 10:00 AM", "20 Dec 2026, 09:00 AM"), texts(tests, R.id.time));

        // rotated, the schedule is shown again
        New_Category_Detail rotated = opening.recreate().get();
        waitFor("the scheduled tests after rotation", () -> (shown[0] = (DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("Scheduled Test")) != null
                && shown[0].getView() != null);
        assertEquals(List.of("Reasoning Sectional 3", "Prelims Full Mock 2"), texts(shown[0].getView().findViewById(R.id.rc), R.id.name));
        ((Toolbar) shown[0].getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.close, 0);
        waitFor("the schedule closed", () -> rotated.getSupportFragmentManager().findFragmentByTag("Scheduled Test") == null);

        View shownLabel = rotated.findViewById(R.id.schdule_test_label);
        waitFor("the schedule label", () -> shownLabel.getVisibility() == View.VISIBLE);
        // With this fixture the second sub-category has no scheduled tests, so selecting it must
        // hide the label.
        row(list(rotated, R.id.featured_test_sub_cat_recycler_view), 1).itemView.performClick();
        waitFor("the label hidden", () -> shownLabel.getVisibility() == View.GONE);
    }

    @Test
    public void aStudyFileIsDownloadedOnceThenOpened() {
        New_Category_Detail page = openCategory();
        row(list(page, R.id.featured_test_sub_cat_recycler_view), 1).itemView.performClick();
        waitFor("the topics", () -> list(page, R.id.v_topic_list_recycler_view).getAdapter().getItemCount() == 3);
        View download = topic(page, R.id.tv_test_name, "Quant formula sheet").itemView.findViewById(R.id.btn_action);
        assertEquals("Download", ((TextView) download).getText().toString());
        download.performClick();
        assertEquals(Intent.ACTION_VIEW, nextFromApp().getAction());
        // The backend's download count is taken after the first open, so the second open can be
        // shown to add no download.
        int downloads = backend.downloads("quant-formulas.pdf");
        assertTrue(downloads > 0);
        // The row's button changes from Download to View once the file is stored.
        waitFor("the view button", () -> "View".contentEquals(((TextView) topic(page, R.id.tv_test_name, "Quant formula sheet").itemView.findViewById(R.id.btn_action)).getText()));
        topic(page, R.id.tv_test_name, "Quant formula sheet").itemView.findViewById(R.id.btn_action).performClick();
        assertEquals(Intent.ACTION_VIEW, nextFromApp().getAction());
        assertEquals(downloads, backend.downloads("quant-formulas.pdf"));
    }

    @Test
    public void aNotificationOpensItsLevelAndSubCategory() {
        loggedIn("asha", "asha@123");
        // Every id arrives as a string extra, and notification true makes the page start on the
        // given level and sub-category.
        Intent notified = new Intent(ctx, New_Category_Detail.class).putExtra("cat_id", "11").putExtra("cat_name", "Banking Exams")
                .putExtra("exam_level_id", "201").putExtra("subcategory", "302").putExtra("notification", true);
        New_Category_Detail page = launch(New_Category_Detail.class, notified);
        waitFor("the notified topics", () -> list(page, R.id.v_topic_list_recycler_view).getAdapter().getItemCount() == 3);
        // These are the same three rows the page shows after the second sub-category is tapped by
        // hand.
        assertEquals(List.of("Reasoning and Quant Mock", "Quant formula sheet", "Premium Mock"), texts(list(page, R.id.v_topic_list_recycler_view), R.id.tv_test_name));
    }
}
