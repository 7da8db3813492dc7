/*
 * Holds one test row for a search result list, mixing data about the test (name, id, counts,
 * rating, comments, analysis link, lock type, dates) with view state such as progress, the
 * downloaded flag and the visibility of the progress bar, download control and action button.
 * Counts and ratings are strings, while flags and numeric view values are ints. The constructor
 * clears three of the view booleans, and every accessor stores or returns a field unchanged.
 */
package com.telranix.android.sealink.models;

public class SearchResultDataSet {
    /**
     * totalQuestions is written by both setTotalQuestions and setTotalQues, and totalComments is
     * read by both getTotalComments and getComments, so either name in a pair reaches the same
     * field.
     */
    String  name, testId, totalQuestions, totalTime, rating, totalComments, totalAttempts, analysis_link,
            ttaken, lock_type, actionBtnText, testDate;
    /**
     * All these ints start at 0; the field Language is capitalized but is reached through
     * getLanguage and setLanguage.
     */
    int handle, ratingColor, isAttempt, progress, isMock, Language, is_header, sectionCount, playAsChallenge;
    /**
     * The = false initializer applies only to action_btn_visibility; the other three get Java's
     * default false and the constructor sets them false again, so all four begin false.
     */
    boolean dataDownloaded, processBarViisibility, downloadVisibility, action_btn_visibility = false;
    /**
     * challengeId starts empty rather than null, so getChallengeId returns a string unless a
     * caller passes null to the setter.
     */
    String challengeId = "";

    /**
     * Sets the download and progress-bar flags to their off state before any setter runs.
     */
    public SearchResultDataSet(){
        dataDownloaded = false;
        processBarViisibility = false;
        downloadVisibility = false;
    }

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

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public int getLanguage() {
        return Language;
    }

    public void setLanguage(int language) {
        this.Language = language;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getLock_type() {
        return lock_type;
    }

    public int getIsAttempt() {
        return isAttempt;
    }

    public String getTotalComments() {
        return totalComments;
    }

    /**
     * ttaken is only stored and returned; nothing in this class ties it to isAttempt.
     */
    public void setTtaken(String ttaken) {
        this.ttaken = ttaken;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setLock_type(String lock_type) {
        this.lock_type = lock_type;
    }

    public void setIsAttempt(int isAttempt) {
        this.isAttempt = isAttempt;
    }

    public String getTtaken() {
        return ttaken;
    }

    public void setTestName(String name) {
        this.name = name;
    }

    public void setRatingColor(int ratingColor) {
        this.ratingColor = ratingColor;
    }

    public void setTotalAttempts(String totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    /**
     * Writes the same field as setTotalQuestions, so whichever of the two runs last wins.
     */
    public void setTotalQues(String totalQues) {
        this.totalQuestions = totalQues;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTestName() {
        return name;
    }

    public String getTotalQuestions() {
        return totalQuestions;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Returns the same value as getTotalComments.
     */
    public String getComments() {
        return totalComments;
    }

    public String getTestId() {
        return testId;
    }

    public String getTotalAttempts() {
        return totalAttempts;
    }

    public int getRatingColor() {
        return ratingColor;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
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
     * progress is an int with no range clamp here; whatever the caller passes, such as 150 or -1,
     * is returned as is.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDataDownloaded() {
        return dataDownloaded;
    }

    public void setDataDownloaded(boolean dataDownloaded) {
        this.dataDownloaded = dataDownloaded;
    }
    public String getActionBtnText() {
        return actionBtnText;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    /**
     * Like getDownloadVisibility below, this boolean getter uses the get prefix rather than is,
     * and it shares its spelling with its setter.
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

}
