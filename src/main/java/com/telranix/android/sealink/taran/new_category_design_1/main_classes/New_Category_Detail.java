/*
 * Shows one test category's exam levels, their sub-categories, each sub-category's topic tests,
 * the level's free tests and a scheduled-test link, and routes taps on those rows to tests,
 * analyses, web pages or files. Every list is read from per-user, per-category rows in DBHelper by
 * the notify_ methods. When a row is missing, executeQuery fetches it behind a loading dialog, and
 * getWebResponse stores the reply through the offline_ storers and re-renders. When a row exists,
 * executeQueryBackground refreshes it silently, stores it through the _OFFLINE storers and redraws
 * the current selection. The fields exam_level_id, sub_id, serviceType and onCreate carry the
 * current selection and load phase between these paths, and one CallAddr at a time is kept in
 * service.
 */
package com.telranix.android.sealink.taran.new_category_design_1.main_classes;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.backgroundservices.DownloadFileService;
import com.telranix.android.sealink.classes.Scheduled_Test;
import com.telranix.android.sealink.classes.SearchTests;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.fragments.ExamLevelsSubCatFragment;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.new_category_design_1.adapter.New_CategoryExamLevelAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.adapter.New_CategoryPlanPricingAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.adapter.New_CategoryTestListAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.adapter.New_SubCatAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_ExamLevelHandler;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_SubCatHandler;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_TopicTestHandler;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_Category_Detail extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, New_CategoryExamLevelAdapter.OnSubCatItemClickListener, New_CategoryPlanPricingAdapter.OnPlanPricingClickListener, New_SubCatAdapter.OnSubCatClickListener, New_CategoryTestListAdapter.OnTestListItemClickListener {
    /**
     * Request kinds passed to executeQuery and executeQueryBackground and remembered in
     * serviceType. EXAM_LEVEL_SERVICE is also used as the view type value (1) given to free-test
     * rows in notify_FREE_TEST.
     */
    public static final int EXAM_LEVEL_SERVICE = 1;
    public static final int EXAM_SUB_LEVEL_SERVICE = 3;
    public static final int EXAM_LEVEL_TOPIC_SERVICE = 4;
    public static final int FREE_TEST_SERVICE = 5;
    private Toolbar toolbar;
    private TextView tvCategoryText;
    private TextView tvRating;
    private TextView tvHomeIc;
    private TextView tvSearchBar;
    private RecyclerView mainCatRecyclerView;
    private RecyclerView planPricingRecyclerView;
    private RecyclerView vTopicListRecyclerView;
    private LinearLayout vFreeTestHeading;
    private TextView schdule_test_label;
    private RecyclerView freeTestRecyclerView;
    private ConstraintLayout vFeaturedTestHeading;
    private RecyclerView featuredTestSubCatRecyclerView;
    private New_CategoryExamLevelAdapter new_categoryExamLevelAdapter;
    New_CategoryPlanPricingAdapter new_categoryPlanPricingAdapter;
    private New_SubCatAdapter new_subCatAdapter;
    private New_CategoryTestListAdapter new_categoryTestListAdapter;
    /**
     * The single request in flight. Both executeQuery and executeQueryBackground cancel it before
     * starting another, and onPause cancels it too, so an earlier reply cannot overwrite a later
     * selection.
     */
    private CallAddr service;
    /**
     * Rebuilt from scratch for every request, so parameters from one request never leak into the
     * next.
     */
    private FormBody.Builder body;
    private Dialog customProcessing;
    /**
     * Taken from the intent. Together with the user_id preference, categoryId keys every cached
     * row read or written here.
     */
    private String categoryName;
    private String categoryId;
    private DBHelper dbhelper;
    /**
     * Starts true, so a cache hit in notify_EXAM_LEVEL_SERVICE also starts a background refresh.
     * It is set to false when the level cache is empty. The foreground fetch then stores the reply
     * and calls notify_EXAM_LEVEL_SERVICE again, and with the flag off that second render does not
     * fire a redundant background request. Background replies call update_EXAM_LEVEL_SERVICE
     * rather than notify_EXAM_LEVEL_SERVICE, so they never loop back here.
     */
    private boolean EXAM_LEVEL_SERVICE_BACKGROUNT_TRIGER = true;
    /**
     * Kind of the last request made or chosen; the Retry button in showAlert repeats executeQuery
     * with this value.
     */
    private int serviceType = EXAM_LEVEL_SERVICE;
    /**
     * Current selection. It is seeded from the intent, replaced by the first level or sub-category
     * when those lists render, and changed by clicks. The executeQuery variants read these fields
     * instead of taking them as arguments.
     */
    private String exam_level_id;
    private String sub_id;
    /**
     * True from onCreate until a level reply succeeds, and set again before opening an analysis.
     * While true, onResume takes the first-load path through notify_EXAM_LEVEL_SERVICE instead of
     * refreshing the current sub-category.
     */
    private boolean onCreate = true;
    /**
     * Cached schedule JSON for the current level and sub-category, filled by notify_SCHDULE_TOPIC
     * and handed to the Scheduled_Test dialog when the label is tapped.
     */
    private String schdule_topic_list;
    private New_CategoryTestListAdapter new_category_free_TestListAdapter;
    /**
     * Fragment declared in the layout; notify_EXAM_LEVEL_TOPIC_SERVICE calls it without a null
     * check, so the layout has to contain R.id.exam_level_products.
     */
    private ExamLevelsSubCatFragment examLevelProducts;
    /** The exam level and sub-category whose products were last asked for: the topics re-render on each refresh. */
    private String productsOf;
    /**
     * From the intent's "notification" extra. When true, the intent's exam level and sub-category
     * are kept instead of being replaced by the first list entries, each resume re-renders from
     * cache, and Back leads to the dashboard.
     */
    private boolean isnotifaction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first load so the onResume that follows renders from the cache instead of
        // treating this as a return to the screen.
        onCreate = true;
        setContentView(R.layout.new_activity_category_detail);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent status flag cleared, hence both flag changes before the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.new_dashbord_blue));
        dbhelper = new DBHelper(this);
        customProcessing = new Dialog(this);
        // Order matters: views must be found before anything touches them, and the intent must be
        // read before setToolbar (which shows categoryName) and before the exam-level adapter,
        // which is built with isnotifaction and exam_level_id. No data is loaded here; the first
        // render happens in onResume.
        find_view_ids();
        get_My_Intent_data();
        setToolbar();
        set_schdule_test_label();

        /**
         * ExamLevel RecyclerView Setting
         */
        new_categoryExamLevelAdapter = new New_CategoryExamLevelAdapter(isnotifaction, exam_level_id);
        mainCatRecyclerView.setAdapter(new_categoryExamLevelAdapter);
        mainCatRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mainCatRecyclerView.setHasFixedSize(true);
        new_categoryExamLevelAdapter.setClickListener(this);

        /**
         * Plan Pricing RecyclerView Setting
         */
        new_categoryPlanPricingAdapter = new New_CategoryPlanPricingAdapter();
        planPricingRecyclerView.setAdapter(new_categoryPlanPricingAdapter);
        planPricingRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        new_categoryPlanPricingAdapter.setClickListener(this);

        /**
         * Featured Test SubCat RecyclerView Setting
         */
        new_subCatAdapter = new New_SubCatAdapter();
        featuredTestSubCatRecyclerView.setAdapter(new_subCatAdapter);
        featuredTestSubCatRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        new_subCatAdapter.setClickListener(this);

        /**
         * Topic List RecyclerView Setting
         */
        new_categoryTestListAdapter = new New_CategoryTestListAdapter();
        vTopicListRecyclerView.setAdapter(new_categoryTestListAdapter);
        vTopicListRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        new_categoryTestListAdapter.setClickListener(this);

        /**
         * Free Test List RecyclerView Setting
         */
        new_category_free_TestListAdapter = new New_CategoryTestListAdapter();
        freeTestRecyclerView.setAdapter(new_category_free_TestListAdapter);
        freeTestRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        new_category_free_TestListAdapter.setClickListener(this);
        // Search, home and schedule-label taps all go to onClick below.
        set_Click_ClickListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raised on every resume and lowered in onDestroy, or on a test tap when that test has
        // already been taken or analysed.
        SharedPrefManager.setBooleanPrefVal(getApplicationContext(), "show_online_test", true);
        // Launched from a notification: each resume redraws the level list from cache, which keeps
        // the intent's exam level, and then redraws free tests if their heading is already shown.
        if (isnotifaction) {
            onCreate = true;
            Log.e(" CategoryDetail", "onResume type = " + serviceType + " exam_level_id = " + exam_level_id + " sub_id = " + sub_id);
            // The work is posted to a main-looper Handler, so it runs after onResume returns
            // instead of inside it.
            Message m = new Message();
            Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    notify_EXAM_LEVEL_SERVICE();
                    // Free tests come from the free_tests column of the cached sub-level row, and
                    // are redrawn only when that section was already visible.
                    if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
                        Log.e("CategoryDetail", "notify_FREE_TEST with  exam_level_id=" + exam_level_id);
                        Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id);
                        String jsonString = c.getString(c.getColumnIndex("free_tests"));
                        notify_FREE_TEST(exam_level_id, jsonString);
                    }

                    if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
                        Log.e("CategoryDetail", "notify_FREE_TEST with  exam_level_id=" + exam_level_id);
                        Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id);
                        String jsonString = c.getString(c.getColumnIndex("free_tests"));
                        notify_FREE_TEST(exam_level_id, jsonString);
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, "sadsdas", exam_level_id + " " + sub_id);
                    return true;
                }
            });
            handler.sendMessage(m);
        } else {
            // A return to the screen (not the first load) with a sub-category chosen: topics and
            // free tests are redrawn from cache, and the sub-level data is refreshed in the
            // background.
            if (!onCreate) {
                if (sub_id != null) {
                    Log.e(" CategoryDetail", "onResume type = " + serviceType + " exam_level_id = " + exam_level_id + " sub_id = " + sub_id);
                    Message m = new Message();
                    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(@NonNull Message msg) {
                            notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, sub_id);
                            if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
                                Log.e("CategoryDetail", "notify_FREE_TEST with  exam_level_id=" + exam_level_id);
                                Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id);
                                String jsonString = c.getString(c.getColumnIndex("free_tests"));
                                notify_FREE_TEST(exam_level_id, jsonString);
                            }


                            // The background sub-level reply stores fresh data and then redraws
                            // the topics again for the same level and sub-category.
                            if (exam_level_id != null && sub_id != null)
                                executeQueryBackground(EXAM_SUB_LEVEL_SERVICE);

                            notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, sub_id);

                            if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
                                Log.e("CategoryDetail", "notify_FREE_TEST with  exam_level_id=" + exam_level_id);
                                Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id);
                                String jsonString = c.getString(c.getColumnIndex("free_tests"));
                                notify_FREE_TEST(exam_level_id, jsonString);
                            }
                            return true;
                        }
                    });
                    handler.sendMessage(m);
                }


            }

            // A level is chosen but has no sub-category (sub_id stays null only when that level's
            // cached sub-category list was empty), so the sub-level data is fetched in the
            // foreground.
            if (!onCreate && sub_id == null && exam_level_id != null) {
                serviceType = EXAM_SUB_LEVEL_SERVICE;
                executeQuery(EXAM_SUB_LEVEL_SERVICE);
            } else {
                // First load: render the levels from cache, which fetches them instead when
                // nothing is cached.
                if (onCreate)
                    notify_EXAM_LEVEL_SERVICE();
                else
                    onCreate = false;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the request in flight when the screen goes to the background; the cache still
        // holds the last stored data for the next resume.
        if (service != null) {
            service.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lowers the flag raised in onResume.
        SharedPrefManager.setBooleanPrefVal(getApplicationContext(), "show_online_test", false);

    }

    private void set_schdule_test_label() {
        // The featured-test string resource contains HTML markup, so it is rendered through
        // Html.fromHtml.
        schdule_test_label.setText(Html.fromHtml(getString(R.string.featured_test)));
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // Throws if no action bar is present; setSupportActionBar just installed one from the
        // toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tvCategoryText.setText(categoryName);
    }

    /**
     * A null or empty rating hides the view. Otherwise a coloured star glyph is put before the
     * text, so "4.5" shows as a star followed by 4.5.
     */
    private void setRatingString(String ratingText) {
        if (!TextUtils.isEmpty(ratingText)) {
            tvRating.setVisibility(View.VISIBLE);
            tvRating.setText(Html.fromHtml("<span style=\"color:#ffc600\">&#x2605;</span> " + ratingText));
        } else {
            tvRating.setVisibility(View.GONE);
        }
    }

    private void find_view_ids() {
        toolbar = findViewById(R.id.toolbar);
        tvCategoryText = findViewById(R.id.tv_category_text);
        tvRating = findViewById(R.id.tv_rating);
        tvHomeIc = findViewById(R.id.tv_home_ic);
        tvSearchBar = findViewById(R.id.tv_search_bar);
        mainCatRecyclerView = findViewById(R.id.main_cat_recycler_view);
        planPricingRecyclerView = findViewById(R.id.plan_pricing_recycler_view);
        vFreeTestHeading = findViewById(R.id.v_free_test_heading);
        freeTestRecyclerView = findViewById(R.id.free_test_recycler_view);
        vFeaturedTestHeading = findViewById(R.id.v_featured_test_heading);
        featuredTestSubCatRecyclerView = findViewById(R.id.featured_test_sub_cat_recycler_view);
        vTopicListRecyclerView = findViewById(R.id.v_topic_list_recycler_view);
        schdule_test_label = findViewById(R.id.schdule_test_label);
        // Looked up in the support fragment manager because the fragment is declared in the layout
        // rather than added by code.
        examLevelProducts = (ExamLevelsSubCatFragment) getSupportFragmentManager().findFragmentById(R.id.exam_level_products);
    }

    private void get_My_Intent_data() {
        categoryName = getIntent().getStringExtra("cat_name");
        categoryId = getIntent().getStringExtra("cat_id");

        // The exam level and sub-category extras are stored in shared preferences under the same
        // keys as well as in the fields below; either may be absent from the intent.
        SharedPrefManager.setPrefVal(this, "exam_level_id", getIntent().getStringExtra("exam_level_id"));
        SharedPrefManager.setPrefVal(this, "subcategory", getIntent().getStringExtra("subcategory"));

        exam_level_id = getIntent().getStringExtra("exam_level_id");
        sub_id = getIntent().getStringExtra("subcategory");
        // Defaults to false for ordinary launches.
        isnotifaction = getIntent().getBooleanExtra("notification", false);
    }

    private void set_Click_ClickListener() {
        tvSearchBar.setOnClickListener(this);
        tvHomeIc.setOnClickListener(this);
        schdule_test_label.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        int id = item.getItemId();
        // The toolbar's Up arrow goes through onBackPressed, so a notification launch also returns
        // to the dashboard from here.
        if (id == android.R.id.home) {
            this.onBackPressed();
            returnVal = true;
        }
        return returnVal || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, Back starts the dashboard with CLEAR_TOP, which brings an
        // existing dashboard forward and drops screens above it, and then finishes this screen.
        if (isnotifaction) {
            Intent intent = new Intent(this, B2bDashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_bar:
                // Opens search with an empty key, restricted to this category.
                startActivity(new Intent(this, SearchTests.class).putExtra("ischallenge", false).putExtra("key", "").putExtra("main_cat_id", categoryId));
                this.overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
                break;
            case R.id.tv_home_ic:
                Intent i = new Intent(this, B2bDashboard.class);
                // NEW_TASK together with CLEAR_TASK replaces the whole task with a fresh
                // dashboard.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.schdule_test_label:
                // Shows the schedule JSON last loaded by notify_SCHDULE_TOPIC; the label is only
                // visible when such a row was found.
                Scheduled_Test scheduled_test = new Scheduled_Test(schdule_topic_list);
                scheduled_test.show(getSupportFragmentManager(), "Scheduled Test");
                break;
        }
    }

    /**
     * Calls the category API for the given service type while showing the loading dialog.
     */
    private void executeQuery(int type) {
        Log.e("CategoryDetail", "executeQuery");
        // The dialog is shown before the network check. It is hidden either in the offline branch
        // below or at the end of getWebResponse.
        CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
        if (service != null)
            service.cancel(true);

        /**
         * Remembered so that the retry in showAlert repeats this request.
         */
        serviceType = type;

        // Without a connection no request is made; the alert's Retry repeats this same type once
        // the device is online.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", categoryId);
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // Levels and sub-levels use the same action; the sub-level request adds exam_level_id.
            // The topic request adds sub_id through string concatenation, so a null sub_id is sent
            // as the text "null".
            switch (type) {
                case EXAM_LEVEL_SERVICE:
                    service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level",
                            this.body, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_SERVICE, this);
                    break;
                case EXAM_SUB_LEVEL_SERVICE:
                    body.add("exam_level_id", exam_level_id);
                    service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level",
                            this.body, CommonUtilities.SERVICE_TYPE.EXAM_SUB_LEVEL_SERVICE, this);
                    break;
                case EXAM_LEVEL_TOPIC_SERVICE:
                    body.add("exam_level_id", exam_level_id);
                    body.add("sub_id", "" + sub_id);
                    service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level_topic",
                            this.body, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_TOPIC_SERVICE, this);
                    break;
            }
            // Replies arrive in this activity's getWebResponse, because the activity itself is
            // passed as the listener.
            service.execute();
        } else {
            CommonUtilities.hideLoading(customProcessing);
            showAlert(Constants.NO_NETWORK);
        }
    }

    /**
     * Refreshes the cached data from the server without showing the loading dialog.
     */
    private void executeQueryBackground(int type) {
        // Cancels the request in flight and hides any dialog it had shown, since a background
        // request never shows or hides one on its own.
        if (service != null) {
            service.cancel(true);
            CommonUtilities.hideLoading(customProcessing);
        }

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // These start empty and are filled by the switch below for the three known types.
            CommonUtilities.SERVICE_TYPE service_type = null;
            String url = "";
            body = new FormBody.Builder();
            body.add("category_id", categoryId);
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            switch (type) {
                case EXAM_LEVEL_SERVICE:
                    service_type = CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_SERVICE;
                    url = "/api/api_init.php?api=category_&action=get_exams_level";
                    break;
                case EXAM_SUB_LEVEL_SERVICE:
                    service_type = CommonUtilities.SERVICE_TYPE.EXAM_SUB_LEVEL_SERVICE;
                    body.add("exam_level_id", exam_level_id);
                    url = "/api/api_init.php?api=category_&action=get_exams_level";
                    break;
                case EXAM_LEVEL_TOPIC_SERVICE:
                    service_type = CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_TOPIC_SERVICE;
                    body.add("exam_level_id", exam_level_id);
                    body.add("sub_id", "" + sub_id);
                    url = "/api/api_init.php?api=category_&action=get_exams_level_topic";
                    break;
            }
            Log.e("CategoryDetail", "executeQueryBackground" +
                    " type = " + type +
                    " exam_level_id = " + exam_level_id +
                    " sub_id = " + sub_id +
                    " service_type= " + service_type);

            // Replies go to this anonymous listener instead of getWebResponse. They are stored
            // with the _OFFLINE storers, which never render, and then only the current selection
            // is redrawn.
            service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + url,
                    this.body, service_type, new OnWebServiceResult() {
                @Override
                public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean success) {
                    switch (type) {
                        // A full level reply also carries every level's sub-categories, topics and
                        // schedules, and storing it updates all of them. update_EXAM_LEVEL_SERVICE
                        // then redraws topics and free tests, not the level list itself.
                        case EXAM_LEVEL_SERVICE:
                            try {
                                JSONObject return_response = new JSONObject(result);
                                if (return_response.getInt("success") == 1) {
                                    offline_EXAM_LEVEL_SERVICE_OFFLINE(result);
                                    // A successful level load ends the first-load phase, as in
                                    // getWebResponse.
                                    onCreate = false;
                                    // The raw reply is handed to DBHelper together with the user
                                    // and category.
                                    dbhelper.get_IS_ANALYSIS_data(SharedPrefManager.getPrefVal(getApplicationContext(),
                                            "user_id"), categoryId, result);
                                    update_EXAM_LEVEL_SERVICE();
                                } else {
                                    // A failure reply hides the level and plan rows and shows the
                                    // server's message with Retry.
                                    mainCatRecyclerView.setVisibility(View.GONE);
                                    planPricingRecyclerView.setVisibility(View.GONE);
                                    showAlert(return_response.getString("message"));
                                }
                            } catch (JSONException e) {
                                showAlert("Something went wrong.");
                            }
                            break;
                        case EXAM_SUB_LEVEL_SERVICE:
                            // An empty reply is ignored, and the cached view stays as it is.
                            if (!result.isEmpty()) {
                                try {
                                    JSONObject return_response = new JSONObject(result);
                                    if (return_response.getInt("success") == 1) {
                                        // The level id is taken from the reply; missing sub_cat or
                                        // free_tests are stored as empty strings.
                                        offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE(return_response.getString("exam_level_id"),
                                                return_response.has("sub_cat") ? return_response.getString("sub_cat") : "",
                                                return_response.has("free_tests") ? return_response.getString("free_tests") : "");
                                        dbhelper.get_IS_ANALYSIS_data(SharedPrefManager.getPrefVal(getApplicationContext(),
                                                "user_id"), categoryId, result);
                                        // The redraw uses the exam_level_id and sub_id fields,
                                        // which hold the selection that was current when the reply
                                        // arrived, not ids from the reply.
                                        notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, sub_id);

                                        // Free tests are redrawn only when the reply contains
                                        // them; otherwise the current free-test list stays.
                                        if (return_response.has("free_tests")) {
                                            notify_FREE_TEST(exam_level_id, return_response.getString("free_tests"));
                                        }
                                        update_EXAM_LEVEL_SERVICE();
                                    } else {
                                        showAlert(return_response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    showAlert("Something went wrong.");
                                }
                            }
                            break;
                        case EXAM_LEVEL_TOPIC_SERVICE:
                            if (!result.isEmpty()) {
                                try {
                                    JSONObject return_response = new JSONObject(result);
                                    if (return_response.getInt("success") == 1) {
                                        // The reply's id is used as the sub-category key when
                                        // storing. display_type, id and topic_list are required,
                                        // and a missing one lands in the JSONException alert.
                                        offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE(return_response.getString("display_type"),
                                                exam_level_id,
                                                return_response.getString("id"),
                                                return_response.getString("topic_list"));
                                        dbhelper.get_IS_ANALYSIS_data(SharedPrefManager.getPrefVal(getApplicationContext(),
                                                "user_id"), categoryId, result);
                                        notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, sub_id);
                                    } else {
                                        showAlert(return_response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    showAlert("Something went wrong.");
                                }
                            }
                            break;
                    }
                }
            });
            service.execute();
        } else {
            CommonUtilities.hideLoading(customProcessing);
            showAlert(Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean success) {
        // Handles foreground replies from executeQuery; each branch stores the reply and then
        // renders from the cache, so the screen always shows what was stored.
        switch (type) {
            case EXAM_LEVEL_SERVICE:
                try {
                    JSONObject return_response = new JSONObject(result);
                    if (return_response.getInt("success") == 1) {
                        // The first successful level load ends the first-load phase used by
                        // onResume.
                        onCreate = false;
                        offline_EXAM_LEVEL_SERVICE(result);
                    } else {
                        mainCatRecyclerView.setVisibility(View.GONE);
                        planPricingRecyclerView.setVisibility(View.GONE);
                        showAlert(return_response.getString("message"));
                    }
                } catch (JSONException e) {
                    showAlert("Something went wrong.");
                }
                break;
            case EXAM_SUB_LEVEL_SERVICE:
                // An empty reply skips storing and rendering, but the dialog is still hidden
                // below.
                if (!result.isEmpty()) {
                    try {
                        JSONObject return_response = new JSONObject(result);
                        if (return_response.getInt("success") == 1) {
                            offline_EXAM_SUB_LEVEL_SERVICE(return_response.getString("exam_level_id"),
                                    return_response.has("sub_cat") ? return_response.getString("sub_cat") : "",
                                    return_response.has("free_tests") ? return_response.getString("free_tests") : "");
                            // Renders through the exam_level_id field, which
                            // notify_EXAM_SUB_LEVEL_SERVICE set before issuing this request.
                            notify_EXAM_SUB_LEVEL_SERVICE(exam_level_id);
                        } else {
                            showAlert(return_response.getString("message"));
                        }
                    } catch (JSONException e) {
                        showAlert("Something went wrong.");
                    }
                }
                break;
            case EXAM_LEVEL_TOPIC_SERVICE:
                if (!result.isEmpty()) {
                    try {
                        JSONObject return_response = new JSONObject(result);
                        if (return_response.getInt("success") == 1) {
                            offline_EXAM_LEVEL_TOPIC_SERVICE(return_response.getString("display_type"),
                                    exam_level_id,
                                    return_response.getString("id"),
                                    return_response.getString("topic_list"));
                            // Renders with the sub-category id returned by the server rather than
                            // the field.
                            notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, return_response.getString("id"));
                        } else {
                            showAlert(return_response.getString("message"));
                        }
                    } catch (JSONException e) {
                        showAlert("Something went wrong.");
                    }
                }
                break;
        }
        // Runs for every branch, including JSON errors, so the loading dialog never outlives a
        // reply.
        CommonUtilities.hideLoading(customProcessing);
    }

    /**
     * Stores a full level reply and then renders it. Each level is reduced to its id, name and
     * Hindi name. Nested sub-category data is stored per level through
     * offline_EXAM_SUB_LEVEL_SERVICE, which in turn stores topics and schedules. The slim list is
     * saved with the rating as {"exam_level":[...],"rating":"4.2"}, the shape
     * notify_EXAM_LEVEL_SERVICE reads back.
     */
    private void offline_EXAM_LEVEL_SERVICE(String result) {
        Log.e("CategoryDetail", "offline_EXAM_LEVEL_SERVICE");
        try {
            JSONObject return_response = new JSONObject(result);
            if (return_response.getInt("success") == 1) {
                // Read with getString and then parsed, so exam_level is accepted whether the
                // server sends it as an array or as JSON text.
                JSONArray jsonArray = new JSONArray(return_response.getString("exam_level"));
                JSONArray exam_level = new JSONArray();
                JSONObject j;
                for (int i = 0; i < jsonArray.length(); i++) {
                    j = jsonArray.getJSONObject(i);
                    JSONObject json = new JSONObject();
                    json.put("exam_level_id", j.getString("exam_level_id"));
                    json.put("exam_level_name", j.getString("exam_level_name"));
                    json.put("exam_level_name_hindi", j.getString("exam_level_name_hindi"));
                    exam_level.put(json);

                    String sub_cat = j.has("sub_cat") ? j.getString("sub_cat") : "";
                    String free_test_tests = j.has("free_tests") ? j.getString("free_tests") : "";
                    // A level without sub_cat gets no sub-level row here, and its free_tests are
                    // dropped. notify_EXAM_SUB_LEVEL_SERVICE therefore fetches that level on
                    // demand later.
                    if (!sub_cat.isEmpty())
                        offline_EXAM_SUB_LEVEL_SERVICE(j.getString("exam_level_id"), sub_cat, free_test_tests);
                }
                JSONObject json2 = new JSONObject();
                json2.put("exam_level", exam_level);
                // A missing rating is stored as "", which setRatingString turns into a hidden
                // rating view.
                json2.put("rating", return_response.has("rating") ? return_response.getString("rating") : "");
                dbhelper.insert_data_EXAM_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, json2.toString());
                // Rendering follows storing, so the list is always drawn from the row just
                // written.
                notify_EXAM_LEVEL_SERVICE();
            } else {
                mainCatRecyclerView.setVisibility(View.GONE);
                planPricingRecyclerView.setVisibility(View.GONE);
                showAlert(return_response.getString("message"));
            }
        } catch (JSONException e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Same storage as offline_EXAM_LEVEL_SERVICE but without rendering; the background caller
     * chooses what to redraw afterwards.
     */
    private void offline_EXAM_LEVEL_SERVICE_OFFLINE(String result) {
        Log.e("CategoryDetail", "offline_EXAM_LEVEL_SERVICE_OFFLINE");
        try {

            JSONObject return_response = new JSONObject(result);
            if (return_response.getInt("success") == 1) {
                JSONArray jsonArray = new JSONArray(return_response.getString("exam_level"));
                JSONArray exam_level = new JSONArray();
                JSONObject j;
                for (int i = 0; i < jsonArray.length(); i++) {
                    j = jsonArray.getJSONObject(i);
                    JSONObject json = new JSONObject();
                    json.put("exam_level_id", j.getString("exam_level_id"));
                    json.put("exam_level_name", j.getString("exam_level_name"));
                    json.put("exam_level_name_hindi", j.getString("exam_level_name_hindi"));
                    exam_level.put(json);

                    String sub_cat = j.has("sub_cat") ? j.getString("sub_cat") : "";
                    String free_test_tests = j.has("free_tests") ? j.getString("free_tests") : "";
                    if (!sub_cat.isEmpty())
                        offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE(j.getString("exam_level_id"), sub_cat, free_test_tests);
                }
                JSONObject json2 = new JSONObject();
                json2.put("exam_level", exam_level);
                json2.put("rating", return_response.has("rating") ? return_response.getString("rating") : "");
                dbhelper.insert_data_EXAM_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, json2.toString());
            } else {
                mainCatRecyclerView.setVisibility(View.GONE);
                planPricingRecyclerView.setVisibility(View.GONE);
                showAlert(return_response.getString("message"));
            }
        } catch (JSONException e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Stores one level's sub-categories (sub_id, name, sub_cat_id and refer_id each) together with
     * its free-test JSON. A sub-category carrying topic_list also has its topics and schedule HTML
     * stored, and in that case display_type is required. Any exception shows the alert, and this
     * level's row is then not written, because the insert comes after the loop.
     */
    private void offline_EXAM_SUB_LEVEL_SERVICE(String exam_level_id, String sub_cat, String free_test_tests) {
        Log.e("CategoryDetail", "offline_EXAM_SUB_LEVEL_SERVICE with  exam_level_id=" + exam_level_id);

        try {
            if (!sub_cat.isEmpty()) {

                JSONArray sub_cat_array = new JSONArray();
                JSONArray jsonArray = new JSONArray(sub_cat);
                JSONObject j, json;
                for (int i = 0; i < jsonArray.length(); i++) {
                    j = jsonArray.getJSONObject(i);
                    json = new JSONObject();
                    json.put("sub_id", j.getString("sub_id"));
                    json.put("sub_cat_name", j.getString("sub_cat_name"));
                    json.put("sub_cat_id", j.getString("sub_cat_id"));
                    json.put("refer_id", j.getString("refer_id"));
                    sub_cat_array.put(json);


                    // Missing schedule HTML becomes "", which offline_SCHDULE_TOPIC_SERVICE skips.
                    String schdule_topic_list = j.has("schduleHtml") ? j.getString("schduleHtml") : "";
                    if (j.has("topic_list")) {
                        String topicJson = j.getString("topic_list");
                        offline_EXAM_LEVEL_TOPIC_SERVICE(j.getString("display_type"), exam_level_id, j.getString("sub_id"), topicJson);
                        offline_SCHDULE_TOPIC_SERVICE(exam_level_id, j.getString("sub_id"), schdule_topic_list);
                    }
                }
                // Stored as JSON text; notify_EXAM_SUB_LEVEL_SERVICE parses the json column back
                // into New_SubCatHandler rows.
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, sub_cat_array.toString(), free_test_tests);
            } else {
                // An empty sub_cat still writes a row with empty json.
                // notify_EXAM_SUB_LEVEL_SERVICE then finds a row and hides the featured section
                // instead of fetching again.
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, "", free_test_tests);
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Non-rendering twin of offline_EXAM_SUB_LEVEL_SERVICE for background replies; its nested
     * topics and schedules also use the _OFFLINE storers.
     */
    private void offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE(String exam_level_id, String sub_cat, String free_test_tests) {
        Log.e("CategoryDetail", "offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id);

        try {
            if (!sub_cat.isEmpty()) {
                JSONArray sub_cat_array = new JSONArray();
                JSONArray jsonArray = new JSONArray(sub_cat);
                JSONObject j, json;
                for (int i = 0; i < jsonArray.length(); i++) {
                    j = jsonArray.getJSONObject(i);
                    json = new JSONObject();
                    json.put("sub_id", j.getString("sub_id"));
                    json.put("sub_cat_name", j.getString("sub_cat_name"));
                    json.put("sub_cat_id", j.getString("sub_cat_id"));
                    json.put("refer_id", j.getString("refer_id"));
                    sub_cat_array.put(json);

                    String schdule_topic_list = j.has("schduleHtml") ? j.getString("schduleHtml") : "";
                    if (j.has("topic_list")) {
                        String topicJson = j.getString("topic_list");
                        offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE(j.getString("display_type"), exam_level_id, j.getString("sub_id"), topicJson);
                        offline_SCHDULE_TOPIC_SERVICE_OFFLINE(exam_level_id, j.getString("sub_id"), schdule_topic_list);
                    }

                }
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, sub_cat_array.toString(), free_test_tests);
            } else {
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, "", free_test_tests);
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Stores one sub-category's topics as {"display_type":..,"topic_list":[...]}. The jsonArray
     * parameter is JSON text, and empty text is stored as an empty value.
     */
    private void offline_EXAM_LEVEL_TOPIC_SERVICE(String display_type, String exam_level_id, String sub_id, String jsonArray) {
        Log.e("CategoryDetail", "offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        try {
            if (jsonArray.length() > 0) {
                JSONObject json = new JSONObject();
                json.put("display_type", display_type);
                // Re-parsed so the list is nested as a real array; notify_EXAM_LEVEL_TOPIC_SERVICE
                // reads it with getJSONArray, which rejects a plain string.
                json.put("topic_list", new JSONArray(jsonArray));
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, sub_id, json.toString());
            } else {
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, sub_id, "");
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Same storage as offline_EXAM_LEVEL_TOPIC_SERVICE, reached from the background path.
     */
    private void offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE(String display_type, String exam_level_id, String sub_id, String jsonArray) {
        Log.e("CategoryDetail", "offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        try {

            if (jsonArray.length() > 0) {
                JSONObject json = new JSONObject();
                json.put("display_type", display_type);
                json.put("topic_list", new JSONArray(jsonArray));
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, sub_id, json.toString());
            } else {
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, sub_id, "");
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Nothing is written for an empty value or the text "[]". notify_SCHDULE_TOPIC shows the label
     * only when a row exists for the level and sub-category.
     */
    private void offline_SCHDULE_TOPIC_SERVICE(String exam_level_id, String sub_id, String schdule_topic) {
        Log.e("CategoryDetail", "offline_SCHDULE_TOPIC_SERVICE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);

        if (!schdule_topic.isEmpty() && !schdule_topic.equals("[]")) {
            dbhelper.insert_data_SCHDULE_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this,
                    "user_id"), categoryId, exam_level_id, sub_id, schdule_topic);
        }
    }

    /**
     * Same rule as offline_SCHDULE_TOPIC_SERVICE, reached from the background path.
     */
    private void offline_SCHDULE_TOPIC_SERVICE_OFFLINE(String exam_level_id, String sub_id, String schdule_topic) {
        Log.e("CategoryDetail", "offline_SCHDULE_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);

        if (!schdule_topic.isEmpty() && !schdule_topic.equals("[]")) {
            dbhelper.insert_data_SCHDULE_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this,
                    "user_id"), categoryId, exam_level_id, sub_id, schdule_topic);
        }
    }

    /**
     * Renders the level list from the cached row, or fetches it in the foreground when no row
     * exists. On a hit it picks the level, draws the sub-level data for it synchronously, posts
     * the adapter update to the main looper and may start a background refresh.
     */
    private void notify_EXAM_LEVEL_SERVICE() {
        Log.e("CategoryDetail", "notify_EXAM_LEVEL_SERVICE");
        Cursor c = dbhelper.get_data_EXAM_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId);
        if (c.getCount() != 0) {
            try {
                // The row's json column has the shape written by offline_EXAM_LEVEL_SERVICE.
                JSONObject json = new JSONObject(c.getString(c.getColumnIndex("json")));
                JSONArray jsonArray = new JSONArray(json.getString("exam_level"));
                JSONObject j;
                ArrayList<New_ExamLevelHandler.ExamLevel> list = new ArrayList<>();
                New_ExamLevelHandler.ExamLevel list_i;
                for (int i = 0; i < jsonArray.length(); i++) {
                    j = jsonArray.getJSONObject(i);
                    list_i = new New_ExamLevelHandler.ExamLevel();
                    list_i.setExam_level_id(j.getString("exam_level_id"));
                    list_i.setExam_level_name(j.getString("exam_level_name"));
                    list_i.setExam_level_name_hindi(j.getString("exam_level_name_hindi"));
                    list.add(list_i);
                }

                New_ExamLevelHandler new_examLevelHandler = new New_ExamLevelHandler();
                new_examLevelHandler.setRating(json.has("rating") ? json.getString("rating") : "");
                new_examLevelHandler.setExam_level(list);
                setRatingString(new_examLevelHandler.getRating());

                // An empty level list just hides the row. Otherwise an ordinary launch always
                // selects the first level, while a notification launch keeps the level from the
                // intent.
                if (new_examLevelHandler.getExam_level().size() > 0) {
                    if (!isnotifaction)
                        exam_level_id = new_examLevelHandler.getExam_level().get(0).getExam_level_id();
                    // Copied into a local so the anonymous Handler callback can capture it; Java
                    // only lets anonymous classes capture effectively final locals.
                    String finalExam_level_id = exam_level_id;

                    Message m = new Message();
                    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(@NonNull Message msg) {
                            new_categoryExamLevelAdapter.add(new_examLevelHandler.getExam_level(), isnotifaction, finalExam_level_id);
                            mainCatRecyclerView.setVisibility(View.VISIBLE);
                            mainCatRecyclerView.removeAllViews();
                            new_categoryExamLevelAdapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                    handler.sendMessage(m);
                    // Called right away, so the sub-categories and topics may render before the
                    // posted level-list update runs.
                    notify_EXAM_SUB_LEVEL_SERVICE(finalExam_level_id);

                    if (EXAM_LEVEL_SERVICE_BACKGROUNT_TRIGER) {
                        executeQueryBackground(EXAM_LEVEL_SERVICE);
                    }
                } else {
                    mainCatRecyclerView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                showAlert("Something went wrong.");
            }
        } else {
            // No cached levels: turn off the background refresh so the render after this fetch
            // does not request the same data again.
            EXAM_LEVEL_SERVICE_BACKGROUNT_TRIGER = false;
            executeQuery(EXAM_LEVEL_SERVICE);
        }
    }

    /**
     * Redraws topics and free tests for the current selection after a background reply has stored
     * fresh data; the level and sub-category lists are left as drawn.
     */
    private void update_EXAM_LEVEL_SERVICE() {
        Log.e("CategoryDetail", "update_EXAM_LEVEL_SERVICE");
        notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, sub_id);

        // Free tests are redrawn only if their section is already showing, and they are re-read
        // from the cached sub-level row.
        if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
            Log.e("CategoryDetail", "notify_FREE_TEST with  exam_level_id=" + exam_level_id);
            Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id);
            String jsonString = c.getString(c.getColumnIndex("free_tests"));
            notify_FREE_TEST(exam_level_id, jsonString);
        }
    }

    /**
     * The parameter shadows the field, and the field is updated only on the paths below. A cached
     * row with sub-categories selects one and renders sub-categories, topics and free tests. A row
     * with empty json or an empty list hides the featured section. A missing row fetches in the
     * foreground.
     */
    private void notify_EXAM_SUB_LEVEL_SERVICE(String exam_level_id) {
        Log.e("CategoryDetail", "notify_EXAM_SUB_LEVEL_SERVICE with  exam_level_id=" + exam_level_id);
        Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id);

        if (c.getCount() != 0) {
            try {
                String string_json = c.getString(c.getColumnIndex("json"));
                if (!string_json.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(string_json);
                    JSONObject j;
                    ArrayList<New_SubCatHandler> list = new ArrayList<>();
                    New_SubCatHandler new_subCatHandler;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        j = jsonArray.getJSONObject(i);
                        new_subCatHandler = new New_SubCatHandler();
                        new_subCatHandler.setSub_id(j.getString("sub_id"));
                        new_subCatHandler.setSub_cat_name(j.getString("sub_cat_name"));
                        new_subCatHandler.setSub_cat_id(j.getString("sub_cat_id"));
                        new_subCatHandler.setRefer_id(j.getString("refer_id"));
                        list.add(new_subCatHandler);
                    }

                    if (list.size() > 0) {
                        this.exam_level_id = exam_level_id;
                        // Picks the first sub-category unless a notification launch already
                        // supplied one. For example, with the list [s7, s9]: an ordinary launch
                        // selects s7, and a notification carrying s9 keeps s9.
                        if (!isnotifaction || sub_id == null)
                            sub_id = list.get(0).getSub_id();
                        // A Retry after a failure from here re-requests this level's sub-level
                        // data.
                        serviceType = EXAM_SUB_LEVEL_SERVICE;
                        Message m = new Message();
                        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message msg) {
                                vFeaturedTestHeading.setVisibility(View.VISIBLE);
                                featuredTestSubCatRecyclerView.setVisibility(View.VISIBLE);
                                featuredTestSubCatRecyclerView.removeAllViews();
                                new_subCatAdapter.add(list, exam_level_id);
                                new_subCatAdapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                        handler.sendMessage(m);

                        notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, sub_id);
                        // Free tests come from the same cached row as the sub-categories.
                        notify_FREE_TEST(exam_level_id, c.getString(c.getColumnIndex("free_tests")));
                    } else {
                        vFeaturedTestHeading.setVisibility(View.GONE);
                        featuredTestSubCatRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    vFeaturedTestHeading.setVisibility(View.GONE);
                    featuredTestSubCatRecyclerView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlert("Something went wrong.");
            }
        } else {
            // executeQuery reads the field, so it is set before the request; the reply then
            // renders through this method again.
            this.exam_level_id = exam_level_id;
            executeQuery(EXAM_SUB_LEVEL_SERVICE);
        }
    }

    /**
     * Shows the schedule label only when a schedule row exists for the pair, and keeps its JSON
     * for the dialog.
     */
    private void notify_SCHDULE_TOPIC(String examLevelId, String subId) {
        Log.e("CategoryDetail", "notify_SCHDULE_TOPIC with  exam_level_id=" + examLevelId + " sub_id=" + subId);

        Cursor c = dbhelper.get_data_SCHDULE_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this,
                "user_id"), categoryId, examLevelId, subId);
        if (c.getCount() != 0) {
            schdule_topic_list = c.getString(c.getColumnIndex("json"));
            schdule_test_label.setVisibility(View.VISIBLE);
        } else {
            schdule_test_label.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the free-test list from a cached JSON object shaped like
     * {"success":1,"test_list":[...]}. An empty string, a success value other than 1, or an empty
     * list hides the section. Missing required fields throw, which logs the error and shows the
     * alert.
     */
    private void notify_FREE_TEST(String exam_level_id, String free_test_json) {
        Log.e("CategoryDetail", "notify_FREE_TEST with  exam_level_id=" + exam_level_id);

        if (!free_test_json.isEmpty()) {

            try {
                JSONObject json = new JSONObject(free_test_json);
                if (json.getInt("success") == 1) {
                    JSONArray jsonArray = json.getJSONArray("test_list");
                    ArrayList<New_TopicTestHandler.Data> test_list = new ArrayList<>();
                    New_TopicTestHandler.Data _d;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        _d = new New_TopicTestHandler.Data();

                        _d.setTest_id(j.getString("test_id"));
                        _d.setTest_name(j.getString("test_name"));
                        _d.setTopic_name(j.getString("topic_name"));
                        _d.setNum_ques(j.getInt("num_ques"));
                        _d.setTotal_time(j.getInt("total_time"));
                        _d.setDate(j.getString("date"));
                        _d.setTtaken_id(j.getString("ttaken_id"));
                        _d.setTest_type(j.getInt("test_type"));
                        _d.setLang(j.getInt("lang"));
                        _d.setQ_ids(j.getString("q_ids"));
                        _d.setSetOffline_online(j.getInt("offline_online"));
                        _d.setHandle(j.getInt("handle"));
                        _d.setIs_header(j.getInt("is_header"));
                        _d.setMobile_site_url(j.getString("mobile_site_url"));
                        // Free tests are always drawn unlocked, with no link, and with view type 1
                        // from EXAM_LEVEL_SERVICE; section_count defaults to "0".
                        _d.setLocked(0);
                        _d.setViewType(EXAM_LEVEL_SERVICE);
                        _d.setLink("");
                        _d.setError_msg(j.has("error_msg") ? j.getString("error_msg") : "");
                        _d.setIs_challenge(j.has("is_challenge") ? j.getInt("is_challenge") : 0);
                        _d.setSection_count(j.has("section_count") ? j.getString("section_count") : "0");
                        _d.setIsMock(j.optInt("isMock"));
                        test_list.add(_d);

                    }
                    New_TopicTestHandler new_topicTestHandler = new New_TopicTestHandler(test_list, "h");

                    if (test_list.size() > 0) {
                        Message m = new Message();
                        // The list is swapped and the heading shown on the main looper, after the
                        // current call returns.
                        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message msg) {
                                vFreeTestHeading.setVisibility(View.VISIBLE);
                                freeTestRecyclerView.removeAllViews();
                                // The true argument is what distinguishes this list from the topic
                                // list, which passes false to the same adapter class.
                                new_category_free_TestListAdapter.add(new_topicTestHandler, categoryId, categoryName, true, dbhelper, exam_level_id, sub_id);
                                new_category_free_TestListAdapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                        handler.sendMessage(m);
                    } else {
                        vFreeTestHeading.setVisibility(View.GONE);
                    }
                } else {
                    vFreeTestHeading.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "FreeTest", "e=" + e.getMessage());
                showAlert("Something went wrong.");
            }
        } else {
            vFreeTestHeading.setVisibility(View.GONE);

        }

    }

    /**
     * Renders the topic list for a level and sub-category from the cached row, or fetches it when
     * no row exists. The schedule label is refreshed for the pair in every case.
     */
    private void notify_EXAM_LEVEL_TOPIC_SERVICE(String exam_level_id, String sub_id) {
        Log.e("CategoryDetail", "notify_EXAM_LEVEL_TOPIC_SERVICE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        Cursor c = dbhelper.get_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), categoryId, exam_level_id, sub_id);
        if (c.getCount() != 0) {
            try {
                String string_json = c.getString(c.getColumnIndex("json"));
                JSONObject jsonObject_object = new JSONObject(string_json);
                JSONArray jsonArray = jsonObject_object.getJSONArray("topic_list");
                String display_type = jsonObject_object.getString("display_type");

                JSONObject j;
                ArrayList<New_TopicTestHandler.Data> test_list = new ArrayList<>();
                New_TopicTestHandler.Data _d;
                for (int i = 0; i < jsonArray.length(); i++) {
                    j = jsonArray.getJSONObject(i);
                    _d = new New_TopicTestHandler.Data();
                    _d.setAttempted_time(j.has("attempted_time") ? j.getString("attempted_time") : "");
                    _d.setTest_id(j.getString("test_id"));
                    _d.setTest_name(j.getString("test_name"));
                    // optInt yields 0 for a missing key. Where a has check comes first, only
                    // locked uses a different default: a topic without it is treated as locked
                    // (1).
                    _d.setNum_ques(j.optInt("num_ques"));
                    _d.setTotal_time(j.optInt("total_time"));
                    _d.setTopic_id(j.optInt("topic_id"));
                    _d.setAttempted(j.has("attempted") ? j.optInt("attempted") : 0);
                    _d.setTopic_name(j.getString("topic_name"));
                    _d.setTest_count(j.has("test_count") ? j.optInt("test_count") : 0);
                    _d.setVideo_count(j.has("video_count") ? j.optInt("video_count") : 0);
                    _d.setPdf_count(j.has("pdf_count") ? j.optInt("pdf_count") : 0);
                    _d.setTtaken_id(j.getString("ttaken_id"));
                    _d.setLocked(j.has("locked") ? j.optInt("locked") : 1);
                    _d.setTest_type(j.optInt("test_type"));
                    _d.setDate(j.has("date") ? j.getString("date") : "");
                    _d.setLang(j.optInt("lang"));
                    // Display type "m", in any case, gives view type 1; any other value gives 2.
                    _d.setViewType(display_type.equalsIgnoreCase("m") ? 1 : 2);
                    _d.setQ_ids(j.getString("q_ids"));
                    _d.setHandle(j.optInt("handle"));
                    _d.setIs_header(j.optInt("is_header"));
                    _d.setMobile_site_url(j.has("mobile_site_url") ? j.getString("mobile_site_url") : "");
                    _d.setLink(j.has("link") ? j.getString("link") : "");
                    _d.setIs_challenge(j.has("is_challenge") ? j.optInt("is_challenge") : 0);
                    _d.setSection_count(j.has("section_count") ? j.getString("section_count") : "0");
                    _d.setIsMock(j.optInt("isMock"));
                    _d.setError_msg(j.has("error_msg") ? j.getString("error_msg") : "");
                    test_list.add(_d);

                }
                New_TopicTestHandler new_topicTestHandler = new New_TopicTestHandler(test_list, jsonObject_object.getString("display_type"));

                new_categoryTestListAdapter.add(new_topicTestHandler, categoryId, categoryName, false, dbhelper, exam_level_id, sub_id);
                vTopicListRecyclerView.removeAllViews();
                new_categoryTestListAdapter.notifyDataSetChanged();
                // The product fragment is asked again only when the pair changes. The key is built
                // as text, so a null sub-category gives for example "12/null", and repeated
                // redraws of the same pair do not reload products.
                if (!(exam_level_id + "/" + sub_id).equals(productsOf)) {
                    productsOf = exam_level_id + "/" + sub_id;
                    examLevelProducts.getProductList(this, sub_id, categoryName, categoryId, exam_level_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlert("Something went wrong.");
            }
        } else {
            // executeQuery reads the fields, so they are set first; the reply renders with the
            // sub-category id from the server.
            this.exam_level_id = exam_level_id;
            this.sub_id = sub_id;
            executeQuery(EXAM_LEVEL_TOPIC_SERVICE);
        }
        notify_SCHDULE_TOPIC(exam_level_id, sub_id);
    }

    /**
     * Redraws the topic list from the adapter's current data without reading the cache.
     */
    private void update_EXAM_LEVEL_TOPIC_SERVICE() {
        Log.e("CategoryDetail", "update_EXAM_LEVEL_TOPIC_SERVICE");
        new_categoryTestListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a message with Retry and Cancel. Retry repeats executeQuery with serviceType in the
     * foreground, even when the failure came from a background reply, and only dismisses the
     * dialog once the device is online. Cancel dismisses it and leaves through onBackPressed.
     */
    private void showAlert(String title) {
        CommonUtilities.showDialog(this, "", title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkStatus.getInstance(New_Category_Detail.this).isConnectedToInternet()) {
                    CommonUtilities.dialog.dismiss();
                    executeQuery(serviceType);
                } else {
                    CommonUtilities.showToast(New_Category_Detail.this, Constants.NO_NETWORK);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.dialog.dismiss();
                onBackPressed();
            }
        }, 2, "Retry", "Cancel", 0);
    }

    @Override
    public void examLevelItemClicked(View v, int position, String examLevelId) {
        Log.e("CategoryDetail", "examLevelItemClicked");

        // Clearing sub_id makes notify_EXAM_SUB_LEVEL_SERVICE select the clicked level's first
        // sub-category, notification launches included.
        exam_level_id = examLevelId;
        serviceType = EXAM_SUB_LEVEL_SERVICE;
        sub_id = null;
        Message m = new Message();
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                notify_EXAM_SUB_LEVEL_SERVICE(examLevelId);

                Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, examLevelId);
                // The background refresh runs only when a cached row existed; without one,
                // notify_EXAM_SUB_LEVEL_SERVICE has already started a foreground fetch.
                if (c.getCount() != 0) {
                    executeQueryBackground(EXAM_SUB_LEVEL_SERVICE);
                }
                return true;
            }
        });
        handler.sendMessage(m);
    }

    @Override
    public void onPlanPricingAction(View v, int position) {

    }

    @Override
    public void onSubCatAction(View v, int position, New_SubCatHandler new_SubCatHandler, String exam_level_id) {
        Log.e("CategoryDetail", "onSubCatAction");


        // The selection fields are set before anything else, because the renders and the
        // background request below read them.
        this.exam_level_id = exam_level_id;
        sub_id = new_SubCatHandler.getSub_id();

        // When free tests are showing, the whole sub-level is refreshed, since it carries both
        // free tests and topics; otherwise only the topics are. serviceType follows the same
        // choice so a Retry repeats the matching request.
        if (vFreeTestHeading.getVisibility() == View.VISIBLE)
            serviceType = EXAM_SUB_LEVEL_SERVICE;
        else
            serviceType = EXAM_LEVEL_TOPIC_SERVICE;

        Message m = new Message();
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, new_SubCatHandler.getSub_id());
                Cursor c = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id);
                // As in examLevelItemClicked, a background refresh runs only for a level whose
                // sub-level row is cached.
                if (c.getCount() != 0) {
                    if (vFreeTestHeading.getVisibility() == View.VISIBLE)
                        executeQueryBackground(EXAM_SUB_LEVEL_SERVICE);
                    else
                        executeQueryBackground(EXAM_LEVEL_TOPIC_SERVICE);
                }

                return true;
            }
        });
        handler.sendMessage(m);
    }

    @Override
    public void OnTestListItemClicked(ArrayList<New_TopicTestHandler.Data> test_list_sature, String main_cat_name, String main_cat_id, String exam_level_id, String sub_id, int selectedposition, int view_type, boolean is_direct_test) {
        New_TopicTestHandler.Data testlist = test_list_sature.get(selectedposition);

            // A test already taken (ttaken_id other than "0") or already having a local analysis
            // lowers the show_online_test flag.
            if(!testlist.getTtaken_id().equals("0") ||dbhelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(getApplicationContext(),"user_id"),main_cat_id,test_list_sature.get(selectedposition).getTest_id())>0){
                SharedPrefManager.setBooleanPrefVal(getApplicationContext(),"show_online_test",false);
            }

        // Outside the direct-test case, a topic opens the tab screen when it has more than one
        // test, any PDF or any video; the adapter checked here is assigned in onCreate. Example:
        // test_count 1, pdf_count 0, video_count 0 goes straight to take_Test_Click.
        if (!is_direct_test) {
            if (testlist.getTest_count() > 1 || testlist.getPdf_count() > 0 || (testlist.getVideo_count() > 0 && (selectedposition > 0 || new_categoryTestListAdapter != null))) {
                Intent i = new Intent(this, New_CategoryTestTab.class);
                i.putExtra("category_id", main_cat_id);
                i.putExtra("category_name", main_cat_name);
                // exam_level_id is parsed as an integer, so it has to be numeric text or this
                // throws NumberFormatException.
                i.putExtra("exam_level_id", Integer.parseInt(exam_level_id));
                i.putExtra("sub_cat_id", sub_id);
                i.putExtra("topic_name", test_list_sature.get(selectedposition).getTopic_name());
                i.putExtra("topic_id", test_list_sature.get(selectedposition).getTopic_id());
                i.putExtra("total_test", test_list_sature.get(selectedposition).getTest_count());
                i.putExtra("total_pdf", test_list_sature.get(selectedposition).getPdf_count());
                i.putExtra("total_video", test_list_sature.get(selectedposition).getVideo_count());
                i.putExtra("type", view_type);
                startActivity(i);
                this.overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
            } else {
                take_Test_Click(test_list_sature, main_cat_name, main_cat_id, exam_level_id, sub_id, selectedposition, view_type, is_direct_test);
            }
        } else {
            take_Test_Click(test_list_sature, main_cat_name, main_cat_id, exam_level_id, sub_id, selectedposition, view_type, is_direct_test);
        }
    }

    /**
     * String.valueOf turns null into the text "null", and sqlEscapeString wraps the value in
     * single quotes and doubles any quote inside, so a'b becomes 'a''b'.
     */
    private static String sqlQuote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * A locked or upcoming test only shows a message. Test type 4 opens a web page when handle is
     * 0. Otherwise it resumes a saved attempt, opens the test info page for a fresh test, or opens
     * the analysis of a taken one. Type 5 opens or downloads a file, and any other type does
     * nothing.
     */
    void take_Test_Click(ArrayList<New_TopicTestHandler.Data> test_list_sature, String main_cat_name, String main_cat_id, String exam_level_id, String sub_id, int selectedposition, int view_type, boolean is_direct_test) {
        New_TopicTestHandler.Data data = test_list_sature.get(selectedposition);

        if (data.getLocked() == 1 || data.getUpcoming() == 1) {
            // An empty server message falls back to the generic unlock text.
            if (data.getError_msg().isEmpty()) {
                CommonUtilities.showDialog(this, "", getResources().getString(R.string.unlock_test));
            } else {
                CommonUtilities.showDialog(this, "", data.getError_msg());
            }
        } else {
            switch (data.getTest_type()) {
                case 4:
                    if (data.getHandle() == 0) {
                        Log.e("CategoryDetailTTAKEN", data.getTtaken_id());
                        Intent i = new Intent(getApplicationContext(), WebLinkNew.class);
                        i.putExtra("is_header", data.getIs_header());
                        i.putExtra("link", data.getMobile_site_url());
                        i.putExtra("header_text", data.getTest_name());
                        i.putExtra("get_auto_login", 1);
                        i.putExtra(Constants.New_Category_Detail, true);
                        i.putExtra("module", false);
                        startActivity(i);
                    } else {
                        // The test counts as untaken only when ttaken_id is "0" and no local
                        // analysis exists for it.
                        if (data.getTtaken_id().equalsIgnoreCase("0") && dbhelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(getApplicationContext(),
                                "user_id"), main_cat_id, data.getTest_id()) <= 0) {
                            // A resume_test row for this test and user means a saved attempt, so
                            // the test platform is opened in Resume mode with the stored language
                            // and ttaken id.
                            if (dbhelper.getFULL_COUNT("resume_test", "test_id = " + sqlQuote(data.getTest_id()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"))) > 0) {
                                String language = dbhelper.get_VALUE("resume_test", "language", "test_id like " + sqlQuote(data.getTest_id()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")));
                                String ttakenId = dbhelper.get_VALUE("ttaken_table", "ttakenId", "test_id = " + sqlQuote(data.getTest_id()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")));
                                Intent i3 = new Intent(getApplicationContext(), TestPlatform.class);
                                i3.putExtra("ttakenId", ttakenId);
                                i3.putExtra("btn", "Resume");
                                i3.putExtra("testattempted", "");
                                // True when the saved language is "english", in any case.
                                i3.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                                i3.putExtra("test_id", data.getTest_id());
                                i3.putExtra("boolFlag", true);
                                i3.putExtra("no_entry_in_database", false);
                                i3.putExtra("test_name", data.getTest_name());
                                i3.putExtra("isMock", data.getIsMock());
                                i3.putExtra("lang", data.getLang());
                                i3.putExtra("module", false);
                                i3.putExtra("main_cat_id", main_cat_id);
                                i3.putExtra("main_cat_name", main_cat_name);
                                i3.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                                startActivity(i3);
                            } else {
                                Intent i2 = new Intent(getApplicationContext(), TestInfo.class);
                                i2.putExtra("test_id", data.getTest_id());
                                i2.putExtra("lang", data.getLang());
                                i2.putExtra("isMock", data.getIsMock());
                                i2.putExtra("module", false);
                                i2.putExtra("main_cat_id", main_cat_id);
                                i2.putExtra("no_entry_in_database", true);
                                i2.putExtra("main_cat_name", main_cat_name);
                                startActivity(i2);
                            }
                        } else {
                            // With onCreate true, the onResume on return takes the first-load
                            // path: notify_EXAM_LEVEL_SERVICE redraws from cache and starts a
                            // background refresh.
                            onCreate = true;
                            // The row's ttaken id is used unless it is empty or "0", in which case
                            // it is looked up in the local analysis records.
                            String ttakenId = (!data.getTtaken_id().isEmpty() && !data.getTtaken_id().equals("0")) ? data.getTtaken_id() :
                                    dbhelper.get_IS_ANALYSIS_TTaken(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"), main_cat_id, data.getTest_id());
                            Intent intent1 = new Intent(getApplicationContext(), GeneralAnalysis.class);
                            intent1.putExtra("ttakenId", ttakenId);
                            intent1.putExtra("test_id", data.getTest_id());
                            intent1.putExtra("lang", data.getLang());
                            intent1.putExtra("isMock", data.getIsMock());
                            intent1.putExtra("test_name", data.getTest_name());
                            intent1.putExtra("main_cat_id", main_cat_id);
                            // section_count is parsed as an integer, with "0" as the default, so
                            // "3" enables sectional analysis and "0" or "1" does not.
                            intent1.putExtra("show_sectional_analysis", Integer.parseInt(test_list_sature.get(selectedposition).getSection_count()) > 1);
                            intent1.putExtra("no_entry_in_database", true);
                            intent1.putExtra("main_cat_name", main_cat_name);
                            startActivity(intent1);
                        }
                    }
                    break;
                case 5:
                    String fileurl = data.getLink();
                    // The file name is everything after the last slash, so a/b/notes.pdf gives
                    // notes.pdf.
                    CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + fileurl + " filename= " + fileurl.substring(fileurl.lastIndexOf("/") + 1));
                    if (!fileurl.equals("")) {
                        String fileName = fileurl.substring(fileurl.lastIndexOf("/") + 1);
                        // Downloads are kept per user under the external path, in a folder named
                        // by the user id.
                        File exisitingFile = new File(CommonUtilities.externalPath(this) + SharedPrefManager.getPrefVal(
                                getApplicationContext(),
                                "user_id") + "/" + fileName);

                        CommonUtilities._Log(CommonUtilities.logs.e, "file= ", "exists= " + exisitingFile.exists() +
                                " path= " + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "/" + fileName);
                        if (exisitingFile.exists()) {
                            CommonUtilities.openFile(this, exisitingFile.getPath());
                        } else {
                            if (NetworkStatus.getInstance(getApplicationContext()).isConnectedToInternet()) {
                                // The adapter is the download's completion listener, and
                                // selectedPosition tells it which row the file belongs to.
                                new_categoryTestListAdapter.selectedPosition = selectedposition;
                                DownloadFileService downloadFileService = new DownloadFileService(this);
                                downloadFileService.setDownloadComplete(new_categoryTestListAdapter);
                                downloadFileService.execute(data.getLink(), fileName);
                            } else {
                                CommonUtilities.showToast(getApplicationContext(), "Check your internet connection");
                            }
                        }
                    } else {
                        // A test of type 5 with an empty link only shows a toast.
                        CommonUtilities.showToast(getApplicationContext(), "No record found.");
                    }
                    break;
            }
        }
    }
}
