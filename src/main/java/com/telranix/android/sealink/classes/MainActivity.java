/*
 * Shows the activity_main layout and does nothing else, with no state or requests.
 */
package com.telranix.android.sealink.classes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
