/*
 * Plain holder for a section's counters (not_visited, mark_as_review, mark_ans_review,
 * not_answered, answered, not_answer_string), plus a section name, an attempt string and an image
 * resource id. No logic links the fields; callers set and read each one on its own.
 */
package com.telranix.android.sealink.testplatform;

public class SaveCurrentState {

	/**
	 * Package-private int counters start at 0 until set.
	 */
	int not_visited, mark_as_review,
			mark_ans_review, not_answered;
	/**
	 * Both strings start empty rather than null, so the getters return "" before any setter runs.
	 */
	private String section="", attempt="";
	/**
	 * 0 is never a valid Android resource id, so it stands for "no image set".
	 */
	private int resId=0;
	int answered;
	public int getNot_answer_string() {
		return not_answer_string;
	}

	public void setNot_answer_string(int not_answer_string) {
		this.not_answer_string = not_answer_string;
	}

	int not_answer_string;
	
	public int getNot_answered() {
		return not_answered;
	}
	
	public void setNot_answered(int not_answered) {
		this.not_answered = not_answered;
	}
	
	public int getAnswered() {
		return answered;
	}

	public void setAnswered(int answered) {
		this.answered = answered;
	}
	
	public int getNot_visited() {
		return not_visited;
	}
	public void setNot_visited(int not_visited) {
		this.not_visited = not_visited;
	}
	public int getMark_as_review() {
		return mark_as_review;
	}
	public void setMark_as_review(int mark_as_review) {
		this.mark_as_review = mark_as_review;
	}
	public int getMark_ans_review() {
		return mark_ans_review;
	}
	public void setMark_ans_review(int mark_ans_review) {
		this.mark_ans_review = mark_ans_review;
	}
	
	public void setSectionName(String section){
		this.section = section;
	}
	public String getSectionName(){
		return section;
	}

	public void setAttempt(String attempt) {
		this.attempt = attempt;
	}
	public String getAttempt() {
		return attempt;
	}

	public void setImage(int resId) {
		this.resId = resId;
	}
	public int getImage() {
		return resId;
	}
}
