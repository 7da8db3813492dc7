/*
 * Holds shared static values. NO_NETWORK is the snackbar text these screens show when offline, and
 * the non-final fields are global state that any class can change.
 */
package com.telranix.android.sealink.utils;

public class Constants {
    public static String Center_ID_Val = "6404";
    public static final String NO_NETWORK = "No internet connection. Please check your network and try again.";
    public static final String New_Category_Detail = "New_Category_Detail";
    public static boolean NEW_NOTIFICATION_RECEIVED = false;
    public static boolean isReloadRem = false;
    public static boolean isReloadRemedial = false;
    public static boolean GRERMATISMOCK = false;
}
