/*
 * Tests the forgot-password flow from LoginActivity, with the settings SplashScreen would have
 * stored. forgotPassword taps the link and returns the number dialog that CommonMobileEmailDialog
 * keeps in a static field. requestOtp fills that dialog, submits it and follows to New_OTP_Screen,
 * where submitOtp types the code and a new password into both password fields. The tests check the
 * backend's stored password, the country-code rule for the number length, and the messages for
 * unknown numbers and overseas centres.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.New_OTP_Screen;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.utils.commonMobEmailAuth.CommonMobileEmailDialog;

import org.junit.Before;
import org.junit.Test;

public class ForgotPasswordTest extends AppTest {
    private LoginActivity login;

    /** The settings SplashScreen stored from common_url on an earlier start. */
    @Before
    public void openLogin() {
        // Set before launch; is_overseas is read again when the link is tapped, as
        // overseasCentreSendsToTheAdmin shows by changing it afterwards.
        SharedPrefManager.setPrefVal(ctx, "show_sign_up", "1");
        SharedPrefManager.setPrefVal(ctx, "is_overseas", "0");
        login = launch(LoginActivity.class, new Intent(ctx, LoginActivity.class));
    }

    private AlertDialog forgotPassword() {
        login.findViewById(R.id.forgot_pswrd).performClick();
        // The dialog is read from the static field rather than found in a window.
        return CommonMobileEmailDialog.dialog;
    }

    private New_OTP_Screen requestOtp(String number) {
        AlertDialog forgot = forgotPassword();
        ((EditText) forgot.findViewById(R.id.entertext)).setText(number);
        forgot.findViewById(R.id.dialog_pos_btn).performClick();
        New_OTP_Screen otp = follow(login, New_OTP_Screen.class);
        // The number dialog closes once the OTP screen is reached.
        assertFalse(forgot.isShowing());
        return otp;
    }

    private void submitOtp(New_OTP_Screen otp, String code, String password) {
        ((EditText) otp.findViewById(R.id.et_otp)).setText(code);
        ((EditText) otp.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) otp.findViewById(R.id.et_confirm_password)).setText(password);
        otp.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void otpAndNewPasswordChangeThePassword() {
        New_OTP_Screen otp = requestOtp("9876500001");
        // The default code +91 is sent apart from the number, as isd_code.
        assertEquals("+91", backend.lastRequest("/forgot_password").get("isd_code"));
        assertEquals("Enter the OTP sent to +91 9876500001 and choose a new password", textOf(otp.getWindow().getDecorView(), R.id.tv_otp_sent_to));

        // The real OTP comes from the test backend. After the change, logging in with the new
        // password reaches B2bDashboard.
        submitOtp(otp, backend.lastOtp("9876500001"), "asha@456");
        assertEquals("Your password has been changed. Please log in with the new password.", waitForToast());
        assertTrue(otp.isFinishing());

        ((EditText) login.findViewById(R.id.username)).setText("asha");
        ((EditText) login.findViewById(R.id.password)).setText("asha@456");
        login.findViewById(R.id.login_btn).performClick();
        follow(login, B2bDashboard.class);
    }

    @Test
    public void wrongOtpShowsTheServersMessageAndKeepsThePassword() {
        New_OTP_Screen otp = requestOtp("9876500001");
        submitOtp(otp, "12345", "asha@456");
        assertEquals("The OTP is not correct", waitForSnackbar(otp));
        assertFalse(otp.isFinishing());
        // The stored password is still asha@123 after the rejected OTP.
        assertEquals("asha@123", backend.userField("asha", "password"));
    }

    @Test
    public void submitNeedsANumberOfTheLengthOfItsCountryCode() {
        AlertDialog forgot = forgotPassword();
        EditText number = forgot.findViewById(R.id.entertext);
        View submit = forgot.findViewById(R.id.dialog_pos_btn);
        // With +91, nine digits leave submit disabled and ten enable it; after switching to +61,
        // nine digits are enough.
        number.setText("987650000");
        assertFalse(submit.isEnabled());
        number.setText("9876500001");
        assertTrue(submit.isEnabled());

        forgot.findViewById(R.id.relative_countryCode).performClick();
        Dialog countries = waitForDialog();
        RecyclerView list = countries.findViewById(R.id.country_listview);
        // Measuring and laying out at 1080 by 1920 binds rows, so findViewHolderForAdapterPosition
        // has one to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder australia = list.findViewHolderForAdapterPosition(0);
        assertEquals("Australia", textOf(australia.itemView, R.id.country_name));
        australia.itemView.performClick();
        assertFalse(countries.isShowing());
        assertEquals("+61", ((TextView) forgot.findViewById(R.id.countryCode)).getText().toString());
        // Choosing a country clears the number typed for the old code.
        assertEquals("", number.getText().toString());
        assertFalse(submit.isEnabled());
        number.setText("412345678");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void unknownNumberShowsTheServersMessage() {
        AlertDialog forgot = forgotPassword();
        ((EditText) forgot.findViewById(R.id.entertext)).setText("9000000000");
        forgot.findViewById(R.id.dialog_pos_btn).performClick();
        // The one-element array carries the found view out of the lambda; the snackbar is looked
        // up in the dialog's own window.
        TextView[] t = new TextView[1];
        waitFor("a snackbar in the dialog", () -> (t[0] = forgot.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        assertEquals("This mobile number is not registered with us", t[0].getText().toString());
        // The dialog stays open after the server's error, so the number can be corrected.
        assertTrue(forgot.isShowing());
    }

    @Test
    public void overseasCentreSendsToTheAdmin() {
        // Changed after LoginActivity launched, so the flag is read at tap time; no dialog opens,
        // only the message.
        SharedPrefManager.setPrefVal(ctx, "is_overseas", "1");
        login.findViewById(R.id.forgot_pswrd).performClick();
        assertEquals("To retrieve your password contact your Coaching Centre Admin", waitForMessage());
    }
}
