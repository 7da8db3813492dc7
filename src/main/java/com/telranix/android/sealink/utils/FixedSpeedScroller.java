package com.telranix.android.sealink.utils;

import android.content.Context;
import android.widget.Scroller;

/** A pager scroller that always takes the same, slower time for a page change. */
public class FixedSpeedScroller extends Scroller {
    /**
     * In milliseconds, the unit Scroller durations use.
     */
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored, so every page change takes DURATION.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, this form would use Scroller's default duration.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
