/*
 * Robolectric tests of the vocabulary screens. The first opens the word list from the dashboard
 * tile and checks its rows. It then taps a word and swipes the detail pager on to the next word.
 * The second launches the detail pager as a notification does and checks that back leads to the
 * dashboard. Both find a word's page through wordPage, which is satisfied once that page's WebView
 * holds the word's meaning.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.vocket.VocketDetailFragment;
import com.telranix.android.sealink.vocket.VocketDetailPager;
import com.telranix.android.sealink.vocket.VocketList;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

public class VocabularyTest extends AppTest {

    /** The page of the word pager that shows this word, once its meaning has come. */
    private View wordPage(VocketDetailPager pager, String word, String meaning) {
        // A one-element array lets the lambda record the matched view, since a lambda can't assign
        // a local variable of the enclosing method.
        View[] page = new View[1];
        waitFor("the meaning of " + word, () -> {
            for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
                View v = f.getView();
                // A fragment counts only when its view exists, shows this word in tvWord and has
                // its card visible.
                if (f instanceof VocketDetailFragment && v != null && word.equals(textOf(v, R.id.tvWord))
                        && v.findViewById(R.id.cardView).getVisibility() == View.VISIBLE) {
                    ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) v.findViewById(R.id.wvDetail)).getLastLoadDataWithBaseURL();
                    page[0] = v;
                    // The view is recorded as soon as it shows the word, but the condition holds
                    // only once the WebView's last loadDataWithBaseURL data contains the meaning.
                    // The first matching fragment decides the result of each check.
                    return loaded != null && loaded.data.contains(meaning);
                }
            }
            return false;
        });
        return page[0];
    }

    @Test
    public void theWordListOpensAWordsMeaningAndSwipingShowsTheNext() {
        VocketList list = openTile(openDashboard(), "Vocabulary", VocketList.class);
        ListView words = list.findViewById(R.id.vocket_word_list);
        waitFor("the words", () -> words.getAdapter() != null);
        ListAdapter adapter = words.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(textOf(adapter.getView(i, null, words), R.id.textView1));
        // Letter rows head each group of words, so Candid is at index 6: A 0, Abate 1, Aberrant 2,
        // B 3, Benevolent 4, C 5, Candid 6.
        assertEquals(List.of("A", "Abate", "Aberrant", "B", "Benevolent", "C", "Candid", "Cogent"), rows);

        // Taps the row view of position 6, Candid, which opens the detail pager.
        adapter.getView(6, null, words).findViewById(R.id.row).performClick();
        VocketDetailPager pager = follow(list, VocketDetailPager.class);
        View candid = wordPage(pager, "Candid", "frank");
        // The pager asked for Candid's meaning by its id, sent as the id field of the getvocket
        // request.
        assertEquals("304", backend.lastRequest("getvocket").get("id"));
        assertEquals("C", textOf(candid, R.id.tvAlphabet));
        assertEquals(View.VISIBLE, pager.vocketDetailHint.getVisibility());

        ((ViewPager) pager.findViewById(R.id.vocket_pager)).setCurrentItem(4);
        // Item 4 is expected to be Cogent, the page after Candid, because the pager's pages hold
        // only words and no letter rows.
        wordPage(pager, "Cogent", "convincing");
        // Once the pager has moved off the first page shown, the hint is gone and the
        // vocket_detail_hint preference is true.
        assertEquals(View.GONE, pager.vocketDetailHint.getVisibility());
        assertTrue(SharedPrefManager.getBooleanPrefVal(ctx, "vocket_detail_hint"));
    }

    @Test
    public void aWordOpenedFromANotificationGoesBackToTheDashboard() {
        openDashboard();
        // as a type 11 push notification opens it
        VocketDetailPager pager = launch(VocketDetailPager.class, new Intent(ctx, VocketDetailPager.class).putExtra("wordId", "301").putExtra("notification", true));
        wordPage(pager, "Abate", "intense");
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.vocket_pager)).getCurrentItem());
        pager.onBackPressed();
        // Back from a pager opened this way starts B2bDashboard and finishes the pager.
        assertEquals(B2bDashboard.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pager.isFinishing());
    }
}
