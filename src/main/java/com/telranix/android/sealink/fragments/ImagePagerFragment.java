/*
 * A fragment that hosts a ViewPager of photos, backed by CustomPhotoPagerAdapter over the paths
 * list. setPhotos may be called before or after the view exists: it replaces the list contents and
 * the start index, and if the pager is already built it refreshes the adapter and jumps to that
 * index.
 */
package com.telranix.android.sealink.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.CustomPhotoPagerAdapter;

import java.util.ArrayList;

/** A pager over photos (file paths or urls), as FullScreenPreviewWithDeleteActivity shows them. */
public class ImagePagerFragment extends Fragment {
    /**
     * The adapter receives this same list instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ViewPager viewPager;
    private int currentItem = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        viewPager = view.findViewById(R.id.vp_photos);
        viewPager.setAdapter(new CustomPhotoPagerAdapter(getActivity(), paths));
        // Applies any index that setPhotos stored before the view existed.
        viewPager.setCurrentItem(currentItem);
        return view;
    }

    public void setPhotos(ArrayList<String> photos, int currentItem) {
        paths.clear();
        if (photos != null)
            paths.addAll(photos);
        this.currentItem = currentItem;
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(currentItem);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    /**
     * Reads the live pager position, so onCreateView must have run first.
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
