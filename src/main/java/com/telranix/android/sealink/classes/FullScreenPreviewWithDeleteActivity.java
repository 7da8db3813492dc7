/*
 * Pages full screen through a list of photo paths passed in by intent, and lets the user delete
 * photos before returning the remaining list. ImagePagerFragment owns the paths and the pager, and
 * this activity reads and changes that list directly. The title shows the current position against
 * the total, and it is refreshed as the pager scrolls. Back, the up arrow and the done item all go
 * through onBackPressed, which returns the paths as "SELECTED_PHOTOS" with "completed" set to true
 * and RESULT_OK.
 */
package com.telranix.android.sealink.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.fragments.ImagePagerFragment;

import java.util.ArrayList;
import java.util.Objects;

public class FullScreenPreviewWithDeleteActivity extends AppCompatActivity {

    /**
     * Callers put the path list under this key and the starting index under EXTRA_CURRENT_ITEM;
     * the index defaults to 0 when absent.
     */
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    private ActionBar actionBar;
    private ImagePagerFragment pagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_preview_with_delete);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        int currentItem = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        ArrayList<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        // The fragment is declared in the layout, so requireNonNull throws immediately if that
        // layout lacks it.
        pagerFragment = (ImagePagerFragment) Objects.requireNonNull(getSupportFragmentManager()
                .findFragmentById(R.id.photoPagerFragment));
        pagerFragment.setPhotos(photos, currentItem);
        // Sets the title once before any scrolling, because the listener below only updates it
        // when a scroll happens.
        updateActionBarTitle();
        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The title is recomputed from the pager's current item on every scroll callback,
                // not only when a page is selected.
                updateActionBarTitle();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.full_screen_preview_with_delete_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the fragment's path list as it stands after any deletions.
        intent.putExtra("SELECTED_PHOTOS", pagerFragment.getPaths());
        intent.putExtra("completed", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_ok) {
            // Captured before the dialog opens, so confirming deletes the photo that was showing
            // when the item was tapped.
            final int cur = pagerFragment.getCurrentItem();
            Snackbar snackbar = Snackbar.make(pagerFragment.requireView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG);
            // With more than one photo, the current one is removed at once and the snackbar is
            // shown; for example, 3 paths become 2. Deleting the last photo needs confirmation
            // first, and then the empty list is returned through onBackPressed.
            if (pagerFragment.getPaths().size() > 1) {
                snackbar.show();
                pagerFragment.getPaths().remove(cur);
                Objects.requireNonNull(pagerFragment.getViewPager().getAdapter()).notifyDataSetChanged();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.picker_confirm_to_delete)
                        .setPositiveButton(R.string.picker_yes, (dialog1, which) -> {
                            dialog1.dismiss();
                            pagerFragment.getPaths().remove(cur);
                            Objects.requireNonNull(pagerFragment.getViewPager().getAdapter()).notifyDataSetChanged();
                            onBackPressed();
                        })
                        .setNegativeButton(R.string.picker_cancel, (dialog12, which) -> dialog12.dismiss()).show();

            }
        } else if(item.getItemId() == R.id.action_done){
            onBackPressed();
        }
        // Returns true for every item, including ones this method does not handle.
        return true;
    }

    public void updateActionBarTitle() {
        // The pager position is 0-based, so 1 is added; position 0 of 3 paths passes 1 and 3 into
        // the picker_image_index format.
        actionBar.setTitle(getString(R.string.picker_image_index, pagerFragment.getViewPager().getCurrentItem() + 1, pagerFragment.getPaths().size()));
    }
}
