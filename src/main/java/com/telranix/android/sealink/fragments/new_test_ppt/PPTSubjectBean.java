package com.telranix.android.sealink.fragments.new_test_ppt;

/** A subject of a batch, with the raw JSON of its topics, for the subject spinner of "Request PPT". */
public class PPTSubjectBean {
    /**
     * fullTopicJson holds the topics as one raw JSON string. Every field defaults to an empty
     * string.
     */
    String subject_id = "", subject_name = "", fullTopicJson = "";

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getFullTopicJson() {
        return fullTopicJson;
    }

    public void setFullTopicJson(String fullTopicJson) {
        this.fullTopicJson = fullTopicJson;
    }
}
