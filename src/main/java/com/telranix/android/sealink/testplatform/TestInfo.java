/*
 * Shows a test's name, question count, time, instructions, sections and language choice, then
 * hands the attempt to TestPlatform. onCreate reads the test JSON stored for this user. If there
 * is none and the device is online, it requests the test, and getWebResponse stores the reply, the
 * attempt id and the image zip. Both paths render through showTest. onClick either clears the
 * resume tables for a fresh attempt or keeps them for a resume, picks the attempt id and passes
 * the settings on as extras. onClick reads the parsed test field, which only showTest sets.
 */
package com.telranix.android.sealink.testplatform;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.MultiSectionAdapter;
import com.telranix.android.sealink.backgroundservices.UploadTest;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.DownloadFileFromInternet;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.utils.Unzip;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

/** The test's instructions: name, sections, language choice; loads and stores the test when it is not on the device, then starts TestPlatform. */
public class TestInfo extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    DBHelper dbHelper;
    Bundle extras;
    /**
     * btn is the start button's label from the extras, "Start" by default; "Resume" in any case
     * makes onClick keep the saved attempt instead of clearing it.
     */
    String testId, userId, mainCatId, btn;
    /**
     * The parsed test JSON, set by showTest and null until then.
     */
    JSONObject test;
    Spinner language;
    Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        // An empty Bundle stands in when the launch has no extras, so the reads below return their
        // defaults.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        dbHelper = CommonUtilities.getDBObject(this);
        userId = SharedPrefManager.getPrefVal(this, "user_id");
        // extras.get lets an int or a String id both become text; a missing id becomes the string
        // "null".
        testId = String.valueOf(extras.get("test_id"));
        btn = extras.getString("btn", "Start");
        // The category comes from the extras when given, otherwise from the stored preference.
        mainCatId = extras.getString("main_cat_id") != null ? extras.getString("main_cat_id") : SharedPrefManager.getPrefVal(this, "main_cat_id");
        language = findViewById(R.id.test_info_language);
        start = findViewById(R.id.test_info_start);
        start.setText(btn);
        start.setOnClickListener(this);
        // results of earlier tests whose upload failed go up again now
        if (dbHelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like " + DatabaseUtils.sqlEscapeString(userId)) > 0)
            new UploadTest(getApplicationContext()).execute();
        // A non-null result is the stored copy, which is shown without a network call.
        String json = dbHelper.getValue("test_json", "Jsonstring", where());
        if (json != null) {
            showTest(json);
        } else if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // Online with no stored copy: the test is requested, and the reply arrives in
            // getWebResponse as LOAD_TEST.
            FormBody.Builder params = new FormBody.Builder();
            params.add("test_id", testId);
            params.add("isChallenge", "false");
            params.add("sol_required", "0");
            params.add("category_id", mainCatId);
            params.add("user_id", userId);
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json", params,
                    CommonUtilities.SERVICE_TYPE.LOAD_TEST, this).execute();
        } else {
            // Offline with no stored copy, only a toast is shown and showTest never runs.
            CommonUtilities.showToast(this, getString(R.string.test_view_not_saved));
        }
    }

    /** isMock comes as an int from most rows and as a String from the barcode screens. */
    int isMock() {
        try {
            // An int 1 or the String "1" both give 1; a missing extra becomes "null", which fails
            // to parse and yields 0.
            return Integer.parseInt(String.valueOf(extras.get("isMock")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * sqlEscapeString quotes both ids as SQL string literals, so this clause picks this test's
     * rows for this user in every table keyed by test_id and user_id.
     */
    String where() {
        return "test_id = " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(userId);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        try {
            JSONObject object = new JSONObject(result);
            // Any success value other than 1 shows the server's message and stores nothing.
            if (object.getInt("success") != 1) {
                CommonUtilities.showDialog(this, "", object.optString("message", "Something went wrong. Please try later"));
                return;
            }
            long totalTime = object.getLong("total_time_in_sec");
            // The whole reply is stored as the test's JSON. totalquestions is parsed from a
            // string, so a non-numeric value throws and ends in the catch below.
            dbHelper.insertTestJson(userId, mainCatId, testId, result, isMock(), extras.getInt("lang", 1),
                    object.getString("test_name"), Integer.parseInt(object.getString("totalquestions")), CommonUtilities.convertTime("" + totalTime), totalTime, 0, 0);
            // onClick later reads the newest of these stored attempt ids.
            dbHelper.insertTtaken(userId, testId, object.getString("test_taken_id"));
            String zipLink = object.optString("test_images_link");
            if (zipLink.length() > 0) {
                String path = CommonUtilities.externalPath(this);
                // The zip is kept under the external path by the text after the link's last slash;
                // a link ending in "/imgs.zip" gives path + "imgs.zip".
                File zip = new File(path + zipLink.substring(zipLink.lastIndexOf('/') + 1));
                // A zip already on the device is unpacked at once; otherwise it is downloaded, and
                // the progress listener unpacks it when progress reaches 100.
                if (zip.exists()) {
                    new Unzip(zip.getPath(), path).unzip();
                } else {
                    DownloadFileFromInternet download = new DownloadFileFromInternet(this);
                    download.setPubListener(percent -> {
                        if (percent == 100)
                            new Unzip(zip.getPath(), path).unzip();
                    });
                    download.download(zipLink, zip);
                }
            }
            // The screen is filled right away, without waiting for the image download.
            showTest(result);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "test json " + e);
            CommonUtilities.showToast(this, "Something went wrong. Please try later");
        }
    }

    /**
     * test_name, totalquestions, total_time_in_sec and sections are required, and a missing one
     * ends in the catch. Instructions, marks, section time, allow_section_switch (default 1) and
     * languages are optional.
     */
    void showTest(String json) {
        try {
            test = new JSONObject(json);
            ((TextView) findViewById(R.id.test_info_name)).setText(test.getString("test_name"));
            ((TextView) findViewById(R.id.test_info_summary)).setText(test.getString("totalquestions") + " Ques | "
                    + CommonUtilities.convertTime(test.getString("total_time_in_sec")));
            ((TextView) findViewById(R.id.test_info_instructions)).setText(Html.fromHtml(test.optString("instructions")));
            ArrayList<SectionInfo> sections = new ArrayList<>();
            JSONArray sectionArray = test.getJSONArray("sections");
            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject s = sectionArray.getJSONObject(i);
                SectionInfo info = new SectionInfo();
                info.setSectionName(s.getString("section_name"));
                info.setQuesCount(s.getString("questions"));
                info.setCorrectMark(s.optString("correct_marks"));
                info.setNegativeMark(s.optString("negative_marks"));
                info.setSecTime(s.optString("section_time"));
                sections.add(info);
            }
            ((ListView) findViewById(R.id.test_info_sections)).setAdapter(new MultiSectionAdapter(this, sections, test.optInt("allow_section_switch", 1)));
            JSONArray languages = test.optJSONArray("languages");
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; languages != null && i < languages.length(); i++)
                names.add(languages.getString(i));
            language.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
            // The spinner shows only when the test offers more than one language and this is not a
            // resume, because onClick takes a resume's language from the extras.
            language.setVisibility(names.size() > 1 && !"Resume".equalsIgnoreCase(btn) ? View.VISIBLE : View.GONE);
            // Start is enabled only after the JSON parsed, so onClick has a test to read.
            start.setEnabled(true);
        } catch (Exception e) {
            // On failure the log is written and Start keeps whatever state it had.
            CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "show " + e);
        }
    }

    @Override
    public void onClick(View v) {
        // Resume keeps the saved answers and time; any other label starts over.
        boolean resume = "Resume".equalsIgnoreCase(btn);
        if (!resume) {
            // a new attempt starts with no saved answers and the full time
            for (String table : new String[]{"resume_test", "resume_question", "question_not_visited", "sectional_timing"})
                dbHelper.deleteRecords(table, where(), null);
            // The full test time becomes the time to resume and test_started is cleared, so the
            // player reads it as a fresh attempt with no counters.
            ContentValues cv = new ContentValues();
            cv.put("time_to_resume_test", test.optLong("total_time_in_sec"));
            cv.put("test_started", 0);
            dbHelper.updateRecords("test_json", cv, where(), null);
        }
        // the attempt this device loaded the test for; a row sends "0" while the test is not taken
        String[] stored = dbHelper.getValues(false, "ttaken_table", "ttakenId", where(), "id DESC");
        // The newest stored attempt id (ordered by id DESC, first value) wins; with none stored,
        // the ttakenId extra is used.
        String ttakenId = stored != null ? stored[0] : String.valueOf(extras.get("ttakenId"));
        Intent intent = new Intent(this, TestPlatform.class);
        intent.putExtra("ttakenId", ttakenId);
        intent.putExtra("btn", btn);
        intent.putExtra("testattempted", "");
        // true means English. A resume keeps the extra, defaulting to true; otherwise English is
        // chosen when the spinner is empty or shows English.
        intent.putExtra("languageFlag", resume ? extras.getBoolean("languageFlag", true)
                : language.getSelectedItem() == null || "English".equalsIgnoreCase(language.getSelectedItem().toString()));
        intent.putExtra("test_id", testId);
        intent.putExtra("boolFlag", resume);
        intent.putExtra("module", extras.getBoolean("module"));
        intent.putExtra("no_entry_in_database", false);
        intent.putExtra("test_name", test.optString("test_name"));
        intent.putExtra("isMock", isMock());
        intent.putExtra("lang", extras.getInt("lang", 1));
        intent.putExtra("main_cat_id", mainCatId);
        intent.putExtra("main_cat_name", extras.getString("main_cat_name"));
        // Sectional analysis is offered only when the test has more than one section.
        intent.putExtra("show_sectional_analysis", test.optJSONArray("sections").length() > 1);
        // The date is written as month abbreviation, day and year in English.
        intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
        startActivity(intent);
        // This screen closes, so going back from the player does not return here.
        finish();
    }
}
