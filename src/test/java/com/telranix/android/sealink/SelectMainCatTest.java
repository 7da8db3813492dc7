/*
 * Checks the category choice put to a user who logs in without a category. The list comes from the
 * server, a submitted choice enrolls the user and opens the dashboard, an empty submit is refused
 * with a toast, and the offline page shows its no-network image.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;

import org.junit.Test;

public class SelectMainCatTest extends AppTest {

    /** vikram (no category yet) logs in and is asked for one; the list comes from the server. */
    private SelectMainCat logInVikram() {
        // For this user the login must lead to SelectMainCat rather than to the dashboard.
        LoginActivity login = logIn("vikram", "vikram@123");
        return follow(login, SelectMainCat.class);
    }

    private RecyclerView categories(SelectMainCat select) {
        RecyclerView list = select.findViewById(R.id.rv_main_cat);
        waitFor("the categories", () -> list.getAdapter() != null);
        // Measured and laid out at 1080 by 1920 so the rows are bound and can be found and tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void chosenCategoryIsEnrolledAndOpensTheDashboardOnce() {
        SelectMainCat select = logInVikram();
        assertEquals(3, categories(select).getAdapter().getItemCount());
        chooseCategory(select, "SSC Exams");

        follow(select, B2bDashboard.class);
        // Nothing is started after the dashboard; a second start would mean the choice opened it
        // twice.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals("12", backend.lastRequest("/course_enrollment").get("cat_id"));
        assertEquals("1", backend.userField("vikram", "cat_assigned"));
        // The server keeps the enrolled ids as a JSON array of strings.
        assertEquals("[\"12\"]", backend.userField("vikram", "enrolled_cat_ids"));
    }

    @Test
    public void submitWithoutAChoiceShowsAToastAndSendsNothing() {
        SelectMainCat select = logInVikram();
        categories(select);
        select.findViewById(R.id.submit).performClick();
        assertEquals("Please select a category", waitForToast());
        // A null last request means no enrollment request reached the server.
        assertNull(backend.lastRequest("/course_enrollment"));
    }

    @Test
    public void offlineThePageShowsTheNoNetworkImage() {
        logInVikram();
        // The screen is relaunched after going offline so that it is built with no connection.
        setOnline(false);
        SelectMainCat select = launch(SelectMainCat.class, new Intent(ctx, SelectMainCat.class));
        assertEquals(View.VISIBLE, select.findViewById(R.id.no_network).getVisibility());
    }
}
