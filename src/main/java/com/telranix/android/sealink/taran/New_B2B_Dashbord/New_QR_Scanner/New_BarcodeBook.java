/*
 * Lets the user scan a QR code with the camera or type a test code, then looks that code up on the
 * server and opens the matching screen. After camera permission is granted, init_Camera binds a
 * CameraX controller whose ML Kit analyzer hands each decoded QR value to check_Test_Id, or opens
 * test-page links in the browser. check_Test_Id sets the shared omr flag and calls executeQuery,
 * which posts the form and shows a loading dialog. getWebResponse then routes to TestPhasesTabs or
 * BarcodeDetails, or shows a retry dialog. The got_it flag lets only one scan start a lookup until
 * onResume or Retry sets it back to true.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.New_QR_Scanner;

import static androidx.camera.core.ImageAnalysis.COORDINATE_SYSTEM_VIEW_REFERENCED;
import static com.telranix.android.sealink.utils.CommonUtilities.logs.e;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.mlkit.vision.MlKitAnalyzer;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.barCodeScanDetail.BarcodeDetails;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.customViews.TouchImageViewNew2;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CommonUtilities.SERVICE_TYPE;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_BarcodeBook extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    private RelativeLayout parent;

    /**
     * Kept after executeQuery so that a JSON failure in getWebResponse can send the same request
     * body with its error report.
     */
    private FormBody.Builder formBody;
    private BarcodeScanner barcodeScanner;
    private PreviewView mPreviewView;
    private Dialog customProcessing;
    private EditText ed_test_id;
    private TextView help_test_code;
    boolean isUpload_Sheet = false;
    /**
     * Sent as is_omr and read again in getWebResponse, so it must be set by check_Test_Id before
     * each request.
     */
    private String omr = "0";

    /**
     * Letters, digits and hyphens only; it matches an empty string too, but onClick rejects empty
     * input before using it.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z0-9-]*$");

    /**
     * One-shot gate for the analyzer: while false, further decoded codes are drawn but start no
     * lookup.
     */
    private boolean got_it = true;
    /**
     * The id last sent by executeQuery, passed on as barcodeId when BarcodeDetails opens.
     */
    private String test_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_barcode_book);
        customProcessing = new Dialog(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Test Code");

        parent = findViewById(R.id.parent);
        mPreviewView = findViewById(R.id.surfaceView);
        ed_test_id = findViewById(R.id.ed_test_id);
        help_test_code = findViewById(R.id.help_test_code);

        Button btnSearch = findViewById(R.id.btn_search_sol);
        btnSearch.setOnClickListener(this);

        ImageView _mv = findViewById(R.id.mv);
        Glide.with(getApplicationContext()).load(R.raw.scannerr).into(_mv);

        help_test_code.setOnClickListener(view -> showImage());

        // Camera setup happens here at once when permission is already held, or later in
        // onRequestPermissionsResult.
        askPermission("camera", new String[]{Manifest.permission.CAMERA});

    }

    /**
     * Requests the permissions when CommonUtilities.checkGrantResults reports them missing and
     * isOSLowerThanMarshmallow is false; otherwise it acts as if they were granted. The request
     * codes 691 and 692 are the ones onRequestPermissionsResult switches on, so the two methods
     * must keep them in step.
     */
    public void askPermission(String permissionType, String[] permissions) {
        CommonUtilities._Log(e, "B2BNewDashboard", "inside Ask permissions");

        if (!CommonUtilities.checkGrantResults(this, permissions) && !CommonUtilities.isOSLowerThanMarshmallow()) {

            int requestCode = 0;
            if (permissionType.equalsIgnoreCase("camera")) {
                requestCode = 691;
            } else if (permissionType.equalsIgnoreCase("gallery")) {
                requestCode = 692;
            }

            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            if (permissionType.equalsIgnoreCase("camera")) {
                init_Camera();
            } else {
                if (permissionType.equalsIgnoreCase("gallery")) {
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(e, getClass().getSimpleName(), "inside onRequestPermissonsResult()");
        CommonUtilities._Log(e, getClass().getSimpleName(), "request code: " + String.valueOf(requestCode));

        // A cancelled request delivers empty result arrays
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case 691:
                // Only the first result is checked, which fits the single camera permission asked
                // for with code 691.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtilities._Log(e, getClass().getSimpleName(), "Permission Granted");
                    init_Camera();
                } else {
                    CommonUtilities._Log(e, getClass().getSimpleName(), "Permission Denied");
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

                    // After a denial the camera is not started; the permission dialog is the
                    // user's way forward.
                    CommonUtilities.showPermissionDialog(this, "Camera");
                }
                break;

            case 692:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        if (item.getItemId() == android.R.id.home) {
            // The keyboard is hidden after the back step so that a field left focused does not
            // leave it open.
            onBackPressed();
            CommonUtilities.hideKeyboard(New_BarcodeBook.this);
            returnValue = true;
        }

        if (returnValue)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("RestrictedApi")
    void init_Camera() {
        // A new controller is made on each call, and onResume calls this again whenever permission
        // is held.
        LifecycleCameraController cameraController = new LifecycleCameraController(getApplicationContext());

        // Only QR codes are decoded; other barcode formats give no result.
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                Barcode.FORMAT_QR_CODE
                        )
                        .build();

        barcodeScanner = BarcodeScanning.getClient(options);

        // Results are delivered on the main executor in view-referenced coordinates, so the
        // callback can change views and draw the bounding box straight onto the preview overlay.
        cameraController.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(getApplicationContext()), new MlKitAnalyzer(
                CollectionUtils.listOf(barcodeScanner),
                COORDINATE_SYSTEM_VIEW_REFERENCED,
                ContextCompat.getMainExecutor(getApplicationContext()),
                result -> {
                    try {
                        List barcodeResults = result.getValue(barcodeScanner);
                        // Clearing the overlay when nothing is found removes the box left over
                        // from an earlier frame.
                        if ((barcodeResults == null) || (barcodeResults.size() == 0)) {
                            mPreviewView.getOverlay().clear();
                            return;
                        }

                        // Only the first detected code is used when several are in view.
                        QrCodeViewModel1 qrCodeViewModel1 = new QrCodeViewModel1((Barcode) Objects.requireNonNull(barcodeResults).get(0));
                        QrCodeDrawable1 qrCodeDraw1 = new QrCodeDrawable1(qrCodeViewModel1);

                        mPreviewView.getOverlay().clear();
                        mPreviewView.getOverlay().add(qrCodeDraw1);

                        String _id = "" + qrCodeViewModel1.getBarcode().getRawValue();
                        // got_it is cleared before the branches run, so a code that stays in view
                        // keeps its box drawn but does not start a second lookup or browser
                        // launch.
                        if (!_id.isEmpty() && got_it) {
                            got_it = false;

                            // Links carrying a test id are checked, test-page links are opened in the browser
                            if (_id.contains("http") && _id.contains("tid=")) {
                                _id = CommonUtilities.getDecVal(CommonUtilities.encodeBase64(_id.split("tid=")[1], false));
                                check_Test_Id(_id);
                            } else if (_id.contains("http") && _id.contains("tid/")) {
                                _id = _id.split("tid/")[1];
                                check_Test_Id(_id);
                            } else if (_id.contains("http") && _id.contains("tpi=")) {
                                // Query-style test-page links get the stored beta_id added as a
                                // uid parameter and open outside the app; no lookup is made.
                                _id = _id + "&uid=" + SharedPrefManager.getPrefVal(getApplicationContext(), "beta_id");
                                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                webIntent.setData(Uri.parse(_id));
                                startActivity(webIntent);
                            } else if (_id.contains("http") && _id.contains("tpi/")) {
                                // Path-style test-page links get beta_id added as one more path
                                // segment instead.
                                _id = _id + "/" + SharedPrefManager.getPrefVal(getApplicationContext(), "beta_id");
                                Intent w_intent = new Intent(Intent.ACTION_VIEW);
                                w_intent.setData(Uri.parse(_id));
                                startActivity(w_intent);
                            } else {
                                check_Test_Id(_id);
                            }

                            // Shows in the field whatever _id ended up as, whether a test id or
                            // the full browser link.
                            ed_test_id.setText(_id);
                        }

                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "init_Camera", e.getMessage());
                    }
                }
        ));

        // Binding to this activity ties the camera's start and stop to the activity lifecycle.
        cameraController.bindToLifecycle(this);
        mPreviewView.setController(cameraController);


    }

    private void check_Test_Id(String test_id) {
        isUpload_Sheet = getIntent().getBooleanExtra("isUpload_Sheet", false);


        // && binds tighter than ||, so omr becomes "1" when the uppercased id holds both "O" and
        // "IELTS", or starts with "S-". For example "ielts-o12" and "s-100" both give "1", while
        // "AB-12" gives "0".
        if (test_id.toUpperCase().contains("O") && test_id.toUpperCase().contains("IELTS") || test_id.toUpperCase().startsWith("S-")) {
            omr = "1";
        } else {
            omr = "0";
        }


        executeQuery(test_id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting this back to true lets scanning start lookups again after a screen launched from
        // here returns.
        got_it = true;

        if (CommonUtilities.checkGrantResults(this, new String[]{Manifest.permission.CAMERA})) {
            init_Camera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @SuppressLint("ResourceType")
    public void showImage() {
        final Dialog dialogPrev = new Dialog(this);
        dialogPrev.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPrev.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPrev.setCanceledOnTouchOutside(true);
        dialogPrev.setOnDismissListener(dialog -> {
        });

        View view2 = getLayoutInflater().inflate(R.layout.full_screen_image_dialog, null);
        TouchImageViewNew2 touchImageViewNew = view2.findViewById(R.id.touch_image_view);


        CustomTextviews tvCross = view2.findViewById(R.id.tv_cross);
        tvCross.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        tvCross.setOnClickListener(view1 -> dialogPrev.dismiss());

        RequestBuilder requestBuilder = Glide.with(this).load(R.drawable.barcode_popup).fitCenter();
        requestBuilder.into(touchImageViewNew);

        dialogPrev.addContentView(view2, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialogPrev.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogPrev.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search_sol) {
            // A manual search also turns off scanning lookups until onResume or Retry turns them
            // back on.
            got_it = false;
            String submitted_test_id = ed_test_id.getText().toString();

            if (!submitted_test_id.isEmpty()) {
                // When checkAlphaNumeric accepts the text, it must also use only the pattern's
                // characters, have no spaces and contain a hyphen. For example "AB-12" passes
                // while "AB12" is rejected for having no hyphen. Otherwise the text only needs no
                // spaces and at most 10 characters.
                if (CommonUtilities.checkAlphaNumeric(submitted_test_id)) {
                    if (!namePattern.matcher(submitted_test_id).matches()) {
                        CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                        return;
                    } else {
                        if (submitted_test_id.contains(" ")) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        } else {
                            if (!submitted_test_id.contains("-")) {
                                CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                                return;
                            }
                        }
                    }
                } else {
                    if (submitted_test_id.contains(" ")) {
                        CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                        return;
                    } else {
                        if (submitted_test_id.length() > 10) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                    }
                }

                check_Test_Id(submitted_test_id);
            } else {
                CommonUtilities.showToast(this, "Please enter Test Code.");
            }
        }
    }

    private void executeQuery(String submitted_test_id) {
        // Stored before sending because getWebResponse has no other way to know which id the reply
        // belongs to.
        test_id = submitted_test_id;
        formBody = new FormBody.Builder()
                .add("barcode_id", test_id)
                .add("is_omr", omr)
                .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));

        CallAddr callAddr = new CallAddr(
                this,
                CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/mode_test_questions.php/testid_barcode",
                formBody,
                SERVICE_TYPE.BARCODE_BOOK,
                this);
        // The loading dialog appears only when a request is really sent; getWebResponse hides it
        // when the reply arrives.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(
                    customProcessing,
                    this,
                    callAddr,
                    "Loading...",
                    false,
                    false
            );
            callAddr.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
    }


    @Override
    public void getWebResponse(String result, SERVICE_TYPE type, boolean success) {
        // The loading dialog is hidden first, for every service type and whatever the outcome.
        CommonUtilities.hideLoading(customProcessing);

        if (type == SERVICE_TYPE.BARCODE_BOOK) {
            try {
                if (result.isEmpty()) {
                    showAlert("Something went wrong. Please try later");
                } else {
                    if (CommonUtilities.checkSuccess(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing is_subjective counts as 0, so only the writing-test check can
                        // then send the user to TestPhasesTabs.
                        int is_subjective = jsonObject.has("is_subjective") ? jsonObject.getInt("is_subjective") : 0;
                        // A writing test goes to the phase screen only for omr ids; any other
                        // successful reply opens BarcodeDetails with the raw JSON.
                        if (is_subjective == 1 || (is_writing_test(jsonObject) && omr.equals("1"))) {
                            Intent intent = new Intent(getApplicationContext(), TestPhasesTabs.class);
                            // testid and lot_id arrive as strings and are parsed to int; a
                            // non-numeric value is caught by the general Exception handler below,
                            // and no screen opens.
                            intent.putExtra("test_id", Integer.parseInt(jsonObject.getString("testid")));
                            intent.putExtra("test_name", jsonObject.getString("test_name"));
                            intent.putExtra("que_count", jsonObject.getInt("que_count"));
                            intent.putExtra("phase", jsonObject.getString("phase_text"));
                            intent.putExtra("lot_id", Integer.parseInt(jsonObject.getString("lot_id")));

                            String file_path = CommonUtilities.getPath(getApplicationContext(), SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"), "");
                            File src = new File(file_path + "/TestUpload/QuePapers/Ques_Paper_" + jsonObject.getString("testid") + ".pdf");

                            // If the phase is "Take Test" and the question paper PDF for this test
                            // already exists under the user's TestUpload/QuePapers folder, phase1
                            // is set to "uploaded"; otherwise it repeats phase_text.
                            if (jsonObject.getString("phase_text").trim().equalsIgnoreCase("Take Test") && src.exists()) {
                                intent.putExtra("phase1", "uploaded");
                            } else {
                                intent.putExtra("phase1", jsonObject.getString("phase_text"));
                            }

                            CommonUtilities._Log(e, "atararar", jsonObject.getString("testid"));
                            CommonUtilities._Log(e, "atararar", jsonObject.getString("test_name"));
                            CommonUtilities._Log(e, "atararar", jsonObject.getString("que_count"));
                            CommonUtilities._Log(e, "atararar", jsonObject.getString("phase_text"));
                            CommonUtilities._Log(e, "atararar", jsonObject.getString("lot_id"));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), BarcodeDetails.class);
                            intent.putExtra("barcodeId", test_id);
                            intent.putExtra("data", result);
                            intent.putExtra("is_omr", omr);
                            startActivity(intent);
                        }
                    } else {
                        // A reply that fails checkSuccess is expected to still be JSON with a
                        // message field, which is shown in the retry dialog.
                        JSONObject jsonObject = new JSONObject(result);
                        showAlert(jsonObject.getString("message"));
                    }
                }
            } catch (JSONException e) {
                // Bad JSON is reported with the request body kept in formBody and the raw reply.
                CommonUtilities.sendErrorReport(this, type, formBody, result, e);
                e.printStackTrace();
            } catch (Exception e2) {
                CommonUtilities._Log(e, "error", "=" + e2);
                e2.printStackTrace();
            }
        }
    }

    private void showAlert(String msg) {
        // Retry closes the dialog and turns scanning back on only while online; offline it shows a
        // toast and leaves the dialog open. Cancel closes it and leaves the screen.
        CommonUtilities.showDialog(
                this,
                "",
                msg,
                v -> {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        CommonUtilities.dialog.dismiss();
                        got_it = true;
                    } else {
                        CommonUtilities.showToast(this, Constants.NO_NETWORK);
                    }
                },
                v -> {
                    CommonUtilities.dialog.dismiss();
                    onBackPressed();
                },
                2,
                "Retry",
                "Cancel",
                0
        );
    }

    /**
     * Reads the success value of the first four entries in the type array, where a missing key
     * counts as 0. It returns true only for the pattern 0, 0, 0, 1; for example successes 0, 0, 0,
     * 1 give true and 1, 0, 0, 1 give false. A missing type array throws JSONException, which is
     * caught, so the result is false.
     */
    private boolean is_writing_test(JSONObject jsonObject) {
        boolean isWriting = false;
        try {

            final JSONArray jsonArray = jsonObject.getJSONArray("type");
            if (jsonArray.length() > 0) {

                int first = jsonArray.getJSONObject(0).has("success") ? jsonArray.getJSONObject(0).getInt("success") : 0;
                int second = jsonArray.getJSONObject(1).has("success") ? jsonArray.getJSONObject(1).getInt("success") : 0;
                int third = jsonArray.getJSONObject(2).has("success") ? jsonArray.getJSONObject(2).getInt("success") : 0;
                int fourth = jsonArray.getJSONObject(3).has("success") ? jsonArray.getJSONObject(3).getInt("success") : 0;

                CommonUtilities._Log(e, "Alex", "" +first + second + third + fourth);

                if (first == 0 && second == 0 && third == 0 && fourth == 1) {
                    isWriting = true;
                }
            } else {
                isWriting = false;
                return isWriting;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isWriting;
    }

}
