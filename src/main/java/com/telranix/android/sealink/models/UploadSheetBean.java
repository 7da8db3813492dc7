/*
 * Describes one uploaded answer-sheet record with lot, user, teacher, test, order, product,
 * status, sheet number and image fields. All of them are private Strings reached only through
 * getters and setters that store and return values unchanged. It implements Serializable, so a
 * filled record can pass through Java serialization such as Android Intent extras. Every field
 * starts null until its setter runs.
 */
package com.telranix.android.sealink.models;

import java.io.Serializable;

public class UploadSheetBean implements Serializable {

    private String paper_lot_id;
    private String User_id;
    private String Teacher_id;
    private String TestId;
    private String upload_status;
    private String test_status;
    private String order_id;
    private String product_id;
    private String paper_proceed;
    private String SheetNumber;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Declared below its accessors; Java allows members in any order, so the getter and setter
     * above still refer to this field.
     */
    private String image_url;

    public String getPaper_proceed() {
        return paper_proceed;
    }

    public void setPaper_proceed(String paper_proceed) {
        this.paper_proceed = paper_proceed;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTest_status() {
        return test_status;
    }

    public void setTest_status(String test_status) {
        this.test_status = test_status;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }



    public String getUser_id() {
        return User_id;
    }

    /**
     * The fields whose names start with a capital letter differ from the lowercase parameters, so
     * these setters assign them without this.
     */
    public void setUser_id(String user_id) {
        User_id = user_id;
    }

    public String getTeacher_id() {
        return Teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        Teacher_id = teacher_id;
    }

    public String getPaper_lot_id() {
        return paper_lot_id;
    }

    public void setPaper_lot_id(String paper_lot_id) {
        this.paper_lot_id = paper_lot_id;
    }

    public String getTestId() {
        return TestId;
    }

    public void setTestId(String testId) {
        TestId = testId;
    }

    public String getSheetNumber() {
        return SheetNumber;
    }

    public void setSheetNumber(String sheetNumber) {
        SheetNumber = sheetNumber;
    }
}
