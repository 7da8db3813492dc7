/*
 * Holds one batch's attendance summary as three strings: batch id, name and percentage.
 * MyProfileJSON.getAttendanceData fills them from the JSON keys of the same names.
 */
package com.telranix.android.sealink.userprofile.bean;

public class ProfileAttendanceHandler {
    String batch_name;
    String percentage;
    String batch_id;

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }
}
