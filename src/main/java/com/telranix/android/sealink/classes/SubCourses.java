/*
 * Shows one course's sub-courses as swipeable tabs. onCreate reads the course id and name from the
 * launching intent, puts the name in a custom toolbar view and calls getSubCourses, which posts a
 * form request through CallAddr. The reply comes back in getWebResponse, which parses it into
 * models and then builds the pager with one SubCourseFragment per model and links the tabs to it.
 * Each selected page tells its fragment to load the matching sub-course id. When offline with
 * nothing loaded, a no-network image appears, and tapping it retries the request.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.CoursesFragmentAdapter;
import com.telranix.android.sealink.fragments.SubCourseFragment;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.SubCoursesHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCourses extends AppCompatActivity implements OnWebServiceResult,ViewPager.OnPageChangeListener,View.OnClickListener
{
    Toolbar header;
    TabLayout tabLayout;
    ViewPager viewPager;
    private CoursesFragmentAdapter adapter;
    CallAddr service;
    RelativeLayout parent;
    View tabSeperator;
    TextView no_itm_txt;
    String course_id,course_name;
    private Dialog customProcessing;
    /**
     * Parsed sub-courses in server order; index i is tab and page i, which setUpViewPager and
     * onPageSelected both rely on when they pass models.get(i)'s id to a fragment.
     */
    List<SubCoursesHandler> models = new ArrayList<>();
    SubCoursesHandler subCoursesHandler;
    TextView title;
    ImageView no_network;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before any request so getSubCourses and getWebResponse can show and hide the
        // same loading dialog.
        customProcessing = new Dialog(this);
        setContentView(R.layout.sub_courses);
        // Both extras must be present; a missing key makes get return null and toString throw, so
        // onCreate stops here.
        course_id = getIntent().getExtras().get("course_id").toString();
        course_name = getIntent().getExtras().get("course_name").toString();
        header = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(header);
        LayoutInflater inflater = this.getLayoutInflater();
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        // The built-in title is turned off so the inflated header view, whose name field holds
        // course_name, is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);
        title = headerView.findViewById(R.id.name);
        title.setText(course_name);
        parent = findViewById(R.id.parent);
        no_itm_txt = (TextView) findViewById(R.id.subcourses_no_itm_txt);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.courses_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.courses_viewpager);
        // Registered before any adapter exists, so page changes are caught once the adapter is set
        // after the response.
        viewPager.addOnPageChangeListener(this);
        getSubCourses();
    }

    public void getSubCourses()
    {
        // Online, both placeholders are hidden and the loading dialog is shown before the request
        // runs; its result arrives in getWebResponse tagged GET_SUBCOURSE.
        if (NetworkStatus.getInstance(this).isConnectedToInternet())
        {
            FormBody.Builder body = new FormBody.Builder();
            body.add("action", "get_sub_course");
            body.add("course_id", course_id);
            service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php",
                body, CommonUtilities.SERVICE_TYPE.GET_SUBCOURSE, this);
            CommonUtilities.showLoading(customProcessing, this, "Loading Courses...", false);
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service.execute();
        } else
            {
                // Offline with nothing loaded, the no-network image is shown as a retry button; if
                // tabs already exist they are kept and only a snackbar is shown.
                if(models.size()==0)
                {
                    no_itm_txt.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }else
                    {
                        CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                    }
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh adapter from models, one SubCourseFragment per entry titled with its
     * sub-course name; with zero models the pager gets an adapter with no pages.
     */
    private void setUpViewPager(ViewPager viewPager)
    {
        adapter = new CoursesFragmentAdapter(getSupportFragmentManager());
        for(int i = 0; i<models.size();i++)
        {
            adapter.addFragment(new SubCourseFragment(), models.get(i).getSub_course_name());
        }
        // A single tab is shown in fixed mode with the indicator tinted in the header colour.
        if(adapter.getCount()==1)
        {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.header_color));
        }
        viewPager.setAdapter(adapter);
        CommonUtilities._Log(CommonUtilities.logs.e,"SubCourses","inside setuppager");
        // Setting the adapter does not report page 0 as selected through onPageSelected, so the
        // first fragment is told here to load models.get(0)'s sub-course.
        if(adapter.getCount()>0)
        {
            ((SubCourseFragment) adapter.getItem(0)).executeQuery("load",models.get(0).getSub_course_id());
        }

    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccessful)
    {
        // Only the GET_SUBCOURSE reply is handled; an empty result shows a generic error and hides
        // the pager.
        if (service_type == CommonUtilities.SERVICE_TYPE.GET_SUBCOURSE)
        {
            CommonUtilities.hideLoading(customProcessing);
            if (result.isEmpty())
            {
                no_itm_txt.setText("Something went wrong. Please try later");
                no_itm_txt.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    int success = jsonObject.getInt("success");
                    // success 0 shows the server's message instead of tabs. For example
                    // {"success":1,"data":[{"sub_course_name":"A","sub_course_id":"7"}]} adds one
                    // model, so setUpViewPager builds one fixed tab and loads id "7".
                    if (success == 0)
                    {
                        no_itm_txt.setText(jsonObject.getString("message"));
                        no_itm_txt.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }
                    else
                    {
                        JSONArray content = jsonObject.getJSONArray("data");
                        for (int j = 0; j < content.length(); j++)
                        {
                            JSONObject subcourse = content.getJSONObject(j);
                            subCoursesHandler = new SubCoursesHandler();
                            subCoursesHandler.setSub_course_name(subcourse.getString("sub_course_name"));
                            subCoursesHandler.setSub_course_id(subcourse.getString("sub_course_id"));
                            models.add(subCoursesHandler);

                        }
                        no_itm_txt.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    // The raw reply, course id and action go into the error report; entries parsed
                    // before the bad one stay in models.
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(this, service_type, result+" course_id="+course_id+", action=get_sub_course", e);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs after every non-empty reply, including success 0 or a parse failure, so the
                // tabs always match whatever models holds.
                try
                {
                    setUpViewPager(viewPager);
                    // Creates one tab per adapter page, taking each tab's text from the page
                    // titles added in setUpViewPager.
                    tabLayout.setupWithViewPager(viewPager);

                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "sub_courses=", e.toString());
                }
            }
        }
    }

    /**
     * Replaces each tab with a custom view holding its title and a separator; the separator is
     * hidden on the first tab so separators fall only between tabs, and tabSeperator is left
     * pointing at the last tab's separator.
     */
    private void initTabsName() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.courses_custom_tab, tabLayout, false);
            tabSeperator = view.findViewById(R.id.tab_seperator);
            TextView tab_title = (TextView) view.findViewById(R.id.tab_title);
            tab_title.setText(Objects.requireNonNull(tab).getText());
            tab.setCustomView(view);
            if (i == 0) {
                tabSeperator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        try {
            // Without models there is no id to pass; instantiateItem returns the fragment for that
            // position so it loads the sub-course at the same index, and any exception is only
            // logged.
            if(models.size()!=0)
            {
                ((SubCourseFragment) adapter.instantiateItem(viewPager, position)).executeQuery("load", models.get(position).getSub_course_id());
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "thinfo exception=", "onPageSelected");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onClick(View v)
    {
       // Tapping the no-network image repeats the request, which hides the image again if the
       // device is now online.
       if(v.getId()==no_network.getId())
       {
           getSubCourses();
       }
    }
}
