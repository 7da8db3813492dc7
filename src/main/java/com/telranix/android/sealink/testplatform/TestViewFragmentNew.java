/*
 * Keeps an attempt's state in parallel arrays, each indexed by a question's position across all
 * sections in order. getInfo builds those arrays from the stored test JSON. In test mode it then
 * restores answers, counters and time left from the resume tables and starts a countdown. In
 * review mode it requests the attempt's server result and fills the arrays in getWebResponse.
 * showPage loads the engine page, and each finished load passes it the test JSON plus the
 * pageState snapshot. Time per question accrues in countTime, and the save methods write one
 * question to the resume tables or store the final result and clear those tables.
 */
package com.telranix.android.sealink.testplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telranix.android.sealink.Jsinterfaces.JavaScriptInterfaceNew;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.TrackingAdapter;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * The test player: the test engine page (assets/test_engine.html) in a WebView, driven through the JS bridge.
 * test_mode 0 takes the test (answers and time kept in the resume tables), test_mode 1 shows the uploaded attempt's answers for review.
 */
public class TestViewFragmentNew extends Fragment implements View.OnClickListener, OnWebServiceResult {

    /**
     * The host may implement these: OnInternetDisconnected runs when the stored test cannot be
     * parsed, and onImagesCached runs after each load of the engine page.
     */
    public interface TVFragCallbacks {
        void OnInternetDisconnected();

        void onImagesCached();
    }

    public EditText descriptiveAns, descriptiveAnsfor3, fractionNum, fractionDen;
    public WebView passageWV;
    public View fraction, txtanswergrid, viewPass;
    public TextView info_txt, Question;
    public Chronometer timer;
    public DBHelper dbhelper;
    public String testId;
    /**
     * ansCounter indexes the question arrays for the current question; sectionCounter and
     * inSectionCounter are restored from resume_question and passed to the page.
     */
    public int ansCounter, sectionCounter, inSectionCounter;
    /**
     * The first four characters of the grid answer, one per cell, plus its whole trimmed text,
     * kept by the grid field's watcher.
     */
    public String strgridans1 = "", strgridans2 = "", strgridans3 = "", strgridans4 = "", grid_final_ans = "";
    public JSONObject testObj;
    /**
     * Parallel to questionIds: selectedOption holds the answer given, with "u" meaning unanswered,
     * and ansArray holds the correct answer.
     */
    public String[] selectedOption, ansArray;
    /**
     * Per question: 0 unanswered, 1 correct, 2 wrong, as set by setAnswer.
     */
    public int[] resultant;
    public boolean[] markQues;
    public AlertDialog finishAlert;
    public Button next, back;
    public boolean uploadZipFile, checkTCYworking;
    /**
     * These are static, so they refer to the views of the most recently created fragment.
     */
    public static Button markQuestion;
    public static View menu, scribble_pad;
    public static TextView test_subtitle;

