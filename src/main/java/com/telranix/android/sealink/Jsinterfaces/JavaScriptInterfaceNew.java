/*
 * Serves as the bridge object that a test page running in the fragment's WebView calls to drive
 * the native parts of a test screen. It reads answers typed into native fields, shows or hides
 * those fields, grades and stores answers, and saves progress and results. Android calls
 * JavaScript-interface methods on a background thread, so every method that touches a view posts a
 * Runnable to the activity's UI thread. Because that work runs after the method has returned,
 * answers read there are pushed back to the page by loading a "javascript:" URL into passageWV.
 * Nearly all shared state lives in the TestViewFragmentNew passed in (counters, answer arrays,
 * grid cells), and the string "u" stands for "no answer".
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
import com.telranix.android.sealink.testplatform.TestViewFragmentNew;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONObject;

public class JavaScriptInterfaceNew {
    /**
     * Context used for toasts, colour and drawable lookups and the jumpSection dialog.
     */
    Context mContext;
    /**
     * Holds the text of the last visible descriptive field, as captured by hideComponents.
     */
    String textboxresult = "";
    /**
     * Kept so a new toast can cancel the one still on screen.
     */
    Toast toast;
    /**
     * Fragment whose views, arrays and helper methods every bridge call reads or changes.
     */
    TestViewFragmentNew tFragNew;

    public JavaScriptInterfaceNew(Context c, TestViewFragmentNew t) {
        mContext = c;
        tFragNew = t;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        // Cancelling first stops long toasts from queuing up when the page calls this several
        // times in a row.
        if (this.toast != null)
            this.toast.cancel();
        this.toast = Toast.makeText(mContext, toast, Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
    }

    @JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                        if (tFragNew.descriptiveAns.length() != 0) {
                            String result = tFragNew.descriptiveAns.getText().toString().trim();
                            // JSONObject.quote wraps the text in double quotes and escapes it, so
                            // quotes or newlines still form a valid JavaScript string. For
                            // example, He said "hi" becomes "He said \"hi\"".
                            tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(result) + ")");
                            // Clearing the field after sending its text means the next question
                            // starts with an empty box.
                            tFragNew.descriptiveAns.setText("");
                        }
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer " + e);
        }
        return "u";
    }

    @JavascriptInterface
    public String getDescriptiveAnswerfor_qus3(final int ansCounter) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tFragNew.descriptiveAnsfor3.getVisibility() == View.VISIBLE) {
                        if (tFragNew.descriptiveAnsfor3.length() != 0) {
                            String result = tFragNew.descriptiveAnsfor3.getText().toString().trim();
                            log("i getDescriptiveAnswer result=" + result);
                            tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(result) + ")");
                        }
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer 1" + e);
        }
        // Returns the trimmed text when there is any and "u" otherwise, so the page gets the value
        // directly as well as through saveDescAnswer.
        return (tFragNew.descriptiveAnsfor3.getText().toString().trim().length() > 0) ? tFragNew.descriptiveAnsfor3.getText().toString().trim() : "u";
    }

    @JavascriptInterface
    public void scroll() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Returns the passage view to its top-left corner.
                tFragNew.passageWV.scrollTo(0, 0);
            }
        });
    }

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

    @JavascriptInterface
    public void descriptiveQuefor_qus_3(final String val) {
        try {

            tFragNew.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tFragNew.descriptiveAnsfor3.setVisibility(View.VISIBLE);
                    // Hides the main field so that only one descriptive box is visible.
                    // hideComponents and the answer getters each check visibility to decide which
                    // box to read.
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                    tFragNew.descriptiveAnsfor3.setText(val);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue 2" + e);

        }

    }

    @JavascriptInterface
    public void setupFractionQue() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the fraction inputs and makes both numerator and denominator editable
                // again.
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);

            }
        });
    }

    @JavascriptInterface
    public void saveInDB(int ansCounter, int sectionCounter, int inSectionCounter) {
        try {
            String userId = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");

            ContentValues report = new ContentValues();
            report.put("ans_counter", ansCounter);
            report.put("section_counter", sectionCounter);
            report.put("insection_counter", inSectionCounter);

            tFragNew.dbhelper.updateRecords("resume_question", report, "user_id=" + "'" + userId + "'" + " AND " + "test_id=" + "'" + tFragNew.testId + "'", null);

            // The fragment counters change only after the update returns. If the update throws,
            // they keep their old values and only a log line records the failure.
            // setSelectedOption and the other graders index their arrays by tFragNew.ansCounter,
            // so it must match the current question.
            tFragNew.ansCounter = ansCounter;
            tFragNew.sectionCounter = sectionCounter;
            tFragNew.inSectionCounter = inSectionCounter;

        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }

    }

    @JavascriptInterface
    public void log(String text) {
        CommonUtilities._Log(CommonUtilities.logs.e, "JS log", "" + text);
    }

    @JavascriptInterface
    public String getexternalPath() {
        // Gives the page the external storage path worked out by CommonUtilities for this
        // activity.
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    @JavascriptInterface
    public void hideComponents() {

        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }
                // This check runs second, so when both descriptive fields are visible,
                // textboxresult ends up with the second one's text.
                if (tFragNew.descriptiveAnsfor3.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAnsfor3.getText().toString();
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                }
                if (tFragNew.txtanswergrid.getVisibility() == View.VISIBLE) {
                    tFragNew.txtanswergrid.setVisibility(View.GONE);
                }
                if (tFragNew.fraction.getVisibility() == View.VISIBLE) {
                    tFragNew.fraction.setVisibility(View.GONE);
                }
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }
                if (tFragNew.info_txt.getVisibility() == View.VISIBLE) {
                    tFragNew.info_txt.setVisibility(View.GONE);
                }
                // The timer is only stopped when it is both visible and activated, and only then
                // is the main descriptive field disabled.
                if (tFragNew.timer.getVisibility() == View.VISIBLE && tFragNew.timer.isActivated()) {
                    tFragNew.timer.stop();
                    tFragNew.timer.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void gridQue(String json, String gridAns) {
        if (!"u".equals(gridAns) && !"undefined".equals(gridAns)) {
            // split the stored answer into its first four grid cells
            for (int i = 0; i < gridAns.length(); i++) {
                // Cells 1 to 3 take one character each and cell 4 takes the rest. "12.5" gives
                // "1", "2", ".", "5", and "12345" puts "45" in cell 4. A shorter answer such as
                // "7" sets only cell 1, and the other cells keep earlier values.
                if (i == 0) {
                    tFragNew.strgridans1 = gridAns.substring(i, 1);
                } else if (i == 1) {
                    tFragNew.strgridans2 = gridAns.substring(i, 2);

                } else if (i == 2) {
                    tFragNew.strgridans3 = gridAns.substring(i, 3);
                } else if (i == 3) {
                    tFragNew.strgridans4 = gridAns.substring(i);
                }
            }
        }
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tFragNew.txtanswergrid.setVisibility(View.VISIBLE);
            }
        });
        try {
            // The parsed question becomes the fragment's testObj. If the JSON can't be parsed, the
            // earlier testObj stays in place.
            tFragNew.testObj = new JSONObject(json);
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public String getGridQueAns() {
        // Reading the answer consumes it: the answer and all four cells are cleared, so a second
        // call returns "u" until the fragment builds a new grid_final_ans.
        if (tFragNew.grid_final_ans.length() != 0) {
            String jsString = tFragNew.grid_final_ans;
            tFragNew.grid_final_ans = "";
            tFragNew.strgridans1 = "";
            tFragNew.strgridans2 = "";
            tFragNew.strgridans3 = "";
            tFragNew.strgridans4 = "";

            log("grid ans = " + jsString);
            return jsString;
        } else {
            return "u";
        }
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        String num = tFragNew.fractionNum.getText().toString().trim(), den = tFragNew.fractionDen.getText().toString().trim();
        String ans = num + "^" + den;
        // Numerator and denominator are joined with "^", so 3 and 4 give "3^4". Only when both are
        // empty is the answer "u"; 3 with an empty denominator gives "3^".
        if (num.length() == 0 && den.length() == 0) {
            ans = "u";
        }

        return ans;
    }

    @JavascriptInterface
    public void setQueText(final String qusText) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tFragNew.Question.setText(qusText);
            }
        });
    }

    @JavascriptInterface
    public void setQuesMark(final boolean markQusuetion) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Both branches set white text and differ only in the background drawable, which
                // is marked or unmarked.
                if (markQusuetion) {
                    TestViewFragmentNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    TestViewFragmentNew.markQuestion.setBackground(mContext.getResources().getDrawable(R.drawable.mark_qus));
                } else {
                    TestViewFragmentNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    TestViewFragmentNew.markQuestion.setBackground(mContext.getResources().getDrawable(R.drawable.unmark_qus));
                }
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        // Closes the whole host activity, not just the fragment.
        tFragNew.getActivity().finish();
    }

    @JavascriptInterface
    public String timeCalculate(long time) {
        return CommonUtilities.timeCalculate(time);
    }

    @JavascriptInterface
    public void closeTest(String text) {
        // Shows the page's message in a dialog with an empty title, and the activity closes only
        // when the user clicks the dialog's button.
        CommonUtilities.showDialog(tFragNew.getActivity(), "", text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tFragNew.getActivity().finish();
            }
        }, 0);
    }

    @JavascriptInterface
    public void setSelectedOption(String text) {
        if (text.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = text;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        if (text.length() > 0 && !text.equalsIgnoreCase("u")) {
            if (text.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void setCheckedOption(String text) {
        // join the checked options with "^" separators
        char multipleANS[] = text.toCharArray();
        String ans = "";
        // For example, "ACD" becomes "A^C^D". Grading compares this joined string with the answer
        // key ignoring case, so the key must list the options in the same order with the same
        // separator.
        for (int i = 0; i < multipleANS.length; i++) {
            if (i != 0) ans = ans.concat("^");
            ans = ans.concat("" + multipleANS[i]);
        }
        if (text.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = ans;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        if (ans.length() > 0 && !ans.equalsIgnoreCase("u")) {
            if (ans.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);

    }

    @JavascriptInterface
    public void insertAns(String text) {
        // Stores the text as given, without grading, so resultant for this question keeps whatever
        // it held before.
        tFragNew.selectedOption[tFragNew.ansCounter] = text;
        tFragNew.saveScore(tFragNew.ansCounter);

    }

    @JavascriptInterface
    public void saveScoreNew(String questionId, boolean isNext, String answer, boolean isWebFinish, int sectionCounter) {
        // The activity closes only when the page asks for it and the fragment reports the save
        // succeeded by returning 1.
        int isSaved = tFragNew.saveScoreNew(questionId, isNext, answer, sectionCounter);
        if (isWebFinish && isSaved == 1) {
            finish();
        }
    }


    @JavascriptInterface
    public void saveTestInfo(int totalQus, int noCorrect, int noWrong, int noSkipped, int totalTime, float result) {
        // Only after the fragment has saved the summary is the page's saveTestDetails() run. If
        // the save fails, the page is not called back.
        if (tFragNew.saveTestInfo(totalQus, noCorrect, noWrong, noSkipped, totalTime, result)) {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.passageWV.loadUrl("javascript:saveTestDetails()");
                }
            });
        }

    }

    @JavascriptInterface
    public void getArray(String inpt_array[]) {
        // Logs only how many elements arrived from the page.
        log("" + inpt_array.length);
    }

    @JavascriptInterface
    public void saveTestDetails(int length, int resultant[], String selectedoption[], String correctAns[], String question_id[], int time_spent[], int sectionIds[], String questionTypes[]) {
        // Passes the page's parallel per-question arrays to the fragment as they are, with their
        // common length given separately.
        tFragNew.saveTestDetails(length, resultant, selectedoption, correctAns, question_id, time_spent, sectionIds, questionTypes);
    }

    @JavascriptInterface
    public void finishInBetween() {

        // Skips the call while finishAlert is already showing, so repeated requests don't stack a
        // second finish prompt.
        if (!tFragNew.finishAlert.isShowing()) {
            tFragNew.finishInBetween();
        }
    }

    @JavascriptInterface
    public void setNextButtonText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The text is set only when it differs ignoring case, so a change that is only in
                // letter case leaves the old text.
                if (!tFragNew.next.getText().toString().equalsIgnoreCase(text)) {
                    tFragNew.next.setText(text);
                }
            }
        });

    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean val) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tFragNew.back.setEnabled(val);
            }
        });

    }

    @JavascriptInterface
    public void showPassageDialog(final String val) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The passage dialog is built on the UI thread because it creates views.
                tFragNew.passageDialog(val);
            }
        });

    }

    @JavascriptInterface
    public void showPassageTextField() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the view that lets the user open the passage.
                tFragNew.viewPass.setVisibility(View.VISIBLE);

            }
        });

    }

    @JavascriptInterface
    public void setupPteSpeaking(final String que_object) {
        // Locks back, menu and mark-question navigation and sets the fragment flags uploadZipFile
        // and checkTCYworking before viewPteSpeaking loads the question. playAudio does the same
        // lock and load without setting the flags.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNew.menu.setEnabled(false);
                    TestViewFragmentNew.markQuestion.setEnabled(false);
                    tFragNew.uploadZipFile = true;
                    tFragNew.checkTCYworking = true;
                    tFragNew.viewPteSpeaking(que_object);

                }
            });
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void setupPTECoditions() {
        // Applies the same navigation lock without loading a question, and also disables
        // scribble_pad.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNew.menu.setEnabled(false);
                    TestViewFragmentNew.markQuestion.setEnabled(false);
                    TestViewFragmentNew.scribble_pad.setEnabled(false);
                }
            });
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void playAudio(final String que_object) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tFragNew.back.setEnabled(false);
                TestViewFragmentNew.menu.setEnabled(false);
                TestViewFragmentNew.markQuestion.setEnabled(false);
                tFragNew.viewPteSpeaking(que_object);

            }
        });

    }

    @JavascriptInterface
    public void descriptiveQuePTE(final String que_object) {
        // Shows the main descriptive field at least three lines tall but disabled, hides the
        // second field, and loads the question through viewPteSpeaking.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNew.menu.setEnabled(false);
                    TestViewFragmentNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteSpeaking(que_object);

                }
            });
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOption,boolean[] markQus) {
        tFragNew.selectedOption=selectedOption;
        tFragNew.markQues=markQus;
    }

    @JavascriptInterface
    public void openSectionTrack(){
        // Hands the request to the fragment's section overview as it is, without posting to the UI
        // thread.
        tFragNew.sectionTrack();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int questionIndex){
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Opens the fragment's question overview at the index the page passes.
                    tFragNew.questionTrack(questionIndex);
                }
            });
        } catch (Exception e) {
        }

    }


    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String que_object) {
        // Like descriptiveQuePTE, but also allows several lines of text and loads the question
        // through viewPteWriting.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNew.menu.setEnabled(false);
                    TestViewFragmentNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setSingleLine(false);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWriting(que_object);

                }
            });
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String que_object) {
        // Sets up the same disabled multi-line field as descriptiveQuePTE but loads the question
        // through viewPteWritingforEssay.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    TestViewFragmentNew.menu.setEnabled(false);
                    TestViewFragmentNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWritingforEssay(que_object);

                }
            });
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void setToolbarSubtitle(final String text) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Concatenating with "" makes a null from the page appear as the text "null"
                    // instead of failing.
                    TestViewFragmentNew.test_subtitle.setText("" + text);
                }
            });
        } catch (Exception e) {
            log("Exception: " + e);
        }
    }

    @JavascriptInterface
    public void jumpSection(final int index, final String msg) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tells the user which section is next. The button only dismisses the shared
                    // CommonUtilities.dialog, and no section change happens in this method.
                    CommonUtilities.showDialog(mContext, "Information", "Switching to " + msg,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                }
                            }, 1);
                }
            });
        } catch (Exception e) {
            log("Exception: " + e);
        }
    }
}
