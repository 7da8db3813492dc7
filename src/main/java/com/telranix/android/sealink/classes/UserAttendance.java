/*
 * Shows the user's attendance per course and the latest leave records on one scrolling screen,
 * with links to the full leave list and to the leave form. onResume calls executeQuery every time,
 * so the data reloads whenever the screen returns to the foreground, for example after leaving the
 * leave form. getWebResponse clears and refills the two model lists from the leave_record reply
 * and shows at most four courses and two leave rows. When offline, the content is swapped for the
 * no_network image, and tapping it retries the request.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.CourseAttendanceAdapter;
import com.telranix.android.sealink.adapter.LeaveAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.CourseAttendanceBean;
import com.telranix.android.sealink.models.LeaveStatusBean;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAttendance extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult
{
    Toolbar toolbar;
    TextView no_txt, view_more_txt;
    RelativeLayout parent;
    /**
     * Both model lists are shared with the adapters built in getWebResponse and are cleared before
     * each refill, so a repeated load doesn't duplicate rows.
     */
    ArrayList<CourseAttendanceBean> courseModel = new ArrayList<>();
    ArrayList<LeaveStatusBean> leaveModel = new ArrayList<>();
    ListView courseList, leaveList;
    ImageView no_network;
    ScrollView scrollView;
    CardView section1, section2;
    Button leaveApplyBtn;
    private Dialog customProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userattendance);
        customProcessing = new Dialog(this);
        toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        parent = findViewById(R.id.parent);
        no_txt = findViewById(R.id.courses_no_itm_txt);
        view_more_txt = findViewById(R.id.view_more);
        view_more_txt.setOnClickListener(this);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        section1 = findViewById(R.id.section1);
        section2 = findViewById(R.id.section2);

        // Tints the stock back arrow white through a color filter before it is set as the up
        // indicator.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Objects.requireNonNull(upArrow).setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        scrollView = findViewById(R.id.scroll);
        courseList = findViewById(R.id.course_attendance_list);
        leaveList = findViewById(R.id.leave_list);
        leaveApplyBtn = findViewById(R.id.apply);
        leaveApplyBtn.setOnClickListener(this);

    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The offline image doubles as a retry button, running the same request as onResume.
            case R.id.no_network:
                executeQuery();
                break;
            case R.id.view_more:
                startActivity(new Intent(UserAttendance.this, LeaveStatus.class));
                break;
            case R.id.apply:

                // The network is checked before the leave form opens, because that form asks the
                // server for its batch list as soon as it is created.
                if (CommonUtilities._isNetworkAvailable(this))
                {
                    startActivity(new Intent(UserAttendance.this, TutorApplyLeave.class));
                }
                else
                {
                    CommonUtilities.showSnack(scrollView, Constants.NO_NETWORK);
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the leave records each time the user
        // comes back from the leave form or the leave status screen.
        executeQuery();
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        CommonUtilities.hideKeyboard(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }
        // Unlike the leave form, the framework's own result is returned here after finish().
        return super.onOptionsItemSelected(item);
    }


    private void executeQuery()
    {
        // Swaps which view is visible: a request hides the offline image and shows the content
        // before it starts, and no connection does the opposite.
        if (NetworkStatus.getInstance(this).isConnectedToInternet())
        {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            CallAddr task = new CallAddr(this,
                    CommonUtilities.getDomainTwoUrl(this) + "/app/k12/K12_TA.php/leave_record",
                    builder, CommonUtilities.SERVICE_TYPE.GET_COURSE_ATTENDANCE, this);
            CommonUtilities.showLoading(customProcessing ,this,task,"Please wait...",false,false);
            no_network.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            task.execute();
        }
        else
        {
            no_network.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean successful)
    {
        // This screen sends only this one service type, so any other type is ignored.
        if (serviceType == CommonUtilities.SERVICE_TYPE.GET_COURSE_ATTENDANCE)
        {
                try
                {
                    // The loading dialog is hidden before parsing, so it closes even when parsing
                    // throws.
                    CommonUtilities.hideLoading(customProcessing);
                    // An empty reply hides the content and shows a fixed message instead.
                    if (!response.isEmpty())
                    {
                        courseModel.clear();
                        leaveModel.clear();
                        JSONObject object = new JSONObject(response);
                        // On success 0, the server message is rendered as HTML in the empty-state
                        // text, and the content is hidden.
                        if (object.getInt("success") == 0)
                        {
                            no_txt.setVisibility(View.VISIBLE);
                            no_txt.setText(Html.fromHtml(object.getString("message")));
                            scrollView.setVisibility(View.GONE);
                        }
                        else
                        {
                            scrollView.setVisibility(View.VISIBLE);
                            no_txt.setVisibility(View.GONE);
                            JSONArray array = object.getJSONArray("course_attendance_detail");
                            // show at most 4 courses
                            int index = array.length() > 4 ? 4 : array.length();
                            if (array.length() != 0)
                            {
                                section1.setVisibility(View.VISIBLE);
                                for (int x = 0; x < index; x++)
                                {
                                    JSONObject json = array.getJSONObject(x);
                                    CourseAttendanceBean bean = new CourseAttendanceBean();
                                    bean.setCourseName(json.getString("course_name"));
                                    bean.setProgress(json.getDouble("attendance"));
                                    courseModel.add(bean);
                                }
                            }
                            else
                            {
                                section1.setVisibility(View.GONE);
                            }
                            // A new adapter is set on every load. The list height is then fixed
                            // from its rows, after the adapter is set, so the helper measures the
                            // new data.
                            CourseAttendanceAdapter adapter = new CourseAttendanceAdapter(this, courseModel);
                            courseList.setAdapter(adapter);
                            CommonUtilities.setListViewHeightBasedOnChildren(courseList);

                            JSONArray leave_details = object.getJSONArray("details");
                            // Example: 5 leave records give count 2 and show the "view more" link;
                            // exactly 2 records show both and hide the link.
                            int count = leave_details.length() > 2 ? 2 : leave_details.length();
                            if (leave_details.length() > 2)
                                view_more_txt.setVisibility(View.VISIBLE);
                            else
                                view_more_txt.setVisibility(View.GONE);

                            // An empty leave array hides the whole leave card, but the adapter
                            // below is still set with the cleared list.
                            if (leave_details.length() != 0)
                            {
                                section2.setVisibility(View.VISIBLE);
                                for (int x = 0; x < count; x++)
                                {
                                    JSONObject json = leave_details.getJSONObject(x);
                                    LeaveStatusBean bean = new LeaveStatusBean();
                                    bean.setBatch_name(json.getString("batch_name"));
                                    bean.setFromdate(json.getString("fromdate"));
                                    bean.setTodate(json.getString("todate"));
                                    bean.setStatus(json.getString("status"));
                                    bean.setReason(json.getString("reason"));
                                    bean.setStatusVal(json.getInt("status_val"));
                                    bean.setMonthName(json.getString("month"));
                                    leaveModel.add(bean);
                                }
                            }
                            else
                            {
                                section2.setVisibility(View.GONE);
                            }
                            LeaveAdapter adap = new LeaveAdapter(this, leaveModel);
                            leaveList.setAdapter(adap);
                        }
                    }
                    else
                    {
                        scrollView.setVisibility(View.GONE);
                        no_txt.setVisibility(View.VISIBLE);
                        no_txt.setText("Something went wrong. Please try later");
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
        }
    }
}
