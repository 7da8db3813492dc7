/*
 * Provides static getters and setters over one private SharedPreferences file, always opened
 * through the application context. A missing key reads as a fixed default: an empty string, 0,
 * false or 0L. Writes use apply, which updates memory at once and saves to disk in the background,
 * so a read right after a set sees the new value.
 */
package com.telranix.android.sealink.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    private static final String PREF_NAME = "sealink_prefs";

    private static SharedPreferences getPrefs(Context context) {
        // The application context ties the file to the app rather than to whichever Context the
        // caller passes.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefVal(Context context, String key) {
        // A key stored under another type throws ClassCastException instead of returning the
        // default.
        return getPrefs(context).getString(key, "");
    }

    public static void setPrefVal(Context context, String key, String val) {
        getPrefs(context).edit().putString(key, val).apply();
    }

    public static int getIntPrefVal(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setIntPrefVal(Context context, String key, int val) {
        getPrefs(context).edit().putInt(key, val).apply();
    }

    public static boolean getBooleanPrefVal(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setBooleanPrefVal(Context context, String key, boolean val) {
        getPrefs(context).edit().putBoolean(key, val).apply();
    }

    public static long getLongPrefVal(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static void setLongPrefVal(Context context, String key, long val) {
        getPrefs(context).edit().putLong(key, val).apply();
    }
}
