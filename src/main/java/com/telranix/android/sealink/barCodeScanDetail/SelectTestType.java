/*
 * Lets the user take a book's test either online, by opening the login link in a browser, or by
 * photographing the printed answer sheet and having the server read it. The test id and title come
 * from the JSON in the "type_one" extra. The camera writes the photo into a per-test file, and
 * that path is kept across recreation through the saved state. onActivityResult sends the photo to
 * the scan_omr service. getWebResponse then lists the server's reading of each question under the
 * message it returns.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.ai.ms_vision_mba.Omr_Mba_Qmodel;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How to take a book's OMR/OCR test: online (login_link, returning to r_url), or on the printed sheet, photographed and read
 * by the server (SCAN_OMR), whose reading of each question is shown.
 */
public class SelectTestType extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    /**
     * Request code that ties the camera result back to this screen in onActivityResult.
     */
    static final int TAKE_SHEET_PHOTO = 8101;
    String loginUrl, rUrl, is_ocr, testId;
    /**
     * Target file for the camera photo, set when the scan button is tapped and restored in
     * onCreate after the activity is recreated.
     */
    File sheetPhoto;
    TextView tv_message;
    LinearLayout answers_container;
    View parent;
    Dialog customProcessing;
    /**
     * Holds the parsed answers of the latest scan only, because each response clears it first.
     */
    ArrayList<Omr_Mba_Qmodel> answers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_test_type);
        customProcessing = new Dialog(this);
        // Restores the photo path saved by onSaveInstanceState, so a photo taken while the
        // activity was destroyed is still found.
        if (savedInstanceState != null && savedInstanceState.getString("sheetPhoto") != null) {
            sheetPhoto = new File(savedInstanceState.getString("sheetPhoto"));
        }
        loginUrl = getIntent().getStringExtra("loginUrl") != null ? getIntent().getStringExtra("loginUrl") : "";
        rUrl = getIntent().getStringExtra("rUrl") != null ? getIntent().getStringExtra("rUrl") : "";
        // Missing extras default to empty URLs and an is_ocr of "0", so later isEmpty checks and
        // the form field never see null.
        is_ocr = getIntent().getStringExtra("is_ocr") != null ? getIntent().getStringExtra("is_ocr") : "0";
        String testName = "";
        try {
            // If type_one is absent or not a JSON object, the failure is only logged: testId stays
            // null and the title stays empty.
            JSONObject typeOne = new JSONObject(getIntent().getStringExtra("type_one"));
            testId = typeOne.optString("testid");
            testName = typeOne.optString("s_name");
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "SelectTestType", "" + e);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(testName);
        parent = findViewById(R.id.parent);
        tv_message = findViewById(R.id.tv_message);
        answers_container = findViewById(R.id.answers_container);
        Button btn_online = findViewById(R.id.btn_online);
        Button btn_scan_sheet = findViewById(R.id.btn_scan_sheet);
        String sheet = getIntent().getStringExtra("omr_sheet");
        // The scan button label names the sheet type from "omr_sheet", falling back to "OMR Sheet"
        // when the extra is null or empty.
        btn_scan_sheet.setText(getString(R.string.scan_your_sheet, sheet == null || sheet.isEmpty() ? "OMR Sheet" : sheet));
        // Without a login URL there is no online path, so that button is hidden.
        btn_online.setVisibility(loginUrl.isEmpty() ? View.GONE : View.VISIBLE);
        btn_online.setOnClickListener(this);
        btn_scan_sheet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_online) {
            // r_url is added as an encoded query parameter to whatever query the login URL already
            // has, and only when it is non-empty.
            Uri.Builder link = Uri.parse(loginUrl).buildUpon();
            if (!rUrl.isEmpty()) {
                link.appendQueryParameter("r_url", rUrl);
            }
            startActivity(new Intent(Intent.ACTION_VIEW, link.build()));
        } else if (v.getId() == R.id.btn_scan_sheet) {
            // The file name depends only on the test id, so a new photo for the same test
            // overwrites the previous one.
            sheetPhoto = new File(CommonUtilities.externalPath(this) + "omr_sheet_" + testId + ".jpg");
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full image into this file through a content URI; the
            // authority must match the app's FileProvider configured as package name plus
            // ".provider".
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", sheetPhoto));
            // Without write permission on the URI, the camera app could not save into the app's
            // file.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, TAKE_SHEET_PHOTO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the camera may push this activity out of memory; without it sheetPhoto
        // would be null on return and the result would be ignored.
        if (sheetPhoto != null) {
            outState.putString("sheetPhoto", sheetPhoto.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, other requests and a file the camera never wrote are all ignored
        // silently.
        if (requestCode == TAKE_SHEET_PHOTO && resultCode == RESULT_OK && sheetPhoto != null && sheetPhoto.exists()) {
            try {
                // The whole image is read into memory and Base64-encoded with NO_WRAP, so the form
                // field holds one unbroken string.
                FormBody.Builder formBody = new FormBody.Builder()
                        .add("test_id", testId)
                        .add("is_ocr", is_ocr)
                        .add("image", Base64.encodeToString(Files.readAllBytes(sheetPhoto.toPath()), Base64.NO_WRAP));
                CallAddr scan = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/mode_test_questions.php/scan_omr",
                        formBody, CommonUtilities.SERVICE_TYPE.SCAN_OMR, this);
                // The request is built first, but it is sent only when online; offline the user
                // just sees the network snack.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    CommonUtilities.showLoading(customProcessing, this, "Reading your sheet...", scan, false);
                    scan.execute();
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
            } catch (Exception e) {
                // Reached when the file cannot be read or the request cannot be built; the user is
                // asked to retake the photo.
                CommonUtilities.showSnack(parent, "Could not read the photo. Please take it again.");
            }
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean flag) {
        // The dialog is closed before the type check, so it never stays open whatever service
        // answers.
        CommonUtilities.hideLoading(customProcessing);
        if (type != CommonUtilities.SERVICE_TYPE.SCAN_OMR) {
            return;
        }
        // The server's message is shown for success and failure alike; an empty message is
        // replaced by a generic one.
        String message = CommonUtilities.checkErrorMessage(result).isEmpty() ? "Something went wrong. Please try later" : CommonUtilities.checkErrorMessage(result);
        tv_message.setText(message);
        answers.clear();
        // Old answers and their views are removed even when the new scan fails, so stale readings
        // never remain.
        answers_container.removeAllViews();
        if (CommonUtilities.checkSuccess(result)) {
            try {
                // Each "data" row needs q_no, all_data and select_data; a missing key throws,
                // which keeps the rows added so far and shows the error snack.
                JSONArray data = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);
                    Omr_Mba_Qmodel answer = new Omr_Mba_Qmodel(row.getString("q_no"), row.getString("all_data"), row.getString("select_data"));
                    answers.add(answer);
                    TextView line = new TextView(this);
                    // An empty select_data means no bubble was read, so a row with q_no "3" and
                    // select_data "" shows "Q3: not marked".
                    line.setText("Q" + answer.getQ_no() + ": " + (answer.getSelect_data().isEmpty() ? "not marked" : answer.getSelect_data()));
                    answers_container.addView(line);
                }
            } catch (Exception e) {
                CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
