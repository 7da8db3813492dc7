/*
 * Checks Google and Facebook sign-in from the login screen against the test backend. openLogin
 * turns social login on and opens LoginActivity into the shared login field before each test. The
 * Google path taps the button and hands a built account back as the sign-in result. The Facebook
 * path calls the profile handler of the activity's callback by reflection, because the Graph
 * request would go to Facebook. A known account reaches the dashboard, where the tests check the
 * social_type sent to /social_login and the stored credentials. An unknown account with sign-up
 * closed stays on the login screen with the server's message.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SocialLoginTest extends AppTest {
    /**
     * Set anew before every test; the helper and every test act on this one activity.
     */
    private LoginActivity login;

    /** The settings SplashScreen stored from common_url on an earlier start. */
    @Before
    public void openLogin() {
        SharedPrefManager.setPrefVal(ctx, "show_social_login", "1");
        SharedPrefManager.setPrefVal(ctx, "is_overseas", "0");
        login = launch(LoginActivity.class, new Intent(ctx, LoginActivity.class));
    }

    /** Taps the Google button and answers the sign-in activity as Play Services would, with this account. */
    private void signInWithGoogle(String id, String email, String name) throws Exception {
        login.findViewById(R.id.button_sign_in).performClick();
        // Asserting that the plain queue holds the same intent also takes it off that queue. Later
        // checks of the next started activity then see only what comes after sign-in.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(signIn.intent, shadowOf(login).getNextStartedActivity());
        // GoogleSignInAccount's own reader of a stored account (its JSON form)
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", id).put("email", email).put("displayName", name)
                .put("expirationTime", "0").put("obfuscatedIdentifier", id).put("grantedScopes", new JSONArray()).toString());
        // The result goes to the very intent the activity started, so its result handler receives
        // this account as a successful sign-in.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    @Test
    public void googleAccountLogsInAsItsUser() throws Exception {
        signInWithGoogle("109000000000000001", "asha.r@example.com", "Asha Rao");
        B2bDashboard dashboard = follow(login, B2bDashboard.class);
        assertEquals("Asha Rao", textOf(dashboard.getWindow().getDecorView(), R.id.user_name));
        assertEquals("gmail", backend.lastRequest("/social_login").get("social_type"));
        assertEquals("asha.r@example.com", SharedPrefManager.getPrefVal(ctx, "user_name"));
        // The test never types a password, so the stored one must come from the backend's reply
        // for this account.
        assertEquals("asha@123", SharedPrefManager.getPrefVal(ctx, "password"));
    }

    @Test
    public void facebookProfileLogsInAsItsUser() throws Exception {
        // The Graph "me" request goes to Facebook: its callback is driven with the profile Facebook would answer.
        Field field = LoginActivity.class.getDeclaredField("mFacebookCallback");
        // The field is private, so it is made accessible before it is read from this activity.
        field.setAccessible(true);
        Object callback = field.get(login);
        // The method named lambda$onSuccess$0 takes the profile JSON and the GraphResponse, and it
        // is looked up on the callback's own class.
        Method onProfile = callback.getClass().getDeclaredMethod("lambda$onSuccess$0", JSONObject.class, GraphResponse.class);
        onProfile.setAccessible(true);
        JSONObject me = new JSONObject().put("id", "2000000001").put("email", "asha.r@example.com").put("name", "Asha Rao");
        // The response carries the same JSON as both raw text and parsed object, and it has no
        // connection.
        onProfile.invoke(callback, me, new GraphResponse(new GraphRequest(), null, me.toString(), me));

        follow(login, B2bDashboard.class);
        assertEquals("facebook", backend.lastRequest("/social_login").get("social_type"));
        assertEquals("asha.r@example.com", SharedPrefManager.getPrefVal(ctx, "user_name"));
    }

    @Test
    public void unknownAccountAtAClosedCentreShowsTheServersMessage() throws Exception {
        // With sign-up closed at the backend, an unregistered social account is refused instead of
        // being created.
        backend.setSetting("show_sign_up", "0");
        signInWithGoogle("109000000000000099", "stranger@example.com", "Stranger");
        assertEquals("No account is registered with stranger@example.com. Please contact your Coaching Centre Admin.", waitForSnackbar(login));
        // Null means no screen was opened after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
