/*
 * Describes one entry in a test history list. The name, id, score, question count, maximum score,
 * attempt date, time, taken id, url, category, type, phase text and lot id are strings, and
 * handle, header, download status, section count, mock flag and language are ints. The constructor
 * sets lang to 1 and leaves every other field null or 0. Accessors copy values in and out
 * unchanged, so any parsing of the string scores or counts is left to the code that reads them.
 */
package com.telranix.android.sealink.models;

public class TestHistoryHandler {

    /**
     * score, max_score and quesCount are strings, so comparing or dividing them needs parsing
     * first, and nothing here keeps score at or below max_score.
     */
    String testName, testId, score, quesCount, max_score,
            attempted_date, time, testTaken, url, category_id, categoryName;
    /**
     * test_type is the only private field; the rest are package-private and can be reached
     * directly within this package.
     */
    private String test_type;
    String phase_text, lot_id;

    public String getPhase_text() {
        return phase_text;
    }

    public void setPhase_text(String phase_text) {
        this.phase_text = phase_text;
    }

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getTot_ques() {
        return tot_ques;
    }

    public void setTot_ques(String tot_ques) {
        this.tot_ques = tot_ques;
    }

    /**
     * tot_ques is a separate field from quesCount, with its own accessors, so setting one leaves
     * the other unchanged.
     */
    String tot_ques;

    /**
     * Held as a string, not a boolean, so any check against it compares text.
     */
    String isSubjectiveTest;


    public String getIsSubjectiveTest() {
        return isSubjectiveTest;
    }

    public void setIsSubjectiveTest(String isSubjectiveTest) {
        this.isSubjectiveTest = isSubjectiveTest;
    }

    /**
     * All of these start at 0 except lang, which the constructor sets.
     */
    int handle, is_header, dwnloadStatus, sectionCount, isMock, lang;


    public TestHistoryHandler(){
        // The language code defaults to 1, so an entry built without setLang still carries that
        // value.
        lang = 1;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setDwnloadStatus(int dwnloadStatus) {
        this.dwnloadStatus = dwnloadStatus;
    }

    public int getDwnloadStatus() {
        return dwnloadStatus;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTestTaken(String testTaken) {
        this.testTaken = testTaken;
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

    public void setQuesCount(String quesCount) {
        this.quesCount = quesCount;
    }

    public void setMax_score(String max_score) {
        this.max_score = max_score;
    }

    public void setAttempted_date(String attempted_date) {
        this.attempted_date = attempted_date;
    }

    public String getTime() {
        return time;
    }

    public String getTestTaken() {
        return testTaken;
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

    public String getQuesCount() {
        return quesCount;
    }

    public String getMax_score() {
        return max_score;
    }

    public String getAttempted_date() {
        return attempted_date;
    }

    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }
}
