/*
 * Holds a queue of showcase views. addSequenceItem links each view back to this sequence. start
 * shows the head of the queue, and each view's dismissal calls showNext, which removes the next
 * view and shows it with the config's delay, or 0 without a config.
 */
package com.telranix.android.sealink.materialshowcase;

import android.app.Activity;

import java.util.LinkedList;

/** Shows its showcase views one after another, each when the previous one is dismissed. */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final LinkedList<MaterialShowcaseView> queue = new LinkedList<>();
    private ShowcaseConfig config;
    private boolean iscontinue = true;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView view) {
        view.setSequence(this);
        queue.add(view);
    }

    public void setIscontinue(boolean iscontinue) {
        this.iscontinue = iscontinue;
    }

    public void start() {
        showNext();
    }

    void showNext() {
        // Stops for good when iscontinue is false, when the queue is empty or when the activity is
        // finishing; a view removed from the queue is never shown again.
        if (!iscontinue || queue.isEmpty() || activity.isFinishing())
            return;
        MaterialShowcaseView next = queue.removeFirst();
        next.show(activity, config != null ? config.getDelay() : 0);
    }
}
