/*
 * Mutable holder for one topic video. All seven fields have setters, but only the name, video
 * link, author name and lock flag can be read back, so the test id, date and author id are
 * write-only here. Unlike the PDF holder, the author name has a getter.
 */
package com.telranix.android.sealink.taran.new_category_design_1.bean;

/** One video of a category topic; author_name "YouTube" marks a YouTube link. */
public class New_CategoryVideoHandler {
    private String test_id;
    private String test_name;
    private String date;
    private String video_link;
    private String author_id;
    private String author_name;
    /**
     * An int lock flag that defaults to 0 when never set.
     */
    private int locked;

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
