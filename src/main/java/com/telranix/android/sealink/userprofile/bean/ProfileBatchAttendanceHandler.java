/*
 * Holds one day's attendance entry, a status and a date, both kept as the strings read.
 */
package com.telranix.android.sealink.userprofile.bean;

public class ProfileBatchAttendanceHandler {

    String status;
    String date;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
