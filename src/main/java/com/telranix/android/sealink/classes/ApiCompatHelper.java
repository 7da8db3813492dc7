/*
 * Static wrappers that build a notification channel and register broadcast receivers with an
 * explicit flags argument, each passing its arguments straight to the framework call. The five
 * registerReceiver overloads differ only in the declared type of the first parameter, so the
 * compiler picks one from the caller's static type and each returns whatever that object's
 * registerReceiver returns.
 */
package com.telranix.android.sealink.classes;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import com.telranix.android.sealink.analytics.GeneralAnalysisRemedial;
import com.telranix.android.sealink.testplatform.TestAnalysisNew;

/**
 * Version-specific API helper methods.
 *
 * <p>Wraps framework calls that need API level 26 or higher.
 */
public final class ApiCompatHelper {

    /**
     * Passes id, display name and importance level unchanged to the NotificationChannel
     * constructor, which exists only from API level 26.
     */
    public static NotificationChannel createNotificationChannel(
            String id,
            CharSequence name,
            int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The flag value goes in as the flags argument of Context.registerReceiver(receiver, filter,
     * flags). The returned Intent is the matching sticky broadcast if there is one, otherwise
     * null.
     */
    public static Intent registerReceiver(FragmentActivity context,
                                   BroadcastReceiver receiver,
                                   IntentFilter filter,
                                   int flag){
        return context.registerReceiver(receiver,filter,flag);
    }

    /**
     * Same forwarding as the FragmentActivity overload, for callers holding a
     * GeneralAnalysisRemedial reference.
     */
    public static Intent registerReceiver(GeneralAnalysisRemedial context,
                                   BroadcastReceiver receiver,
                                   IntentFilter filter,
                                   int flag){
        return context.registerReceiver(receiver,filter,flag);
    }

    public static Intent registerReceiver(SearchTests context,
                                   BroadcastReceiver receiver,
                                   IntentFilter filter,
                                   int flag){
        return context.registerReceiver(receiver,filter,flag);
    }

    public static Intent registerReceiver(TutorAssignedTests context,
                                   BroadcastReceiver receiver,
                                   IntentFilter filter,
                                   int flag){
        return context.registerReceiver(receiver,filter,flag);
    }

    public static Intent registerReceiver(TestAnalysisNew context,
                                   BroadcastReceiver receiver,
                                   IntentFilter filter,
                                   int flag){
        return context.registerReceiver(receiver,filter,flag);
    }

}
