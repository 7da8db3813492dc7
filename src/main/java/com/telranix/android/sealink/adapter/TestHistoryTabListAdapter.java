package com.telranix.android.sealink.adapter;

import androidx.fragment.app.FragmentManager;

/** The test history tabs: one TestHistoryFragment per history type, titled with its name. */
public class TestHistoryTabListAdapter extends CoursesFragmentAdapter {

    public TestHistoryTabListAdapter(FragmentManager manager) {
        super(manager);
    }
}
