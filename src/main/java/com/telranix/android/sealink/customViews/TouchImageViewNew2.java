package com.telranix.android.sealink.customViews;

import android.content.Context;
import android.util.AttributeSet;

/** The zoomable image view of the sheet and scan previews (same behaviour as TouchImageView). */
public class TouchImageViewNew2 extends TouchImageViewNew {

    /**
     * Adds only constructors; zoom and pan handling comes from TouchImageView through
     * TouchImageViewNew.
     */
    public TouchImageViewNew2(Context context) {
        super(context);
    }

    public TouchImageViewNew2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
