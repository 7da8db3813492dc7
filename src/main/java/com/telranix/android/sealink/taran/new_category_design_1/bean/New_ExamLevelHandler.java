/*
 * Holds a list of ExamLevel entries together with a rating String, where each ExamLevel gives a
 * level an id, a name and a Hindi name. Both classes are plain mutable holders whose getters
 * return the stored references directly, so changing the returned list changes the holder's own
 * list.
 */
package com.telranix.android.sealink.taran.new_category_design_1.bean;

import java.util.ArrayList;

public class New_ExamLevelHandler {

    /**
     * The no-argument constructor leaves this null, so getExam_level returns null until a list is
     * set.
     */
    private ArrayList<ExamLevel> exam_level;
    private String rating;

    public New_ExamLevelHandler() {
    }

    public New_ExamLevelHandler(ArrayList<ExamLevel> exam_level, String rating) {
        this.exam_level = exam_level;
        this.rating = rating;
    }

    public ArrayList<ExamLevel> getExam_level() {
        return exam_level;
    }

    public void setExam_level(ArrayList<ExamLevel> exam_level) {
        this.exam_level = exam_level;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public static class ExamLevel{

        private String exam_level_name;
        private String exam_level_id;
        private String exam_level_name_hindi;

        public ExamLevel() {
        }

        /**
         * Arguments come in the order id, name, Hindi name, which differs from the field
         * declaration order. Because all three are Strings, swapped arguments compile without
         * error.
         */
        public ExamLevel(String exam_level_id, String exam_level_name, String exam_level_name_hindi) {
            this.exam_level_name = exam_level_name;
            this.exam_level_id = exam_level_id;
            this.exam_level_name_hindi = exam_level_name_hindi;
        }

        public String getExam_level_name() {
            return exam_level_name;
        }

        public void setExam_level_name(String exam_level_name) {
            this.exam_level_name = exam_level_name;
        }

        public String getExam_level_id() {
            return exam_level_id;
        }

        public void setExam_level_id(String exam_level_id) {
            this.exam_level_id = exam_level_id;
        }

        public String getExam_level_name_hindi() {
            return exam_level_name_hindi;
        }

        public void setExam_level_name_hindi(String exam_level_name_hindi) {
            this.exam_level_name_hindi = exam_level_name_hindi;
        }
    }
}
