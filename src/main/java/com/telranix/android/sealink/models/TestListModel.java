/*
 * Holds one test entry as a mutable bean: callers fill it through setters and read it back through
 * getters, and no method validates, derives or links one field to another. It implements
 * Serializable, so a filled instance can go through Java serialization, for example in Android
 * Intent extras or a Bundle. That works because every field is a String, int or boolean. The
 * fields are package-private, so classes in the same package can also read or write them directly,
 * bypassing the accessors.
 */
package com.telranix.android.sealink.models;

import java.io.Serializable;

public class TestListModel implements Serializable {
    /**
     * Strings without an initializer start as null, so getters such as getTestId, getLink or
     * getTestDate return null until their setter runs, and callers must check for that.
     */
    String testId;
    String testName;
    String OnlineOfflineMode;
    /**
     * These four Strings start as the empty string instead of null, so their getters return ""
     * when never set. String methods can then be called on the result without a null check, unless
     * a setter has passed null in.
     */
    String challenge_id = "";
    String actionBtnText;
    String link;
    String analysis_link = "";
    String test_type = "";
    String test_taken_id;
    String q_ids = "";
    String testDate;
    /**
     * Every int field defaults to 0 and is stored exactly as given. Nothing here checks a range or
     * sign, or keeps fields consistent with each other, for example attempted against
     * totalQuestions.
     */
    int totalQuestions;
    int totalTime;
    int unlocked;
    int attempted;
    int playAsChallenge;
    int handle;
    int isMock;
    int language;
    int progress;
    int sectionCount;
    int is_header;
    /**
     * All four boolean flags start false, so download and visibility state read as off until a
     * setter changes them.
     */
    boolean dataDownloaded = false;
    boolean action_btn_visibility;
    boolean processBarViisibility = false;
    boolean downloadVisibility = false;

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }

    public String getQ_ids() {
        return q_ids;
    }

    public void setQ_ids(String q_ids) {
        this.q_ids = q_ids;
    }

    public String getActionBtnText() {
        return actionBtnText;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    public String getOnlineOfflineMode() {
        return OnlineOfflineMode;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so this plain
     * assignment reaches the field without needing this.
     */
    public void setOnlineOfflineMode(String onlineOfflineMode) {
        OnlineOfflineMode = onlineOfflineMode;
    }



    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isAction_btn_visibility() {
        return action_btn_visibility;
    }

    public void setAction_btn_visibility(boolean action_btn_visibility) {
        this.action_btn_visibility = action_btn_visibility;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The boolean getters here use both get and is prefixes, so callers must use the exact names
     * as they stand.
     */
    public boolean getProcessBarViisibility() {
        return processBarViisibility;
    }

    public void setProcessBarViisibility(boolean processBarViisibility) {
        this.processBarViisibility = processBarViisibility;
    }

    public boolean getDownloadVisibility() {
        return downloadVisibility;
    }

    public void setDownloadVisibility(boolean downloadVisibility) {
        this.downloadVisibility = downloadVisibility;
    }
    public boolean isDataDownloaded() {
        return dataDownloaded;
    }

    public void setDataDownloaded(boolean dataDownloaded) {
        this.dataDownloaded = dataDownloaded;
    }
    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }
    public String getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }


    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getAttempted() {
        return attempted;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public String getTest_taken_id() {
        return test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) {
        this.test_taken_id = test_taken_id;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    /**
     * Progress is stored unchanged; nothing here bounds it, so its scale is whatever the caller
     * uses.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
