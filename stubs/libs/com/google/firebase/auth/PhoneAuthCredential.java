/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): phone sign-in
 * as FireBasePhoneAuth calls it. No SMS is sent; see PhoneAuthProvider.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String phoneNumber;
    private final String code;
    private final String expected;

    PhoneAuthCredential(String phoneNumber, String code, String expected) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.expected = expected;
    }

    boolean matches() {
        return expected != null && expected.equals(code);
    }
}
