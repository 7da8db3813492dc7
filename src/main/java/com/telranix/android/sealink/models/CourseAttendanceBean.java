/*
 * Pairs a course name with a double progress value, stored and returned unchanged; progress starts
 * at 0.0 and the name at null until set.
 */
package com.telranix.android.sealink.models;

public class CourseAttendanceBean {

    double progress;
    String CourseName;

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

}
