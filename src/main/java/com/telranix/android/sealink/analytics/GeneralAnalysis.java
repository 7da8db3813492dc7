package com.telranix.android.sealink.analytics;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;

/**
 * The analysis of an attempted test: the same tabs, extras and static analysisPager as GeneralAnalysisRemedial,
 * and the scorecard's lock: until the server's time has come only the scorecard opens.
 */
public class GeneralAnalysis extends GeneralAnalysisRemedial {
    boolean locked = false;

    @Override
    public void lockAnalysis(String availableTime) {
        locked = true;
        showTabs(false);
        briefAnalysisFragment.analysisLockedTv.setText(availableTime);
        briefAnalysisFragment.analysisLockedTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void unlockAnalysis() {
        briefAnalysisFragment.analysisLockedTv.setVisibility(View.GONE);
        if (locked) {
            locked = false;
            if (dbHelper.getFullCount("test_info", testInfoWhere()) > 0) {
                setButtons();
            } else {
                showTabs(true);
            }
        }
    }

    private void showTabs(boolean enabled) {
        test_uploaded = enabled;
        for (Button tab : new Button[]{que_wise_btn, sectional_btn, time_btn, comparative_btn}) {
            tab.setEnabled(enabled);
            tab.setBackground(ContextCompat.getDrawable(this, enabled ? R.drawable.analysis_option_selected : R.drawable.analysis_btn_disabled));
            tab.setTextColor(Color.parseColor(enabled ? "#0086c5" : "#BEBBBA"));
        }
    }
}
