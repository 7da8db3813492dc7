/*
 * Holds one assigned course: its ids, name, access type, a date kept as unparsed text, and an int
 * status that callers branch on.
 */
package com.telranix.android.sealink.models;

/** One course assigned to the student (get_course): status 0 open, 1 upcoming, 2 expired. */
public class AssignedCoursesHandler {

    private String course_id;
    private String client_id;
    private String cat_id;
    private String course_name;
    private String allow_type;
    private String date;
    /**
     * An int field starts at 0, so a handler whose status is never set reads as open, not as
     * expired.
     */
    private int status;

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setAllow_type(String allow_type) {
        this.allow_type = allow_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
