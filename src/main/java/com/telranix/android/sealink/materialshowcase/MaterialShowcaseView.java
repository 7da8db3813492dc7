/*
 * Builder fills the fields, and show() then builds a box holding the text and a Close button,
 * placed just under the target. The overlay is added over the whole activity window after a delay.
 * Dismissing removes the overlay, tells the CommunicationManager, and asks the owning sequence to
 * show its next view. Close reports closeClicked before dismissing, and a touch anywhere dismisses
 * too when dismissOnTouch is set.
 */
package com.telranix.android.sealink.materialshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dimmed overlay over the activity that points at one view with a line of text and a close button. */
public class MaterialShowcaseView extends FrameLayout {
    private View target;
    private String contentText = "";
    private int delay;
    private boolean dismissOnTouch;
    private CommunicationManager communicationManager;
    private MaterialShowcaseSequence sequence;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        // Alpha 200 of 255 gives a mostly opaque black tint over the screen.
        setBackgroundColor(Color.argb(200, 0, 0, 0));
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    void setSequence(MaterialShowcaseSequence sequence) {
        this.sequence = sequence;
    }

    /**
     * Called by MaterialShowcaseSequence; the box and its texts are created afresh on each call.
     */
    void show(Activity activity, int sequenceDelay) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setText(contentText);
        TextView close = new TextView(getContext());
        close.setTextColor(Color.WHITE);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (communicationManager != null)
                communicationManager.closeClicked();
            // closeClicked is reported before dismiss() reports dismissed.
            dismiss();
        });
        box.addView(text);
        box.addView(close);
        // Centred horizontally; without a target the box stays at the top of the overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            // The box starts at the target's bottom edge: a target at window y 300 and 120 high
            // gives a top margin of 420.
            params.topMargin = location[1] + target.getHeight();
        }
        addView(box, params);
        // Without this, only the Close text dismisses the overlay.
        if (dismissOnTouch)
            setOnClickListener(v -> dismiss());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Waits for the larger of the view's and the sequence's delays, e.g. 500 and 1000 give
        // 1000 ms, then adds the overlay at full size so it covers the window.
        decor.postDelayed(() -> decor.addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)), Math.max(delay, sequenceDelay));
    }

    private void dismiss() {
        // Removes the overlay only if it is attached.
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        if (communicationManager != null)
            communicationManager.dismissed();
        if (sequence != null)
            sequence.showNext();
    }

    public interface CommunicationManager {
        void closeClicked();

        void dismissed();
    }

    /**
     * Each setter writes straight into one view, and build() returns that same instance.
     */
    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(String contentText) {
            view.contentText = contentText;
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
