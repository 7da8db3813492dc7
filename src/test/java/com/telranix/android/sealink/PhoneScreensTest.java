/*
 * Walks one student from the splash screen to a started test on a 360 x 740 dp phone, using touch
 * for every control, so each control has to be sized, visible and not covered. The route runs
 * through log-in, the dashboard's Classroom tab and Attendance tile, then a test section's View
 * All dialog, Take Test and TestInfo's Start. Each step builds the next screen with follow, and
 * the final step only creates TestPlatform.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.UserAttendance;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The app on a phone of 360 x 740 dp, walked from its first screen by touch: each control it uses has a size and is on the screen. */
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest extends AppTest {

    @Test
    public void aStudentGetsFromTheFirstScreenToATestByTouch() {
        // follow fails if the splash screen opens anything other than LoginActivity.
        LoginActivity login = follow(launch(SplashScreen.class, new Intent(ctx, SplashScreen.class)), LoginActivity.class);
        EditText user = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        touch("the user name", user);
        // Focus shows that the touch reached the field rather than a view over it.
        assertTrue(user.hasFocus());
        user.setText("asha");
        touch("the password", password);
        assertTrue(password.hasFocus());
        password.setText("asha@123");
        touch("Login", login.findViewById(R.id.login_btn));
        B2bDashboard dashboard = follow(login, B2bDashboard.class);

        ViewPager pager = dashboard.findViewById(R.id.view_pager);
        // Tab index 2 is the Classroom tab.
        touch("the Classroom tab", ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(2).view);
        assertEquals(2, pager.getCurrentItem());
        // instantiateItem returns the fragment already added for page 2, and requireView throws if
        // its view is not yet created.
        RecyclerView tiles = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).requireView().findViewById(R.id.rc);
        View attendance = null;
        // Only laid-out children are searched, so the tile has to fit on the first screen of the
        // list.
        for (int i = 0; i < tiles.getChildCount(); i++)
            if ("Attendance".equals(textOf(tiles.getChildAt(i), R.id.name)))
                attendance = tiles.getChildAt(i);
        touch("the Attendance tile", attendance);
        follow(dashboard, UserAttendance.class);

        // The dashboard stays in use after UserAttendance is built, since Robolectric never pauses
        // it.
        RecyclerView sections = dashboard.findViewById(R.id.footer_rc);
        // Exactly two sections must load before View All is touched.
        waitFor("the test sections", () -> sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2);
        touch("View All", row(sections, 0).itemView.findViewById(R.id.view_all_tabs));
        Dialog dialog = waitForDialog();
        touch("Take Test", row(dialog.findViewById(R.id.inner_footer_rc), 0).itemView.findViewById(R.id.take_test));
        TestInfo info = follow(dashboard, TestInfo.class);
        // Close is touched after TestInfo is built, and the assertion then shows the touch
        // dismissed the dialog.
        touch("Close", dialog.findViewById(R.id.close));
        assertFalse(dialog.isShowing());

        waitFor("the paper", () -> info.findViewById(R.id.test_info_start).isEnabled());
        touch("Start", info.findViewById(R.id.test_info_start));
        // TestPlatform is only created, not started.
        created(info, TestPlatform.class);
    }
}
