/*
 * Holds the display name and id of a remedial category, both as strings.
 */
package com.telranix.android.sealink.models;

/** One category tab of the remedial tests (remedial_tab_list). */
public class RemedialCategoryHandler {
    /**
     * Both fields are strings, so compare category ids with equals rather than ==.
     */
    private String category_name, category_id;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
