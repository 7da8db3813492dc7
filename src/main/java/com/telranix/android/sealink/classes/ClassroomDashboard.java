/*
 * Builds the tutor's home header from values stored in preferences at log-in. These are the header
 * colour, centre name, user name, centre logo and profile picture. It also opens a database helper
 * that is shared by every instance.
 */
package com.telranix.android.sealink.classes;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

/** The tutor's home (user_type 1), which notifications open: the centre and the tutor from the log-in preferences. */
public class ClassroomDashboard extends AppCompatActivity {
    /**
     * Static, so one helper is created per process and reused; it is still opened on every
     * onCreate.
     */
    public static DBHelper dbhelper;
    private ImageView profilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_dashboard);
        if (dbhelper == null)
            dbhelper = new DBHelper(this);
        dbhelper.open();
        profilePic = findViewById(R.id.profile_pic);
        // The stored "color" must be a value Color.parseColor accepts, such as "#RRGGBB", or
        // onCreate throws.
        findViewById(R.id.header).setBackgroundColor(Color.parseColor(SharedPrefManager.getPrefVal(this, "color")));
        ((TextView) findViewById(R.id.center_name)).setText(SharedPrefManager.getPrefVal(this, "center_name"));
        ((TextView) findViewById(R.id.user_name)).setText(SharedPrefManager.getPrefVal(this, "name"));
        CommonUtilities.imageGlide(this, findViewById(R.id.center_logo), SharedPrefManager.getPrefVal(this, "logo"));
        refreshImage(SharedPrefManager.getPrefVal(this, "profile_pic"));
    }

    /**
     * Public so the profile picture can be reloaded with a new URL without rebuilding the screen.
     */
    public void refreshImage(String imageUrl) {
        CommonUtilities.imageGlide(this, profilePic, imageUrl);
    }
}
