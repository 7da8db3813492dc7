/*
 * Holds a nested course response on three levels: an outer object with a success code, a message
 * and a list of courses. Each course carries its sub-courses, and each sub-course carries its
 * topics with their note, test and video counts. The types are plain holders with getters and
 * setters and no logic, so nothing checks or fills the values. int fields start at 0, and String
 * and list fields start at null until set. Fields use snake_case names while their accessors use
 * camelCase, so renaming a field and renaming its accessor are separate changes.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes;

import java.util.List;

public class CourseModel {

    private int success;

    private String message;

    /**
     * Stays null until setData is called; getData then returns null rather than an empty list, so
     * callers that iterate it must check first.
     */
    private List<CourseData> data;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CourseData> getData() {
        return data;
    }

    public void setData(List<CourseData> data) {
        this.data = data;
    }

    /**
     * One course entry; its ids, name, allow_type and date are Strings, and only status is an int.
     */
    public static class CourseData {

        private String course_id;

        private String client_id;

        private String cat_id;

        private String course_name;

        private String allow_type;

        private String date;

        private int status;

        /**
         * The field is named subcourse while its accessors are getSubCourses and setSubCourses.
         */
        private List<SubCourse> subcourse;

        public String getCourseId() {
            return course_id;
        }

        public void setCourseId(String course_id) {
            this.course_id = course_id;
        }

        public String getClientId() {
            return client_id;
        }

        public void setClientId(String client_id) {
            this.client_id = client_id;
        }

        public String getCatId() {
            return cat_id;
        }

        public void setCatId(String cat_id) {
            this.cat_id = cat_id;
        }

        public String getCourseName() {
            return course_name;
        }

        public void setCourseName(String course_name) {
            this.course_name = course_name;
        }

        public String getAllowType() {
            return allow_type;
        }

        public void setAllowType(String allow_type) {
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

        public List<SubCourse> getSubCourses() {
            return subcourse;
        }

        public void setSubCourses(List<SubCourse> subCourse) {
            this.subcourse = subCourse;
        }

        /**
         * Has the same fields as the top-level SubCourseModel but is a separate type, so values
         * pass between the two only by copying.
         */
        public static class SubCourse {
            private String sub_course_id;

            private String sub_course_name;

            private List<TopicData> topic_data;


            public String getSubCourseName() {
                return sub_course_name;
            }

            public void setSubCourseName(String sub_course_name) {
                this.sub_course_name = sub_course_name;
            }

            public String getSubCourseId() {
                return sub_course_id;
            }

            public void setSubCourseId(String sub_course_id) {
                this.sub_course_id = sub_course_id;
            }

            public List<TopicData> getTopicData() {
                return topic_data;
            }

            public void setTopicData(List<TopicData> topic_data) {
                this.topic_data = topic_data;
            }

            /**
             * The counts are ints here, while TopicModel holds the same counts as Strings;
             * sub_course_id repeats the parent's id, but nothing in these classes checks that the
             * two match.
             */
            public static class TopicData {
                private int note_count;

                private String sub_course_id;

                private int test_count;

                private String topic_id;

                private String topic_name;

                private int video_count;

                public String getTopicName() {
                    return topic_name;
                }

                public void setTopicName(String topic_name) {
                    this.topic_name = topic_name;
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

                public int getVideoCount() {
                    return video_count;
                }

                public void setVideoCount(int video_count) {
                    this.video_count = video_count;
                }

                public int getNoteCount() {
                    return note_count;
                }

                public void setNoteCount(int note_count) {
                    this.note_count = note_count;
                }

                public String getTopicId() {
                    return topic_id;
                }

                public void setTopicId(String topic_id) {
                    this.topic_id = topic_id;
                }


            }
        }
    }
}
