package com.telranix.android.sealink.fragments.new_test_ppt;

/** A batch of the student (with the raw JSON of its subjects) for the batch spinner of "Request PPT". */
public class PPTTopicBean {
    /**
     * fullJson holds the batch's subjects as one raw JSON string. Every field defaults to an empty
     * string.
     */
    String batch_id = "", batch_name = "", fullJson = "";

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getFullJson() {
        return fullJson;
    }

    public void setFullJson(String fullJson) {
        this.fullJson = fullJson;
    }
}
