/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): phone sign-in
 * as FireBasePhoneAuth calls it. No SMS is sent; see PhoneAuthProvider.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
