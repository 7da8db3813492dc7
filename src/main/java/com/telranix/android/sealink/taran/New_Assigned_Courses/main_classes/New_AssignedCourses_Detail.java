/*
 * Shows a user's assigned courses as three linked lists: courses, the sub courses of the selected
 * course, and the topics of the selected sub course, and opens a topic's content screen when a
 * topic is tapped. Each list is read first from a DBHelper cache keyed by the user_id preference
 * plus the course and sub course ids. When an entry is missing, executeQuery fetches it with a
 * loading dialog, getWebResponse passes the JSON to an offline_ method that writes the cache, and
 * the matching notify_ method reads it back to render. When an entry is cached, notify_ renders it
 * and, while COURSES_BACKGROUNT_TRIGER is set, executeQueryBackground refetches quietly and
 * rewrites the cache only if the fresh JSON differs. Selecting a course cascades to its first sub
 * course and that sub course's topics, and every request reads the shared courseId, subId and
 * serviceType fields.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.adapters.New_AssignedCourses_Adapter;
import com.telranix.android.sealink.taran.New_Assigned_Courses.adapters.New_SubCoursesAdapter;
import com.telranix.android.sealink.taran.New_Assigned_Courses.adapters.New_SubCourses_TopicListAdapter;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.CourseModel;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.SubCourseModel;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.TopicModel;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the home icon, for network results, and for taps in the course, sub
 * course and topic adapters, so every user action and response lands back in this activity's
 * shared state.
 */
