/*
 * Plain holder for one course entry: course name, batch name and end date, all strings. The
 * setters store values as given, with no conversion or checks.
 */
package com.telranix.android.sealink.userprofile.bean;

public class ProfileCourseHandler {

    String course_name;
    String batch_name;
    String end_date;

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
