package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telranix.android.sealink.classes.FeedbackFormNew;
import com.telranix.android.sealink.classes.MessageToCEO;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DashboardTest extends AppTest {

    private B2bDashboard openDashboard() {
        return follow(logIn("asha", "asha@123"), B2bDashboard.class);
    }

    /** The tile with this title in the tab shown. */
    private RecyclerView.ViewHolder tile(B2bDashboard dashboard, int tab, String title) {
        ((ViewPager) dashboard.findViewById(R.id.view_pager)).setCurrentItem(tab);
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        waitFor(title, () -> {
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments())
                if (f.getView() != null && f.getView().findViewById(R.id.rc) != null
                        && (found[0] = itemWithText(f.getView().findViewById(R.id.rc), R.id.name, title)) != null)
                    return true;
            return false;
        });
        return found[0];
    }

    /** The test sections the dashboard cached for the logged-in user. */
    private List<Rc_Footer_Model> cachedSections() throws Exception {
        Cursor cursor = CommonUtilities.getDBObject(ctx).get_data_B2B_DASHBOARD(SharedPrefManager.getPrefVal(ctx, "user_id"));
        String data = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data"))).getJSONArray("data").toString();
        cursor.close();
        return new Gson().fromJson(data, new TypeToken<List<Rc_Footer_Model>>() {
        }.getType());
    }

    @Test
    public void dashboardShowsTilesByFlagAndTheUsersSections() throws Exception {
        B2bDashboard dashboard = openDashboard();
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Tests", tabs.getTabAt(0).getText().toString());
        RecyclerView.ViewHolder challenge = tile(dashboard, 0, "Challenge Zone");
        assertEquals(8, ((RecyclerView) challenge.itemView.getParent()).getAdapter().getItemCount());
        assertEquals(1f, tile(dashboard, 0, "Scan Test Code").itemView.findViewById(R.id.linear_layout).getAlpha(), 0);
        assertEquals(0.5f, challenge.itemView.findViewById(R.id.linear_layout).getAlpha(), 0);
        challenge.itemView.performClick();
        assertEquals("This feature is not available for you.", waitForToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        waitFor("the sections", () -> backend.lastRequest("/getdashboardtests") != null && CommonUtilities.getDBObject(ctx)
                .get_data_B2B_DASHBOARD(SharedPrefManager.getPrefVal(ctx, "user_id")).getCount() > 0);
        List<Rc_Footer_Model> sections = cachedSections();
        assertEquals("Live Tests", sections.get(0).getName());
        List<String> names = new ArrayList<>();
        for (Rc_Footer_Model.Data test : sections.get(0).getList())
            names.add(test.getTestName() + " " + test.getStatus() + " " + test.getTtaken());
        assertEquals(List.of("Banking Reasoning Mock 1 1 0", "Banking Quant Sectional 1 0", "Banking Reasoning Challenge 1 77001",
                "Banking Premium Mock 1 0", "Banking Mock Test 2 0 0"), names);
        assertEquals("Subjective Tests", sections.get(1).getName());
        assertEquals("1", sections.get(1).getList().get(0).getIs_subjective());
    }

    @Test
    public void anEnabledTileOpensItsScreen() {
        B2bDashboard dashboard = openDashboard();
        tile(dashboard, 2, "Feedback").itemView.performClick();
        follow(dashboard, FeedbackFormNew.class);
    }

    @Test
    public void viewAllShowsEveryTileInOneGrid() {
        B2bDashboard dashboard = openDashboard();
        dashboard.findViewById(R.id.view_all).performClick();
        DialogFragment[] sheet = new DialogFragment[1];
        waitFor("the view-all sheet", () -> (sheet[0] = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("view_all")) != null
                && sheet[0].getView() != null);
        RecyclerView grid = sheet[0].getView().findViewById(R.id.rc);
        RecyclerView.ViewHolder ceo = itemWithText(grid, R.id.name, "Message to CEO");
        assertEquals(21, grid.getAdapter().getItemCount());
        ceo.itemView.performClick();
        follow(dashboard, MessageToCEO.class);
    }

    @Test
    public void bellCountsUnreadNotificationsAndANewPush() {
        B2bDashboard dashboard = openDashboard();
        View root = dashboard.getWindow().getDecorView();
        waitFor("the counter", () -> "2".equals(textOf(root, R.id.notification_count)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.notification_count).getVisibility());

        backend.addNotification("500101", "Quant class moved", "The Quant class is at 5 pm today.");
        Constants.NEW_NOTIFICATION_RECEIVED = true;
        CommonUtilities.sendBroadCast(ctx, "NEW_NOTIFICATION_RECEIVED_LISTENER");
        waitFor("the new counter", () -> "3".equals(textOf(root, R.id.notification_count)));
        assertEquals(false, Constants.NEW_NOTIFICATION_RECEIVED);
        assertNotNull(backend.lastRequest("/get_notification_counter"));
    }
}
