/*
 * Describes one test entry assigned to the user, with identifiers, name, score, dates and status
 * as strings plus int flags and counts. The constructor seeds tTakenId with "0" and lang with 1,
 * every other field starts null or 0, and the accessors store and return values unchanged.
 * Serializable lets the whole object go through Java serialization, and every field is a String or
 * int, so none of them blocks it.
 */
package com.telranix.android.sealink.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it, and copies serialized before the change then fail to
 * read back.
 */
public class MyAssignedTestsHandler implements Serializable{
    /**
     * Scores, question counts, dates and ids are kept as strings, so no numeric check happens
     * here.
     */
    String testName, testId, score, numQues, assignedDate, tTakenId, time, type, status, cat_id, analysis_link, testDate, categoryName;
    /**
     * These start at 0 until set; isHandle returns handle as an int despite its boolean-style
     * name.
     */
    int visibility, dwnload_tests, sectionCount,  isMock, handle, is_header;
    int lang;

    public MyAssignedTestsHandler(){
        // Starting at "0" rather than null means gettTakenId returns a string even for an entry
        // whose taken id was never set.
        tTakenId = "0";
        // The language code defaults to 1 until setLang overrides it.
        lang = 1;
    }

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int isHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * startDate is declared here beside its getter but is an ordinary instance field, null until
     * setStartDate runs.
     */
    String startDate;
    public String getStartDate() {
        return startDate;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setDwnload_tests(int dwnload_tests) {
        this.dwnload_tests = dwnload_tests;
    }

    public int getDwnload_tests() {
        return dwnload_tests;
    }

    public void settTakenId(String tTakenId) {
        this.tTakenId = tTakenId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setNumQues(String numQues) {
        this.numQues = numQues;
    }

    public void setAssignedDate(String assignedDate) {
        this.assignedDate = assignedDate;
    }

    public String gettTakenId() {
        return tTakenId;
    }

    public String getTime() {
        return time;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestId() {
        return testId;
    }

    public String getScore() {
        return score;
    }

    public String getNumQues() {
        return numQues;
    }

    public String getAssignedDate() {
        return assignedDate;
    }
}
