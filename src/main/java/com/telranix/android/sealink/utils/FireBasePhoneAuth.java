/*
 * Wraps Firebase phone-number sign-in and reports each stage through PhoneAuthCallBack.
 * sendVerificationCode or resendVerificationCode stores the country code and number and starts
 * verification. onCodeSent saves the verification id and resend token that
 * verifyPhoneNumberWithCode and resendVerificationCode later need. Automatic completion or a
 * user-entered code leads to signInWithPhoneAuthCredential, which reports true with the user's uid
 * or false with a status string. The context must be an Activity, since it is cast for the
 * provider and for the completion listener.
 */
package com.telranix.android.sealink.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class FireBasePhoneAuth {

    private final Context context;
    private final PhoneAuthCallBack phoneAuthCallBack;
    private final String TAG = "FireBasePhoneAuth";

    private FirebaseAuth mAuth;
    /**
     * Set only by onCodeSent, so a code can be checked only after that callback has run.
     */
    private String mVerificationId;
    /**
     * Needed by resendVerificationCode; it is null until the first onCodeSent.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Kept so the callbacks can echo the number back; only the two send methods change it.
     */
    String mobile_number = "";
    String country_code = "";
    public FireBasePhoneAuth(PhoneAuthCallBack phoneAuthCallBack, Context context)
    {
        this.phoneAuthCallBack = phoneAuthCallBack;
        this.context = context;
        init();
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                CommonUtilities._Log(CommonUtilities.logs.e,TAG, "onVerificationCompleted:" + credential);
                // Instant or automatic verification skips manual code entry and signs in directly.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                CommonUtilities._Log(CommonUtilities.logs.e,TAG, "onVerificationFailed:-  " + e);
                // Every failure reaches the callback as false with "onVerificationFailed" and
                // empty number fields.
                phoneAuthCallBack.getFireBasePhoneVerification(false,"onVerificationFailed","","");
                if (e instanceof FirebaseAuthInvalidCredentialsException) {

                } else if (e instanceof FirebaseTooManyRequestsException) {

                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                CommonUtilities._Log(CommonUtilities.logs.e,TAG, "onCodeSent:" + verificationId);
                // Success false with "onCodeSent" tells the caller to ask for the code; the id and
                // token are stored only after the callback returns, so the callback must not
                // verify synchronously.
                phoneAuthCallBack.getFireBasePhoneVerification(false,"onCodeSent",country_code,mobile_number);
                mVerificationId = verificationId;
                mResendToken = token;
            }


        };

    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            // Completion is bound to the Activity, so the listener is removed if that Activity
            // stops before the task finishes.
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                CommonUtilities._Log(CommonUtilities.logs.e,TAG, "signInWithCredential:success");
                                FirebaseUser user = task.getResult().getUser();
                                // On success, responseMsg carries the Firebase uid rather than a
                                // status word.
                                phoneAuthCallBack.getFireBasePhoneVerification(true, Objects.requireNonNull(user).getUid(),country_code,mobile_number );

                            } else {
                                CommonUtilities._Log(CommonUtilities.logs.e,TAG, "signInWithCredential:failure  " + task.getException());
                                phoneAuthCallBack.getFireBasePhoneVerification(false, "failure", "", "");
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                                }

                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while starting sign-in are only logged, and the callback is not
            // invoked.
            CommonUtilities._Log(CommonUtilities.logs.e,"signInWithPhoneAuthCredential ","Exception "+e);

        }
    }

    public void sendVerificationCode(String countryCode, String mobileNumber) {
        country_code = countryCode;
        mobile_number = mobileNumber;
        // The full number is the country code and the number joined with no separator, with a
        // 60-second timeout.
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(countryCode + mobileNumber)
                        .setTimeout(60L, TimeUnit.SECONDS)
                        .setActivity((Activity) context)
                        .setCallbacks(mCallbacks)
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);

    }

    public void resendVerificationCode(String countryCode, String mobileNumber) {
        country_code = countryCode;
        mobile_number = mobileNumber;
        CommonUtilities._Log(CommonUtilities.logs.e,"mobile ","sendVerificationCode "+countryCode + mobileNumber);
        // Uses the older overload with a 120-second timeout and the stored resend token.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryCode + mobileNumber, 120, TimeUnit.SECONDS, (Activity) context,
                mCallbacks, mResendToken);
    }

    public void verifyPhoneNumberWithCode(String code) {
        try {
            // Any exception from building the credential is reported to the callback as
            // "connection".
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            phoneAuthCallBack.getFireBasePhoneVerification(false, "connection", "", "");
            CommonUtilities._Log(CommonUtilities.logs.e,"verifyPhoneNumberWithCode ","exception "+e);
        }
    }

    public interface PhoneAuthCallBack {
        void getFireBasePhoneVerification(Boolean isSuccessful, String responseMsg,String countryCode,String mobileNumber);
    }
}
