/*
 * Shows the list of tests for a category, exam level and sub-category passed in the launching
 * Intent. onCreate wires the views and a single adapter, and each onResume clears the adapter's
 * shared static data and posts a form request to the test_list endpoint. The reply comes back
 * through getWebResponse, which hands non-empty text to setResult; setResult turns each JSON entry
 * into a TestListModel and appends it to the adapter. The same no_network image is a retry button
 * that re-runs the request.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.adapter.TestListAdapterNew;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.TestListModel;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tests extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    /**
     * Visible only when there is data or a request is under way; swapped with no_network or
     * no_test otherwise.
     */
    RecyclerView test_list;
    ImageView no_network;
    TextView no_test;
    TestListAdapterNew adapter;
    /**
     * Scratch holders reused while parsing the reply in setResult; they hold the last parsed entry
     * afterwards and are not read elsewhere here.
     */
    TestListModel thandler = null;
    JSONArray tlistArr;
    JSONObject tlistObj;
    private Dialog customProcessing;
    public RelativeLayout tests_page;
    ProgressBar loader;
    DBHelper dbHelper;

    /**
     * Sets a Constants flag to false on each creation, then builds the toolbar and list; every
     * step after the action-bar check runs only when setSupportActionBar produced an action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.GRERMATISMOCK=false;
        setContentView(R.layout.tests_under_subtopics);
        customProcessing = new Dialog(this);
        tests_page = findViewById(R.id.tests_page);
        Toolbar toolbar_back = findViewById(R.id.actionbar_header);
        setSupportActionBar(toolbar_back);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = CommonUtilities.getDBObject(Tests.this);
        loader = (ProgressBar) findViewById(R.id.load_more_data);
        loader.setVisibility(View.GONE);
        (no_network = findViewById(R.id.no_network)).setOnClickListener(this);
        toolbar_back.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // The back arrow drawable is tinted white with SRC_ATOP so it matches the title colour; a
        // null drawable keeps the default indicator.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        if (upArrow != null) {
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        test_list = findViewById(R.id.testlists);
        no_test = findViewById(R.id.no_tests);
        setTitle(getIntent().getStringExtra("test_name")); // page title
        adapter = new TestListAdapterNew(Tests.this);
        test_list.setAdapter(adapter);
        test_list.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Opens the given package's launch Intent when the package manager returns one; with no launch
     * Intent it opens a Play Store details page for a fixed app id instead of the requested
     * package.
     */
    protected void launchApp(String packageName) {
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(packageName);

        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException err) {
                Toast.makeText(getApplicationContext(), "App not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.TCYonline.android.TCY_K12")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.TCYonline.android.TCY_K12")));
            }

        }
    }

    /**
     * Runs on first show and on every return to this screen, so the list is always refetched
     * rather than kept from the previous visit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TCYClassrooms.getmInstance().trackScreenView("Exam Level Subcats Fragment");
        if (adapter != null) {
            // data is a static list on the adapter class, shared by every adapter instance, so it
            // is emptied before the new request fills it.
            TestListAdapterNew.data.clear();
        }
        getTestList();
    }

    /**
     * Builds the form with user_id from shared preferences and ids from the Intent extras;
     * ischallenge is sent as the text "true" or "false", defaulting to false when the extra is
     * absent.
     */
    private void getTestList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", SharedPrefManager.getPrefVal(Tests.this, "user_id"));
        builder.add("category_id", getIntent().getStringExtra("category_id"));
        builder.add("exam_level_id", getIntent().getStringExtra("exam_level_id"));
        builder.add("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
        builder.add("ischallenge", getIntent().getBooleanExtra("ischallenge", false) + "");
        builder.add("prod_id", getIntent().getStringExtra("product_id"));

        if (NetworkStatus.getInstance(Tests.this).isConnectedToInternet()) {
            CallAddr obj = new CallAddr(Tests.this, CommonUtilities.getDomainOneUrl(Tests.this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", builder, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
            no_network.setVisibility(View.GONE);
            test_list.setVisibility(View.VISIBLE);
            // The loading dialog is shown before execute so it covers the whole call;
            // getWebResponse hides it when the TEST_LIST reply arrives.
            CommonUtilities.showLoading(customProcessing, Tests.this, obj, "Loading..", false, false);
            obj.execute();
        } else {
            // Offline with items already listed, only a no-network notice is shown on the page and
            // the list stays; offline with nothing listed, the retry image replaces both the list
            // and the empty message.
            if (TestListAdapterNew.data.size() > 0) {
                CommonUtilities.noNetwork(tests_page);
            } else {
                no_network.setVisibility(View.VISIBLE);
                test_list.setVisibility(View.GONE);
                no_test.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both branches run the default back handling and the same slide animation; while the adapter
     * reports a download in progress, delEntries is also called after the back step.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.downloading) {
            super.onBackPressed();
            adapter.delEntries();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(Tests.this, B2bDashboard.class);
                // CLEAR_TOP with NEW_TASK brings the dashboard forward and drops the activities
                // above it on that task, instead of stacking a second dashboard.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                // The toolbar up arrow reuses onBackPressed so it gets the same download cleanup
                // and animation as the hardware back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccessful) {
        // The dialog is hidden before any check, so it also closes for replies whose service type
        // is not TEST_LIST.
        CommonUtilities.hideLoading(customProcessing);
        if (service_type == CommonUtilities.SERVICE_TYPE.TEST_LIST) {
            // An empty body is treated as a failed call and shown as a generic message instead of
            // being parsed.
            if (result.isEmpty()) {
                no_test.setVisibility(View.VISIBLE);
                no_test.setText("Something went wrong. Please try later");
                test_list.setVisibility(View.GONE);

            } else {
                setResult(result, service_type);
            }

        }

    }

    /**
     * A success of 0 shows the server's message, rendered as HTML, in place of the list. Otherwise
     * the list is rebuilt from test_list. Keys read with getString or getInt are required: a
     * missing one throws JSONException, which stops the loop, keeps the entries added so far and
     * sends an error report with the raw reply.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE service_type) {
        try {
            JSONObject object = new JSONObject(result);

            if (object.getInt("success") == 0) {
                no_test.setText(Html.fromHtml(object.getString("message")));
                test_list.setVisibility(View.GONE);
                no_test.setVisibility(View.VISIBLE);
            } else {
                tlistArr = object.getJSONArray("test_list");
                test_list.setVisibility(View.VISIBLE);
                no_test.setVisibility(View.GONE);
                TestListAdapterNew.data.clear();

                for (int i = 0; i < tlistArr.length(); i++) {
                    thandler = new TestListModel();
                    tlistObj = tlistArr.getJSONObject(i);
                    if (tlistObj.has("test_taken_id")) {
                        thandler.setTest_taken_id(tlistObj.getString("test_taken_id"));
                    }
                    thandler.setTestId(tlistObj.getString("id"));
                    // test_type, test_taken_id, challenge_id, is_header and analysis_link are
                    // optional; absent ones fall back to "", 0 or the model's default.
                    thandler.setTest_type(tlistObj.has("test_type") ? tlistObj.getString("test_type") : "");
                    thandler.setQ_ids(tlistObj.getString("q_ids"));
                    thandler.setTestName(tlistObj.getString("name"));
                    thandler.setUnlocked(tlistObj.getInt("unlocked"));
                    thandler.setTotalTime(tlistObj.getInt("total_time"));
                    thandler.setIsMock(tlistObj.getInt("isMock"));
                    thandler.setLanguage(tlistObj.getInt("lang"));
                    thandler.setTestDate(tlistObj.getString("date"));
                    thandler.setSectionCount(tlistObj.getInt("section_cnt"));
                    thandler.setPlayAsChallenge(tlistObj.getInt("play_as_challange"));
                    // Every entry starts with no progress bar, not downloaded and progress 0; the
                    // adapter changes these as a download runs.
                    thandler.setProcessBarViisibility(false);
                    thandler.setDataDownloaded(false);
                    thandler.setOnlineOfflineMode(tlistObj.getString("offline_online"));
                    // "1": no link, the test is taken directly; otherwise it has a download link
                    if (tlistObj.getString("offline_online").equals("1")) {
                        thandler.setLink("");
                        thandler.setActionBtnText("Take Test");
                    } else {
                        thandler.setLink(tlistObj.getString("link"));
                        thandler.setActionBtnText("Download");
                    }
                    thandler.setProgress(0);
                    if (tlistObj.has("challenge_id")) {
                        thandler.setChallenge_id(tlistObj.getString("challenge_id"));
                    }
                    thandler.setAttempted(tlistObj.getInt("attempted"));
                    thandler.setTotalQuestions(tlistObj.getInt("num_ques"));
                    thandler.setHandle(tlistObj.getInt("handle"));
                    thandler.setIs_header(tlistObj.has("is_header") ? tlistObj.getInt("is_header") : 0);
                    thandler.setAnalysis_link(tlistObj.has("analysis_link") ? tlistObj.getString("analysis_link") : "");

                    // Attempted tests show the action button and hide download. For an unattempted
                    // test, a stored test_json row for this test id and user shows the action
                    // button and leaves download visibility at the model default; with no row,
                    // download is hidden. For example, attempted 0 with 2 matching rows gives a
                    // visible action button.
                    if (tlistObj.getInt("attempted") == 1) {
                        thandler.setAction_btn_visibility(true);
                        thandler.setDownloadVisibility(false);
                    } else {
                        thandler.setAction_btn_visibility(false);
                        // sqlEscapeString wraps each value as a quoted SQL literal, so an id
                        // containing a quote stays a plain value in the WHERE clause.
                        if (dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(tlistObj.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(Tests.this, "user_id")))) > 0) {
                            thandler.setAction_btn_visibility(true);
                        } else {
                            thandler.setDownloadVisibility(false);
                        }
                    }
                    adapter.addItem(thandler);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(Tests.this, service_type, result, e);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            getTestList();
        }
    }
}
