/*
 * Shows a topic's study material as swipeable tabs. It reads the topic name, the chosen kind and
 * the test, PDF and video counts from the launching intent, then builds one page for each kind
 * whose count is above zero. The tab strip is linked to the pager, and each tab gets a custom view
 * with an icon and a title. Setup order matters: the intent values must be read before the toolbar
 * title is set, and the mediator is attached while the adapter is still empty, so tabs appear only
 * once setupViewPager fills the adapter and notifies it. Leaving the screen plays a slide-down
 * exit animation.
 */
package com.telranix.android.sealink.taran.new_category_design_1.main_classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.taran.new_category_design_1.new_fragments.New_CategoryPdfFragment;
import com.telranix.android.sealink.taran.new_category_design_1.new_fragments.New_CategoryTestFragment;
import com.telranix.android.sealink.taran.new_category_design_1.new_fragments.New_CategoryVideoFragment;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class New_CategoryTestTab extends AppCompatActivity {
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager2 viewPager;
    private ViewPagerAdapter adapter;

    /**
     * The kind the caller asked to open first: 3 selects the Videos tab, 2 the PDF tab, and any
     * other value the Tests tab.
     */
    private int type;
    private String topicName;
    /**
     * Item counts from the intent, 0 when absent; a kind whose count is not above 0 gets no tab.
     */
    private int totalTest, totalPdf, totalVideo;
    /**
     * Titles in page order; the tab callback reads this field on every call, so it sees the list
     * that setupViewPager builds later.
     */
    private List<String> mFragmentTitleList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_test_tab);
        get_intent();
        set_findViewById();
        set_Toolbar();
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        // The callback runs for each page whenever the tabs are rebuilt; the space appended to the
        // title is trimmed off again before the icon is matched.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            LayoutInflater inflater = LayoutInflater.from(New_CategoryTestTab.this);
            ConstraintLayout v = (ConstraintLayout) inflater.inflate(R.layout.new_category_custom_tab, tabLayout, false);
            TextView tab_icon = v.findViewById(R.id.tab_ic);
            TextView tab_text = v.findViewById(R.id.tab_title);
            tab_text.setText(mFragmentTitleList.get(position) + " ");
            tab.setCustomView(v);
            setFont(tab_icon, tab_text.getText().toString().trim());
        }).attach();
        // Runs after attach so that the notify at its end makes the mediator rebuild the tabs from
        // the new titles.
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPrefManager.setBooleanPrefVal(getApplicationContext(), "show_online_test", true);
        TCYClassrooms.getmInstance().trackScreenView("CategoryTestTab");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action = false;
        int id = item.getItemId();
        // The toolbar up arrow is handled as a back press, so it gets the same exit animation.
        if (id == android.R.id.home) {
            action = true;
            onBackPressed();
        }
        // Other items fall through to the default handling; returning true means the event was
        // consumed.
        if (action || super.onOptionsItemSelected(item))
            return true;
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-to-bottom animation replaces the default transition of
        // the finishing screen.
        overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
    }

    /**
     * Only topic_name, type and the three totals are kept here; all extras are also passed whole
     * to each page fragment as its arguments.
     */
    private void get_intent() {
        getIntent().getStringExtra("category_id");
        getIntent().getStringExtra("category_name");
        topicName = getIntent().getStringExtra("topic_name");
        getIntent().getIntExtra("exam_level_id", 0);
        getIntent().getStringExtra("sub_cat_id");
        getIntent().getIntExtra("topic_id", 0);
        type = getIntent().getIntExtra("type", 0);
        totalTest = getIntent().getIntExtra("total_test", 0);
        totalPdf = getIntent().getIntExtra("total_pdf", 0);
        totalVideo = getIntent().getIntExtra("total_video", 0);
    }

    private void set_findViewById() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
    }

    private void set_Toolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        // The back arrow is tinted white with SRC_ATOP so it matches the white title text.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(topicName);
    }

    /**
     * Matches the trimmed title ignoring case, so the "PDF" title hits the "Pdf" branch; a title
     * that matches none leaves the icon text unchanged.
     */
    private void setFont(TextView tab_icon, String text) {
        if (text.equalsIgnoreCase("Tests")) {
            tab_icon.setText(getResources().getString(R.string.category_test_icon));
        } else if (text.equalsIgnoreCase("Pdf")) {
            tab_icon.setText(getResources().getString(R.string.category_pdf_icon));
        } else if (text.equalsIgnoreCase("Videos")) {
            tab_icon.setText(getResources().getString(R.string.category_video_icon));
        }

    }

    /**
     * Pages are added in the fixed order Tests, PDF, Videos, each a fresh fragment sharing the
     * intent extras. Example: totals 0, 4 and 2 give the titles [PDF, Videos]; with type 3,
     * indexOf returns 1 and the Videos page opens. A kind absent from the list gives -1, which is
     * clamped to page 0.
     */
    private void setupViewPager() {
        List<Fragment> listOfFragments = new ArrayList<>();
        mFragmentTitleList = new ArrayList<>();
        int res_size = 0;
        if (totalTest > 0) {
            New_CategoryTestFragment testFragment = new New_CategoryTestFragment();
            testFragment.setArguments(getIntent().getExtras());
            listOfFragments.add(testFragment);
            mFragmentTitleList.add("Tests");
            res_size++;
        }
        if (totalPdf > 0) {
            New_CategoryPdfFragment pdfFragment = new New_CategoryPdfFragment();
            pdfFragment.setArguments(getIntent().getExtras());
            listOfFragments.add(pdfFragment);
            mFragmentTitleList.add("PDF");
            res_size++;
        }
        if (totalVideo > 0) {
            New_CategoryVideoFragment videoFragment = new New_CategoryVideoFragment();
            videoFragment.setArguments(getIntent().getExtras());
            listOfFragments.add(videoFragment);
            mFragmentTitleList.add("Videos");
            res_size++;
        }
        // With one page or none the tab strip is hidden because there is nothing to switch
        // between; with none the pager stays empty.
        if (res_size <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // setCurrentItem clamps its target to the adapter's item count, so the list has to be
        // handed over first.
        adapter.add_fragments(listOfFragments);
        // the tab of the chosen kind, wherever it stands among the tabs shown
        viewPager.setCurrentItem(Math.max(0, mFragmentTitleList.indexOf(type == 3 ? "Videos" : type == 2 ? "PDF" : "Tests")));

        // Tells the pager, and through the mediator the tab strip, that the pages changed.
        adapter.notifyDataSetChanged();

    }

    /**
     * Serves the fragments the activity builds in advance; it holds none until add_fragments is
     * called, so the pager shows nothing before that.
     */
    static class ViewPagerAdapter extends FragmentStateAdapter {
        private List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        void add_fragments(List<Fragment> listOfFragments) {
            // Keeps the passed list itself, replacing any earlier one.
            mFragmentList = listOfFragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the prebuilt instance for the position instead of creating a new fragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }
    }


}
