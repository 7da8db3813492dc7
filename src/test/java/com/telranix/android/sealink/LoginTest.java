/*
 * Tests login on LoginActivity against the test backend. logIn fills the fields and submits;
 * follow checks which screen comes next. The tests cover the dashboard for a single-institute
 * user, the server's error message, local checks on empty fields, and the institute chooser for a
 * user with several.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.classes.Select_Your_Institute;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordOpensDashboardWithTheUsersName() {
        B2bDashboard dashboard = follow(logIn("asha", "asha@123"), B2bDashboard.class);
        assertEquals("Asha Rao", textOf(dashboard.getWindow().getDecorView(), R.id.user_name));
        assertEquals("SeaLink Coaching Centre", textOf(dashboard.getWindow().getDecorView(), R.id.center_name));
        assertEquals("asha", SharedPrefManager.getPrefVal(ctx, "user_name"));
        // Login posts to mob_services_11.php with action classlogin.
        assertEquals("classlogin", backend.lastRequest("mob_services_11.php").get("action"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("asha", "wrong");
        assertEquals("The user name or password is not correct", waitForMessage());
        // A failed login stores no user name, so the pref reads as empty.
        assertEquals("", SharedPrefManager.getPrefVal(ctx, "user_name"));
    }

    @Test
    public void emptyFieldsShowASnackbarAndSendNothing() {
        LoginActivity login = logIn("", "");
        assertEquals("Enter Required Details", waitForSnackbar(login));
        // Blank fields are checked in order: both empty gives one message, and a missing password
        // alone gives another.
        login = logIn("asha", "");
        assertEquals("Enter Password", waitForSnackbar(login));
        // Neither attempt reached the backend: no login request is recorded.
        assertEquals(null, backend.lastRequest("mob_services_11.php"));
    }

    @Test
    public void severalInstitutesAreChosenFrom() {
        // ravi belongs to three institutes, so login stops at the chooser instead of the
        // dashboard.
        Select_Your_Institute choose = follow(logIn("ravi", "ravi@123"), Select_Your_Institute.class);
        RecyclerView list = choose.findViewById(R.id.rc);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder lighthouse = list.findViewHolderForAdapterPosition(2);
        assertEquals("Lighthouse Tutorials", textOf(lighthouse.itemView, R.id.name));
        lighthouse.itemView.performClick();
        follow(choose, SelectMainCat.class);
        assertEquals("Lighthouse Tutorials", SharedPrefManager.getPrefVal(ctx, "center_name"));
        // Choosing one stores its name and id in the shared preferences before SelectMainCat
        // opens.
        assertEquals("710201", SharedPrefManager.getPrefVal(ctx, "beta_id"));
    }
}
