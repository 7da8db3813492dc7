package com.telranix.android.sealink.models;

/** One tab of the test history (history_tab): its name and the type its list is asked by. */
public class TestHistoryTabHandler {
    /**
     * Both are kept as text. A tab with a null type has nothing to ask its list by.
     */
    private String name, type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
