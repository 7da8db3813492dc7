/*
 * Shows a tutor's assigned tests in two ViewPager tabs, "Assigned" and "Missed", titled by the
 * topic_name extra. A page change listener calls updateLayout on the Missed fragment whenever its
 * tab is selected. The tabs are bound to the pager after the adapter and the listener are set.
 */
package com.telranix.android.sealink.classes;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.CoursesFragmentAdapter;
import com.telranix.android.sealink.fragments.TutorUpcomingFragment;
import com.telranix.android.sealink.fragments.new_test_ppt.TutorMissedFragment;

/**
 * The tests a tutor assigned, in tabs (layout as TutorAssignedPPTs). Extras topic_name, topic_id (from DownloadFragment).
 * Holds the "Assigned" tab (fragments/TutorUpcomingFragment) and the "Missed" tab.
 */
public class TutorAssignedTests extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor_assigned_tests);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Without a topic_name extra, the title falls back to "Assigned Tests".
        setTitle(getIntent().hasExtra("topic_name") ? getIntent().getStringExtra("topic_name") : "Assigned Tests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Tabs follow addFragment order: Assigned at 0, Missed at 1.
        CoursesFragmentAdapter adapter = new CoursesFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new TutorUpcomingFragment(), "Assigned");
        adapter.addFragment(new TutorMissedFragment(), "Missed");
        viewPager.setAdapter(adapter);
        // as TutorAssignedPPTs: the Missed tab loads when it is selected
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // instantiateItem is asked for the fragment at the selected position. Only a
                // TutorMissedFragment gets updateLayout, so selecting Assigned triggers nothing
                // here.
                if (adapter.instantiateItem(viewPager, position) instanceof TutorMissedFragment)
                    ((TutorMissedFragment) adapter.instantiateItem(viewPager, position)).updateLayout();
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
