/*
 * Shows a feedback screen where the user gives a star rating, a subject and a description, and
 * posts them to the feedback service. The rating bar listener set up in init() keeps the latest
 * rating in rates, and onClick reads it when validating and building the form. CallAddr carries
 * the request and reports back to getWebResponse, because this activity is passed as the result
 * listener. The shared customProcessing dialog is shown just before the request runs and hidden
 * when the response arrives. init() must run after setContentView, since it looks up views from
 * that layout.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONObject;

public class FeedbackForm extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    public static Activity active;
    Toolbar header;
    TextView name;
    EditText _subject, _description;
    Button submit;
    /**
     * Stays 0.0f until the rating bar listener sets it. onClick treats any value of zero or less
     * as "no rating given".
     */
    float rates = 0.0f;
    CallAddr feedback_service;
    private Dialog customProcessing;
    int user_type;
    private RatingBar stars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        // Created once and reused: onClick shows it while a request runs and getWebResponse hides
        // it.
        customProcessing = new Dialog(this);

        header = findViewById(R.id.feedback_header);
        setSupportActionBar(header);
        // Inflated without a parent because it becomes the action bar's custom view at
        // setCustomView below. The title TextView is then looked up inside this inflated view, not
        // in the activity layout.
        ViewGroup actionbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);


        // The toolbar installed just above is what makes getSupportActionBar() non-null here;
        // requireNonNull throws straight away if it is missing.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionbarView);

        name = actionbarView.findViewById(R.id.name);
        name.setText("Feedback");
        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key. The call still falls through to super,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        submit = findViewById(R.id.submitFeedback);
        _subject = findViewById(R.id.cfe_subject);
        _description = findViewById(R.id.cfe_description);

        _subject.setPadding(10, 10, 10, 10);
        _description.setPadding(10, 10, 10, 10);
        submit.setPadding(10, 5, 10, 5);

        stars = findViewById(R.id.ratingbar);

        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, _subject, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, _description, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        submit.setOnClickListener(this);

        // Keeps the newest rating whatever its source, because the fromUser flag is ignored. So
        // setRating(0) after a successful post also resets rates to 0, and the next submission
        // needs a fresh rating.
        stars.setOnRatingBarChangeListener((ratingBar, v, b) -> rates = v);
    }

    @Override
    public void onClick(View view) {

        // Checks run in order and only the first failing one shows a toast. For example, a rating
        // of 3 with a blank subject shows "Please enter subject" and sends nothing.
        if (view.getId() == R.id.submitFeedback) {
            if (rates <= 0) {
                CommonUtilities.showToast(this, "Please provide the star rating.");
            } else if (_subject.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(this, "Please enter subject");
            } else if (_description.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(this, "Please write a few words to describe your views.");
            } else {
                String title = _subject.getText().toString().trim();
                String comment = _description.getText().toString().trim();

                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("action", "feedback");
                formBody.add("student_id", SharedPrefManager.getPrefVal(this, "user_id"));
                formBody.add("user_type", "" + SharedPrefManager.getIntPrefVal(this, "user_type"));

                // rates is a float, so string concatenation sends it with a decimal point; a
                // rating of 4 goes out as "4.0".
                formBody.add("rating", "" + rates);
                formBody.add("title", title);
                formBody.add("comment", comment);

                // Connectivity is checked before the request is created. When offline, no request
                // is made and only the dialog appears.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    feedback_service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php",
                            formBody, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);
                    // The loading dialog is given the task before execute() starts it;
                    // getWebResponse is what hides it again.
                    CommonUtilities.showLoading(customProcessing, this, feedback_service, "Posting your feedback...", false, false);
                    feedback_service.execute();
                } else
                    CommonUtilities.showDialog(this, "Connectivity Error", "Please check your internet connection.");

            }

        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isSuccessful) {

        // Hidden before the type check, so every callback clears the loading dialog whatever its
        // service type.
        CommonUtilities.hideLoading(customProcessing);

        if (type == CommonUtilities.SERVICE_TYPE.POST_FEEDBACK) {
            CommonUtilities.hideLoading(customProcessing);

            try {
                // Any parse failure, such as invalid JSON or a missing "success" or "message" key,
                // is swallowed by the empty catch below. The user then sees no dialog at all.
                JSONObject responseObject = new JSONObject(result);
                int success = responseObject.getInt("success");
                // Only success == 1 clears the form. Any other value shows the server's message
                // and keeps the typed text so the user can retry.
                if (success == 1) {

                    CommonUtilities.showDialog(this, "", responseObject.getString("message"));
                    _subject.setText("");
                    _description.setText("");
                    stars.setRating(0);
                } else
                    CommonUtilities.showDialog(this, "", responseObject.getString("message"));

            } catch (Exception ignored) {
            }

        }
    }
}
