/*
 * Stores a month name, a percentage kept as text and a message string, each passed through its
 * setter and getter unchanged; the percentage is never parsed here, so it keeps whatever format
 * the setter received.
 */
package com.telranix.android.sealink.models;

public class MonthlyAttendanceHandler {

    String month_name, percentage, msg;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setMonth_name(String month_name) {
        this.month_name = month_name;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getMonth_name() {
        return month_name;
    }
}
