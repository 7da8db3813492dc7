package com.telranix.android.sealink.testplatform;

import com.telranix.android.sealink.analytics.GeneralAnalysis;

/** The analysis shown right after a test: the test's tabbed analysis (GeneralAnalysis), which listens for TEST_UPLOADED. */
public class TestAnalysisNew extends GeneralAnalysis {
}
