/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): phone sign-in
 * as FireBasePhoneAuth calls it. No SMS is sent; see PhoneAuthProvider.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (!credential.matches())
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid."));
        // Uid encodes the number; Firebase uids are opaque.
        FirebaseUser user = new FirebaseUser("phone:" + credential.phoneNumber);
        return Tasks.forResult(() -> user);
    }
}
