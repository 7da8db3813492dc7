package com.telranix.android.sealink.materialshowcase;

/** Settings shared by the views of a showcase sequence. */
public class ShowcaseConfig {
    /**
     * Milliseconds to wait before each view of the sequence; 0 shows it at once.
     */
    private int delay = 0;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    int getDelay() {
        return delay;
    }
}
