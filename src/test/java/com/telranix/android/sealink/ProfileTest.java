/*
 * Drives the profile screen opened from the dashboard tile. It covers the sections opened by
 * tapping their headers (courses, fees, attendance and leaves), the day-by-day attendance of one
 * batch, the photo change through camera or gallery, crop and approval, and the one-time username
 * change. Requests and server-side fields are checked through the inherited test backend, and
 * stored values through SharedPrefManager. Image picks are simulated by writing real JPEG files
 * and delivering activity results through the activity's shadow, so the app reads actual pixels.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.soundcloud.android.crop.CropImageActivity;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.userprofile.MyProfile;
import com.telranix.android.sealink.userprofile.ProfileAllAttendance;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileTest extends AppTest {

    /** The dashboard's profile tile (show_user_profile) opens MyProfile without extras. */
    private B2bDashboard dashboard;

    /**
     * JUnit makes a new test-class instance per test, so the dashboard is opened once per test and
     * reused when a test opens the profile a second time.
     */
    private MyProfile openProfile() {
        if (dashboard == null)
            dashboard = openDashboard();
        MyProfile profile = openTile(dashboard, "My Profile", MyProfile.class);
        // The leave record list's adapter serves as the sign that the profile data has arrived;
        // the section checks that follow rely on that same load having completed.
        waitFor("the profile", () -> ((RecyclerView) section(profile, R.id.leave_record_view).findViewById(R.id.recycler)).getAdapter() != null);
        return profile;
    }

    private static View section(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Opens a section of the profile as the user would (tap its header) and gives its list. */
    private static RecyclerView open(Activity activity, int section) {
        // Tapping the header opens the section; the list is then looked up inside that section's
        // own view, since each section holds a view with the id recycler.
        section(activity, section).performClick();
        return section(activity, section).findViewById(R.id.recycler);
    }

    @Test
    public void profileShowsCoursesFeesAttendanceAndLeaves() {
        MyProfile profile = openProfile();
        assertEquals("Asha Rao", textOf(profile.getWindow().getDecorView(), R.id.username));

        RecyclerView courses = open(profile, R.id.course_view);
        assertEquals(2, courses.getAdapter().getItemCount());
        assertEquals("Banking Exams", textOf(row(courses, 0).itemView, R.id.course_name));
        assertEquals("Reasoning Weekend Batch", textOf(row(courses, 1).itemView, R.id.batch_name));

        RecyclerView fees = open(profile, R.id.fee_view);
        assertEquals("Pending", textOf(row(fees, 1).itemView, R.id.status));
        assertEquals("Amount: 6000", textOf(row(fees, 1).itemView, R.id.amount));

        RecyclerView attendance = open(profile, R.id.attendance_view);
        assertEquals("Banking Morning Batch", textOf(row(attendance, 0).itemView, R.id.batch_name));
        assertEquals("75%", textOf(row(attendance, 0).itemView, R.id.attendance_percentage));

        RecyclerView leaves = open(profile, R.id.leave_record_view);
        assertEquals(3, leaves.getAdapter().getItemCount());
        assertEquals("06-12-2026 - 06-12-2026", textOf(row(leaves, 0).itemView, R.id.date));
        assertEquals("Rejected", textOf(row(leaves, 2).itemView, R.id.status));
        assertEquals(View.VISIBLE, section(profile, R.id.leave_record_view).findViewById(R.id.view_more).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.request_photo_change).getVisibility());
    }

    @Test
    public void batchAttendanceIsShownDayByDay() {
        MyProfile profile = openProfile();
        RecyclerView attendance = open(profile, R.id.attendance_view);
        // Row 1 of the attendance list is the second batch; its id, 302, is what the day list must
        // request.
        row(attendance, 1).itemView.performClick();

        ProfileAllAttendance days = follow(profile, ProfileAllAttendance.class);
        RecyclerView list = days.findViewById(R.id.recycler);
        waitFor("the days", () -> list.getAdapter() != null);
        // Row 0 of the day list is a header reading "Date", so of the three items only the rows
        // after it are days.
        assertEquals("Date", textOf(row(list, 0).itemView, R.id.date));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("06-12-2026", textOf(row(list, 2).itemView, R.id.date));
        assertEquals("Leave", textOf(row(list, 2).itemView, R.id.status));
        assertEquals("Reasoning Weekend Batch", days.getTitle().toString());
        assertEquals("302", backend.lastRequest("/attendance_details").get("batch_id"));
    }

    @Test
    public void anotherStudentsBatchShowsTheServersMessage() {
        openDashboard();
        // Launched directly, under the extra name batch_pos, with the id of a batch the user is
        // not in, to see the server's refusal text shown.
        ProfileAllAttendance days = launch(ProfileAllAttendance.class, new Intent(ctx, ProfileAllAttendance.class).putExtra("batch_pos", "303"));
        waitFor("the error", () -> days.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals("You are not in this batch", textOf(days.getWindow().getDecorView(), R.id.error_message));
    }

    @Test
    public void photoFromTheCameraIsCroppedUploadedAndPendingUntilApproved() throws IOException {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // capture intent has a camera app to resolve to.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        MyProfile profile = openProfile();

        profile.findViewById(R.id.pencil_icon).performClick();
        AlertDialog choose = (AlertDialog) waitForDialog();
        choose.findViewById(R.id.take_image_text).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app created the output file before starting the camera; exactly one must exist, and
        // the test writes the photo into it as a camera would.
        File[] shots = profile.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        // A small solid blue image is saved as JPEG so the later steps work on real image data.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(shots[0])) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data: a camera given EXTRA_OUTPUT writes to that file and returns no data, so the
        // app must take the image from the file it created.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop is asked to write back into the same captured file.
        assertEquals(shots[0].getAbsolutePath(), output.getPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        waitFor("the pending photo", () -> profile.findViewById(R.id.request_photo_change).getVisibility() == View.VISIBLE);
        assertEquals("Updated image is pending for approval", textOf(profile.getWindow().getDecorView(), R.id.request_photo_change));
        // beta_id in the request is the logged-in user's id, 500101.
        assertEquals("500101", backend.lastRequest("/photo_change_request").get("beta_id"));
        // A second tap while a request is pending gives a toast instead of the chooser dialog.
        profile.findViewById(R.id.pencil_icon).performClick();
        assertEquals("Image has already been sent for approval", waitForToast());

        // Recorded before approval, so the comparison at the end shows the stored picture was
        // replaced and did not just match by chance.
        String before = SharedPrefManager.getPrefVal(ctx, "profile_pic");
        backend.approvePhoto("asha");
        // Reopening from the same dashboard reloads the profile; that reload is where the approved
        // picture shows up and the pending notice is hidden.
        MyProfile again = openProfile();
        assertEquals(View.GONE, again.findViewById(R.id.request_photo_change).getVisibility());
        assertEquals(backend.userField("asha", "profile_pic"), SharedPrefManager.getPrefVal(ctx, "profile_pic"));
        assertNotEquals(before, SharedPrefManager.getPrefVal(ctx, "profile_pic"));
    }

    @Test
    public void photoFromTheGalleryIsCompressedBeforeTheCrop() throws IOException {
        MyProfile profile = openProfile();
        profile.findViewById(R.id.pencil_icon).performClick();
        ((AlertDialog) waitForDialog()).findViewById(R.id.upload_image_text).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked file is a 3000 by 2000 JPEG in the app's cache, returned as a file URI in the
        // pick result's data.
        File picked = new File(profile.getCacheDir(), "holiday.jpg");
        Bitmap photo = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop's input is the compressed copy: 3000 by 2000 scaled to width 1280 keeps the 3:2
        // ratio, 2000 × 1280 / 3000 = 853.3, kept as 853.
        Bitmap compressed = BitmapFactory.decodeFile(crop.getData().getPath());
        assertEquals(1280, compressed.getWidth());
        assertEquals(853, compressed.getHeight());
    }

    private AlertDialog askForUsername(MyProfile profile, String name) {
        // The entry must still be visible here; after a successful change it is hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.change_username).getVisibility());
        profile.findViewById(R.id.change_username).performClick();
        // The dialog is taken as the latest one shown right after the tap, without waiting.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_username)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void usernameIsChangedOnceAndLogsInAfterwards() {
        MyProfile profile = openProfile();
        askForUsername(profile, "asha.rao");
        waitFor("the change", () -> profile.findViewById(R.id.change_username).getVisibility() == View.GONE);
        assertEquals("asha.rao", SharedPrefManager.getPrefVal(ctx, "user_name"));
        // A freshly opened profile keeps the entry hidden, so the name can be changed only once.
        assertEquals(View.GONE, openProfile().findViewById(R.id.change_username).getVisibility());
        // Logging in with the new name and the old password must reach the dashboard, so the
        // server's login name changed too.
        follow(logIn("asha.rao", "asha@123"), B2bDashboard.class);
    }

    @Test
    public void usernameOfAnotherUserIsRefused() {
        MyProfile profile = openProfile();
        AlertDialog dialog = askForUsername(profile, "ravi");
        EditText field = dialog.findViewById(R.id.new_username);
        // The refusal appears as an error on the field inside the dialog, which stays open.
        waitFor("the error", () -> field.getError() != null);
        assertEquals("This user name is already taken", field.getError().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.change_username).getVisibility());
        // On the server the user keeps the old name.
        assertEquals("asha", backend.userField("1001", "user_name"));
    }
}
