/*
 * Shows a rating dialog for one taken test, checks the stars, reasons and comment, saves the
 * rating and comment to the local "test_info" row, and posts them to the server.
 * showRateTestDialog builds the dialog; its rating listener fills a checkbox list from
 * RateTestConstantList, and the save button reads the checked items back from rateTestHandlerList
 * before calling queryExecute. getWebResponse receives the submit reply and closes or restores the
 * form. A static list of test-taken ids, shared by every instance, stops the dialog from appearing
 * twice for the same attempt while the process lives. A second path loads feedback options from
 * the server, or from a static cached reply, into the same list. The Context passed in must be an
 * Activity, because the rating listener casts it to one.
 */
package com.telranix.android.sealink.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.RateTestHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestRating implements OnWebServiceResult {

    /**
     * One loading dialog, shown during submission and hidden by every web response.
     */
    private final Dialog customProcessing;
    private final String test_id, category_id, ttakenid;
    private FormBody.Builder params;
    /**
     * Set only when save is pressed; feedback_id holds the comma-joined ids of the checked
     * reasons.
     */
    private String comment = "", feedback_id;
    private LinearLayout check_box_container;
    private TextView rating_title_txt;
    /**
     * Rounded star count; stays 0 until the user moves the rating bar, which makes save ask for a
     * rating.
     */
    private int rate;
    private ScrollView scrollView;
    private RelativeLayout rate_test;
    /**
     * Replaced on each rating change, and its items carry the checked state written by the
     * checkboxes, which save reads back.
     */
    private List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
    /**
     * Test-taken ids already prompted in this process; it is static, so it outlives each
     * TestRating, and the shown code never removes an id from it.
     */
    private static final List<String> trackRating = new ArrayList<>();

    public TestRating(Context mContext, String test_id, String category_id, String ttakenid) {
        this.customProcessing = new Dialog(mContext);
        this.mContext = mContext;
        this.test_id = test_id;
        this.category_id = category_id;
        this.ttakenid = ttakenid;
    }

    /**
     * Also cast to Activity when the checkbox rows are inflated.
     */
    private final Context mContext;
    /**
     * Null whenever no dialog has been built or after addDialogDismiss, which lets the next call
     * build a new one.
     */
    private AlertDialog add_dialog;

    public void showRateTestDialog() {
        if (add_dialog != null && add_dialog.isShowing()) {
            return;
        }
        // The first call for an attempt records its id and continues; later calls return here,
        // even if the first dialog was skipped.
        if (updateRatingTrack()) {
            return;
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "ratetest", "called");

        if (add_dialog != null && add_dialog.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.rate_test, null);
        Button save = (Button) dialogView.findViewById(R.id.save_rating);
        CommonUtilities.setTypeface(mContext, save, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.qual_rel);
        final TextView skip_rating = (TextView) dialogView.findViewById(R.id.skip_rating);
        rate_test = (RelativeLayout) dialogView.findViewById(R.id.rate_test);
        final EditText comment_test = (EditText) dialogView.findViewById(R.id.comment_test);
        check_box_container = (LinearLayout) dialogView.findViewById(R.id.check_box_container);
        rating_title_txt = (TextView) dialogView.findViewById(R.id.rating_title_txt);

        // Each rating change rebuilds the reason checkboxes from scratch. Math.round maps 3.5
        // stars to 4 and 2.5 to 3; a rating of 0 leaves the title and the list empty.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, ratingV, fromUser) -> {
            rate = Math.round(ratingV);
            rating_title_txt.setText("");
            // Clearing the list and the container drops the previous rating's reasons and their
            // checked state before the new set is shown.
            rateTestHandlerList.clear();
            check_box_container.removeAllViews();
            if (rate > 0 && rate <= 3) {
                rating_title_txt.setText("Sorry about that! Please help us know what went wrong.");
                rateTestHandlerList = RateTestConstantList.getRatingThree();
            } else if (rate == 4) {
                rating_title_txt.setText("Please help us know what will make you give a 5?");
                rateTestHandlerList = RateTestConstantList.getRatingFour();
            } else if (rate == 5) {
                rating_title_txt.setText("Great! Please let us know what went perfect for you.");
                rateTestHandlerList = RateTestConstantList.getRatingFive();
            }
            for (int i = 0; i < rateTestHandlerList.size(); i++) {
                // The index is copied to a final local so each checkbox listener updates its own
                // list item.
                final int tempPos = i;
                LayoutInflater inflaters = ((Activity) mContext).getLayoutInflater();
                View dialogViews = inflaters.inflate(R.layout.checkbox_row, null);
                CheckBox checkBox = (CheckBox) dialogViews.findViewById(R.id.checkbox);
                checkBox.setText(rateTestHandlerList.get(i).getFeedback_txt());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "onCheckedChanged isChecked=" + arg1 + " " + rateTestHandlerList.get(tempPos).getId());
                        // The checked state is stored on the list item, because save reads the
                        // items and not the checkbox views.
                        rateTestHandlerList.get(tempPos).setChecked(arg1);
                    }
                });
                check_box_container.addView(dialogViews);
            }
        });
        final TextView comment_char_count = (TextView) dialogView.findViewById(R.id.comment_char_count);
        CommonUtilities.setTypeface(mContext, skip_rating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(mContext, comment_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(mContext, comment_test, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        TextView test_name = (TextView) dialogView.findViewById(R.id.test_name);
        scrollView = (ScrollView) dialogView.findViewById(R.id.scrollView1);
        CommonUtilities.hideLoading(customProcessing);
        // Not cancelable, so only skip or a successful submit closes the dialog.
        builder.setCancelable(false);
        builder.setView(dialogView);

        add_dialog = builder.create();
        save.setOnClickListener(view -> {
            comment = comment_test.getText().toString().trim();
            feedback_id = "";
            // Builds a comma-separated id string from the checked items, e.g. checked ids 2 and 5
            // give "2,5"; with nothing checked it stays empty.
            for (int i = 0; i < rateTestHandlerList.size(); i++) {
                if (rateTestHandlerList.get(i).isChecked()) {
                    if (feedback_id.length() > 0) {
                        feedback_id += "," + rateTestHandlerList.get(i).getId();
                    } else {
                        feedback_id += rateTestHandlerList.get(i).getId();
                    }
                }
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "submit feedback_id=" + (feedback_id));

            // Validation order: a rating first, then at least one reason, then a comment unless
            // the rating is 5.
            if (rate < 1) {
                CommonUtilities.showDialog(mContext, "", "Please Rate this Test");
            } else if (TextUtils.isEmpty(feedback_id)) {
                CommonUtilities.showDialog(mContext, "", "Please select a reason.");
            } else if (TextUtils.isEmpty(comment) && rate != 5) {
                CommonUtilities.showDialog(mContext, "", "Suggestion field is mandatory.");
            } else {
                ContentValues v = new ContentValues();
                v.put("rating", rate);
                v.put("comment", comment);
                // The local row is updated before the network step, so it is saved even when the
                // device is offline and nothing is posted.
                CommonUtilities.getDBObject(mContext).updateRecords("test_info", v, "test_id like ?", new String[]{test_id});
                queryExecute(rate, comment, feedback_id);
            }
        });

        skip_rating.setOnClickListener(view -> TestRating.this.addDialogDismiss());
        add_dialog.show();
    }

    /**
     * Builds the submit form from the constructor ids, the stored user id and the values from
     * save, then posts it. The builder is kept in a field so error reports can include it.
     */
    private void queryExecute(int rate, String comment, String feedback_id) {
        params = new FormBody.Builder();
        params.add("test_id", test_id);
        params.add("category_id", category_id);
        params.add("user_id", SharedPrefManager.getPrefVal(mContext, "user_id"));
        params.add("ttakenid", ttakenid);
        params.add("feedback_id", "" + feedback_id);
        params.add("rating", "" + rate);
        params.add("comment", comment);

        if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
            CallAddr onlineAddr = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/common_services/module_rating_services.php/submit_feedback ", params,
                    CommonUtilities.SERVICE_TYPE.SUBMIT_FEEDBACK, this);
            // The form is hidden while the request runs; failure replies make it visible again.
            scrollView.setVisibility(View.GONE);
            CommonUtilities.showLoading(customProcessing, mContext, null, true);
            onlineAddr.execute();
        } else {
            // Offline: the dialog stays open with its values, so the user can press save again.
            CommonUtilities.noNetwork(rate_test);
        }
    }

    /**
     * Dismiss errors are only printed; the finally block still clears the reference, so the next
     * showRateTestDialog builds a new dialog.
     */
    public void addDialogDismiss() {
        try {
            if (add_dialog != null && add_dialog.isShowing()) {
                add_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            add_dialog = null;
        }
    }

    /**
     * Returns true if this attempt's id was already recorded; otherwise records it and returns
     * false. An exception is logged and treated as not recorded.
     */
    private boolean updateRatingTrack() {
        CommonUtilities._Log(CommonUtilities.logs.e, "inside", "updateRatingTrack");
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "TTAKEN_ID=" + ttakenid);
            if (trackRating.contains(ttakenid)) {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "contains true list=" + trackRating);
                return true;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "add to list");
                trackRating.add(ttakenid);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "e=" + e);
        }
        return false;
    }

    //region FEEDBACK OPTIONS
    private static String feedbackOptionResult;

    /**
     * Parses "rating_data" into RateTestHandler items appended to rateTestHandlerList. The raw
     * reply is cached in the static field only when success is 1, so later instances can reuse it
     * without a request.
     */
    private void setFeedbackOptions(String result, CommonUtilities.SERVICE_TYPE apicall) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 1) {
                feedbackOptionResult = result;
                CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "FEEDBACK_OPTIONS=" + TestRating.feedbackOptionResult);
                JSONArray jsonArray = jsonObject.getJSONArray("rating_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    RateTestHandler rateTestHandler = new RateTestHandler();
                    rateTestHandler.setId(jsonObj.getInt("id"));
                    rateTestHandler.setIs_mock(jsonObj.getInt("ismock"));
                    rateTestHandler.setRating(jsonObj.getInt("rating"));
                    rateTestHandler.setFeedback_txt(jsonObj.getString("text"));
                    rateTestHandlerList.add(rateTestHandler);
                }
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e);
            // The report includes the form last stored in params, together with the raw reply.
            CommonUtilities.sendErrorReport(mContext, apicall, params, result, e);
        }
    }

    /**
     * Reuses the cached options reply when there is one; otherwise requests the options with an
     * empty form, and the reply comes back through getWebResponse.
     */
    private void getRatingTextFromServer() {
        if (!TextUtils.isEmpty(feedbackOptionResult)) {
            setFeedbackOptions(feedbackOptionResult, CommonUtilities.SERVICE_TYPE.FEEDBACK_OPTIONS);
        } else {
            if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                params = new FormBody.Builder();
                CallAddr onlineAddr = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/common_services/module_rating_services.php/feedback_options ", params, CommonUtilities.SERVICE_TYPE.FEEDBACK_OPTIONS, this);
                onlineAddr.execute();
            } else {
                // Offline with no cache: only a snackbar is shown, and the list is not filled.
                CommonUtilities.showSnack(rate_test, Constants.NO_NETWORK);
            }
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE apicall, boolean success) {
        // Hidden for every reply type, before the branch on the call type.
        CommonUtilities.hideLoading(customProcessing);
        switch (apicall) {
            case SUBMIT_FEEDBACK:
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // success 1 shows the message as a toast and closes the dialog. From API
                        // 24 on, fromHtml takes a mode flag, and the legacy mode is used.
                        if (jsonObject.getInt("success") == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(jsonObject.getString("message")));
                            }
                            TestRating.this.addDialogDismiss();
                        } else {
                            // Any other success value also closes the dialog, then makes the form
                            // visible again and shows the raw message.
                            TestRating.this.addDialogDismiss();
                            scrollView.setVisibility(View.VISIBLE);
                            CommonUtilities.showToast(mContext, jsonObject.getString("message"));
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        CommonUtilities.sendErrorReport(mContext, apicall, params, result, jsonException);
                        TestRating.this.addDialogDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        TestRating.this.addDialogDismiss();
                    }
                } else {
                    // An empty reply leaves the dialog open and shows the form again so the user
                    // can retry.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtilities.showSnack(rate_test, "Something went wrong. Please try later");
                }
                break;

            case FEEDBACK_OPTIONS:
                setFeedbackOptions(result, apicall);
                break;

            default:
                break;
        }
    }
}
