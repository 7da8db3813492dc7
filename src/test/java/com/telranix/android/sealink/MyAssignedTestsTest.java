/*
 * Tests the Assigned Tests screen reached from its dashboard tile. It first records one attempt on
 * the backend so a test shows as taken, then checks the row labels. It downloads that test's
 * report through the confirm dialog and waits for the file to have content. Finally it switches
 * the type spinner to the PDF entry and checks that the list changes adapter.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.adapter.PdfAdapter;
import com.telranix.android.sealink.classes.MyAssignedTests;
import com.telranix.android.sealink.utils.CommonUtilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class MyAssignedTestsTest extends AppTest {

    /** The assigned tests through the dashboard tile: the list, a taken test's report downloaded, the PDFs of the type list. */
    @Test
    public void listsAssignedTestsDownloadsReportAndFiltersByType() {
        // Marks external storage as mounted before the download writes the report file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Records an attempt by user 1001 on test 102; the returned value forms part of the
        // report's file name.
        String ttaken = submitAttempt("1001", "102", new String[]{"a", "b"}, new int[]{30, 40});
        MyAssignedTests screen = openTile(openDashboard(), "Assigned Tests", MyAssignedTests.class);
        RecyclerView list = screen.findViewById(R.id.common_list);
        waitFor("the assigned tests", () -> itemWithText(list, R.id.test_name, "GMAT Mock 1") != null);
        assertEquals("Expired", textOf(itemWithText(list, R.id.test_name, "GMAT Mock 1").itemView, R.id.not_avail));
        RecyclerView.ViewHolder taken = itemWithText(list, R.id.test_name, "SSC Sectional Test 1");
        assertEquals("Analysis", textOf(taken.itemView, R.id.not_avail));

        taken.itemView.findViewById(R.id.download_btn).performClick();
        waitForDialog().findViewById(R.id.positive).performClick();
        // The expected path joins the id 500101 with a name built from the attempt value, matching
        // where the download is waited for.
        File report = new File(CommonUtilities.getPath(ctx, "500101", "Test-Report_" + ttaken + ".pdf"));
        waitFor("the report", () -> report.length() > 0);

        Spinner types = screen.findViewById(R.id.types);
        waitFor("the type list", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        // Position 2 of the three types lists PDFs, and the list switches to a PdfAdapter.
        types.setSelection(2);
        waitFor("the assigned PDFs", () -> list.getAdapter() instanceof PdfAdapter && itemWithText(list, R.id.test_name, "Quant formula sheet") != null);
        // A single PDF is assigned, so the filtered list holds one row.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
