/*
 * Holds one written test's identifiers, its upload and test status, and its scheduled day and
 * month, all as plain strings. Because it is Serializable, a whole instance can travel as an
 * Intent or Bundle extra, and every non-transient field goes with it.
 */
package com.telranix.android.sealink.model;

import java.io.Serializable;

/** A written (subjective) test whose answer sheets are uploaded. */
public class WritingTestBean implements Serializable {

    private String test_id;
    private String test_name;
    /**
     * A test's id and the id of one taking of it are kept apart, so several takings of one test
     * can each hold their own upload state.
     */
    private String test_taken_id;
    private String upload_status;
    private String paper_lot_id;
    private String order_id;
    private String product_id;
    private String test_status;
    /**
     * Day and month are stored as separate unparsed strings with no year, so this class does not
     * check, order or compare dates.
     */
    private String schedule_day;
    private String schedule_month;

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public void setTest_taken_id(String test_taken_id) {
        this.test_taken_id = test_taken_id;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }

    public String getPaper_lot_id() {
        return paper_lot_id;
    }

    public void setPaper_lot_id(String paper_lot_id) {
        this.paper_lot_id = paper_lot_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setTest_status(String test_status) {
        this.test_status = test_status;
    }

    public void setSchedule_day(String schedule_day) {
        this.schedule_day = schedule_day;
    }

    public void setSchedule_month(String schedule_month) {
        this.schedule_month = schedule_month;
    }
}
