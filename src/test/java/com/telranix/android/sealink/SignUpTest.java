/*
 * Drives the sign-up form against the test backend and checks where each outcome leads. Before
 * every test, storeCommonUrl sets the preferences that a start would have saved: sign-up on, not
 * overseas, country code +91. signUp then opens the login screen, goes on to the form, fills it
 * and taps sign-up. Each test checks one of these: the next screen, the user record the backend
 * holds, the request it received, the saved preferences, or the message shown.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.telranix.android.sealink.classes.CodeVarificationActivity;
import com.telranix.android.sealink.classes.EmailVarificationActivity;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.SignUpActivity;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;

public class SignUpTest extends AppTest {

    /** The settings SplashScreen stored from common_url on an earlier start. */
    @Before
    public void storeCommonUrl() {
        // Every test starts from these values. is_overseas 0 is the case that leads to mobile
        // rather than e-mail verification, and +91 is the isd_code the first test expects in the
        // /signup request.
        SharedPrefManager.setPrefVal(ctx, "show_sign_up", "1");
        SharedPrefManager.setPrefVal(ctx, "is_overseas", "0");
        SharedPrefManager.setPrefVal(ctx, "country_code", "+91");
    }

    /**
     * Only the e-mail and mobile vary; the name and password are fixed. The form is returned after
     * the tap so a test can read its snackbar or follow it to the next screen.
     */
    private SignUpActivity signUp(String email, String mobile) {
        LoginActivity login = launch(LoginActivity.class, new Intent(ctx, LoginActivity.class));
        login.findViewById(R.id.tv_signUp).performClick();
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Meera Nair");
        ((EditText) signUp.findViewById(R.id.et_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.password)).setText("meera@123");
        signUp.findViewById(R.id.btn_signup).performClick();
        return signUp;
    }

    @Test
    public void newAccountGoesOnToMobileVerification() {
        // The backend record is looked up by e-mail. The saved user_id must equal the beta_id the
        // backend gave the new account.
        follow(signUp("meera@example.com", "9876500009"), CodeVarificationActivity.class);
        assertEquals("Meera Nair", backend.userField("meera@example.com", "name"));
        assertEquals("0", backend.userField("meera@example.com", "mobile_verification"));
        assertEquals("+91", backend.lastRequest("/signup").get("isd_code"));
        assertEquals("meera@example.com", SharedPrefManager.getPrefVal(ctx, "user_name"));
        assertEquals(backend.userField("meera@example.com", "beta_id"), SharedPrefManager.getPrefVal(ctx, "user_id"));
    }

    @Test
    public void overseasAccountGoesOnToEmailVerification() {
        // Changing is_overseas after the @Before step switches the route to e-mail verification.
        // That screen receives fromSignUp as 1, and the default of 0 is used if the extra is
        // missing.
        SharedPrefManager.setPrefVal(ctx, "is_overseas", "1");
        EmailVarificationActivity verify = follow(signUp("meera@example.com", "9876500009"), EmailVarificationActivity.class);
        assertEquals(1, verify.getIntent().getIntExtra("fromSignUp", 0));
    }

    @Test
    public void takenEmailShowsTheServersMessage() {
        signUp("asha.r@example.com", "9876500009");
        assertEquals("This e-mail address is already registered", waitForMessage());
        // The e-mail already exists at the backend, so nothing may be created under the new mobile
        // number either.
        assertNull(backend.userField("9876500009", "user_name"));
    }

    @Test
    public void badEmailShowsASnackbarAndSendsNothing() {
        // The address has no domain suffix, and the check runs before any request, so the backend
        // never sees /signup.
        SignUpActivity signUp = signUp("meera@example", "9876500009");
        assertEquals("Please enter a valid e-mail address", waitForSnackbar(signUp));
        assertNull(backend.lastRequest("/signup"));
    }
}
