/*
 * Adds a section bar, with a label and a spinner of sections, to the parent's test page, and
 * registers its own JavaScript bridge on the passage web view. After the parent's getInfo fills
 * the test data, getInfo reads allow_section_switch, copies each question time to a string, binds
 * the spinner and shows the current section's answered count. Picking another section either asks
 * the page script to jump there or puts the spinner back on sectionCounter. While changeQuestion
 * is true, the next selection event is skipped and clears it.
 */
package com.telranix.android.sealink.testplatform;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.telranix.android.sealink.Jsinterfaces.JavaScriptInterfaceNewDesign;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

/** The test player of the new design: the same page with a section bar and per-section rules (allow_section_switch). */
public class TestViewFragmentNewDesign extends TestViewFragmentNew {
    public static String[] timeAttemted;
    /**
     * allowSectionSwitch starts at 1, so switching is allowed until getInfo reads the test's
     * value; any other value blocks switching.
     */
    public int allowSectionSwitch = 1, Quesposition, ansCount;
    public boolean isBackSection, isNextSection, changeQuestion, firstTimeStartNot;
    public TextView section_name;
    public Spinner section_spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's layout is reused; only the section bar is made visible, and its label and
        // spinner are kept for getInfo and checkSectionTotalQuestion.
        view.findViewById(R.id.test_view_section_bar).setVisibility(View.VISIBLE);
        section_name = view.findViewById(R.id.test_view_section_name);
        section_spinner = view.findViewById(R.id.test_view_section_spinner);
        return view;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    void addJavascriptInterface() {
        // Page scripts reach this bridge under the name Android, and it is given this fragment.
        passageWV.addJavascriptInterface(new JavaScriptInterfaceNewDesign(getActivity(), this), "Android");
    }

    @Override
    public void getInfo() {
        super.getInfo();
        // With no test or no section names, the spinner gets no adapter and allowSectionSwitch
        // keeps its earlier value.
        if (test == null || sectionNames == null)
            return;
        allowSectionSwitch = test.optInt("allow_section_switch", 1);
        timeAttemted = new String[questionTime.length];
        for (int i = 0; i < questionTime.length; i++)
            timeAttemted[i] = String.valueOf(questionTime[i]);
        section_spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sectionNames));
        // The spinner starts on sectionCounter, so the first selection it reports matches it and
        // is ignored.
        section_spinner.setSelection(sectionCounter);
        section_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (changeQuestion) {
                    changeQuestion = false;
                } else if (position != sectionCounter && allowSectionSwitch == 1) {
                    moveSectionQuestion(position);
                } else if (position != sectionCounter) {
                    section_spinner.setSelection(sectionCounter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        checkSectionTotalQuestion(sectionCounter);
    }

    @Override
    public void saveTestDetails(int totalQuestions, int[] resultant, String[] questionType, String[] questionId, String[] selectedOption,
                                int[] sectionIds, int[] timePerQuestion, String[] correctAns) {
        // The arguments are handed to saveDetails in that method's own order, not in this
        // signature's order.
        saveDetails(totalQuestions, resultant, selectedOption, correctAns, questionId, timePerQuestion, sectionIds, questionType);
    }

    public void finishTestQuery() {
        submitTest();
    }

    public void moveSectionQuestion(int section) {
        // The section number is written into the script text, and the script's return value is
        // dropped.
        passageWV.evaluateJavascript("jumpToSection(" + section + ")", null);
    }

    /** Counts the answered questions of a section (ansCount) and shows them beside its name. */
    public void checkSectionTotalQuestion(int section) {
        // selectedOption must be at least as long as sectionOf. An entry of "u" in any letter case
        // is unanswered; null counts as answered. Example: sectionOf {0,0,1} with selectedOption
        // {"a","u","b"} gives section 0 the label "Name (1/2)".
        int total = 0;
        ansCount = 0;
        for (int i = 0; i < sectionOf.length; i++) {
            if (sectionOf[i] != section)
                continue;
            total++;
            if (!"u".equalsIgnoreCase(selectedOption[i]))
                ansCount++;
        }
        section_name.setText(sectionNames[section] + " (" + ansCount + "/" + total + ")");
    }

    public void quesNotVisited(int questionId, int sectionId, int counter) {
        // Adds one row to question_not_visited; cat_id is empty when the fragment has no
        // arguments.
        ContentValues cv = new ContentValues();
        cv.put("test_id", testId);
        cv.put("question_id", questionId);
        cv.put("section_no", sectionId);
        cv.put("ans_counter", counter);
        cv.put("user_id", userId);
        cv.put("cat_id", getArguments() != null ? getArguments().getString("main_cat_id") : "");
        dbhelper.insertContentVals("question_not_visited", cv);
        CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragmentNewDesign", "not visited " + questionId);
    }
}
