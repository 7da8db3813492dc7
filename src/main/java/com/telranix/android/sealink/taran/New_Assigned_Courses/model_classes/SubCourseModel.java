/*
 * Stores a sub-course's id, name and topic list as a standalone type. Its nested TopicData carries
 * each topic's id, name, owning sub-course id and its note, test and video counts. The field set
 * matches CourseModel.CourseData.SubCourse, but the class is distinct, so values move between the
 * two only by copying. The accessors do no checking: the list is null and the counts are 0 until
 * set.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes;

import java.util.List;

public class SubCourseModel {
    private String sub_course_id;

    private String sub_course_name;

    private List<TopicData> topic_data;

    public String getSubCourseId() {
        return sub_course_id;
    }

    public void setSubCourseId(String sub_course_id) {
        this.sub_course_id = sub_course_id;
    }

    public String getSubCourseName() {
        return sub_course_name;
    }

    public void setSubCourseName(String sub_course_name) {
        this.sub_course_name = sub_course_name;
    }

    public List<TopicData> getTopicData() {
        return topic_data;
    }

    public void setTopicData(List<TopicData> topic_data) {
        this.topic_data = topic_data;
    }

    /**
     * The counts are plain ints with unchecked setters, so any value, including a negative one, is
     * stored as given.
     */
    public static class TopicData {
        private int note_count;

        private String sub_course_id;

        private int test_count;

        private String topic_id;

        private String topic_name;

        private int video_count;

        public int getNoteCount() {
            return note_count;
        }

        public void setNoteCount(int note_count) {
            this.note_count = note_count;
        }

        public String getSubCourseId() {
            return sub_course_id;
        }

        public void setSubCourseId(String sub_course_id) {
            this.sub_course_id = sub_course_id;
        }

        public int getTestCount() {
            return test_count;
        }

        public void setTestCount(int test_count) {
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

        public int getVideoCount() {
            return video_count;
        }

        public void setVideoCount(int video_count) {
            this.video_count = video_count;
        }
    }
}
