/*
 * Shows a test attempt's score summary fetched from the server and, for most categories, a list of
 * follow-up remedial tests the user can open or generate. onCreateView picks one of two layouts by
 * the main_cat_id argument. The special-category path clears locally cached rows for the test and
 * user before requesting the summary, while the default path requests either the mock score card
 * or the general score card, chosen by isMock. Every network reply arrives in getWebResponse,
 * switched on the service type, which fills views, shows dialogs, tells the host activity to lock
 * or unlock analysis, and chains the remedial-list request after a successful summary. Tapping a
 * remedial row opens its analysis, asks the server to generate it, or launches the test screen
 * from that reply.
 */
package com.telranix.android.sealink.analytics;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.RemedialFragmentAdapter;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.RemedialListHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so each CallAddr it starts reports back through getWebResponse,
 * and the adapter's ClickListener so remedial rows call ItemClicked. The arguments must carry
 * main_cat_id and test_id, because main_cat_id is compared with equals without a null check;
 * ttakenId and isMock are read from them too.
 */
public class BriefAnalysisFragment extends Fragment implements OnWebServiceResult, RemedialFragmentAdapter.ClickListener {
    TextView analysisLockedTv;
    /**
     * test_id and user_id are re-read from the arguments and shared preferences on each setData or
     * setPteData pass, and then used in the local delete filters.
     */
    String test_id, ttaken_id, user_id,stamptime;
    Double totalScore, totalSections, scored;
    TextView score_txt, attempt_txt, correct_txt, time_txt, accuracy_txt, percentage_txt, percentile_txt, tot_que_txt, attempted_txt, getAvg_time_pque_txt;
    TextView score_val, attempt_val, correct_val, avg_time_pque_val, percentage_val, accuracy_val, tot_que, percentile_val;
    RecyclerView recycler_remedial;
    /**
     * Reused for both the score_card request and the remedial_testwise request. They do not
     * overlap, because the remedial call is only started from the score_card reply.
     */
    CallAddr attemptedtest;
    /**
     * One dialog per fragment view, created in onCreateView, shown by every request method and
     * hidden at the top of getWebResponse for every service type.
     */
    private Dialog customProcessing;
    int totalQuestions, attempt_count, correct_count;
    int incorrect_count;
    /**
     * Static, so it is shared by all instances; setData assigns a fresh "#.#" formatter on each
     * call.
     */
    static DecimalFormat scoreFormat;
    View v;
    CustomTextviews star_icon, stats_icon, trophy_icon, thumbsup_icon, clock_icon;
    RelativeLayout parent;
    RelativeLayout subscribed;
    String str_score;
    Bundle bundle;
    Button share_btn;
    TextView subscribe_txt_msg;
    Button subscribe_btn;
    ImageView no_network;
    DBHelper dbhelper;
    Context context;
    Float percentage_acquired;
    String percentage_str;
    String testname;
    LayoutInflater inflater;
    String dtflag;
    TextView titleTextView;
    View title;
    View score;
    View attempt;
    View correct;
    View scaledScore;
    TextView verbalTitle;
    TextView quantTitle;
    TextView verbalScore;
    TextView quantScore;
    TextView scoreLabel;
    TextView total;
    TextView verbalAttempted;
    TextView quantAttempted;
    TextView attemptedLabel;
    TextView verbalCorrect;
    TextView quantCorrect;
    TextView correctLabel;
    TextView verbalScaledScore;
    TextView quantScaledScore;
    TextView scaledScoreLabel;
    LinearLayout gre_gmat_section;
    /**
     * Host activity cast in onAttach; stays null if the activity does not implement
     * AnalysisCallback.
     */
    private AnalysisCallback mCallbacks;
    private TextView tv_remedialTest, tv_imoprovetest;
    /**
     * Name of the remedial row last tapped. ItemClicked sets it before any request, so the
     * REMEDIAL_GENERATE reply can pass it on as the test name or the web-view header.
     */
    String rem_test_name;
    /**
     * Remedial rows for this attempt. getRemedial clears the list before each request, the
     * REMEDIAL_TESTWISE reply fills it, and ItemClicked indexes it with the adapter position.
     */
    List<RemedialListHandler> models = new ArrayList<>();
    public static List<String> trackRating = new ArrayList<String>();
    LinearLayout lin_remedialTest;
    /**
     * Set only when the summary reply carries rating 0; ItemClicked dismisses its dialog before
     * handling a row tap.
     */
    private TestRating testRating;