    String userId, ttakenId, testJson;
    int testMode, lang;
    boolean languageFlag;
    JSONObject test;
    /**
     * sectionNames is indexed by section; the other arrays run over all questions in section
     * order.
     */
    String[] questionIds, questionTypes, sectionNames;
    /**
     * sectionOf gives each question's section index; questionTime gives the seconds spent on it.
     */
    int[] sectionOf, questionTime;
    /**
     * The question being timed now and the elapsedRealtime at which its timing began.
     */
    int shownQuestion;
    long shownAt, totalTime;
    /**
     * Set once submission starts or the result is saved; it stops the resume saves and a second
     * auto-submit.
     */
    boolean submitted;
    View scribbleContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_view_fragment, container, false);
        descriptiveAns = view.findViewById(R.id.test_view_descriptive);
        descriptiveAnsfor3 = view.findViewById(R.id.test_view_descriptive3);
        fraction = view.findViewById(R.id.test_view_fraction);
        fractionNum = view.findViewById(R.id.test_view_fraction_num);
        fractionDen = view.findViewById(R.id.test_view_fraction_den);
        txtanswergrid = view.findViewById(R.id.test_view_grid);
        viewPass = view.findViewById(R.id.test_view_passage);
        info_txt = view.findViewById(R.id.test_view_info);
        Question = view.findViewById(R.id.test_view_question);
        timer = view.findViewById(R.id.test_view_timer);
        passageWV = view.findViewById(R.id.test_view_web);
        next = view.findViewById(R.id.test_view_next);
        back = view.findViewById(R.id.test_view_back);
        markQuestion = view.findViewById(R.id.test_view_mark);
        menu = view.findViewById(R.id.test_view_menu);
        scribble_pad = view.findViewById(R.id.test_view_scribble);
        test_subtitle = view.findViewById(R.id.test_view_subtitle);
        scribbleContainer = view.findViewById(R.id.test_view_scribble_container);
        // Each of these views is routed to onClick.
        for (View v : new View[]{next, back, markQuestion, menu, scribble_pad, viewPass, view.findViewById(R.id.test_view_submit)})
            v.setOnClickListener(this);
        ((EditText) txtanswergrid).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "12" gives cells "1", "2", "", "" and grid_final_ans "12"; characters
                // past the fourth fill no cell but stay in grid_final_ans.
                String[] cells = new String[]{"", "", "", ""};
                for (int i = 0; i < s.length() && i < 4; i++)
                    cells[i] = s.subSequence(i, i + 1).toString();
                strgridans1 = cells[0];
                strgridans2 = cells[1];
                strgridans3 = cells[2];
                strgridans4 = cells[3];
                grid_final_ans = s.toString().trim();
            }
        });

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        testId = args.getString("test_id");
        ttakenId = args.getString("ttakenId");
        testMode = args.getInt("test_mode");
        lang = args.getInt("lang");
        // true means English, which is also the default when the argument is absent.
        languageFlag = args.getBoolean("languageFlag", true);
        userId = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        dbhelper = CommonUtilities.getDBObject(getActivity());

        // Confirming the dialog submits the test; cancel only closes it.
        finishAlert = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.test_view_submit_question)
                .setPositiveButton(R.string.test_view_submit, (d, w) -> submitTest())
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The engine page and its bridge need JavaScript, and the page is loaded from a file URL.
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setAllowFileAccess(true);
        addJavascriptInterface();
        passageWV.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // testJson is spliced into the call as a JavaScript object literal, so it must be
                // the JSON text exactly as stored.
                passageWV.evaluateJavascript("startTest(" + testJson + "," + pageState() + ")", null);
                if (getActivity() instanceof TVFragCallbacks)
                    ((TVFragCallbacks) getActivity()).onImagesCached();
            }
        });
        // Checked on every tick: in test mode, when the countdown reaches zero, the test is
        // submitted once, since submitTest sets submitted.
        timer.setOnChronometerTickListener(chronometer -> {
            if (testMode == 0 && timeLeft() <= 0 && !submitted)
                submitTest();
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Test mode loads as soon as the view exists; review mode does not call getInfo from here.
        if (testMode == 0)
            getInfo();
    }

    @SuppressLint("JavascriptInterface")
    void addJavascriptInterface() {
        // The bridge gets this fragment and is visible to the page under the name Android.
        passageWV.addJavascriptInterface(new JavaScriptInterfaceNew(getActivity(), this), "Android");
    }

    String where() {
        // String.valueOf turns a null testId into "null".
        return "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(userId);
    }

    /** Loads the stored test, the saved answers (resume tables, or for review the server's result of the attempt) and opens the engine page. */
    public void getInfo() {
        testJson = dbhelper.getValue("test_json", "Jsonstring", where());
        try {
            test = new JSONObject(testJson);
        } catch (Exception e) {
            // Without a readable stored test, the message is shown and the host is told, and
            // nothing else is set up.
            info_txt.setText(R.string.test_view_not_saved);
            info_txt.setVisibility(View.VISIBLE);
            if (getActivity() instanceof TVFragCallbacks)
                ((TVFragCallbacks) getActivity()).OnInternetDisconnected();
            return;
        }
        try {
            JSONArray sections = test.getJSONArray("sections");
            // A first pass counts all questions to size the arrays. With sections of 3 and 2
            // questions, total is 5, and the second section's first question lands at index 3.
            int total = 0;
            for (int s = 0; s < sections.length(); s++)
                total += sections.getJSONObject(s).getJSONArray("question_array").length();
            questionIds = new String[total];
            questionTypes = new String[total];
            ansArray = new String[total];
            selectedOption = new String[total];
            resultant = new int[total];
            markQues = new boolean[total];
            sectionOf = new int[total];
            questionTime = new int[total];
            sectionNames = new String[sections.length()];
            int n = 0;
            for (int s = 0; s < sections.length(); s++) {
                JSONObject section = sections.getJSONObject(s);
                sectionNames[s] = section.getString("section_name");
                JSONArray questions = section.getJSONArray("question_array");
                for (int q = 0; q < questions.length(); q++, n++) {
                    JSONObject question = questions.getJSONObject(q);
                    questionIds[n] = question.getString("question_id");
                    questionTypes[n] = question.getString("type");
                    ansArray[n] = question.getString("answer");
                    // Every question starts unanswered, and saved answers overwrite this below.
                    selectedOption[n] = "u";
                    sectionOf[n] = s;
                }
            }
            totalTime = test.getLong("total_time_in_sec");
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragmentNew", "test json " + e);
            return;
        }
        // Without a stored time left, the attempt gets the full test time.
        long secondsLeft = totalTime;
        if (testMode == 0) {
            Cursor counters = dbhelper.getTableRecords("resume_question", new String[]{"ans_counter", "section_counter", "insection_counter"}, where(), "");
            // The first open of an attempt has no resume_question row, so one is inserted with all
            // counters at 0; later opens restore the counters from it.
            if (counters.moveToFirst()) {
                ansCounter = counters.getInt(0);
                sectionCounter = counters.getInt(1);
                inSectionCounter = counters.getInt(2);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("test_id", testId);
                cv.put("user_id", userId);
                cv.put("ans_counter", 0);
                cv.put("section_counter", 0);
                cv.put("insection_counter", 0);
                dbhelper.insertContentVals("resume_question", cv);
            }
            counters.close();
            // Saved answers, times and marks come back from resume_test.
            readAnswers("resume_test", "answer_given", "is_marked");
            String left = dbhelper.getValue("test_json", "time_to_resume_test", where());
            // Only a stored value above zero is used, and TestInfo writes the full time for a
            // fresh attempt. With 1800 total and 1200 stored, the timer resumes at 1200 seconds.
            if (left.length() > 0 && Long.parseLong(left) > 0)
                secondsLeft = Long.parseLong(left);
            // The base lies secondsLeft ahead of now. timeLeft reads the remaining seconds from
            // it, so the count is right even where setCountDown, an API 24 call, is unavailable
            // and the display counts up.
            timer.setBase(SystemClock.elapsedRealtime() + secondsLeft * 1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                timer.setCountDown(true);
            timer.start();
        } else {
            timer.setVisibility(View.GONE);
            markQuestion.setVisibility(View.GONE);
            // the upload clears test_details: the attempt's own answers are those of its result on the server
            FormBody.Builder params = new FormBody.Builder().add("ttakenid", String.valueOf(ttakenId)).add("test_id", testId).add("user_id", userId);
            new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/question_wise_analysis",
                    params, CommonUtilities.SERVICE_TYPE.TEST_ATTEMPTED, this).execute();
            // The page is shown once the reply has filled the answers in getWebResponse.
            return;
        }
        showPage();
    }

    void showPage() {
        // Timing starts now on the question the page opens at, and the subtitle shows that
        // question's section.
        shownQuestion = ansCounter;
        shownAt = SystemClock.elapsedRealtime();
        test_subtitle.setText(sectionNames[sectionOf[ansCounter]]);
        // onPageFinished then starts the test in the page.
        passageWV.loadUrl("file:///android_asset/test_engine.html");
    }

    /** The review: each question of the attempt's result (question_wise_analysis) with the answer given and its time. */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (!isAdded())
            return;
        try {
            JSONArray questions = new JSONObject(result).getJSONArray("questions");
            for (int q = 0; q < questions.length(); q++) {
                JSONObject given = questions.getJSONObject(q);
                // Server answers are matched to questions by id, and nothing is marked in review.
                setAnswer(given.getString("question_id"), given.getString("useranswer"), given.getInt("time"), false);
            }
        } catch (Exception e) {
            // After a bad reply, the page still opens with whatever answers were set before the
            // failure.
            CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragmentNew", "review answers " + e);
        }
        showPage();
    }

    void readAnswers(String table, String answerColumn, String markColumn) {
        // With markColumn null, the constant 0 is selected as the fourth column, so no question
        // comes back marked.
        Cursor c = dbhelper.getTableRecords(table, new String[]{"question_id", answerColumn, "time", markColumn == null ? "0" : markColumn}, where(), "");
        while (c.moveToNext())
            setAnswer(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3) == 1);
        c.close();
    }

    void setAnswer(String questionId, String answer, int time, boolean marked) {
        // Answers for ids that are not in this test are ignored.
        int i = indexOf(questionId);
        if (i < 0)
            return;
        selectedOption[i] = answer;
        questionTime[i] = time;
        markQues[i] = marked;
        // The comparison ignores case: "u" gives 0, a match with the correct answer gives 1,
        // anything else gives 2. For example, a correct answer "B" and a given answer "b" give 1.
        resultant[i] = "u".equalsIgnoreCase(answer) ? 0 : answer.equalsIgnoreCase(ansArray[i]) ? 1 : 2;
    }

    int indexOf(String questionId) {
        // A linear search returns the first matching position, or -1 when the id is absent.
        for (int i = 0; i < questionIds.length; i++)
            if (questionIds[i].equals(questionId))
                return i;
        return -1;
    }

    /**
     * This is the state object handed to startTest; if building it throws, the page gets "{}".
     */
    String pageState() {
        try {
            JSONObject state = new JSONObject();
            state.put("mode", testMode);
            state.put("lang", languageFlag ? "english" : "hindi");
            state.put("ansCounter", ansCounter);
            state.put("sectionCounter", sectionCounter);
            state.put("inSectionCounter", inSectionCounter);
            state.put("selected", new JSONArray(selectedOption));
            state.put("marked", new JSONArray(markQues));
            state.put("time", new JSONArray(questionTime));
            return state.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    long timeLeft() {
        // Whole seconds from now to the timer's base, never below 0; a base 90.5 s ahead gives 90.
        return Math.max(0, (timer.getBase() - SystemClock.elapsedRealtime()) / 1000);
    }

    /** Adds the time since the last count to the question shown then. */
    void countTime() {
        long now = SystemClock.elapsedRealtime();
        // Nothing is charged before the arrays exist.
        if (questionTime != null && shownQuestion < questionTime.length)
            questionTime[shownQuestion] += (int) ((now - shownAt) / 1000);
        // Timing moves to whichever question ansCounter points at now.
        shownQuestion = ansCounter;
        shownAt = now;
    }

    /** Keeps the answer, mark and time of one question and the time left in the resume tables. */
    public void saveScore(int counter) {
        // Saves happen only while a test is being taken and before submission.
        if (testMode != 0 || submitted)
            return;
        // The current question's time is charged first, so the saved row includes it.
        countTime();
        String questionWhere = where() + " AND question_id = " + DatabaseUtils.sqlEscapeString(questionIds[counter]);
        // Deleting and then inserting keeps one resume_test row per question.
        dbhelper.deleteRecords("resume_test", questionWhere, null);
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("test_id", testId);
        cv.put("question_id", questionIds[counter]);
        cv.put("answer_given", selectedOption[counter]);
        cv.put("language", languageFlag ? "english" : "hindi");
        cv.put("time", questionTime[counter]);
        cv.put("time_left", timeLeft());
        cv.put("section_no", sectionOf[counter]);
        cv.put("is_marked", markQues[counter] ? 1 : 0);
        dbhelper.insertContentVals("resume_test", cv);
        // Storing the time left with each save lets a resume restart the clock from this point.
        saveTimeLeft();
    }

    void saveTimeLeft() {
        ContentValues cv = new ContentValues();
        cv.put("time_to_resume_test", timeLeft());
        // test_started 1 marks the attempt as begun.
        cv.put("test_started", 1);
        dbhelper.updateRecords("test_json", cv, where(), null);
    }

    /** The page saves one question's answer; answers 1 once the test's result is saved. */
    public int saveScoreNew(String questionId, boolean isNext, String answer, int counter) {
        int i = indexOf(questionId);
        // An unknown id skips the save but still reports the result state.
        if (i >= 0) {
            selectedOption[i] = answer;
            saveScore(i);
        }
        // This gives 1 once saveTestInfo has written a test_info row for this test and user.
        return dbhelper.getFullCount("test_info", where()) > 0 ? 1 : 0;
    }

    /**
     * Returns false in review mode or when the insert returns 0 or less; any earlier row for this
     * test and user is replaced.
     */
    public boolean saveTestInfo(int totalQus, int noCorrect, int noWrong, int noSkipped, int totalTime, float result) {
        if (testMode != 0)
            return false;
        // The current question's time is charged, the clock stops, and later resume saves are
        // blocked before the summary is written.
        countTime();
        timer.stop();
        submitted = true;
        dbhelper.deleteRecords("test_info", where(), null);
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("sas_beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
        cv.put("test_id", testId);
        cv.put("test_name", test.optString("test_name"));
        cv.put("totalsections", sectionNames.length);
        cv.put("totalquestions", totalQus);
        // total_marks is used when present; otherwise the question count stands in as the total.
        cv.put("totalscore", test.optInt("total_marks", totalQus));
        // With 50 questions and 8 skipped, attempted is 42.
        cv.put("attempted", totalQus - noSkipped);
        cv.put("correct", noCorrect);
        cv.put("score", result);
        cv.put("stamptime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        cv.put("ttakenId", ttakenId);
        cv.put("language", languageFlag ? "english" : "hindi");
        // N marks the row for upload, since TestInfo re-uploads rows whose DTflag is not Y.
        cv.put("DTflag", "N");
        cv.put("test_attempted", "Y");
        return dbhelper.insertContentVals("test_info", cv) > 0;
    }

    /** Stores each question's result (test_details) and ends the attempt: the resume rows go, the host uploads. */
    public void saveTestDetails(int length, int[] resultant, String[] selectedoption, String[] correctAns, String[] question_id,
                                int[] time_spent, int[] sectionIds, String[] mark_question) {
        saveDetails(length, resultant, selectedoption, correctAns, question_id, time_spent, sectionIds, mark_question);
    }

    void saveDetails(int length, int[] result, String[] answer, String[] correct, String[] questionId, int[] time, int[] section, String[] type) {
        if (testMode != 0)
            return;
        // Earlier details for this test and user are replaced, so only the latest attempt's rows
        // remain.
        dbhelper.deleteRecords("test_details", where(), null);
        for (int i = 0; i < length; i++)
            dbhelper.insertTestDetails(userId, testId, section[i], type[i], questionId[i], answer[i], correct[i], result[i], time[i]);
        // With the result stored, the resume rows go, so the next open starts a new attempt.
        for (String table : new String[]{"resume_test", "resume_question", "question_not_visited", "sectional_timing"})
            dbhelper.deleteRecords(table, where(), null);
        // testSaved starts an activity and finishes the host, so it is posted to the UI thread;
        // only a TestPlatform host is told.
        if (getActivity() instanceof TestPlatform)
            getActivity().runOnUiThread(((TestPlatform) getActivity())::testSaved);
    }

    void submitTest() {
        // Setting submitted first stops the tick listener from submitting again; the page's
        // saveScore() is then called.
        submitted = true;
        timer.stop();
        passageWV.evaluateJavascript("saveScore()", null);
    }

    public void finishInBetween() {
        // The dialog is posted to the UI thread, so this also works when it is called from another
        // thread.
        getActivity().runOnUiThread(() -> finishAlert.show());
    }

    public void passageDialog(String passage) {
        // The passage HTML is shown in a plain dialog with an OK button.
        new AlertDialog.Builder(getActivity()).setMessage(Html.fromHtml(passage)).setPositiveButton(android.R.string.ok, null).show();
    }

    /** PTE speaking and listening: the prompt of the item is shown above the page, which plays and records it. */
    public void viewPteSpeaking(String que_object) {
        showPrompt(que_object);
    }

    public void viewPteWriting(String que_object) {
        showPrompt(que_object);
        // Writing items also enable the descriptive answer field.
        descriptiveAns.setEnabled(true);
    }

    public void viewPteWritingforEssay(String que_object) {
        showPrompt(que_object);
        descriptiveAns.setEnabled(true);
    }

    void showPrompt(String que_object) {
        try {
            testObj = new JSONObject(que_object);
            // The item's instructions are shown, or its question when it has none; unreadable JSON
            // is only logged.
            info_txt.setText(Html.fromHtml(testObj.optString("instructions", testObj.optString("question"))));
            info_txt.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragmentNew", "pte " + e);
        }
    }

    /** The section tracker: each section with its answered, marked and unanswered counts; a tap jumps there. */
    public void sectionTrack() {
        getActivity().runOnUiThread(() -> {
            ArrayList<SaveCurrentState> rows = new ArrayList<>();
            for (int s = 0; s < sectionNames.length; s++) {
                SaveCurrentState row = new SaveCurrentState();
                for (int i = 0; i < questionIds.length; i++) {
                    if (sectionOf[i] != s)
                        continue;
                    // Each question falls into exactly one bucket: answered and marked, marked
                    // only, answered only, or neither.
                    boolean answered = !"u".equalsIgnoreCase(selectedOption[i]);
                    if (answered && markQues[i]) row.setMark_ans_review(row.getMark_ans_review() + 1);
                    else if (markQues[i]) row.setMark_as_review(row.getMark_as_review() + 1);
                    else if (answered) row.setAnswered(row.getAnswered() + 1);
                    else row.setNot_answered(row.getNot_answered() + 1);
                }
                row.setSectionName(sectionNames[s]);
                // The summary merges buckets. With 3 answered, 1 marked only, 2 answered and
                // marked, and 4 neither, it reads "Answered: 5, marked: 3, not answered: 5".
                row.setAttempt("Answered: " + (row.getAnswered() + row.getMark_ans_review()) + ", marked: "
                        + (row.getMark_as_review() + row.getMark_ans_review()) + ", not answered: " + (row.getNot_answered() + row.getMark_as_review()));
                rows.add(row);
            }
            showTracker(rows, "jumpToSection");
        });
    }

    /** The question tracker: each question of the test with its state; a tap jumps to it. */
    public void questionTrack(int questionIndex) {
        // Unlike sectionTrack, this builds the dialog on the calling thread, which is the UI
        // thread when onClick calls it.
        ArrayList<SaveCurrentState> rows = new ArrayList<>();
        for (int i = 0; i < questionIds.length; i++) {
            SaveCurrentState row = new SaveCurrentState();
            boolean answered = !"u".equalsIgnoreCase(selectedOption[i]);
            // Question labels are 1-based, and the current question is tagged.
            row.setSectionName("Question " + (i + 1) + (i == questionIndex ? " (current)" : ""));
            row.setAttempt(markQues[i] ? (answered ? "Answered, marked for review" : "Marked for review") : answered ? "Answered" : "Not answered");
            row.setImage(markQues[i] ? R.drawable.mark_qus : 0);
            rows.add(row);
        }
        showTracker(rows, "jumpToQuestion");
    }

    void showTracker(ArrayList<SaveCurrentState> rows, String jsJump) {
        ListView list = new ListView(getActivity());
        list.setAdapter(new TrackingAdapter(getActivity(), rows));
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(list).create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            // A row's position equals the section or question index because the rows are built in
            // that order, so it is passed straight to the page's jump function.
            passageWV.evaluateJavascript(jsJump + "(" + position + ")", null);
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.test_view_next) {
            passageWV.evaluateJavascript("nextQuestion()", null);
        } else if (id == R.id.test_view_back) {
            passageWV.evaluateJavascript("prevQuestion()", null);
        } else if (id == R.id.test_view_submit) {
            finishInBetween();
        } else if (id == R.id.test_view_mark) {
            // The mark on the current question flips, is saved, and is shown on the button and in
            // the page.
            markQues[ansCounter] = !markQues[ansCounter];
            saveScore(ansCounter);
            markQuestion.setBackground(ContextCompat.getDrawable(getActivity(), markQues[ansCounter] ? R.drawable.mark_qus : R.drawable.unmark_qus));
            passageWV.evaluateJavascript("setMark(" + ansCounter + "," + markQues[ansCounter] + ")", null);
        } else if (id == R.id.test_view_menu) {
            questionTrack(ansCounter);
        } else if (id == R.id.test_view_passage) {
            passageWV.evaluateJavascript("showPassage()", null);
        } else if (id == R.id.test_view_scribble) {
            // The scribble pad is added only once; after that, each tap toggles its container's
            // visibility.
            if (getChildFragmentManager().findFragmentById(R.id.test_view_scribble_container) == null)
                getChildFragmentManager().beginTransaction().add(R.id.test_view_scribble_container, new ScribblePad()).commitNow();
            scribbleContainer.setVisibility(scribbleContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving mid-test charges the current question's time and stores the time left; this is
        // skipped before the test is loaded or after submission.
        if (testMode == 0 && questionIds != null && !submitted) {
            countTime();
            saveTimeLeft();
        }
    }
}
