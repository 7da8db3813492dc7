/*
 * Shows a paged list of the user's past tests, fetched from a web service and cached in a local
 * database so something can be shown before the network answers. After the view is built,
 * load_offline renders any cached JSON through set_data_offline and then asks for page 1 online;
 * each reply comes back in getWebResponse, which lets check_offline update the cache and then
 * parses the records into both model and adapter. Scrolling to the end asks for the next page, and
 * add swaps in a new filter form and restarts from page 1. The fields current_page, total_pages,
 * loading, model and formbody are shared by all these paths, so their order of updates matters.
 */
package com.telranix.android.sealink.fragments.test_history;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.TestHistoryAdapter;
import com.telranix.android.sealink.customViews.DividerItemDecoration;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.TestHistoryHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CommonUtilities.SERVICE_TYPE;
import com.telranix.android.sealink.utils.CommonUtilities.logs;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.telranix.android.sealink.utils.CommonUtilities._Log;
import static com.telranix.android.sealink.utils.CommonUtilities.sendErrorReport;
import static com.telranix.android.sealink.utils.CommonUtilities.showSnack;

public class TestHistoryFragmentZero extends Fragment implements OnWebServiceResult, View.OnClickListener {

    /*---------CView declaration--------------*/
    RecyclerView history_list;
    TestHistoryAdapter adapter;
    LinearLayoutManager mLayoutManager;
    TextView title, no_itm_txt;
    Toolbar header;
    ImageView no_network;
    RelativeLayout parent;
    /**
     * Reused for each record to test whether that test's PDF report already exists under path.
     */
    File file;
    /**
     * Per-user directory set once in onViewCreated; if getPath throws, it keeps its previous
     * value.
     */
    String path;

    /*----------variable declaration---------*/
    ArrayList<TestHistoryHandler> model = new ArrayList<>();
    /**
     * The request currently in flight; set in getTestHistory, cleared to null at the end of
     * getWebResponse, and cancelled in onDestroy if still set.
     */
    CallAddr history = null;
    /**
     * Scroll metrics filled from the layout manager on each downward scroll and compared to decide
     * when the list end is reached.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Gate against requesting a page twice: the scroll listener sets it false when it reaches the
     * end, and every TEST_HISTORY reply sets it back to true.
     */
    boolean loading = true;
    /**
     * current_page is 1-based and is overwritten by the server's own current_page on a successful
     * reply; total_pages comes from the same reply and caps scroll paging.
     */
    int current_page = 1, total_pages = 0;
    TestHistoryHandler tinfo;
    /**
     * These default filter values are sent only when formbody is null.
     */
    String selected_cat_id = "";
    String selected_sub_cat_id = "";
    String to_date = "";
    String from_date = "";
    int test_type = 0;
    private ProgressBar progress_bar, top_progress;
    private Dialog customProcessing;
    /**
     * Filter supplied through add; when non-null its fields replace the default filter fields, and
     * load_offline and check_offline skip the cache.
     */
    FormBody.Builder formbody = null;

    /**
     * Needs onViewCreated to have run, because it touches history_list. Only model is cleared
     * here; the adapter is cleared when the page-1 reply is parsed, and the list stays hidden
     * until a successful reply makes it visible again.
     */
    public void add(FormBody.Builder formbody_value) {
        this.formbody = formbody_value;
        model.clear();
        current_page = 1;
        history_list.setVisibility(View.GONE);
        getTestHistory(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_history_zero, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customProcessing = new Dialog(getContext());
        /*----------View initialisation------------*/
        parent = view.findViewById(R.id.parent);
        history_list = view.findViewById(R.id.common_list);
        no_itm_txt = view.findViewById(R.id.no_itm_txt);
        no_network = view.findViewById(R.id.no_network);
        progress_bar = view.findViewById(R.id.progress_bar);
        top_progress = view.findViewById(R.id.top_progress);
        no_network.setOnClickListener(this);

        try {
            path = CommonUtilities.getPath(requireContext(), SharedPrefManager.getPrefVal(requireContext(), "user_id"), "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*--------------list and adapter setting---------------*/
        mLayoutManager = new LinearLayoutManager(getContext());
        adapter = new TestHistoryAdapter(requireContext());
        history_list.setLayoutManager(mLayoutManager);
        history_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.line_horizontal), false, false));
        history_list.addOnScrollListener(mScrollListener);
        history_list.setAdapter(adapter);

        // Must run after the adapter is attached, because set_data_offline adds rows to it
        // straight away.
        load_offline();
    }

