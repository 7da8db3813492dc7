/*
 * Starts SplashScreen against the test backend and checks how it routes. It stores the common_url
 * settings and domains, and falls back to the cloud common_url when the stored domain fails. A
 * saved user is logged in again and sent to the screen that fits the account. A refused or
 * mismatched login shows the server's message, and a newer version shows an update dialog that
 * holds navigation until Later is tapped.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.telranix.android.sealink.classes.CodeVarificationActivity;
import com.telranix.android.sealink.classes.EmailVarificationActivity;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;

public class SplashScreenTest extends AppTest {

    /**
     * Each call launches a fresh SplashScreen, so one test can run the start several times with
     * different saved users.
     */
    private SplashScreen splash() {
        return launch(SplashScreen.class, new Intent(ctx, SplashScreen.class));
    }

    @Test
    public void withoutSavedUserTakesDomainsAndOpensLogin() {
        follow(splash(), LoginActivity.class);
        assertEquals(backend.baseUrl(), SharedPrefManager.getPrefVal(ctx, "domain3"));
        assertEquals("1", SharedPrefManager.getPrefVal(ctx, "show_sign_up"));
    }

    @Test
    public void fallsBackToTheCloudCommonUrl() {
        // domain2 points at the /down path, so the first common_url call fails. The test expects
        // the cloud request to be made and domain2 to hold the base URL again afterwards.
        SharedPrefManager.setPrefVal(ctx, "domain2", backend.baseUrl() + "/down");
        follow(splash(), LoginActivity.class);
        assertNotNull(backend.lastRequest("module_common_services_cloud.php/common_url"));
        assertEquals(backend.baseUrl(), SharedPrefManager.getPrefVal(ctx, "domain2"));
    }

    @Test
    public void savedUserLogsInAgainAndRoutesByAccount() {
        saveUser("asha", "asha@123");
        B2bDashboard dashboard = follow(splash(), B2bDashboard.class);
        assertEquals("Asha Rao", textOf(dashboard.getWindow().getDecorView(), R.id.user_name));
        assertEquals("500101", SharedPrefManager.getPrefVal(ctx, "user_id"));

        // Each saved user's account leads to its own screen: the dashboard, the category picker,
        // then code verification. The same user goes to e-mail verification once the backend's
        // is_overseas is 1.
        saveUser("vikram", "vikram@123");
        follow(splash(), SelectMainCat.class);

        saveUser("nisha", "nisha@123");
        follow(splash(), CodeVarificationActivity.class);

        backend.setSetting("is_overseas", "1");
        follow(splash(), EmailVarificationActivity.class);
    }

    @Test
    public void refusedSavedPasswordShowsMessageThenLogin() {
        saveUser("asha", "old-password");
        SplashScreen splash = splash();
        assertEquals("The user name or password is not correct", waitForMessage());
        // The message dialog must be closed through its positive button before the login screen
        // opens.
        CommonUtilities.dialog.findViewById(R.id.positive).performClick();
        follow(splash, LoginActivity.class);
    }

    @Test
    public void replyTokenOfAnotherUserIsUnauthorized() {
        saveUser("asha", "asha@123");
        // The stored beta_id 500102 differs from 500101, the id this user gets in
        // savedUserLogsInAgainAndRoutesByAccount, so the reply is refused.
        SharedPrefManager.setPrefVal(ctx, "beta_id", "500102");
        splash();
        assertEquals("Error: Unauthorized access", waitForMessage());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndLaterGoesOn() {
        // A version code of 99 at the backend is taken as newer than the app, and no activity
        // starts until Later is pressed.
        backend.setVersionCode(99);
        SplashScreen splash = splash();
        AlertDialog update = (AlertDialog) waitForDialog();
        assertNull(shadowOf(splash).getNextStartedActivity());
        update.findViewById(R.id.later).performClick();
        follow(splash, LoginActivity.class);
    }
}
