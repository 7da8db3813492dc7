/*
 * Counts down, showing "Beginning in N seconds" in a text view on each tick while a progress bar
 * fills upward; on finish it shows a completion message and resets the bar.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyCountDownTimer1 extends CountDownTimer {
    ProgressBar progressBar;
    TextView textView;
    public MyCountDownTimer1(long millisInFuture, long countDownInterval,ProgressBar progressBar,TextView textView) {
        super(millisInFuture, countDownInterval);
        this.progressBar = progressBar;
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds remaining, rounded down and then plus one for display. For example, 4300
        // ms left gives second 4, shows 5, and with max 10 sets progress to 6. The % 60 wraps any
        // count above 59.
        long second = (millisUntilFinished / 1000);
        int pro = (int) (second % 60);
        textView.setText("Beginning in "+(pro + 1)+" seconds");
        progressBar.setProgress(progressBar.getMax() - (int) second);

    }



    @Override
    public void onFinish() {
        textView.setText("Task completed");
        progressBar.setProgress(0);
    }
}
