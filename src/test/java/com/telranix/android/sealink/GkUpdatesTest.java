/*
 * Robolectric tests of the GK news screens: the day-by-day card pager of GkUpdatesNew, sharing a
 * story, and the list grouped by heading with its story page and its per-heading list. Dates are
 * computed relative to today with day, so the expected stories sit yesterday and three days back,
 * and the screen must step back over empty days. storiesOf and card force a measure and layout of
 * the ViewPager, so its page views exist and can be read at their positions.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.classes.GkDailyPost;
import com.telranix.android.sealink.classes.GkUpdates;
import com.telranix.android.sealink.classes.GkUpdatesDatewise;
import com.telranix.android.sealink.classes.GkUpdatesNew;
import com.telranix.android.sealink.utils.CommonUtilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GkUpdatesTest extends AppTest {

    private static String day(int daysAgo) {
        // Formats the day daysAgo before today as "MMM dd, yyyy" in the default locale, the form
        // the current_date line shows; 1 gives yesterday.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault()));
    }

    /** The titles of the story cards the vertical pager holds, once it shows the stories of the given day. */
    private List<String> storiesOf(GkUpdatesNew gk, int daysAgo) {
        ViewPager pager = gk.findViewById(R.id.viewpager);
        // the date line shows the date of the day's first story once its answer is in
        waitFor("the stories of " + day(daysAgo), () -> day(daysAgo).equals(textOf(gk.getWindow().getDecorView(), R.id.current_date))
                && ("Date : " + LocalDate.now().minusDays(daysAgo)).equals(textOf(gk.getWindow().getDecorView(), R.id.date_txt))
                && pager.getVisibility() == View.VISIBLE && pager.getAdapter() != null);
        // Visits each page in turn so the pager creates it and its title can be read. It then
        // returns to page 0, so later steps start from the first card.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            titles.add(textOf(card(pager, i), R.id.textview));
        }
        pager.setCurrentItem(0, false);
        return titles;
    }

    /** The card view of the pager's page at position. */
    private static View card(ViewPager pager, int position) {
        // Selecting the page and then forcing a 1080 by 1920 pass makes the pager create and place
        // that page. The page is matched by its left edge, because a child's index need not equal
        // its page position; for example, position 2 sits at left 2 × 1080 = 2160.
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // the pager lays page n out n widths to the right
            if (child.getLeft() == position * pager.getWidth())
                return child;
        }
        // No child at that offset means the page was never created, and the test fails here.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void storiesByDayStepBackToTheLatestDayThenMoveByArrowsAndPicker() {
        GkUpdatesNew gk = openTile(openDashboard(), "GK Updates", GkUpdatesNew.class);
        // nothing today: the screen steps back to yesterday's stories
        assertEquals(List.of("Cabinet approves new rail corridor", "RBI keeps repo rate at 6.5%", "India wins the Asia hockey cup"), storiesOf(gk, 1));

        // Two days back has no stories: the pager is hidden, and the empty text names the date in
        // ISO form while the date line still moves.
        gk.findViewById(R.id.prev_date).performClick();
        View root = gk.getWindow().getDecorView();
        waitFor("the empty day", () -> ("No GK updates for " + LocalDate.now().minusDays(2)).equals(textOf(root, R.id.no_item_text_new)));
        assertEquals(View.GONE, gk.findViewById(R.id.viewpager).getVisibility());
        assertEquals(day(2), textOf(root, R.id.current_date));

        // Going back once more reaches three days back, which holds one story.
        gk.findViewById(R.id.prev_date).performClick();
        assertEquals(List.of("GDP grows 7.1% in the second quarter"), storiesOf(gk, 3));

        // The date line opens a DatePickerDialog, whose months are zero-based, hence
        // getMonthValue() - 1.
        gk.findViewById(R.id.current_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, storiesOf(gk, 1).size());
        // Moving forward from yesterday reaches today, which is empty, and the next arrow turns
        // disabled so no later day can be chosen.
        gk.findViewById(R.id.next_date).performClick();
        waitFor("today, empty", () -> ("No GK updates for " + LocalDate.now()).equals(textOf(root, R.id.no_item_text_new)));
        assertEquals(false, gk.findViewById(R.id.next_date).isEnabled());
        // a day the screens compare that is not written year-month-day counts as no date
        assertEquals(0, CommonUtilities.convertDate("25/10/2014"));
    }

    @Test
    public void aStoryIsSharedWithItsLink() {
        GkUpdatesNew gk = openTile(openDashboard(), "GK Updates", GkUpdatesNew.class);
        // Called only to wait until yesterday's cards are loaded, before the second card's share
        // button is clicked.
        storiesOf(gk, 1);
        card(gk.findViewById(R.id.viewpager), 1).findViewById(R.id.share).performClick();
        Intent[] chooser = new Intent[1];
        // The share goes out as a chooser wrapping the share intent. The screen also requests
        // singlePost for post 9102, and the shared text carries that post's link followed by a
        // line break.
        waitFor("the share sheet", () -> (chooser[0] = shadowOf(gk).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("9102", backend.lastRequest("singlePost").get("postId"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(backend.baseUrl() + "/gk/9102\n"));
    }

    @Test
    public void theListByHeadingOpensAStoryAndViewAllOfAHeading() {
        openDashboard();
        // GkUpdates, the list version of the GK screen, is started by nothing in the app
        GkUpdates gk = launch(GkUpdates.class, new Intent(ctx, GkUpdates.class));
        // The list is ready once it has an adapter and the date line shows yesterday; it holds six
        // rows, with headings and stories mixed.
        RecyclerView list = gk.findViewById(R.id.common_list);
        waitFor("yesterday's stories", () -> list.getAdapter() != null && day(1).equals(textOf(gk.getWindow().getDecorView(), R.id.current_date)));
        assertEquals(6, list.getAdapter().getItemCount());
        // Forces a layout pass so findViewHolderForAdapterPosition finds bound rows.
        laidOut(list);
        assertEquals("Economy", textOf(list.findViewHolderForAdapterPosition(2).itemView, R.id.categoryheading));
        View story = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("RBI keeps repo rate at 6.5%", textOf(story, R.id.gk_heading));
        // Row 2 is the Economy heading and row 3 its first story. Clicking the story opens
        // GkDailyPost, titled with the heading and loading the post's page URL.
        story.performClick();
        GkDailyPost post = follow(gk, GkDailyPost.class);
        assertEquals("Economy", post.getSupportActionBar().getTitle());
        WebView page = post.findViewById(R.id.gk_post_webview);
        waitFor("the story page", () -> (backend.baseUrl() + "/gk/9102").equals(shadowOf(page).getLastLoadedUrl()));

        // The heading's View All opens GkUpdatesDatewise, which asks headWise for heading id 72
        // and lists four rows.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.categoryViewAll).performClick();
        GkUpdatesDatewise economy = follow(gk, GkUpdatesDatewise.class);
        RecyclerView days = economy.findViewById(R.id.common_list);
        waitFor("the heading's stories", () -> days.getAdapter() != null);
        assertEquals("72", backend.lastRequest("headWise").get("headId"));
        assertEquals(4, days.getAdapter().getItemCount());
        laidOut(days);
        // a header for each day, newest first, then that day's stories
        assertEquals(day(1), textOf(days.findViewHolderForAdapterPosition(0).itemView, R.id.categoryheading));
        assertEquals(day(3), textOf(days.findViewHolderForAdapterPosition(2).itemView, R.id.categoryheading));
        // Row 3 follows the day header at row 2, so it is the older story, post 9104.
        View older = days.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("GDP grows 7.1% in the second quarter", textOf(older, R.id.gk_heading));
        older.performClick();
        assertEquals("9104", follow(economy, GkDailyPost.class).getIntent().getStringExtra("postId"));
    }

    private static void laidOut(RecyclerView list) {
        // Measures and lays the list out at a fixed 1080 by 1920, so it creates and binds the rows
        // that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
