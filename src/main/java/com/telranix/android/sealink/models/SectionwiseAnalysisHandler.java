/*
 * Holds one section's row of a test analysis: name, attempts, correct answers, score, section
 * number, time taken and question count, all as strings. Each setter stores its argument and the
 * matching getter returns it unchanged, so any number formatting or arithmetic on these values is
 * left to the code that reads them.
 */
package com.telranix.android.sealink.models;

public class SectionwiseAnalysisHandler {

    /**
     * Every field starts null, so a getter called before its setter returns null.
     */
    String sec_name, sec_attempt, sec_correct, sec_score, sec_num,  sec_timetaken, sec_ques;

    public String getSec_name() {
        return sec_name;
    }

    public void setSec_name(String sec_name) {
        this.sec_name = sec_name;
    }

    public String getSec_attempt() {
        return sec_attempt;
    }

    public void setSec_attempt(String sec_attempt) {
        this.sec_attempt = sec_attempt;
    }

    public String getSec_correct() {
        return sec_correct;
    }

    public void setSec_correct(String sec_correct) {
        this.sec_correct = sec_correct;
    }

    public String getSec_score() {
        return sec_score;
    }

    public void setSec_score(String sec_score) {
        this.sec_score = sec_score;
    }


    public String getSec_timetaken() {
        return sec_timetaken;
    }

    public void setSec_timetaken(String sec_timetaken) {
        this.sec_timetaken = sec_timetaken;
    }

    public String getSec_ques() {
        return sec_ques;
    }

    public void setSec_ques(String sec_ques) {
        this.sec_ques = sec_ques;
    }

    public String getSec_num() {
        return sec_num;
    }

    public void setSec_num(String sec_num) {
        this.sec_num = sec_num;
    }
}
