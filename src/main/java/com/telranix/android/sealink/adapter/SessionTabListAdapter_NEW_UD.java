/*
 * Supplies ViewPager2 pages from fragments added through addFragment, logging each addition and
 * notifying the pager afterwards. The page count is fixed at two, so at least two fragments must
 * be added before the pager asks for pages, because createFragment indexes the list directly.
 */
package com.telranix.android.sealink.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class SessionTabListAdapter_NEW_UD extends FragmentStateAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public SessionTabListAdapter_NEW_UD(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }



    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mFragmentList.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        CommonUtilities._Log(CommonUtilities.logs.e,"SessionAdapter","Fragment added");
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    // Notifies the pager so it rebinds its pages after a fragment is appended.
    notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 2;
    }

}
