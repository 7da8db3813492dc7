/*
 * Holds an id and a display name pair for a feedback batch.
 */
package com.telranix.android.sealink.models;

public class FeedbackBatchBean {

    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
