/*
 * Mutable holder for one notes PDF. Every field has a setter, but only the name, notes link and
 * lock flag have getters, so the test id, date, author id and author name are stored without being
 * read by this class's code.
 */
package com.telranix.android.sealink.taran.new_category_design_1.bean;

/** One PDF (notes) of a category topic. */
public class New_CategoryPdfHandler {
    private String test_id;
    private String test_name;
    private String date;
    private String notes_link;
    private String author_id;
    private String author_name;
    /**
     * Lock state as an int flag, which is 0 until setLocked is called.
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

    public String getNotes_link() {
        return notes_link;
    }

    public void setNotes_link(String notes_link) {
        this.notes_link = notes_link;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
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
