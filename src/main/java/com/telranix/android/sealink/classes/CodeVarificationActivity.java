/*
 * Verifies the user's mobile number in two steps. First, FireBasePhoneAuth sends an OTP to the
 * number and checks the code the user types. Then the Firebase uid is posted with the number to
 * verify_mobile, and on success the user moves to category selection or the dashboard. Both the
 * Firebase and the server replies close the shared loading dialog. The normalized country code and
 * number are used both for sending the code and for the server call.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.FireBasePhoneAuth;
import com.telranix.android.sealink.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Mobile number verification (is_overseas != 1, mobile_verification == 0): Firebase phone auth sends an OTP
 * to pref phone, the user types it, then the server is told (verify_mobile) and the user goes on.
 */
public class CodeVarificationActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, FireBasePhoneAuth.PhoneAuthCallBack {
    private LinearLayout parent;
    private TextView tvMobileNumber;
    private EditText vcode;
    /**
     * One loading dialog shared by the send, verify and server steps; each callback hides it.
     */
    private Dialog customProcessing;

    private FireBasePhoneAuth fireBasePhoneAuth;
    /**
     * Kept normalized ("+" prefix, digits only), so the display, the OTP request and the server
     * form all get the same values.
     */
    private String countryCode, mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_varification);
        customProcessing = new Dialog(this);

        parent = findViewById(R.id.parent);
        tvMobileNumber = findViewById(R.id.tv_mobileNumber);
        vcode = findViewById(R.id.code_ver);
        Button btnVerify = findViewById(R.id.btn_verify);
        TextView tvResend = findViewById(R.id.tv_resend);
        btnVerify.setOnClickListener(this);
        tvResend.setOnClickListener(this);

        /*No isd code of the user is stored at log-in: the centre's country_code (common_url) is used*/
        countryCode = SharedPrefManager.getPrefVal(this, "country_code").trim();
        // An empty code falls back to "+91", and a missing plus is added, so a stored "91" becomes
        // "+91".
        if (countryCode.isEmpty())
            countryCode = "+91";
        else if (!countryCode.startsWith("+"))
            countryCode = "+" + countryCode;
        // Strips everything but digits, so "98-765 43210" becomes "9876543210".
        mobileNumber = SharedPrefManager.getPrefVal(this, "phone").replaceAll("[^0-9]", "");
        tvMobileNumber.setText(countryCode + " " + mobileNumber);

        fireBasePhoneAuth = new FireBasePhoneAuth(this, this);
        // With no number there is nothing to send to, so only the information dialog appears.
        if (mobileNumber.isEmpty()) {
            CommonUtilities.showDialog(this, "Information", "No mobile number is registered with your account. Please contact your Coaching Centre Admin");
        } else {
            sendCode(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_verify) {
            CommonUtilities.hideKeyboard(this);
            String code = vcode.getText().toString().trim();
            if (code.isEmpty()) {
                CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            } else {
                // The dialog is closed in getFireBasePhoneVerification, whatever the verification
                // outcome.
                CommonUtilities.showLoading(customProcessing, this, "Loading", false);
                fireBasePhoneAuth.verifyPhoneNumberWithCode(code);
            }
        } else if (id == R.id.tv_resend) {
            sendCode(true);
        }
    }

    private void sendCode(boolean resend) {
        // Guards the Resend tap too, since that path bypasses the check in onCreate.
        if (mobileNumber.isEmpty())
            return;
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, this, "Please Wait...", false);
            if (resend)
                fireBasePhoneAuth.resendVerificationCode(countryCode, mobileNumber);
            else
                fireBasePhoneAuth.sendVerificationCode(countryCode, mobileNumber);
        } else {
            CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
        }
    }

    @Override
    public void getFireBasePhoneVerification(Boolean isSuccessful, String responseMsg, String countryCode, String mobileNumber) {
        CommonUtilities._Log(CommonUtilities.logs.e, "CodeVarification", "isSuccessful=" + isSuccessful + " responseMsg=" + responseMsg);
        CommonUtilities.hideLoading(customProcessing);
        if (isSuccessful) {
            /*responseMsg is the Firebase uid*/
            confirmMobile(responseMsg);
        } else if ("onCodeSent".equals(responseMsg)) {
            // Uses this activity's normalized fields, not the callback parameters of the same
            // name.
            CommonUtilities.showSnack(parent, "A verification code has been sent to " + this.countryCode + " " + this.mobileNumber);
        } else if ("failure".equals(responseMsg)) {
            CommonUtilities.showSnackIcon(parent, "The verification code is not correct");
        } else if ("onVerificationFailed".equals(responseMsg)) {
            CommonUtilities.showSnackIcon(parent, "The code could not be sent to " + this.countryCode + " " + this.mobileNumber);
        } else {
            // Any other status, such as an expired request, only tells the user to ask for a new
            // code.
            CommonUtilities.showSnackIcon(parent, "Please tap Resend to get a new verification code");
        }
    }

    private void confirmMobile(String uid) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            // The server receives the same number and isd code that Firebase verified, along with
            // the uid proving it.
            builder.add("phone", mobileNumber);
            builder.add("isd_code", countryCode);
            builder.add("uid", uid);
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/verify_mobile", builder, CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM, this);
            CommonUtilities.showLoading(customProcessing, this, "Loading", false);
            call.execute();
        } else {
            CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        CommonUtilities.hideLoading(customProcessing);
        // Only the verify_mobile reply is handled; other service types are ignored after the
        // dialog closes.
        if (serviceType == CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM) {
            // A null or empty reply is treated as a network failure.
            if (result == null || result.isEmpty()) {
                CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
                return;
            }
            try {
                JSONObject objResult = new JSONObject(result);
                // A missing "success" key throws, which ends in the catch below and sends an error
                // report.
                if (objResult.getInt("success") > 0) {
                    SharedPrefManager.setIntPrefVal(this, "mobile_verification", 1);
                    // client_id is overwritten only when the server sends one.
                    if (objResult.has("client_id"))
                        SharedPrefManager.setPrefVal(this, "client_id", objResult.getString("client_id"));
                    CommonUtilities.showToast(this, objResult.optString("message"));

                    Intent intent;
                    // A user with no category assigned (cat_assigned 0) must choose one first;
                    // otherwise they go straight to the dashboard.
                    if (SharedPrefManager.getIntPrefVal(this, "cat_assigned") == 0)
                        intent = new Intent(this, SelectMainCat.class);
                    else
                        intent = new Intent(this, B2bDashboard.class);
                    // Clearing the task keeps the user from returning to verification with back.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    CommonUtilities.showDialog(this, "", objResult.optString("message", "Something went wrong. Please try later"));
                }
            } catch (Exception e) {
                CommonUtilities.showSnackIcon(parent, "Something went wrong. Please try later");
                CommonUtilities.sendErrorReport(this, serviceType, result, e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open dialogs so they do not outlive the activity's window.
        CommonUtilities.hideDialog();
        CommonUtilities.hideLoading(customProcessing);
        super.onDestroy();
    }
}
