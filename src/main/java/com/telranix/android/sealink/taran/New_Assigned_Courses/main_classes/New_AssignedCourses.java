/*
 * Fetches the signed-in user's assigned courses with a form POST, lists them, and opens a detail
 * screen for a tapped course whose status is 0. getAssignedCourses builds the request from the
 * stored user id and runs CallAddr with a loading dialog only when the device is online. The reply
 * comes back through getWebResponse, which parses the data array into models and attaches a fresh
 * adapter. Whether models is empty decides between showing the no-network image and showing a
 * snackbar, and tapping that image runs the fetch again.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.AssignedCoursesHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.adapters.New_AssignedCoursesAdapter;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_AssignedCourses extends AppCompatActivity implements OnWebServiceResult, New_AssignedCoursesAdapter.ClickListner, View.OnClickListener {

    Toolbar header;
    TextView title, no_itm_txt;
    CallAddr service;
    RelativeLayout parent;
    RecyclerView coursesRecyclerView;
    int success;
    New_AssignedCoursesAdapter adapter;
    ImageView no_network;
    AssignedCoursesHandler courseInfo;
    private Dialog customProcessing;
    /**
     * Responses are appended here without clearing. A retry can only come from the no-network
     * image, which is shown only while this list is empty.
     */
    List<AssignedCoursesHandler> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses_main);
        // The dialog is created before getAssignedCourses runs, because showLoading receives it
        // there.
        customProcessing = new Dialog(this);
        header = findViewById(R.id.common_header);
        setSupportActionBar(header);
        // The custom header is inflated with no parent, and its name view is used as the screen
        // title instead of the action bar title, which is switched off.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);

        parent = findViewById(R.id.parent);
        title = actionBarLayout.findViewById(R.id.name);
        title.setText("Assigned Courses");
        no_itm_txt = findViewById(R.id.courses_no_itm_txt);
        no_network = findViewById(R.id.no_network);

        no_network.setOnClickListener(this);

        coursesRecyclerView = findViewById(R.id.courses_recyclerview);
        // Courses are fetched only on create; onResume does not load them again.
        getAssignedCourses();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void getAssignedCourses() {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("action", "get_course");
        formBody.add("userid", SharedPrefManager.getPrefVal(this, "user_id"));
        // The request carries action get_course and the user id read from shared preferences; the
        // reply is tagged COURSES so getWebResponse can recognise it.
        service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", formBody, CommonUtilities.SERVICE_TYPE.COURSES, this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, this, service, "Loading Courses...", false, false);
            service.execute();
            no_network.setVisibility(View.GONE);
            no_itm_txt.setVisibility(View.GONE);
        } else {
            // With nothing listed, the no-network image replaces the screen; with courses already
            // shown, a snackbar is used so the list stays visible.
            if (models.size() == 0) {
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE requestCode, boolean isSuccess) {
        CommonUtilities.hideLoading(customProcessing);
        // A failed call counts as a connectivity problem only when the network is also
        // unavailable; a failure while online falls through to the empty-result and parsing
        // checks.
        if (!isSuccess && !CommonUtilities._isNetworkAvailable(this)) {
            if (models.size() == 0) {
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        } else if (result.isEmpty()) {
            no_itm_txt.setText("Something went wrong. Please try later");
            no_itm_txt.setVisibility(View.VISIBLE);
            coursesRecyclerView.setVisibility(View.GONE);
        } else if (requestCode == CommonUtilities.SERVICE_TYPE.COURSES) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A success value of 0 shows the server's message in place of the list. A missing
                // success key throws JSONException, which is reported below along with the raw
                // result.
                success = jsonObject.getInt("success");

                if (success == 0) {
                    no_itm_txt.setText(jsonObject.getString("message"));
                    coursesRecyclerView.setVisibility(View.GONE);
                    no_itm_txt.setVisibility(View.VISIBLE);
                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each element must have all seven keys. A missing key throws and ends the
                    // loop, but the courses before it stay in models, although no adapter is
                    // attached.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject json_data = jsonArray.getJSONObject(j);
                        courseInfo = new AssignedCoursesHandler();

                        courseInfo.setCourse_id(json_data.getString("course_id"));
                        courseInfo.setClient_id(json_data.getString("client_id"));
                        courseInfo.setCat_id(json_data.getString("cat_id"));
                        courseInfo.setCourse_name(json_data.getString("course_name"));
                        courseInfo.setAllow_type(json_data.getString("allow_type"));
                        courseInfo.setDate(json_data.getString("date"));
                        courseInfo.setStatus(json_data.getInt("status"));

                        models.add(courseInfo);
                    }
                    try {
                        coursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                        // A new adapter is built over the shared models list, and this screen is
                        // set as its click listener.
                        adapter = new New_AssignedCoursesAdapter(New_AssignedCourses.this, models);
                        coursesRecyclerView.setAdapter(adapter);
                        adapter.setClickListner(this);
                        no_itm_txt.setVisibility(View.GONE);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "AssignedCourse=", e.toString());
                    }

                }

            } catch (JSONException e) {
                // JSON errors are logged and reported with the raw response; any other exception
                // is only printed.
                e.printStackTrace();
                CommonUtilities.sendErrorReport(this, requestCode, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void itemClicked(View view, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "course", "" + models.get(position).getStatus());
        // Only status 0 opens the detail screen, passing the course id and name; for other
        // statuses the tap is only logged.
        if (models.get(position).getStatus() == 0) {
            Intent intent = new Intent(this, New_AssignedCourses_Detail.class);
            intent.putExtra("course_id", models.get(position).getCourse_id());
            intent.putExtra("course_name", models.get(position).getCourse_name());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The no-network image is the only view registered with this listener, and tapping it
        // retries the fetch.
        if (view.getId() == no_network.getId()) {
            getAssignedCourses();
        }
    }
}
