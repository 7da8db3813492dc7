/*
 * Runs the launch screen. It loads server-provided domain and feature settings, compares the
 * installed version with the server's, and then either signs the stored user in again or sends
 * them to the login screen. Control moves through network callbacks: onResume requests the common
 * URLs, getWebResponse handles each reply by its service type, and each step starts the next one.
 * Results are kept in SharedPrefManager preferences for later screens. The fields dialog,
 * latestVersion and askper carry state between callbacks and decide when onResume refetches and
 * whether the login step runs again.
 */
package com.telranix.android.sealink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telranix.android.sealink.classes.CodeVarificationActivity;
import com.telranix.android.sealink.classes.EmailVarificationActivity;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.security.MessageDigest;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult, and each CallAddr request made here passes this activity as its
 * listener. Replies therefore come back through getWebResponse, tagged with the service type given
 * at the call.
 */
public class SplashScreen extends Activity implements OnWebServiceResult {
    /**
     * Root view of the splash layout, used as the anchor for every snackbar and retry prompt shown
     * here.
     */
    private ConstraintLayout parent;
    /**
     * Update dialog built by updateApp. While it is null, onResume refetches the common URLs. Once
     * the prompt has been built, later resumes do not start the flow again.
     */
    private AlertDialog dialog;
    /**
     * Version code reported by the server, or the installed version when the reply omits it, so a
     * missing value never triggers the update prompt. It is compared in checkVersion.
     */
    private int latestVersion;

