/*
 * Describes one entry in a remedial test list: test identity, category and subject, weak topics, a
 * date, a site link and lock state as strings, with question count, time, language, mock flag and
 * section count as ints. All accessors copy values in and out unchanged.
 */
package com.telranix.android.sealink.models;

public class RemedialListHandler {
    /**
     * test_id starts as an empty string rather than null, so getTest_id returns a non-null value
     * before setTest_id runs, unless null is passed in later.
     */
    String test_id = "", test_name, category_name, subject_id, weak_topics, date;
    /**
     * handle, is_header and locked are strings in this class, so any check on them compares text,
     * not numbers.
     */
    String handle, is_header, mobile_site_url, locked;
    /**
     * Like test_id, ttakenid starts empty instead of null.
     */
    String ttakenid = "";
    /**
     * These ints all start at 0; lang gets no default of 1 here, unlike the constructors of
     * MyAssignedTestsHandler and TestHistoryHandler.
     */
    int total_questions, total_time, lang, isMock, section_count;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getSection_count() {
        return section_count;
    }

    public void setSection_count(int section_count) {
        this.section_count = section_count;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getWeak_topics() {
        return weak_topics;
    }

    public void setWeak_topics(String weak_topics) {
        this.weak_topics = weak_topics;
    }

    public int getTotal_questions() {
        return total_questions;
    }

    public void setTotal_questions(int total_questions) {
        this.total_questions = total_questions;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getIs_header() {
        return is_header;
    }

    public void setIs_header(String is_header) {
        this.is_header = is_header;
    }

    public String getMobile_site_url() {
        return mobile_site_url;
    }

    public void setMobile_site_url(String mobile_site_url) {
        this.mobile_site_url = mobile_site_url;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }
}
