package com.telranix.android.sealink.customViews;

import android.content.Context;
import android.util.AttributeSet;

/** The zoomable image view of the test-code help picture (same behaviour as TouchImageView). */
public class TouchImageViewNew extends TouchImageView {

    /**
     * Adds only constructors; all zoom and pan handling comes from TouchImageView.
     */
    public TouchImageViewNew(Context context) {
        super(context);
    }

    public TouchImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