    private final String[] requiredPermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"
    };
    /**
     * Recomputed on each permission result; it becomes false if any entry in the grant results is
     * denied.
     */
    boolean permissionGranted = true;
    /**
     * When above zero, a denied permission result opens the settings dialog instead of the retry
     * snackbar.
     */
    int count = 0;
    /**
     * Lets askPermission run from a server reply. It is cleared right after the first call, so
     * later replies in the same pass do not run init and the login request again. It is set back
     * to true when the user is sent to the app's settings page.
     */
    boolean askper = true;

    /**
     * Stores the fixed center and client IDs in Constants and preferences before any request, then
     * opens the local database. Network work starts in onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        Constants.Center_ID_Val="6404";
        SharedPrefManager.setPrefVal(this, "client_id", "6404");
        SharedPrefManager.setPrefVal(this, "center_id", Constants.Center_ID_Val);
        // Only logs the signing certificate hashes; nothing later in the launch reads them.
        printHashKey(this);
        new DBHelper(this).open();
        parent = findViewById(R.id.parent);

        // Logs the stored user name, temporary user name and beta ID for debugging.
        CommonUtilities._Log(CommonUtilities.logs.e, "dfsdfsdfsdfsdf", SharedPrefManager.getPrefVal(getApplicationContext(), "user_name") + " " + SharedPrefManager.getPrefVal(getApplicationContext(), "temp_username") + " " + SharedPrefManager.getPrefVal(getApplicationContext(), "beta_id"));
    }

    /**
     * Records the installed version code under "appVersion", then starts the sign-in check. It is
     * reached from askPermission, the update dialog's Later button and a granted permission
     * result.
     */
    private void init() {
        int appVersion = CommonUtilities.getAppVersion(this.getApplicationContext());
        SharedPrefManager.setIntPrefVal(this.getApplicationContext(), "appVersion", appVersion);
        checkLogin();
    }

    /**
     * Requests the common URL settings from the domain two address, and the reply is handled as
     * COMMON_URL. Without a connection it shows a snackbar whose retry calls this method again.
     */
    private void getDomainUrls() {

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("platform", "android");
            new CallAddr(this, CommonUtilities.getDomainTwoUrl(getApplicationContext()) + "/app/common_services/module_common_services.php/common_url", formBuilder, CommonUtilities.SERVICE_TYPE.COMMON_URL, this).execute();
        } else {
            CommonUtilities.noNetworkRetry(parent, v -> getDomainUrls());

        }
    }  private void getDomainUrlsCloud() {

        // Sends the same request to the cloud script on the domain one address, handled as
        // COMMON_URL_CLOUD. It is used when the primary reply cannot be parsed.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("platform", "android");
            new CallAddr(this, CommonUtilities.getDomainOneUrl(getApplicationContext()) + "/app/common_services/module_common_services_cloud.php/common_url", formBuilder, CommonUtilities.SERVICE_TYPE.COMMON_URL_CLOUD, this).execute();
        } else {
            CommonUtilities.noNetworkRetry(parent, v -> getDomainUrlsCloud());

        }
    }


    /**
     * Sends the stored "id" preference as reffer_code to the client login check, and the reply is
     * handled as CHECK_LOGIN_CLIENT. It is only called when that "id" is not empty.
     */
    private void getReferral() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("reffer_code", "" + SharedPrefManager.getPrefVal(this, "id"));
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/chkLoginScreen", formBody, CommonUtilities.SERVICE_TYPE.CHECK_LOGIN_CLIENT, this).execute();
        } else {
            CommonUtilities.noNetworkRetry(parent, v -> getReferral());

        }
    }

    /**
     * Single callback for all four request types. The chain is COMMON_URL (or COMMON_URL_CLOUD),
     * then an optional CHECK_LOGIN_CLIENT, then checkVersion, askPermission, init and checkLogin,
     * and finally LOGIN, which opens the next screen.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        switch (serviceType) {
            case COMMON_URL:
                try {
                    JSONObject jObj = new JSONObject(result);
                    // Any positive success value counts as success. The getString calls for
                    // domain1 to domain4, show_social_login, show_sign_up, white_lable,
                    // country_code and is_overseas throw if their key is missing. That lands in
                    // the catch and switches to the cloud endpoint, while values written before
                    // the throw stay stored. Keys checked with has() fall back to the defaults
                    // written here.
                    if (jObj.getInt("success") > 0) {
                        SharedPrefManager.setPrefVal(this, "domain1", jObj.getString("domain1"));
                        SharedPrefManager.setPrefVal(this, "domain2", jObj.getString("domain2"));
                        SharedPrefManager.setPrefVal(this, "domain3", jObj.getString("domain3"));
                        SharedPrefManager.setPrefVal(this, "domain4", jObj.getString("domain4"));
                        SharedPrefManager.setPrefVal(this, "mathmlUrl", jObj.has("mathmlUrl") ? jObj.getString("mathmlUrl") : "https://www.learnportal.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML");
                        SharedPrefManager.setPrefVal(this, "whisper_path_online", jObj.has("whisper_model") ? jObj.getString("whisper_model") : "https://cdn.learnportal.example/App/whisper.tflite");
                        SharedPrefManager.setPrefVal(this, "filters_vocab_online", jObj.has("whisper_filters_vocab_gen") ? jObj.getString("whisper_filters_vocab_gen") : "https://cdn.learnportal.example/App/filters_vocab_gen.bin");
                        SharedPrefManager.setPrefVal(this, "client_logo", jObj.has("client_logo") ? jObj.getString("client_logo") : "");
                        SharedPrefManager.setPrefVal(this, "show_social_login", jObj.getString("show_social_login"));
                        SharedPrefManager.setPrefVal(this, "show_sign_up", jObj.getString("show_sign_up"));
                        SharedPrefManager.setPrefVal(this, "white_lable", jObj.getString("white_lable"));
                        SharedPrefManager.setPrefVal(this, "country_code", jObj.getString("country_code"));
                        SharedPrefManager.setPrefVal(this, "is_overseas", jObj.getString("is_overseas"));
                        SharedPrefManager.setPrefVal(this, "privacy_policy", jObj.has("privacy_policy") ? jObj.getString("privacy_policy") : "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL ", "here result=" + result);
                        // Example: a reply with version_code 12 on an install with version 10
                        // makes checkVersion show the update dialog. Without version_code, both
                        // sides are 10 and the flow continues.
                        latestVersion = jObj.has("version_code") ? jObj.getInt("version_code") : CommonUtilities.getAppVersion(this);
                        // A stored "id" means the client login check runs first, and its reply
                        // calls checkVersion itself. Without one, the version check runs right
                        // away.
                        if (!TextUtils.isEmpty(SharedPrefManager.getPrefVal(this, "id"))) {
                            getReferral();
                        } else {
                            if (checkVersion()) {
                                if (askper) {
                                    askPermission();
                                    askper = false;
                                }

                            }
                        }
                    } else {
                        // A reply with success 0 or below shows the server's message and stops
                        // here. Unlike a parse failure, it does not try the cloud endpoint.
                        CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "LKLK", "getWebResponse: 1");
                    CommonUtilities._Log(CommonUtilities.logs.e, "LKLK", "error occurred: " + e.getMessage());
                    e.printStackTrace();
                    // fall back to the cloud endpoint when the primary one fails
                    getDomainUrlsCloud();
                }
                break;
            // Mirrors COMMON_URL with the same keys and defaults. A parse failure here offers a
            // retry of the cloud request instead of switching endpoints again.
            case COMMON_URL_CLOUD:
                try {
                    JSONObject jObj = new JSONObject(result);
                    if (jObj.getInt("success") > 0) {
                        SharedPrefManager.setPrefVal(this, "domain1", jObj.getString("domain1"));
                        SharedPrefManager.setPrefVal(this, "domain2", jObj.getString("domain2"));
                        SharedPrefManager.setPrefVal(this, "domain3", jObj.getString("domain3"));
                        SharedPrefManager.setPrefVal(this, "domain4", jObj.getString("domain4"));
                        SharedPrefManager.setPrefVal(this, "mathmlUrl", jObj.has("mathmlUrl") ? jObj.getString("mathmlUrl") : "https://www.learnportal.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML");
                        SharedPrefManager.setPrefVal(this, "whisper_path_online", jObj.has("whisper_model") ? jObj.getString("whisper_model") : "https://cdn.learnportal.example/App/whisper.tflite");
                        SharedPrefManager.setPrefVal(this, "filters_vocab_online", jObj.has("whisper_filters_vocab_gen") ? jObj.getString("whisper_filters_vocab_gen") : "https://cdn.learnportal.example/App/filters_vocab_gen.bin");
                        SharedPrefManager.setPrefVal(this, "client_logo", jObj.has("client_logo") ? jObj.getString("client_logo") : "");
                        SharedPrefManager.setPrefVal(this, "show_social_login", jObj.getString("show_social_login"));
                        SharedPrefManager.setPrefVal(this, "show_sign_up", jObj.getString("show_sign_up"));
                        SharedPrefManager.setPrefVal(this, "white_lable", jObj.getString("white_lable"));
                        SharedPrefManager.setPrefVal(this, "country_code", jObj.getString("country_code"));
                        SharedPrefManager.setPrefVal(this, "is_overseas", jObj.getString("is_overseas"));
                        SharedPrefManager.setPrefVal(this, "privacy_policy", jObj.has("privacy_policy") ? jObj.getString("privacy_policy") : "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL_cloud ", "here result=" + result);
                        latestVersion = jObj.has("version_code") ? jObj.getInt("version_code") : CommonUtilities.getAppVersion(this);
                        if (!TextUtils.isEmpty(SharedPrefManager.getPrefVal(this, "id"))) {
                            getReferral();
                        } else {
                            if (checkVersion()) {
                                if (askper) {
                                    askPermission();
                                    askper = false;
                                }

                            }
                        }
                    } else {
                        CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), v -> getDomainUrlsCloud());
                }
                break;

            case CHECK_LOGIN_CLIENT:
                try {
                    JSONObject jObj = new JSONObject(result);
                    // Only a success value of exactly 1 is accepted here, unlike the
                    // greater-than-zero test for the common URL replies. Each key is stored only
                    // when present, so earlier stored values stay when the server omits them.
                    if (jObj.getInt("success") == 1) {
                        if (jObj.has("disable_social_login"))
                            SharedPrefManager.setPrefVal(this, "social_login_show", String.valueOf(jObj.getInt("disable_social_login")));
                        if (jObj.has("disable_signup"))
                            SharedPrefManager.setPrefVal(this, "signup_show", String.valueOf(jObj.getInt("disable_signup")));
                        if (jObj.has("client_name"))
                            SharedPrefManager.setPrefVal(this, "client_name", jObj.getString("client_name"));
                        if (jObj.has("client_id")) {
                            SharedPrefManager.setPrefVal(this, "client_id_new", jObj.getString("client_id"));
                            // The returned client ID also becomes the center ID through
                            // CommonUtilities.setCenterID.
                            CommonUtilities.setCenterID(this, jObj.getString("client_id"));
                        }
                        if (jObj.has("type")) {
                            SharedPrefManager.setPrefVal(this, "type", jObj.getString("type"));
                        }
                        if (jObj.has("logo")) {
                            SharedPrefManager.setPrefVal(this, "logo", jObj.getString("logo"));
                        }
                        // Same gate as after the common URL reply: the flow continues only when no
                        // update is required, and only on the first pass through askper.
                        if (checkVersion()) {
                            if (askper) {
                                askPermission();
                                askper = false;
                            }

                        }
                    } else {
                        CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                    }
                } catch (Exception e) {
                    // A malformed reply offers a retry of the client login check and logs the
                    // exception.
                    CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), view -> getReferral());
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "" + e);
                }
                break;
            // Reply to the stored-credential sign-in sent by checkLogin.
            case LOGIN:
                // An empty reply shows an error dialog whose button closes the dialog and this
                // activity, ending the launch. The dismiss and finish only happen if
                // CommonUtilities.dialog is set and showing.
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", view -> {
                        if (CommonUtilities.dialog != null) {
                            if (CommonUtilities.dialog.isShowing()) {
                                CommonUtilities.dialog.dismiss();
                                finish();
                            }
                        }
                    }, 1);
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any non-zero success value counts as a sign-in. The flags checked with has()
                    // are stored only when present. From center_logo down, keys read with
                    // getString or getInt are required. A missing one throws into the
                    // JSONException handler, and the values written before it stay stored.
                    if (jsonObject.getInt("success") != 0) {
                        if (jsonObject.has("home_menu"))
                            SharedPrefManager.setIntPrefVal(this, "home_menu", jsonObject.getInt("home_menu"));
                        if (jsonObject.has("show_gk"))
                            SharedPrefManager.setIntPrefVal(this, "show_gk", jsonObject.getInt("show_gk"));
                        if (jsonObject.has("e_vocket"))
                            SharedPrefManager.setIntPrefVal(this, "e_vocket", jsonObject.getInt("e_vocket"));
                        if (jsonObject.has("show_study_material"))
                            SharedPrefManager.setIntPrefVal(this, "show_study_material", jsonObject.getInt("show_study_material"));
                        if (jsonObject.has("show_scan"))
                            SharedPrefManager.setIntPrefVal(this, "show_scan", jsonObject.getInt("show_scan"));
                        if (jsonObject.has("show_e_book"))
                            SharedPrefManager.setIntPrefVal(this, "show_e_book", jsonObject.getInt("show_e_book"));
                        if (jsonObject.has("show_cz"))
                            SharedPrefManager.setIntPrefVal(this, "show_cz", jsonObject.getInt("show_cz"));
                        if (jsonObject.has("show_doubt"))
                            SharedPrefManager.setIntPrefVal(this, "show_doubt", jsonObject.getInt("show_doubt"));
                        if (jsonObject.has("assign_ppt"))
                            SharedPrefManager.setIntPrefVal(this, "assign_ppt", jsonObject.getInt("assign_ppt"));
                        if (jsonObject.has("show_user_profile"))
                            SharedPrefManager.setIntPrefVal(this, "show_user_profile", jsonObject.getInt("show_user_profile"));
                        if (jsonObject.has("attendance"))
                            SharedPrefManager.setPrefVal(this, "attendance", jsonObject.getString("attendance"));
                        if (jsonObject.has("user_id")) {
                            SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                            CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " " + SharedPrefManager.getPrefVal(this, "user_id"));
                        }
                        if (jsonObject.has("show_online_sesion"))
                            SharedPrefManager.setIntPrefVal(this, "show_online_sesion", jsonObject.getInt("show_online_sesion"));
                        if (jsonObject.has("beta_id")) {
                            SharedPrefManager.setPrefVal(this, "beta_id", jsonObject.getString("beta_id"));
                            CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " " + SharedPrefManager.getPrefVal(this, "beta_id"));
                        }

                        SharedPrefManager.setPrefVal(this, "allow_delete_account", jsonObject.optString("allow_delete_account"));
                        SharedPrefManager.setPrefVal(this, "logo", jsonObject.getString("center_logo"));
                        SharedPrefManager.setPrefVal(this, "center_name", jsonObject.getString("center_name"));
                        SharedPrefManager.setPrefVal(this, "name", jsonObject.getString("name"));
                        SharedPrefManager.setPrefVal(this, "color", jsonObject.getString("colour"));
                        SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                        SharedPrefManager.setPrefVal(this, "profile_pic", jsonObject.getString("profile_pic"));
                        SharedPrefManager.setIntPrefVal(this, "user_type", jsonObject.getInt("user_type"));
                        SharedPrefManager.setPrefVal(this, "assign_course", jsonObject.getString("assign_course"));
                        SharedPrefManager.setIntPrefVal(this, "course_assigned", jsonObject.getInt("course_assigned"));
                        SharedPrefManager.setIntPrefVal(this, "upload_sheets", jsonObject.getInt("upload_sheets"));
                        SharedPrefManager.setIntPrefVal(this, "cat_assigned", jsonObject.getInt("cat_assigned"));
                        SharedPrefManager.setIntPrefVal(this, "mobile_verification", jsonObject.getInt("mobile_verification"));
                        SharedPrefManager.setIntPrefVal(this, "run_check", jsonObject.has("run_check") ? jsonObject.getInt("run_check") : 0);
                        SharedPrefManager.setPrefVal(this, "valid_internal_pass", jsonObject.has("valid_internal_pass") ? jsonObject.getString("valid_internal_pass") : "");
                        // Runs after the earlier user_id writes, so the stored "user_id" ends up
                        // holding the beta_id value.
                        SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("beta_id"));


                        // The client ID from the login reply replaces the fixed one set in
                        // onCreate, both as the center ID and as the "client_id" preference.
                        CommonUtilities.setCenterID(this, jsonObject.getString("client_id"));
                        SharedPrefManager.setPrefVal(this, "client_id", jsonObject.getString("client_id"));
                        SharedPrefManager.setPrefVal(this, "email", jsonObject.optString("email"));
                        SharedPrefManager.setPrefVal(this, "phone", jsonObject.optString("phone"));
                        SharedPrefManager.setIntPrefVal(this, "is_ecommerce", jsonObject.has("is_ecommerce") ? jsonObject.getInt("is_ecommerce") : 0);
                        Intent intent;
                        // Routing works as follows. If mobile_verification is 0, the user goes to
                        // email verification when is_overseas is "1" and to code verification
                        // otherwise. A verified user with cat_assigned 0 goes on to pick a main
                        // category. Everyone else goes to the dashboard. is_overseas comes from
                        // the common URL reply stored earlier.
                        if (SharedPrefManager.getIntPrefVal(this, "mobile_verification") == 0) {
                            if (SharedPrefManager.getPrefVal(this, "is_overseas").equals("1")) {
                                intent = new Intent(this, EmailVarificationActivity.class);
                                intent.putExtra("fromSignUp", 0);
                            } else {
                                intent = new Intent(this, CodeVarificationActivity.class);
                            }

                        } else if (SharedPrefManager.getIntPrefVal(this, "cat_assigned") == 0) {
                            intent = new Intent(this, SelectMainCat.class);

                        } else {
                            intent = new Intent(this, B2bDashboard.class);
                        }
                        startActivity(intent);
                        // Finishing removes the splash screen from the back stack, so Back does
                        // not return here.
                        finish();
                    } else {
                        // A rejected sign-in shows the server's message. Its button sends the user
                        // to the login screen and closes this one.
                        CommonUtilities.showDialog(this, "", jsonObject.getString("message"), view -> {
                            CommonUtilities.dialog.dismiss();
                            Intent in = new Intent(this, LoginActivity.class);
                            startActivity(in);
                            finish();
                        }, 1);

                    }

                } catch (JSONException e) {
                    // A missing or mistyped key also sends an error report with the raw reply.
                    // Both handlers offer a retry that reruns checkLogin.
                    CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));
                    CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), v -> checkLogin());
                    CommonUtilities.sendErrorReport(this, serviceType, result, e);
                } catch (Exception e) {
                    CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), view -> checkLogin());
                    CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));
                }
                break;
        }
    }

    /**
     * Signs in again with the stored user name and password, and the reply is handled as LOGIN. An
     * empty or blank stored user name skips the request and opens the login screen instead.
     */
    private void checkLogin() {
        if (!SharedPrefManager.getPrefVal(this, "user_name").trim().equalsIgnoreCase("")) {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "regId", SharedPrefManager.getPrefVal(this, "fcm_token"));
                FormBody.Builder formBuilder = new FormBody.Builder();
                // The user name is sent under both "username" and "user_name". regId carries the
                // stored FCM token, and has_signup is fixed at "0".
                formBuilder.add("username", SharedPrefManager.getPrefVal(this, "user_name"));
                formBuilder.add("user_name", SharedPrefManager.getPrefVal(this, "user_name"));
                formBuilder.add("password", SharedPrefManager.getPrefVal(this, "password"));
                formBuilder.add("device_id", CommonUtilities.deviceID(this));
                formBuilder.add("has_signup", "0");
                formBuilder.add("regId", SharedPrefManager.getPrefVal(this, "fcm_token"));
                formBuilder.add("action", "classlogin");



                new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php"
                        , formBuilder, CommonUtilities.SERVICE_TYPE.LOGIN, this).execute();

            } else {
                // The retry prompt is posted to the UI thread because it touches views. Its retry
                // calls checkLogin again only once a connection is present; tapping it while still
                // offline does nothing.
                runOnUiThread(() -> CommonUtilities.noNetworkRetry(parent, v -> {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet())
                        checkLogin();

                }));
            }
        } else {
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
            finish();
        }
    }

    /**
     * Builds a non-cancellable dialog offering an update. It is stored in the dialog field, so
     * onResume stops refetching from then on.
     */
    private void updateApp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        Button update, later;
        update = dialogView.findViewById(R.id.update);
        later = dialogView.findViewById(R.id.later);
        TextView updateTxt = dialogView.findViewById(R.id.update_txt);
        CommonUtilities.setTypeface(this, updateTxt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
        CommonUtilities.setTypeface(this, update, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, later, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Update opens the store listing through the market scheme and, when no app handles that
        // scheme, the store's web page. The dialog stays open either way.
        update.setOnClickListener(v -> {
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        // Later dismisses the prompt and continues with the installed version. Because dialog
        // stays non-null, later resumes do not restart the flow.
        later.setOnClickListener(v -> {
            dialog.dismiss();
            init();
        });
        dialog.show();
    }

    /**
     * Calls init directly; no runtime permission request is made here.
     */
    public void askPermission() {
            init();

    }

    /**
     * Any denied entry marks the result as refused. An empty results array leaves
     * permissionGranted true and falls through to the request-code check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionGranted = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
                break;
            }
        }

        // Refused: when count is above zero, a dialog offers this app's settings page (Ok) or
        // closes the activity (No). Otherwise a snackbar offers askPermission again.
        if (!permissionGranted) {
            if (count > 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("App needs permissions to work efficiently. For smooth functioning, please click OK and give mobile app the permissions under the Permissions option.");
                dialog.setTitle("Request for Permissions");
                dialog.setCancelable(false);
                dialog.setPositiveButton("Ok", (dialog1, which) -> {
                    dialog1.dismiss();
                    // Reset so that the next server reply after returning from settings can run
                    // askPermission again.
                    askper = true;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                });
                dialog.setNegativeButton("No", (dialog12, which) -> {
                    dialog12.dismiss();
                    finish();
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            } else {
                CommonUtilities.noPermissionRetry(parent, v -> askPermission());
            }
        } else {
            // Granted: only request code 191 continues, and only when
            // CommonUtilities.checkGrantResults accepts the permissions.
            switch (requestCode) {
                case 191:
                    if (CommonUtilities.checkGrantResults(this, permissions)) {
                        init();
                    }
                    break;
            }
        }
    }

    /**
     * Starts the network flow, after onCreate and on every return to this screen. Once the update
     * dialog has been built, nothing is refetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dialog == null) {
            if (NetworkStatus.getInstance(this).isConnectedToInternet())
                getDomainUrls();
            else
                CommonUtilities.noNetworkRetry(parent, v -> onResume());
        }
    }

    /**
     * Returns true only when online and the server version is not above the installed one. A newer
     * server version shows the update dialog and returns false. When offline, it calls onResume to
     * restart the flow and returns false. Example: server 12 with install 12 returns true; server
     * 13 with install 12 returns false and shows the prompt.
     */
    public boolean checkVersion() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            int appVersion = CommonUtilities.getAppVersion(this);
            CommonUtilities._Log(CommonUtilities.logs.e, "version", "backend= " + latestVersion + " frontend= " + appVersion);
            if (latestVersion > appVersion) {
                updateApp();
            } else {
                return true;
            }

        } else {
            onResume();
        }
        return false;
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of this package. Flag 0 is
     * Base64.DEFAULT, which ends the text with a newline. Any failure is logged and swallowed, so
     * the caller never sees an exception.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String hashKey = new String(Base64.encode(md.digest(), 0));
                CommonUtilities._Log(CommonUtilities.logs.e, "FB_Key", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "fb_EXcep1", "printHashKey()" + e.getMessage());
        }
    }
}
