/*
 * Lets the user send a subject and message to the CEO. onCreate replaces the toolbar title with an
 * inflated header view and wires the submit button. onClick checks that both fields are filled. It
 * then builds a form with action messageCEO, the stored user_id, subject and message. If online,
 * it posts the form with service type POST_FEEDBACK while a loading dialog shows. getWebResponse
 * hides the dialog, shows the server's message, and clears the fields only when the post
 * succeeded.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MessageToCEO extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult{

    Toolbar header;
    EditText subject,description;
    Button submit;
    CallAddr feedback_service;
    /**
     * Trimmed copies of the inputs taken on the last valid submit.
     */
    String sub,desc;
    /**
     * The "success" value from the last feedback reply, where 1 means the message was accepted.
     */
    int success;
    TextView title;
    private Dialog customProcessing;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_ceo);
        customProcessing = new Dialog(this);
        header=(Toolbar)findViewById(R.id.ceo_header);
        setSupportActionBar(header);
        ViewGroup v= (ViewGroup) getLayoutInflater().inflate(R.layout.header,null);
        // Hides the default icon and title so the custom header view is the only title shown, but
        // keeps the up arrow, which onOptionsItemSelected handles.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v);
        // The header text is set on the custom view's name TextView, not through setTitle.
        title=(TextView)v.findViewById(R.id.name);
        title.setText("Message to CEO");
        subject=(EditText)findViewById(R.id.subject);
        // setPadding takes pixels, so these insets do not scale with screen density.
        subject.setPadding(10, 10, 10, 10);
        description=(EditText)findViewById(R.id.suggesstion);
        description.setPadding(10, 10, 10, 10);
        submit=(Button)findViewById(R.id.ceo_submit);
        submit.setPadding(10, 5, 10, 5);
        submit.setOnClickListener(this);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back, and then the item still goes on to the superclass
            // handler.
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
        if (view.getId() == R.id.ceo_submit) {
            // Trimming means a field with only whitespace counts as empty. The subject is checked
            // first, so at most one toast appears per tap.
            if (subject.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(this, getString(R.string.error_missing_subject));
            } else if (description.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(this, getString(R.string.error_reviews_suggestions));
            } else {
                sub = subject.getText().toString().trim();
                desc = description.getText().toString().trim();
                FormBody.Builder body = new FormBody.Builder();
                // action tells the shared service script which operation to run; the other three
                // keys carry the user and the message.
                body.add("action", "messageCEO");
                body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                body.add("subject", sub);
                body.add("message", desc);
                // Connectivity is checked only after the fields are valid; when offline, a dialog
                // explains it and no request is made.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // The service type passed here is the one getWebResponse matches before it
                    // parses the reply.
                    feedback_service = new CallAddr(MessageToCEO.this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);
                    CommonUtilities.showLoading(customProcessing,MessageToCEO.this,feedback_service,"Posting your message...",false,false);
                    feedback_service.execute();
                } else {
                    CommonUtilities.showDialog(this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
                }
            }
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccessful) {

        CommonUtilities.hideLoading(customProcessing);
        if (response.isEmpty()) {
            // An empty reply gets a generic error dialog whose button dismisses the shared
            // CommonUtilities.dialog.
            CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
        } else if (service_type == CommonUtilities.SERVICE_TYPE.POST_FEEDBACK) {
            try {
                JSONObject feedbo = new JSONObject(response);
                // A reply without a numeric "success" or a "message" throws JSONException, which
                // is reported with the raw response.
                success = feedbo.getInt("success");
                // The server's message is shown whether or not the post succeeded; on failure the
                // text stays in the fields so the user can resend it.
                CommonUtilities.showDialog(this, "", feedbo.getString("message"));
                if (success == 1) {
                    subject.setText("");
                    description.setText("");
                }
            } catch (JSONException je) {
            CommonUtilities.sendErrorReport(this, service_type, response, je);
        } catch (Exception exc) {
            // Any other failure is only printed to the log.
            exc.printStackTrace();
        }

    }

}
}
