/*
 * Shows a topic's test list from a per-user local cache and keeps that cache current from the
 * network. On a fresh view, the cached JSON for the user, the topic_id argument and type "1" is
 * drawn first and then refreshed in the background. With no cached row, a foreground request with
 * a loading dialog fills the cache instead. Both network paths store a successful response through
 * DBHelper and then redraw from the cache, so the adapter is filled only from stored data. The
 * shared onViewCreated flag tells the methods whether a load is the first one for the current
 * view, and test clicks open the web test, test intro or analysis screen.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.new_fragments;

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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.SubCoursesAdapter;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.adapters.New_CTestAdapter;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.Topics_DataModel;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_TopicTestHandler;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Serves as the callback for the foreground request, the click listener for the retry button and
 * the adapter's test-click listener.
 */
public class New_CourseTestFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, New_CTestAdapter.OnTestListItemClickListener {

    private New_CTestAdapter subTopicListAdapter;
    private CallAddr service;
    private RecyclerView recyclerView;
    private TextView tvError;
    private RelativeLayout vNetworkLayer;

    /**
     * View states passed to refreshView; each one picks which of the list, the error text and the
     * no-network layer is visible.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    private Dialog customProcessing;
    private ArrayList<New_TopicTestHandler.Data> subTopicList;
    /**
     * True from view creation until the first cache render starts its background refresh or a
     * network load begins; once false, onResume goes straight to a background refresh.
     */
    private boolean onViewCreated = true;
    private DBHelper dbhelper;
    private FormBody.Builder body;

    private final String categoryId = null;
    private final New_TopicTestHandler.Data handler1 = null;
    private final String test_id = null;
    private final String ttaken_id = null;


    /**
     * Reused to map the cached JSON into Topics_DataModel.
     */
    private final Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here because the fragment can get a new view after the flag was cleared, and the
        // next onResume must again draw the cache first.
        onViewCreated = true;

        dbhelper = new DBHelper(getContext());
        customProcessing = new Dialog(getContext());

        recyclerView = view.findViewById(R.id.recycler_view);
        tvError = view.findViewById(R.id.tv_error);
        vNetworkLayer = view.findViewById(R.id.v_network_layer);

        TextView try_again = view.findViewById(R.id.try_again);
        try_again.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // The adapter starts empty; rows arrive only through get_Offline_TEST_LIST_SERVICE_DATA.
        subTopicListAdapter = new New_CTestAdapter();
        recyclerView.setAdapter(subTopicListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities._Log(CommonUtilities.logs.e, "Jordan", "onResume");

        // The first resume after a new view reads the cache, which may itself fetch or refresh.
        // Later resumes, such as after onPause cancelled a request, refresh in the background
        // while the current list stays on screen.
        if (!onViewCreated) {
            getTestListBackground();
        } else {
            get_Offline_TEST_LIST_SERVICE_DATA();
        }
    }

    /**
     * Missing arguments or a missing key give "" rather than null, so the topicid form field and
     * the cache key always get a string.
     */
    private String getBundleStringValue(String key) {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
    }

    /**
     * Same fallback as the string version, with 0 for a missing key.
     */
    private int getBundleIntValue(String key) {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getInt(key) : 0;
    }