    /**
     * Implemented by the hosting activity. lockAnalysis receives the text to show: either the
     * availability message or "---" when the reply has no avail_timestamp.
     */
    public interface AnalysisCallback {
        void lockAnalysis(String availableTime);
        void unlockAnalysis();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * comes in through getArguments instead.
     */
    public BriefAnalysisFragment() {
    }

    /**
     * Keeps the attach context for later database and preference lookups. A host that is not an
     * AnalysisCallback raises ClassCastException, which is logged and swallowed, leaving
     * mCallbacks null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            mCallbacks = (AnalysisCallback) context;
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "BAFrag", "callback not attached in activity");
            e.printStackTrace();
        }
    }
    /**
     * Only logs the class name joined with the current isReloadRem flag; the flag is reset in
     * onCreateView and set to true after a remedial test is launched.
     */
    @Override
    public void onResume() {
        String tag = this.getClass().getSimpleName() + Constants.isReloadRem;
        CommonUtilities._Log(CommonUtilities.logs.e, "fragment name0=", tag);
        super.onResume();
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared each time the view is created, before any request, so it only turns true again
        // after a launch from the REMEDIAL_GENERATE reply.
        Constants.isReloadRem = false;
        customProcessing = new Dialog(getContext());
        dbhelper = CommonUtilities.getDBObject(context);
        bundle = getArguments();
        test_id = bundle.getString("test_id");

        CommonUtilities._Log(CommonUtilities.logs.e, "cat id", "id= " + bundle.getString("main_cat_id"));
        // The result is discarded; each request method checks the connection again itself.
        NetworkStatus.getInstance(getActivity()).isConnectedToInternet();
        // PTE category uses its own layout
        if(bundle.getString("main_cat_id").equals("107197")){
            // This branch binds only the views its layout has: attempt and time text, two icons,
            // the no-network image, the lock text and the subscribe panel. The score grid,
            // scorecard and remedial fields therefore stay null on this path.
            test_id = bundle.getString("test_id");
            v = inflater.inflate(R.layout.pte_brief_analysis, container, false);
            attempted_txt = v.findViewById(R.id.attempted_txt);
            thumbsup_icon = v.findViewById(R.id.thumbsup_icon);
            time_txt = v.findViewById(R.id.time_txt);
            thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
            clock_icon = v.findViewById(R.id.clock_icon);
            clock_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
            no_network = v.findViewById(R.id.no_network);
            analysisLockedTv = v.findViewById(R.id.locked_analysis_tv);
            // Tapping the no-network image retries through setData, which sends this category back
            // to setPteData.
            no_network.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setData();
                }
            });

