/*
 * Shows the resources linked to a scanned barcode. On each resume it posts the barcode id, the
 * is_omr extra and the stored beta_id to a web service, and getWebResponse hands a successful
 * reply to setResult. setResult either plays a returned video link, jumps straight into the test
 * flow, or fills four cards from the reply's "type" array, dimming cards whose entry lacks success
 * 1. The parsed entries and the is_omr, is_ocr, is_practice, login_link and r_url values are kept
 * as activity state, so later card taps in onClick and takeTestScreen can choose the next screen.
 * Offline, empty and unparseable replies switch the layout to a no-network image, a no-item text
 * or an error message; tapping the image or the message reruns the query.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayerExo;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.model.WritingTestBean;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.test_solution.BookSolution;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cards and the retry views, and as the callback target of its
 * own web request.
 */
public class BarcodeDetails extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    /**
     * Loading dialog shown in executeQuery before the request starts and hidden first thing in
     * getWebResponse.
     */
    private Dialog customProcessing;
    private ImageView bookSolution;
    private ImageView audio;
    private ImageView writingSheets;
    private ImageView takeTest;
    private ImageView noNetwork;
    private TextView errorMessage;
    private TextView noItemTxt;
    LinearLayout contentLayer;
    /**
     * Kept as a field so the JSONException path in getWebResponse can attach the same parameters
     * to its error report.
     */
    FormBody.Builder formBody;
    RelativeLayout parent;
    /**
     * Sent as the testid parameter, and used as the fallback test_id when an entry carries none.
     */
    private String barcodeId;
    /**
     * Reset on every parsed reply; used as the toolbar title and passed on to the audio screen.
     */
    String test_name = "";
    /**
     * Entries 0 to 3 of the reply's "type" array. They stay null until a reply is parsed, which is
     * why the card listeners are only attached in setResult.
     */
    private JSONObject type_zero;
    private JSONObject type_one;
    private JSONObject type_two;
    private JSONObject type_three;
    /**
     * Read from the reply and set to 0 when a key is absent. This is separate from the "is_omr"
     * intent extra, which is sent to the server and forwarded as a string.
     */
    int is_omr;
    int is_ocr;
    int is_practice;
    /**
     * Used only when the OMR route in takeTestScreen opens SelectTestType.
     */
    String login_link, r_url;

    CardView book_sol_layer, audio_layer, writing_sheets_layer, take_test_layer, new_layer;
    private TextView bookSolutionText;
    private TextView audioText;
    private TextView writingSheetsText;
    private TextView takeTestText;
    /**
     * Rebuilt each time the writing-sheet entry is active, and holds the single bean built from
     * that entry.
     */
    List<WritingTestBean> writingTestList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_details);
        customProcessing=new Dialog(this);
        // Read before init and onResume, because executeQuery sends it with every request.
        barcodeId = getIntent().getStringExtra("barcodeId");
        init();
    }

    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("");
        parent=(RelativeLayout)findViewById(R.id.parent);
        contentLayer = (LinearLayout) findViewById(R.id.content_layer);
        book_sol_layer = findViewById(R.id.book_sol_layer);
        audio_layer = findViewById(R.id.audio_layer);
        writing_sheets_layer = findViewById(R.id.writing_sheets_layer);
        take_test_layer = findViewById(R.id.take_test_layer);
        new_layer = findViewById(R.id.new_layer);

        // init expects the launching intent to carry "is_omr" as a string. Only the value "1"
        // shows the extra card; any other value hides it.
        if (getIntent().getStringExtra("is_omr").equals("1")) {
            new_layer.setVisibility(View.VISIBLE);
        } else {
            new_layer.setVisibility(View.GONE);
        }

        bookSolution = (ImageView) findViewById(R.id.book_solution);
        audio = (ImageView) findViewById(R.id.audio);
        writingSheets = (ImageView) findViewById(R.id.writing_sheets);
        takeTest = (ImageView) findViewById(R.id.take_test);

        bookSolutionText = (TextView) findViewById(R.id.book_solution_text);
        audioText = (TextView) findViewById(R.id.audio_text);
        writingSheetsText = (TextView) findViewById(R.id.writing_sheets_text);
        takeTestText = (TextView) findViewById(R.id.take_test_text);


        noNetwork=(ImageView)findViewById(R.id.no_network);
        errorMessage=(TextView) findViewById(R.id.error_message);
        noItemTxt= findViewById(R.id.no_item_txt);
        // Only the retry views get a listener here; each card gets its listener once setResult has
        // filled its entry.
        noNetwork.setOnClickListener(this);
        errorMessage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, not only on creation, so the cards refresh when the user
        // comes back from a screen they opened.
        executeQuery();
    }

    private void executeQuery(){
        // Hidden before each attempt, so a retry tap does not leave the previous message on
        // screen.
        errorMessage.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            formBody = new FormBody.Builder().add("testid", barcodeId)
                    .add("is_omr", this.getIntent().getStringExtra("is_omr"))
                    .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            String url = CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/mode_test_questions.php/testid_barcode";
            CallAddr enrollmentaddrByJson = new CallAddr(this, url, formBody, CommonUtilities.SERVICE_TYPE.BARCODE_BOOK, this);
            // The content, no-network and no-item views are hidden, so only the dialog shows until
            // getWebResponse decides which view to reveal.
            CommonUtilities.showLoading(customProcessing,this, enrollmentaddrByJson, "Please wait...", false, false);
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            noItemTxt.setVisibility(View.GONE);
            enrollmentaddrByJson.execute();
        } else {
            // Offline path: the no-network image stays visible and acts as the retry button
            // through onClick.
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
            CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled; every other item falls through to the
        // superclass.
        boolean result=false;
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                result=true;
                break;

        }

        return result?result:super.onOptionsItemSelected(item);
    }

    /**
     * Works in a fixed order: a video link wins outright, then the mode flags are read, then the
     * "type" array decides between jumping to the test and showing the cards.
     */
    public void setResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String videoLink = "";
            if (json.has("video_link")) {
                videoLink = json.getString("video_link");
            }
            // A non-empty video_link short-circuits everything. The activity finishes whether or
            // not the player could start, so an offline user sees a toast and returns to the
            // previous screen.
            if (!TextUtils.isEmpty(videoLink)) {
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    startActivity(new Intent(this, VideoPlayerExo.class).putExtra("link", videoLink));
                } else {
                    CommonUtilities.showToast(this, Constants.NO_NETWORK);
                }
                finish();
            } else {
                // A missing flag counts as 0, so a reply without these keys takes the plain-test
                // routes in takeTestScreen.
                if (json.has("is_omr")) {
                    is_omr = json.getInt("is_omr");
                } else {
                    is_omr = 0;
                }

                if (json.has("is_ocr")) {
                    is_ocr = json.getInt("is_ocr");
                } else {
                    is_ocr = 0;
                }

                if (json.has("practice")) {
                    is_practice = json.getInt("practice");
                } else {
                    is_practice = 0;
                }

                if (json.has("login_link")) {
                    login_link = json.getString("login_link");
                } else {
                    login_link = "";
                }

                if (json.has("r_url")) {
                    r_url = json.getString("r_url");
                } else {
                    r_url = "";
                }

                // "type" is required. getJSONArray throws when it is absent or is not an array,
                // and the catch below then shows the error message.
                JSONArray array = json.getJSONArray("type");

                // Cleared first so a previous reply's title does not survive a reply without
                // test_name.
                test_name = "";
                if (json.has("test_name")) {
                    test_name = json.getString("test_name");
                }
                this.setTitle(test_name);

                // A non-empty array must hold at least four entries, because all four are read
                // below. One to three entries make getJSONObject throw into the catch. An empty
                // array shows the server's message in noItemTxt instead.
                if (array.length() > 0) {
                    // Sections come in fixed order: book solution, test, audio, writing sheets
                    type_zero = array.getJSONObject(0);
                    type_one = array.getJSONObject(1);
                    type_two = array.getJSONObject(2);
                    type_three = array.getJSONObject(3);

                    CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success0=" + type_zero.toString());
                    CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success1=" + type_one.toString());
                    CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success2=" + type_two.toString());
                    CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success3=" + type_three.toString());

                    // Jumps straight to the test when entry 1 is active, has type 1 and has c_test
                    // "1", unless this is a plain handled test that was already taken. Example:
                    // is_omr 0, practice 0, handle 1, ttakenid 5 makes the negated clause false,
                    // so the cards show. With ttakenid 0 it jumps and TestInfo opens. With is_omr
                    // 1 the negated clause is always true.
                    if (type_one.has("success") && type_one.getInt("success")==1 && type_one.has("type") && type_one.getInt("type")==1 && type_one.has("c_test") && type_one.getString("c_test").equalsIgnoreCase("1")
                            && !(is_omr != 1 && is_practice != 1 && type_one.optInt("handle") == 1 && type_one.optInt("ttakenid") > 0)) {
                        takeTestScreen();
                    } else {
                        // Each card below is filled only when its entry's type matches its
                        // position. The label comes from type_name or a default. The icon and
                        // colour are active for success 1 and dull otherwise. The listener is
                        // attached in both cases, so tapping an inactive card shows its
                        // disabled_message.
                        contentLayer.setVisibility(View.VISIBLE);
                        if (type_zero.has("type") && type_zero.getInt("type") == 0) {
                            String solutionText = "Book Solution";
                            if (type_zero.has("type_name")) {
                                solutionText = type_zero.getString("type_name");
                            }
                            bookSolutionText.setText(solutionText);
                            if (type_zero.has("success") && type_zero.getInt("success") == 1) {
                                bookSolution.setImageResource(R.drawable.ic_barcode_bulb);
                                bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                            } else {
                                bookSolution.setImageResource(R.drawable.ic_barcode_bulb_dull);
                                bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            book_sol_layer.setOnClickListener(this);
                        }

                        if (type_one.has("type") && type_one.getInt("type") == 1) {
                            String testText = "Test";
                            if (type_one.has("type_name")) {
                                testText = type_one.getString("type_name");
                            }
                            takeTestText.setText(testText);
                            if (type_one.has("success") && type_one.getInt("success") == 1) {
                                takeTest.setImageResource(R.drawable.ic_barcode_take_test);
                                takeTestText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                            } else {
                                takeTest.setImageResource(R.drawable.ic_barcode_take_test_dull);
                                takeTestText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            take_test_layer.setOnClickListener(this);
                        }

                        if (type_two.has("type") && type_two.getInt("type") == 2) {
                            String av_text = "Audio";
                            if (type_two.has("type_name")) {
                                av_text = type_two.getString("type_name");
                            }
                            audioText.setText(av_text);
                            if (type_two.has("success") && type_two.getInt("success") == 1) {
                                audio.setImageResource(R.drawable.ic_barcode_audio);
                                audioText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                            } else {
                                audio.setImageResource(R.drawable.ic_barcode_audio_dull);
                                audioText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            audio_layer.setOnClickListener(this);
                        }

                        if (type_three.has("type") && type_three.getInt("type") == 3) {
                            String sheetText = "Writing Sheets";
                            if (type_three.has("type_name")) {
                                sheetText = type_three.getString("type_name");
                            }
                            writingSheetsText.setText(sheetText);
                            if (type_three.has("success") && type_three.getInt("success") == 1) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success0=" + type_three);
                                // A fresh list on each parse, so repeated resumes do not pile up
                                // beans.
                                writingTestList = new ArrayList<>();
                                WritingTestBean mediaTbale = new WritingTestBean();
                                if (type_three.has("test_id")) {
                                    mediaTbale.setTest_id(type_three.getString("test_id"));
                                }

                                if (type_three.has("test_name")) {
                                    mediaTbale.setTest_name(type_three.getString("test_name"));
                                }

                                if (type_three.has("product_id")) {
                                    mediaTbale.setProduct_id(type_three.getString("product_id"));
                                }
                                if (type_three.has("ttaken_id")) {
                                    mediaTbale.setTest_taken_id(type_three.getString("ttaken_id"));
                                }
                                if (type_three.has("test_code")) {
                                    mediaTbale.setUpload_status(type_three.getString("test_code"));
                                }
                                if (type_three.has("test_status")) {
                                    mediaTbale.setTest_status(type_three.getString("test_status"));
                                }
                                if (type_three.has("Schedule_day")) {
                                    mediaTbale.setSchedule_day(type_three.getString("Schedule_day"));
                                }
                                if (type_three.has("Schedule_month")) {
                                    mediaTbale.setSchedule_month(type_three.getString("Schedule_month"));
                                }

                                // The list always ends with exactly one bean here; unset fields
                                // are whatever the bean defaults to.
                                writingTestList.add(mediaTbale);
                                CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success=" + type_three);
                                writingSheets.setImageResource(R.drawable.ic_barcode_writing);
                                writingSheetsText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));

                            } else {
                                CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success else=" + type_three);
                                writingSheets.setImageResource(R.drawable.ic_barcode_writing_dull);
                                writingSheetsText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            writing_sheets_layer.setOnClickListener(this);
                        }
                    }
                } else {
                    // Empty "type" array: the server's message is rendered as HTML, and both the
                    // content and the error views are hidden.
                    noItemTxt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                    noItemTxt.setVisibility(View.VISIBLE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while parsing lands here: content is hidden and the error message is
            // shown as a tappable retry.
            noItemTxt.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
            e.printStackTrace();
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network:
            case R.id.error_message:
                // Retry checks connectivity again, so a tap while still offline only shows the
                // snackbar.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;

            case R.id.book_sol_layer:
                try {
                    // getInt throws when "success" is absent, and the catch then makes the tap do
                    // nothing. The same happens for an inactive entry without disabled_message.
                    // BookSolution receives the whole entry as a string.
                    if (type_zero.getInt("success")==1) {
                        startActivity(new Intent(this, BookSolution.class).putExtra("data", "" + type_zero)
                                .putExtra("test_id", type_zero.has("test_id") ? type_zero.getString("test_id") : barcodeId));
                    } else {
                        CommonUtilities.showSnack(parent, type_zero.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.take_test_layer:
                takeTestScreen();
                break;

            case R.id.audio_layer:
                try {
                    if (type_two.getInt("success")==1) {
                        // Unlike the book card, test_id has no barcode fallback here, so an entry
                        // without it throws and the tap does nothing. transcript is true exactly
                        // when entry zero has success 1.
                        startActivity(new Intent(this, BarcodeAudio.class).putExtra("av_data", String.valueOf(type_two))
                                .putExtra("test_name", test_name)
                                .putExtra("test_id", type_two.getString("test_id"))
                                .putExtra("transcript", type_zero.getInt("success") == 1 ? true : false));
                    }else {
                        CommonUtilities.showSnack(parent, type_two.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.writing_sheets_layer:
                try {
                    // Nothing is opened from this card. With chk_status 0 it only toasts when the
                    // list is empty, with chk_status 1 it shows sheet_message, and other values do
                    // nothing. The log line already needs chk_status and lot_id to be present.
                    CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit=" + type_three.getInt("success"));
                    if (type_three.getInt("success") == 1) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "chk=" + type_three.getInt("chk_status")+" lot="+type_three.getInt("lot_id"));
                        if (type_three.getInt("chk_status") == 0) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "writingTestList =" + writingTestList.size());
                            if (writingTestList == null || writingTestList.size() == 0) {
                                CommonUtilities.showToast(this, "No data found.");
                            }
                        } else if (type_three.getInt("chk_status") == 1) {
                            CommonUtilities.showSnack(parent, type_three.getString("sheet_message"));
                        }
                    }else {
                        CommonUtilities.showSnack(parent, type_three.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Routes to the test screen in priority order: OMR, then practice, then handled tests, then a
     * web analysis page. The same flags parsed in setResult drive both the auto-jump and the card
     * tap.
     */
    private void takeTestScreen(){
        try {
            if (type_one.getInt("success")==1) {
                // The OMR route passes entry 1 under two keys, the links from the reply, the raw
                // intent is_omr string, is_ocr as a string and the current test label. It then
                // finishes, so back does not return here.
                if (is_omr == 1) {
                    Intent action = new Intent(this, SelectTestType.class);
                    action.putExtra("TypeOneArr", type_one.toString());
                    action.putExtra("loginUrl", login_link);
                    action.putExtra("rUrl", r_url);
                    action.putExtra("type_one", type_one.toString());
                    action.putExtra("is_omr", this.getIntent().getStringExtra("is_omr"));
                    action.putExtra("is_ocr", is_ocr + "");
                    action.putExtra("omr_sheet", takeTestText.getText().toString() + "");
                    startActivity(action);
                    finish();
                } else if (is_practice == 1) {
                    // The practice route does not finish, so pressing back returns to the cards.
                    startActivity(new Intent(this, InstructionPTE.class).putExtra("data", "" + type_one)
                            .putExtra("test_id", type_one.has("test_id") ? type_one.getString("test_id") : barcodeId));
                } else if (type_one.getInt("handle") == 1) {
                    if (type_one.getInt("ttakenid") <= 0) {
                        Intent instruction = new Intent(this, TestInfo.class);
                        instruction.putExtra("test_id", type_one.getString("testid"));
                        instruction.putExtra("lang", 1);
                        instruction.putExtra("isMock", type_one.getString("isMock"));
                        instruction.putExtra("main_cat_id", type_one.getString("category_id"));
                        // TestInfo is opened with language 1 and the category fields; getString
                        // throws if isMock, category_id or cat_name is missing.
                        instruction.putExtra("no_entry_in_database", true);
                        instruction.putExtra("main_cat_name", type_one.getString("cat_name"));
                        startActivity(instruction);
                        finish();
                    }
                } else {
                    // Fallback route: a web page titled with s_name. analysis_link defaults to an
                    // empty string and is_header to 0 when absent.
                    Intent instruction = new Intent(this, WebLinkNew.class);
                    instruction.putExtra("header_text", type_one.getString("s_name"));
                    String analysis_link = "";
                    if (type_one.has("analysis_link")) {
                        analysis_link = type_one.getString("analysis_link");
                    }
                    instruction.putExtra("link", analysis_link);
                    int is_header;
                    if (type_one.has("is_header")) {
                        is_header = type_one.getInt("is_header");
                    } else {
                        is_header = 0;
                    }
                    instruction.putExtra("is_header", is_header);
                    startActivity(instruction);
                    finish();
                }
            }else {
                // Inactive entry: only the server's disabled_message is shown, and no screen
                // opens.
                CommonUtilities.showSnack(parent, type_one.getString("disabled_message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which view the reply produces before any JSON is parsed: offline without an error
     * flag, then an empty body, then the parsed reply.
     */
    @Override
    public void getWebResponse(final String result, CommonUtilities.SERVICE_TYPE type, boolean error) {
        CommonUtilities.hideLoading(customProcessing);
        // No error flag yet no network means the connection dropped mid-request, so the no-network
        // retry image is shown.
        if(!error&&!CommonUtilities._isNetworkAvailable(this)&&type== CommonUtilities.SERVICE_TYPE.BARCODE_BOOK){
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
        }else if(result.isEmpty()&&type== CommonUtilities.SERVICE_TYPE.BARCODE_BOOK){
            noItemTxt.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(CommonUtilities.checkErrorMessage(result));
        } else {
            // requireNonNull makes a null type throw here. Only BARCODE_BOOK is handled; other
            // service types are ignored.
            switch (Objects.requireNonNull(type)) {
                case BARCODE_BOOK:
                    try {
                        // Parsed up front so a malformed body goes to the JSONException branch,
                        // and so the error flag can be read when checkSuccess fails.
                        JSONObject json = new JSONObject(result);
                        if (CommonUtilities.checkSuccess(result)) {
                            setResult(result);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Link1", result);
                        } else {
                            // error 1 puts the message on errorMessage but does not make it
                            // visible. Otherwise the message goes into noItemTxt and visibility is
                            // left unchanged.
                            if (json.has("error") && json.getInt("error") == 1) {
                                noItemTxt.setVisibility(View.GONE);
                                contentLayer.setVisibility(View.GONE);
                                errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                            }else {
                                noItemTxt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                            }
                            // Every unsuccessful reply ends in a dialog whose OK button closes it
                            // and finishes the activity.
                            CommonUtilities.showDialog(this, "", CommonUtilities.checkErrorMessage(result), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.hideDialog();
                                    finish();
                                }
                            }, null, 0, "OK", "", 0);
                        }
                    } catch (JSONException e) {
                        // Only this branch sends an error report, carrying the service type, the
                        // request's formBody, the raw reply and the exception.
                        noItemTxt.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, formBody, result, e);
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    } catch (Exception e) {
                        // Other exceptions, including the null-type case, show the same error view
                        // but send no report.
                        noItemTxt.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                        e.printStackTrace();
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    }
                    break;

            }
        }
    }
}
