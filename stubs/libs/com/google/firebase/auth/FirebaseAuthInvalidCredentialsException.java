/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): phone sign-in
 * as FireBasePhoneAuth calls it. No SMS is sent; see PhoneAuthProvider.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code + ": " + message);
    }
}
