/*
 * Shows the user's e-book sets as a horizontal tab strip and the books of the selected set in a
 * two-column grid. onCreate wires the views and calls getCategories, which posts a request for the
 * sets when online. The reply comes back through getWebResponse to setResult, which builds
 * ebookCategoryList, fills the tab strip and shows the first set's books. Each set carries its
 * book list as a JSON string that setData parses only when that set is shown, on first load or
 * through onEbookTabAction.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.EbookFragmentAdapter;
import com.telranix.android.sealink.adapter.EbookTabListAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.EbookCategoryHandler;
import com.telranix.android.sealink.models.EbookListHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the sets reply through OnWebServiceResult and tab taps through EbookTabListAdapter's
 * listener; the page-change, generic click and book-click callbacks do nothing here.
 */
public class Ebook extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, ViewPager.OnPageChangeListener, EbookTabListAdapter.OnEbookTabClickListener, EbookFragmentAdapter.OnBookListItemClickListener {

    /**
     * Tab strip and book grid containers; each holds its own child with id recycler_view, so the
     * two RecyclerViews are looked up inside their container rather than on the activity.
     */
    View ebookTabs;
    View ebooklistview;
    ImageView no_network;

    RecyclerView recyclerbooklist;
    RecyclerView recyclerebookTabList;
    EbookTabListAdapter mAdapter;
    EbookFragmentAdapter listAdapter;

    /**
     * Replaced by a new list on every sets reply; tab taps index into it, so it must stay aligned
     * with what mAdapter shows.
     */
    List<EbookCategoryHandler> ebookCategoryList;
    /**
     * Rebuilt by each setData call and handed to the grid adapter.
     */
    List<EbookListHandler> eBookList;

    CallAddr ebook;

    TextView no_item_text;

    /**
     * Id of the set whose books are on screen, updated on the first load and on each tab tap.
     */
    String ebookTabId;

