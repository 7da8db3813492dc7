/*
 * Mutable sub-category holder. All four values have setters, but only sub_id and sub_cat_name can
 * be read back, so sub_cat_id and refer_id are write-only in this class.
 */
package com.telranix.android.sealink.taran.new_category_design_1.bean;

/** One sub-category chip of an exam level on the category screen. */
public class New_SubCatHandler {
    private String sub_id;
    private String sub_cat_name;
    private String sub_cat_id;
    private String refer_id;

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public void setRefer_id(String refer_id) {
        this.refer_id = refer_id;
    }
}
