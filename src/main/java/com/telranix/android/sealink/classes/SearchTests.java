/*
 * Runs a keyword search for tests as an activity: a submitted query, a sort choice, a retry tap or
 * each resume calls loadMoreData, which posts a form request through CallAddr, and getWebResponse
 * parses the JSON reply into the shared model list and rebuilds the RecyclerView adapter. Paging
 * works through mScrollListener, which requests the next page when the last row comes into view
 * and blocks further requests with the loading flag until a reply arrives. The static
 * SearchTestAdapterNew.downloading flag decides whether sorting, going back, going home and the
 * no-network broadcast also discard the adapter's entries. The receiver is registered in onResume
 * and unregistered in onPause.
 */
package com.telranix.android.sealink.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.SearchTestAdapterNew;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.SearchResultDataSet;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTests extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, View.OnClickListener, SearchTestAdapterNew.RefreshListener {
    /**
     * Page number the server last reported, starting at 1; the scroll listener pre-increments it
     * to ask for the next page, and getWebResponse overwrites it with current_page from the reply.
     */
    int currentPage = 1;
    SearchTestAdapterNew adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Result rows for every page loaded so far; each reply appends to it, and it is cleared before
     * any request for page 1 so a new search or sort starts empty.
     */
    ArrayList<SearchResultDataSet> model = new ArrayList<>();
    CallAddr callAddr;
    SearchView searchView;
    AlertDialog dialog;
    /**
     * filterType and order stay null until sortingCriteria runs, which onResume does before any
     * load that can send a request.
     */
    String keywords, filterType, order;
    TextView rate_txt, name_txt, latest_txt, attempts_txt;
    ImageView rate_tick, attempt_tick, name_tick, latest_tick;
    RelativeLayout name_layer, rate_layer, latest_layer, attempt_layer;
    /**
     * Rebuilt by each loadMoreData call and kept so that a JSON parse failure can report the exact
     * parameters that were sent.
     */
    private FormBody.Builder parameters;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * False while a next-page request is pending, so repeated scroll events at the bottom send
     * only one request; getWebResponse sets it back to true after a page is added.
     */
    boolean loading = true;
    /**
     * Static root layout, used as the parent for the no-network notice and for inflating the sort
     * dialog.
     */
    public static RelativeLayout search_test_page;
    View noNetwork;
    DBHelper dbHelper;
    /**
     * Index of the active sort option (0 rating, 1 attempts, 2 latest, 3 name), reused by onResume
     * to reload with the same order.
     */
    int pos = 0;
    String categoryId, categoryName;
    Toolbar header;
    TextView no_search_item, search_item_placeholder, no_item_text, title, message, try_again, titleName;
    String userId;
    String cat_id;
    ImageView no_network, image;
    private Menu menu;
    RecyclerView search_list;
    ProgressBar search_progress;
    View footer_layout;
    private Dialog customProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finds the views and reads the search key and category extras; no request is sent here,
        // because the first load happens in onResume through sortingCriteria.
        CommonUtilities._Log(CommonUtilities.logs.e,"ST","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);
        customProcessing = new Dialog(this);
        header = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(header);
        dbHelper = CommonUtilities.getDBObject(SearchTests.this);
        search_test_page = (RelativeLayout) findViewById(R.id.search_test_page);
        search_list = (RecyclerView) findViewById(R.id.search_list);
        search_progress = (ProgressBar) findViewById(R.id.search_progress);
        no_search_item = (TextView) findViewById(R.id.no_search_item);
        // Inflated without a parent and never attached here; getWebResponse only hides it.
        footer_layout = getLayoutInflater().inflate(R.layout.load_more_footer, null);
        search_item_placeholder = (TextView) findViewById(R.id.search_item_placeholder);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        keywords = getIntent().getStringExtra("key");
        categoryId = getIntent().getStringExtra("main_cat_id");
        categoryName = getIntent().getStringExtra("main_cat_name");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
        titleName = (TextView) findViewById(R.id.titleName);
        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // With no key from the intent, the placeholder prompt stays visible and the title is
        // blank; loadMoreData then returns early until a query is submitted.
        if (TextUtils.isEmpty(keywords)) {
            search_item_placeholder.setVisibility(View.VISIBLE);
            titleName.setText("");
        } else {
            search_item_placeholder.setVisibility(View.GONE);
            titleName.setText("Search for : " + keywords);
        }
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // A single vertical layout manager is reused for every adapter rebuild, so the scroll
        // listener always reads positions from the list it is attached to.
        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    }

    /**
     * Fires on each scroll; only downward moves (dy > 0) are checked so that scrolling back up
     * never starts a load.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Example: 20 rows loaded, first visible row 14 and 6 rows on screen gives 14
                    // + 6 = 20 >= 20, so page 2 is requested. When currentPage already equals
                    // totalPages nothing is sent and loading stays false until another reply
                    // resets it.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        if (currentPage != totalPages)
                            loadMoreData(++currentPage, filterType, order, keywords);
                    }
                }
            }
        }
    };
    /**
     * Total page count from the last successful reply; it stays 0 until a reply with results has
     * been parsed.
     */
    int totalPages;

    /**
     * Maps the sort index to the server's filter name and direction, clears the results, cancels
     * any running request and reloads from page 1; an index outside 0 to 3 falls back to rating,
     * descending.
     */
    public void sortingCriteria(int type) {
        model.clear();

        switch (type) {
            case 0:
                pos = 0;
                filterType = "rating";
                order = "desc";
                break;
            case 1:
                pos = 1;
                filterType = "attempts";
                order = "desc";
                break;
            case 2:
                pos = 2;
                filterType = "latest";
                order = "desc";
                break;
            case 3:
                pos = 3;
                filterType = "name";
                order = "asc";
                break;
            default:
                pos = 0;
                filterType = "rating";
                order = "desc";
                break;
        }

        // Cancelling the running task keeps a reply for the old sort order from being appended to
        // the model that was just cleared.
        if (callAddr != null) {
            callAddr.cancel(true);
        }
        loadMoreData(1, filterType, order, keywords);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CommonUtilities._Log(CommonUtilities.logs.e,"ST","onCreateOptionsMenu");
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_test_menus, menu);
        MenuItem sortby = menu.findItem(R.id.action_sortby);
        sortby.setVisible(!TextUtils.isEmpty(keywords));

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search..");

        // Swap the cursor drawable through reflection
        try {
            // Sets the private cursor field of TextView by reflection; if the field is missing or
            // not accessible, the exception is printed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.search_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View plate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        plate.setBackgroundResource(R.drawable.search_edittext);
        ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchIcon.setImageResource(R.drawable.searchicon);
        ImageView closeBtn = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.search_close_icon);
        ImageView searchMagIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        searchMagIcon.setImageResource(R.drawable.searchicon);
        // Iconified by default but then expanded with focus, so the search box opens ready for
        // typing; the large max width lets it fill the toolbar.
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String key) {
        CommonUtilities._Log(CommonUtilities.logs.e, "SearchQuery", "sdfsd" + key);
        // The untrimmed key is stored in the field, and loadMoreData's empty check reads this
        // field rather than its keywords parameter.
        keywords = key;
        if (keywords.trim().length() == 0) {
            CommonUtilities.showDialog(this, "", getString(R.string.write_keyword));
        } else {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            if (menu != null) {
                MenuItem sortby = menu.findItem(R.id.action_sortby);
                sortby.setVisible(!TextUtils.isEmpty(keywords));
            }
            search_item_placeholder.setVisibility(View.GONE);
            titleName.setText("Search for : " + keywords.trim());
            model.clear();
            loadMoreData(1, filterType, order, keywords.trim());
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning true with no work means the search runs only on submit, never while typing.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case R.id.action_sortby:
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchTests.this);
                LayoutInflater inflater = LayoutInflater.from(this);
                // The sort dialog's views are inflated again on each open and kept in fields, so
                // onClick's tick and typeface changes act on the dialog currently shown.
                View convertView = inflater.inflate(R.layout.search_test_sorting, search_test_page, false);
                View shead = convertView.findViewById(R.id.title);
                TextView dtitle = shead.findViewById(R.id.dialog_title_text);
                dtitle.setText("SORT BY");
                TextView close = shead.findViewById(R.id.cross_icon);
                CommonUtilities.setTypeface(SearchTests.this, close, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                        CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                name_layer = (RelativeLayout) convertView.findViewById(R.id.name_layer);
                latest_layer = (RelativeLayout) convertView.findViewById(R.id.latest_layer);
                rate_layer = (RelativeLayout) convertView.findViewById(R.id.rate_layer);
                attempt_layer = (RelativeLayout) convertView.findViewById(R.id.attempt_layer);
                name_txt = (TextView) convertView.findViewById(R.id.name);
                attempts_txt = (TextView) convertView.findViewById(R.id.attempts);
                rate_txt = (TextView) convertView.findViewById(R.id.rating);
                latest_txt = (TextView) convertView.findViewById(R.id.latest);
                name_tick = (ImageView) convertView.findViewById(R.id.name_tick);
                rate_tick = (ImageView) convertView.findViewById(R.id.rate_tick);
                latest_tick = (ImageView) convertView.findViewById(R.id.latest_tick);
                attempt_tick = (ImageView) convertView.findViewById(R.id.attempt_tick);
                name_layer.setOnClickListener(this);
                latest_layer.setOnClickListener(this);
                attempt_layer.setOnClickListener(this);
                rate_layer.setOnClickListener(this);
                close.setOnClickListener(v -> dialog.dismiss());
                // Bolds and ticks the active option; the default branch marks rating, matching
                // sortingCriteria's fallback.
                switch (filterType) {
                    case "rating":
                        rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        rate_tick.setVisibility(View.VISIBLE);
                        break;
                    case "attempts":
                        attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        attempt_tick.setVisibility(View.VISIBLE);
                        break;
                    case "name":
                        name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        name_tick.setVisibility(View.VISIBLE);
                        break;
                    case "latest":
                        latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        latest_tick.setVisibility(View.VISIBLE);
                        break;
                    default:
                        rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        rate_tick.setVisibility(View.VISIBLE);
                        break;
                }
                builder.setView(convertView);
                dialog = builder.create();
                CommonUtilities._Log(CommonUtilities.logs.e, "searchTest ", "here ");
                try {
                    // The sort dialog is blocked while the adapter reports a download in progress,
                    // because choosing a sort would clear and reload the list under it.
                    if (!SearchTestAdapterNew.downloading) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "searchTest ", "here if ");
                        dialog.show();
                    } else
                        CommonUtilities.showToast(SearchTests.this, "Please wait....");
                } catch (Exception e) {
                }
                break;
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
                break;
            case R.id.action_home:
                // During a download the current activity is finished and the adapter's entries are
                // deleted before the dashboard is started.
                if (adapter != null && SearchTestAdapterNew.downloading) {
                    super.onBackPressed();
                    adapter.delEntries();
                }
                Intent intent = new Intent(SearchTests.this, B2bDashboard.class);
                // These flags clear the whole task, so the dashboard becomes the only screen and
                // back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sends the search request for one page, or shows the no-network state when offline; it
     * returns without doing anything while the keywords field is empty.
     */
    public void loadMoreData(int currentPage, String filterType, String applyOrder, String keywords) {
        if (TextUtils.isEmpty(this.keywords))
            return;

        userId = SharedPrefManager.getPrefVal(this, "user_id");
        parameters = new FormBody.Builder();
        if (userId != "" || userId != null || userId.length() > 0) {
            parameters.add("user_id", userId);
        }
        parameters.add("filter", filterType);
        parameters.add("list_order", applyOrder);
        parameters.add("keyword", keywords);
        if (cat_id == "" || cat_id == null)
            cat_id = SharedPrefManager.getPrefVal(this, "main_cat_id");
        parameters.add("cid", cat_id);
        parameters.add("pg", currentPage + "");
        // Sent as the string "true" only when the intent carries an ischallenge extra set to true;
        // a missing intent, extras or key gives "false".
        parameters.add("ischallenge", ((getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("ischallenge")) && getIntent().getExtras().getBoolean("ischallenge")) + "");
        try {
            if (NetworkStatus.getInstance(SearchTests.this).isOnline(SearchTests.this)) {

                // The request runs asynchronously and its reply comes back through getWebResponse
                // on this activity, tagged SEARCH_TEST.
                callAddr = new CallAddr(SearchTests.this, CommonUtilities.getDomainOneUrl(SearchTests.this) + "/app/exam_prep_app_upgraded/exam_prep.php/search_test", parameters, CommonUtilities.SERVICE_TYPE.SEARCH_TEST, this);
                callAddr.execute();
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                titleName.setVisibility(View.GONE);
                // This reads the currentPage field, not the parameter; the list is hidden on the
                // first page and stays visible when appending, and the loading dialog is shown in
                // both cases.
                if (this.currentPage == 1) {
                    search_list.setVisibility(View.GONE);
                    CommonUtilities.showLoading(customProcessing, SearchTests.this, null, false);
                } else {
                    search_list.setVisibility(View.VISIBLE);
                    CommonUtilities.showLoading(customProcessing, SearchTests.this, null, false);
                }
            } else {
                // When results are already listed, only a short notice is attached to the page;
                // with nothing loaded the full-screen panel replaces the list.
                if(model.size() > 0)
                    CommonUtilities.noNetwork(search_test_page);
                else {
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("No internet connection!");
                    message.setText(Constants.NO_NETWORK);
                    try_again.setText("Try Again");
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the app's no-network broadcast only while in the foreground; it is
        // unregistered in onPause.
        registerReceiver(receiver, new IntentFilter(Constants.NO_NETWORK), RECEIVER_NOT_EXPORTED);
        sortingCriteria(pos);
    }

    /**
     * On the no-network broadcast, keeps the list with a notice if rows exist and nothing is
     * downloading; otherwise it shows the full-screen panel and, if a download was running,
     * deletes the adapter's entries and resets the shared downloading flag.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Constants.NO_NETWORK)) {
                if (adapter != null && SearchTestAdapterNew.data.size() > 0 && !SearchTestAdapterNew.downloading) {
                    CommonUtilities.hideLoading(customProcessing);
                    CommonUtilities.noNetwork(search_test_page);
                } else {
                    CommonUtilities.hideLoading(customProcessing);
                    search_list.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("No internet connection!");
                    message.setText(Constants.NO_NETWORK);
                    try_again.setText("Try Again");
                    if (adapter != null && SearchTestAdapterNew.downloading) {
                        adapter.delEntries();
                        SearchTestAdapterNew.downloading = false;
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregistering is wrapped in try/catch because it throws if the receiver is not
        // registered.
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccessful) {
        // Ignores replies that arrive while the activity is finishing, so no views are touched
        // after it closes.
        if (isFinishing())
            return;
        if (currentPage == 1) {
            CommonUtilities.hideLoading(customProcessing);
        } else {
            CommonUtilities.hideLoading(customProcessing);
        }
        if (result.isEmpty()) {
            search_list.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        } else {
            if (serviceType == CommonUtilities.SERVICE_TYPE.SEARCH_TEST) {
                titleName.setVisibility(View.VISIBLE);
                footer_layout.setVisibility(View.GONE);
                search_progress.setVisibility(View.GONE);
                try {
                    JSONObject job = new JSONObject(result);
                    if (job.getInt("success") == 0) {
                        search_list.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        // The server message is read as HTML and turned into a plain string by the
                        // concatenation, so the tags are removed and any styling is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            no_item_text.setText("" + Html.fromHtml(job.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            no_item_text.setText("" + Html.fromHtml(job.getString("message")));
                        }
                        return;
                    }
                    currentPage = Integer.parseInt(job.getString("current_page"));
                    totalPages = Integer.parseInt(job.getString("totalPages"));
                    JSONArray jsonArray = job.getJSONArray("test_list");
                    search_list.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchResultDataSet item = new SearchResultDataSet();
                        JSONObject jo = jsonArray.getJSONObject(i);
                        item.setRating(jo.getString("rating"));
                        item.setTestName(jo.getString("testName"));
                        item.setTestId(jo.getString("testId"));
                        item.setTotalComments(jo.getString("comments"));
                        item.setTotalQues(jo.getString("totalQues") + " ques");
                        // totalTime arrives as whole seconds in a string and is scaled to
                        // milliseconds, for example "1800" becomes 1,800,000 before it is passed
                        // to timeCalculate.
                        item.setTotalTime(CommonUtilities.timeCalculate((Long.parseLong(jo.getString("totalTime")) * 1000)));
                        item.setTotalAttempts(jo.getString("totalAttempts"));
                        item.setIsAttempt(jo.getInt("is_attempt"));
                        item.setTtaken(jo.getString("ttaken"));
                        item.setHandle(jo.getInt("handle"));
                        item.setAnalysis_link(jo.has("analysis_link") ? jo.getString("analysis_link") : "");
                        item.setIs_header(jo.has("is_header") ? jo.getInt("is_header") : 0);
                        item.setLock_type(jo.getString("lock_type"));
                        item.setTestDate(jo.getString("date"));
                        item.setPlayAsChallenge(jo.getInt("play_as_challange"));
                        item.setSectionCount(jo.getInt("section_cnt"));
                        if (jo.has("challenge_id"))
                            item.setChallengeId(jo.getString("challenge_id"));
                        item.setActionBtnText("Take Test");
                        // Attempted tests get the action button with no download icon; for others
                        // the local test_json table is counted by test id and current user, with
                        // both values escaped through sqlEscapeString, so a stored copy shows the
                        // action button and no stored copy shows the download icon.
                        if (jo.getInt("is_attempt") == 1) {
                            item.setAction_btn_visibility(true);
                            item.setDownloadVisibility(false);
                        } else {
                            item.setAction_btn_visibility(false);
                            int cnt = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(jo.getString("testId")) +
                                    " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(this, "user_id"))));
                            if (cnt > 0)
                                item.setAction_btn_visibility(true);
                            else
                                item.setDownloadVisibility(true);
                        }
                        model.add(item);
                    }
                    // A new adapter over the whole model is built for each page, and the scroll
                    // listener is added again each time too, so the RecyclerView starts over from
                    // the full list.
                    adapter = new SearchTestAdapterNew(SearchTests.this, model, categoryId, categoryName);
                    search_list.setAdapter(adapter);
                    search_list.setLayoutManager(mLayoutManager);
                    search_list.addOnScrollListener(mScrollListener);
                    search_list.setVisibility(View.VISIBLE);
                    // Re-enables paging now that the requested page has been added.
                    loading = true;
                    // Scrolls to the first row of the newly loaded page assuming 20 rows per page,
                    // for example page 3 goes to position 40 and page 1 to position 0.
                    search_list.scrollToPosition((currentPage * 20) - 20);
                    no_search_item.setVisibility(View.GONE);

                } catch (JSONException je) {
                    je.printStackTrace();
                    // Parse failures are reported with the sent parameters and the raw reply
                    // before the error text replaces the list.
                    CommonUtilities.sendErrorReport(this, serviceType, parameters, result, je);
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("Something went wrong. Please try later");
                } catch (Exception e) {
                    e.printStackTrace();
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("Something went wrong. Please try later");
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again:
                RefreshList();
                break;
            case R.id.name_layer:
                name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                name_tick.setVisibility(View.VISIBLE);
                rate_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                dialog.dismiss();
                sortingCriteria(3);
                break;
            case R.id.attempt_layer:
                attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                attempt_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                dialog.dismiss();
                sortingCriteria(1);
                break;
            case R.id.rate_layer:
                rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                rate_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                dialog.dismiss();
                sortingCriteria(0);
                break;
            case R.id.latest_layer:
                latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                latest_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                dialog.dismiss();
                sortingCriteria(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        if (adapter != null && SearchTestAdapterNew.downloading) {
            super.onBackPressed();
            adapter.delEntries();
            overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        }
    }

    @Override
    public void RefreshList() {
        model.clear();
        loadMoreData(1, filterType, order, keywords);
    }
}
