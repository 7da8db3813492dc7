package com.telranix.android.sealink.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.utils.CommonUtilities;

/**
 * ViewPager that pages vertically. Touch events have their axes swapped before ViewPager sees
 * them, and the page transformer undoes the horizontal slide and moves pages vertically instead.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Calls super so the overridden canScrollHorizontally (always false) is bypassed. This
        // reports whether ViewPager's own horizontal paging can move in that direction.
        return super.canScrollHorizontally(direction);
    }

    private void init() {
        // Passing true makes ViewPager draw pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ViewPager pages along x, so a vertical drag has to reach it as a horizontal one.
        boolean intercepted = super.onInterceptTouchEvent(flipXY(ev));
        flipXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       // If super throws, the second flip is skipped, so ev keeps swapped coordinates and false is
       // returned.
       try {
           boolean handled = super.onTouchEvent(flipXY(ev));
           flipXY(ev); // return touch coordinates to original reference frame for any child views
           return handled;
       } catch(Exception e){
           CommonUtilities._Log(CommonUtilities.logs.e, "VVP ", "Exc="+e.getMessage());
       }
       return false;
    }

    // Swaps the x and y axes, scaled to the view size
    private MotionEvent flipXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // On a 1080x1920 view, (540, 480) becomes (270, 960). Applying the swap again restores
        // (540, 480), which the callers rely on.
        ev.setLocation((ev.getY() / height) * width,(ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    private static final float ROT_MOD = -15f;

    private static final class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen.
                view.setAlpha(0f);

            } else if (position <= 1) { // [-1,1]

                view.setAlpha(1f);
                // Cancels ViewPager's horizontal offset, so the page stays in the same column.
                view.setTranslationX(pageWidth * -position);
                // Moves the page by the same fraction of its height. On a 1080x1920 page, position
                // 0.5 gives X -540 and Y 960.
                float yPosition = position * pageHeight;
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen.
                view.setAlpha(0f);
            }
        }
    }

}