    /**
     * Builds the request for current_page and sends it only when online. showProgress chooses
     * between the full progress bar and none; load_offline shows top_progress itself for the
     * silent refresh.
     */
    public void getTestHistory(boolean showProgress) {
        FormBody.Builder form = new FormBody.Builder();
        if (formbody == null) {
            form.add("action", "test_history");
            form.add("user_id", SharedPrefManager.getPrefVal(requireContext(), "user_id"));
            form.add("user_type", "" + SharedPrefManager.getIntPrefVal(requireContext(), "user_type"));
            form.add("category_id", selected_cat_id);
            form.add("sub_cat_id", selected_sub_cat_id);
            form.add("test_type", "" + test_type);
            form.add("from_date", from_date);
            form.add("to_date", to_date);
        } else {
            // Copies the filter's fields into a fresh builder so current_page and tab_type are
            // added each call without changing formbody; a three-field filter gives a five-field
            // request.
            FormBody filter = formbody.build();
            for (int i = 0; i < filter.size(); i++)
                form.add(filter.name(i), filter.value(i));
        }
        form.add("current_page", "" + current_page);
        form.add("tab_type", "2");
        // The call object is built even when offline, but it is executed only in the connected
        // branch below.
        history = new CallAddr(requireContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", form, SERVICE_TYPE.TEST_HISTORY, this);
        if (NetworkStatus.getInstance(requireContext()).isConnectedToInternet()) {
            if (showProgress) {
                progress_bar.setVisibility(View.VISIBLE);
            } else {
                progress_bar.setVisibility(View.GONE);
            }
            history.execute();
            no_network.setVisibility(View.GONE);
            no_itm_txt.setVisibility(View.GONE);
        } else {
            // Offline with nothing shown: hide the list and show the no_network icon, whose click
            // retries through onClick. Offline with rows shown: keep them and only show a toast.
            if (model.size() == 0) {
                history_list.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                top_progress.setVisibility(View.GONE);
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.error_connectivity_details), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the reply to getTestHistory. Both progress bars are hidden first, whatever the
     * outcome.
     */
    @Override
    public void getWebResponse(String result, SERVICE_TYPE service_type, boolean isSuccess) {
        progress_bar.setVisibility(View.GONE);
        top_progress.setVisibility(View.GONE);
        switch (Objects.requireNonNull(service_type)) {
            case TEST_HISTORY:
                loading = true;
                parent.setVisibility(View.VISIBLE);
                // The result is processed when the call succeeded or when the network is still
                // available, so a failed call with the network up still goes through the
                // empty-result checks below.
                if (isSuccess || CommonUtilities._isNetworkAvailable(requireContext())) {
                    if (result.isEmpty()) {
                        // An empty reply on the first page with nothing shown gives a full-screen
                        // message. Otherwise the page counter steps back so the next scroll to the
                        // end asks for the same page again; for example, asking for page 3 and
                        // getting nothing sets current_page to 2, and the next scroll raises it to
                        // 3 again.
                        if (current_page == 1 && model.size() == 0) {
                            no_itm_txt.setText("Something went wrong. Please try later");
                            no_itm_txt.setVisibility(View.VISIBLE);
                            history_list.setVisibility(View.GONE);
                        } else {
                            if (current_page > 1) current_page--;
                            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        }
                    } else {
                        try {
                            // check_offline returns true when the page-1 reply matches the cached
                            // copy already on screen, so parsing is skipped and no rows are
                            // duplicated.
                            if (!check_offline(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                // A success value of 0 shows the server's message in place of the
                                // list.
                                if (jsonObject.getInt("success") == 0) {
                                    String message = jsonObject.getString("message");
                                    no_itm_txt.setText(message);
                                    no_itm_txt.setVisibility(View.VISIBLE);
                                    history_list.setVisibility(View.GONE);
                                } else {
                                    history_list.setVisibility(View.VISIBLE);
                                    no_itm_txt.setVisibility(View.GONE);
                                    no_network.setVisibility(View.GONE);
                                    parent.setVisibility(View.VISIBLE);
                                    // Page 1 clears both model and adapter, so fresh data replaces
                                    // the cached rows; later pages are appended.
                                    current_page = jsonObject.getInt("current_page");
                                    if (current_page == 1) {
                                        model.clear();
                                        adapter.clearItem();
                                    }
                                    total_pages = jsonObject.getInt("total_pages");
                                    JSONArray jsonArray = jsonObject.getJSONArray("test_history");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jobj = jsonArray.getJSONObject(i);
                                        tinfo = new TestHistoryHandler();
                                        tinfo.setTestName(jobj.getString("test_name"));
                                        tinfo.setTestId(jobj.getString("testId"));
                                        tinfo.setScore(jobj.getString("score"));
                                        tinfo.setMax_score(jobj.getString("max_score"));
                                        tinfo.setTestTaken(jobj.getString("test_taken"));
                                        tinfo.setAttempted_date(jobj.getString("added_date"));
                                        tinfo.setCategory_id(jobj.getString("category_id"));
                                        tinfo.setHandle(jobj.getInt("handle"));
                                        tinfo.setCategoryName(jobj.getString("category"));
                                        tinfo.setSectionCount(jobj.getInt("section_count"));
                                        tinfo.setIsMock(jobj.getInt("isMock"));
                                        tinfo.setTest_type(jobj.getString("test_type"));
                                        tinfo.setIsSubjectiveTest(jobj.getString("isSubjectiveTest"));
                                        tinfo.setTot_ques(jobj.getString("tot_ques"));
                                        tinfo.setLot_id(jobj.getString("lot_id"));
                                        tinfo.setPhase_text(jobj.getString("phase_text"));
                                        tinfo.setUrl(jobj.has("analysis_link") ? jobj.getString("analysis_link") : "");
                                        tinfo.setIs_header(jobj.has("is_header") ? jobj.getInt("is_header") : 0);
                                        if (jobj.has("lang")) {
                                            tinfo.setLang(jobj.getInt("lang"));
                                        }
                                        // The download flag depends only on whether a file named
                                        // after test_taken exists; for test_taken "42" it checks
                                        // path + "/Test-Report_42.pdf".
                                        file = new File(path + "/Test-Report_" + jobj.getString("test_taken") + ".pdf");
                                        if (file.exists()) {
                                            tinfo.setDwnloadStatus(1);
                                        } else {
                                            tinfo.setDwnloadStatus(0);
                                        }
                                        model.add(tinfo);
                                        adapter.addItem(tinfo);
                                    }
                                    loading = true;
                                    no_itm_txt.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and reported along with the raw result;
                            // rows added before the failing field stay in model and adapter.
                            _Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                            sendErrorReport(requireContext(), SERVICE_TYPE.TEST_HISTORY, result, e);
                        } catch (Exception e) {
                            _Log(logs.e, "Test History", Log.getStackTraceString(e));
                        }
                    }
                } else {
                    // No success and no network: this mirrors the offline branch of getTestHistory
                    // and also rolls back current_page when rows are already shown.
                    if (model.size() == 0) {
                        history_list.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                    } else {
                        if (current_page > 1) current_page--;
                        showSnack(parent, getString(R.string.error_connectivity_details));
                    }
                }
                break;
        }
        // Cleared after every reply so onDestroy only cancels a request that is still pending.
        history = null;
    }

    /*----------get data from offline database------------*/
    @SuppressLint("Range")
    private void load_offline() {

        // Reads the cached test-history rows stored for the current user id.
        DBHelper mdDbHelper = new DBHelper(getContext());
        mdDbHelper.open();
        Cursor cursor = mdDbHelper.get_data_TestHistory(
                SharedPrefManager.getPrefVal(getContext(), "user_id"));

        // The cache is used only on page 1 with no filter. Each cached row is rendered, then the
        // same page is fetched silently with only the top progress bar showing. Otherwise it goes
        // straight to a fetch with the full progress bar.
        if (cursor.getCount() > 0 && current_page == 1 && formbody == null) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("data"));
                set_data_offline(data);
            } while (cursor.moveToNext());
            // Reset because set_data_offline overwrote current_page with the page number stored in
            // the cached JSON.
            current_page = 1;
            top_progress.setVisibility(View.VISIBLE);
            getTestHistory(false);
        } else {
            current_page = 1;
            getTestHistory(true);
        }
    }

    /*----------set data to UI------------*/
    public void set_data_offline(String result) {
        // Parses a stored reply into rows the same way getWebResponse does, but without the
        // success check or error reporting; a parse error is only logged and leaves any rows
        // already added.
        try {
            JSONObject jsonObject = new JSONObject(result);
            {
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                history_list.setVisibility(View.VISIBLE);
                current_page = jsonObject.getInt("current_page");
                if (current_page == 1) {
                    model.clear();
                    adapter.clearItem();
                }
                total_pages = jsonObject.getInt("total_pages");
                JSONArray jsonArray = jsonObject.getJSONArray("test_history");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    tinfo = new TestHistoryHandler();
                    tinfo.setTestName(jobj.getString("test_name"));
                    tinfo.setTestId(jobj.getString("testId"));
                    tinfo.setScore(jobj.getString("score"));
                    tinfo.setMax_score(jobj.getString("max_score"));
                    tinfo.setTestTaken(jobj.getString("test_taken"));
                    tinfo.setAttempted_date(jobj.getString("added_date"));
                    tinfo.setCategory_id(jobj.getString("category_id"));
                    tinfo.setHandle(jobj.getInt("handle"));
                    tinfo.setCategoryName(jobj.getString("category"));
                    tinfo.setSectionCount(jobj.getInt("section_count"));
                    tinfo.setIsMock(jobj.getInt("isMock"));
                    tinfo.setTest_type(jobj.getString("test_type"));
                    tinfo.setIsSubjectiveTest(jobj.getString("isSubjectiveTest"));
                    tinfo.setTot_ques(jobj.getString("tot_ques"));
                    tinfo.setLot_id(jobj.getString("lot_id"));
                    tinfo.setPhase_text(jobj.getString("phase_text"));
                    tinfo.setUrl(jobj.has("analysis_link") ? jobj.getString("analysis_link") : "");
                    tinfo.setIs_header(jobj.has("is_header") ? jobj.getInt("is_header") : 0);
                    if (jobj.has("lang")) {
                        tinfo.setLang(jobj.getInt("lang"));
                    }
                    file = new File(path + "/Test-Report_" + jobj.getString("test_taken") + ".pdf");
                    if (file.exists()) {
                        tinfo.setDwnloadStatus(1);
                    } else {
                        tinfo.setDwnloadStatus(0);
                    }
                    model.add(tinfo);
                    adapter.addItem(tinfo);
                }
                loading = true;
            }
        } catch (JSONException e) {
            _Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
        }
    }

    /*----------save online data for offline view------------*/
    @SuppressLint("Range")
    private boolean check_offline(String result) {
        // Returns true only when a cached entry exists, the reply is for page 1 with no filter,
        // and it equals the cached data. Every other unfiltered reply is written to the cache
        // before the caller parses it.
        DBHelper mdDbHelper = new DBHelper(getContext());
        mdDbHelper.open();
        Cursor cursor = mdDbHelper.get_data_TestHistory(
                SharedPrefManager.getPrefVal(getContext(), "user_id"));

        if (cursor.getCount() > 0 && current_page == 1 && formbody == null) {

            String r = cursor.getString(cursor.getColumnIndex("data"));
            // Changed data: replace the cached entry and empty the list so the caller's parse
            // fills it with the new rows alone.
            if (!r.equals(result)) {
                mdDbHelper.delete_data_TestHistory();
                mdDbHelper.insert_data_TestHistory(
                        SharedPrefManager.getPrefVal(getContext(), "user_id"),
                        result);
                model.clear();
                adapter.clearItem();
            } else {
                // Identical data: the entry is rewritten anyway, and true tells the caller the
                // screen is already current.
                mdDbHelper.delete_data_TestHistory();
                mdDbHelper.insert_data_TestHistory(
                        SharedPrefManager.getPrefVal(getContext(), "user_id"),
                        result);
                return true;
            }

        } else {
            // With no cached entry or a later page, an unfiltered reply is inserted as a row;
            // load_offline's loop later renders every row it reads this way.
            if (formbody == null) {
                mdDbHelper.insert_data_TestHistory(
                        SharedPrefManager.getPrefVal(getContext(), "user_id"),
                        result);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Retry from the no_network icon, with the full progress bar; current_page is left as it
        // was.
        switch (v.getId()) {
            case R.id.no_network:
                if (NetworkStatus.getInstance(requireContext()).isConnectedToInternet()) {
                    getTestHistory(true);
                } else {
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                }
                break;
            default:
                break;
        }
    }

    /*========================to detect scroll location===================*/
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls can trigger paging.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (NetworkStatus.getInstance(requireContext()).isConnectedToInternet()) {
                    if (loading) {
                        // End reached when the visible count plus the first visible position
                        // covers the total; for example, 10 visible from position 40 with 50 items
                        // gives 50 >= 50.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared even on the last page, so no further checks happen until
                            // another reply sets loading back to true.
                            loading = false;
                            // Only moves on while pages remain; total_pages is 0 until the first
                            // parsed reply, so no paging happens before that.
                            if (current_page < total_pages) {
                                current_page++;
                                getTestHistory(true);
                            }
                        }
                    }
                } else {
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request that has not yet answered when the fragment is destroyed.
        if (history != null) {
            history.cancel(true);
        }
    }
}
