/*
 * Pairs a sub-course name with its id, both strings stored and returned unchanged, so an id such
 * as "12" is never parsed or checked here.
 */
package com.telranix.android.sealink.models;

public class SubCoursesHandler {

    String sub_course_name, sub_course_id;

    public String getSub_course_name() {
        return sub_course_name;
    }

    public void setSub_course_name(String sub_course_name) {
        this.sub_course_name = sub_course_name;
    }

    public String getSub_course_id() {
        return sub_course_id;
    }

    public void setSub_course_id(String sub_course_id) {
        this.sub_course_id = sub_course_id;
    }

}
