/*
 * Walks through the app's screens under Robolectric in a single test. It first saves a log-in when
 * one is given in system properties, then launches SplashScreen. After that it launches whatever
 * activity the current screen starts, printing each screen's class and, at the end, the saved user
 * name.
 */
package com.telranix.android.sealink.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telranix.android.sealink.AppTest;
import com.telranix.android.sealink.SplashScreen;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): the host's part only. Starts the backend stand-in, points the app at it,
 * launches the launcher activity and follows the screens it opens, printing each one.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // An empty sealink.user, the default, skips saving a log-in.
        String user = System.getProperty("sealink.user", "");
        if (!user.isEmpty())
            saveUser(user, System.getProperty("sealink.password", ""));
        System.out.println("backend stand-in: " + backend.baseUrl());
        Activity screen = Robolectric.buildActivity(SplashScreen.class, new Intent(ctx, SplashScreen.class)).setup().get();
        while (screen != null) {
            System.out.println("screen: " + screen.getClass().getName());
            Intent next = null;
            // Each screen gets up to 250 rounds of idling the main looper and sleeping 20 ms,
            // about 5 seconds plus the idling time, to start its next activity.
            for (int i = 0; i < 250 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(20);
            }
            // The walk ends when a screen starts nothing in that time, or starts an intent with no
            // component. Otherwise the activity named by the intent's class is built with that
            // intent, set up, and becomes the next screen.
            screen = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("user: " + SharedPrefManager.getPrefVal(ctx, "name"));
    }
}
