/*
 * Robolectric tests of the class PPT screen. Its first tab lists assigned PPTs page by page and
 * opens one full screen in a web view. Its second tab searches missed classes by batch, subject
 * and topic, then sends or shows PPT requests. Each test reaches the screen through a helper that
 * sets the backend time and logs in. Lists and spinners fill only after asynchronous answers, so
 * every check first waits on view state. Assertions cover both what the views show and the
 * parameters of the last request the backend recorded.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.fragments.new_test_ppt.MissedPPTStatus;
import com.telranix.android.sealink.fragments.new_test_ppt.PPTWebView;
import com.telranix.android.sealink.fragments.new_test_ppt.TutorAssignedPPTs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ClassPptTest extends AppTest {

    /** asha logs in and opens the PPT tile of the dashboard (assign_ppt). */
    private TutorAssignedPPTs openPpts() {
        // The backend time is set before logging in, so it is already in place for every request
        // that the login and the screen make.
        backend.setNow("2026-12-11T10:20:00Z");
        return openTile(openDashboard(), "Class PPTs", TutorAssignedPPTs.class);
    }

    /** A user who does not land on the dashboard opens the PPT screen as the tile would. */

    private TutorAssignedPPTs openPpts(String user, String password, Class<? extends Activity> landing) {
        // This user never reaches the dashboard, so the screen is started directly with an intent
        // whose context is the landing activity.
        backend.setNow("2026-12-11T10:20:00Z");
        Activity from = follow(logIn(user, password), landing);
        return launch(TutorAssignedPPTs.class, new Intent(from, TutorAssignedPPTs.class));
    }

    /**
     * Measures and lays out the list at an exact 1080-pixel width and the given height, so that
     * the RecyclerView binds view holders. A short height such as 600 leaves rows off screen so
     * scrolling can reach the end. A huge height such as 100000 binds every row, so
     * findViewHolderForAdapterPosition returns a holder for each position.
     */
    private static RecyclerView laidOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    /** The assigned PPTs once their first page is shown (the list is hidden while a first page loads). */
    private RecyclerView firstPage(TutorAssignedPPTs ppts) {
        RecyclerView list = ppts.findViewById(R.id.recycler_view);
        // Both conditions matter, because the list stays hidden while the first page loads. Five
        // rows is the first page here; the second page raises the count to seven.
        waitFor("the first page", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 5);
        return list;
    }

    private void choose(Spinner spinner, int position) {
        // The adapter must hold more entries than the position to select. For example, position 3
        // needs four entries, counting the hint at 0.
        waitFor("the choices of a spinner", () -> spinner.getVisibility() == View.VISIBLE && spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
    }

    /** Opens "Request PPT" and picks batch, subject and topic (positions in their spinners; 0 is the hint), then searches. */
    private RecyclerView searchMissed(TutorAssignedPPTs ppts, int subject, int topic) {
        ((ViewPager) ppts.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The spinners are chosen in order: batch, then subject, then topic. Each choice waits for
        // its own spinner to become visible and filled.
        choose(ppts.findViewById(R.id.spinner_batch), 1);
        choose(ppts.findViewById(R.id.spinner_product), subject);
        choose(ppts.findViewById(R.id.spinner_topic), topic);
        waitFor("the search button", () -> ppts.findViewById(R.id.search_btn).getVisibility() == View.VISIBLE);
        ppts.findViewById(R.id.search_btn).performClick();
        RecyclerView rows = ppts.findViewById(R.id.leave_list);
        // Results count as shown only when section2 is visible and the list has rows. The
        // 1920-pixel layout then binds each row for the assertions.
        waitFor("the missed classes", () -> ppts.findViewById(R.id.section2).getVisibility() == View.VISIBLE && rows.getAdapter().getItemCount() > 0);
        return laidOut(rows, 1920);
    }

    @Test
    public void assignedPptsComePageByPageAndOneOpensFullScreen() {
        TutorAssignedPPTs ppts = openPpts();
        RecyclerView list = firstPage(ppts);
        // Scrolling a 600-pixel list far past its end reaches the last row, which leads to a
        // second page being requested. The count of 7 and current_page 2 confirm that this request
        // was made.
        laidOut(list, 600).scrollBy(0, 100000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("2", backend.lastRequest("/combine_data").get("current_page"));

        // The list is laid out again at full height so that rows 0 and 3 both have bound view
        // holders.
        laidOut(list, 100000);
        View upcoming = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Simple Interest", textOf(upcoming, R.id.text1));
        assertEquals("Upcoming", textOf(upcoming, R.id.rate_it));
        View accepted = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Profit and Loss: discounts", textOf(accepted, R.id.text2));
        assertEquals("Rate it", textOf(accepted, R.id.rate_it));

        // An accepted row opens PPTWebView with its page loaded as HTML data, not a URL. The check
        // therefore looks inside that string for the embed key and the 425x354 size.
        accepted.findViewById(R.id.ss).performClick();
        PPTWebView full = follow(ppts, PPTWebView.class);
        assertEquals("Profit and Loss: discounts", full.getSupportActionBar().getTitle());
        String page = shadowOf((WebView) full.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(page, page.contains("embed_code/key/qa-profit-2\"") && page.contains("\"425x354\""));
    }

    /** A card with a page link opens that page; an embed page that finishes before loading anything closes no dialog it never opened. */
    @Test
    public void linkCardOpensItsPageAndAnEmbedPageMayFinishEmpty() {
        TutorAssignedPPTs ppts = openPpts();
        RecyclerView list = firstPage(ppts);
        // Row 2 carries a page link, so the web view loads that URL itself.
        laidOut(list, 100000).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ss).performClick();
        PPTWebView linked = follow(ppts, PPTWebView.class);
        assertEquals("https://docs.sealink.example/ppt/7006", shadowOf((WebView) linked.findViewById(R.id.webview)).getLastLoadedUrl());

        // Row 0 opens an embed page. Calling onPageFinished by hand with about:blank simulates a
        // page that ends with nothing loaded, and the test passes if that call returns without
        // throwing.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ss).performClick();
        WebView embed = follow(ppts, PPTWebView.class).findViewById(R.id.webview);
        shadowOf(embed).getWebViewClient().onPageFinished(embed, "about:blank");
    }

    @Test
    public void missedClassIsRequestedAndItsStateShows() {
        TutorAssignedPPTs ppts = openPpts();
        // Subject 1 and topic 1 give a single missed class, whose button still offers a request.
        RecyclerView rows = searchMissed(ppts, 1, 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("25 Nov 2026", textOf(row, R.id.tv_date));
        assertEquals("Request PPT", textOf(row, R.id.take_test_btn));
        row.findViewById(R.id.take_test_btn).performClick();
        assertEquals("Your request for the PPT of Percentages has been sent to your tutor", waitForMessage());
        // The confirmation names the topic, and the request sent carries the id of that topic.
        assertEquals("9002", backend.lastRequest("/user_request_ppt").get("topic_id"));

        ppts.findViewById(R.id.view_more).performClick();
        MissedPPTStatus status = follow(ppts, MissedPPTStatus.class);
        RecyclerView states = status.findViewById(R.id.status_list);
        // the rows are a list shared with the search's adapter: its row shows until this screen's own answer gives a state
        View[] shown = new View[1];
        // The one-element array lets the lambda hand back the row it bound. The wait holds until
        // take_test_text is visible, which is when this screen has set a state of its own.
        waitFor("the request states", () -> states.getAdapter().getItemCount() == 1
                && (shown[0] = laidOut(states, 1920).findViewHolderForAdapterPosition(0).itemView).findViewById(R.id.take_test_text).getVisibility() == View.VISIBLE);
        View state = shown[0];
        assertEquals("Requested", textOf(state, R.id.take_test_text));
        // Once a PPT is requested, its button is gone and only the state text remains.
        assertEquals(View.GONE, state.findViewById(R.id.take_test_btn).getVisibility());
        assertEquals("Percentages", backend.lastRequest("/student_schedule_topic_ppts").get("topic"));
    }

    /** Only the classes missed count (Profit and Loss was attended once and missed once); a decided request shows its answer. */
    @Test
    public void earlierRequestsShowTheTutorsAnswer() {
        TutorAssignedPPTs ppts = openPpts();
        RecyclerView rows = searchMissed(ppts, 1, 2);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Accepted", textOf(rows.findViewHolderForAdapterPosition(0).itemView, R.id.take_test_text));
        // Picking another topic hides section2, so rows from the previous search are not mistaken
        // for the new result.
        choose(ppts.findViewById(R.id.spinner_topic), 3);
        waitFor("the earlier result cleared", () -> ppts.findViewById(R.id.section2).getVisibility() == View.GONE);
        ppts.findViewById(R.id.search_btn).performClick();
        // The wait checks both the topic sent and the row count, because the count alone is
        // already 1 from the earlier search.
        waitFor("Time and Work", () -> "Time and Work".equals(backend.lastRequest("/student_schedule_topic_ppts").get("topic")) && rows.getAdapter().getItemCount() == 1);
        assertEquals("Rejected", textOf(laidOut(rows, 1920).findViewHolderForAdapterPosition(0).itemView, R.id.take_test_text));
    }

    /**
     * Moves the pager to its second page and returns the view of the fragment at index 1. This
     * relies on the fragment manager holding the two tab fragments in tab order.
     */
    private View requestTab(TutorAssignedPPTs ppts) {
        ((ViewPager) ppts.findViewById(R.id.viewpager)).setCurrentItem(1);
        return ppts.getSupportFragmentManager().getFragments().get(1).getView();
    }

    @Test
    public void requestTabRetriesWhenTheNetworkIsBack() {
        TutorAssignedPPTs ppts = openPpts();
        // Going offline before the tab opens makes it show no_network. Clicking that view once
        // back online retries, and two batch entries (the hint plus one batch) show that the retry
        // loaded.
        setOnline(false);
        View tab = requestTab(ppts);
        View noNetwork = tab.findViewById(R.id.no_network);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        setOnline(true);
        noNetwork.performClick();
        Spinner batches = tab.findViewById(R.id.spinner_batch);
        waitFor("the batches", () -> batches.getAdapter() != null && batches.getAdapter().getCount() == 2);
        assertEquals(View.GONE, noNetwork.getVisibility());
    }

    /** Rotated, the screen still switches to its request tab, which loads the batches. */
    @Test
    public void afterRotationTheRequestTabStillLoads() {
        // A separate ActivityController is built from the same intent, so that recreate() can
        // simulate a rotation. The first page is awaited before recreating, so the rebuilt screen
        // starts after a completed load.
        ActivityController<TutorAssignedPPTs> screen = Robolectric.buildActivity(TutorAssignedPPTs.class, openPpts().getIntent()).setup();
        firstPage(screen.get());
        screen.recreate();
        // After recreation the fragments are the restored ones, and the request tab must still
        // reach its two batch entries.
        Spinner batches = requestTab(screen.get()).findViewById(R.id.spinner_batch);
        waitFor("the batches", () -> batches.getAdapter() != null && batches.getAdapter().getCount() == 2);
    }

    /** vikram (just logged in, choosing his category) is in no batch: both tabs show the server's message. */
    @Test
    public void userWithoutABatchIsToldSo() {
        TutorAssignedPPTs ppts = openPpts("vikram", "vikram@123", SelectMainCat.class);
        waitFor("the assigned PPTs message", () -> ppts.findViewById(R.id.no_item_text).getVisibility() == View.VISIBLE);
        // The two tabs show different server messages, read from the content root and from the
        // tab's own view.
        assertEquals("No PPT has been assigned to you yet", textOf(ppts.findViewById(android.R.id.content), R.id.no_item_text));
        View tab = requestTab(ppts);
        waitFor("the request tab message", () -> tab.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals("You have not been added to any batch yet", textOf(tab, R.id.error_message));
    }
}
