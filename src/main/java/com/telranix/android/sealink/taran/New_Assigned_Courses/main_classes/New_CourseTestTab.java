/*
 * Builds a screen of up to three swipeable tabs for one topic (Tests, PDF, Videos), and adds each
 * tab only when its count from the launching Intent is above zero. onCreate reads the Intent and
 * sets up the toolbar. It then attaches an empty ViewPagerAdapter and a TabLayoutMediator, and
 * only after that calls setupViewPager, which fills the adapter and the shared title list and
 * picks the opening tab. The mediator's tab callback reads mFragmentTitleList by position, so that
 * list must match the adapter's fragment list in length and order. Every tab fragment gets all of
 * the Intent's extras as its arguments.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes;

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
import com.telranix.android.sealink.taran.New_Assigned_Courses.new_fragments.New_CoursePdfFragment;
import com.telranix.android.sealink.taran.New_Assigned_Courses.new_fragments.New_CourseTestFragment;
import com.telranix.android.sealink.taran.New_Assigned_Courses.new_fragments.New_CourseVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class New_CourseTestTab extends AppCompatActivity {
    
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private Toolbar toolbar;
    private ViewPagerAdapter adapter;
    /**
     * Picks the opening tab: 3 aims at the Videos tab, 2 at the PDF tab, and any other value at
     * the first tab.
     */
    private int type = 0;
    private String topicName;
    private int totalTest, totalPdf,totalVideo;
    /**
     * Tab titles, index-aligned with the adapter's fragments; setupViewPager replaces the list and
     * the mediator callback reads it.
     */
    private List<String> mFragmentTitleList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.category_test_tab);
        // The Intent values must be read before the toolbar title and the tab set are built from
        // them.
        get_intent();
        set_findViewById();
        set_Toolbar();
    
        adapter = new ViewPagerAdapter(getSupportFragmentManager(),getLifecycle());
        viewPager.setAdapter(adapter);
    
        // The adapter is still empty when the mediator attaches, so no tab callback runs yet; tabs
        // are built when setupViewPager calls notifyDataSetChanged and the mediator repopulates
        // from the new item count.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            
            ConstraintLayout layout = (ConstraintLayout)
                    LayoutInflater.from(New_CourseTestTab.this).inflate(R.layout.new_category_custom_tab, tabLayout, false);
        
            
            TextView tv_icon = layout.findViewById(R.id.tab_ic);
            TextView tv_title = layout.findViewById(R.id.tab_title);
            // The trailing space added here is trimmed off again before setFont compares the name.
            tv_title.setText(mFragmentTitleList.get(position) + " ");
            tab.setCustomView(layout);
            setFont(tv_icon, tv_title.getText().toString().trim());
            
        }).attach();
        
        setupViewPager();
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            flag = true;
        }
        
        // Returning true for the home item ends handling there; any other item goes to the
        // superclass.
        return flag || super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the back navigation so the closing screen uses these animations, including
        // when it is reached from the toolbar's up button.
        overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
    }
    
    private void get_intent() {
        topicName = getIntent().getStringExtra("topic_name");
        type = getIntent().getIntExtra("type",0);
        // The counts arrive as String extras; a missing or non-numeric value makes
        // Integer.parseInt throw inside onCreate.
        totalTest = Integer.parseInt(getIntent().getStringExtra("total_test"));
        totalPdf = Integer.parseInt(getIntent().getStringExtra("total_pdf"));
        totalVideo = Integer.parseInt(getIntent().getStringExtra("total_video"));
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
        
        // SRC_ATOP tints only the arrow's painted pixels white, so it matches the white title
        // text.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(topicName);
    }
    
    
    /**
     * Matching ignores case, so the "PDF" title matches "Pdf"; a name that matches none of the
     * three leaves the icon text as inflated.
     */
    private void setFont(TextView tv_icon, String tabName) {
        
        if (tabName.equalsIgnoreCase("Tests")) {
            tv_icon.setText(getResources().getString(R.string.category_test_icon));
        } else if (tabName.equalsIgnoreCase("Pdf")) {
            tv_icon.setText(getResources().getString(R.string.category_pdf_icon));
        } else if (tabName.equalsIgnoreCase("Videos")) {
            tv_icon.setText(getResources().getString(R.string.category_video_icon));
        }
    }
    
    
    /**
     * Serves a list of fragment instances supplied through add_fragments; createFragment returns
     * the stored instance at that position rather than building a new one.
     */
    static class ViewPagerAdapter extends FragmentStateAdapter {
        private List<Fragment> mFragmentList = new ArrayList<>();
    
        public ViewPagerAdapter(FragmentManager fragmentManager , Lifecycle lifecycle) {
            super(fragmentManager,lifecycle);
        }
        
        /**
         * Swaps the list reference only; the caller must notify the adapter afterwards for
         * ViewPager2 to pick up the new count.
         */
        void add_fragments(List<Fragment> fragments) {
            
            this.mFragmentList = fragments;
        }
    
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }
    
        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }
    }
    
    private void setupViewPager() {
        List<Fragment> fragmentsList = new ArrayList<>();
        mFragmentTitleList = new ArrayList<>();
        // Counts the tabs added; it ends equal to the size of fragmentsList.
        int position = 0;
        
        // Add the fragments dynamically based on the condition of test,pdf and video
        if (totalTest > 0) {
            New_CourseTestFragment testFragment = new New_CourseTestFragment();
            testFragment.setArguments(getIntent().getExtras());
            fragmentsList.add(testFragment);
            mFragmentTitleList.add("Tests");
            position++;
        }
        if (totalPdf > 0) {
            New_CoursePdfFragment pdfFragment = new New_CoursePdfFragment();
            pdfFragment.setArguments(getIntent().getExtras());
            fragmentsList.add(pdfFragment);
            mFragmentTitleList.add("PDF");
            position++;
        }
        if (totalVideo > 0) {
            New_CourseVideoFragment videoFragment = new New_CourseVideoFragment();
            videoFragment.setArguments(getIntent().getExtras());
            fragmentsList.add(videoFragment);
            mFragmentTitleList.add("Videos");
            position++;
        }
        
        // With zero tabs or one tab the tab strip is hidden and only the pager remains.
        if (position <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
    
        adapter.add_fragments(fragmentsList);
        if (type == 3) {
            // indexOf returns -1 when the tab is absent, and Math.max turns that into 0; with
            // titles [PDF, Videos] and type 3 this selects index 1, and with titles [Tests] it
            // selects 0.
            viewPager.setCurrentItem(Math.max(mFragmentTitleList.indexOf("Videos"), 0));
        } else if (type == 2) {
            viewPager.setCurrentItem(Math.max(mFragmentTitleList.indexOf("PDF"), 0));
        } else {
            viewPager.setCurrentItem(0);
        }
        
        // Makes both the pager and the mediator rebuild from the new fragment and title lists.
        adapter.notifyDataSetChanged();
    }
}
