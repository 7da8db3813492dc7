package com.telranix.android.sealink.models;

/** A test stored on the device for offline use, as the remove-tests list shows it. */
public class RemoveTestModel {
    /**
     * The id and name of the stored test, as text. Either one is null until set.
     */
    private String testId, testName;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }
}
