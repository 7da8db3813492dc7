/*
 * Fetches every batch's attendance from the attendance_details service. It then lists the daily
 * records of the batch whose id matches the batch_pos extra and puts that batch's name in the
 * title. executeQuery runs on create and again whenever the error text or the no-network image is
 * tapped, so both work as retry buttons. If the call fails, success is not 1, or no batch has that
 * id, the error view shows the text that CommonUtilities.checkErrorMessage makes from the raw
 * response.
 */
package com.telranix.android.sealink.userprofile;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.userprofile.adapters.ProfileAllAttendanceAdapter;
import com.telranix.android.sealink.userprofile.bean.ProfileAllAttendanceHandler;
import com.telranix.android.sealink.userprofile.supportclasses.ProfileAllAttendanceJSON;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONObject;

/** The day-by-day attendance of one batch (extra batch_pos = the batch id), opened from MyProfile's attendance list. */
public class ProfileAllAttendance extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    private Dialog customProcessing;
    private RecyclerView recycler;
    private TextView errorMessage;
    private ImageView noNetwork;
    private String batchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_all_attendance);
        customProcessing = new Dialog(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Attendance");
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        errorMessage = findViewById(R.id.error_message);
        noNetwork = findViewById(R.id.no_network);
        errorMessage.setOnClickListener(this);
        noNetwork.setOnClickListener(this);
        // When the extra is absent, an empty batch_id is sent and no batch can match, because
        // equals with null is false.
        batchId = getIntent().getStringExtra("batch_pos");
        executeQuery();
    }

    private void executeQuery() {
        // Any earlier error text is hidden before each try, so a retry does not keep showing the
        // old message.
        errorMessage.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder requestBody = new FormBody.Builder()
                    .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"))
                    .add("batch_id", batchId == null ? "" : batchId);
            CallAddr webCall = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_student_records.php/attendance_details", requestBody, CommonUtilities.SERVICE_TYPE.PROFILE_ATTENDANCE_DETAILS, this);
            CommonUtilities.showLoading(customProcessing, this, webCall, "Please wait...", false, false);
            noNetwork.setVisibility(View.GONE);
            // The list is made visible before the response arrives, and showError hides it again
            // on failure.
            recycler.setVisibility(View.VISIBLE);
            webCall.execute();
        } else {
            noNetwork.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        CommonUtilities.hideLoading(customProcessing);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 1) {
                // The response holds all batches. Each batch's data field is itself a string that
                // is parsed again into day records.
                List<ProfileAllAttendanceHandler> batches = ProfileAllAttendanceJSON.getAllAttendanceData(jsonObject.getString("attendance"));
                for (ProfileAllAttendanceHandler batch : batches) {
                    if (batch.getBatch_id().equals(batchId)) {
                        setTitle(batch.getBatch_name());
                        recycler.setAdapter(new ProfileAllAttendanceAdapter(this, ProfileAllAttendanceJSON.getBatchAttendanceData(batch.getData())));
                        // Returning here skips the error view below. That view is reached only
                        // when success is not 1 or no batch id matches.
                        return;
                    }
                }
            }
            showError(CommonUtilities.checkErrorMessage(result));
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON, or a batch with a null id, ends here and shows the same error.
            showError(CommonUtilities.checkErrorMessage(result));
        }
    }

    private void showError(String message) {
        recycler.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
        // Html.fromHtml lets the message carry markup.
        errorMessage.setText(Html.fromHtml(message));
    }

    @Override
    public void onClick(View v) {
        // The error text and the no-network image both use this listener, so tapping either one
        // retries.
        executeQuery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
