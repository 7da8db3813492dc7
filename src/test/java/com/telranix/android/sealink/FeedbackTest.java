/*
 * Tests the feedback screens by filling their fields, submitting, and reading what the test
 * backend received. lastFeedback returns the newest entry in the backend's feedback list, so each
 * assertion checks the latest post. The faculty tests open FacultyActivity with no extras, wait
 * for its batch spinner to fill, and pick a batch. pickBatch then waits for that batch's rows.
 * Other tests reach FeedbackFormNew and MessageToCEO through dashboard tiles, or launch
 * FeedbackForm and UserRating directly with the intents the app would build.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telranix.android.sealink.classes.FacultyActivity;
import com.telranix.android.sealink.classes.FacultyFeedback;
import com.telranix.android.sealink.classes.FeedbackForm;
import com.telranix.android.sealink.classes.FeedbackFormNew;
import com.telranix.android.sealink.classes.MessageToCEO;
import com.telranix.android.sealink.classes.UserRating;
import com.telranix.android.sealink.models.DashboardServiceHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

public class FeedbackTest extends AppTest {

    /** Picks a batch in FacultyActivity's spinner and waits for its faculty rows (a divider line, then the row). */
    private static void pickBatch(AppTest test, FacultyActivity faculty, int position, String firstName) {
        ((Spinner) faculty.findViewById(R.id.batchspinner)).setSelection(position);
        LinearLayout names = faculty.findViewById(R.id.faculty_list);
        // Child 0 is the divider, so child 1 is the first row. Matching the expected name also
        // waits past rows still showing from a previously picked batch.
        test.waitFor("the faculty", () -> names.getChildCount() > 1 && firstName.equals(textOf(names.getChildAt(1), R.id.fac_name)));
    }

    /** FacultyActivity as a type-3 notification opens it (no extras). */
    private FacultyActivity openFaculty() {
        // Only created at first, so the batch spinner can be adjusted before start and resume run.
        ActivityController<FacultyActivity> controller = Robolectric.buildActivity(FacultyActivity.class, new Intent(ctx, FacultyActivity.class)).create();
        spinnerAsOnDevice(controller.get().findViewById(R.id.batchspinner));
        FacultyActivity faculty = controller.start().postCreate(null).resume().visible().get();
        // The tests select positions 1 and 2, so they wait until the adapter holds three entries.
        waitFor("the batches", () -> ((Spinner) faculty.findViewById(R.id.batchspinner)).getAdapter().getCount() == 3);
        return faculty;
    }

    private Map<String, String> lastFeedback() {
        List<Map<String, String>> all = backend.feedbackReceived();
        // The newest feedback is the last element. On an empty list get(-1) throws, failing the
        // test.
        return all.get(all.size() - 1);
    }

    @Test
    public void facultyMemberOfABatchIsRated() {
        openDashboard();
        FacultyActivity faculty = openFaculty();
        pickBatch(this, faculty, 1, "Meera Pillai");
        LinearLayout names = faculty.findViewById(R.id.faculty_list);
        // Clicking the name view of the first row opens FacultyFeedback for that faculty member.
        names.getChildAt(1).findViewById(R.id.fac_name).performClick();

        FacultyFeedback feedback = follow(faculty, FacultyFeedback.class);
        assertEquals("Meera Pillai", ((TextView) feedback.findViewById(R.id.facid)).getText().toString());
        ((RatingBar) feedback.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.description)).setText("Explains shortcuts well");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("Thank you. Your feedback on Meera Pillai has been posted.", waitForMessage());
        // After a successful post the description field is emptied.
        assertEquals("", ((EditText) feedback.findViewById(R.id.description)).getText().toString());
        assertEquals("faculty", lastFeedback().get("kind"));
        assertEquals("901", lastFeedback().get("faculty_id"));
        // The rating bar gives a float, so 4 stars is sent as "4.0". FeedbackFormNew sends a whole
        // number such as "3".
        assertEquals("4.0", lastFeedback().get("rating"));
    }

    @Test
    public void anotherBatchReplacesTheFacultyList() {
        openDashboard();
        FacultyActivity faculty = openFaculty();
        pickBatch(this, faculty, 1, "Meera Pillai");
        pickBatch(this, faculty, 2, "Farhan Ali");
        // Exactly two children, one divider and one row, show that the first batch's rows were
        // removed rather than kept alongside the second batch's.
        assertEquals(2, ((LinearLayout) faculty.findViewById(R.id.faculty_list)).getChildCount());
    }

    @Test
    public void instituteFeedbackNeedsASuggestionAtThreeStarsOrFewer() {
        FeedbackFormNew form = openTile(openDashboard(), "Feedback", FeedbackFormNew.class);
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(3);
        // Three stars shows the label Average, which is later sent as the feedback title.
        assertEquals("Average", ((TextView) form.findViewById(R.id.rating_text)).getText().toString());
        form.findViewById(R.id.submit_rating).performClick();
        assertEquals("Please write your suggestion", waitForSnackbar(form));
        // The refusal happens before any request: nothing reaches the backend until a suggestion
        // is typed.
        assertTrue(backend.feedbackReceived().isEmpty());

        ((EditText) form.findViewById(R.id.message)).setText("More mock tests please");
        form.findViewById(R.id.submit_rating).performClick();
        assertEquals("Thank you for your feedback", waitForMessage());
        assertEquals("Average", lastFeedback().get("title"));
        assertEquals("3", lastFeedback().get("rating"));
        // The thank-you dialog is held in a static field of CommonUtilities; pressing its positive
        // button finishes the form.
        CommonUtilities.dialog.findViewById(R.id.positive).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackFormSendsSubjectAndDescription() {
        openDashboard();
        // FeedbackForm is started straight from an intent after openDashboard, while the Feedback
        // tile opens FeedbackFormNew.
        FeedbackForm form = launch(FeedbackForm.class, new Intent(ctx, FeedbackForm.class));
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(5);
        ((EditText) form.findViewById(R.id.cfe_subject)).setText("Library hours");
        ((EditText) form.findViewById(R.id.cfe_description)).setText("Please keep it open on Sundays");
        form.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Thank you for your feedback", waitForMessage());
        assertEquals("Library hours", lastFeedback().get("title"));
        // This form's post is tagged institute, where FacultyFeedback's is tagged faculty.
        assertEquals("institute", lastFeedback().get("kind"));
    }

    @Test
    public void messageReachesTheCeo() {
        MessageToCEO ceo = openTile(openDashboard(), "Message to CEO", MessageToCEO.class);
        ((EditText) ceo.findViewById(R.id.subject)).setText("Fees");
        ((EditText) ceo.findViewById(R.id.suggesstion)).setText("Could fees be paid in three parts?");
        ceo.findViewById(R.id.ceo_submit).performClick();
        assertEquals("Your message has been sent to the CEO", waitForMessage());
        // The subject field is cleared after sending; the message text is checked on the backend
        // instead.
        assertEquals("", ((EditText) ceo.findViewById(R.id.subject)).getText().toString());
        assertEquals("Could fees be paid in three parts?", lastFeedback().get("message"));
        assertEquals("1001", lastFeedback().get("user_id"));
    }

    /** ReportsFragment opens UserRating with extra "data" once a subjective test's report is there. */
    private UserRating openRating() {
        // The handler is passed as the extra named data, so putExtra needs it to be Parcelable or
        // Serializable.
        DashboardServiceHandler data = new DashboardServiceHandler();
        data.setTest_name("Banking Mock 3");
        data.setTest_id("7003");
        data.setAction("user_rating");
        data.setTitle("we need your feedback");
        data.setButtonText("feedback");
        return launch(UserRating.class, new Intent(ctx, UserRating.class).putExtra("data", data));
    }

    @Test
    public void testResultIsRatedOnce() {
        openDashboard();
        UserRating rating = openRating();
        assertEquals("Banking Mock 3", ((TextView) rating.findViewById(R.id.user_rating_heading)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.user_rating_bar)).setRating(2);
        rating.findViewById(R.id.submit_rating).performClick();
        // At two stars the submit is refused until a functional area is chosen.
        assertEquals("Please select any functional area", waitForToast());

        // Ticking the checking-quality area is enough; its label arrives as the reasons field.
        rating.findViewById(R.id.checking_quality).performClick();
        rating.findViewById(R.id.submit_rating).performClick();
        waitFor("the rating", rating::isFinishing);
        assertEquals("Thank you for rating this test", waitForToast());
        assertEquals("Checking Quality", lastFeedback().get("reasons"));

        UserRating again = openRating();
        ((RatingBar) again.findViewById(R.id.user_rating_bar)).setRating(5);
        again.findViewById(R.id.submit_rating).performClick();
        // The refusal is polled because the earlier thank-you toast may still be the latest one
        // shown.
        waitFor("the refusal", () -> "You have already rated this test".equals(waitForToast()));
        assertFalse(again.isFinishing());
    }
}
