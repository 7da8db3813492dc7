/*
 * Shows a rating-driven feedback screen: moving the rating bar updates a label and a smiley image,
 * and submitting sends the rating, that label and a message to the feedback service. Validate()
 * gates executeQuery(), which builds the form and runs a CallAddr whose result comes back to
 * getWebResponse. The response handler tells apart four cases: an offline failure, an empty reply,
 * a reply that is not JSON, and a server success or failure. On success the dialog is given this
 * activity as its click listener, so its positive button reaches onClick and closes the screen.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormNew extends AppCompatActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, OnWebServiceResult {
    RatingBar user_rating_bar;
    TextView rating_text;
    Button submit_rating;
    EditText message;
    FormBody.Builder formBody;
    /**
     * Indexed by rating minus one, in parallel with rating_img. For example, a rating of 3 gives
     * "Average".
     */
    String[] rating_text_array = new String[]{"Poor", "Not Good", "Average", "Good", "Great"};
    CallAddr Task;
    ImageView rate_img;
    /**
     * Five smiley drawables in the same order as rating_text_array; a rating of 3 shows smiley_3.
     */
    int[] rating_img = new int[]{R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5};
    private Dialog customProcessing;
    LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_form);

        customProcessing = new Dialog(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // A colour value of -1 is 0xFFFFFFFF, opaque white, and SRC_ATOP tints the back arrow
        // white.
        Objects.requireNonNull(upArrow).setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Feedback");

        parent = findViewById(R.id.parent);

        user_rating_bar = findViewById(R.id.ratingbar);
        rating_text = findViewById(R.id.rating_text);
        message = findViewById(R.id.message);
        rate_img = findViewById(R.id.rate_img);
        // The smiley stays hidden until onRatingChanged receives a positive rating.
        rate_img.setVisibility(View.GONE);

        submit_rating = findViewById(R.id.submit_rating);
        submit_rating.setOnClickListener(this);

        user_rating_bar.setOnRatingBarChangeListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // R.id.positive is the positive button of the success dialog opened in getWebResponse with
        // this activity as its listener. Pressing it hides the dialog and leaves the screen.
        if (id == R.id.positive) {
            CommonUtilities.hideDialog();
            finish();
        } else if (id == R.id.submit_rating) {
            if (Validate()) {
                executeQuery();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void executeQuery() {

        formBody = new FormBody.Builder();

        formBody.add("action", "feedback");
        formBody.add("student_id", SharedPrefManager.getPrefVal(this, "user_id"));
        formBody.add("user_type", "" + SharedPrefManager.getIntPrefVal(this, "user_type"));

        // The cast drops any fraction, so a bar value of 3.5 is sent as "3".
        formBody.add("rating", "" + (int) user_rating_bar.getRating());

        // The title is the rating label rather than anything the user typed; a rating of 4 sends
        // "Good". The comment is sent untrimmed, although Validate() trims it when checking.
        formBody.add("title", rating_text.getText().toString());
        formBody.add("comment", message.getText().toString());


        // The task is built before the connectivity check but only runs when the device is online.
        // Otherwise a snackbar appears and nothing is sent.
        Task = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", formBody, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, this, Task, "Loading...", false, false);
            Task.execute();
        } else {
            CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
        }
    }

    private boolean Validate() {
        boolean returnvalue = true;

        // A rating of zero is always rejected. A rating up to 3 also needs a non-blank message: 2
        // stars with only spaces fails, while 4 stars with no message passes.
        if (user_rating_bar.getRating() == 0) {
            CommonUtilities.ShowSnackBar(parent, getString(R.string.error_star_rating), true);
            returnvalue = false;
        } else if (user_rating_bar.getRating() <= 3 && message.getText().toString().trim().isEmpty()) {
            CommonUtilities.ShowSnackBar(parent, "Please write your suggestion", true);
            returnvalue = false;
        }
        return returnvalue;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        try {
            // A value of zero or less resets the label and hides the image. Otherwise (int) v - 1
            // selects the entry, so 2.5 truncates to index 1, "Not Good".
            if (v <= 0) {
                rating_text.setText("Rate Us");
                rate_img.setImageDrawable(null);
                rate_img.setVisibility(View.GONE);
            } else {
                rating_text.setText(rating_text_array[(int) v - 1]);
                rate_img.setVisibility(View.VISIBLE);
                rate_img.setImageResource(rating_img[(int) v - 1]);
            }
        } catch (Exception e) {
            // If the index falls outside the five entries, the exception is logged and the label
            // falls back to "Rate Us".
            CommonUtilities._Log(CommonUtilities.logs.e, "FeedbackFormNew", Log.getStackTraceString(e));
            rating_text.setText("Rate Us");
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isSuccessful) {

        CommonUtilities.hideLoading(customProcessing);
        // The offline message is shown only when the call failed and no network is available. A
        // failed call while the network is up falls through to the empty-result and JSON checks.
        if (!isSuccessful && !CommonUtilities._isNetworkAvailable(this))
            CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
        else if (result.isEmpty()) {
            CommonUtilities.showDialog(this, "Error", getString(R.string.error_somethign_went_wrong));
        } else {
            try {
                new JSONObject(result);  // throws JSONException if the response is not valid JSON

                // The success flag and the message to display are both read from the raw result by
                // CommonUtilities. On success only the message box is cleared; the rating and its
                // label are kept.
                if (CommonUtilities.checkSuccess(result)) {
                    CommonUtilities.showDialog(this, "Thanks for your feedback", CommonUtilities.checkErrorMessage(result), this, 1);
                    message.setText("");
                } else {
                    CommonUtilities.showDialog(this, "Error", CommonUtilities.checkErrorMessage(result));
                }
            } catch (JSONException e) {
                // A reply that is not JSON is reported together with the service type and the raw
                // result, instead of being shown to the user.
                CommonUtilities.sendErrorReport(this, type, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
