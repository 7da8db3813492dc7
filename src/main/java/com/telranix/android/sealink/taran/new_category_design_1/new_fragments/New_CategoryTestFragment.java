/*
 * Loads one topic's tests, keyed by the category_id, exam_level_id, sub_cat_id and topic_id
 * arguments. It first shows any JSON cached in the local database, then asks the server, and a
 * successful reply replaces both the cache and the list. View creation, onResume and the try-again
 * button all lead to getTestList. getWebResponse and showTestList parse the reply, and refreshView
 * switches between the list, the error text and the no-network layer. The onViewCreated flag stops
 * the first onResume from repeating the request view creation just made, and onPause cancels any
 * request in flight.
 */
package com.telranix.android.sealink.taran.new_category_design_1.new_fragments;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.new_category_design_1.adapter.New_CategoryTestListAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_TopicTestHandler;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/** The Tests tab of a category topic: its tests (cached, then refreshed), each started, resumed or analysed from its row. */
public class New_CategoryTestFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, New_CategoryTestListAdapter.OnTestListItemClickListener {

    /**
     * View states for refreshView. Each one shows exactly one of the list, the error text or the
     * network layer.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    private RecyclerView recyclerView;
    private New_CategoryTestListAdapter categoryTestListAdapter;
    private TextView tvError;
    private RelativeLayout vNetworkLayer;
    private Dialog customProcessing;
    /**
     * The last request started. It is kept so onPause can cancel it and so the loading dialog can
     * be bound to it.
     */
    private CallAddr service;
    private DBHelper dbhelper;
    /**
     * True from view creation until the next onResume, which then skips its own request.
     */
    private boolean onViewCreated = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set again here because a fragment can receive a new view after an earlier onResume has
        // already cleared the flag.
        onViewCreated = true;
        dbhelper = new DBHelper(getContext());
        customProcessing = new Dialog(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        tvError = view.findViewById(R.id.tv_error);
        vNetworkLayer = view.findViewById(R.id.v_network_layer);
        ((TextView) view.findViewById(R.id.try_again)).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryTestListAdapter = new New_CategoryTestListAdapter(1);
        categoryTestListAdapter.setClickListener(this);
        recyclerView.setAdapter(categoryTestListAdapter);
        // A cached row is shown at once. The loading dialog is only used when the cache is empty,
        // so a cached list refreshes silently.
        Cursor c = cachedTestList();
        if (c.getCount() != 0)
            showTestList(c.getString(c.getColumnIndex("json")));
        getTestList(c.getCount() == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // a test taken or resumed from here changes its row: ask again when coming back
        if (!onViewCreated)
            getTestList(false);
        onViewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (service != null) service.cancel(true);
    }

    private Cursor cachedTestList() {
        // The cache key is the user plus the same four route values sent to the server, so each
        // topic at each level has its own stored JSON. The int arguments become strings by
        // concatenation with an empty string.
        return dbhelper.get_data_TEST_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id"), getBundleStringValue("category_id"),
                "" + getArguments().getInt("exam_level_id"), getBundleStringValue("sub_cat_id"), "" + getArguments().getInt("topic_id"));
    }

    /** Asks the server for the topic's tests; with the loading dialog when nothing is cached yet. */
    private void getTestList(boolean showLoading) {
        // When offline with a cached list, nothing changes and the cached rows stay. The
        // no-network layer only appears when nothing was cached.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            // An absent int argument reads as 0 through getInt, so "0" is sent.
            body.add("exam_level_id", "" + getArguments().getInt("exam_level_id"));
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", "" + getArguments().getInt("topic_id"));
            body.add("feature_type", "3");    // for tests
            // The request is built before showLoading because the dialog is handed the request
            // object.
            service = new CallAddr(getActivity(),
                    CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", body, CommonUtilities.SERVICE_TYPE.TEST_LIST_SERVICE, this);
            if (showLoading)
                CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", service, false);
            service.execute();
        } else if (showLoading) {
            refreshView(VIEW_NO_NETWORK);
        }
    }

