/*
 * Holds a test-list response made of a success code, a type string and a list of TestData rows.
 * The outer class can be built empty or with all three values in one call, and it has setters.
 * TestData has only getters, so its fields stay 0 or null unless something writes the private
 * fields directly.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes;

import java.util.List;

public class Topics_DataModel {

    private int success;

    private String type;

    private List<TestData> data;

    public Topics_DataModel() {
    }

    /**
     * Stores the given list reference as it is, so a null data argument makes getData return null.
     */
    public Topics_DataModel(int success, String type, List<TestData> data) {
        this.success = success;
        this.type = type;
        this.data = data;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TestData> getData() {
        return data;
    }

    public void setData(List<TestData> data) {
        this.data = data;
    }

    public static class TestData {
        /**
         * section_count, is_header, handle, lang, attempted and isMock are ints, while total_ques,
         * time and marks are Strings that a caller has to parse before using them as numbers.
         */
        private int section_count;
        private int is_header;

        private String cat_id;

        private String cat_name;

        private String test_id;

        private String test_name;

        private String total_ques;

        private String time;

        private String marks;

        private String ttakenid;

        private String link;

        private String analysis_link;

        private String start_date;

        private int handle;

        private int lang;

        private int attempted;

        /**
         * Unlike the other fields this one is camelCase, so its stored name is isMock rather than
         * a snake_case form.
         */
        private int isMock;


        public String getAnalysisLink() {
            return analysis_link;
        }

        public int getIsHeader() {
            return is_header;
        }

        public String getCatId() {
            return cat_id;
        }

        public String getCatName() {
            return cat_name;
        }

        public String getTestId() {
            return test_id;
        }

        public String getTestName() {
            return test_name;
        }

        /**
         * The getter's name differs from its field, total_ques.
         */
        public String getTotalQuestions() {
            return total_ques;
        }

        public String getTime() {
            return time;
        }

        public String getMarks() {
            return marks;
        }

        public String getTtakenid() {
            return ttakenid;
        }

        public int getHandle() {
            return handle;
        }

        public String getLink() {
            return link;
        }

        public int getLang() {
            return lang;
        }

        public int getAttempted() {
            return attempted;
        }

        public int getIsMock() {
            return isMock;
        }

        public int getSectionCount() {
            return section_count;
        }

        public String getStartDate() {
            return start_date;
        }

    }
}
