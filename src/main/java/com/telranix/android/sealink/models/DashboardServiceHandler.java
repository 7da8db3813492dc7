package com.telranix.android.sealink.models;

import java.io.Serializable;

/** A dashboard request to the user (e.g. "we need your feedback" on a test), handed to UserRating as extra "data". */
public class DashboardServiceHandler implements Serializable {

    /**
     * These fields have package access, so classes in this package can read action and buttonText
     * even though they have no getters.
     */
    String test_name;
    String test_id;
    String action;
    String title;
    String buttonText;

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
