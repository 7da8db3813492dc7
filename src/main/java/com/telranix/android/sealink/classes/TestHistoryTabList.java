/*
 * Fetches the stored user's test-history tabs, builds one TestHistoryFragment page per tab in a
 * ViewPager, and asks the visible page to load its history. onCreate sets up the toolbar and
 * views, then calls getSubcategories, which posts the "history_tab" action. The reply comes back
 * through getWebResponse, which passes it to setResult to refill historyTabList and rebuild the
 * pager. historyTabList, mAdapter and position are shared state. onPageSelected and onRestart
 * index into historyTabList using page positions, so they depend on the adapter having been built
 * from that same list. Tapping the no-network image sends the request again.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.TestHistoryTabListAdapter;
import com.telranix.android.sealink.fragments.TestHistoryFragment;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.TestHistoryTabHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryTabList extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {
    private Dialog customProcessing;
    RelativeLayout parent;
    TextView no_item_text;
    ImageView no_network;
    CallAddr subcat;
    TestHistoryTabListAdapter mAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    List<TestHistoryTabHandler> historyTabList;
    /**
     * Last page index reported by onPageSelected. It starts at 0 and is reused by onRestart to
     * reload the same page.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remedial_tab_list);
        customProcessing = new Dialog(TestHistoryTabList.this);
        parent = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        // Throws NullPointerException at once if no support action bar is set, instead of failing
        // later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);


        toolbar.setTitle("Test History");
        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        historyTabList = new ArrayList<>();
        tabLayout = findViewById(R.id.test_tab_layout);
        // The tab strip stays hidden until setResult knows there are at least two tabs.
        tabLayout.setVisibility(View.GONE);
        viewPager = findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one alive, so nearby pages are not
        // destroyed when the user swipes.
        viewPager.setOffscreenPageLimit(2);

        setTitle("Test History");
        getSubcategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    public void getSubcategories() {
        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "history_tab");
        body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        // When online, shows the content and posts the request. When offline with tabs already
        // loaded, the current tabs are kept and only a notice is shown on parent. When offline
        // with nothing loaded, all content is hidden and only the no_network image is shown, and
        // clicking it retries.
        if (NetworkStatus.getInstance(TestHistoryTabList.this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            subcat = new CallAddr(TestHistoryTabList.this, CommonUtilities.getDomainTwoUrl(TestHistoryTabList.this) + "/app/common_services/remedial_test_services.php", body, CommonUtilities.SERVICE_TYPE.HISTORY_TAB, TestHistoryTabList.this);
            // The loading dialog is shown before the request runs and is hidden again in
            // getWebResponse.
            CommonUtilities.showLoading(customProcessing, TestHistoryTabList.this, subcat, "", false, false);
            subcat.execute();
        } else {
            if (historyTabList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes with a slide animation, which the toolbar up arrow also gets through
        // onOptionsItemSelected.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void setUpViewPager(ViewPager viewPager) {
        mAdapter = new TestHistoryTabListAdapter(getSupportFragmentManager());
        // Adds one new fragment per tab in the order the server returned them, using the tab name
        // as the page title.
        for (int i = 0; i < historyTabList.size(); i++) {
            mAdapter.addFragment(new TestHistoryFragment(), historyTabList.get(i).getName());
        }
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(mAdapter);
        // Loads the first page here, using the first tab's type, so the page shown at start gets
        // its history without waiting for a selection.
        if (mAdapter.getCount() > 0) {
            ((TestHistoryFragment) mAdapter.getItem(0)).getTestHistory(TestHistoryTabList.this, historyTabList.get(0).getType());
        }
    }

    @Override
    public void getWebResponse(String resultData, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccessful) {
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideGifLoading(customProcessing);
        // An empty reply shows the generic error and skips parsing. The isSuccessful flag is not
        // consulted.
        if (resultData.isEmpty()) {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } else {
            if (service_type == CommonUtilities.SERVICE_TYPE.HISTORY_TAB) {
                setResult(resultData, service_type);
            }
        }
    }

    private void setResult(String resultData, CommonUtilities.SERVICE_TYPE service_type) {

        // Clearing first means a retry replaces the old tabs. When success is 0 or parsing fails,
        // the list stays empty and the pager is rebuilt with no pages.
        historyTabList.clear();
        try {
            JSONObject object = new JSONObject(resultData);
            int success = object.getInt("success");
            if (success == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(object.getString("message"));
            } else {
                JSONArray dataArray = object.getJSONArray("data");
                // The tab strip is shown only for two or more entries. For example, one entry
                // gives a single page with no tab strip, and three entries give three fixed tabs.
                tabLayout.setVisibility(dataArray.length() > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObject = dataArray.getJSONObject(i);
                    TestHistoryTabHandler tabHandler = new TestHistoryTabHandler();
                    tabHandler.setName(jsonObject.getString("name"));
                    tabHandler.setType(jsonObject.getString("type"));
                    historyTabList.add(tabHandler);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures are reported along with the raw response text, so a malformed reply
            // can be inspected.
            CommonUtilities.sendErrorReport(this, service_type, resultData, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
        // Runs after every outcome, including failures, so the pager always matches the current
        // historyTabList.
        setUpViewPager(viewPager);
        // Rebuilds the tabs from the adapter's page titles. This must run after setAdapter in
        // setUpViewPager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "RTL", "onRestart ");
        super.onRestart();
        // On returning to the activity, reloads the last selected page from its first page. The
        // guards make sure position is a valid index for both the adapter and historyTabList
        // before it is used.
        if (mAdapter != null && mAdapter.getCount() >= 1) {
            if (historyTabList != null && historyTabList.size() >= 1) {
                if (position < historyTabList.size()) {
                    ((TestHistoryFragment) mAdapter.instantiateItem(viewPager, position)).getCurrentPage(1);
                    ((TestHistoryFragment) mAdapter.instantiateItem(viewPager, position)).getTestHistory(TestHistoryTabList.this, historyTabList.get(position).getType());
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that onRestart can reload this same page later.
        this.position = position;
        CommonUtilities._Log(CommonUtilities.logs.e, "TestHistoryTabList", "onPageSelected position=" + position);
        // instantiateItem returns the fragment already held for this position, or creates it. The
        // page is reset to 1 before fetching history for that tab's type, so a page the user comes
        // back to starts from the top.
        if (historyTabList.size() != 0) {
            ((TestHistoryFragment) mAdapter.instantiateItem(viewPager, position)).getCurrentPage(1);
            ((TestHistoryFragment) mAdapter.instantiateItem(viewPager, position)).getTestHistory(TestHistoryTabList.this, historyTabList.get(position).getType());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        // The no_network image is the only view registered with this listener, so any click here
        // retries the tab request.
        getSubcategories();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, so it closes the activity with the same
        // slide animation as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