            parent = v.findViewById(R.id.brief_analysis_section);
            subscribed = v.findViewById(R.id.subscribed);
            subscribe_txt_msg = v.findViewById(R.id.text_msg);
            subscribe_btn = v.findViewById(R.id.subscribe_btn);
            // No setData call here, because setPteData clears the cached rows and requests the
            // summary directly.
            setPteData();
        } else {
            // Default path: init binds the score grid, scorecard rows and remedial list, and
            // setData then decides which score service to call.
            v = inflater.inflate(R.layout.brief_analysis_remedial, container, false);
            init(v);
            setData();
        }
        return v;
    }
    /**
     * Drops every locally stored row for this test and user in six tables, then asks the server
     * for the summary. Each filter uses exact equality with escaped literals, e.g. test_id "12"
     * and user_id "7" give test_id = '12' AND user_id = '7'. The rows are deleted on every call,
     * so a retry through setData repeats the deletion.
     */
    private void setPteData() {
        test_id = bundle.getString("test_id");
        user_id = SharedPrefManager.getPrefVal(context, "user_id");
        dbhelper.deleteRecords("resume_question", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("resume_test", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("test_json", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("test_info", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("test_details", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("ttaken_table", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        getBriefAnalysis(context);
    }

    /**
     * Turns a value into a quoted SQL literal for the where-clauses built in this class.
     * String.valueOf maps null to the text null, so a missing id becomes 'null' rather than SQL
     * NULL. sqlEscapeString wraps the text in single quotes and doubles any inner quote, e.g. ab'c
     * becomes 'ab''c'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    /**
     * Binds every view of the default layout and sets its fixed labels. It must run before
     * setData, because the request methods and getWebResponse use no_network, parent and the score
     * and remedial views without null checks.
     */
    private void init(View v) {
        no_network = v.findViewById(R.id.no_network);
        analysisLockedTv = v.findViewById(R.id.locked_analysis_tv);
        no_network.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });

        parent = v.findViewById(R.id.brief_analysis_section);
        subscribed = v.findViewById(R.id.subscribed);
        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);
        share_btn = v.findViewById(R.id.share);
        // The share button is hidden from the start; the listener attached at the end of init only
        // runs if the button is shown later.
        share_btn.setVisibility(View.GONE);
        score_val = v.findViewById(R.id.score_value);
        score_txt = v.findViewById(R.id.score_txt);
        accuracy_val = v.findViewById(R.id.accuracy_value);
        accuracy_txt = v.findViewById(R.id.accuracy_txt);
        percentage_val = v.findViewById(R.id.percentage_val);
        percentage_txt = v.findViewById(R.id.percentage_txt);
        percentile_txt = v.findViewById(R.id.percentile_txt);
        percentile_val = v.findViewById(R.id.percentile_value);
        tot_que = v.findViewById(R.id.total_que);
        tot_que_txt = v.findViewById(R.id.total_que_txt);
        attempt_val = v.findViewById(R.id.attempt_count);
        attempt_txt = v.findViewById(R.id.attempted_txt);
        correct_val = v.findViewById(R.id.correct_val);
        correct_txt = v.findViewById(R.id.correct_txt);
        avg_time_pque_val = v.findViewById(R.id.avg_time_per_que_val);
        getAvg_time_pque_txt = v.findViewById(R.id.avg_time_per_que);
        stats_icon = v.findViewById(R.id.stat_icon);
        star_icon = v.findViewById(R.id.star_icon);
        trophy_icon = v.findViewById(R.id.trophy_icon);
        thumbsup_icon = v.findViewById(R.id.thumbsup_icon);
        star_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
        stats_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
        trophy_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
        thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);

        // Reassigns the database handle already set in onCreateView, this time from the activity
        // instead of the attach context.
        dbhelper = CommonUtilities.getDBObject(getActivity());

        // The scorecard is built from row views that share the child ids tv_1, tv_2 and tv_3, so
        // each child is looked up inside its own row. tv_1 holds the verbal value, tv_2 the row
        // label and tv_3 the quantitative value.
        title = (View) v.findViewById(R.id.row_title);
        score =(View) v.findViewById(R.id.row_score);
        attempt = (View) v.findViewById(R.id.row_attempted);
        correct = (View) v.findViewById(R.id.row_correct);
        scaledScore = (View) v.findViewById(R.id.row_scaled_score);
        total = (TextView) v.findViewById(R.id.total_scorecard);

        verbalTitle = (TextView) title.findViewById(R.id.tv_1);
        titleTextView = (TextView) title.findViewById(R.id.tv_2);
        quantTitle = (TextView) title.findViewById(R.id.tv_3);
        verbalScore = (TextView) score.findViewById(R.id.tv_1);
        scoreLabel = (TextView) score.findViewById(R.id.tv_2);
        quantScore = (TextView) score.findViewById(R.id.tv_3);
        verbalAttempted=(TextView) attempt.findViewById(R.id.tv_1);
        attemptedLabel=(TextView) attempt.findViewById(R.id.tv_2);
        quantAttempted =(TextView) attempt.findViewById(R.id.tv_3);
        verbalCorrect =(TextView) correct.findViewById(R.id.tv_1);
        correctLabel =(TextView) correct.findViewById(R.id.tv_2);
        quantCorrect =(TextView) correct.findViewById(R.id.tv_3);
        verbalScaledScore =(TextView) scaledScore.findViewById(R.id.tv_1);
        scaledScoreLabel =(TextView) scaledScore.findViewById(R.id.tv_2);
        quantScaledScore =(TextView) scaledScore.findViewById(R.id.tv_3);

        tv_remedialTest = v.findViewById(R.id.tv_remedialTest);
        tv_imoprovetest = v.findViewById(R.id.tv_imoprovetest);
        CommonUtilities.setTypeface(getContext(), tv_imoprovetest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getContext(), tv_remedialTest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        lin_remedialTest = v.findViewById(R.id.lin_remedialTest);
        recycler_remedial = v.findViewById(R.id.recycler_remedial);

        // Only the labels are fixed here; the numbers are written by the SCORE_CARD_GMAT reply.
        // The middle cell of the title row is made INVISIBLE rather than GONE, so it still
        // occupies its space in the row.
        verbalTitle.setText("Verbal");
        verbalTitle.setTypeface(null,Typeface.BOLD);
        quantTitle.setTypeface(null,Typeface.BOLD);
        quantTitle.setText("Quantitative");
        titleTextView.setVisibility(View.INVISIBLE);
        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");

        // Builds a plain-text share message containing the download URL from getDomainFourUrl and
        // the test id, and opens it through a chooser. FLAG_ACTIVITY_NEW_TASK is set on the inner
        // send intent, not on the chooser.
        share_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                String shareBody = "Hey! Just took a test on ExamPrepHub. Cool Experience.\nWant to try it?\n" +
                        "Download ExamPrepHub App:" + CommonUtilities.getDomainFourUrl(getActivity()) + "\n" + "Test:" + test_id;

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(Intent.createChooser(shareIntent, "Share Via"));
            }
        });


    }

    /**
     * Entry point for loading the summary, and also the retry action of the no-network image. It
     * returns early when the fragment has no activity, then re-reads the arguments and the user id
     * before routing. The special category goes to setPteData; otherwise only the resume rows are
     * cleared and isMock picks the service.
     */
    public void setData() {
        if (getActivity() == null) {
            return;
        }
        Context context = getActivity();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bundle = getArguments();
        test_id = bundle.getString("test_id");
        scoreFormat = new DecimalFormat("#.#");
        dbhelper = CommonUtilities.getDBObject(context);
        user_id = SharedPrefManager.getPrefVal(context, "user_id");

        // Same category check as in onCreateView, so a retry from either layout reaches the
        // matching loader.
        if(bundle.getString("main_cat_id").equals("107197")) {
            setPteData();
        } else {
            // Only resume_question and resume_test are cleared here, using LIKE. With no % or _ in
            // the escaped id, LIKE matches the same text as =, except that SQLite's LIKE ignores
            // ASCII case.
            dbhelper.deleteRecords("resume_question", "test_id like " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
            dbhelper.deleteRecords("resume_test", "test_id like " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
            String col[] = {"testxmlid", "test_id", "test_name", "totalsections", "totalquestions", "totalscore", "attempted", "correct", "score", "stamptime", "test_attempted", "ttakenId", "DTflag"};

            // getInt returns 0 when isMock is absent, so a missing flag takes the general score
            // path.
            if (bundle.getInt("isMock") == 1) {
                getMockData(context);
            } else {
                getBriefAnalysis(context);
            }
        }
    }
    /**
     * Posts ttaken_id and test_id to the mock score-card service on the first domain. The reply
     * comes back as SCORE_CARD_GMAT and fills the two-column scorecard. The content and subscribe
     * panels are hidden while loading; offline, only the no-network image is shown.
     */
    private void getMockData(Context context) {
        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder data = new FormBody.Builder();
            data.add("ttaken_id", bundle.getString("ttakenId"));
            data.add("test_id", bundle.getString("test_id"));

            CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainOneUrl(context)+"/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat", data, CommonUtilities.SERVICE_TYPE.SCORE_CARD_GMAT, this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(customProcessing, getActivity(), callAddr, "Please wait...", false,false);

            subscribed.setVisibility(View.GONE);
            callAddr.execute();
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the attempt id and category to the score_card service on the second domain, and the
     * reply is handled under BRIEF_ANALYSIS. Appending "" turns a missing argument into the text
     * null instead of a null value.
     */
    private void getBriefAnalysis(Context context) {
        FormBody.Builder data = new FormBody.Builder();
        data.add("test_taken_id", bundle.getString("ttakenId") + "");
        data.add("category_id", bundle.getString("main_cat_id") + "");


        // Offline, the content is hidden and the no-network image shown; unlike getMockData, this
        // leaves the subscribe panel as it is.
        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card", data, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(customProcessing, getActivity(), attemptedtest, "Please wait...", false,false);
            attemptedtest.execute();
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single callback for every request started here. The loading dialog is hidden first for every
     * service type, before the lifecycle checks, so a reply that arrives after the fragment has
     * left its activity still dismisses it. Each case then returns if there is no activity or the
     * fragment is detached, because views and getActivity are used afterwards.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        CommonUtilities.hideLoading(customProcessing);
        switch (service_type) {
            // The success code chooses the outcome. 0 shows the server message and closes the
            // activity when dismissed. 2, and any code other than 0 or 1, show the message in the
            // subscribe panel with its button hidden. 1 fills the summary.
            case BRIEF_ANALYSIS :
                if (getActivity() == null) {
                    return;
                }
                if (isDetached()) {
                    return;
                }
                if (isAdded()) {
                    parent.setVisibility(View.VISIBLE);
                    // An empty body counts as a failure, and the dialog's button closes the whole
                    // activity, not just the fragment.
                    if (response.isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                        return;
                    }
                    try {
                        JSONObject resultObj = new JSONObject(response);
                        if (resultObj.getInt("success") == 0) {
                            // The message may contain HTML. Html.fromHtml renders it, and the
                            // string concatenation then turns it back into plain text, dropping
                            // any styling.
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(resultObj.getString("message")), new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                        } else if (resultObj.getInt("success") == 2) {
                            parent.setVisibility(View.GONE);
                            subscribe_btn.setVisibility(View.GONE);
                            subscribed.setVisibility(View.VISIBLE);
                            subscribe_txt_msg.setText(Html.fromHtml(resultObj.getString("message")));
                            subscribe_txt_msg.setVisibility(View.VISIBLE);
                        } else {
                            if (resultObj.getInt("success") == 1) {

                                // Which fields are written depends on the layout inflated earlier.
                                // The special-category layout shows attempts as "attempt out of
                                // total_que", e.g. attempt 12 and total_que 50 give "12 out of
                                // 50"; the default layout fills each score cell. A missing key
                                // throws JSONException, and since the catch only prints it, the
                                // remaining cells stay unchanged.
                                if(bundle.getString("main_cat_id").equals("107197")) {
                                    attempted_txt.setText(resultObj.getInt("attempt") + " out of " + resultObj.getInt("total_que"));
                                    time_txt.setText(resultObj.getString("avg_time_per_que"));
                                }else{
                                score_val.setText(resultObj.getString("score"));
                                accuracy_val.setText(resultObj.getString("accuracy"));
                                percentage_val.setText(resultObj.getString("percentage"));
                                percentile_val.setText(resultObj.getInt("percentile") + "");
                                tot_que.setText(resultObj.getInt("total_que")+"");
                                attempt_val.setText(resultObj.getInt("attempt")+"");
                                correct_val.setText(resultObj.getInt("correct")+"");
                                avg_time_pque_val.setText(resultObj.getString("avg_time_per_que"));
                                }



                               // A rating of 0 opens the rating dialog for this attempt, and the
                               // TestRating reference is kept so ItemClicked can dismiss it.
                               if (resultObj.has("rating")) {
                                if(resultObj.getInt("rating") == 0) {
                                    CommonUtilities._Log(CommonUtilities.logs.e,"ratetest","if");
                                    testRating = new TestRating(getActivity(), bundle.getString("test_id"), bundle.getString("main_cat_id"), bundle.getString("ttakenId"));
                                    testRating.showRateTestDialog();
                                } else {
                                    CommonUtilities._Log(CommonUtilities.logs.e,"ratetest","else");
                                }
                               }

                                // When the reply includes is_locked, the host activity is told to
                                // lock the analysis for 1 or unlock it for any other value. For 1
                                // the message is "Analysis will be available after" plus
                                // avail_timestamp, or "---" when that key is missing.
                                if (resultObj.has("is_locked")) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "BAFrag", "is locked: " + resultObj.getInt("is_locked"));
                                    if (resultObj.getInt("is_locked") == 1) {
                                        String msg = "---";
                                        if (resultObj.has("avail_timestamp")) {
                                            msg = "Analysis will be available after " + resultObj.getString("avail_timestamp");
                                            CommonUtilities._Log(CommonUtilities.logs.e, "BAFrag", msg);
                                        }
                                        CommonUtilities._Log(CommonUtilities.logs.e, "BAFrag", "calling callback");
                                        mCallbacks.lockAnalysis(msg);
                                    } else {
                                        mCallbacks.unlockAnalysis();
                                    }
                                }
                                // The remedial list is requested only after a successful summary.
                                // Its request hides parent again until the REMEDIAL_TESTWISE reply
                                // shows it.
                                getRemedial(getActivity());
                            } else {
                                parent.setVisibility(View.GONE);
                                subscribe_btn.setVisibility(View.GONE);
                                subscribed.setVisibility(View.VISIBLE);
                                subscribe_txt_msg.setText(Html.fromHtml(resultObj.getString("message")));
                                subscribe_txt_msg.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
            // Fills the scorecard from the first element of the score array. Using
            // get(...).toString() lets each value be either a number or a string. An empty array
            // makes getJSONObject(0) throw; the exception is only printed and the grid is left
            // unfilled.
            case SCORE_CARD_GMAT:
                if (getActivity() == null) {
                    return;
                }
                if (isDetached()) {
                    return;
                }
                if (isAdded()) {
                    // parent is made visible before the body is checked, so the failure paths
                    // below also reveal the content area; the subscribe branch hides it again.
                    parent.setVisibility(View.VISIBLE);
                    if (response.isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                        return;
                    }
                    try {
                        JSONObject resultObj = new JSONObject(response);

                        if (resultObj.getInt("success") == 0) {
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(resultObj.getString("message")), new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                        } else if (resultObj.getInt("success") == 1) {
                            JSONArray jArr = resultObj.getJSONArray("score");

                            JSONObject jObj = jArr.getJSONObject(0);
                            total.setText(jObj.get("total").toString());
                            verbalScore.setText(jObj.get("verbal_score").toString());
                            quantScore.setText(jObj.get("quantitative_score").toString());
                            verbalAttempted.setText(jObj.get("verbal_attempted").toString());
                            quantAttempted.setText(jObj.get("quantitative_attempted").toString());
                            verbalCorrect.setText(jObj.get("verbal_correct").toString());
                            quantCorrect.setText(jObj.get("quantitative_correct").toString());
                            verbalScaledScore.setText(jObj.get("verbal_scaled_score").toString());
                            quantScaledScore.setText(jObj.get("quantitative_scaled_score").toString());
                        } else {
                            parent.setVisibility(View.GONE);
                            subscribe_btn.setVisibility(View.GONE);
                            subscribed.setVisibility(View.VISIBLE);
                            subscribe_txt_msg.setText(Html.fromHtml(resultObj.getString("message")));
                            subscribe_txt_msg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
            // Builds the remedial rows from the data array. An empty body returns without touching
            // the list section. Missing optional keys get defaults: 0 for counts, time, lang and
            // isMock, empty text for ids, names and the optString fields, and "0" for ttakenid.
            // test_name and subject_id are required; a missing one aborts the loop through
            // JSONException, which also sends an error report.
            case REMEDIAL_TESTWISE:
                if (getActivity() == null) {
                    return;
                }
                if (isDetached() || !isAdded()) {
                    return;
                }
                parent.setVisibility(View.VISIBLE);
                if (response.isEmpty()) {
                    return;
                }
                try {
                    JSONObject responseobj = new JSONObject(response);
                    JSONArray array;  //will hold the data array
                    JSONObject obj;   //will hold a single remedial test entry
                    if (responseobj.getInt("success") == 1) {

                        array = responseobj.getJSONArray("data");//initialize the data array
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);//get a specific object
                            RemedialListHandler model = new RemedialListHandler();
                            model.setTest_name(obj.getString("test_name"));
                            model.setSubject_id(obj.getString("subject_id"));
                            model.setTotal_questions(obj.has("total_questions") ? obj.getInt("total_questions"):0);
                            model.setTotal_time(obj.has("total_time") ? obj.getInt("total_time"):0);
                            model.setTest_id(obj.has("test_id") ? obj.getString("test_id") : "");
                            model.setTtakenid(obj.has("ttakenid") ? obj.getString("ttakenid") : "0");
                            model.setWeak_topics(obj.has("weak_topics") ? obj.getString("weak_topics") : "");
                            model.setSection_count(obj.has("section_count") ? obj.getInt("section_count") : 0);
                            model.setCategory_name(obj.has("category_name") ? obj.getString("category_name") : "");
                            model.setLang(obj.has("lang") ? obj.getInt("lang") : 0);
                            model.setIsMock(obj.has("isMock") ? obj.getInt("isMock") : 0);
                            model.setDate(obj.has("date") ? obj.getString("date") : "Aug 24, 2018");
                            model.setHandle(obj.optString("handle"));
                            model.setIs_header(obj.optString("is_header"));
                            model.setLocked(obj.optString("locked"));
                            // Rows are appended, not replaced; getRemedial clears models before
                            // each request, so repeated loads do not duplicate rows.
                            models.add(model);
                            // The section becomes visible once at least one row is added; an empty
                            // data array leaves it as the layout had it.
                            lin_remedialTest.setVisibility(View.VISIBLE);
                        }

                          RemedialFragmentAdapter adapter;
                          try {
                              // A new adapter with mode 1 is set on each reply, backed by the
                              // shared models list, and this fragment receives its row clicks.
                              adapter = new RemedialFragmentAdapter(getContext(), models, 1);
                              adapter.SetClickListener(this);
                              recycler_remedial.setAdapter(adapter);
                          } catch (Exception e) {
                              CommonUtilities._Log(CommonUtilities.logs.e, "Remedial test=", e.toString());
                              return;
                          }
                    }else if(responseobj.getInt("success") == 0){
                        lin_remedialTest.setVisibility(View.GONE);
                    }else {
                        lin_remedialTest.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(getActivity(), service_type, response, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Handles the reply to a remedial_generate request made from ItemClicked. Connectivity
            // is checked again here; when offline, only a snackbar is shown and the reply is
            // ignored.
            case REMEDIAL_GENERATE: {
                if (getActivity() == null) {
                    return;
                }
                if (isDetached() || !isAdded()) {
                    return;
                }
                parent.setVisibility(View.VISIBLE);
                if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                    return;
                }
                try {
                    JSONObject attemptresponse = new JSONObject(response);
                    // success 0 shows the server's error text and leaves isReloadRem unchanged,
                    // because break skips the assignment below. handle 0 opens the test as a web
                    // page from html_link. A missing handle key throws JSONException, and nothing
                    // is opened.
                    if (attemptresponse.getInt("success") == 0) {
                        CommonUtilities.showToast(getActivity(), CommonUtilities.checkErrorMessage(response));
                        break;
                    } else if (attemptresponse.getInt("handle") == 0) {
                        Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                        intent.putExtra("link", attemptresponse.getString("html_link"));
                        intent.putExtra("header_text", rem_test_name);
                        intent.putExtra("is_header", attemptresponse.has("is_header") ? attemptresponse.getInt("is_header") : 0);
                        getActivity().startActivity(intent);
                    } else {
                        // Otherwise the test runs in the app. A resume_test row for this test and
                        // user means an unfinished attempt, so TestInfo opens in Resume mode with
                        // the stored language and the ttakenId from ttaken_table. With no row it
                        // opens in Start mode, using the ttaken_id the server returned.
                        int cursorCount = dbhelper.getFullCount("resume_test", "test_id like " + sqlLiteral(attemptresponse.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "user_id")));

                        if (cursorCount > 0) {
                            String language = dbhelper.getValue("resume_test", "language", "test_id like " + sqlLiteral(attemptresponse.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "user_id")));
                            String ttakenId = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(attemptresponse.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "user_id")));
                            SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));
                            Intent activity = new Intent(getActivity(), TestInfo.class);
                            activity.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                            activity.putExtra("main_cat_name", attemptresponse.has("category_name") ? attemptresponse.getString("category_name") : "");
                            activity.putExtra("ttakenId", ttakenId);
                            activity.putExtra("btn", "Resume");
                            activity.putExtra("testattempted", "");

                            // languageFlag is true only when the stored language equals english,
                            // ignoring case; any other value gives false.
                            if (language.equalsIgnoreCase("english")) {

                                activity.putExtra("languageFlag", true);
                            } else {

                                activity.putExtra("languageFlag", false);
                            }
                            activity.putExtra("test_id", attemptresponse.getString("test_id"));
                            activity.putExtra("boolFlag", true);

                            activity.putExtra("no_entry_in_database", false);
                            activity.putExtra("test_name", rem_test_name);
                            activity.putExtra("isMock", attemptresponse.getInt("isMock"));
                            activity.putExtra("lang", attemptresponse.getInt("lang"));
                            // The date extra is today's date in the MMM-dd,yyyy pattern with an
                            // English locale, so month names do not follow the device language.
                            SimpleDateFormat df = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                            String date = df.format(new Date());
                            activity.putExtra("date", date);
                            getActivity().startActivity(activity);
                        } else {
                            SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));
                            Intent activity = new Intent(getActivity(), TestInfo.class);
                            activity.putExtra("btn", "Start");
                            activity.putExtra("test_id", attemptresponse.getString("test_id"));
                            activity.putExtra("isMock", attemptresponse.getInt("isMock"));
                            activity.putExtra("lang", attemptresponse.getInt("lang"));
                            activity.putExtra("ttakenId", attemptresponse.getString("ttaken_id"));
                            activity.putExtra("test_name", rem_test_name);
                            activity.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                            getActivity().startActivity(activity);
                        }


                    }
                    // Reached after either kind of launch, web page or test screen; onCreateView
                    // clears the flag again.
                    Constants.isReloadRem=true;
                } catch (JSONException e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", "ex=" + e);
                    e.printStackTrace();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e);
                    e.printStackTrace();
                }
                break;
            }

        }
    }
    /**
     * Requests the remedial tests tied to this attempt, with action remedial_testwise, and the
     * reply arrives as REMEDIAL_TESTWISE. models is cleared first, so the reply rebuilds the list
     * from scratch. Offline, the content is hidden and the no-network image shown; tapping it
     * reloads the whole summary through setData, not just this list.
     */
    public void getRemedial(Context context) {
        if(models != null){
            models.clear();
        }
        FormBody.Builder remedial = new FormBody.Builder();
        remedial.add("action", "remedial_testwise");
        remedial.add("ttakenid", bundle.getString("ttakenId")+"");
        remedial.add("test_id", bundle.getString("test_id")+"");

        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context)+"/app/common_services/remedial_test_services.php", remedial, CommonUtilities.SERVICE_TYPE.REMEDIAL_TESTWISE, this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(customProcessing, getActivity(), attemptedtest, "Please wait...", false,false);
            attemptedtest.execute();
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Called by the adapter for a row tap, after dismissing any open rating dialog. A row whose
     * locked value is "1" only shows the unlock message. A row with a real ttakenid, neither empty
     * nor "0", opens its analysis; any other row asks the server to generate the test. The guard
     * rejects only a negative position or an empty list, so the caller must pass a position inside
     * the list.
     */
    public void ItemClicked(View v, int position) {
        if (testRating != null) {
            testRating.addDialogDismiss();
        }
        if (models == null || position < 0 || models.size() < 1) {
            return;
        }
        rem_test_name = models.get(position).getTest_name();

        // locked comes from optString, so a row without that key holds an empty string and is
        // treated as unlocked.
        if (models.get(position).getLocked().equals("1")) {
            CommonUtilities.showDialog(v.getContext(), "", getResources().getString(R.string.unlock_test));
        } else {

            if (!(models.get(position).getTtakenid().equalsIgnoreCase("")) && !(models.get(position).getTtakenid().equalsIgnoreCase("0"))) {
                Intent intent = new Intent(context, GeneralAnalysisRemedial.class);
                // Sectional analysis is requested only for more than one section: section_count 2
                // gives true, while 1 or the default 0 gives false.
                if (models.get(position).getSection_count() > 1) {
                    intent.putExtra("show_sectional_analysis", true);
                } else {
                    intent.putExtra("show_sectional_analysis", false);
                }
                    intent.putExtra("main_cat_name", models.get(position).getCategory_name());
                    intent.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("testattempted",  "");
                    // no_entry_in_database is true when no test_json row exists for the row's test
                    // and the current user.
                    intent.putExtra("no_entry_in_database", dbhelper.getFullCount("test_json","test_id = "+sqlLiteral(models.get(position).getTest_id())+" AND user_id = "+sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id"))) > 0 ? false : true);
                    intent.putExtra("test_name", rem_test_name);
                    intent.putExtra("date",  models.get(position).getDate());
                    intent.putExtra("ttakenId", models.get(position).getTtakenid());
                    intent.putExtra("isMock", models.get(position).getIsMock());
                    intent.putExtra("lang", models.get(position).getLang());
                    intent.putExtra("test_id", models.get(position).getTest_id());
                    // getActivity returns null if the fragment was detached after the tap, in
                    // which case nothing is launched.
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
            } else {
                // Generation needs the network; offline, only a toast is shown. The request
                // carries type 1, the row's subject_id, and this attempt's ttakenid and test_id;
                // its reply is handled under REMEDIAL_GENERATE.
                if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

                    FormBody.Builder remedialGenerate = new FormBody.Builder();
                    remedialGenerate.add("action", "remedial_generate");
                    remedialGenerate.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                    remedialGenerate.add("category_id", bundle.getString("main_cat_id")+"");
                    remedialGenerate.add("subject_id", models.get(position).getSubject_id());
                    remedialGenerate.add("type", "1");
                    remedialGenerate.add("ttakenid", bundle.getString("ttakenId")+"");
                    remedialGenerate.add("test_id", bundle.getString("test_id")+"");

                    CallAddr callAddre = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())+"/app/common_services/remedial_test_services.php", remedialGenerate, CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);
                    // This showLoading overload is not given the request object, unlike the other
                    // requests in this class. The dialog is still hidden when the reply reaches
                    // getWebResponse.
                    CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", false);
                    callAddre.execute();
                } else {
                    CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
                }
            }
        }
    }

    @Override
    public void ItemClicked2(View v, int position) {

    }
}
