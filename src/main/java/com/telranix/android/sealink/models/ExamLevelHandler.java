/*
 * Carries one exam level's name and id as strings plus two int counters, total tests and attempted
 * tests, each set and read through plain accessors with no cross-check between them.
 */
package com.telranix.android.sealink.models;

public class ExamLevelHandler  {

    String exam_lvl_name, exam_lvl_id;
    /**
     * Both counts start at 0, and nothing here keeps total_attempted at or below total_tests.
     */
    int total_tests, total_attempted;

    public String getExamLvlName() {
        return exam_lvl_name;
    }

    public void setExamLvlName(String exam_lvl_name) {
        this.exam_lvl_name = exam_lvl_name;
    }

    public String getExamLvlId() {
        return exam_lvl_id;
    }

    public void setExamLvlId(String exam_lvl_id) {
        this.exam_lvl_id = exam_lvl_id;
    }

    public int getTotalTests() {
        return total_tests;
    }

    public void setTotalTests(int total_tests) {
        this.total_tests = total_tests;
    }

    public int getTotalAttemptedTests() {
        return total_attempted;
    }

    public void setTotalAttemptedTests(int total_attempted) {
        this.total_attempted = total_attempted;
    }

}
