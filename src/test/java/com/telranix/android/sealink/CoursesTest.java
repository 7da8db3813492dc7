package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_AssignedCourses;
import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_AssignedCourses_Detail;
import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_CourseTestTab;

import org.junit.Test;

public class CoursesTest extends AppTest {

    /** asha's assigned courses, through the dashboard's My Courses tile (course_assigned), once listed. */
    private RecyclerView courses(New_AssignedCourses screen) {
        RecyclerView list = screen.findViewById(R.id.courses_recyclerview);
        waitFor("the courses", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Banking Foundation opened from My Courses, once its topics show. */
    private RecyclerView topics(New_AssignedCourses_Detail detail, int count) {
        RecyclerView list = detail.findViewById(R.id.v_topic_list_recycler_view);
        waitFor("the topics", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private New_AssignedCourses_Detail openCourse() {
        New_AssignedCourses screen = openTile(openDashboard(), "My Courses", New_AssignedCourses.class);
        row(courses(screen), 0).itemView.findViewById(R.id.courses_row).performClick();
        return follow(screen, New_AssignedCourses_Detail.class);
    }

    @Test
    public void myCoursesListsEachCourseWithItsStateAndOnlyAnOpenOneOpens() {
        New_AssignedCourses screen = openTile(openDashboard(), "My Courses", New_AssignedCourses.class);
        RecyclerView list = courses(screen);
        assertEquals("Banking Foundation", textOf(row(list, 0).itemView, R.id.courses_title));
        assertEquals("01 Jan 2026 - 31 Dec 2027", textOf(row(list, 0).itemView, R.id.course_date));
        assertEquals("Upcoming", textOf(row(list, 1).itemView, R.id.status));
        assertEquals("Expired", textOf(row(list, 2).itemView, R.id.status));
        row(list, 1).itemView.findViewById(R.id.courses_row).performClick();
        row(list, 2).itemView.findViewById(R.id.courses_row).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(list, 0).itemView.findViewById(R.id.courses_row).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("301", open.getStringExtra("course_id"));
    }

    @Test
    public void aCourseShowsItsSubCoursesAndTheTopicsWithTheirCounts() {
        New_AssignedCourses_Detail detail = openCourse();
        RecyclerView subCourses = detail.findViewById(R.id.featured_test_sub_cat_recycler_view);
        waitFor("the sub-courses", () -> subCourses.getAdapter().getItemCount() == 3);
        RecyclerView topics = topics(detail, 2);
        assertEquals("Percentages", textOf(row(topics, 0).itemView, R.id.sub_topic_name));
        assertEquals(" Tests (2)", textOf(row(topics, 0).itemView.findViewById(R.id.v_count1), R.id.test_text));
        row(topics, 0).itemView.findViewById(R.id.v_count3).performClick();
        New_CourseTestTab tab = follow(detail, New_CourseTestTab.class);
        assertEquals("Percentages", tab.getSupportActionBar().getTitle());
    }
}
