/*
 * Robolectric tests of the B2B dashboard for a logged-in user, driven through its views against
 * the test backend of the AppTest base. They cover tiles turned on or off by the user's flags, the
 * tab pages and the view-all sheet and how both come back after an activity recreation, the
 * notification counter, and the test-section rows with their per-section dialog. Each test opens
 * the dashboard, waits for asynchronous loads with waitFor, clicks views, and then checks which
 * screen follow reports as started and with which extras. cachedSections reads the section list
 * the dashboard stores in its local database, so the data can be checked apart from the views.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.FeedbackFormNew;
import com.telranix.android.sealink.classes.MessageToCEO;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_fragments.Test_Fragment;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class DashboardTest extends AppTest {

    /** The test sections the dashboard cached for the logged-in user. */
    private List<Rc_Footer_Model> cachedSections() throws Exception {
        // Reads the row stored for the current user_id and parses the JSON in its "data" column.
        // It takes that object's "data" array and has Gson turn it back into Rc_Footer_Model
        // objects. The anonymous TypeToken subclass keeps the generic list type, which a plain
        // class literal would lose.
        Cursor cursor = CommonUtilities.getDBObject(ctx).get_data_B2B_DASHBOARD(SharedPrefManager.getPrefVal(ctx, "user_id"));
        String data = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data"))).getJSONArray("data").toString();
        // The cursor can be closed before Gson runs, because the column's text is already held in
        // a String.
        cursor.close();
        return new Gson().fromJson(data, new TypeToken<List<Rc_Footer_Model>>() {
        }.getType());
    }

    @Test
    public void dashboardShowsTilesByFlagAndTheUsersSections() throws Exception {
        B2bDashboard dashboard = openDashboard();
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        // There are three tabs, with "Tests" first, and the Challenge Zone tile's parent list
        // holds the eight tiles of that first page.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Tests", tabs.getTabAt(0).getText().toString());
        RecyclerView.ViewHolder challenge = tile(dashboard, "Challenge Zone");
        assertEquals(8, ((RecyclerView) challenge.itemView.getParent()).getAdapter().getItemCount());
        // An enabled tile is drawn at full alpha and a tile turned off by the user's flags at half
        // alpha. Clicking the dimmed Challenge Zone only shows a toast and starts no activity.
        assertEquals(1f, tile(dashboard, "Scan Test Code").itemView.findViewById(R.id.linear_layout).getAlpha(), 0);
        assertEquals(0.5f, challenge.itemView.findViewById(R.id.linear_layout).getAlpha(), 0);
        challenge.itemView.performClick();
        assertEquals("This feature is not available for you.", waitForToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // Waits both for the request and for a stored row, because the sections are cached only
        // after the getdashboardtests answer arrives; reading earlier would find an empty cursor.
        waitFor("the sections", () -> backend.lastRequest("/getdashboardtests") != null && CommonUtilities.getDBObject(ctx)
                .get_data_B2B_DASHBOARD(SharedPrefManager.getPrefVal(ctx, "user_id")).getCount() > 0);
        List<Rc_Footer_Model> sections = cachedSections();
        assertEquals("Live Tests", sections.get(0).getName());
        // Each test becomes "name status ttaken". So "Banking Reasoning Challenge 1 77001" is a
        // test with status 1 and attempt id 77001, the same id the scorecard opens with in the
        // section-row test.
        List<String> names = new ArrayList<>();
        for (Rc_Footer_Model.Data test : sections.get(0).getList())
            names.add(test.getTestName() + " " + test.getStatus() + " " + test.getTtaken());
        assertEquals(List.of("Banking Reasoning Mock 1 1 0", "Banking Quant Sectional 1 0", "Banking Reasoning Challenge 1 77001",
                "Banking Premium Mock 1 0", "Banking Mock Test 2 0 0"), names);
        // The second section holds subjective tests, marked by the string "1" in is_subjective.
        assertEquals("Subjective Tests", sections.get(1).getName());
        assertEquals("1", sections.get(1).getList().get(0).getIs_subjective());
    }

    @Test
    public void anEnabledTileOpensItsScreen() {
        B2bDashboard dashboard = openDashboard();
        // Feedback is an enabled tile, so its click starts FeedbackFormNew, which follow expects
        // as the next activity.
        tile(dashboard, "Feedback").itemView.performClick();
        follow(dashboard, FeedbackFormNew.class);
    }

    @Test
    public void viewAllShowsEveryTileInOneGrid() {
        B2bDashboard dashboard = openDashboard();
        dashboard.findViewById(R.id.view_all).performClick();
        // A one-element array lets the waitFor lambda keep the fragment it finds, since a lambda
        // can capture only effectively final locals.
        DialogFragment[] sheet = new DialogFragment[1];
        waitFor("the view-all sheet", () -> (sheet[0] = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("view_all")) != null
                && sheet[0].getView() != null);
        RecyclerView grid = sheet[0].getView().findViewById(R.id.rc);
        RecyclerView.ViewHolder ceo = itemWithText(grid, R.id.name, "Message to CEO");
        // The sheet's grid holds all 20 tiles at once, more than the eight on the first tab, and
        // its Message to CEO item starts the same screen a tile would.
        assertEquals(20, grid.getAdapter().getItemCount());
        ceo.itemView.performClick();
        follow(dashboard, MessageToCEO.class);
    }

    /** Rotated with the view-all sheet open, the tabs and the sheet keep their tiles. */
    @Test
    public void afterRotationTheTabsAndTheViewAllSheetKeepTheirTiles() {
        // Builds the activity through its controller instead of openDashboard, because recreate
        // needs the controller.
        ActivityController<B2bDashboard> dashboard = created(logIn("asha", "asha@123"), B2bDashboard.class).start().postCreate(null).resume().visible();
        // Looks a tile up first, so the dashboard has its tiles before the sheet is opened and the
        // activity is recreated.
        tile(dashboard.get(), "Scan Test Code");
        dashboard.get().findViewById(R.id.view_all).performClick();
        dashboard.recreate();
        List<Integer> tiles = new ArrayList<>();
        // Collects the tile count of each Test_Fragment the recreated activity's fragment manager
        // holds, in its order. Expecting exactly 8 and 6 means exactly two pages came back, each
        // with its tiles.
        for (Fragment f : dashboard.get().getSupportFragmentManager().getFragments())
            if (f instanceof Test_Fragment)
                tiles.add(((RecyclerView) f.requireView().findViewById(R.id.rc)).getAdapter().getItemCount());
        assertEquals(List.of(8, 6), tiles);
        // The sheet is looked up again by its "view_all" tag, because the recreated activity has a
        // new fragment manager. The restored sheet must still list 20 tiles whose items still open
        // their screens.
        DialogFragment[] sheet = new DialogFragment[1];
        waitFor("the view-all sheet", () -> (sheet[0] = (DialogFragment) dashboard.get().getSupportFragmentManager().findFragmentByTag("view_all")) != null
                && sheet[0].getView() != null);
        RecyclerView grid = sheet[0].getView().findViewById(R.id.rc);
        assertEquals(20, grid.getAdapter().getItemCount());
        itemWithText(grid, R.id.name, "Message to CEO").itemView.performClick();
        follow(dashboard.get(), MessageToCEO.class);
    }

    @Test
    public void bellCountsUnreadNotificationsAndANewPush() {
        B2bDashboard dashboard = openDashboard();
        View root = dashboard.getWindow().getDecorView();
        // The counter starts at 2 unread and is shown; the push below must raise it to 3.
        waitFor("the counter", () -> "2".equals(textOf(root, R.id.notification_count)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.notification_count).getVisibility());

        // Adds a notification on the backend, then sets the static flag and sends the broadcast
        // the screen listens for. The next checks expect the new count, the flag cleared again,
        // and a get_notification_counter request made.
        backend.addNotification("500101", "Quant class moved", "The Quant class is at 5 pm today.");
        Constants.NEW_NOTIFICATION_RECEIVED = true;
        CommonUtilities.sendBroadCast(ctx, "NEW_NOTIFICATION_RECEIVED_LISTENER");
        waitFor("the new counter", () -> "3".equals(textOf(root, R.id.notification_count)));
        assertEquals(false, Constants.NEW_NOTIFICATION_RECEIVED);
        assertNotNull(backend.lastRequest("/get_notification_counter"));
    }

    /** The test sections' row buttons: a new test opens TestInfo, a taken one its analysis, a locked one says so, a subjective one its paper. */
    @Test
    public void sectionRowsOpenTheTestItsAnalysisOrItsPaper() {
        B2bDashboard dashboard = openDashboard();
        RecyclerView footer = dashboard.findViewById(R.id.footer_rc);
        // The footer list is ready once it holds both sections, Live Tests and Subjective Tests.
        waitFor("the sections", () -> footer.getAdapter() != null && footer.getAdapter().getItemCount() == 2);
        RecyclerView live = row(footer, 0).itemView.findViewById(R.id.inner_footer_rc);
        View mock = row(live, 0).itemView;
        // Row 0 is a new test, so its button reads Take Test and opens TestInfo with test_id "101"
        // as a string extra.
        assertEquals("Take Test", textOf(mock, R.id.take_test));
        mock.findViewById(R.id.take_test).performClick();
        assertEquals("101", follow(dashboard, TestInfo.class).getIntent().getStringExtra("test_id"));

        // Row 2 was already taken, so its button reads Scorecard and opens GeneralAnalysis with
        // attempt id 77001, the ttaken that cachedSections shows. The score then loads into the
        // analysis screen.
        View challenge = row(live, 2).itemView;
        assertEquals("Scorecard", textOf(challenge, R.id.take_test));
        challenge.findViewById(R.id.take_test).performClick();
        GeneralAnalysis analysis = follow(dashboard, GeneralAnalysis.class);
        assertEquals("77001", analysis.getIntent().getStringExtra("ttakenId"));
        waitFor("the scorecard", () -> "0.75".equals(textOf(analysis.getWindow().getDecorView(), R.id.score_value)));

        // Row 3 is locked, so its button shows the unlock_test string as a message instead of
        // starting a screen.
        row(live, 3).itemView.findViewById(R.id.take_test).performClick();
        assertEquals(dashboard.getString(R.string.unlock_test), waitForMessage());

        // The subjective paper's test_id travels as an int extra, unlike the string id TestInfo
        // gets, so it is read with getIntExtra and a default of 0.
        View paper = row((RecyclerView) row(footer, 1).itemView.findViewById(R.id.inner_footer_rc), 0).itemView;
        assertEquals("Banking Descriptive Paper (Subjective)", textOf(paper, R.id.title));
        paper.findViewById(R.id.take_test).performClick();
        assertEquals(9005, follow(dashboard, TestPhasesTabs.class).getIntent().getIntExtra("test_id", 0));
    }

    /** A section's View All shows its rows in a dialog with the same buttons, which open what they open on the dashboard; Close closes it. */
    @Test
    public void aSectionsViewAllShowsItsRowsWithTheirButtons() {
        B2bDashboard dashboard = openDashboard();
        RecyclerView footer = dashboard.findViewById(R.id.footer_rc);
        waitFor("the sections", () -> footer.getAdapter() != null && footer.getAdapter().getItemCount() == 2);
        // The section's View All opens a plain Dialog rather than a fragment, so waitForDialog
        // finds it. Its list shows all five Live Tests rows, with row 3 labelled Locked.
        row(footer, 0).itemView.findViewById(R.id.view_all_tabs).performClick();
        Dialog dialog = waitForDialog();
        assertEquals("Live Tests", textOf(dialog.getWindow().getDecorView(), R.id.name));
        RecyclerView tests = dialog.findViewById(R.id.inner_footer_rc);
        assertEquals(5, tests.getAdapter().getItemCount());
        assertEquals("Banking Mock Test 2", textOf(row(tests, 4).itemView, R.id.title));
        assertEquals("Locked", textOf(row(tests, 3).itemView, R.id.take_test));
        row(tests, 0).itemView.findViewById(R.id.take_test).performClick();
        assertEquals("101", follow(dashboard, TestInfo.class).getIntent().getStringExtra("test_id"));
        // A row's button in the dialog starts TestInfo from the dashboard just as on the dashboard
        // itself, and Close dismisses the dialog.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
