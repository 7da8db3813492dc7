/*
 * A password field that starts masked and switches between masked and visible text when the user
 * taps near its right edge; other touches go to normal editing.
 */
package com.telranix.android.sealink.customViews;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ShowHidePasswordEditText extends AppCompatEditText {
    /**
     * True while the text is shown in clear.
     */
    private boolean visible = false;

    public ShowHidePasswordEditText(Context context) {
        this(context, null);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    // a tap on the right end of the field shows or hides the password
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is the 48 dp strip just left of the right padding; on a density-2 screen
        // that is the 96 px before the padded right edge.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= getWidth() - getTotalPaddingRight() - 48 * getResources().getDisplayMetrics().density) {
            visible = !visible;
            setInputType(InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            // Puts the cursor back at the end of the text after the input type changes.
            setSelection(length());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
