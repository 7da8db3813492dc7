/*
 * Tests SMS code verification after login for a user whose mobile is not verified. The helper
 * clears the record of sent codes, logs in, and waits for the snackbar naming the number. The
 * tests read the code sent for that number from PhoneAuthProvider.SENT_CODES and type either it or
 * a different one. They then check the backend's verify_mobile request and the user's flag.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.telranix.android.sealink.classes.CodeVarificationActivity;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;

public class MobileVerificationTest extends AppTest {

    /** nisha (mobile not verified) logs in; the code goes by SMS to her number. */
    private CodeVarificationActivity logInNisha() {
        // The static map of sent codes, keyed by the full number with country code, is cleared so
        // a code from an earlier test cannot be read.
        PhoneAuthProvider.SENT_CODES.clear();
        LoginActivity login = logIn("nisha", "nisha@123");
        CodeVarificationActivity verify = follow(login, CodeVarificationActivity.class);
        waitForSnackbar(verify, "A verification code has been sent to +91 9876500002");
        return verify;
    }

    private void enterCode(CodeVarificationActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.code_ver)).setText(code);
        verify.findViewById(R.id.btn_verify).performClick();
    }

    /** Waits for a snackbar with this text (the one before may still be there). */
    private void waitForSnackbar(CodeVarificationActivity verify, String text) {
        waitFor("the snackbar \"" + text + "\"", () -> {
            TextView t = verify.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            // contentEquals compares the shown CharSequence directly, so styled snackbar text
            // still matches.
            return t != null && text.contentEquals(t.getText());
        });
    }

    @Test
    public void rightCodeVerifiesTheMobileOnTheServer() {
        CodeVarificationActivity verify = logInNisha();
        String code = PhoneAuthProvider.SENT_CODES.get("+919876500002");
        assertNotNull(code);
        enterCode(verify, code);
        follow(verify, SelectMainCat.class);
        assertEquals("1", backend.userField("nisha", "mobile_verification"));
        // The number goes to the server without its +91 prefix.
        assertEquals("9876500002", backend.lastRequest("/verify_mobile").get("phone"));
        assertEquals(1, SharedPrefManager.getIntPrefVal(ctx, "mobile_verification"));
    }

    @Test
    public void wrongCodeShowsTheMessageAndTellsTheServerNothing() {
        CodeVarificationActivity verify = logInNisha();
        // Chooses a six-digit code sure to differ from the one sent.
        enterCode(verify, "000000".equals(PhoneAuthProvider.SENT_CODES.get("+919876500002")) ? "111111" : "000000");
        waitForSnackbar(verify, "The verification code is not correct");
        assertFalse(verify.isFinishing());
        // The wrong code is rejected before any /verify_mobile request reaches the backend.
        assertNull(backend.lastRequest("/verify_mobile"));
        assertEquals("0", backend.userField("nisha", "mobile_verification"));
    }
}
