package com.telranix.android.sealink.fragments.new_test_ppt;

/** A class of the chosen topic that the student missed, with the state of the PPT request (0 none, 1 requested, 2 accepted, 3 rejected). */
public class Missed_Topic {
    /**
     * Defaults to empty strings, so the getters return null only after a setter was given null.
     */
    String topic_name = "", date = "", topic_id = "";
    /**
     * Defaults to 0, which the adapter shows as not yet requested.
     */
    int request_ppt;

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public int getRequest_ppt() {
        return request_ppt;
    }

    public void setRequest_ppt(int request_ppt) {
        this.request_ppt = request_ppt;
    }
}
