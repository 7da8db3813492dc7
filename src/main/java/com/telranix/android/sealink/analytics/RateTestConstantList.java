/*
 * Builds fixed lists of feedback options for ratings of 3, 4 and 5, with a mock and a non-mock
 * variant for each. Each option is a new unchecked RateTestHandler carrying its text, rating and
 * mock flag. Every call creates new objects, so a caller can tick options without affecting later
 * calls. Ids are unique across all six lists and run from 8 to 29.
 */
package com.telranix.android.sealink.analytics;

import com.telranix.android.sealink.models.RateTestHandler;

import java.util.ArrayList;
import java.util.List;

public class RateTestConstantList {

  /**
   * Mock lists set is_mock to 1 and take the lower id of each pair of neighbouring ranges; here
   * that is 8 to 11, against 12 to 15 for the non-mock list.
   */
  public static List<RateTestHandler> getMockRatingThree() {
    List<RateTestHandler> m3 = new ArrayList<>();
    m3.add(addHandler(8, "Irrelevant Test Pattern/Question Type", 3, 1));
    m3.add(addHandler(9, "User Interface does not match official", 3, 1));
    m3.add(addHandler(10, "Errors in Questions", 3, 1));
    m3.add(addHandler(11, "Technical Issues", 3, 1));
    return m3;
  }

  public static List<RateTestHandler> getRatingThree() {
    List<RateTestHandler> m3 = new ArrayList<>();
    m3.add(addHandler(12, "Irrelevant Test Pattern/Question Type", 3, 0));
    m3.add(addHandler(13, "User Interface Not Friendly", 3, 0));
    m3.add(addHandler(14, "Errors in Questions", 3, 0));
    m3.add(addHandler(15, "Technical Issues", 3, 0));
    return m3;
  }

  public static List<RateTestHandler> getMockRatingFour() {
    List<RateTestHandler> m4 = new ArrayList<>();
    m4.add(addHandler(16, "Test Pattern/Question Types need updating", 4, 1));
    m4.add(addHandler(17, "User Interface does not exactly match official", 4, 1));
    m4.add(addHandler(18, "Question Quality needs Improvement", 4, 1));
    m4.add(addHandler(19, "Technical Glitches need to be taken care of", 4, 1));
    return m4;
  }

  public static List<RateTestHandler> getRatingFour() {
    List<RateTestHandler> m4 = new ArrayList<>();
    m4.add(addHandler(20, "Test Pattern/Question Types need updating", 4, 0));
    m4.add(addHandler(21, "User Interface needs to be more friendly", 4, 0));
    m4.add(addHandler(22, "Question Quality needs improvement", 4, 0));
    m4.add(addHandler(23, "Technical Glitches need to be taken care of", 4, 0));
    return m4;
  }

  /**
   * The five-star lists hold three options each, unlike the four in the three- and four-star
   * lists.
   */
  public static List<RateTestHandler> getMockRatingFive() {
    List<RateTestHandler> m5 = new ArrayList<>();
    m5.add(addHandler(24, "Great Questions", 5, 1));
    m5.add(addHandler(25, "User Interface exactly matches official", 5, 1));
    m5.add(addHandler(26, "Test Relevant for Exam", 5, 1));
    return m5;
  }

  public static List<RateTestHandler> getRatingFive() {
    List<RateTestHandler> m5 = new ArrayList<>();
    m5.add(addHandler(27, "Great Questions", 5, 0));
    m5.add(addHandler(28, "Great Interface", 5, 0));
    m5.add(addHandler(29, "Test Relevant for Exam", 5, 0));
    return m5;
  }

  /**
   * Shared factory for every option, so each one starts with setChecked(false) whatever list it
   * belongs to.
   */
  private static RateTestHandler addHandler(int id, String txt, int rating, int is_mock) {
    RateTestHandler h = new RateTestHandler();
    h.setId(id);
    h.setFeedback_txt(txt);
    h.setRating(rating);
    h.setIs_mock(is_mock);
    h.setChecked(false);
    return h;
  }
}
