/*
 * Robolectric tests of the online sessions screen opened from the dashboard tile, with the backend
 * clock fixed so the countdowns are predictable. openSessions sets the time, opens the tile and
 * builds the started activity through a controller. tab selects a page of the ViewPager2, finds
 * the page fragment's list and waits until it holds the expected rows. The tests cover both tabs
 * surviving a recreation, the live countdown with its join and recording links, and the countdown
 * handler stopping when the activity is destroyed.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telranix.android.sealink.classes.OnlineSessiosActivity;
import com.telranix.android.sealink.fragments.UpcomingSessionsfragment;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class OnlineSessionsTest extends AppTest {

    /** At 15:50 in the centre, asha logs in and opens the online sessions tile of the dashboard (show_online_sesion). */
    private ActivityController<OnlineSessiosActivity> openSessions() {
        // 10:20 UTC is 15:50 at UTC+5:30, so a 4 PM to 5 PM session is already running, with 70
        // minutes (4200 seconds) left until its end.
        backend.setNow("2026-12-11T10:20:00Z");
        B2bDashboard dashboard = openDashboard();
        tile(dashboard, "Online Sessions").itemView.performClick();
        // Builds the activity from the intent the tile started, through a controller so tests can
        // recreate or destroy it.
        return Robolectric.buildActivity(OnlineSessiosActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    /** The list of the tab at position, laid out, once it has its rows. */
    private RecyclerView tab(OnlineSessiosActivity sessions, int position, int rows) {
        ViewPager2 pager = sessions.findViewById(R.id.session_pager);
        // The pager gets its adapter only after the sessions load, so a page can be selected only
        // then.
        waitFor("the tabs", () -> pager.getAdapter() != null);
        pager.setCurrentItem(position, false);
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the sessions of tab " + position, () -> {
            // Finds the page by the tag "f" plus its position, which FragmentStateAdapter gives a
            // page fragment under default item ids. It waits until that fragment's list is bound
            // with exactly rows items.
            Fragment f = sessions.getSupportFragmentManager().findFragmentByTag("f" + position);
            list[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rec_pastSession);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows;
        });
        // A forced 1080 by 1920 pass creates the row views, so callers can read them by adapter
        // position.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        return list[0];
    }

    /** "Session watch hh:mm:ss" in seconds. */
    private static int secondsLeft(String timer) {
        // Strips the label and splits on colons, so "Session watch 01:10:00" gives 1 × 3600 + 10 ×
        // 60 + 0 = 4200. The text must have exactly three numeric parts, or parsing throws.
        String[] t = timer.replace("Session watch ", "").split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** Rotated, both tabs keep their sessions. */
    @Test
    public void afterRotationBothTabsKeepTheirSessions() {
        ActivityController<OnlineSessiosActivity> sessions = openSessions();
        // Selects the past tab first, so the recreation happens with page 1 showing; both tabs
        // must then come back with two rows each.
        tab(sessions.get(), 1, 2);
        sessions.recreate();
        tab(sessions.get(), 1, 2);
        tab(sessions.get(), 0, 2);
    }

    @Test
    public void upcomingSessionsCountDownAndJoinOpensTheMeetingPastOnesOfferTheRecording() {
        OnlineSessiosActivity sessions = openSessions().get();
        RecyclerView upcoming = tab(sessions, 0, 2);
        View live = upcoming.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Profit and Loss: live practice", textOf(live, R.id.tv_topic));
        assertEquals("04:00 PM - 05:00 PM", textOf(live, R.id.timingTv));
        // The range 4190 to 4200 leaves up to ten seconds of slack between the fixed start time
        // and the first reading.
        int left = secondsLeft(textOf(live, R.id.tv_timer));
        assertTrue("until 17:00: " + left, left > 4190 && left <= 4200);
        // Advancing the main looper by one second runs one countdown tick. Laying the list out
        // again rebinds the row, whose timer must now read one second less.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        upcoming.layout(0, 0, 1080, 1920);
        assertEquals(left - 1, secondsLeft(textOf(upcoming.findViewHolderForAdapterPosition(0).itemView, R.id.tv_timer)));

        // Join on the running session opens its meeting link with ACTION_VIEW. The second session
        // starts more than 15 minutes later, so its button is disabled.
        upcoming.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_joinNow).performClick();
        Intent join = shadowOf(sessions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://meet.sealink.example/j/6104001", join.getDataString());
        assertFalse("a later session opens 15 minutes before it starts", upcoming.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_joinNow).isEnabled());

        // In the past tab, the first session has a recording and its button opens it; the second
        // has none, so its button is gone.
        RecyclerView past = tab(sessions, 1, 2);
        View recorded = past.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Percentages: live practice", textOf(recorded, R.id.tv_topic));
        assertEquals(View.GONE, past.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_joinNow).getVisibility());
        recorded.findViewById(R.id.btn_joinNow).performClick();
        assertEquals("https://meet.sealink.example/rec/6103991", shadowOf(sessions).getNextStartedActivity().getDataString());
    }

    /** The upcoming tab's one-second countdown stops when the screen is closed. */
    @Test
    public void countdownStopsWithTheScreen() {
        ActivityController<OnlineSessiosActivity> controller = openSessions();
        tab(controller.get(), 0, 2);
        // Keeps the upcoming fragment before destroying the activity, then checks that its handler
        // holds no pending myRunnable, so no tick runs after the screen is gone.
        UpcomingSessionsfragment upcoming = (UpcomingSessionsfragment) controller.get().getSupportFragmentManager().findFragmentByTag("f0");
        controller.pause().stop().destroy();
        assertFalse(upcoming.handler.hasCallbacks(upcoming.myRunnable));
    }
}
