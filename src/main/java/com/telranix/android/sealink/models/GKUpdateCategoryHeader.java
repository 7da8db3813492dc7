package com.telranix.android.sealink.models;

/** A GK heading (category) row of the GK update lists. */
public class GKUpdateCategoryHeader {

    /**
     * GkUpdatesHandler holds this object as its hearderdataobject. The id and title stay as text.
     */
    private String id, title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
