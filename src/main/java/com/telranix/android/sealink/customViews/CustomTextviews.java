/*
 * A TextView that keeps the three standard constructors and adds one call, which switches the text
 * to one of the CommonUtilities typefaces with a given style.
 */
package com.telranix.android.sealink.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telranix.android.sealink.utils.CommonUtilities;

public class CustomTextviews extends AppCompatTextView {

    public CustomTextviews(Context context) {
        super(context);
    }

    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextviews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * style is a Typeface style constant, such as Typeface.BOLD, applied on top of the loaded
     * face.
     */
    public void setCustomTypeface(CommonUtilities.TYPE_FACE typeFace, int style) {
        setTypeface(CommonUtilities.getTypeface(getContext(), typeFace), style);
    }
}
