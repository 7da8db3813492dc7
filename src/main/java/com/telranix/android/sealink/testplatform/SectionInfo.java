/*
 * Plain holder of one section's settings, all kept as strings: question count, marks for a correct
 * answer, negative marks, name and time. Nothing here parses or validates the values.
 */
package com.telranix.android.sealink.testplatform;

public class SectionInfo {
	/**
	 * Fields stay null until set, unlike the empty-string defaults in SaveCurrentState.
	 */
	String quesCount, correctMark, negativeMark, name, secTime;

	public String getSecTime() {
		return secTime;
	}

	public void setSecTime(String secTime) {
		this.secTime = secTime;
	}
	public String getSectionName(){
		return name;
	}
	public void setSectionName(String name){
		this.name = name;
	}
	public String getQuesCount() {
		return quesCount;
	}
	public void setQuesCount(String quesCount) {
		this.quesCount = quesCount;
	}
	public String getCorrectMark() {
		return correctMark;
	}
	public void setCorrectMark(String correctMark) {
		this.correctMark = correctMark;
	}
	public String getNegativeMark() {
		return negativeMark;
	}
	public void setNegativeMark(String negativeMark) {
		this.negativeMark = negativeMark;
	}
}
