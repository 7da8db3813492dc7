/*
 * Pairs a question id with a selected flag, which starts false; setQuestionSelected and
 * isQuestionSelected write and read that flag for one question.
 */
package com.telranix.android.sealink.models;

public class QuestionNumberHandler {
    private String quesId;
    private boolean isQuestionSelected;

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public boolean isQuestionSelected() {
        return isQuestionSelected;
    }

    public void setQuestionSelected(boolean questionSelected) {
        isQuestionSelected = questionSelected;
    }
}
