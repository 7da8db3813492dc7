/*
 * Holds a subcategory name and an int id; the name is written through setSubcatlName and read
 * through getSubcatName, so callers must use those exact spellings.
 */
package com.telranix.android.sealink.models;

public class ExamLevelSubcatHandler {

    String subcat_name;
    int subcat_id;

    public String getSubcatName() {
        return subcat_name;
    }

    public void setSubcatlName(String subcat_name) {
        this.subcat_name = subcat_name;
    }

    public int getSubcatId() {
        return subcat_id;
    }

    public void setSubcatId(int subcat_id) {
        this.subcat_id = subcat_id;
    }

}