public class New_AssignedCourses_Detail extends AppCompatActivity implements View.OnClickListener,
        OnWebServiceResult, New_AssignedCourses_Adapter.OnSubCatItemClickListener, New_SubCoursesAdapter.OnSubCatClickListener, New_SubCourses_TopicListAdapter.OnTestListItemClickListener {

    private Toolbar toolbar;
    private TextView tvCategoryText;
    private TextView tvRating;
    private TextView tvHomeIc;
    private New_AssignedCourses_Adapter new_assignedcourses_adapter;
    private RecyclerView mainCatRecyclerView;
    private New_SubCoursesAdapter new_subcoursesadapter;
    private RecyclerView featuredTestSubCatRecyclerView;
    private LinearLayout featured_test_holder;
    private ConstraintLayout vFeaturedTestHeading;
    private New_SubCourses_TopicListAdapter new_categoryTestListAdapter;
    private RecyclerView vTopicListRecyclerView;
    private TextView error;
    private Dialog customProcessing;
    /**
     * Starts true; notify_COURSES clears it when no course list is cached, and for the rest of
     * this activity's life cached renders no longer start background refreshes.
     */
    private boolean COURSES_BACKGROUNT_TRIGER = true;
    /**
     * Rebuilt for each request; every request carries userid plus an action, and sub course and
     * topic requests add the current ids.
     */
    private FormBody.Builder body;
    /**
     * The single request slot: executeQuery, executeQueryBackground and onPause cancel whatever is
     * here before replacing it or when pausing, so a newer request supersedes an older one.
     */
    private CallAddr service;
    /**
     * Request type codes handled by executeQuery and executeQueryBackground; each maps to a
     * CommonUtilities.SERVICE_TYPE and an endpoint.
     */
    public static final int COURSES = 1;
    /**
     * Last request type asked for; showAlert's Retry reruns executeQuery with it, so it must track
     * the step the screen is on.
     */
    private int serviceType = COURSES;
    /**
     * Ids of the course and sub course currently shown; requests read these fields rather than
     * arguments, so they must be set before executeQuery or executeQueryBackground runs.
     */
    private String subId;
    private String courseId;
    public static final int GET_SUBCOURSE = 3;
    public static final int GET_TOPICS = 4;

    // offline work variable
    private boolean onCreate = true;
    /**
     * Used both to parse replies and to re-serialise them, so cached JSON and fresh JSON are
     * compared in the same normalised form.
     */
    private final Gson gson = new Gson();
    private DBHelper dbhelper;
    /**
     * Name of the first sub course from the last sub course render; passed to the topic adapter
     * along with the ids.
     */
    private String sub_CatName;

    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first resume after creation; onResume then skips its reload because the
        // deferred load queued below already covers it.
        onCreate = true;
        setContentView(R.layout.new_activity_assigned_courses_detail);

        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(this.getResources().getColor(R.color.new_dashbord_blue));

        // The cache backing every list; created before any notify_ method can run.
        dbhelper = new DBHelper(this);
        customProcessing = new Dialog(this);
        // View lookups must come before setToolbar and the adapter setup, which dereference these
        // fields.
        find_view_ids();
        setToolbar();

        // for main category
        new_assignedcourses_adapter = new New_AssignedCourses_Adapter();
        // Courses scroll horizontally; taps reach this activity through examLevelItemClicked.
        mainCatRecyclerView.setAdapter(new_assignedcourses_adapter);
        mainCatRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainCatRecyclerView.setHasFixedSize(true);
        new_assignedcourses_adapter.setClickListener(this);

        // for featured test
        new_subcoursesadapter = new New_SubCoursesAdapter();
        // Sub courses also scroll horizontally, with taps going to onSubCatAction.
        featuredTestSubCatRecyclerView.setAdapter(new_subcoursesadapter);
        featuredTestSubCatRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new_subcoursesadapter.setClickListener(this);

        new_categoryTestListAdapter = new New_SubCourses_TopicListAdapter();
        // Topics scroll vertically; taps go to OnTestListItemClicked.
        vTopicListRecyclerView.setAdapter(new_categoryTestListAdapter);
        vTopicListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        new_categoryTestListAdapter.setClickListener(this);


        set_Click_ClickListener();
        // The course chosen on the previous screen, read from the course_id extra; it is null if
        // the extra is absent.
        courseId = getIntent().getStringExtra("course_id");
        // The first load is queued on the main looper so it runs after onCreate returns; it shows
        // this course's sub courses and, through them, the first sub course's topics.
        new Handler(Looper.getMainLooper(), msg -> {
            notify_GET_SUBCOURSE_SERVICE(courseId);
            return true;
        }).sendMessage(new Message());
    }

    @SuppressLint("WrongThread")
    @Override
    protected void onResume() {
        super.onResume();
        setRatingString("5");
        // On the first resume onCreate is still true, so only the final branch runs and clears it.
        // Later resumes reload the deepest level known: no course id reloads the course list, a
        // course id alone reloads its sub courses, and both ids reload the topics, each from cache
        // first.
        if (!onCreate && courseId == null && subId == null) {
            CommonUtilities._Log(CommonUtilities.logs.e, " TAran",
                    "onResume type = " + serviceType + " courseId = "
                            + courseId + " sub_id = "
                            + subId);
            new Handler(Looper.getMainLooper(), msg -> {
                notify_COURSES();
                return true;
            }).sendMessage(new Message());
        } else if (!onCreate && courseId != null && subId == null) {
            CommonUtilities._Log(CommonUtilities.logs.e, " TAran",
                    "onResume type = " + serviceType + " courseId = "
                            + courseId + " sub_id = "
                            + subId);
            new Handler(Looper.getMainLooper(), msg -> {
                notify_GET_SUBCOURSE_SERVICE(courseId);
                return true;
            }).sendMessage(new Message());
        } else if (!onCreate && courseId != null && subId != null) {
            new Handler(Looper.getMainLooper(), msg -> {
                notify_TOPIC_SERVICE(courseId, subId);
                return true;
            }).sendMessage(new Message());

        } else {
            onCreate = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the in-flight request while paused; onResume reloads from cache instead.
        if (service != null) {
            service.cancel(true);
        }
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // setSupportActionBar above makes the action bar non-null here; the up arrow is handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Header shows the course_name extra passed by the caller.
        tvCategoryText.setText(getIntent().getStringExtra("course_name"));
    }

    private void setRatingString(String rating) {
        // set rating here
        if (!TextUtils.isEmpty(rating)) {
            tvRating.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the span into styled text so the star glyph is coloured while
            // the rating digits keep the view's own colour.
            tvRating.setText(Html.fromHtml("<span style=\"color:#ffc600\">&#x2605;</span>" + " " + rating));
        } else {
            tvRating.setVisibility(View.GONE);
        }
        tvRating.setVisibility(View.GONE);
    }

    private void find_view_ids() {
        toolbar = findViewById(R.id.toolbar);
        tvCategoryText = findViewById(R.id.tv_category_text);
        tvRating = findViewById(R.id.tv_rating);
        tvHomeIc = findViewById(R.id.tv_home_ic);
        mainCatRecyclerView = findViewById(R.id.main_cat_recycler_view);
        featured_test_holder=findViewById(R.id.featured_test_holder);
        vFeaturedTestHeading = findViewById(R.id.v_featured_test_heading);
        featuredTestSubCatRecyclerView = findViewById(R.id.featured_test_sub_cat_recycler_view);
        vTopicListRecyclerView = findViewById(R.id.v_topic_list_recycler_view);
        error = findViewById(R.id.error);
    }

    private void set_Click_ClickListener() {
        tvHomeIc.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // The toolbar's up arrow behaves like the back button; other items get the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            flag = true;
        }
        if (!flag) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The home icon restarts B2bDashboard as the root of a fresh task, clearing this
            // screen and everything beneath it.
            case R.id.tv_home_ic: {
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } break;
        }
    }

    /**
     * Foreground fetch used when a cache entry is missing or the user taps Retry: shows the
     * loading dialog, replaces any running request, and delivers the reply to getWebResponse. The
     * type must be COURSES, GET_SUBCOURSE or GET_TOPICS, and courseId and subId must already hold
     * the ids that request needs.
     */
    private void executeQuery(int type) {
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "executeQuery");
        CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
        if (service != null) {
            service.cancel(true);
        }
        // Recorded so a failed request can be retried with the same type from showAlert.
        serviceType = type;
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            // Every request identifies the user by the user_id preference.
            body.add("userid", SharedPrefManager.getPrefVal(this, "user_id"));
            switch (type) {
                case COURSES: {
                    body.add("action", "get_course");
                    service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +
                            "/api/api_init.php?api=assignedcourse_&action=get_course", body,
                            CommonUtilities.SERVICE_TYPE.COURSES, this);
                } break;
                case GET_SUBCOURSE: {
                    body.add("action", "get_sub_course");
                    body.add("course_id", courseId);
                    service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +
                            "/api/api_init.php?api=assignedcourse_&action=get_sub_course", body,
                            CommonUtilities.SERVICE_TYPE.GET_SUBCOURSE, this);
                } break;
                case GET_TOPICS: {
                    body.add("action", "get_topics");
                    body.add("course_id", courseId);
                    body.add("sub_course_id", subId);
                    // Topics come from the second domain's endpoint, unlike courses and sub
                    // courses.
                    service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) +
                            "/app/classroom_b2b_services/mob_services_11.php", body,
                            CommonUtilities.SERVICE_TYPE.GET_TOPICS, this);
                } break;
            }
            service.execute();
        } else {
            // Without a connection the dialog is closed and the retry alert shown; nothing is read
            // from cache here.
            CommonUtilities.hideLoading(customProcessing);
            showAlert(Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean success) {
        // Any reply means the first load has happened, so later resumes reload.
        onCreate = false;
        switch (serviceType) {
            case COURSES: {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("success") == 1) {
                        offline_COURSES(result);
                    } else {
                        mainCatRecyclerView.setVisibility(View.GONE);
                        showAlert(object.getString("message"));
                    }
                } catch (JSONException e) {
                    showAlert("Something went wrong.");
                }
            } break;
            case GET_SUBCOURSE: {
                // An empty body is ignored for sub courses and topics; only the loading dialog is
                // closed below.
                if (!result.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("success") == 1) {
                            // Only the subcourse array is cached, keyed by the current course id.
                            offline_GET_SUBCOURSE(courseId, object.optString("subcourse"));
                        } else {
                            showAlert1(object.optString("message"));
                        }
                    } catch (JSONException e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e.getMessage());
                        showAlert("Something went wrong.");
                    }
                }
            } break;
            case GET_TOPICS: {
                if (!result.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("success") == 1) {
                            // Topics live under data; getString throws if it is missing, which
                            // lands in the catch.
                            offline_GET_TOPICS(courseId, subId, object.getString("data"));
                        } else {
                            showAlert1(object.optString("message"));
                        }
                    } catch (JSONException e) {
                        showAlert("Something went wrong.");
                    }
                }
            } break;
        }
        // Runs after every branch, including parse failures, so the dialog closes whatever the
        // reply was.
        CommonUtilities.hideLoading(customProcessing);
    }

    /**
     * Quiet refresh for data already on screen: builds the same request as executeQuery but shows
     * no loading dialog and handles the reply in its own callback, comparing it with the cache. It
     * rewrites the cache and re-renders only when the content changed, and on a non-success reply
     * it deletes that cache entry and shows the server message.
     */
    private void executeQueryBackground(int type) {
        onCreate = false;
        if (service != null) {
            service.cancel(true);
            // A foreground request may have been running with its dialog up; cancelling it also
            // closes the dialog.
            CommonUtilities.hideLoading(customProcessing);
        }
        serviceType = type;
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("userid", SharedPrefManager.getPrefVal(this, "user_id"));
            CommonUtilities.SERVICE_TYPE serviceTyp = null;
            String url = "";
            switch (serviceType) {
                case COURSES: {
                    body.add("action", "get_course");
                    serviceTyp = CommonUtilities.SERVICE_TYPE.COURSES;
                    url = CommonUtilities.getDomainOneUrl(this) +
                            "/api/api_init.php?api=assignedcourse_&action=get_course";
                } break;
                case GET_SUBCOURSE: {
                    body.add("action", "get_sub_course");
                    body.add("course_id", courseId);
                    serviceTyp = CommonUtilities.SERVICE_TYPE.GET_SUBCOURSE;
                    url = CommonUtilities.getDomainOneUrl(this) +
                            "/api/api_init.php?api=assignedcourse_&action=get_sub_course";
                } break;
                case GET_TOPICS: {
                    body.add("action", "get_topics");
                    body.add("course_id", courseId);
                    body.add("sub_course_id", subId);
                    serviceTyp = CommonUtilities.SERVICE_TYPE.GET_TOPICS;
                    url = CommonUtilities.getDomainTwoUrl(this) +
                            "/app/classroom_b2b_services/mob_services_11.php";
                } break;
            }
            Log.e("TAran", "executeQueryBackground type = " + type + " exam_level_id = " +
                    courseId + " sub_id = " + subId + " service_type= " + serviceType);
            // The reply's type, not the serviceType field, picks the branch, so handling matches
            // the request even if serviceType has changed since.
            service = new CallAddr(this, url, body, serviceTyp, (response, responseType, success) -> {
                switch (responseType) {
                    case COURSES: {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("success") == 1) {
                                Cursor cursor = dbhelper.get_data_COURSES(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));
                                @SuppressLint("Range") String json = cursor.getString(cursor.getColumnIndex("json"));
                                // Both sides are Gson output of CourseModel, so a difference means
                                // the content changed. Example: if the server adds a course, the
                                // strings differ and offline_COURSES rewrites all three cache
                                // tiers and re-renders; an identical reply does nothing, which
                                // ends the refresh cycle.
                                if (!json.equals(gson.toJson(gson.fromJson(response, CourseModel.class)))) {
                                    offline_COURSES(response);
                                }
                            } else {
                                // A non-success reply drops the cached course list, so the next
                                // notify_COURSES finds no row and fetches in the foreground.
                                dbhelper.delete_data_COURSES(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));
                                mainCatRecyclerView.setVisibility(View.GONE);
                                showAlert(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            showAlert("Something went wrong.");
                        }
                    } break;
                    case GET_SUBCOURSE: {
                        if (!response.isEmpty()) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("success") == 1) {
                                    Cursor cursor = dbhelper.get_data_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), courseId);
                                    // With no cached row there is nothing to compare, so the reply
                                    // is stored straight away.
                                    if (cursor.getCount() > 0) {
                                        @SuppressLint("Range") String json = cursor.getString(cursor.getColumnIndex("json"));
                                        if (!gson.toJson((List<SubCourseModel>) gson.fromJson(object.optString("subcourse"), new TypeToken<List<SubCourseModel>>() {
                                        }.getType())).equals(json)) {
                                            offline_GET_SUBCOURSE(courseId, object.optString("subcourse"));
                                        }
                                    } else {
                                        offline_GET_SUBCOURSE(courseId, object.optString("subcourse"));
                                    }
                                } else {
                                    dbhelper.delete_data_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), courseId);
                                    showAlert(object.optString("message"));
                                }
                            } catch (JSONException e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e.getMessage());
                                showAlert("Something went wrong.");
                            }
                        }
                    } break;
                    case GET_TOPICS: {
                        if (!response.isEmpty()) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("success") == 1) {
                                    String json2 = gson.toJson((List<TopicModel>) gson.fromJson(object.getString("data"),
                                            new TypeToken<List<TopicModel>>() {
                                            }.getType()));
                                    Cursor cursor = dbhelper.get_data_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), courseId, subId);
                                    // A missing row compares as an empty string, so any parsed
                                    // topic list, even an empty one serialised as [], counts as
                                    // changed and goes to offline_GET_TOPICS.
                                    @SuppressLint("Range") String json = cursor.getCount() == 0 ? "" : cursor.getString(cursor.getColumnIndex("json"));
                                    if (!json2.equals(json)) {
                                        offline_GET_TOPICS(courseId, subId, object.getString("data"));
                                    }
                                } else {
                                    // The delete uses the same user, course and sub course key
                                    // that insert_data_TOPIC_SERVICE stores under.
                                    dbhelper.delete_data_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), courseId, subId);
                                    showAlert(object.optString("message"));
                                }
                            } catch (JSONException e) {
                                showAlert("Something went wrong.");
                            }
                        }
                    } break;

                }
            });
            service.execute();
        } else {
            CommonUtilities.hideLoading(customProcessing);
            showAlert(Constants.NO_NETWORK);
        }
    }

    // offline work
    private void offline_COURSES(String response) {
        // Stores one courses reply into all three cache tiers: the full course list, each course's
        // sub course list keyed by course id, and each sub course's topic list keyed by course and
        // sub course id, skipping empty lists. Example: course C with sub courses S1 (with topics)
        // and S2 (none) writes the courses row, one sub course row for C and one topic row for (C,
        // S1). It then re-renders from the cache; any exception shows the retry alert.
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "offline_COURSES");
        try {
            CourseModel courseModel = gson.fromJson(response, CourseModel.class);
            dbhelper.insert_data_COURSES(SharedPrefManager.getPrefVal(this, "user_id"), gson.toJson(courseModel));
            for (int i = 0; i < courseModel.getData().size(); i++) {
                if (!courseModel.getData().get(i).getSubCourses().isEmpty()) {
                    dbhelper.insert_data_SUB_COURSES(SharedPrefManager.getPrefVal(this, "user_id"),
                            courseModel.getData().get(i).getCourseId(),
                            gson.toJson(courseModel.getData().get(i).getSubCourses()));
                    for (int t = 0; t < courseModel.getData().get(i).getSubCourses().size(); t++) {
                        if (!courseModel.getData().get(i).getSubCourses().get(t).getTopicData().isEmpty()) {
                            dbhelper.insert_data_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"),
                                    courseModel.getData().get(i).getCourseId(),
                                    courseModel.getData().get(i).getSubCourses().get(t).getSubCourseId(),
                                    gson.toJson(courseModel.getData().get(i).getSubCourses().get(t).getTopicData()));
                        }
                    }
                }
            }
            notify_COURSES();
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Stores a sub course array for course_id plus each non-empty topic list inside it, then
     * renders that course's sub courses from the cache; parse or storage errors show the retry
     * alert.
     */
    private void offline_GET_SUBCOURSE(String course_id, String subCourse) {
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "offline_GET_SUBCOURSE");
        try {
            List<SubCourseModel> subCourseModelList = gson.fromJson(subCourse,
                    new TypeToken<List<SubCourseModel>>() {
                    }.getType());
            dbhelper.insert_data_SUB_COURSES(SharedPrefManager.getPrefVal(this, "user_id"), course_id, gson.toJson(subCourseModelList));
            for (int i = 0; i < subCourseModelList.size(); i++) {
                if (!subCourseModelList.get(i).getTopicData().isEmpty()) {
                    dbhelper.insert_data_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"),
                            course_id,
                            subCourseModelList.get(i).getSubCourseId(),
                            gson.toJson(subCourseModelList.get(i).getTopicData()));
                }
            }
            notify_GET_SUBCOURSE_SERVICE(course_id);
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Caches a non-empty topic list and renders it back from the cache. An empty list is not
     * stored; it goes straight to the adapter, so the previous sub course's topics are replaced by
     * nothing.
     */
    private void offline_GET_TOPICS(String course_id, String sub_id, String topic) {
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "offline_GET_TOPICS");
        try {
            List<TopicModel> topicModelList = gson.fromJson(topic,
                    new TypeToken<List<TopicModel>>() {
                    }.getType());
            if (!topicModelList.isEmpty()) {
                dbhelper.insert_data_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), course_id, sub_id,
                        gson.toJson(topicModelList));
                notify_TOPIC_SERVICE(course_id, sub_id);
            } else {
                new_categoryTestListAdapter.add(topicModelList, course_id, sub_CatName, sub_id);
                new_categoryTestListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Renders the cached course list and selects its first course, whose sub courses
     * notify_GET_SUBCOURSE_SERVICE then renders. With no cached list it turns off background
     * refreshes and fetches in the foreground; offline_COURSES calls back here once the reply is
     * stored.
     */
    private void notify_COURSES() {
        // Restores the content area and hides the inline error before new data is drawn.
        hide_show(false);
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "notify_COURSES");
        Cursor cursor = dbhelper.get_data_COURSES(SharedPrefManager.getPrefVal(this, "user_id"));
        if (cursor.getCount() != 0) {
            try {
                @SuppressLint("Range") String json = cursor.getString(cursor.getColumnIndex("json"));
                CourseModel courseModel = gson.fromJson(json, CourseModel.class);
                setRatingString("5");
                if (courseModel.getData().size() > 0) {
                    courseId = courseModel.getData().get(0).getCourseId();
                    // Adapter changes are queued on the main looper, so they apply after this
                    // method returns, while courseId above is already updated.
                    new Handler(Looper.getMainLooper(), msg -> {
                        new_assignedcourses_adapter.add(courseModel);
                        mainCatRecyclerView.setVisibility(View.VISIBLE);
                        mainCatRecyclerView.removeAllViews();
                        new_assignedcourses_adapter.notifyDataSetChanged();
                        return true;
                    }).sendMessage(new Message());

                    // Cascades to the first course's sub courses before the background course
                    // refresh starts.
                    notify_GET_SUBCOURSE_SERVICE(courseModel.getData().get(0).getCourseId());
                    if (COURSES_BACKGROUNT_TRIGER) {
                        executeQueryBackground(COURSES);
                    }
                } else {
                    mainCatRecyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                showAlert("Something went wrong.");
            }
        } else {
            // From here on no cached render starts a background refresh, since a foreground fetch
            // is about to fill the cache.
            COURSES_BACKGROUNT_TRIGER = false;
            executeQuery(COURSES);
        }
    }


    /**
     * Renders the cached sub courses for course_id, selects the first one as subId and
     * sub_CatName, and cascades to its topics. Example: a cached list [S1, S2] for course C sets
     * courseId to C and subId to S1 and shows the topics of (C, S1). Without a cache row it
     * fetches the sub courses in the foreground.
     */
    private void notify_GET_SUBCOURSE_SERVICE(String course_id) {
        hide_show(false);
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "notify_GET_SUBCOURSE_SERVICE with  sub_course_id=" + course_id);
        Cursor cursor = dbhelper.get_data_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), course_id);
        if (cursor.getCount() != 0) {
            try {
                @SuppressLint("Range") String json = cursor.getString(cursor.getColumnIndex("json"));
                List<SubCourseModel> subLevelModelsList = gson.fromJson(json, new TypeToken<List<SubCourseModel>>() {
                }.getType());

                if (subLevelModelsList.size() > 0) {
                    courseId = course_id;
                    subId = subLevelModelsList.get(0).getSubCourseId();
                    sub_CatName = subLevelModelsList.get(0).getSubCourseName();
                    // Retry now repeats the sub course request.
                    serviceType = GET_SUBCOURSE;
                    new Handler(Looper.getMainLooper(), msg -> {
                        vFeaturedTestHeading.setVisibility(View.GONE);
                        featuredTestSubCatRecyclerView.setVisibility(View.VISIBLE);
                        featuredTestSubCatRecyclerView.removeAllViews();
                        new_subcoursesadapter.add(subLevelModelsList, course_id);
                        new_subcoursesadapter.notifyDataSetChanged();
                        return true;
                    }).sendMessage(new Message());
                    // Comes after courseId is set, because the background request reads that field
                    // for its course_id parameter.
                    if (COURSES_BACKGROUNT_TRIGER) {
                        executeQueryBackground(GET_SUBCOURSE);
                    }
                    notify_TOPIC_SERVICE(course_id, subLevelModelsList.get(0).getSubCourseId());
                } else {
                    vFeaturedTestHeading.setVisibility(View.GONE);
                    featuredTestSubCatRecyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e.getMessage());
                showAlert("Something went wrong.");
            }
        } else {
            // executeQuery reads courseId, so it is set before the fetch.
            courseId = course_id;
            executeQuery(GET_SUBCOURSE);
        }
    }

    /**
     * Fills the topic list from the cache for course_id and sub_id, passing along whatever
     * sub_CatName the last sub course render chose. Without a cache row it records both ids and
     * fetches topics in the foreground, whose reply returns here through offline_GET_TOPICS.
     */
    private void notify_TOPIC_SERVICE(String course_id, String sub_id) {
        hide_show(false);
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "notify_TOPIC_SERVICE with " +
                " exam_level_id=" + course_id + " sub_id=" + sub_id);
        Cursor cursor = dbhelper.get_data_TOPIC_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), course_id, sub_id);
        if (cursor.getCount() != 0) {
            try {
                @SuppressLint("Range") String json = cursor.getString(cursor.getColumnIndex("json"));
                List<TopicModel> topicModelList = gson.fromJson(json,
                        new TypeToken<List<TopicModel>>() {
                        }.getType());

                new_categoryTestListAdapter.add(topicModelList, course_id, sub_CatName, sub_id);
                vTopicListRecyclerView.removeAllViews();
                new_categoryTestListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e.getMessage());
                showAlert("Something went wrong.");
            }
        } else {
            courseId = course_id;
            subId = sub_id;
            executeQuery(GET_TOPICS);
        }
    }

    /**
     * true switches the content area to the inline error view, hiding and emptying the topic and
     * sub course views; false shows the content again and hides the error. The course list is left
     * as it is in both cases.
     */
    public void hide_show(boolean bool) {

        if(bool==true)
        {
            //  hide
            vTopicListRecyclerView.setVisibility(View.GONE);
            featured_test_holder.setVisibility(View.GONE);

            vTopicListRecyclerView.removeAllViews();
            featuredTestSubCatRecyclerView.removeAllViews();
            error.setVisibility(View.VISIBLE);
        }
        else
        {
            // show
            vTopicListRecyclerView.setVisibility(View.VISIBLE);
            featured_test_holder.setVisibility(View.VISIBLE);

            error.setVisibility(View.GONE);
        }
    }

    /**
     * Shows msg in the inline error area instead of a dialog, sized to fill the screen below the
     * course list.
     */
    private void showAlert1(String msg) {
        hide_show(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;


        // Posted so the course list has been laid out and its height is known. Example: on a
        // display 1920 px tall with a 300 px course list, the error view becomes 1620 px tall.
        mainCatRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int offset = mainCatRecyclerView.getHeight();
                ViewGroup.LayoutParams params = error.getLayoutParams();
                params.height = height - mainCatRecyclerView.getHeight();
                error.setLayoutParams(params);
                error.setText(msg);
            }
        });
    }

    /**
     * Two-button dialog: Retry reruns executeQuery with the last serviceType when online, or shows
     * a no-network toast and leaves the dialog open; Cancel closes it and leaves the screen
     * through onBackPressed. Both buttons dismiss through the shared CommonUtilities.dialog.
     */
    private void showAlert(String alertMsg) {
        CommonUtilities.showDialog(this, "", alertMsg, v -> {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CommonUtilities.dialog.dismiss();
                executeQuery(serviceType);
            } else {
                CommonUtilities.showToast(this, Constants.NO_NETWORK);
            }
        }, v -> {
            CommonUtilities.dialog.dismiss();
            onBackPressed();
        }, 2, "Retry", "Cancel", 0);
    }

    /**
     * Course tap: switches the current course, clears the sub course so the topic level is chosen
     * again, and makes Retry target sub courses. On the main looper it starts a quiet refresh when
     * a cached sub course list exists, then renders from cache or fetches.
     */
    @Override
    public void examLevelItemClicked(View v, int position, String course_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "examLevelItemClicked");
        this.courseId = course_id;
        subId = null;
        serviceType = GET_SUBCOURSE;

        new Handler(Looper.getMainLooper(), msg -> {
            Cursor cursor = dbhelper.get_data_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), course_id);
            if (cursor.getCount() != 0) {
                executeQueryBackground(GET_SUBCOURSE);
            }
            notify_GET_SUBCOURSE_SERVICE(course_id);
            return true;
        }).sendMessage(new Message());
    }

    /**
     * Sub course tap: records both ids and renders that sub course's topics from cache, or fetches
     * them. A quiet topic refresh follows only when the course's sub course list is cached.
     */
    @Override
    public void onSubCatAction(final View v, int position, SubCourseModel model, String course_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "onSubCatAction");
        this.courseId = course_id;
        subId = model.getSubCourseId();
        serviceType = GET_TOPICS;

        new Handler(Looper.getMainLooper(), msg -> {
            notify_TOPIC_SERVICE(course_id, model.getSubCourseId());
            Cursor cursor = dbhelper.get_data_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(this, "user_id"), course_id);
            if (cursor.getCount() != 0) {
                executeQueryBackground(GET_TOPICS);
            }
            return true;
        }).sendMessage(new Message());
    }

    /**
     * Opens New_CourseTestTab for the tapped topic, passing the ids and name supplied by the
     * adapter along with the topic's id, name and its test, note and video counts; postion must be
     * a valid index into topicModelList.
     */
    @Override
    public void OnTestListItemClicked(List<TopicModel> topicModelList, String category_name, String category_id, String sub_cat_id, int postion, int type) {
        TopicModel topicModel = topicModelList.get(postion);
        Intent intent = new Intent(this, New_CourseTestTab.class);
        intent.putExtra("category_id", category_id);
        intent.putExtra("category_name", category_name);
        intent.putExtra("sub_cat_id", sub_cat_id);
        intent.putExtra("topic_name", topicModel.getTopicName());
        intent.putExtra("topic_id", topicModel.getTopicId());
        intent.putExtra("topic_id", topicModel.getTopicId());
        intent.putExtra("total_test", topicModel.getTestCount());
        intent.putExtra("total_pdf", topicModel.getNoteCount());
        intent.putExtra("total_video", topicModel.getVideoCount());
        intent.putExtra("type", type);
        startActivity(intent);
        // Short slide-up animation for the new screen while this one stays in place.
        overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
    }
}
