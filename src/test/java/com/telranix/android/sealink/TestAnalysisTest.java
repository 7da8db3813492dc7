package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.analytics.GeneralAnalysis;

import org.junit.Test;

public class TestAnalysisTest extends AppTest {

    /** GeneralAnalysis as RateTest opens it after asha's attempt ttakenId of test 101 (Banking, category 11). */
    private GeneralAnalysis openAnalysis(String testId, String ttakenId, int isMock) {
        Intent intent = new Intent(ctx, GeneralAnalysis.class).putExtra("test_id", testId).putExtra("test_name", "Banking Reasoning Mock 1")
                .putExtra("date", "Dec 11, 2026").putExtra("ttakenId", ttakenId).putExtra("no_entry_in_database", false)
                .putExtra("boolFlag", false).putExtra("show_sectional_analysis", true).putExtra("lang", 1).putExtra("isMock", isMock)
                .putExtra("main_cat_id", "11").putExtra("main_cat_name", "Banking Exams");
        return launch(GeneralAnalysis.class, intent);
    }

    private static View page(GeneralAnalysis analysis) {
        return analysis.getWindow().getDecorView();
    }

    @Test
    public void theScorecardShowsTheScoreAccuracyCorrectAndAttemptedOfTheAnswersGiven() {
        loggedIn("asha", "asha@123");
        // 5001 and 5002 right (1 mark each), 5003 wrong (2 marks, -0.5), 5004 skipped
        String ttakenId = submitAttempt("1001", "101", new String[]{"b", "a^c", "25", "u"}, new int[]{10, 20, 90, 0});
        GeneralAnalysis analysis = openAnalysis("101", ttakenId, 0);
        waitFor("the scorecard", () -> textOf(page(analysis), R.id.score_value).length() > 0);
        assertEquals("1.5", textOf(page(analysis), R.id.score_value));
        assertEquals("67%", textOf(page(analysis), R.id.accuracy_value));
        assertEquals("25%", textOf(page(analysis), R.id.percentage_val));
        assertEquals("2", textOf(page(analysis), R.id.correct_val));
        assertEquals("3", textOf(page(analysis), R.id.attempt_count));
        assertEquals("4", textOf(page(analysis), R.id.total_que));
        assertEquals("30 sec", textOf(page(analysis), R.id.avg_time_per_que_val));
        assertEquals(ttakenId, backend.lastRequest("/score_card").get("test_taken_id"));
    }

    @Test
    public void aGmatMockShowsItsScaledScorecard() {
        loggedIn("asha", "asha@123");
        // verbal 7001 right, 7002 wrong; quantitative both right
        String ttakenId = submitAttempt("1001", "103", new String[]{"a", "c", "b", "b"}, new int[]{30, 30, 30, 30});
        GeneralAnalysis analysis = openAnalysis("103", ttakenId, 1);
        waitFor("the GMAT scorecard", () -> textOf(page(analysis), R.id.total_scorecard).length() > 0);
        assertEquals("650", textOf(page(analysis), R.id.total_scorecard));
        View verbal = analysis.findViewById(R.id.row_scaled_score);
        assertEquals("29", textOf(verbal, R.id.tv_1));
        assertEquals("51", textOf(verbal, R.id.tv_3));
        assertEquals("1", textOf(analysis.findViewById(R.id.row_correct), R.id.tv_1));
        assertEquals("2", textOf(analysis.findViewById(R.id.row_attempted), R.id.tv_3));
    }
}
