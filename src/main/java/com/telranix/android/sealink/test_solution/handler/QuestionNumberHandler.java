/*
 * Holds a question id and a selected flag for one numbered question. It is Serializable, so
 * instances can be put into an Intent or Bundle as extras.
 */
package com.telranix.android.sealink.test_solution.handler;

import java.io.Serializable;

public class QuestionNumberHandler implements Serializable {

    private boolean isQuestionSelected;
    private String quesId;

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
