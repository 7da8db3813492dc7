/*
 * Holds one leave request: batch name, from and to dates, reason, and its status as both text and
 * an int. It also keeps a month name, which a list can use to group or label rows.
 */
package com.telranix.android.sealink.models;

public class LeaveStatusBean {

    String batch_name;
    String fromdate;
    String todate;
    /**
     * The status text and statusVal are set on their own, and nothing here keeps them in step, so
     * whoever fills this bean must set both to match.
     */
    String status;
    String reason;
    /**
     * statusVal starts at 0 until it is set, so an unfilled bean has status value 0.
     */
    int statusVal;
    String monthName;

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getFromdate() {
        return fromdate;
    }

    /**
     * The from and to dates are unparsed strings, and no check here makes sure fromdate comes
     * before todate.
     */
    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getStatusVal() {
        return statusVal;
    }

    public void setStatusVal(int statusVal) {
        this.statusVal = statusVal;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
