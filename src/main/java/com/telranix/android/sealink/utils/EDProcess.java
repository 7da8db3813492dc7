/*
 * Exposes four native string and key routines from the "native-lib" library, loaded once when the
 * enum is first used, with one more load attempt if the first fails.
 */
package com.telranix.android.sealink.utils;

public enum EDProcess {
    INSTANCE;

    public static native String newdecryptKey(String key);

    public static native String encKey(String key);

    public static native String encVal(String key);

    public static native boolean decKey(String encryptedString, String encKey, String valToBeaprsed);

    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            System.loadLibrary("native-lib");
        }
    }
}
