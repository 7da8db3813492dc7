/*
 * Loads the full word list through VocketList.loadWords, finds the position whose id matches the
 * wordId extra, and fills a pager with one new VocketDetailFragment per word. A page asks for its
 * word's meaning only when the pager makes it primary. The opening page has to load first, so
 * neighbours created earlier fetch nothing. Any page change stores the hint preference and hides
 * the hint view. Back after a notification launch also starts the dashboard.
 */
package com.telranix.android.sealink.vocket;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Swipe pager of the vocabulary words (VocketDetailFragment pages), opening at the word of extra wordId; a swipe hint shows until the first swipe. */
public class VocketDetailPager extends AppCompatActivity implements OnWebServiceResult {
    /**
     * Hidden here at start and after any page change. It is public, so other classes can change
     * its visibility.
     */
    public View vocketDetailHint;
    private final List<AlphabetHandler> words = new ArrayList<>();
    private Dialog customProcessing;
    private ViewPager pager;
    private TextView noItemText;
    /**
     * Index of the word matching wordId. It stays 0 when nothing matches, so the pager then opens
     * at the first word.
     */
    private int firstWord;
    /**
     * The fragment last made primary and given its word. It is compared by identity, so a repeated
     * primary call for the same page doesn't query again.
     */
    private Object shownPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocket_detail_pager);
        customProcessing = new Dialog(this);
        setSupportActionBar((Toolbar) findViewById(R.id.vocket_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vocabulary");
        vocketDetailHint = findViewById(R.id.vocket_detail_hint);
        vocketDetailHint.setVisibility(View.GONE);
        noItemText = findViewById(R.id.noItemText);
        pager = findViewById(R.id.vocket_pager);
        // The answer arrives in getWebResponse, as an empty result when offline.
        VocketList.loadWords(this, customProcessing, this);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        CommonUtilities.hideLoading(customProcessing);
        try {
            // Empty means no connection; loadWords reports this when offline.
            if (result.isEmpty()) {
                noItemText.setText(getString(R.string.error_connectivity_details));
                return;
            }
            if (new JSONObject(result).getInt("success") != 1) {
                noItemText.setText(CommonUtilities.checkErrorMessage(result));
                return;
            }
            // Without headers every row is a word, so pager positions equal word indices.
            words.addAll(VocketList.readWords(result, false));
            // If several ids match, the last match wins.
            for (int i = 0; i < words.size(); i++)
                if (String.valueOf(words.get(i).getId()).equals(getIntent().getStringExtra("wordId")))
                    firstWord = i;
            noItemText.setVisibility(View.GONE);
            // With this behaviour only the current page is resumed; the others stay merely
            // started.
            pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    // The fragment gets no word here. It gets its word later through executeQuery
                    // in setPrimaryItem.
                    return new VocketDetailFragment();
                }

                @Override
                public int getCount() {
                    return words.size();
                }

                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.setPrimaryItem(container, position, object);
                    // the page shown loads its word's meaning; none loads before the opening word is shown
                    if (object != shownPage && (shownPage != null || position == firstWord)) {
                        shownPage = object;
                        ((VocketDetailFragment) object).executeQuery(VocketDetailPager.this, words.get(position));
                    }
                }
            });
            // Jumps without animation. The page listener is added only afterwards, so this jump
            // never marks the hint as seen.
            pager.setCurrentItem(firstWord, false);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Set on the first page change and written again on each later one.
                    SharedPrefManager.setBooleanPrefVal(VocketDetailPager.this, "vocket_detail_hint", true);
                    vocketDetailHint.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any parse failure ends here with the pager left empty, including a missing data
            // field or an empty word.
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so the notification case applies to it too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // opened from a notification: back goes to the dashboard
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, B2bDashboard.class);
            // CLEAR_TOP removes the activities above a dashboard that is already in the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // This screen still finishes after starting the dashboard.
        super.onBackPressed();
    }
}
