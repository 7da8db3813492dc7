/*
 * Lets the user type or scan a test code, checks it, posts it to a barcode lookup service and
 * opens a screen picked from the reply. Typed codes pass through the checks in onClick before
 * executeQuery runs. The scan button asks for camera permission if needed and launches the
 * scanner, and onActivityResult passes the returned code straight to executeQuery. executeQuery
 * shows a loading dialog and runs CallAddr, which reports back through getWebResponse; that hides
 * the dialog and opens GeneralAnalysis, TestInfo, WebLinkNew or BookSolution. The fields test_id
 * and formBody are set when the request is sent and read again while the reply is handled.
 */
package com.telranix.android.sealink.test_solution;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.barcodemodule.SimpleScannerActivity;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.customViews.TouchImageViewNew;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so that CallAddr, built with this activity as its listener, can
 * deliver the lookup reply to getWebResponse.
 */
public class BarcodeBook extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    private static final int ZXING_CAMERA_PERMISSION = 1;
    Button btn_search_sol, layout_barcodescan;
    /**
     * test_id holds the code last typed or scanned and is sent as barcode_id; URL is rebuilt on
     * every lookup.
     */
    String test_id, URL;
    EditText ed_test_id;
    CallAddr Task;
    AlertDialog dialog;
    /**
     * Kept as a field, not a local, because getWebResponse passes the same form to sendErrorReport
     * when the reply cannot be parsed.
     */
    FormBody.Builder formBody;

    RelativeLayout parent;
    /**
     * Accepts only ASCII letters, digits and hyphens, for example "AB-12" but not "AB_12". It also
     * matches the empty string, but onClick rejects empty input before this pattern is used.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z0-9-]*$");
    /**
     * Loading dialog shown by executeQuery and hidden at the start of getWebResponse, so one
     * dialog object serves every lookup.
     */
    private Dialog customProcessing;

    /**
     * Request code that onActivityResult matches to pick out results coming back from the scanner
     * activity.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to the camera
     * permission request.
     */
    public static final int PERMISSION_REQUEST_CDE = 191;
    /**
     * Scanner class saved while the permission prompt is open, so the scan can start once
     * permission is granted.
     */
    private Class<?> mClss;
    TextView help_test_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_book_solution);
        customProcessing = new Dialog(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints the back arrow's visible pixels white and leaves its transparent areas
        // alone.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Test Code");


        btn_search_sol = (Button) findViewById(R.id.btn_search_sol);
        layout_barcodescan = (Button) findViewById(R.id.layout_barcodescan);
        parent = (RelativeLayout) findViewById(R.id.parent);
        btn_search_sol.setOnClickListener(this);
        layout_barcodescan.setOnClickListener(this);
        ed_test_id = (EditText) findViewById(R.id.ed_test_id);

        help_test_code = (TextView) findViewById(R.id.help_test_code);
        // The help link opens a full-screen picture that shows where the test code is printed.
        help_test_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage();
            }
        });
        // ORs the underline flag into the existing paint flags so other text flags stay set.
        help_test_code.setPaintFlags(help_test_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }
    /**
     * Builds a title-less dialog with a transparent background, sized to match the screen. It
     * holds a zoomable image view and a close control, and it can also be dismissed by tapping
     * outside it.
     */
    public void showImage() {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View bottomSheetLayout = inflater.inflate(R.layout.full_screen_image_dialog, null);
        TouchImageViewNew close_img = (TouchImageViewNew) bottomSheetLayout.findViewById(R.id.touch_image_view);
        CustomTextviews tv_cross = (CustomTextviews) bottomSheetLayout.findViewById(R.id.tv_cross);
        // Sets the close control's typeface to the AWESOME font from CommonUtilities.
        tv_cross.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        tv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        // Glide loads the drawable resource into the zoomable view; fitCenter scales it to fit the
        // view without cropping.
        Glide.with(this)
                .load(R.drawable.barcode_popup)
                .fitCenter()
                .into(close_img);
        builder.addContentView(bottomSheetLayout, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The window layout is set after the content is added so the dialog fills the screen
        // rather than using its default size.
        builder.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        builder.show();
    }
    /**
     * Sends the current test_id as barcode_id, together with the beta_id stored in shared
     * preferences, to the test_barcode service. The reply comes back asynchronously in
     * getWebResponse.
     */
    private void executeQuery(String result) {
        formBody = new FormBody.Builder()
                .add("barcode_id", test_id)
                .add("beta_id", SharedPrefManager.getPrefVal(BarcodeBook.this, "beta_id"));
        URL = CommonUtilities.getDomainOneUrl(BarcodeBook.this) + "/app/common_services/mode_test_questions.php/test_barcode";
        Task = new CallAddr(this, URL, formBody, CommonUtilities.SERVICE_TYPE.BARCODE_BOOK, this);
        // The loading dialog is shown only when a connection exists; offline, the user gets a
        // toast and no request object is run.
        if ((NetworkStatus.getInstance(this)).isConnectedToInternet()) {

            CommonUtilities.showLoading(customProcessing, this, Task, "Loading...", false, false);
            Task.execute();


        } else {
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
    }


    @Override
    public void onClick(View view) {
        // Hides the keyboard on every click before the chosen action runs.
        CommonUtilities.hideKeyboard(BarcodeBook.this);
        switch (view.getId()) {
            case R.id.btn_search_sol:
                test_id = ed_test_id.getText().toString();
                // Empty input gets a toast; every format failure below shows the same snackbar and
                // returns without sending anything.
                if (!

                        test_id.isEmpty()) {

                    // The branch depends on checkAlphaNumeric. When it accepts the text, the code
                    // must match namePattern and contain a hyphen, so "AB-12" passes and "ABC123"
                    // fails. Otherwise the text must have no spaces and be at most 10 characters,
                    // so "ABCDEFGHIJK" (11 characters) fails.
                    if (CommonUtilities.checkAlphaNumeric(test_id)) {
                        if (!namePattern.matcher(test_id).matches()) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        } else {
                            if (test_id.contains(" ")) {
                                CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                                return;
                            }
                            if (!test_id.contains("-")) {
                                CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                                return;
                            }
                        }
                    } else {
                        if (test_id.contains(" ")) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                        if (test_id.length() > 10) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }

                    }
                    // Reached only after every check for the chosen branch has passed.
                    executeQuery("");
                } else {
                    CommonUtilities.showToast(BarcodeBook.this, "Please enter Test Code.");
                }
                break;
            case R.id.layout_barcodescan:
                // Opens the scanner; launchActivity handles the camera permission first.
                launchActivity(SimpleScannerActivity.class);
                break;
        }
    }

    /**
     * If the camera permission is missing, stores the target class and asks for it;
     * onRequestPermissionsResult then starts the scan. When the permission is already held, the
     * scanner starts at once, using RC_BARCODE_CAPTURE.
     */
    public void launchActivity(Class<?> clss) {
        // Check for camera permission before launching the camera.  If permission is not
        // granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            mClss = clss;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CDE);
            return;
        }

        Intent intent = new Intent(this, clss);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CDE) {
            // An empty grantResults array counts as a refusal and shows the toast. The mClss check
            // guards against a grant arriving with no scanner class stored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mClss != null) {
                    Intent intent = new Intent(this, mClss);
                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanner returns the code in the "code" extra. It is shown in the field
                    // and sent at once, without the format checks onClick applies to typed input.
                    test_id = data.getStringExtra("code");
                    ed_test_id.setText(test_id);
                    CommonUtilities._Log(CommonUtilities.logs.e, "Success", "Barcode read: " + test_id);
                    executeQuery("");
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", "No barcode captured, intent data is null");
                }
            } else {
                // Any result other than RESULT_OK is only logged, with the status code turned into
                // text by CommonStatusCodes and put into the barcode_error string.
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button; returning true marks the item as
            // handled.
            case android.R.id.home: {
                onBackPressed();
                CommonUtilities.hideKeyboard(BarcodeBook.this);
                break;
            }
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Hides the loading dialog first, so it also closes when the reply is empty or fails to parse.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        CommonUtilities.hideLoading(customProcessing);
        switch (service_type) {
            case BARCODE_BOOK:
                try {

                    JSONObject json;
                    // An empty reply gets a generic error dialog. A reply with success other than
                    // 1 shows the server's message. A null reply would throw, and the general
                    // catch below would log it.
                    if (!result.isEmpty()) {
                        json = new JSONObject(result);
                        if (json.getInt("success") == 1) {
                            // The data field is itself a JSON string and is parsed a second time;
                            // its type decides the screen: 1 for analysis, test info or link, 0
                            // for the book solution. Any other type opens nothing.
                            String resultl = json.getString("data");
                            JSONObject jsonob1 = new JSONObject(resultl);
                            if (jsonob1.getInt("type") == 1) {
                                if (jsonob1.getInt("handle") == 1) {
                                    // A positive ttakenid opens the analysis for that attempt.
                                    // Zero or below opens TestInfo for the test itself.
                                    if (jsonob1.getInt("ttakenid") > 0) {

                                        Intent i = new Intent(BarcodeBook.this, GeneralAnalysis.class);
                                        i.putExtra("ttakenId", jsonob1.getString("ttakenid"));
                                        i.putExtra("test_id", jsonob1.getString("testid"));
                                        i.putExtra("handle", jsonob1.getInt("handle"));
                                        // section_count is read as a string and defaults to "0".
                                        // Sectional analysis is shown only when it is above 1, so
                                        // "2" gives true, while "1" or a missing key gives false.
                                        i.putExtra("show_sectional_analysis", Integer.parseInt(jsonob1.has("section_count") ? jsonob1.getString("section_count") : "0") > 1);
                                        i.putExtra("lang", jsonob1.getInt("lang"));
                                        i.putExtra("isMock", jsonob1.getInt("isMock"));
                                        i.putExtra("test_name", jsonob1.getString("s_name"));
                                        i.putExtra("main_cat_id", jsonob1.getString("category_id"));
                                        i.putExtra("no_entry_in_database", true);
                                        i.putExtra("main_cat_name", jsonob1.getString("cat_name"));
                                        startActivity(i);

                                    } else {
                                        Intent i = new Intent(BarcodeBook.this, TestInfo.class);
                                        i.putExtra("test_id", jsonob1.getString("testid"));
                                        i.putExtra("lang", jsonob1.getInt("lang"));
                                        i.putExtra("isMock", jsonob1.getInt("isMock"));
                                        i.putExtra("module", true);
                                        i.putExtra("main_cat_id", jsonob1.getString("category_id"));
                                        i.putExtra("no_entry_in_database", true);
                                        i.putExtra("main_cat_name", jsonob1.getString("cat_name"));
                                        startActivity(i);
                                    }
                                } else {
                                    // When handle is not 1, the analysis_link is opened in
                                    // WebLinkNew instead. is_header defaults to 0 when it is
                                    // missing.
                                    Intent i = new Intent(BarcodeBook.this, WebLinkNew.class);
                                    i.putExtra("is_header", jsonob1.has("is_header") ? jsonob1.getInt("is_header") : 0);
                                    i.putExtra("link", jsonob1.getString("analysis_link"));
                                    i.putExtra("header_text", jsonob1.getString("s_name"));
                                    startActivity(i);
                                }
                            } else if (jsonob1.getInt("type") == 0) {
                                // Reads the same data string again and passes it whole to
                                // BookSolution. test_id is overwritten with the server's test_id
                                // value.
                                String data = json.getString("data");
                                try {
                                    JSONObject json_obj = new JSONObject(data);
                                    test_id = json_obj.getString("test_id");
                                    startActivity(new Intent(BarcodeBook.this, BookSolution.class).putExtra("lang", json_obj.getInt("lang")).putExtra("data", data).putExtra("test_id", test_id));

                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "BarCodebook ", "exception " + e);

                                }
                            }
                        } else {
                            CommonUtilities.showDialog(BarcodeBook.this, "", json.getString("message"));
                        }
                    } else {
                        CommonUtilities.showDialog(BarcodeBook.this, "", "Something went wrong. Please try later");
                    }


                } catch (JSONException je) {
                    // Parse failures are reported with the sent form and the raw reply, so the
                    // report shows both the request and the response.
                    CommonUtilities.sendErrorReport(BarcodeBook.this, service_type, formBody, result, je);
                    je.printStackTrace();
                } catch (Exception e) {
                    Log.e("error", "=" + e);
                    e.printStackTrace();
                }

                break;
        }

    }

}
