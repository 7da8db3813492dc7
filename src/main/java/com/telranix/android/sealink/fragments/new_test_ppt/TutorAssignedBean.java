/*
 * Holds one assigned-test record as plain fields with getters and setters and no other logic.
 * String fields start empty and int fields start at 0, so an unfilled bean reads as an empty,
 * non-subjective test with status 0. getTest_requested and setTest_requested read and write the
 * same test_request field as getTest_request and setTest_request.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

public class TutorAssignedBean {
    /**
     * Starting these at "" means getters return a non-null string unless a setter is passed null.
     */
    String testid = "", test_name = "" , link = "", added_date = "",category_id = "",cat_name="";
    /**
     * ttakenid of 0 is the value the adapter treats as a test not yet taken.
     */
    int lang, test_request, is_header, handle, ttakenid;
    int test_level;
    int max_score, tot_ques, total_time;
    /**
     * Both are int flags; the adapter checks isSubjectiveTest == 1 on its own row model to choose
     * the subjective layout.
     */
    int isSubjectiveTest,ismock;
    /**
     * The adapter's status values are 2 (active), 0 (hidden) and anything else (upcoming).
     */
    int status;

    public int getTest_level() {
        return test_level;
    }

    public void setTest_level(int test_level) {
        this.test_level = test_level;
    }

    public void setIsSubjectiveTest(int isSubjectiveTest) {
        this.isSubjectiveTest = isSubjectiveTest;
    }

    public void setTest_request(int test_request) {
        this.test_request = test_request;
    }

    public int getIsSubjectiveTest() {
        return isSubjectiveTest;
    }

    public int getTest_request() {
        return test_request;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    /**
     * Alias of getTest_request over the same field.
     */
    public int getTest_requested() {
        return test_request;
    }

    /**
     * Alias of setTest_request, so either setter overwrites the same value.
     */
    public void setTest_requested(int test_requested) {
        this.test_request = test_requested;
    }

    public String getTestid() {
        return testid;
    }

    public void setTestid(String testid) {
        this.testid = testid;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getTtakenid() {
        return ttakenid;
    }

    public void setTtakenid(int ttakenid) {
        this.ttakenid = ttakenid;
    }

    public int getMax_score() {
        return max_score;
    }

    public void setMax_score(int max_score) {
        this.max_score = max_score;
    }

    public int getTot_ques() {
        return tot_ques;
    }

    public void setTot_ques(int tot_ques) {
        this.tot_ques = tot_ques;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getIsmock() {
        return ismock;
    }

    public void setIsmock(int ismock) {
        this.ismock = ismock;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
