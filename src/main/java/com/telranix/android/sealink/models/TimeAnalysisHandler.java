/*
 * Holds one per-question timing row: a topic name, a time kept as a String, a question number, and
 * a saved value kept as an int. All of them are set and read through plain accessors with no
 * checks; the Strings default to null and the ints to 0.
 */
package com.telranix.android.sealink.models;

public class TimeAnalysisHandler {
    String topicNAme;
    String time;
    int queNo;
    int saved;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTopicNAme() {
        return topicNAme;
    }

    public void setTopicNAme(String topicNAme) {
        this.topicNAme = topicNAme;
    }

    public int getQueNo() {
        return queNo;
    }

    public void setQueNo(int queNo) {
        this.queNo = queNo;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }
}
