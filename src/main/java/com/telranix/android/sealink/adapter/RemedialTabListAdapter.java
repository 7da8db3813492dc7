package com.telranix.android.sealink.adapter;

import androidx.fragment.app.FragmentManager;

/** The remedial tests' tabs: one RemedialFragment per category, titled with the category name. */
public class RemedialTabListAdapter extends CoursesFragmentAdapter {

    public RemedialTabListAdapter(FragmentManager manager) {
        super(manager);
    }
}
