/*
 * Holds one batch from the attendance response: its name, its id (matched against the requested
 * batch) and data, a raw string parsed again into day records.
 */
package com.telranix.android.sealink.userprofile.bean;

public class ProfileAllAttendanceHandler {

    String batch_name;
    String batch_id;
    String data;

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
