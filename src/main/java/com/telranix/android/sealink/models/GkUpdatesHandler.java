/*
 * Holds one row of a mixed GK update list. A heading row carries a category header object; a story
 * row carries its id, title, date and logo. Both kinds share this one type so a single list can
 * hold them.
 */
package com.telranix.android.sealink.models;

/** One row of the GK update lists: a heading (hearderdataobject set) or one story under a heading. */
public class GkUpdatesHandler {

    /**
     * This stays null on story rows, so code that reads it must check for null before use.
     */
    private GKUpdateCategoryHeader hearderdataobject;
    /**
     * The date is text as received and is never parsed, so any ordering by date has to happen
     * elsewhere.
     */
    private String headername, id, title, date, logo;

    public GKUpdateCategoryHeader getHearderdataobject() {
        return hearderdataobject;
    }

    public void setHearderdataobject(GKUpdateCategoryHeader hearderdataobject) {
        this.hearderdataobject = hearderdataobject;
    }

    public String getHeadername() {
        return headername;
    }

    public void setHeadername(String headername) {
        this.headername = headername;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
