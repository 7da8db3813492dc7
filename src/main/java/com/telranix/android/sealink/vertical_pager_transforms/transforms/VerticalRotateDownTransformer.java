package com.telranix.android.sealink.vertical_pager_transforms.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Page transformer of the vertical GK pager: pages slide up and down, the leaving page tilting about its bottom edge. */
public class VerticalRotateDownTransformer implements ViewPager.PageTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one page away from the current one are hidden, not transformed.
        if (position < -1 || position > 1) {
            view.setAlpha(0f);
            return;
        }
        view.setAlpha(1f);
        // undo the horizontal slide and slide vertically instead
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(view.getHeight() * position);
        view.setPivotX(view.getWidth() * 0.5f);
        // The page pivots about the middle of its bottom edge.
        view.setPivotY(view.getHeight());
        // The rotation is 18.75 degrees per page of offset: position 0.5 tilts 9.375 degrees, and
        // position -1 tilts -18.75.
        view.setRotation(ROT_MOD * position * -1.25f);
    }
}
