/*
 * Confirms the user's email address with a code mailed to it. onCreate shows the stored address
 * and, unless opened with fromSignUp set to 1, asks the server to send a code at once. Typing the
 * code triggers verifyUser as soon as the field holds four characters, and the reply comes back
 * through getWebResponse. A send-code reply saves the displayed address; a verified reply stores
 * the verification flag and client id, then opens SelectMainCat as a fresh task. The edit icon
 * lets the user replace the address and request a new code for it.
 */
package com.telranix.android.sealink.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.utils.UrlConstants;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Handles both replies in one getWebResponse, told apart by the service type each request is
 * tagged with: CHECK_EMAIL for sending a code, VERIFY_CODE for checking it.
 */
public class EmailVarificationActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    private RelativeLayout parentLayout;
    private TextView tvHeader;
    private TextView textOtp;
    private TextView textAutoVerify;
    private ImageView ivEditNumber;
    /**
     * Despite its name, it holds the email address being verified; its text is what every request
     * sends as the email.
     */
    private TextView tvMobileNumber;
    private TextView didnotText;

    private Button btnResend;
    private EditText vcode;

    String userId;
    private Dialog customProcessing;

    private LinearLayout linNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_varification);
        customProcessing = new Dialog(this);
        // Stored id used as the account on the code-check request.
        userId = SharedPrefManager.getPrefVal(this, "user_id");


        parentLayout = findViewById(R.id.parent);
        tvHeader = findViewById(R.id.tv_header);
        textOtp = findViewById(R.id.text_otp);
        textAutoVerify = findViewById(R.id.text_autoVerify);
        tvMobileNumber = findViewById(R.id.tv_mobileNumber);
        ivEditNumber = findViewById(R.id.iv_editNumber);
        linNumber = findViewById(R.id.lin_number);
        didnotText = findViewById(R.id.didnot_text);
        btnResend = findViewById(R.id.btn_resend);
        vcode = (EditText) findViewById(R.id.code_ver);
        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();
        vcode.setFocusable(false);
        vcode.setFocusableInTouchMode(true);
        ivEditNumber.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        // Shows the address last saved under the email preference; a successful send-code reply
        // updates that preference.
        tvMobileNumber.setText(SharedPrefManager.getPrefVal(this, "email"));

        // Defaults to 0 when the extra is absent, so only an explicit 1 skips the automatic send.
        int fromSignUp = getIntent().getIntExtra("fromSignUp", 0);
        vcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count " + count + " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);

                // Fires on every edit when the length reaches exactly 4, so deleting one character
                // and typing again sends another check; longer input does nothing.
                if (4 == charSequence.length()) {
                    String data = vcode.getText().toString().trim();
                    CommonUtilities.hideKeyboard(EmailVarificationActivity.this);
                    verifyUser(data);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (fromSignUp != 1)
            resendEmail();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_editNumber) {
            showChangeEmailDialog(tvMobileNumber.getText().toString().trim());
        } else if (id == R.id.btn_resend) {
            resendEmail();
        }
    }


    /**
     * Reads the code from the input field, trimmed, rather than from its argument; an empty field
     * only shows a prompt. The request posts the user id, the displayed address, the code and
     * email as the verification type, and is sent only when a connection is reported.
     */
    public void verifyUser(String vcode1) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", " " + vcode1);

        String verificationCode = vcode.getText().toString().trim();
        if (verificationCode.length() == 0) {
            Toast.makeText(this, "Please enter the verification code", Toast.LENGTH_SHORT).show();
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            builder.add("email", tvMobileNumber.getText().toString().trim());
            builder.add("code", verificationCode);
            builder.add("verfication_type", "email");

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/verify_resend_code", builder, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, this);
                CommonUtilities.showLoading(customProcessing, this, "Loading", false);
                call.execute();
            }
        }
    }

    /**
     * Posts the displayed address to the send-code endpoint tagged CHECK_EMAIL; it is called on
     * start, from the resend button and after a valid address change.
     */
    private void resendEmail() {
        FormBody.Builder builder2 = new FormBody.Builder();
        builder2.add("email", tvMobileNumber.getText().toString().trim());
        CallAddr call2 = new CallAddr(this, CommonUtilities.getDomainTwoUrl(getApplicationContext()) + UrlConstants.SEND_EMAILVERIFICATION_CODE, builder2, CommonUtilities.SERVICE_TYPE.CHECK_EMAIL, this);
        call2.execute();
        CommonUtilities.showLoading(customProcessing, getApplicationContext(), "Please Wait...", false);
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccessful) {
        CommonUtilities.hideLoading(customProcessing);
        if (serviceType == CommonUtilities.SERVICE_TYPE.CHECK_EMAIL) {
            try {
                JSONObject objResult = new JSONObject(response);
                // On success the displayed address is saved as both user_name and email, so the
                // next opening of this screen shows it.
                if (objResult.getInt("success") > 0) {

                    Toast.makeText(this, "Email verification code has been sent", Toast.LENGTH_SHORT).show();
                    SharedPrefManager.setPrefVal(this, "user_name", tvMobileNumber.getText().toString().trim());
                    SharedPrefManager.setPrefVal(this, "email", tvMobileNumber.getText().toString().trim());
                } else {
                    Toast.makeText(this, "Invalid email address", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                CommonUtilities.sendErrorReport(this, serviceType, response, e);
            }
        } else if (serviceType == CommonUtilities.SERVICE_TYPE.VERIFY_CODE) {
            try {
                JSONObject objResult = new JSONObject(response);
                if (objResult.getInt("success") > 0) {
                    String clientId;
                    // When the reply carries no client_id, a fixed default id is stored instead.
                    if (objResult.has("client_id")) {
                        clientId = objResult.getString("client_id");

                    } else {
                        clientId = "6404";
                    }
                    // Marks the account verified before leaving, so the saved flag is set even
                    // though this screen finishes.
                    SharedPrefManager.setIntPrefVal(this, "mobile_verification", 1);
                    SharedPrefManager.setPrefVal(this, "client_id", clientId);

                    CommonUtilities.showToast(this, objResult.getString("message"));
                    Intent intent = new Intent(this, SelectMainCat.class);
                    // Clears the task so back from SelectMainCat cannot return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, "Email not verify yet!!!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                CommonUtilities.sendErrorReport(this, serviceType, response, e);
            }
        }
    }

    /**
     * Opens a dialog prefilled with the current address; an address that passes isValidEmail
     * replaces the displayed one and a code is sent to it at once, while an invalid one leaves the
     * displayed address unchanged.
     */
    private void showChangeEmailDialog(String currentEmail) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_change_email, null);
        final EditText editText = dialogView.findViewById(R.id.editTextEmail);
        editText.setText(currentEmail);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change Email Address");
        builder.setView(dialogView);
        builder.setPositiveButton("Change", (dialog, which) -> {
            String newEmail = editText.getText().toString().trim();
            // Validate the new email with Android's built-in email pattern
            if (isValidEmail(newEmail)) {
                // Update the TextView with the new email
                tvMobileNumber.setText(newEmail);
                // Send a verification code to the new address
                resendEmail();
            } else {
                Toast.makeText(this, "Invalid email address", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isValidEmail(CharSequence target) {
        // Uses the platform's built-in email pattern; the whole text must match, not just part of
        // it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
