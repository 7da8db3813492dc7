/*
 * Picks the player design from the stored test and passes the launch extras on as fragment
 * arguments, always with test_mode 0. When the stored JSON has new_design 1,
 * TestViewFragmentNewDesign is used; otherwise TestViewFragmentNew. After a recreation, onCreate
 * only looks up the fragment that the manager restored. testSaved forwards the attempt's details
 * to the rating screen.
 */
package com.telranix.android.sealink.testplatform;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.backgroundservices.UploadTest;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONObject;

/** Hosts the test player (test_mode 0) for a stored test; when the result is saved it starts the upload and the rating. */
public class TestPlatform extends AppCompatActivity implements TestViewFragmentNew.TVFragCallbacks {
    /**
     * The player fragment; after a recreation, it is the one the fragment manager restored.
     */
    TestViewFragmentNew testFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The manager has already restored the fragment with its arguments, so adding another here
        // would stack a second player.
        if (savedInstanceState != null) {
            testFrag = (TestViewFragmentNew) getSupportFragmentManager().findFragmentById(R.id.test_platform_container);
            return;
        }
        String testId = extras.getString("test_id");
        // A missing or unreadable stored row ends in the catch below, which keeps the standard
        // player.
        String json = CommonUtilities.getDBObject(this).getValue("test_json", "Jsonstring", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId))
                + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "user_id")));
        boolean newDesign = false;
        try {
            // new_design 1 selects the new design; any other or missing value keeps the standard
            // one.
            newDesign = new JSONObject(json).optInt("new_design") == 1;
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "TestPlatform", "test json " + e);
        }
        testFrag = newDesign ? new TestViewFragmentNewDesign() : new TestViewFragmentNew();
        Bundle args = new Bundle();
        args.putString("test_id", testId);
        args.putString("ttakenId", extras.getString("ttakenId"));
        args.putInt("lang", extras.getInt("lang"));
        // Without the extra, languageFlag defaults to true, meaning English.
        args.putBoolean("languageFlag", extras.getBoolean("languageFlag", true));
        args.putInt("test_mode", 0);
        args.putBoolean("boolFlag", extras.getBoolean("boolFlag"));
        args.putString("main_cat_id", extras.getString("main_cat_id"));
        args.putString("main_cat_name", extras.getString("main_cat_name"));
        args.putBoolean("no_entry_in_database", extras.getBoolean("no_entry_in_database"));
        testFrag.setArguments(args);
        // commitNow adds the fragment synchronously, so the player is attached by the time
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.test_platform_container, testFrag).commitNow();
    }

    /** The player saved the result (test_info, test_details): upload it, then ask for a rating. */
    void testSaved() {
        // The upload runs on the application context because this activity finishes right below.
        new UploadTest(getApplicationContext()).execute();
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The rating screen receives the test name and ids, the sectional flag, the language and
        // the category name from this screen's extras.
        Intent rate = new Intent(this, RateTest.class);
        rate.putExtra("test_name", extras.getString("test_name"));
        rate.putExtra("test_id", extras.getString("test_id"));
        rate.putExtra("ttakenId", extras.getString("ttakenId"));
        rate.putExtra("show_sectional_analysis", extras.getBoolean("show_sectional_analysis"));
        rate.putExtra("lang", extras.getInt("lang"));
        rate.putExtra("main_cat_name", extras.getString("main_cat_name"));
        startActivity(rate);
        finish();
    }

    @Override
    public void OnInternetDisconnected() {
        // Called when the player cannot read the stored test.
        CommonUtilities.showToast(this, getString(R.string.test_view_not_saved));
    }

    @Override
    public void onImagesCached() {
    }
}
