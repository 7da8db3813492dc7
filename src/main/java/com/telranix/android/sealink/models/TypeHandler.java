package com.telranix.android.sealink.models;

/** One kind of assigned material (tests, videos, PDFs) of the type list. */
public class TypeHandler {
    /**
     * id reads 0 until set. type is the label text.
     */
    int id;
    String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
