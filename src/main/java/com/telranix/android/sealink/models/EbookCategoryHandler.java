package com.telranix.android.sealink.models;

/** One e-book set (a tab of the e-book screen) with its books as JSON text. */
public class EbookCategoryHandler {

    /**
     * eBook_list holds the books as one unparsed JSON string. Its getter and setter are spelled
     * differently: getEbook_list and seteBook_list.
     */
    private String category_id, category_name, eBook_list;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getEbook_list() {
        return eBook_list;
    }

    public void seteBook_list(String eBook_list) {
        this.eBook_list = eBook_list;
    }
}
