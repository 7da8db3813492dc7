/*
 * Holds one e-book's name, cover and link as plain strings, with no checks on any of them.
 */
package com.telranix.android.sealink.models;

/** One e-book of a set: name, cover image and link. */
public class EbookListHandler {

    /**
     * One declaration holds all three fields, and each stays null until its setter is called.
     */
    private String book_name, book_logo, book_link;

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_logo() {
        return book_logo;
    }

    public void setBook_logo(String book_logo) {
        this.book_logo = book_logo;
    }

    public String getBook_link() {
        return book_link;
    }

    public void setBook_link(String book_link) {
        this.book_link = book_link;
    }
}
