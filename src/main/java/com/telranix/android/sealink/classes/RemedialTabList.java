/*
 * Activity that fetches the user's remedial test categories and shows one pager page per category.
 * onCreate sets up the toolbar and pager and then calls getSubcategories, which posts a form
 * request through CallAddr. The reply comes back in getWebResponse, and setResult fills
 * remedialCategoryList from the reply's "data" array. setUpViewPager then builds the pages and
 * loads the first one. Selecting a page loads that category's products, and onRestart reloads the
 * last selected page when Constants.isReloadRemedial has been set. Tapping the no-network image
 * retries the whole fetch.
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
import com.telranix.android.sealink.adapter.RemedialTabListAdapter;
import com.telranix.android.sealink.fragments.RemedialFragment;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.RemedialCategoryHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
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

public class RemedialTabList extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    TextView no_item_text;
    /**
     * Parsed categories. Index i matches pager page i, and the list is cleared before each parse.
     */
    List<RemedialCategoryHandler> remedialCategoryList;
    ImageView no_network;
    RemedialTabListAdapter mAdapter;
    /**
     * Index of the last page passed to onPageSelected, and 0 until a page is selected. onRestart
     * uses it to pick the category to reload.
     */
    private int position;
    RelativeLayout parent;
    CallAddr subcat;
    /**
     * Loading dialog shown while the request runs. It is hidden on a reply, on a parse failure and
     * in onDestroy.
     */
    private Dialog customProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customProcessing = new Dialog(this);
        // Cleared at start so onRestart reloads only if the flag is set again after this activity
        // was created.
        Constants.isReloadRemedial = false;
        setContentView(R.layout.remedial_tab_list);
        parent = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        // Throws NullPointerException if the theme gives no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable yourdrawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        yourdrawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(yourdrawable);
        toolbar.setTitle("Remedial Tests");
        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        remedialCategoryList = new ArrayList<>();
        tabLayout = findViewById(R.id.test_tab_layout);
        // The tab strip stays hidden until a reply holds more than one category.
        tabLayout.setVisibility(View.GONE);
        viewPager = findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(3);
        setTitle("Remedial Tests");
        getSubcategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The form sends action "remedial_tab_list" and the stored user_id. When offline with
     * categories already loaded, the existing pages stay and only a no-network notice goes to
     * parent. When offline with nothing loaded, the content is hidden and the no_network image is
     * shown so the user can tap to retry.
     */
    public void getSubcategories() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "remedial_tab_list");
        builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            // The dialog is shown before the request is built and started, so it covers the whole
            // network wait.
            CommonUtilities.showLoading(customProcessing, this, subcat, "", false, false);
            subcat = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) +
                    "/app/common_services/remedial_test_services.php", builder,
                    CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST, this);
            subcat.execute();
        } else if (remedialCategoryList.size() > 0) {
            CommonUtilities.noNetwork(parent);
        } else {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void setUpViewPager(ViewPager viewPager) {
        mAdapter = new RemedialTabListAdapter(getSupportFragmentManager());
        for (int i = 0; i < remedialCategoryList.size(); i++) {
            mAdapter.addFragment(new RemedialFragment(), remedialCategoryList.get(i).getCategory_name());
        }
        // A single category gets fixed tab mode and no selection indicator.
        if (mAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(mAdapter);
        // Setting an adapter does not fire onPageSelected for the first page, so page 0 loads its
        // products here explicitly.
        if (mAdapter.getCount() > 0) {
            RemedialFragment remedialFragment = ((RemedialFragment) mAdapter.getItem(0));
            remedialFragment.getProductList(this,
                    remedialCategoryList.get(0).getCategory_name(), remedialCategoryList.get(0).getCategory_id());
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE reqType, boolean status) {
        parent.setVisibility(View.VISIBLE);
        if (result.isEmpty()) {
            CommonUtilities.hideLoading(customProcessing);
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } else if (reqType == CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST) {
            CommonUtilities.hideLoading(customProcessing);
            setResult(result, reqType);
        }
    }

    /**
     * Reply must be a JSON object with integer "success". If it is 0, the server's "message" is
     * shown. Otherwise each element of "data" needs string fields "category_name" and
     * "category_id". For example, a "data" array of three entries gives three pages and a visible
     * tab strip. A missing field throws JSONException, which sends an error report and shows the
     * generic message.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE reqType) {
        // Cleared first so a retry does not append duplicate categories to the earlier ones.
        remedialCategoryList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 0) {
                CommonUtilities.hideLoading(customProcessing);
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jsonObject.getString("message"));
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                tabLayout.setVisibility(View.GONE);
                // Tabs appear only for two or more categories; with one category the pager shows
                // it without a tab strip.
                if (jsonArray.length() > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    RemedialCategoryHandler remedialCategoryHandler = new RemedialCategoryHandler();
                    remedialCategoryHandler.setCategory_name(jsonObject1.getString("category_name"));
                    remedialCategoryHandler.setCategory_id(jsonObject1.getString("category_id"));
                    remedialCategoryList.add(remedialCategoryHandler);
                }
                setUpViewPager(viewPager);
                // Called after the adapter is set, so the tabs take their titles from the
                // adapter's pages.
                tabLayout.setupWithViewPager(viewPager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.hideLoading(customProcessing);
            CommonUtilities.sendErrorReport(this, reqType, result, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.hideLoading(customProcessing);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
    }

    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "RTL", "onRestart " + Constants.isReloadRemedial);
        // Acts only when another screen has set the reload flag, and clears it at once so the
        // reload happens once per set.
        if (Constants.isReloadRemedial) {
            Constants.isReloadRemedial = false;
            // Returns early when there are no pages, no categories, or a stale position past the
            // end of the list.
            if (mAdapter == null || mAdapter.getCount() < 1) {
                return;
            }
            if (remedialCategoryList == null || remedialCategoryList.size() < 1) {
                return;
            }
            if (position >= remedialCategoryList.size()) {
                return;
            }
            ((RemedialFragment) mAdapter.instantiateItem(viewPager, position)).getCurrentPage(0);
            RemedialFragment remedialFragment = ((RemedialFragment) mAdapter.instantiateItem(viewPager, position));
            remedialFragment.getProductList(this,
                    remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
        }
        super.onRestart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the empty check so onRestart always uses the latest selected index.
        this.position = position;
        // Returns when no categories are loaded, since there is no category to look up for the
        // page.
        if (remedialCategoryList.size() == 0) return;
        ((RemedialFragment) mAdapter.instantiateItem(viewPager, position)).getCurrentPage(0);
        RemedialFragment remedialFragment = ((RemedialFragment) mAdapter.instantiateItem(viewPager, position));
        remedialFragment.getProductList(this,
                remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only no_network registers this listener, so a click always means a retry of the full
        // fetch.
        getSubcategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed so it gets the same slide-out
            // animation as the back key.
            RemedialTabList.this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the dialog if it is still showing so it is not left attached to the destroyed
        // activity.
        CommonUtilities.hideLoading(customProcessing);
    }
}
