/*
 * Plain holder for one fee entry: amount, date and status, all strings. Any formatting or summing
 * of amounts is left to the code that reads them.
 */
package com.telranix.android.sealink.userprofile.bean;

public class ProfileFeeHandler {

    String amount;
    String date;
    String status;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
