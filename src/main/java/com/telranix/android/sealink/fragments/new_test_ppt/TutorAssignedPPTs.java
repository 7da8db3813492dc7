/*
 * Hosts a toolbar and two swipeable tabs: an AssignedPPT page and a TutorMissedPPTFragment page
 * titled "Request PPT". onCreate reads the barcode extra before building the pager, because
 * setupViewPager uses it to decide which arguments AssignedPPT receives. When a tab is selected,
 * the activity asks the adapter for that page's fragment and calls its updateLayout.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.R;

import java.util.ArrayList;
import java.util.List;

public class TutorAssignedPPTs extends AppCompatActivity {
    String screenAction = "";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Defaults to "0" when the intent carries no barcode extra.
     */
    private String barcode = "0";
    AssignedPPT assignedPPT;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor_assigned_tests);
        screenAction = getIntent().getStringExtra("action_screen");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("PPTs");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This must run before setupViewPager, which checks barcode to choose AssignedPPT's
        // arguments.
        if (getIntent().hasExtra("barcode")){
            barcode = getIntent().getStringExtra("barcode");
        }

        bundle = new Bundle();


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = false;
        // The toolbar's home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            state = true;
        }
        // Returns true when either the home arrow or the superclass handled the item.
        if (!state && !super.onOptionsItemSelected(item)) {
            return false;
        }
        return true;
    }

    private void setupViewPager(final ViewPager viewPager) {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        assignedPPT = new AssignedPPT();
        // Only a barcode of "1" forwards ppt_data and the original barcode; any other value sends
        // AssignedPPT a barcode of "0".
        if (barcode.equalsIgnoreCase("1")){
            bundle.putString("ppt_data", getIntent().getStringExtra("ppt_data"));
            bundle.putString("barcode", getIntent().getStringExtra("barcode"));
        }else {
            bundle.putString("barcode", "0");
        }
        assignedPPT.setArguments(bundle);

        // The order of addFragment calls sets the tab order, and the casts in onPageSelected
        // depend on it: index 0 is AssignedPPT and index 1 is TutorMissedPPTFragment.
        adapter.addFragment(assignedPPT, "Assigned PPT");
        adapter.addFragment(new TutorMissedPPTFragment(), "Request PPT");

        viewPager.setAdapter(adapter);
        // With two pages, a limit of 1 keeps both fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // instantiateItem returns the fragment already attached for that position, so
                // updateLayout runs on the live page rather than on a new copy.
                if (i == 0) {
                    ((AssignedPPT) adapter.instantiateItem(viewPager, i)).updateLayout();
                } else if (i == 1) {
                    ((TutorMissedPPTFragment) adapter.instantiateItem(viewPager, i)).updateLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Keeps two parallel lists, so the title at index i labels the fragment at index i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before setAdapter; pages added later are not in the count the pager has
         * already read.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
