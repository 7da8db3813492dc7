/*
 * Holds one topic row with its name, its id, and its test, video and note counts. Plain setters
 * store the values and getters return them unchanged.
 */
package com.telranix.android.sealink.models;

public class TopicsHandler {
    /**
     * The counts are Strings, not ints, so callers must parse them and handle null, which is what
     * any field that was never set holds.
     */
    String topic_name,test_count,video_count,note_count,topic_id;

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getTest_count() {
        return test_count;
    }

    public void setTest_count(String test_count) {
        this.test_count = test_count;
    }

    public String getVideo_count() {
        return video_count;
    }

    public void setVideo_count(String video_count) {
        this.video_count = video_count;
    }

    public String getNote_count() {
        return note_count;
    }

    public void setNote_count(String note_count) {
        this.note_count = note_count;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }
}
