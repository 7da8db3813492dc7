/*
 * Collects a star rating and a comment of up to 250 characters for one faculty member and posts
 * them as feedback. onCreate reads the faculty name and id from the launching intent, tracks the
 * rating in rates and keeps a live character counter. onClick checks the input and sends the
 * request. getWebResponse closes the loading dialog that onClick opened, shows the server's
 * message and clears the form once the post succeeds.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FacultyFeedback extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    private EditText des;
    private RatingBar stars;
    int success;

    private Dialog customProcessing;

    Toolbar header;
    CallAddr service;
    String batchid;
    String facultyid;
    String studid;
    String descrip;
    private TextView watcher;
    String msg;

    /**
     * Stays 0 until the user touches the rating bar, and onClick refuses to send while it is 0 or
     * less.
     */
    float rates=  0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customProcessing = new Dialog(FacultyFeedback.this);
        setContentView(R.layout.feedback_faculty);
        header = findViewById(R.id.feedbk_header);
        setSupportActionBar(header);
        ViewGroup header1 = (ViewGroup) getLayoutInflater().inflate(
                R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(header1);
        TextView title = header1.findViewById(R.id.name);
        title.setText("Feedback");
        TextView submit = findViewById(R.id.submit);
        submit.setPadding(20,5,20,5);
        TextView facname = findViewById(R.id.facid);
        des = findViewById(R.id.description);
        des.setPadding(10,10,10,10);
        stars = findViewById(R.id.ratingbar);
        watcher = findViewById(R.id.txtwatcher);
        CommonUtilities.setTypeface(this,title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        facname.setText(getIntent().getStringExtra("nameselected"));
        batchid = getIntent().getStringExtra("batchselected");
        facultyid = getIntent().getStringExtra("facid");
        studid = getIntent().getStringExtra("cms_id");
        submit.setOnClickListener(this);
        // Copies each rating change into rates, which onClick reads instead of asking the bar.
        stars.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            rates = rating;

        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns; the text is not cut, so onClick checks the limit again.
                if (s.toString().length() > 250) {
                    Toast.makeText(FacultyFeedback.this, getString(R.string.error_text_range_exceeded), Toast.LENGTH_SHORT).show();
                }
                // Shows the current length against the limit: 42 typed characters display as
                // 42/250, and clearing the field resets it to 0/250.
                FacultyFeedback.this.watcher.setText(s.toString().length() + "/" + 250);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        des.addTextChangedListener(watcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Respond to the action bar's Up/Home button
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View view) {
       // Checks run in order: missing rating, then text over 250 characters (which also empties
       // the field), then empty text. Only a positive rating with 1 to 250 characters of text is
       // sent.
       if(view.getId()==R.id.submit){
            descrip = des.getText().toString();
            if (rates <= 0f) {
                Toast.makeText(FacultyFeedback.this, getString(R.string.error_star_rating), Toast.LENGTH_SHORT).show();
            } else if (descrip.length() > 250) {
                Toast.makeText(FacultyFeedback.this, getString(R.string.error_text_range_exceeded), Toast.LENGTH_SHORT).show();
                des.setText("");
            } else if (descrip.length() == 0) {
                Toast.makeText(FacultyFeedback.this, getString(R.string.error_reviews_suggestions), Toast.LENGTH_SHORT).show();
            } else if (descrip.length() <= 250) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("faculty_id", facultyid);
                builder.add("comment", descrip);
                builder.add("student_id", SharedPrefManager.getPrefVal(this, "user_id"));
                // The integer preference becomes text by concatenation, so a user_type of 2 is
                // sent as "2".
                builder.add("user_type",  + SharedPrefManager.getIntPrefVal(this, "user_type")+"");
                // The float rating is sent in its string form, so 3.5 becomes "3.5" and 4 becomes
                // "4.0".
                builder.add("rating", rates+ "");
                builder.add("action", "feedback");
                service = new CallAddr(FacultyFeedback.this,  CommonUtilities.getDomainTwoUrl(this)+
                        "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);
                if (NetworkStatus.getInstance(FacultyFeedback.this).isConnectedToInternet()) {
                    CommonUtilities.showLoading(customProcessing, FacultyFeedback.this, service, "Posting your feedback...", false, false);
                    service.execute(new String[0]);
                } else {
                    CommonUtilities.showToast(FacultyFeedback.this,  getString(R.string.error_connectivity_details));
                }
            }
        }
            

    }
    /**
     * Stores success and message from the response in fields and shows the message, with the title
     * Success when success is not 0. JSON errors are only printed.
     */
    public void readResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            success = json.getInt("success");
             msg = json.getString("message");
            if (success == 0) {
                CommonUtilities.showDialog(FacultyFeedback.this, "", json.getString("message"));
            }
            else{
                CommonUtilities.showDialog(FacultyFeedback.this, "Success", json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccessful) {
        CommonUtilities.hideLoading(customProcessing);
        // An empty body shows an error whose button closes the dialog and also ends this screen.
        if (data.isEmpty()) {
            CommonUtilities.showDialog(FacultyFeedback.this, "Error", "Something went wrong. Please try later", view -> {
                CommonUtilities.dialog.dismiss();
                FacultyFeedback.this.finish();
            }, 1);
        }
       else if (serviceType == CommonUtilities.SERVICE_TYPE.POST_FEEDBACK) {
           CommonUtilities.hideLoading(customProcessing);
           try {
               JSONObject jsonObject = new JSONObject(data);
               int success = jsonObject.getInt("success");
               // The server's message is shown whatever success is, but only success 1 clears the
               // form.
               CommonUtilities.showDialog(FacultyFeedback.this, "", jsonObject.getString("message"));
               if (success == 1) {
                   des.setText("");
                   // Resetting the bar also notifies the rating listener, which puts rates back to
                   // 0, so another submission needs a new rating. Clearing the text above likewise
                   // resets the counter.
                   stars.setRating(0.0f);
               }
           } catch (JSONException exception) {
               // Malformed JSON is reported along with the raw response, and any other failure is
               // only printed.
               CommonUtilities.sendErrorReport(FacultyFeedback.this, serviceType, data, exception);
           } catch (Exception exception) {
               exception.printStackTrace();
           }
       }

    }
}
