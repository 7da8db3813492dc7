/*
 * Registers a new account from name, e-mail, mobile number and password. It then stores the reply
 * as a logged-in session and routes the user to the next screen. signUp validates the fields in a
 * fixed order, keeps the e-mail and password in fields, and posts the form. getWebResponse calls
 * storeUser and then continueToVerification. The routing step reads the mobile_verification and
 * cat_assigned prefs that storeUser has just written, so the two calls must stay in that order.
 * Back and the login link both reopen LoginActivity and finish this screen.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Sign up (LoginActivity "Sign up" link, pref show_sign_up == 1): name, e-mail, mobile number, password.
 * On success the account is stored like a log-in and the user goes to e-mail or mobile verification.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    /**
     * parent is the view that every validation and no-network snackbar is attached to.
     */
    private LinearLayout parent;
    private EditText etName, etEmail, etMobile;
    private ShowHidePasswordEditText etPassword;
    /**
     * The normalized country calling code. It is shown next to the mobile field, sent as isd_code,
     * and used to choose the mobile length rule.
     */
    private String isdCode;
    /**
     * These values are captured when the request is sent and read by storeUser when the reply
     * arrives, because the reply may not echo them.
     */
    private String emailString, passwordString;
    private Dialog customProcessing;

    /*Integer flags of the log-in reply, stored when present (as LoginActivity does)*/
    private static final String[] INT_FLAGS = {"home_menu", "show_gk", "show_scan", "show_e_book", "show_cz", "assign_ppt",
            "show_user_profile", "show_study_material", "upload_sheets", "show_online_sesion", "show_doubt", "e_vocket"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        customProcessing = new Dialog(this);

        parent = findViewById(R.id.parent);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.password);
        TextView countryCode = findViewById(R.id.countryCode);
        Button btnSignUp = findViewById(R.id.btn_signup);
        TextView tvLogin = findViewById(R.id.tv_login);
        btnSignUp.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // The code is trimmed first. An empty pref becomes "+91", "44" becomes "+44", and "+44" is
        // kept as it is.
        isdCode = SharedPrefManager.getPrefVal(this, "country_code").trim();
        if (isdCode.isEmpty())
            isdCode = "+91";
        else if (!isdCode.startsWith("+"))
            isdCode = "+" + isdCode;
        countryCode.setText(isdCode);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The keyboard is hidden before validation, so a snackbar is not covered by it.
        if (id == R.id.btn_signup) {
            CommonUtilities.hideKeyboard(this);
            signUp();
        } else if (id == R.id.tv_login) {
            goToLogin();
        }
    }

    @Override
    public void onBackPressed() {
        /*LoginActivity finished itself when it opened this screen*/
        goToLogin();
    }

    /**
     * finish removes this screen, so LoginActivity is the only screen left after the switch.
     */
    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Fields are checked in order: name, e-mail presence, e-mail format, mobile presence, mobile
     * format, password, network. Only the first failure is reported, and nothing is sent until
     * every check passes.
     */
    private void signUp() {
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        // The password is trimmed like the other fields, so leading and trailing spaces are
        // neither sent nor stored.
        String password = Objects.requireNonNull(etPassword.getText()).toString().trim();

        if (name.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "Please enter your name");
        } else if (email.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "Please enter your e-mail address");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CommonUtilities.showSnackIcon(parent, "Please enter a valid e-mail address");
        } else if (mobile.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "Please enter mobile number");
        } else if (!mobile.matches("[0-9]+")
                || (isdCode.equalsIgnoreCase("+91") ? mobile.length() != 10 : (mobile.length() < 5 || mobile.length() > 15))) {
            // This branch is reached when the mobile number has a non-digit, or has the wrong
            // length. With +91 the length must be exactly 10. With any other code it must be 5 to
            // 15. For example, 9 digits under +91 fail here, and 12 digits under +44 pass.
            CommonUtilities.showSnackIcon(parent, "Please enter valid mobile number");
        } else if (password.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "Please enter a password");
        } else if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // These are set only when a request is actually sent, so storeUser sees the values of
            // that request.
            emailString = email;
            passwordString = password;
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("name", name);
            builder.add("email", email);
            builder.add("phone", mobile);
            builder.add("isd_code", isdCode);
            builder.add("password", password);
            // Sign-up goes to the domain-one URL under client_services, not to the domain-two
            // services.
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/signup", builder, CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE, this);
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
            call.execute();
        } else {
            CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        CommonUtilities.hideLoading(customProcessing);
        if (serviceType == CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE) {
            // A null or empty reply gets an error dialog and is never parsed.
            if (result == null || result.isEmpty()) {
                CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later");
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                // storeUser must finish before continueToVerification, which routes on prefs that
                // storeUser writes.
                if (obj.getInt("success") == 1) {
                    storeUser(obj);
                    continueToVerification();
                } else {
                    // If the reply has no message, the generic text is shown instead.
                    CommonUtilities.showDialog(this, "", obj.optString("message", "Something went wrong. Please try later"));
                }
            } catch (Exception e) {
                CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));
                CommonUtilities.sendErrorReport(this, serviceType, result, e);
            }
        }
    }

    /*The same prefs as LoginActivity stores after a successful classlogin*/
    private void storeUser(JSONObject obj) throws Exception {
        // user_id is required: if it is absent, getString throws and the catch in getWebResponse
        // runs. beta_id is optional and becomes "" when absent.
        String userId = obj.getString("user_id");
        String betaId = obj.optString("beta_id");
        // If the reply has no client_id, the stored client_id is kept and reapplied below.
        String clientId = obj.has("client_id") ? obj.getString("client_id") : SharedPrefManager.getPrefVal(this, "client_id");
        // With an empty beta_id, the user_id pref written further down falls back to the reply's
        // user_id.
        SharedPrefManager.setPrefVal(this, "beta_id", betaId);

        // A flag missing from the reply keeps its previously stored value instead of being reset.
        for (String key : INT_FLAGS) {
            if (obj.has(key))
                SharedPrefManager.setIntPrefVal(this, key, obj.getInt(key));
        }
        if (obj.has("attendance"))
            SharedPrefManager.setPrefVal(this, "attendance", obj.getString("attendance"));
        // optString stores "" for any of these string keys that are absent.
        SharedPrefManager.setPrefVal(this, "allow_delete_account", obj.optString("allow_delete_account"));

        SharedPrefManager.setPrefVal(this, "logo", obj.optString("center_logo"));
        SharedPrefManager.setPrefVal(this, "center_name", obj.optString("center_name"));
        SharedPrefManager.setPrefVal(this, "name", obj.optString("name"));
        SharedPrefManager.setPrefVal(this, "color", obj.optString("colour"));
        SharedPrefManager.setPrefVal(this, "profile_pic", obj.optString("profile_pic"));
        // Absent numeric keys are stored as 0. Both mobile_verification and cat_assigned then
        // steer continueToVerification.
        SharedPrefManager.setIntPrefVal(this, "user_type", obj.optInt("user_type", 0));
        SharedPrefManager.setPrefVal(this, "assign_course", obj.optString("assign_course"));
        SharedPrefManager.setIntPrefVal(this, "course_assigned", obj.optInt("course_assigned", 0));
        SharedPrefManager.setIntPrefVal(this, "cat_assigned", obj.has("cat_assigned") ? obj.getInt("cat_assigned") : 0);
        SharedPrefManager.setIntPrefVal(this, "mobile_verification", obj.has("mobile_verification") ? obj.getInt("mobile_verification") : 0);
        /*as after a password log-in, pref user_id holds beta_id*/
        SharedPrefManager.setPrefVal(this, "user_id", betaId.isEmpty() ? userId : betaId);
        SharedPrefManager.setIntPrefVal(this, "run_check", obj.has("run_check") ? obj.getInt("run_check") : 0);
        SharedPrefManager.setPrefVal(this, "valid_internal_pass", obj.has("valid_internal_pass") ? obj.getString("valid_internal_pass") : "");
        // Both the centre id and the client_id pref come from the same resolved clientId.
        CommonUtilities.setCenterID(this, clientId);
        SharedPrefManager.setPrefVal(this, "client_id", clientId);
        /*user name and password for the auto-login of SplashScreen*/
        SharedPrefManager.setPrefVal(this, "user_name", obj.has("user_name") ? obj.getString("user_name") : emailString);
        // This is the password as trimmed in signUp, taken from passwordString rather than from
        // the reply.
        SharedPrefManager.setPrefVal(this, "password", passwordString);
        // The reply's email is used when present, otherwise the address typed on this screen.
        SharedPrefManager.setPrefVal(this, "email", obj.has("email") ? obj.getString("email") : emailString);
        SharedPrefManager.setPrefVal(this, "phone", obj.optString("phone"));
        SharedPrefManager.setIntPrefVal(this, "is_ecommerce", obj.has("is_ecommerce") ? obj.getInt("is_ecommerce") : 0);
        // appVersion is recorded with the application context.
        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", CommonUtilities.getAppVersion(getApplicationContext()));
        CommonUtilities._Log(CommonUtilities.logs.e, "SignUp", "user_id=" + SharedPrefManager.getPrefVal(this, "user_id") + " beta_id=" + betaId);
    }

    /**
     * A mobile_verification of 0 sends the user to verification first. With is_overseas "1" that
     * is e-mail verification with fromSignUp 1, otherwise code verification. A verified user goes
     * to SelectMainCat when cat_assigned is 0, and to B2bDashboard otherwise.
     */
    private void continueToVerification() {
        Intent intent;
        if (SharedPrefManager.getIntPrefVal(this, "mobile_verification") == 0) {
            // is_overseas is not written by storeUser, so it comes from whatever the prefs already
            // hold.
            if (SharedPrefManager.getPrefVal(this, "is_overseas").equals("1")) {
                intent = new Intent(this, EmailVarificationActivity.class);
                intent.putExtra("fromSignUp", 1);
            } else {
                intent = new Intent(this, CodeVarificationActivity.class);
            }
        } else if (SharedPrefManager.getIntPrefVal(this, "cat_assigned") == 0) {
            intent = new Intent(this, SelectMainCat.class);
        } else {
            intent = new Intent(this, B2bDashboard.class);
        }
        // finish stops Back from returning to the sign-up form.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both the shared dialog and the loader are dismissed before the activity is torn down.
        CommonUtilities.hideDialog();
        CommonUtilities.hideLoading(customProcessing);
        super.onDestroy();
    }
}
