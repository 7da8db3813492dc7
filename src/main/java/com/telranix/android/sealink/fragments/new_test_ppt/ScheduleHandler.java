/*
 * Mutable holder for one schedule entry's batch, faculty, session date, topic, presentation and
 * test fields. Each field has a getter and setter pair that stores and returns the value
 * unchanged, with no validation and no derived values.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

public class ScheduleHandler {
    /**
     * If an entry is never populated, getActive and getRating_alert return 0 and every String
     * getter returns null.
     */
    int active, rating_alert;
    /**
     * The fields are package-private, so classes in this package can read or write them directly
     * without going through the setters.
     */
    String batch_id, batch_name, faculty_id, faculty_name, session_date;
    /**
     * Topic, Schedule_day and Schedule_month start with a capital letter. Their setters therefore
     * assign without "this", because the lower-case parameter names do not shadow them.
     */
    String Topic;
    String Schedule_day;
    String Schedule_month;
    String embedid;
    String due_date;
    String teacherid;
    String ppt_name;
    String ppt_id;
    String test_name;
    String topic_id;
    String faculty_img;
    String pptlink;

    public String getPptlink() {
        return pptlink;
    }

    public void setPptlink(String pptlink) {
        this.pptlink = pptlink;
    }
    public String getFaculty_img() {
        return faculty_img;
    }

    public void setFaculty_img(String faculty_img) {
        this.faculty_img = faculty_img;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getPpt_id() {
        return ppt_id;
    }

    public void setPpt_id(String ppt_id) {
        this.ppt_id = ppt_id;
    }

    public String getPpt_name() {
        return ppt_name;
    }

    public void setPpt_name(String ppt_name) {
        this.ppt_name = ppt_name;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }


    /**
     * due_date and session_date are held as plain strings, so no date parsing or format check
     * happens here.
     */
    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getEmbedid() {
        return embedid;
    }

    public void setEmbedid(String embedid) {
        this.embedid = embedid;
    }

    public String getTopic() {
        return Topic;
    }

    public void setTopic(String topic) {
        Topic = topic;
    }

    public String getSchedule_day() {
        return Schedule_day;
    }

    public void setSchedule_day(String schedule_day) {
        Schedule_day = schedule_day;
    }

    public String getSchedule_month() {
        return Schedule_month;
    }

    public void setSchedule_month(String schedule_month) {
        Schedule_month = schedule_month;
    }

    public String getSession_date() {
        return session_date;
    }

    public void setSession_date(String session_date) {
        this.session_date = session_date;
    }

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

    public String getFaculty_id() {
        return faculty_id;
    }

    public void setFaculty_id(String faculty_id) {
        this.faculty_id = faculty_id;
    }

    public String getFaculty_name() {
        return faculty_name;
    }

    public void setFaculty_name(String faculty_name) {
        this.faculty_name = faculty_name;
    }

    /**
     * Plain int accessors; any value, including a negative one, is stored as given.
     */
    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getRating_alert() {
        return rating_alert;
    }

    public void setRating_alert(int rating_alert) {
        this.rating_alert = rating_alert;
    }


}
