/*
 * Carries one test listing as a mutable bean that callers fill through setters and read through
 * getters, with no logic between them. Numeric-looking values such as total_ques, time and marks
 * are kept as Strings, so callers must parse them and handle null or non-numeric text themselves.
 * Flags and counts like attempted, isMock and section_count are ints.
 */
package com.telranix.android.sealink.models;

public class TestsHandler {
    /**
     * All ten Strings are declared in one statement with package-private access, so same-package
     * code can reach them without the accessors.
     */
    String url,cat_id,cat_name,start_date,test_id,test_name,total_ques,time,marks,ttakenid;
    /**
     * lang starts at 1 rather than 0, so getLang returns 1 until setLang is called; the other ints
     * default to 0.
     */
    int lang=1,attempted,isMock,handle,section_count,is_header;

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public int getSection_count() {
        return section_count;
    }

    public void setSection_count(int section_count) {
        this.section_count = section_count;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getLang() {
        return lang;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }
    /**
     * Only url gets a value here: it becomes the empty string, while every other String field
     * stays null until its setter runs.
     */
    public TestsHandler() {
        url="";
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

    public String getTotal_ques() {
        return total_ques;
    }

    public void setTotal_ques(String total_ques) {
        this.total_ques = total_ques;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
}
