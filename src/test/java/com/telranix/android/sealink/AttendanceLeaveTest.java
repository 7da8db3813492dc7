/*
 * Drives the attendance and leave screens against the test backend. The dashboard tile opens the
 * summary, and View More opens all leave records. The apply form either submits a leave that then
 * heads the status list, or refuses bad input with a snackbar. The helpers wait for the lists and
 * batch checkboxes to load before a test touches them.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.classes.LeaveStatus;
import com.telranix.android.sealink.classes.TutorApplyLeave;
import com.telranix.android.sealink.classes.UserAttendance;

import org.junit.Test;

public class AttendanceLeaveTest extends AppTest {

    /** The dashboard's attendance tile (pref attendance "1") opens UserAttendance without extras. */
    private UserAttendance openAttendance() {
        UserAttendance attendance = openTile(openDashboard(), "Attendance", UserAttendance.class);
        // Waits until the leave list has an adapter, taken as the sign that the summary has
        // loaded.
        waitFor("the attendance", () -> ((ListView) attendance.findViewById(R.id.leave_list)).getAdapter() != null);
        return attendance;
    }

    private TutorApplyLeave openApplyLeave() {
        UserAttendance attendance = openAttendance();
        attendance.findViewById(R.id.apply).performClick();
        TutorApplyLeave apply = follow(attendance, TutorApplyLeave.class);
        LinearLayout batches = apply.findViewById(R.id.BatchLayout);
        // The batch checkboxes are added at run time after the backend answers, so the form is
        // used only once both exist.
        waitFor("the batches", () -> batches.getChildCount() == 2);
        return apply;
    }

    private static void fill(TutorApplyLeave apply, String from, String to, String reason) {
        ((EditText) apply.findViewById(R.id.from_date)).setText(from);
        ((EditText) apply.findViewById(R.id.to_date)).setText(to);
        ((EditText) apply.findViewById(R.id.reason)).setText(reason);
    }

    @Test
    public void summaryShowsCourseAttendanceAndTheLatestLeaves() {
        UserAttendance attendance = openAttendance();
        ListView courses = attendance.findViewById(R.id.course_attendance_list);
        // The summary shows one course and two leaves, though the full record holds three.
        assertEquals(1, courses.getAdapter().getCount());
        assertEquals("Banking Exams", textOf(courses.getAdapter().getView(0, null, courses), R.id.course_name));
        ListView leaves = attendance.findViewById(R.id.leave_list);
        assertEquals(2, leaves.getAdapter().getCount());
        assertEquals("Reasoning Weekend Batch", textOf(leaves.getAdapter().getView(0, null, leaves), R.id.batch_name));
        assertEquals("Approved", textOf(leaves.getAdapter().getView(0, null, leaves), R.id.status));

        attendance.findViewById(R.id.view_more).performClick();
        LeaveStatus all = follow(attendance, LeaveStatus.class);
        RecyclerView records = all.findViewById(R.id.recycler);
        // The third record's row shows its date range and the month abbreviation taken from that
        // date.
        waitFor("all leave records", () -> records.getAdapter().getItemCount() == 3);
        assertEquals("20-10-2026 - 21-10-2026", textOf(row(records, 2).itemView, R.id.date));
        assertEquals("Oct", textOf(row(records, 2).itemView, R.id.monthName));
    }

    @Test
    public void appliedLeaveIsListedAsPending() {
        TutorApplyLeave apply = openApplyLeave();
        LinearLayout batches = apply.findViewById(R.id.BatchLayout);
        assertEquals("Banking Morning Batch", ((CheckBox) batches.getChildAt(0)).getText().toString());
        ((CheckBox) batches.getChildAt(0)).setChecked(true);
        ((CheckBox) batches.getChildAt(1)).setChecked(true);
        // Dates are typed day first.
        fill(apply, "14-12-2026", "15-12-2026", "Sister's wedding");
        apply.findViewById(R.id.submit_leave).performClick();

        LeaveStatus status = follow(apply, LeaveStatus.class);
        RecyclerView records = status.findViewById(R.id.recycler);
        // Five records after submitting: the three earlier ones plus one per checked batch. The
        // later-checked batch comes first.
        waitFor("the new leave", () -> records.getAdapter().getItemCount() == 5);
        View latest = row(records, 0).itemView;
        assertEquals("Reasoning Weekend Batch", textOf(latest, R.id.batch_name));
        assertEquals("14-12-2026 - 15-12-2026", textOf(latest, R.id.date));
        assertEquals("Pending", textOf(latest, R.id.status));
        assertEquals("Banking Morning Batch", textOf(row(records, 1).itemView, R.id.batch_name));
        // The day-first date reaches the server as year-month-day, and the two batch ids are
        // joined by a comma and a space.
        assertEquals("2026-12-14", backend.lastRequest("/apply_leave").get("from_date"));
        assertEquals("301, 302", backend.lastRequest("/apply_leave").get("batch_id"));
    }

    @Test
    public void leaveFormRefusesWrongDatesNoReasonAndNoBatch() {
        TutorApplyLeave apply = openApplyLeave();
        // Dates in the wrong order are caught even with a batch already checked.
        fill(apply, "15-12-2026", "14-12-2026", "Travel");
        ((CheckBox) ((LinearLayout) apply.findViewById(R.id.BatchLayout)).getChildAt(0)).setChecked(true);
        apply.findViewById(R.id.submit_leave).performClick();
        assertEquals("'To Date' can't be before 'From Date'", waitForSnackbar(apply));

        // A reason made only of a space counts as no reason.
        fill(apply, "14-12-2026", "15-12-2026", " ");
        apply.findViewById(R.id.submit_leave).performClick();
        // Polled until the text changes from the earlier snackbar's.
        waitFor("the reason message", () -> "Specify Reason".equals(waitForSnackbar(apply)));

        fill(apply, "14-12-2026", "15-12-2026", "Travel");
        ((CheckBox) ((LinearLayout) apply.findViewById(R.id.BatchLayout)).getChildAt(0)).setChecked(false);
        apply.findViewById(R.id.submit_leave).performClick();
        waitFor("the batch message", () -> "Please select batch".equals(waitForSnackbar(apply)));
        // None of the three refused submits reached the server.
        assertNull(backend.lastRequest("/apply_leave"));
    }
}
