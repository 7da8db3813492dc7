/*
 * Holds one rating reason: its id, text, rating and mock flag, plus whether the user ticked it.
 */
package com.telranix.android.sealink.models;

/** One reason offered when rating a test (RateTestConstantList), and whether the user ticked it. */
public class RateTestHandler {
    private int id;
    private String feedback_txt;
    /**
     * rating and is_mock are ints that start at 0 until they are set.
     */
    private int rating;
    private int is_mock;
    /**
     * checked starts false, so every reason begins unticked until setChecked(true) is called.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFeedback_txt() {
        return feedback_txt;
    }

    public void setFeedback_txt(String feedback_txt) {
        this.feedback_txt = feedback_txt;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