    private Dialog customProcessing;
    RelativeLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);
        customProcessing = new Dialog(this);
        parent = findViewById(R.id.parent);

        //Setup Toolbar
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //Toolbar Title
        String title = "E-Books";
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        final Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // Tints the back arrow white before it becomes the home-as-up icon.
        backArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        toolbar.setTitle(title);

        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);

        //Tab list and book list containers
        ebookTabs = findViewById(R.id.ebook_button_set);
        ebooklistview = findViewById(R.id.book_list);

        recyclerebookTabList = ebookTabs.findViewById(R.id.recycler_view);
        recyclerbooklist = ebooklistview.findViewById(R.id.recycler_view);

        no_network.setOnClickListener(this);
        // Runs before ebookCategoryList is assigned below, so a first launch with no connection
        // reaches getCategories with a null list.
        getCategories();

        setTitle("E-Books");

        // Starts empty so the list is not null after onCreate, until setResult replaces it.
        ebookCategoryList = new ArrayList<>();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Check if its HomeAsUp button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog with the activity so it is not left open after the activity
        // is gone.
        CommonUtilities.hideLoading(customProcessing);
    }

    /**
     * Posts the get_ebook_sets action with the stored user id; the request is tagged EBOOK_LIST so
     * getWebResponse routes the reply to setResult.
     */
    public void getCategories() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "get_ebook_sets");
        builder.add("userid", SharedPrefManager.getPrefVal(this, "user_id"));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);
            ebook = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php/", builder, CommonUtilities.SERVICE_TYPE.EBOOK_LIST, this);
            CommonUtilities.showLoading(customProcessing, this, ebook, "", false, false);
            ebook.execute();
        } else {
            if (ebookCategoryList == null) {
                CommonUtilities.noNetwork(parent);
            } else if (ebookCategoryList.size() > 0) {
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
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccessful) {
        CommonUtilities.hideGifLoading(customProcessing);
        // An empty reply shows a generic error; any non-empty reply tagged EBOOK_LIST is parsed.
        if (response.isEmpty()) {
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } else if (serviceType == CommonUtilities.SERVICE_TYPE.EBOOK_LIST) {
            setResult(response, serviceType);
        }
    }

    private void setResult(String response, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities._Log(CommonUtilities.logs.e, "in setResult", "184");
        ebookCategoryList = new ArrayList<>();
        try {
            JSONObject objResult = new JSONObject(response);

            // A success value of 0 means no sets, and the server's own message is shown; any other
            // value is treated as data.
            if (objResult.getInt("success") == 0) {
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(objResult.getString("message"));
            } else {
                JSONArray jsonArray = objResult.getJSONArray("data");
                CommonUtilities._Log(CommonUtilities.logs.e, "in setResult", jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "inSetResult", "in for loop");

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    EbookCategoryHandler ebookCategoryHandler = new EbookCategoryHandler();

                    ebookCategoryHandler.setCategory_name(jsonObject.getString("set_name"));
                    // ebooks_list is read as a string, not parsed here; setData turns it into
                    // books when this set is selected.
                    ebookCategoryHandler.seteBook_list(jsonObject.getString("ebooks_list"));
                    CommonUtilities._Log(CommonUtilities.logs.e, "in setResult", ebookCategoryHandler.getEbook_list());
                    CommonUtilities._Log(CommonUtilities.logs.e, "in setResult", ebookCategoryHandler.getCategory_name());

                    ebookCategoryHandler.setCategory_id(jsonObject.getString("set_id"));

                    ebookCategoryList.add(ebookCategoryHandler);
                }
                if (ebookCategoryList.size() > 0) {
                    ebookTabs.setVisibility(View.VISIBLE);

                    // The tab adapter is built once; later replies only push the new list, so the
                    // click listener and selection set on creation stay in place.
                    if (mAdapter != null) {
                        mAdapter.notifyData(ebookCategoryList);
                    } else {
                        mAdapter = new EbookTabListAdapter(this, ebookCategoryList);
                        recyclerebookTabList.setAdapter(mAdapter);

                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerebookTabList.setLayoutManager(mLayoutManager);

                        mAdapter.setClickListener(this);

                        // Highlights the first tab to match the first set's books shown below.
                        mAdapter.setSelection(0);
                    }
                } else {
                    ebookTabs.setVisibility(View.GONE);
                }

                // Show the first set's books
                if (!ebookCategoryList.isEmpty()) {
                    ebookTabId = ebookCategoryList.get(0).getCategory_id();
                    CommonUtilities._Log(CommonUtilities.logs.e, "tabb id", ebookTabId);

                    // Example: with sets A and B, A's id becomes ebookTabId and A's ebooks_list
                    // string fills the grid.
                    setData(ebookCategoryList.get(0).getEbook_list());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error reports the raw reply and shows the generic error text.
            CommonUtilities.sendErrorReport(this, type, response, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
    }

    /**
     * Parses one set's book list and shows it in the grid, hiding the grid when the list is empty.
     * Each element needs book_name, cover_img and book_link; a missing key throws, and then only
     * the stack trace is printed and the adapter and visibility stay as they were.
     */
    private void setData(String ebooklist) {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "setData", ebooklist);
            JSONArray jsonArray = new JSONArray(ebooklist);
            eBookList = new ArrayList<>();

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                EbookListHandler ebookListHandler = new EbookListHandler();

                ebookListHandler.setBook_name(object.getString("book_name"));
                ebookListHandler.setBook_logo(object.getString("cover_img"));
                ebookListHandler.setBook_link(object.getString("book_link"));

                CommonUtilities._Log(CommonUtilities.logs.e, "ebook size", eBookList.size() + "");
                eBookList.add(ebookListHandler);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "ebook size", eBookList.size() + "");

            if (eBookList.size() > 0) {
                ebooklistview.setVisibility(View.VISIBLE);
                if (listAdapter != null) {
                    // Clears the old cells before the existing adapter receives the new list.
                    recyclerbooklist.removeAllViews();
                    listAdapter.notifyData(eBookList);
                } else {
                    listAdapter = new EbookFragmentAdapter(this, eBookList);
                    recyclerbooklist.setAdapter(listAdapter);

                    // Two columns, so for example five books fill three rows.
                    GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
                    recyclerbooklist.setLayoutManager(mLayoutManager);

                    listAdapter.setClickListener(this);
                }
            } else {
                ebooklistview.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onEbookTabAction(View v, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Click", "onTopicAction");
        // Acts only for a position inside the current list; taps outside it, or before any reply
        // has built mAdapter, are ignored.
        if (position >= 0 && ebookCategoryList != null && ebookCategoryList.size() > position) {
            if (mAdapter != null) {
                ebookTabId = ebookCategoryList.get(position).getCategory_id();
                if (mAdapter != null) {
                    mAdapter.setSelection(position);
                }
                setData(ebookCategoryList.get(position).getEbook_list());
                CommonUtilities._Log(CommonUtilities.logs.e, "ebooks", ebookCategoryList.get(position).getEbook_list());
            }
        }
    }

    @Override
    public void OnBookListItemClicked(int position, int id) {

    }
}