    /**
     * Foreground load used when no cache row exists or the user retries; the loading dialog is
     * tied to this request and hidden again by refreshView.
     */
    public void getTestList() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Jordan", "getTestList");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid", getBundleStringValue("topic_id"));
            builder.add("user_id", SharedPrefManager.getPrefVal(getContext(), "user_id"));
            builder.add("type", "1");

            // Same endpoint and form fields as getTestListBackground, so both paths write the same
            // cache entry.
            String url = CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php";
            service = new CallAddr(getContext(), url, builder, CommonUtilities.SERVICE_TYPE.GET_TESTS, this);
            service.execute();
            CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", service, false);
        } else {
            refreshView(VIEW_NO_NETWORK);
        }
    }

    /**
     * Judges the foreground reply by its body. An empty body gives the server-error state, a
     * success value of 1 is cached and redrawn, and any other value shows the no-record message.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccess) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Jordan", "getWebResponse");
        if (!result.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    // Cleared before redrawing so the cache read below does not start another
                    // background refresh for data that just arrived.
                    onViewCreated = false;
                    dbhelper.insert_data_GET_TOPICS_DATA(SharedPrefManager.getPrefVal(getActivity(), "user_id"), "" + getBundleStringValue("topic_id"), result, "1");
                    // Re-reads the row just stored, so the list is built by the same parsing path
                    // as an offline load.
                    get_Offline_TEST_LIST_SERVICE_DATA();
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                // A body that is not JSON, or that has no integer success key, lands here.
                CommonUtilities.sendErrorReport(getContext(), CommonUtilities.SERVICE_TYPE.TEST_LIST_SERVICE, body, result, e);
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Draws the cached row for this user and topic. For example, a first load with a cached row of
     * 5 tests shows them, clears onViewCreated and starts a background refresh. When that refresh
     * stores new data, the flag is already false, so this call only redraws. With no row, it
     * clears the flag and fetches with a loading dialog instead.
     */
    private void get_Offline_TEST_LIST_SERVICE_DATA() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Jordan", "get_Offline_TEST_LIST_SERVICE_DATA");

        // The key is the user_id preference, the topic_id argument and type "1", matching what
        // both network handlers insert.
        Cursor data = dbhelper.get_data_GET_TOPICS_DATA(SharedPrefManager.getPrefVal(getActivity(), "user_id"), "" + getBundleStringValue("topic_id"), "1");

        if (data.getCount() != 0) {
            try {
                String json = data.getString(data.getColumnIndex("json"));
                Topics_DataModel topicsDataModel = gson.fromJson(json, Topics_DataModel.class);

                if (topicsDataModel.getData().size() > 0) {
                    // Skips UI work when the fragment is detached or its activity is finishing,
                    // since this read can run from a late network callback.
                    if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
                        // The adapter receives the whole model and the dbhelper, then needs
                        // notifyDataSetChanged to redraw.
                        subTopicListAdapter.add(getContext(), topicsDataModel, dbhelper);
                        subTopicListAdapter.notifyDataSetChanged();
                        subTopicListAdapter.setClickListener(this);

                        refreshView(VIEW_RECORD);
                        // Only the first render after view creation triggers a background refresh;
                        // clearing the flag first keeps that refresh's own redraw from looping.
                        if (onViewCreated) {
                            onViewCreated = false;
                            getTestListBackground();
                        }
                    }
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            // Cleared before the fetch so the reply's cache read does not schedule a second,
            // background request.
            onViewCreated = false;
            getTestList();
        }
    }

    /**
     * Does nothing when the fragment is detached or the activity is finishing, so late callbacks
     * never touch views that are gone.
     */
    private void refreshView(int state) {
        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
            switch (state) {
                case VIEW_RECORD:
                    recyclerView.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.GONE);
                    break;

                case VIEW_NO_RECORD:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("No record found.");
                    break;

                case VIEW_NO_NETWORK:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.VISIBLE);
                    break;

                case VIEW_SERVER_ERROR:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("Something went wrong.");
                    break;
            }
            // Each state passed in hides the loading dialog, which is how the foreground request's
            // spinner is dismissed.
            CommonUtilities.hideLoading(customProcessing);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.try_again) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                getTestList();
            } else {
                CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the request in flight so its callback does not arrive while paused; onResume
        // then starts a new load.
        if (service != null) service.cancel(true);
    }

    /**
     * Refresh that leaves the current list on screen: it shows no loading dialog, and on failure
     * it keeps cached rows visible when there are any. A request already running is cancelled
     * first, so only one response updates the cache.
     */
    public void getTestListBackground() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Jordan", "getTestListBackground");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            if (service != null) service.cancel(true);

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid", getBundleStringValue("topic_id"));
            builder.add("user_id", SharedPrefManager.getPrefVal(getContext(), "user_id"));
            builder.add("type", "1");

            String url = CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php";
            service = new CallAddr(getContext(), url, builder, CommonUtilities.SERVICE_TYPE.GET_TESTS, new OnWebServiceResult() {
                @Override
                public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccess) {
                    // A failed call shows the Retry/Cancel dialog and leaves the list as it is.
                    if (!isSuccess) {
                        showAlert(Constants.NO_NETWORK);
                    } else if (!result.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                onViewCreated = false;
                                dbhelper.insert_data_GET_TOPICS_DATA(SharedPrefManager.getPrefVal(getActivity(), "user_id"), "" + getBundleStringValue("topic_id"), result, "1");
                                get_Offline_TEST_LIST_SERVICE_DATA();
                            } else {
                                refreshView(VIEW_NO_RECORD);
                            }
                        } catch (Exception e) {
                            CommonUtilities.sendErrorReport(getContext(), CommonUtilities.SERVICE_TYPE.TEST_LIST_SERVICE, body, result, e);
                            // With rows already shown, the cached list stays and only the dialog
                            // is hidden; with none, the error state appears. For example, an
                            // adapter count of 3 keeps those 3 rows visible.
                            if (subTopicListAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
                            else refreshView(VIEW_SERVER_ERROR);
                        }
                    } else {
                        if (subTopicListAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
                        else refreshView(VIEW_SERVER_ERROR);
                    }
                }
            });
            service.execute();
        } else {
            showAlert(Constants.NO_NETWORK);
        }
    }

    private void showAlert(String message) {
        // Retry runs the foreground getTestList only when a connection exists, and otherwise shows
        // a toast with the dialog still open. Cancel dismisses the dialog and navigates back
        // through the activity.
        CommonUtilities.showDialog(getContext(), "", message, view -> {
            if (NetworkStatus.getInstance(getContext()).isConnectedToInternet()) {
                CommonUtilities.dialog.dismiss();
                getTestList();
            } else {
                CommonUtilities.showToast(getContext(), Constants.NO_NETWORK);
            }
        }, v -> {
            CommonUtilities.dialog.dismiss();
            getActivity().onBackPressed();
        }, 2, "Retry", "Cancel", 0);
    }

    /**
     * A connection is needed for every kind of item. Handle 0 marks a web-platform test; for other
     * handles, the label on the clicked view picks the screen: "take test" starts the test,
     * "Resume" resumes it, and any other label opens the analysis.
     */
    @Override
    public void test_Click(Topics_DataModel.TestData item, View view, DBHelper helper) {
        if (!CommonUtilities._isNetworkAvailable(getContext())) {
            CommonUtilities.showToast(getContext(), "No internet connection!");
            return;
        }
        if (item.getHandle() == 0) {
            Intent test_intent = new Intent(getContext(), TestPlatformWebView.class);
            test_intent.putExtra("link", item.getLink());
            test_intent.putExtra("header_text", item.getTestName());
            test_intent.putExtra("is_header", item.getIsHeader());

            // A test dialog held statically by SubCoursesAdapter is closed, if showing, before the
            // web test opens.
            if (SubCoursesAdapter.testDialog != null && SubCoursesAdapter.testDialog.isShowing()) {
                SubCoursesAdapter.testDialog.dismiss();
            }
            startActivity(test_intent);
        } else {
            // The clicked view must be an AppCompatTextView; its visible text, not a field of the
            // item, chooses the branch.
            String test_state = ((AppCompatTextView) view).getText().toString();

            // The comparison ignores case, so "Take Test" also matches.
            if (test_state.equalsIgnoreCase("take test")) {
                Intent intent = new Intent(getContext(), TestInfo.class);
                SharedPrefManager.setPrefVal(getContext(), "main_cat_id", item.getCatId());

                intent.putExtra("btn", "Start");
                intent.putExtra("test_id", "" + item.getTestId());
                intent.putExtra("isMock", item.getIsMock());
                intent.putExtra("lang", item.getLang());
                intent.putExtra("ttakenId", "" + item.getTtakenid());
                intent.putExtra("test_name", item.getTestName());
                intent.putExtra("main_cat_id", "" + item.getCatId());
                startActivity(intent);
            } else if (test_state.equalsIgnoreCase("Resume")) {
                // The language and attempt id come from local tables for this test and user, with
                // both values escaped by sqlEscapeString before they go into the where clauses.
                String resume = helper.getValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString("" + item.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(getContext(), "user_id")));
                String ttakenid = helper.getValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString("" + item.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(getContext(), "user_id")));

                SharedPrefManager.setPrefVal(getContext(), "main_cat_id", item.getCatId());

                Intent intent = new Intent(getContext(), TestInfo.class);
                intent.putExtra("main_cat_id", item.getCatId());
                CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter ", "prefid 2" + item.getCatId());

                intent.putExtra("main_cat_name", item.getTestName());
                intent.putExtra("ttakenId", ttakenid);

                intent.putExtra("btn", "Resume");
                intent.putExtra("testattempted", "");
                // True only when the stored resume language equals "english" ignoring case; any
                // other stored value gives false.
                intent.putExtra("languageFlag", resume.equalsIgnoreCase("english"));
                intent.putExtra("test_id", "" + item.getTestId());
                intent.putExtra("boolFlag", true);
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("test_name", item.getTestName());
                intent.putExtra("isMock", item.getIsMock());
                intent.putExtra("lang", item.getLang());
                // Passes today's date as an abbreviated month, day and year in the default locale.
                intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                startActivity(intent);
            } else {
                SharedPrefManager.setPrefVal(getContext(), "main_cat_id", item.getCatId());

                Intent intent = new Intent(getContext(), GeneralAnalysis.class);
                intent.putExtra("test_id", item.getTestId());
                intent.putExtra("ttakenId", String.valueOf(item.getTtakenid()));
                // Sectional analysis is offered only for tests with more than one section; for
                // example, 2 sections give true and 1 gives false.
                intent.putExtra("show_sectional_analysis", item.getSectionCount() > 1);
                intent.putExtra("main_cat_name", item.getCatName());
                intent.putExtra("main_cat_id", item.getCatId());

                intent.putExtra("boolFlag", false);
                intent.putExtra("testattempted", "");
                // Counts stored test_json rows for this test and user; zero rows set
                // no_entry_in_database to true.
                long count = helper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString("" + item.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(getContext(), "user_id")));
                if (count > 0) {
                    intent.putExtra("no_entry_in_database", false);
                } else {
                    intent.putExtra("no_entry_in_database", true);
                }

                intent.putExtra("test_name", item.getTestName());
                intent.putExtra("date", item.getStartDate());
                // A repeated key replaces the earlier extra, so ttakenId ends up holding
                // getTtakenid's own value rather than the String set above, and test_id below ends
                // up as a String.
                intent.putExtra("ttakenId", item.getTtakenid());
                intent.putExtra("isMock", item.getIsMock());
                intent.putExtra("lang", item.getLang());
                intent.putExtra("test_id", "" + item.getTestId());
                startActivity(intent);
            }
        }
    }
}
