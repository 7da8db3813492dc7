/*
 * Holds one topic's id, name, owning sub-course id and its note, test and video counts, all as
 * Strings with plain getters and setters. Because the counts are text, a caller must parse them,
 * for example with Integer.parseInt, before comparing them with zero. A null or non-numeric count
 * makes that parse throw.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes;

public class TopicModel {
    private String note_count;

    private String sub_course_id;

    private String test_count;

    private String topic_id;

    private String topic_name;

    private String video_count;

    public String getNoteCount() {
        return note_count;
    }

    public void setNoteCount(String note_count) {
        this.note_count = note_count;
    }

    public String getSubCourseId() {
        return sub_course_id;
    }

    public void setSubCourseId(String sub_course_id) {
        this.sub_course_id = sub_course_id;
    }

    public String getTestCount() {
        return test_count;
    }

    public void setTestCount(String test_count) {
        this.test_count = test_count;
    }

    public String getTopicId() {
        return topic_id;
    }

    public void setTopicId(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopicName() {
        return topic_name;
    }

    public void setTopicName(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getVideoCount() {
        return video_count;
    }

    public void setVideoCount(String video_count) {
        this.video_count = video_count;
    }
}
