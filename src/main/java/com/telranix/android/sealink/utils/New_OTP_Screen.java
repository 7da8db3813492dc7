/*
 * Second step of a forgotten-password reset. It reads the number or address and the user id from
 * the intent, shows where the OTP went, and checks the OTP and two matching new passwords locally.
 * It then posts them to the reset endpoint. getWebResponse hides the loading dialog. On success it
 * shows the server's message and finishes, which uncovers the screen below. Otherwise it shows the
 * server's message or a generic one.
 */
package com.telranix.android.sealink.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.ShowHidePasswordEditText;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;

import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Forgot password, second step: the server has sent an OTP (CommonMobileEmailDialog, FORGOT_PASSWORD).
 * The user types it with a new password; on success the user goes back to LoginActivity.
 * Extras: value (mobile number), isd_code, user_id (LoginActivity.getMobileEmailValue).
 */
public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    private LinearLayout parent;
    private EditText etOtp;
    private ShowHidePasswordEditText etNewPassword, etConfirmPassword;
    /**
     * Hidden in getWebResponse and again in onDestroy, so the dialog is not left attached to a
     * finished activity.
     */
    private Dialog customProcessing;

    private String value, isdCode, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_otp_screen);
        customProcessing = new Dialog(this);

        value = getIntent().getStringExtra("value");
        isdCode = getIntent().getStringExtra("isd_code");
        userId = getIntent().getStringExtra("user_id");
        // Missing extras become empty, so the label below never prints null.
        if (value == null) value = "";
        if (isdCode == null) isdCode = "";
        // A blank or missing user_id extra falls back to the stored preference, which is itself
        // empty when unset. This is the value the form posts.
        if (userId == null || userId.trim().isEmpty())
            userId = SharedPrefManager.getPrefVal(this, "user_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "New_OTP_Screen", "value=" + value + " isd_code=" + isdCode + " user_id=" + userId);

        parent = findViewById(R.id.parent);
        TextView tvOtpSentTo = findViewById(R.id.tv_otp_sent_to);
        etOtp = findViewById(R.id.et_otp);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        /*TRACK_OTP_VALUE: 0 = sent to a mobile number (isd code given), 1 = sent to an e-mail address*/
        String sentTo = SharedPrefManager.getIntPrefVal(this, "TRACK_OTP_VALUE") == 0 ? (isdCode + " " + value).trim() : value;
        tvOtpSentTo.setText("Enter the OTP sent to " + sentTo + " and choose a new password");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            CommonUtilities.hideKeyboard(this);
            String otp = etOtp.getText().toString().trim();
            // Values are trimmed, so input made only of spaces counts as empty, and edge spaces
            // are never part of the password that is sent.
            String password = Objects.requireNonNull(etNewPassword.getText()).toString().trim();
            String confirmPassword = Objects.requireNonNull(etConfirmPassword.getText()).toString().trim();
            // Checks run in this order and only the first failure is shown. The request starts
            // only when all four pass.
            if (otp.isEmpty()) {
                CommonUtilities.showSnackIcon(parent, "Please enter the OTP");
            } else if (password.isEmpty()) {
                CommonUtilities.showSnackIcon(parent, "Please enter the new password");
            } else if (confirmPassword.isEmpty()) {
                CommonUtilities.showSnackIcon(parent, "Please confirm the new password");
            } else if (!password.equals(confirmPassword)) {
                CommonUtilities.showSnackIcon(parent, "The passwords do not match");
            } else {
                resetPassword(otp, password);
            }
        }
    }

    private void resetPassword(String otp, String password) {
        // Offline, nothing is sent and the NO_NETWORK snackbar shows instead.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", userId);
            builder.add("otp", otp);
            builder.add("password", password);
            // CHANGE_PASSWORD is the tag getWebResponse matches. A response with any other tag
            // only hides the dialog.
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/verify_otp_reset_password", builder, CommonUtilities.SERVICE_TYPE.CHANGE_PASSWORD, this);
            CommonUtilities.showLoading(customProcessing, this, "Please Wait...", false);
            call.execute();
        } else {
            CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        // Hidden first, whatever the service type or outcome.
        CommonUtilities.hideLoading(customProcessing);
        if (serviceType == CommonUtilities.SERVICE_TYPE.CHANGE_PASSWORD) {
            // A null or empty result is treated as a connection failure.
            if (result == null || result.isEmpty()) {
                CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                // getInt throws when success is missing or not numeric. The catch below then shows
                // a generic error and reports the raw result.
                if (obj.getInt("success") == 1) {
                    CommonUtilities.showToast(this, obj.optString("message"));
                    /*LoginActivity is still below this screen*/
                    finish();
                } else {
                    // Falls back to a generic text when the server gives no message.
                    CommonUtilities.showSnackIcon(parent, obj.optString("message", "Something went wrong. Please try later"));
                }
            } catch (Exception e) {
                CommonUtilities.showSnackIcon(parent, "Something went wrong. Please try later");
                CommonUtilities.sendErrorReport(this, serviceType, result, e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtilities.hideLoading(customProcessing);
        super.onDestroy();
    }
}
