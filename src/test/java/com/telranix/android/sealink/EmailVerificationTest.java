/*
 * Tests e-mail code verification at login against the test backend. The helper marks the centre as
 * overseas, logs in a user whose mobile is not verified, and follows to EmailVarificationActivity.
 * It then checks that the code was requested for her e-mail address. Each test types a code into
 * the field and checks where the app goes, what the backend recorded and what the preferences now
 * hold.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.telranix.android.sealink.classes.EmailVarificationActivity;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EmailVerificationTest extends AppTest {

    /** nisha (mobile not verified) logs in at an overseas centre (SplashScreen's setting): the code goes to her e-mail. */
    private EmailVarificationActivity logInNisha() {
        // Set before logIn so the login path reads it. MobileVerificationTest logs in the same
        // user without this flag and lands on the SMS screen instead.
        SharedPrefManager.setPrefVal(ctx, "is_overseas", "1");
        LoginActivity login = logIn("nisha", "nisha@123");
        EmailVarificationActivity verify = follow(login, EmailVarificationActivity.class);
        // -1 is the default returned for a missing extra, so this proves the extra was set to 0
        // and not merely left out.
        assertEquals(0, verify.getIntent().getIntExtra("fromSignUp", -1));
        assertEquals("Email verification code has been sent", waitForToast());
        assertEquals("nisha.singh@example.com", backend.lastRequest("send_email_verification_code").get("email"));
        // Clears the sent-code toast so the tests' later toast checks see only toasts raised after
        // a code is entered.
        ShadowToast.reset();
        return verify;
    }

    @Test
    public void rightCodeVerifiesAndGoesOnToCategories() {
        EmailVarificationActivity verify = logInNisha();
        ((EditText) verify.findViewById(R.id.code_ver)).setText(backend.lastOtp("nisha.singh@example.com"));
        // No button is pressed: typing the code alone is enough for the screen to submit it and
        // move on.
        follow(verify, SelectMainCat.class);
        assertEquals("1", backend.userField("nisha", "mobile_verification"));
        assertEquals(1, SharedPrefManager.getIntPrefVal(ctx, "mobile_verification"));
    }

    @Test
    public void wrongCodeShowsTheMessageAndStays() {
        EmailVarificationActivity verify = logInNisha();
        // Chooses a code sure to differ from the issued one: 4321 if the OTP is 1234, otherwise
        // 1234.
        String wrong = backend.lastOtp("nisha.singh@example.com").equals("1234") ? "4321" : "1234";
        ((EditText) verify.findViewById(R.id.code_ver)).setText(wrong);
        assertEquals("Email not verify yet!!!", waitForToast());
        assertEquals(wrong, backend.lastRequest("verify_resend_code").get("code"));
        assertFalse(verify.isFinishing());
        assertEquals("0", backend.userField("nisha", "mobile_verification"));
    }
}
