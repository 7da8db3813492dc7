/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): phone sign-in
 * as FireBasePhoneAuth calls it. No SMS is sent; see PhoneAuthProvider.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
