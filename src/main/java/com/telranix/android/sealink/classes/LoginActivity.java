/*
 * Signs a user in by one of three routes: a username and password form, Facebook, or Google. Each
 * route posts a form to a web service, and the reply comes back through getWebResponse, keyed by a
 * SERVICE_TYPE value. Both social routes return through onActivityResult, which keeps the Google
 * result by RC_SIGN_IN and hands any other result to the Facebook callback manager. A successful
 * reply is copied into SharedPrefManager before init runs, because the routing in
 * continueToDashboard reads those stored flags. Stored feature flags also decide which links are
 * shown and how forgot-password behaves.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.customViews.ShowHidePasswordEditText;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.New_OTP_Screen;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.utils.commonMobEmailAuth.CommonMobileEmailDialog;

import java.util.Collections;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, web-service listener and mobile/email dialog callback,
 * so every request started in this class reports its result back to this same instance.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, CommonMobileEmailDialog.MobileEmailCallBack {
    public static DBHelper dbhelper;
    View footer;
    RelativeLayout parent;
    EditText username;
    CustomTextviews email_txt_icon, passwrd_txt_icon;
    ShowHidePasswordEditText passwrd;
    /**
     * Both are captured when the login button is pressed and read again when the LOGIN_1 or LOGIN
     * reply arrives, to be stored or passed to institute selection. A second press before the
     * reply comes back replaces them.
     */
    String userNameString, passwordString;
    Button submit_btn;
    TextView login_txt, forgot_pswrd, signUpQues, tv_signUp;
    String email, phone;
    CallAddr service;
    /**
     * Rebuilt on every login press, so entries from an earlier attempt are never sent again.
     */
    FormBody.Builder parameters;
    ImageView logo;
    /**
     * These hold the values parsed from the most recent reply until they are written to
     * preferences. beta_id starts empty and changes only when a reply supplies it.
     */
    String name, colour, center_logo, user_id, center_name,beta_id="", profile_pic, assign_course;
    int user_type;
    int course_assigned;
    /**
     * One loading dialog is reused by every request in this class. The reply handlers hide it
     * before they show a message or navigate, and onDestroy hides it as well.
     */
    private Dialog customProcessing;
    /**
     * Holds the last parsed "success" value. The login branches treat 0 as failure, while the
     * forgot-password branch treats anything other than 1 as failure.
     */
    int success;
    /*Social Login*/
    private CallbackManager mCallbackManager;
    /**
     * Request code for the Google sign-in activity. onActivityResult compares against it, and any
     * other request code is forwarded to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 3000;
    //Google
    GoogleSignInClient mGoogleSignInClient;
    ImageView button_sign_in;
    CallAddr socialLogin;
    /**
     * Built fresh for each social attempt, either in the Facebook graph callback or in
     * onGoogleLoggedIn. The two flows share this field, but neither reuses entries left by the
     * other.
     */
    private FormBody.Builder form;
    /**
     * Holds the forgot-password dialog created by openDialogNew. The FORGOT_PASSWORD reply
     * dismisses it on success, and because it is static it is reachable without an activity
     * reference.
     */
    public static AlertDialog dialog;

    /*Facebook*/
    ImageView btn_fb;
    /**
     * This button is created in code and never added to the layout. The visible btn_fb image
     * forwards its clicks here, so the SDK button runs the login with the email permission and
     * reports to mFacebookCallback.
     */
    LoginButton btn_facebook;
    /**
     * Receives the Facebook login outcome once onActivityResult passes a non-Google result to
     * mCallbackManager. Only onSuccess goes on to contact the server.
     */
    private final FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess( LoginResult loginResult ) {
            CommonUtilities._Log(CommonUtilities.logs.e, "LoginSan", "onSuccess");
            // Asks the Graph API for the signed-in user's profile. The lambda runs only when the
            // async request completes, so the social login form is built from that profile and
            // never from the raw LoginResult.
            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                try {
                    // A null response or a response carrying an error both end in the same
                    // snackbar, and no request is sent to the server.
                    if (response != null) {
                        FacebookRequestError error = response.getError();
                        if ( error != null ) {
                            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        } else {
                            // requireNonNull throws if the profile object is null. The surrounding
                            // catch only prints the stack trace, so no login is attempted and
                            // nothing is shown to the user.
                            CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + Objects.requireNonNull(object));
                            CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.optString("email") + " id= " + object.optString("id") + " name= " + object.optString("name") + " gender= " + object.optString("gender") + " is verified = " + object.optBoolean("is_verified"));

                            // optBoolean yields false when the field is absent. The value is sent
                            // as the text "true" or "false" through string concatenation.
                            boolean is_verified = object.optBoolean("is_verified");

                            // optString returns an empty string for any missing field, so an email
                            // or gender the user did not share is sent empty instead of failing
                            // the request.
                            form = new FormBody.Builder();
                            form.add("action", "social_login");
                            form.add("social_id", object.optString("id"));
                            form.add("email", object.optString("email"));
                            form.add("social_type", "facebook");
                            form.add("name", object.optString("name"));
                            form.add("gender",object.optString("gender"));
                            form.add("verified",( is_verified)+"");
                            form.add("refer_id", SharedPrefManager.getPrefVal(LoginActivity.this, "id"));
                            // Appending an empty string turns whatever the preference returns into
                            // text, so a null would be sent as the word "null".
                            form.add("is_overseas",(SharedPrefManager.getPrefVal(LoginActivity.this, "is_overseas")+""));

                            // Checked only after the Graph reply arrives. When the device is
                            // offline, the Facebook login has succeeded but nothing is posted, and
                            // no Facebook logout happens on this path.
                            if (NetworkStatus.getInstance(LoginActivity.this).isConnectedToInternet()) {
                                // Saved before the request is sent, so the username is already
                                // stored when the reply arrives in getWebResponse.
                                SharedPrefManager.setPrefVal(LoginActivity.this,"temp_username",object.optString("email"));
                                // The reply is delivered to getWebResponse as FACEBOOK_LOGIN,
                                // which shares its handling with GMAIL_LOGIN.
                                socialLogin = new CallAddr(LoginActivity.this, CommonUtilities.getDomainOneUrl(LoginActivity.this) + "/app/client_services/module_login.php/social_login", form, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, LoginActivity.this);
                                CommonUtilities.showLoading(customProcessing,LoginActivity.this, null,false);
                                socialLogin.execute();
                                // Logs out of the Facebook SDK straight after the request starts,
                                // so the next press of the button asks Facebook again instead of
                                // reusing the session.
                                LoginManager.getInstance().logOut();
                            } else {
                                CommonUtilities.noNetwork(parent);
                            }
                        }
                    } else {
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            });
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", " graphRequest.getVersion() "+ graphRequest.getVersion());
            // Limits the fields that the me request returns. The callback above reads id, name,
            // email and gender from them; picture is requested but not used.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name,email,gender,picture");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        }
        @Override
        public void onCancel() {
            // A cancelled Facebook login is only logged, and the screen stays as it was.
            CommonUtilities._Log(CommonUtilities.logs.e, "LoginSAn", "onCancel");
        }
        @Override
        public void onError( FacebookException error ) {
            CommonUtilities._Log(CommonUtilities.logs.e, "LoginSan", "onError " + error);
            // Only the offline case is reported to the user. Any other Facebook error is logged
            // and left silent.
            if (!NetworkStatus.getInstance(LoginActivity.this).isConnectedToInternet()) {
                CommonUtilities.noNetwork(parent);
            }
        }
    };
    LinearLayout orLayout;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Sets the centre and client id preferences to a constant before anything else runs. A
        // successful login later overwrites client_id with the value from the server.
        Constants.Center_ID_Val ="6404";
        SharedPrefManager.setPrefVal(LoginActivity.this,"client_id","6404");
        SharedPrefManager.setPrefVal(LoginActivity.this,"center_id",  Constants.Center_ID_Val);

        customProcessing =  new Dialog(this);
        parent = findViewById(R.id.parent);
        footer = findViewById(R.id.footer);
        email_txt_icon = findViewById(R.id.user_icon_txt);
        passwrd_txt_icon = findViewById(R.id.pswrd_icon_txt);
        login_txt = findViewById(R.id.login_txt);
        forgot_pswrd = findViewById(R.id.forgot_pswrd);
        signUpQues =  findViewById(R.id.signUpQues);
        tv_signUp =  findViewById(R.id.tv_signUp);
        logo = findViewById(R.id.logo);
        // Loads the stored client logo into the header image. The BitmapImageViewTarget wrapper
        // hands back the same logo view, so Glide draws into that ImageView.
        Glide.with(this).load(SharedPrefManager.getPrefVal(LoginActivity.this, "client_logo")).into(new BitmapImageViewTarget(logo).getView());
        username = findViewById(R.id.username);
        passwrd = findViewById(R.id.password);
        submit_btn = findViewById(R.id.login_btn);
        orLayout = findViewById(R.id.or_section_layout);
        /*Set Font*/
        CommonUtilities.setTypeface(this, email_txt_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        CommonUtilities.setTypeface(this, passwrd_txt_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_LOGIN, 0);
        CommonUtilities.setTypeface(this, login_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
        /*Listener*/
        submit_btn.setOnClickListener(this);
        forgot_pswrd.setOnClickListener(this);
        tv_signUp.setOnClickListener(this);
        /*Visibility*/
        footer.setVisibility(View.GONE);
        /*Social Login Init*/
        FacebookSdk.sdkInitialize(this);
        mCallbackManager = CallbackManager.Factory.create();
        /*Buttons Init*/
        btn_fb = findViewById(R.id.btn_fb);
        // Created here instead of found in the layout. That is why btn_fb has to forward clicks to
        // it with performClick.
        btn_facebook = new LoginButton(this);
        btn_facebook.setPermissions(Collections.singletonList("email"));
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);
        btn_fb.setOnClickListener(view -> btn_facebook.performClick());

        button_sign_in = findViewById(R.id.button_sign_in);
        // Asks Google for an ID token for the configured server client id and for the email.
        // onGoogleLoggedIn then reads the account's id, email and display name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.server_client_id)).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        button_sign_in.setOnClickListener(this);

        // Must come after btn_fb, button_sign_in, tv_signUp, signUpQues and orLayout are assigned,
        // because checkConditions changes the visibility of each of them.
        checkConditions();
        CommonUtilities.checkFooter(this, footer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if ( lastSignedInAccount != null ) {
            Toast.makeText(this, "Already Logged In", Toast.LENGTH_SHORT).show();
            onGoogleLoggedIn(lastSignedInAccount);
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Google", "Not Logged in");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() /*to get clicked view id**/ ) {
            case R.id.forgot_pswrd:
                // Overseas users always get the contact-your-admin message. Other users get the
                // mobile/email reset flow only when show_sign_up is "1"; that flow reports back
                // through getMobileEmailValue.
                if ( SharedPrefManager.getPrefVal(LoginActivity.this,"is_overseas").equals("1") ) {
                    CommonUtilities.showDialog(LoginActivity.this,"Information","To retrieve your password contact your Coaching Centre Admin");
                }else{
                    if(SharedPrefManager.getPrefVal(LoginActivity.this,"show_sign_up").equals("1")){
                        new CommonMobileEmailDialog(this, this).showDialogNewProcess();
                    } else {
                        CommonUtilities.showDialog(LoginActivity.this,"Information","To retrieve your password contact your Coaching Centre Admin");
                    }
                }
                break;
            case R.id.login_btn:
                // Hides the keyboard first, so the snackbars below are not covered by it.
                CommonUtilities.hideKeyboard(this);
                {
                    userNameString = username.getText().toString().trim();
                    passwordString = Objects.requireNonNull(passwrd.getText()).toString().trim();
                    // The form is filled before validation, but it is sent only when both fields
                    // are non-empty. The same username goes under both "username" and "user_name".
                    parameters = new FormBody.Builder();
                    parameters.add("username", userNameString);
                    parameters.add("user_name", userNameString);
                    parameters.add("password", passwordString);
                    parameters.add("has_signup", "0");
                    parameters.add("regId", SharedPrefManager.getPrefVal(LoginActivity.this, "fcm_token"));
                    parameters.add("device_id", CommonUtilities.deviceID(LoginActivity.this));
                    // Checks run in order: both empty, then username empty, then password empty.
                    // For example, a username of "  " with password "x" trims to "", so the user
                    // sees "Enter Username".
                    if (userNameString.trim().equals("") && passwordString.trim().equals("")) {
                        Snackbar.make(parent, "Enter Required Details", Snackbar.LENGTH_SHORT).show();
                    } else if (userNameString.trim().equals("")) {
                        Snackbar.make(parent, "Enter Username", Snackbar.LENGTH_SHORT).show();
                    } else if (passwordString.trim().equals("")) {
                        Snackbar.make(parent, "Enter Password", Snackbar.LENGTH_SHORT).show();
                    } else {
                        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                            // action and is_overseas are added only on the online path, so they
                            // are never part of a form that does not get sent.
                            parameters.add("action", "classlogin");
                            parameters.add("is_overseas",SharedPrefManager.getPrefVal(LoginActivity.this, "is_overseas")+"");
                            // temp_username is stored before the request, just as in the social
                            // flows.
                            SharedPrefManager.setPrefVal(LoginActivity.this,"temp_username",userNameString.trim());
                            // The reply comes back to getWebResponse as LOGIN_1. The service
                            // object is also given to showLoading.
                            service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", parameters, CommonUtilities.SERVICE_TYPE.LOGIN_1, LoginActivity.this);
                            CommonUtilities.showLoading(customProcessing,this, service, "Loading...", false, false);
                            service.execute();
                        } else {
                            CommonUtilities.showDialog(this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
                        }
                    }
                }
                break;
            case R.id.button_sign_in: /*Google SignIn*/
                signIn();
                break;
            case R.id.tv_signUp: /*Login page signup*/
                // Leaves for sign-up and finishes this screen, so pressing Back from sign-up does
                // not return here.
                startActivity(new Intent(this, SignUpActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void getWebResponse( String result, CommonUtilities.SERVICE_TYPE service_type, boolean result_status ) {
        switch ( service_type ) {
            // Password-login reply. The accounts sit in a "data" array, and a non-zero success
            // value moves on to choosing an account.
            case LOGIN_1:
                if ( result.isEmpty() ) {
                    CommonUtilities.hideLoading(customProcessing);
                    CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
                } else {
                    try {
                        // parsing it with jsonobject
                        JSONObject loginResponse = new JSONObject(result);
                        // getInt throws a JSONException when "success" is missing or not a number.
                        // The catch at the end of this branch then shows a toast and sends an
                        // error report.
                        success = loginResponse.getInt("success");
                        if ( success == 0 ) {
                            CommonUtilities.hideLoading(customProcessing);
                            CommonUtilities.hideDialog();
                            CommonUtilities.showDialog(this, "", loginResponse.getString("message"));
                        } else {
                            CommonUtilities.hideLoading(customProcessing);
                            JSONArray accounts = loginResponse.getJSONArray("data");

                            // With more than one account, the raw reply and the typed credentials
                            // go to institute selection and nothing is stored here. This activity
                            // is not finished, so it stays on the back stack.
                            if (accounts.length()>1)
                            {
                                Intent intent = new Intent(this, Select_Your_Institute.class);
                                intent.putExtra("data",result);
                                intent.putExtra("id",userNameString);
                                intent.putExtra("pass",passwordString);
                                startActivity(intent);
                            }else{

                                // taking zero index
                                JSONObject account = accounts.getJSONObject(0);

                                if(account.has("user_id")){
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", account.getString("user_id"));
                                    CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " "+SharedPrefManager.getPrefVal(LoginActivity.this, "user_id"));
                                }
                                if(account.has("beta_id")){
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "beta_id", account.getString("beta_id"));
                                    CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " "+SharedPrefManager.getPrefVal(LoginActivity.this, "beta_id"));
                                }
                                // getInt and getString make each of these keys required. If any
                                // one is missing, the whole branch falls to the catch and nothing
                                // from this point onward is stored.
                                user_type = account.getInt("user_type");
                                name = account.getString("name");
                                colour = account.getString("colour");
                                center_logo = account.getString("center_logo");
                                user_id = account.getString("user_id");
                                center_name = account.getString("center_name");
                                email = account.getString("email");
                                phone = account.getString("phone");
                                beta_id = account.getString("beta_id");
                                profile_pic = account.getString("profile_pic");
                                assign_course = account.getString("assign_course");
                                course_assigned = account.getInt("course_assigned");
                                String client_id = account.getString("client_id");
                                // The feature flags are written only when present. A key that is
                                // missing from this reply leaves whatever value an earlier login
                                // stored.
                                if (account.has("home_menu")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "home_menu", account.getInt("home_menu"));
                                }
                                if (account.has("show_gk")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_gk", account.getInt("show_gk"));
                                }
                                if (account.has("show_scan")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_scan", account.getInt("show_scan"));
                                }
                                if (account.has("show_e_book")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_e_book", account.getInt("show_e_book"));
                                }
                                if (account.has("show_cz")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_cz", account.getInt("show_cz"));
                                }
                                if(account.has("assign_ppt")){
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "assign_ppt",account.getInt("assign_ppt"));
                                }
                                if(account.has("show_user_profile")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_user_profile", account.getInt("show_user_profile"));
                                }
                                if(account.has("show_study_material")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_study_material", account.getInt("show_study_material"));
                                }
                                if(account.has("attendance")){
                                    SharedPrefManager.setPrefVal(LoginActivity.this,"attendance",account.getString("attendance"));
                                }
                                if(account.has("upload_sheets")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "upload_sheets", account.getInt("upload_sheets"));
                                }
                                // Unlike the guarded flags, these three are always overwritten.
                                // optString turns a missing key into an empty string, and
                                // is_ecommerce defaults to 0.
                                SharedPrefManager.setPrefVal(LoginActivity.this,"allow_delete_account",account.optString("allow_delete_account"));
                                SharedPrefManager.setPrefVal(LoginActivity.this,"email", account.optString("email"));
                                SharedPrefManager.setPrefVal(LoginActivity.this,"phone", account.optString("phone"));
                                SharedPrefManager.setIntPrefVal(LoginActivity.this,"is_ecommerce", account.has("is_ecommerce") ? account.getInt("is_ecommerce") : 0);
                                if (account.has("show_online_sesion")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_online_sesion", account.getInt("show_online_sesion"));
                                }
                                if (account.has("show_doubt")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_doubt", account.getInt("show_doubt"));
                                }
                                if (account.has("e_vocket")) {
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "e_vocket", account.getInt("e_vocket"));
                                }
                                // Only user_type 0 has its profile stored and moves on. For any
                                // other type, the method ends here with the loading dialog already
                                // hidden and the user left on this screen.
                                if (user_type == 0) {
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "logo", center_logo);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "center_name", center_name);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "name", name);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "color", colour);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", user_id);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "profile_pic", profile_pic);
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "user_type", user_type);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "assign_course", assign_course);
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "course_assigned", course_assigned);

                                    // cat_assigned and mobile_verification default to 0 when
                                    // absent. With mobile_verification at 0, continueToDashboard
                                    // sends the user to verification.
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "cat_assigned", account.has("cat_assigned") ? account.getInt("cat_assigned") : 0);
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "mobile_verification", account.has("mobile_verification") ? account.getInt("mobile_verification") : 0);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", beta_id);
                                    SharedPrefManager.setIntPrefVal(LoginActivity.this, "run_check", account.has("run_check") ? account.getInt("run_check") : 0);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "valid_internal_pass", account.has("valid_internal_pass") ? account.getString("valid_internal_pass") : "");
                                    CommonUtilities.setCenterID(this, account.getString("client_id"));
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "client_id", client_id);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "user_name", userNameString);
                                    SharedPrefManager.setPrefVal(LoginActivity.this, "password", passwordString);
                                    // Called last, because continueToDashboard reads
                                    // mobile_verification, cat_assigned and is_overseas from
                                    // preferences that the lines above have just written.
                                    init();
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any failure in this branch hides the loader, logs the message, shows a
                        // generic toast and sends an error report containing the raw reply.
                        CommonUtilities.hideLoading(customProcessing);
                        CommonUtilities._Log(CommonUtilities.logs.e, "loginDebug", e.getMessage());
                        CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));
                        CommonUtilities.sendErrorReport(this, service_type, result, e);
                    }
                }
                break;
            // Same storing as LOGIN_1, but the fields are read from the top level of the reply
            // instead of from a "data" array, and there is no multi-account step.
            case LOGIN:
                if ( result.isEmpty() ) {
                    CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
                } else {
                    try {
                        // parsing it with jsonobject
                        JSONObject loginResponse = new JSONObject(result);
                        success = loginResponse.getInt("success");
                        if ( success == 0 ) {
                            CommonUtilities.hideLoading(customProcessing);
                            CommonUtilities.hideDialog();
                            CommonUtilities.showDialog(this, "", loginResponse.getString("message"));
                        } else {
                            CommonUtilities.hideLoading(customProcessing);
                            // user_id and beta_id are written when present even before the
                            // user_type check, so they change for any user type.
                            if(loginResponse.has("user_id")){
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", loginResponse.getString("user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " "+SharedPrefManager.getPrefVal(LoginActivity.this, "user_id"));
                            }
                            if(loginResponse.has("beta_id")){
                                SharedPrefManager.setPrefVal(LoginActivity.this, "beta_id", loginResponse.getString("beta_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " "+SharedPrefManager.getPrefVal(LoginActivity.this, "beta_id"));
                            }
                            user_type = loginResponse.getInt("user_type");
                            name = loginResponse.getString("name");
                            colour = loginResponse.getString("colour");
                            center_logo = loginResponse.getString("center_logo");
                            user_id = loginResponse.getString("user_id");
                            center_name = loginResponse.getString("center_name");
                            beta_id = loginResponse.getString("beta_id");
                            profile_pic = loginResponse.getString("profile_pic");
                            assign_course = loginResponse.getString("assign_course");
                            course_assigned = loginResponse.getInt("course_assigned");
                            String client_id = loginResponse.getString("client_id");
                            if (loginResponse.has("home_menu")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "home_menu", loginResponse.getInt("home_menu"));
                            }
                            if (loginResponse.has("show_gk")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_gk", loginResponse.getInt("show_gk"));
                            }
                            if (loginResponse.has("show_scan")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_scan", loginResponse.getInt("show_scan"));
                            }
                            if (loginResponse.has("show_e_book")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_e_book", loginResponse.getInt("show_e_book"));
                            }
                            if (loginResponse.has("show_cz")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_cz", loginResponse.getInt("show_cz"));
                            }
                            if(loginResponse.has("assign_ppt")){
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "assign_ppt",loginResponse.getInt("assign_ppt"));
                            }
                            if(loginResponse.has("show_user_profile")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_user_profile", loginResponse.getInt("show_user_profile"));
                            }
                            if(loginResponse.has("show_study_material")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_study_material", loginResponse.getInt("show_study_material"));
                            }
                            if(loginResponse.has("attendance")){
                                SharedPrefManager.setPrefVal(LoginActivity.this,"attendance",loginResponse.getString("attendance"));
                            }
                            if(loginResponse.has("upload_sheets")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "upload_sheets", loginResponse.getInt("upload_sheets"));
                            }
                            // allow_delete_account is written for any user type. email, phone and
                            // is_ecommerce are written further down, only for user_type 0.
                            SharedPrefManager.setPrefVal(LoginActivity.this,"allow_delete_account",loginResponse.optString("allow_delete_account"));
                            if (loginResponse.has("show_online_sesion")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_online_sesion", loginResponse.getInt("show_online_sesion"));
                            }
                            if (loginResponse.has("show_doubt")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_doubt", loginResponse.getInt("show_doubt"));
                            }
                            if (loginResponse.has("e_vocket")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "e_vocket", loginResponse.getInt("e_vocket"));
                            }

                            // As in LOGIN_1, only user_type 0 has its profile stored and reaches
                            // init.
                            if (user_type == 0) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "logo", center_logo);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "center_name", center_name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "name", name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "color", colour);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", user_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "profile_pic", profile_pic);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "user_type", user_type);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "assign_course", assign_course);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "course_assigned", course_assigned);

                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "cat_assigned", loginResponse.has("cat_assigned") ? loginResponse.getInt("cat_assigned") : 0);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "mobile_verification", loginResponse.has("mobile_verification") ? loginResponse.getInt("mobile_verification") : 0);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", beta_id);
                                CommonUtilities.setCenterID(this, loginResponse.getString("client_id"));
                                SharedPrefManager.setPrefVal(LoginActivity.this, "client_id", client_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_name", userNameString);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "password", passwordString);
                                SharedPrefManager.setPrefVal(LoginActivity.this,"email", loginResponse.optString("email"));
                                SharedPrefManager.setPrefVal(LoginActivity.this,"phone", loginResponse.optString("phone"));
                                SharedPrefManager.setIntPrefVal(LoginActivity.this,"is_ecommerce", loginResponse.has("is_ecommerce") ? loginResponse.getInt("is_ecommerce") : 0);
                                init();
                            }
                        }

                    } catch (JSONException je) {
                        CommonUtilities.hideLoading(customProcessing);
                        CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));
                        CommonUtilities.sendErrorReport(this, service_type, result, je);
                    } catch (Exception e) {
                        CommonUtilities.hideLoading(customProcessing);
                        CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));
                    }
                }
                break;
            case FORGOT_PASSWORD:
                // The loader is hidden before the empty-result check, so it closes on every
                // outcome of this branch.
                CommonUtilities.hideLoading(customProcessing);
                if ( result.isEmpty() ) {
                    CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        success = obj.getInt("success");
                        // On success 1, the dialog from openDialogNew is closed and the server's
                        // message is shown. Any other value keeps the dialog open and shows the
                        // message in a plain snackbar.
                        if ( success == 1 ) {
                            dialog.dismiss();
                            CommonUtilities.showSnackIcon(parent, obj.getString("message"));
                            CommonUtilities._Log(CommonUtilities.logs.e, "RESULT", "_debug" + result);
                        } else {
                            CommonUtilities.showSnack(parent,obj.getString("message") + "");
                        }
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }
                break;

            // Facebook and Google replies share this branch. Most fields here fall back to empty
            // strings or 0 instead of being required.
            case FACEBOOK_LOGIN:
            case GMAIL_LOGIN:
                CommonUtilities.hideLoading(customProcessing);
                if ( result.isEmpty() ) {
                    CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("success") == 1) {
                            if(obj.has("user_id")){
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", obj.getString("user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " "+SharedPrefManager.getPrefVal(LoginActivity.this, "user_id"));
                            }
                            if(obj.has("beta_id")){
                                SharedPrefManager.setPrefVal(LoginActivity.this, "beta_id", obj.getString("beta_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " "+SharedPrefManager.getPrefVal(LoginActivity.this, "beta_id"));
                            }
                            // A reply without user_type is treated as type 0, so it goes on to the
                            // profile storing and navigation below.
                            if ( obj.has("user_type") ) user_type = obj.getInt("user_type");
                            else user_type = 0;
                            // user_id is still read with getString, so a successful reply without
                            // it throws, and the catch only prints the stack trace.
                            user_id = obj.getString("user_id");
                            name = obj.has("name") ? obj.getString("name") : "";
                            colour = obj.has("colour") ? obj.getString("colour") : "";
                            center_logo = obj.has("center_logo") ? obj.getString("center_logo") : "";
                            center_name = obj.has("center_name") ? obj.getString("center_name") : "";
                            profile_pic = obj.has("profile_pic") ? obj.getString("profile_pic") : "";
                            assign_course = obj.has("assign_course") ? obj.getString("assign_course") : "";
                            course_assigned = obj.has("course_assigned") ? obj.getInt("course_assigned") : 0;
                            // client_id defaults to "" here, but setCenterID below reads it again
                            // with getString, so a reply without client_id throws at that point
                            // for user_type 0.
                            String client_id = obj.has("client_id") ? obj.getString("client_id") : "";
                            if (obj.has("home_menu")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "home_menu", obj.getInt("home_menu"));
                            }
                            if (obj.has("show_gk")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_gk", obj.getInt("show_gk"));
                            }
                            if (obj.has("show_scan")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_scan", obj.getInt("show_scan"));
                            }
                            if (obj.has("show_doubt")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_doubt", obj.getInt("show_doubt"));
                            }
                            if (obj.has("show_e_book")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_e_book", obj.getInt("show_e_book"));
                            }
                            if (obj.has("show_cz")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_cz", obj.getInt("show_cz"));
                            }
                            if(obj.has("show_study_material")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_study_material", obj.getInt("show_study_material"));
                            }
                            if (obj.has("show_doubt")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_doubt", obj.getInt("show_doubt"));
                            }
                            if(obj.has("assign_ppt")){
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "assign_ppt",obj.getInt("assign_ppt"));
                            }
                            if(obj.has("show_user_profile")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_user_profile", obj.getInt("show_user_profile"));
                            }
                            if(obj.has("attendance")){
                                SharedPrefManager.setPrefVal(LoginActivity.this,"attendance",obj.getString("attendance"));
                            }
                            if (obj.has("e_vocket")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "e_vocket", obj.getInt("e_vocket"));
                            }
                            if (obj.has("show_online_sesion")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_online_sesion", obj.getInt("show_online_sesion"));
                            }
                            if(obj.has("upload_sheets")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "upload_sheets", obj.getInt("upload_sheets"));
                            }
                            // Written for any user type, and set to an empty string when absent.
                            SharedPrefManager.setPrefVal(LoginActivity.this,"allow_delete_account",obj.optString("allow_delete_account"));


                            if (user_type == 0) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "logo", center_logo);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "center_name", center_name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "name", name);
                                // For social logins, the stored user_name is the email from the
                                // reply, and the stored password is whatever the reply's
                                // "password" field holds, or empty.
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_name", obj.has("email") ? obj.getString("email") : "");
                                SharedPrefManager.setPrefVal(LoginActivity.this, "password", obj.has("password") ? obj.getString("password") : "");
                                SharedPrefManager.setPrefVal(LoginActivity.this, "color", colour);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", user_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "profile_pic", profile_pic);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "user_type", user_type);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "assign_course", assign_course);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "course_assigned", course_assigned);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "cat_assigned", obj.has("cat_assigned") ? obj.getInt("cat_assigned") : 0);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "mobile_verification", obj.has("mobile_verification") ? obj.getInt("mobile_verification") : 0);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "client_id", client_id);
                                CommonUtilities.setCenterID(this, obj.getString("client_id"));
                                SharedPrefManager.setPrefVal(LoginActivity.this, "email", obj.optString("email"));
                                SharedPrefManager.setPrefVal(LoginActivity.this, "phone", obj.optString("phone"));
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "is_ecommerce", obj.has("is_ecommerce") ? obj.getInt("is_ecommerce") : 0);

                                init();
                            }
                        } else {
                            // From API 24, Html.fromHtml takes a mode flag, and the legacy mode
                            // keeps the older parsing. Older devices use the single-argument form.
                            // Concatenating with "" turns the result into plain text without
                            // markup.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, ""+Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }else{
                                CommonUtilities.showSnackIcon(parent, ""+Html.fromHtml(obj.getString("message")));
                            }
                        }
                    } catch ( Exception e ) {
                        // A parse failure here is only printed, so the user sees no message and
                        // stays on this screen.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtilities.hideDialog();
        CommonUtilities.hideLoading(customProcessing);
        super.onDestroy();
    }

    /**
     * Records the current app version code under "appVersion" before leaving for the next screen.
     */
    private void init() {
        CommonUtilities._Log(CommonUtilities.logs.e, "SplashScreen", "init called");
        int vCode = CommonUtilities.getAppVersion(getApplicationContext());
        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", vCode);
        continueToDashboard();
    }

    private void continueToDashboard() {

        CommonUtilities.hideLoading(customProcessing);

        Intent intent;
        // Routing by stored flags. With mobile_verification 0 and is_overseas "1", email
        // verification opens with fromSignUp 0. With mobile_verification 1 and cat_assigned 0,
        // category selection opens. With both at 1, the dashboard opens.
        if(SharedPrefManager.getIntPrefVal(LoginActivity.this, "mobile_verification") == 0) {
            if ( SharedPrefManager.getPrefVal(LoginActivity.this,"is_overseas").equals("1")) {
                intent = new Intent(LoginActivity.this, EmailVarificationActivity.class);
                intent.putExtra("fromSignUp", 0);
            }else{
                intent = new Intent(LoginActivity.this, CodeVarificationActivity.class);
            }
        }else{
            if(SharedPrefManager.getIntPrefVal(LoginActivity.this, "cat_assigned") == 0){
                CommonUtilities._Log(CommonUtilities.logs.e, "DEBUG111", "onCreate: "+SharedPrefManager.getPrefVal(LoginActivity.this, "user_id"));
                intent = new Intent(LoginActivity.this,SelectMainCat.class);
            }else{
                intent = new Intent(LoginActivity.this,B2bDashboard.class);
            }
        }

        startActivity(intent);
        // Finishing removes the login screen from the back stack, so pressing Back from the next
        // screen does not return here.
        finish();
    }

    @Override
    public void getMobileEmailValue(String value, String isd_code, String user_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + value +" isd_code= "+isd_code + " user_id "+user_id);
        CommonMobileEmailDialog.dialog.dismiss();
        startActivity(new Intent(LoginActivity.this, New_OTP_Screen.class).putExtra("value", value).putExtra("isd_code", isd_code).putExtra("user_id", user_id));
    }

    //Google Login
    private void signIn( ) {
        // The result comes back through onActivityResult with request code RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( requestCode == RC_SIGN_IN ) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. That case is
                // only logged, and the user stays on this screen.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onGoogleLoggedIn(account);
            } catch ( ApiException e ) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Login Failed", "handleSignInResult:" + e);
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared by the button flow and the automatic check in onStart, and it does nothing when the
     * account is null.
     */
    private void onGoogleLoggedIn( GoogleSignInAccount account ) {
        if ( account != null ) {
            form = new FormBody.Builder();
            form.add("action", "social_login");
            // The account must carry an id, an email and a display name. If any one is missing,
            // requireNonNull throws NullPointerException before a request is sent, and nothing in
            // this method catches it.
            form.add("social_id", Objects.requireNonNull(account.getId()));
            form.add("social_type", "gmail");
            form.add("email", Objects.requireNonNull(account.getEmail()));
            form.add("name", Objects.requireNonNull(account.getDisplayName()));
            form.add("refer_id", SharedPrefManager.getPrefVal(this, "id"));
            form.add("is_overseas",(SharedPrefManager.getPrefVal(LoginActivity.this, "is_overseas")+""));
            SharedPrefManager.setPrefVal(this,"temp_username",account.getEmail());
            // The reply comes back to getWebResponse as GMAIL_LOGIN, which is handled together
            // with the Facebook reply.
            socialLogin = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/social_login", form, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, this);
            CommonUtilities.showLoading(customProcessing,this, null,false);
            socialLogin.execute();
            // Signs out of Google right after the request starts, so a later visit does not keep
            // reusing the same Google session through onStart.
            mGoogleSignInClient.signOut();
        }
    }
    private void openDialogNew(){

        // Hides any running loader before showing a dialog that asks for the mobile number.
        CommonUtilities.hideLoading(customProcessing);

        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);

        LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
        // Inflated with no parent, because AlertDialog attaches the view itself through setView.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.forgot_password_dialog, null);

        EditText et_mobNumber = dialogView.findViewById(R.id.et_mobNumber);
        Button btn_submit = dialogView.findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(view -> {
            CommonUtilities.hideKeyboard(LoginActivity.this);

            String mobile_no = et_mobNumber.getText().toString().trim();
            CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", "" + mobile_no);
            // The number is checked only for being empty once trimmed. Any non-empty text goes
            // straight to forgotPassword.
            if (mobile_no.isEmpty()) {
                CommonUtilities.showSnack(parent,"Please Enter mobile number");
            } else {
                forgotPassword(mobile_no);
            }
        });

        alert.setView(dialogView);
        dialog = alert.create();
        // Tapping outside does not close the dialog. It stays open until a successful
        // FORGOT_PASSWORD reply dismisses it through the static field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Posts the mobile number for password recovery. The reply arrives in getWebResponse as
     * FORGOT_PASSWORD.
     */
    public void forgotPassword(String mobileNo) {

        CommonUtilities.hideKeyboard(LoginActivity.this);
        if (NetworkStatus.getInstance(LoginActivity.this).isConnectedToInternet()) {

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("phone_number", mobileNo);
            // The ISD code is always "+91", whatever number was typed.
            builder.add("isd_code", "+91");
            // The request starts before the loader is shown. The FORGOT_PASSWORD branch hides the
            // loader as its first step.
            new CallAddr(LoginActivity.this, CommonUtilities.getDomainOneUrl(LoginActivity.this) + "/app/client_services/module_login.php/forgot_password", builder, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, LoginActivity.this).execute();
            CommonUtilities.showLoading(customProcessing, this, null, false);
        } else {
            // Offline, only a snackbar is shown, and the dialog stays open for another try.
            CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
        }
    }
    /**
     * Shows or hides the social login buttons and the sign-up links from stored flags. Any value
     * other than "1" hides them, and that includes a missing flag if getPrefVal returns an empty
     * string for it.
     */
    public void checkConditions(){
        CommonUtilities._Log(CommonUtilities.logs.e,"dfhsjfhd", SharedPrefManager.getPrefVal(this, "show_social_login"));
        if (!SharedPrefManager.getPrefVal(this, "show_social_login").equals("1")){
            btn_fb.setVisibility(View.GONE);
            button_sign_in.setVisibility(View.GONE);
        }else{
            btn_fb.setVisibility(View.VISIBLE);
            button_sign_in.setVisibility(View.VISIBLE);
        }

        // tv_signUp, its question text and the "or" divider are shown or hidden together, so the
        // divider never appears without the sign-up link.
        if (!SharedPrefManager.getPrefVal(this, "show_sign_up").equals("1")){
            tv_signUp.setVisibility(View.GONE);
            signUpQues.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);
        }else{
            tv_signUp.setVisibility(View.VISIBLE);
            signUpQues.setVisibility(View.VISIBLE);
            orLayout.setVisibility(View.VISIBLE);
        }
    }
}