    private String getBundleStringValue(String key) {
        // Missing arguments or an absent key give an empty string instead of failing.
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
    }

    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE type, boolean success) {
        // Hidden before parsing so that every branch ends without the dialog.
        CommonUtilities.hideLoading(customProcessing);
        try {
            // A success value of 1 stores and shows the list. Any other value means no records. A
            // non-JSON reply, or one without success, falls into the catch as a server error.
            if (new JSONObject(res).getInt("success") == 1) {
                // The raw reply is stored rather than the parsed list, so showTestList parses the
                // cached copy again on the next view creation.
                dbhelper.insert_data_TEST_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id"), getBundleStringValue("category_id"),
                        "" + getArguments().getInt("exam_level_id"), getBundleStringValue("sub_cat_id"), "" + getArguments().getInt("topic_id"), res);
                showTestList(res);
            } else {
                // This also hides a cached list that was already on screen, replacing it with the
                // no-record text.
                refreshView(VIEW_NO_RECORD);
            }
        } catch (Exception e) {
            refreshView(VIEW_SERVER_ERROR);
        }
    }

    private void showTestList(String json) {
        try {
            // A reply without test_list, or a row missing test_id, test_name or ttaken_id, throws
            // and shows the server error. The other fields fall back through opt calls to 0 or "".
            JSONArray jsonArray = new JSONObject(json).getJSONArray("test_list");
            ArrayList<New_TopicTestHandler.Data> testList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                New_TopicTestHandler.Data d = new New_TopicTestHandler.Data();
                d.setTest_id(j.getString("test_id"));
                d.setTest_name(j.getString("test_name"));
                // a row of a topic's test list shows the test's name where the category screen shows the topic's
                d.setTopic_name(j.getString("test_name"));
                d.setNum_ques(j.optInt("num_ques"));
                d.setTotal_time(j.optInt("total_time"));
                d.setTtaken_id(j.getString("ttaken_id"));
                d.setLocked(j.optInt("locked"));
                d.setTest_type(j.optInt("test_type"));
                d.setLang(j.optInt("lang"));
                d.setIsMock(j.optInt("isMock"));
                d.setHandle(j.optInt("handle"));
                d.setIs_header(j.optInt("is_header"));
                d.setMobile_site_url(j.optString("mobile_site_url"));
                d.setLink(j.optString("link"));
                d.setIs_challenge(j.optInt("is_challenge"));
                // Defaults to "0" so the Integer.parseInt in the analysis branch still has a
                // number when the field is absent.
                d.setSection_count(j.optString("section_count", "0"));
                d.setError_msg(j.optString("error_msg"));
                d.setViewType(1);
                testList.add(d);
            }
            // isAdded is tested first, so requireActivity, which throws on a detached fragment, is
            // never reached once the fragment has left.
            if (!isAdded() || isRemoving() || requireActivity().isFinishing())
                return;
            categoryTestListAdapter.add(new New_TopicTestHandler(testList, "m"), getBundleStringValue("category_id"), getBundleStringValue("category_name"),
                    false, dbhelper, "" + getArguments().getInt("exam_level_id"), getBundleStringValue("sub_cat_id"));
            categoryTestListAdapter.notifyDataSetChanged();
            // Example: a reply with success 1 and an empty test_list is cached, then ends here in
            // the no-record state.
            refreshView(testList.size() > 0 ? VIEW_RECORD : VIEW_NO_RECORD);
        } catch (Exception e) {
            refreshView(VIEW_SERVER_ERROR);
        }
    }

    private void refreshView(int view_type) {
        // The same lifecycle guard, because both the network callback and parsing can arrive after
        // the fragment is gone.
        if (!isAdded() || isRemoving() || requireActivity().isFinishing())
            return;
        recyclerView.setVisibility(view_type == VIEW_RECORD ? View.VISIBLE : View.GONE);
        tvError.setVisibility(view_type == VIEW_NO_RECORD || view_type == VIEW_SERVER_ERROR ? View.VISIBLE : View.GONE);
        vNetworkLayer.setVisibility(view_type == VIEW_NO_NETWORK ? View.VISIBLE : View.GONE);
        // The text is set for every state, including ones where it is hidden. Only VIEW_NO_RECORD
        // gets the no-record wording.
        tvError.setText(view_type == VIEW_NO_RECORD ? "No record found." : "Something went wrong.");
        // This also closes the dialog on the no-network path, where no response callback will
        // come.
        CommonUtilities.hideLoading(customProcessing);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again) {
            // Try again always uses the loading dialog. When still offline it only shows a toast.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                getTestList(true);
            else CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
        }
    }

    /**
     * String.valueOf turns null into the text "null" before quoting. sqlEscapeString wraps the
     * value in single quotes and doubles any inner ones, so ids enter the where clause as SQL
     * literals.
     */
    private static String sqlQuote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /** As New_Category_Detail.take_Test_Click: a locked test says why; else the web test, the resumed or new test, or its analysis. */
    @Override
    public void OnTestListItemClicked(ArrayList<New_TopicTestHandler.Data> list, String categoryName, String categoryId, String exam_level_id, String subId, int position, int type, boolean isFreeTest) {
        New_TopicTestHandler.Data data = list.get(position);
        String userId = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        Intent intent;
        // A locked row stops here with a dialog showing the server's error_msg when given, or the
        // default unlock text otherwise. No screen opens.
        if (data.getLocked() == 1) {
            CommonUtilities.showDialog(getContext(), "", data.getError_msg().isEmpty() ? getString(R.string.unlock_test) : data.getError_msg());
            return;
        } else if (data.getHandle() == 0) {
            intent = new Intent(getActivity(), TestPlatformWebView.class);
            intent.putExtra("link", data.getMobile_site_url());
            intent.putExtra("header_text", data.getTest_name());
            intent.putExtra("is_header", data.getIs_header());
        } else if (data.getTtaken_id().equals("0") && dbhelper.get_IS_ANALYSIS(userId, categoryId, data.getTest_id()) <= 0) {
            String where = "test_id = " + sqlQuote(data.getTest_id()) + " AND user_id = " + sqlQuote(userId);
            // A saved resume_test row for this test and user selects the resume path, which reads
            // the stored taken id and language. "english" in any case sets languageFlag to true.
            if (dbhelper.getFULL_COUNT("resume_test", where) > 0) {
                intent = new Intent(getActivity(), TestPlatform.class);
                intent.putExtra("ttakenId", dbhelper.get_VALUE("ttaken_table", "ttakenId", where));
                intent.putExtra("btn", "Resume");
                intent.putExtra("testattempted", "");
                intent.putExtra("languageFlag", dbhelper.get_VALUE("resume_test", "language", where).equalsIgnoreCase("english"));
                intent.putExtra("boolFlag", true);
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("test_name", data.getTest_name());
                // Today's date in English, with a three-letter month, the day, a comma and a
                // four-digit year.
                intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
            } else {
                intent = new Intent(getActivity(), TestInfo.class);
                intent.putExtra("no_entry_in_database", true);
            }
        } else {
            intent = new Intent(getActivity(), GeneralAnalysis.class);
            // The server's taken id wins. Only when it is "0", meaning the test was analysed from
            // local data, is the locally stored taken id used.
            intent.putExtra("ttakenId", !data.getTtaken_id().equals("0") ? data.getTtaken_id() : dbhelper.get_IS_ANALYSIS_TTaken(userId, categoryId, data.getTest_id()));
            intent.putExtra("test_name", data.getTest_name());
            // Sectional analysis is offered only when there is more than one section. A
            // non-numeric section_count throws here.
            intent.putExtra("show_sectional_analysis", Integer.parseInt(data.getSection_count()) > 1);
            intent.putExtra("no_entry_in_database", true);
        }
        // Every path except the locked one reaches these shared extras, so each target screen gets
        // the test id, language, mock flag and category.
        intent.putExtra("test_id", data.getTest_id());
        intent.putExtra("lang", data.getLang());
        intent.putExtra("isMock", data.getIsMock());
        intent.putExtra("module", false);
        intent.putExtra("main_cat_id", categoryId);
        intent.putExtra("main_cat_name", categoryName);
        startActivity(intent);
    }
}
