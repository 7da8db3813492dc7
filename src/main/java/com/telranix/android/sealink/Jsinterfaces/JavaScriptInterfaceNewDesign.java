/*
 * Connects the JavaScript in the test page's WebView to the native test screen held in
 * TestViewFragmentNewDesign. Page scripts call these methods to read answers typed into native
 * boxes, to show, hide or lock native widgets, to record and grade the chosen options, and to save
 * progress or results. WebView bridge calls arrive on a background thread, so methods that touch
 * views post their work through the fragment's activity with runOnUiThread. Some of them answer by
 * loading a "javascript:" URL into passageWV, so those results reach the page later. Fragment
 * fields carry the shared state, above all ansCounter, which indexes the selectedOption and
 * resultant arrays.
 */
package com.telranix.android.sealink.Jsinterfaces;

import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.testplatform.TestViewFragmentNewDesign;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterfaceNewDesign {
    Context mContext;
    /**
     * Holds the last toast shown so that showToast can cancel it before showing the next.
     */
    Toast toast;
    TestViewFragmentNewDesign tFragNew;
    /**
     * Receives the text of whichever descriptive box hideComponents finds visible, just before
     * that box is hidden.
     */
    String textboxresult = "";
    /**
     * The fragment reference is dereferenced by most methods to reach its views, arrays and
     * helpers, so it has to be non-null and attached to an activity when the page calls in.
     */
    public JavaScriptInterfaceNewDesign(Context c, TestViewFragmentNewDesign t) {
        mContext = c;
        this.tFragNew=t;
    }

    // Escapes text so it can be placed inside a single-quoted JavaScript string literal
    private static String escapeForJs(String text) {
        // Backslashes are doubled first; doing it later would double the backslashes added for
        // quotes. For example, the text it's becomes it\'s, and a\b becomes a\\b, so the text
        // cannot end the quoted literal early.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @android.webkit.JavascriptInterface
    public void showToast(String toast_msg) {
        // Cancelling the previous toast stops rapid calls from queuing messages one after another.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(mContext, toast_msg, Toast.LENGTH_LONG);
        // The centre gravity with zero x and y offsets places the message in the middle of the
        // screen.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Gives the page the main answer box's trimmed text in two ways. It returns the text at once,
     * read on the calling thread, and it also posts a runnable that later calls the page's
     * saveDescAnswer with the same text. An empty box returns "u", the marker this bridge uses for
     * an unanswered question.
     */
    @android.webkit.JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {

        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtilities._Log(CommonUtilities.logs.e, "JSIND", "getDescriptiveAnswer ansCounter=" + ansCounter);
                    // Nothing is pushed to the page unless the box is visible and its trimmed text
                    // is non-blank.
                    if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE && tFragNew.descriptiveAns.getText().toString().trim().length() != 0) {
                        String result = tFragNew.descriptiveAns.getText().toString().trim();
                        CommonUtilities._Log(CommonUtilities.logs.e, "JSIND", "getDescriptiveAnswer inside user_ans=" + result);
                        // Builds a call such as saveDescAnswer(3,'don\'t') for counter 3 and the
                        // typed text don't.
                        tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + ",'" + escapeForJs(result) + "')");
                    }
                }
            });

        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer " + e );
        }
        return tFragNew.descriptiveAns.getText().toString().trim().length()>0?tFragNew.descriptiveAns.getText().toString().trim():"u";
    }
    /**
     * Same flow as getDescriptiveAnswer but for descriptiveAnsfor3. Here the visibility check
     * tests the untrimmed length, so text made only of spaces is still sent to the page. The
     * return value trims first, so that same text yields "u".
     */
    @JavascriptInterface

    public String getDescriptiveAnswerfor_qus3(final int ansCounter) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tFragNew.descriptiveAnsfor3.getVisibility() == View.VISIBLE && tFragNew.descriptiveAnsfor3.length() != 0) {
                        String result = tFragNew.descriptiveAnsfor3.getText().toString().trim();
                        log("i getDescriptiveAnswer result=" + result);
                        tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + ",'" + escapeForJs(result) + "')");
                    }
                }
            });

        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer 1" + e);
        }
        return tFragNew.descriptiveAnsfor3.getText().toString().trim().length() > 0 ? tFragNew.descriptiveAnsfor3.getText().toString().trim() : "u";
    }

    /**
     * Scrolls the passage WebView back to its top-left corner on the UI thread.
     */
    @JavascriptInterface
    public void scroll() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.passageWV.scrollTo(0, 0);
            }
        });

    }

    /**
     * Shows the main answer box and fills it with val, replacing any text already in it.
     */
    @JavascriptInterface
    public void descriptiveQue(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setText(val);
                }
            });

        } catch (Exception e) {
            log("Exception in descriptiveQue " + e);
        }
    }
    /**
     * Shows the alternate answer box and hides the main one, so the page sees one descriptive box
     * at a time.
     */
    @JavascriptInterface
    public void descriptiveQuefor_qus_3(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.descriptiveAnsfor3.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                    tFragNew.descriptiveAnsfor3.setText(val);
                }
            });

        } catch (Exception e) {
            log("Exception in descriptiveQue 2" + e);
        }
    }
    /**
     * Shows the fraction inputs and enables both numerator and denominator; getFractionAnswer
     * later reads them.
     */
    @JavascriptInterface
    public void setupFractionQue() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);
            }
        });
    }

    /**
     * Stores the page's three position counters in the resume_question row for the current user
     * and test, and then copies them into the fragment. If the update throws, the assignments
     * below are skipped, so the fragment keeps its old counters.
     */
    @JavascriptInterface
    public void saveInDB(int ansCounter, int sectionCounter, int inSectionCounter) {
        try {
            String user_id = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");
            ContentValues cv = new ContentValues();
            cv.put("ans_counter", ansCounter);
            cv.put("section_counter", sectionCounter);
            cv.put("insection_counter", inSectionCounter);

            // The row is selected by the user_id stored in shared preferences and the fragment's
            // testId; no selection arguments are passed.
            tFragNew.dbhelper.updateRecords("resume_question", cv, "user_id= '" + user_id + "' AND test_id= '" + tFragNew.testId + "'", null);
            tFragNew.ansCounter = ansCounter;
            tFragNew.sectionCounter = sectionCounter;
            tFragNew.inSectionCounter = inSectionCounter;

        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }

    }

    /**
     * Also used inside this class for its own logging. Appending "" turns a null message into the
     * text "null".
     */
    @JavascriptInterface
    public void log(String s) {
        CommonUtilities._Log(CommonUtilities.logs.e, "JS log", s + "");
    }

    /**
     * Returns the storage path that CommonUtilities computes for the fragment's activity.
     */
    @JavascriptInterface
    public String getexternalPath() {
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    /**
     * Clears every native overlay the page may have shown, each only if it is visible. When both
     * descriptive boxes are visible, textboxresult ends up holding descriptiveAnsfor3's text
     * because that box is checked second.
     */
    @JavascriptInterface
    public void hideComponents() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }
                if (tFragNew.descriptiveAnsfor3.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAnsfor3.getText().toString();
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                }
                if (tFragNew.txtanswergrid.getVisibility() == View.VISIBLE)
                    tFragNew.txtanswergrid.setVisibility(View.GONE);
                if (tFragNew.fraction.getVisibility() == View.VISIBLE)
                    tFragNew.fraction.setVisibility(View.GONE);
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }
                if (tFragNew.info_txt.getVisibility() == View.VISIBLE) {
                    tFragNew.info_txt.setVisibility(View.GONE);
                }
                // The timer is stopped and hidden only when it is both visible and activated. In
                // that case the main answer box is also disabled.
                if (tFragNew.timer.getVisibility() == View.VISIBLE && tFragNew.timer.isActivated()) {
                    tFragNew.timer.stop();
                    tFragNew.timer.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                }

            }
        });

    }

    /**
     * Splits a stored grid answer into the fragment's four slots, one character per slot. For
     * "1234" the slots get "1", "2", "3" and "4". The fourth slot takes the rest of the string, so
     * "12345" gives it "45". Shorter answers leave the later slots unchanged, and "u" or
     * "undefined" leaves them all unchanged.
     */
    @JavascriptInterface
    public void gridQue(String question_object, String answer) {
        if (!"u".equals(answer) && !"undefined".equals(answer)) {
            for (int i = 0; i < answer.length(); i++) {
                if (i == 0)
                    tFragNew.strgridans1 = answer.substring(i, 1);
                else if (i == 1)
                    tFragNew.strgridans2 = answer.substring(i, 2);
                else if (i == 2)
                    tFragNew.strgridans3 = answer.substring(i, 3);
                else if (i == 3)
                    tFragNew.strgridans4 = answer.substring(i);
            }
        }
        // The grid is shown whether or not any stored answer was copied above.
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.txtanswergrid.setVisibility(View.VISIBLE);
            }
        });
        // A question object that fails to parse is ignored, and testObj keeps its previous value.
        try {
            tFragNew.testObj = new JSONObject(question_object);
        } catch (Exception e) {
        }

    }

    /**
     * A one-shot read. It returns the composed grid answer and then clears it and all four slots,
     * so the next call returns "u" until the grid is filled again.
     */
    @JavascriptInterface
    public String getGridQueAns() {
        if (tFragNew.grid_final_ans.length() == 0) {
            return "u";
        } else {
            String user_ans = tFragNew.grid_final_ans;
            tFragNew.grid_final_ans = "";
            tFragNew.strgridans1 = tFragNew.strgridans2 = tFragNew.strgridans3 = tFragNew.strgridans4 = "";
            log("grid ans = " + user_ans);
            return user_ans;
        }
    }

    /**
     * Joins the numerator and denominator with "^": 3 and 4 give "3^4". "u" comes back only when
     * both are empty; with only a numerator of 3 the result is "3^".
     */
    @JavascriptInterface
    public String getFractionAnswer() {
        String num = tFragNew.fractionNum.getText().toString().trim();
        String den = tFragNew.fractionDen.getText().toString().trim();
        String ans = num+"^"+den;
        if(num.length()==0 && den.length()==0){
            return "u";
        }else
            return ans;
    }

    /**
     * Replaces the native question text on the UI thread.
     */
    @JavascriptInterface
    public void setQueText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.Question.setText(text);
            }
        });
    }

    /**
     * Both branches use the same white text colour; only the background drawable shows whether the
     * question is marked. markQuestion is a static field of the fragment class.
     */
    @JavascriptInterface
    public void setQuesMark(final boolean flag_mark) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(flag_mark){
                    TestViewFragmentNewDesign.markQuestion.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    TestViewFragmentNewDesign.markQuestion.setBackground(mContext.getResources().getDrawable(R.drawable.mark_qus));
                }else{
                    TestViewFragmentNewDesign.markQuestion.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    TestViewFragmentNewDesign.markQuestion.setBackground(mContext.getResources().getDrawable(R.drawable.unmark_qus));
                }

            }
        });
    }

    /**
     * Ends the hosting activity directly; saveScoreNew also calls this.
     */
    @JavascriptInterface
    public void finish() {
        tFragNew.getActivity().finish();
    }

    /**
     * Hands the seconds to CommonUtilities.timeCalculate and returns its text.
     */
    @JavascriptInterface
    public String timeCalculate(long secD) {
        return CommonUtilities.timeCalculate(secD);
    }

    /**
     * Shows a dialog with the page's message, and its click listener finishes the activity.
     */
    @JavascriptInterface
    public void closeTest(String message) {
        CommonUtilities.showDialog(tFragNew.getActivity(), "", message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tFragNew.getActivity().finish();
            }
        }, 0);
    }

    /**
     * Records a single choice at ansCounter and grades it. An empty string or "u" stores "u" with
     * grade 0. Otherwise the grade is 1 when the choice matches ansArray ignoring case (b against
     * B), and 2 when it does not. saveScore then runs for that same index.
     */
    @JavascriptInterface
    public void setSelectedOption(String optionSelected) {
        if (optionSelected.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = optionSelected;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        if (optionSelected.length() > 0 && !optionSelected.equalsIgnoreCase("u")) {
            if (optionSelected.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);

    }

    /**
     * Multi-choice version of setSelectedOption. The characters are joined with "^", so "acd"
     * becomes "a^c^d", and that form is compared with the stored key.
     */
    @JavascriptInterface
    public void setCheckedOption(String optionSelected) {
        // Join the selected option characters with "^" separators
        char[] charArray = optionSelected.toCharArray();
        String val = "";
        for (int i = 0; i < charArray.length; i++) {
            if (i != 0) {
                val = val.concat("^");
            }
            val = val.concat(String.valueOf(charArray[i]));
        }

        if (optionSelected.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = val;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        // val is empty only when the input was empty, so this follows the same 0, 1 or 2 grading
        // as setSelectedOption.
        if (val.length() > 0 && !val.equalsIgnoreCase("u")) {
            if (val.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);


    }

    /**
     * Stores the answer as given, without grading, so resultant at this index keeps whatever it
     * held before.
     */
    @JavascriptInterface
    public void insertAns(String ans) {
        tFragNew.selectedOption[tFragNew.ansCounter] = ans;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    /**
     * Lets the fragment save the answer. Only when the page asked to finish on save and the
     * fragment reports 1 does it set Constants.isReloadRem and close the activity.
     */
    @JavascriptInterface
    public void saveScoreNew(String ques_id, boolean isNext, String answer, boolean onsave_result, int currentQue) {
        int isSaved = tFragNew.saveScoreNew(ques_id, isNext, answer, currentQue);
        if (onsave_result && isSaved == 1) {
            Constants.isReloadRem = true;
            finish();
        }
    }

    /**
     * Hands the summary figures to the fragment. Only when it reports success does the page's
     * saveTestDetails function get called, on the UI thread.
     */
    @JavascriptInterface
    public void saveTestInfo(final int totalQus, final int noCorrect, final int noWrong, final int noSkipped, final int totalTime, final float result) {
        boolean checkTestSaved = tFragNew.saveTestInfo(totalQus, noCorrect, noWrong, noSkipped, totalTime, result);
        if (checkTestSaved) {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.passageWV.loadUrl("javascript:saveTestDetails()");

                }
            });
        }

    }

    /**
     * Only logs how many elements arrived.
     */
    @JavascriptInterface
    public void getArray(String[] array) {
        log(array.length + "");
    }

    /**
     * Reads the static timeAttemted entry for counter and parses it as an int; Integer.parseInt
     * throws if the entry is not a plain integer.
     */
    @JavascriptInterface
    public int timePerQuestion(int counter) {
        return Integer.parseInt(TestViewFragmentNewDesign.timeAttemted[counter]);
    }

    /**
     * Unpacks the page's results object and passes it to the fragment. The page's "ansArray" key
     * supplies the user's selectedOption, and "correctAns" supplies ansArray, the answer key. A
     * missing key or wrong type is caught and printed, and nothing is saved.
     */
    @JavascriptInterface
    public void saveTestDetails(String object) {
        log("saveTestDetailsss mm3 object=" + object);
        try {
            JSONObject mJsonObject = new JSONObject(object);

            int totalQuestions = mJsonObject.getInt("totalquestions");
            int[] resultant = CommonUtilities.getIntArrayFromJSONArray(mJsonObject.getJSONArray("resultant"));
            String[] questionType = CommonUtilities.getStringArrayFromJSONArray(mJsonObject.getJSONArray("questionType"));
            String[] questionId = CommonUtilities.getStringArrayFromJSONArray(mJsonObject.getJSONArray("questionId"));
            String[] selectedOption = CommonUtilities.getStringArrayFromJSONArray(mJsonObject.getJSONArray("ansArray"));
            int[] sectionIdArr = CommonUtilities.getIntArrayFromJSONArray(mJsonObject.getJSONArray("sectionId"));
            int[] timePerQuestion = CommonUtilities.getIntArrayFromJSONArray(mJsonObject.getJSONArray("timePerQuestion"));
            String[] ansArray = CommonUtilities.getStringArrayFromJSONArray(mJsonObject.getJSONArray("correctAns"));

            // Logs each array length so that any mismatch with totalquestions can be seen.
            log("saveTestDetailsss mm3  totalQuestions=" + totalQuestions + " resultant=" + resultant.length + ", questionType=" + questionType.length + ", questionId=" + questionId.length + ", selectedOption=" + selectedOption.length + ", sectionIdArr=" + sectionIdArr.length + ", timePerQuestion" + timePerQuestion.length + ", ansArray=" + ansArray.length);
            tFragNew.saveTestDetails(totalQuestions, resultant, questionType, questionId, selectedOption, sectionIdArr, timePerQuestion, ansArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When allowSectionSwitch is 0, shows a two-button dialog. The first listener submits through
     * finishTestQuery. The second asks the page to save the current score and then moves to the
     * first question of the section at Quesposition. Otherwise the fragment's own finishInBetween
     * runs, but only while finishAlert is not already showing, so dialogs do not stack.
     */
    @JavascriptInterface
    public void finishInBetween() {
        if(tFragNew.allowSectionSwitch == 0){
            CommonUtilities.showDialog(mContext, "", "The actual test takes you to first question of current section.", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtilities.hideDialog();
                    tFragNew.finishTestQuery();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtilities.hideDialog();
                    tFragNew.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities._Log(CommonUtilities.logs.e, "JS", "move_section="+tFragNew.Quesposition);
                            // The page is asked to save the current score before the fragment
                            // changes section.
                            tFragNew.passageWV.loadUrl("javascript:saveScore()");
                            tFragNew.moveSectionQuestion(tFragNew.Quesposition);
                        }
                    });

                }
            }, 2, "No, submit the test", "Yes, move to first question",0);
        }else if (!tFragNew.finishAlert.isShowing()){
            CommonUtilities._Log(CommonUtilities.logs.e, "JSIND", "finishInBetween");
            tFragNew.finishInBetween();
        }
    }

    /**
     * The label is rewritten only when it differs ignoring case.
     */
    @JavascriptInterface
    public void setNextButtonText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!tFragNew.next.getText().toString().equalsIgnoreCase(text)) {
                    tFragNew.next.setText(text);
                }
            }
        });
    }

    /**
     * One-argument form: always applies the flag to the back button.
     */
    @JavascriptInterface
    public void enableDisableBackButton(final boolean enable) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(enable);
            }
        });
    }

    /**
     * Two-argument form: acts only when allowSectionSwitch is 0. It stores the inverse of each
     * flag, so isBackSection is true when going back is not available.
     */
    @JavascriptInterface
    public void enableDisableBackButton(final boolean isBackAvailable, final boolean isNextAvailable) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities._Log(CommonUtilities.logs.e, "JS", "enableDisableBackButton next="+isNextAvailable+" back="+isBackAvailable);
                if(tFragNew.allowSectionSwitch == 0) {
                    tFragNew.back.setEnabled(isBackAvailable);
                    tFragNew.isBackSection = !isBackAvailable;
                    tFragNew.isNextSection = !isNextAvailable;
                }
            }
        });
    }

    /**
     * Opens the fragment's passage dialog with the given text on the UI thread.
     */
    @JavascriptInterface
    public void showPassageDialog(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.passageDialog(text);
            }
        });
    }

    /**
     * Shows viewPass; hideComponents hides it again.
     */
    @JavascriptInterface
    public void showPassageTextField() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.viewPass.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Locks navigation (back, menu and mark) and sets the uploadZipFile and checkTCYworking flags
     * before opening the speaking view. The catch only covers posting the runnable; anything
     * thrown inside run happens later on the UI thread.
     */
    @JavascriptInterface
    public void setupPteSpeaking(final String que_object){
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNewDesign.menu.setEnabled(false);
                    TestViewFragmentNewDesign.markQuestion.setEnabled(false);
                    tFragNew.uploadZipFile = true;
                    tFragNew.checkTCYworking = true;
                    tFragNew.viewPteSpeaking(que_object);
                }
            });

        }catch(Exception e){

        }
    }

    /**
     * Locks back, menu and mark, and also the scribble pad, without opening any question view.
     */
    @JavascriptInterface
    public void setupPTECoditions(){
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNewDesign.menu.setEnabled(false);
                    TestViewFragmentNewDesign.markQuestion.setEnabled(false);
                    TestViewFragmentNewDesign.scribble_pad.setEnabled(false);
                }
            });

        }catch(Exception e){

        }
    }

    /**
     * Same lock and speaking view as setupPteSpeaking, but it leaves uploadZipFile and
     * checkTCYworking unchanged.
     */
    @JavascriptInterface
    public void playAudio(final String que_object){
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(false);
                TestViewFragmentNewDesign.menu.setEnabled(false);
                TestViewFragmentNewDesign.markQuestion.setEnabled(false);
                tFragNew.viewPteSpeaking(que_object);
            }
        });

    }

    /**
     * Shows the main answer box disabled with at least three lines and hides the alternate box,
     * then opens the speaking view with the question object.
     */
    @JavascriptInterface
    public void descriptiveQuePTE(final String que_object){
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNewDesign.menu.setEnabled(false);
                    TestViewFragmentNewDesign.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteSpeaking(que_object);
                }
            });
        }catch(Exception e){
        }
    }

    /**
     * Replaces both fragment arrays with the page's arrays, so later writes at ansCounter go into
     * these arrays and must stay within their length.
     */
    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOption, boolean[] markQuestion){
        tFragNew.selectedOption = selectedOption;
        tFragNew.markQues = markQuestion;
    }

    /**
     * Calls the fragment directly on the bridge thread, unlike openQuestionTrack, which posts to
     * the UI thread.
     */
    @JavascriptInterface
    public void openSectionTrack(){
        tFragNew.sectionTrack();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int position){
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.questionTrack(position);
                }
            });
        }catch(Exception e){
        }
    }

    /**
     * Like descriptiveQuePTE, but it also turns off single-line mode so the box can wrap, and it
     * opens the writing view instead.
     */
    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String que_object){
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNewDesign.menu.setEnabled(false);
                    TestViewFragmentNewDesign.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setSingleLine(false);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWriting(que_object);
                }
            });
        }catch(Exception e){
        }
    }

    /**
     * Same box setup as descriptiveQuePTE, but it opens the essay writing view.
     */
    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String que_object){
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNewDesign.menu.setEnabled(false);
                    TestViewFragmentNewDesign.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWritingforEssay(que_object);
                }
            });
        }catch(Exception e){
        }
    }

    /**
     * Appending "" shows a null subtitle as the text "null".
     */
    @JavascriptInterface
    public void setToolbarSubtitle(final String subtitle){
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.section_name.setText(subtitle+"");
                }
            });
        }catch(Exception e){
            log( "Exception: "+e);
        }
    }

    /**
     * With val true, selects the section in the spinner and marks a question change, sets
     * firstTimeStartNot and resets ansCount to 0. With val false, it first checks the section's
     * question total and then selects it without a question change. ansQuestionShow is only
     * logged.
     */
    @JavascriptInterface
    public void jumpSection(final int sectionCounterr, String ss,final boolean val, final int ansQuestionShow){
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(val){
                        tFragNew.section_spinner.setSelection(sectionCounterr);
                        tFragNew.Quesposition = sectionCounterr;
                        tFragNew.changeQuestion = true;
                        tFragNew.firstTimeStartNot = true;
                        tFragNew.ansCount = 0;
                    }else{
                        log("jump "+ansQuestionShow);
                        tFragNew.checkSectionTotalQuestion(sectionCounterr);
                        tFragNew.Quesposition = sectionCounterr;
                        tFragNew.section_spinner.setSelection(sectionCounterr);
                        tFragNew.changeQuestion = false;
                    }
                }
            });
        }catch(Exception e){
            log("Exception: "+e);
        }
    }

    /**
     * Passes the question, section and counter to the fragment on the UI thread.
     */
    @JavascriptInterface
    public void quesNotVisited(final int question_id, final int section_id, final int ansCounter){
        log( "JavascriptInterface quesNotVisited "+ question_id+" section_id "+section_id);
        try{
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.quesNotVisited(question_id, section_id, ansCounter);
                }
            });
        }catch(Exception e){
            log( "Exception: 6"+e);

        }
    }

    /**
     * Returns the "mathmlUrl" value stored in shared preferences.
     */
    @JavascriptInterface
    public String  getLink(){
       return SharedPrefManager.getPrefVal(mContext,"mathmlUrl");
    }


}
