package com.telranix.android.sealink.fragments.new_test_ppt;

/** A topic name of a subject for the topic spinner of "Request PPT". */
public class PPTTopicNameBean {
    /**
     * Defaults to an empty string rather than null.
     */
    String topic_name = "";

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }
}
