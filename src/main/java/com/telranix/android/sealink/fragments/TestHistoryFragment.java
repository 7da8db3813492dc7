/*
 * Shows a paged list of the user's past test attempts, fetched from a web service and extended as
 * the user scrolls down. onCreateView sets up the views and asks for the first page through
 * getTestHistory, which builds a form POST and runs it through CallAddr with this fragment as the
 * callback. getWebResponse parses the JSON reply into TestHistoryHandler rows, appends them to
 * both the model list and the adapter, and records current_page and total_pages. The scroll
 * listener reads those two values and the loading flag to ask for the next page, one request at a
 * time. Tapping the no-network image retries the load.
 */
package com.telranix.android.sealink.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.adapter.TestHistoryAdapter;
import com.telranix.android.sealink.customViews.DividerItemDecoration;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.TestHistoryHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    View root;
    private String url;
    Toolbar header;
    ImageView no_network;
    RelativeLayout parent;
    TextView no_itm_txt;

    private Dialog customProcessing;
    RecyclerView history_list;
    LinearLayoutManager mLayoutManager;
    CallAddr history;

    /**
     * Rows received so far, kept in step with the adapter. Whether it is empty decides between the
     * full-screen no-network image and a snackbar when offline.
     */
    ArrayList<TestHistoryHandler> model = new ArrayList<>();

    TestHistoryHandler tinfo;

    TestHistoryAdapter adapter;
    Boolean loadMore = false;

    /**
     * Scroll metrics, refreshed from the layout manager on each downward scroll.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * True while no page request is pending. The scroll listener clears it before asking for a
     * page, and getWebResponse sets it again, so fast scrolling cannot fire duplicate requests.
     */
    boolean loading = true;

    /**
     * current_page is 1-based and sent with every request. total_pages comes from the last
     * successful reply and stays 0 until then, so scrolling cannot fetch further pages before the
     * first reply.
     */
    int current_page = 1, total_pages = 0;
    /**
     * Folder searched for downloaded PDF reports when each row's download status is set.
     */
    String path;
    String type;
    File file;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.test_history, container, false);
        customProcessing = new Dialog(getContext());
        header = (Toolbar)root.findViewById(R.id.common_header);
        header.setVisibility(View.GONE);
        parent = (RelativeLayout) root.findViewById(R.id.parent);
        history_list = (RecyclerView) root.findViewById(R.id.common_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        no_itm_txt = (TextView)root.findViewById(R.id.no_itm_txt);
        no_network = (ImageView)root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        try
        {
            // The report folder is resolved from the stored user id before any reply is parsed,
            // because row parsing checks files under it.
            path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
            // type becomes the request's action and also picks the service URL. It is stored for
            // paging and retry.
            getTestHistory(getActivity(), type);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            adapter = new TestHistoryAdapter(getActivity());
            history_list.setLayoutManager(mLayoutManager);

            Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.line_horizontal);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable, false, false);
            history_list.addItemDecoration(dividerItemDecoration);
            // This listener drives paging: reaching the list's end loads the next page.
            history_list.addOnScrollListener(mScrollListener);
            history_list.setAdapter(adapter);
            history_list.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "exception ", "" + e);
        }
        return root;
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy>0 For scroll Down
            // dy <0 for scroll up
            // dy =0 no vertical scroll
            if (dy > 0) {
                // Only downward scrolls are checked. Example: 10 children on screen, first visible
                // position 40, and 50 items give 10 + 40 >= 50, so the next page is requested.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // When offline, every downward scroll shows the connectivity snackbar again,
                // whether or not the end was reached.
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    if (loading) {
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // loading is cleared even when no page is left. On the last page it
                            // stays false, so no more requests are made until a reply sets it
                            // back.
                            loading = false;
                            if(current_page < total_pages)
                            {
                                current_page++;
                                getTestHistory(getActivity(), type);
                            }
                        }
                    }
                } else
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));

            }
        }
    };

    /**
     * Overwrites the page counter, so the next getTestHistory call requests this page.
     */
    public void getCurrentPage(int current_page) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getCurrentPage", "THF current_page="+current_page);
        this.current_page = current_page;
    }

    /**
     * Sends one page request for the stored current_page. The reply arrives later in
     * getWebResponse, not as a return value.
     */
    public void getTestHistory(Context context, String type) {

        this.type = type;
        FormBody.Builder form = new FormBody.Builder();
        // "test_history", compared case-insensitively, goes to the classroom service. Any other
        // action goes to the remedial test service.
        if(type.equalsIgnoreCase("test_history")){
            url = CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/classroom_b2b_services/mob_services_11.php";
        }else{
            url = CommonUtilities.getDomainTwoUrl(getActivity())+ "/app/common_services/remedial_test_services.php";
        }
        form.add("action", type);
        form.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));
        // Page numbers go out as decimal strings, with user_type read from an int preference.
        form.add("current_page", current_page+"");
        form.add("user_type", ""+SharedPrefManager.getIntPrefVal(getActivity(), "user_type"));

        CommonUtilities._Log(CommonUtilities.logs.e,"user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));
        CommonUtilities._Log(CommonUtilities.logs.e,"user_type", SharedPrefManager.getIntPrefVal(getActivity(), "user_type")+"");

        // A new CallAddr is made on each call. It reports back to getWebResponse tagged
        // TEST_HISTORY.
        history = new CallAddr(context, url, form, CommonUtilities.SERVICE_TYPE.TEST_HISTORY, this);
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // On the first page the whole layout is hidden behind the loading dialog.
            // getWebResponse shows it again.
            if(current_page == 1){
                parent.setVisibility(View.GONE);
            }
            CommonUtilities.showLoading(customProcessing, context, history, "Loading Test History....", false, false);
            history.execute();
            no_network.setVisibility(View.GONE);
            no_itm_txt.setVisibility(View.GONE);
        } else {
            // Offline with nothing listed, the tappable no-network image replaces the list. With
            // rows already shown, they stay and only a snackbar appears.
            if (model.size() == 0) {
                history_list.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the fragment becomes visible.
        TCYClassrooms.getmInstance().trackScreenView("TestHistoryFragment");
    }

    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE m, boolean isSuccess) {
        // The loading dialog is hidden for every reply type before dispatching.
        CommonUtilities.hideLoading(customProcessing);
        switch (m) {
            case TEST_HISTORY:
                // Reset first so scrolling can ask again even after a failure.
                loading = true;
                parent.setVisibility(View.VISIBLE);
                // A reply counts as a network failure only if the request failed and no network is
                // available. Other failures fall through to the empty or JSON handling below.
                if (!isSuccess && !CommonUtilities._isNetworkAvailable(getActivity())) {
                    if (model.size() == 0) {
                        history_list.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                    } else {
                        // Undoes the scroll listener's increment so the same page is requested
                        // next time. The counter never drops below 1 here.
                        if (current_page > 1) current_page--;
                        CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                    }
                } else {
                    // An empty reply replaces the list with an error text on page 1. On later
                    // pages it keeps the rows and rolls the page counter back.
                    if (res.isEmpty()) {
                        if(current_page == 1) {
                            no_itm_txt.setText("Something went wrong. Please try later");
                            no_itm_txt.setVisibility(View.VISIBLE);
                            history_list.setVisibility(View.GONE);
                        }else {
                            current_page--;
                            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        }
                    } else {
                        try {
                            JSONObject test_history = new JSONObject(res);
                            // success 0 shows the server's message in place of the list, and the
                            // page counters are left unchanged.
                            if (test_history.getInt("success") == 0) {
                                no_itm_txt.setText(test_history.getString("message"));
                                no_itm_txt.setVisibility(View.VISIBLE);
                                history_list.setVisibility(View.GONE);
                            } else {
                                // The server's page number overrides the local counter. Page 1
                                // means a fresh list, so model and adapter are both cleared, and a
                                // reload or retry does not duplicate rows.
                                current_page = test_history.getInt("current_page");
                                if(current_page == 1) {
                                    model.clear();
                                    adapter.clearItem();
                                }
                                total_pages = test_history.getInt("total_pages");
                                // Each entry becomes one row. analysis_link, is_header and lang
                                // are optional, defaulting to "", 0 and unset. Every other key
                                // must be present, or a JSONException ends the loop with earlier
                                // rows already added.
                                JSONArray test_names = test_history.getJSONArray("test_history");
                                for (int i = 0; i < test_names.length(); i++) {
                                    JSONObject tc_data = test_names.getJSONObject(i);
                                    tinfo = new TestHistoryHandler();
                                    tinfo.setTestName(tc_data.getString("test_name"));
                                    tinfo.setTestId(tc_data.getString("testId"));
                                    tinfo.setScore(tc_data.getString("score"));
                                    tinfo.setMax_score(tc_data.getString("max_score"));
                                    tinfo.setTestTaken(tc_data.getString("test_taken"));
                                    tinfo.setAttempted_date(tc_data.getString("added_date"));
                                    tinfo.setCategory_id(tc_data.getString("category_id"));
                                    tinfo.setHandle(tc_data.getInt("handle"));
                                    tinfo.setUrl(tc_data.has("analysis_link") ? tc_data.getString("analysis_link") : "");
                                    tinfo.setIs_header(tc_data.has("is_header") ? tc_data.getInt("is_header") : 0);
                                    tinfo.setCategoryName(tc_data.getString("category"));
                                    tinfo.setSectionCount(tc_data.getInt("section_count"));
                                    tinfo.setIsMock(tc_data.getInt("isMock"));
                                    if(tc_data.has("lang"))
                                        tinfo.setLang(tc_data.getInt("lang"));
                                    tinfo.setTest_type(tc_data.getString("test_type"));
                                    tinfo.setIsSubjectiveTest(tc_data.getString("isSubjectiveTest"));
                                    tinfo.setTot_ques(tc_data.getString("tot_ques"));
                                    tinfo.setLot_id(tc_data.getString("lot_id"));
                                    tinfo.setPhase_text(tc_data.getString("phase_text"));
                                    // The report name is built from test_taken. Example:
                                    // test_taken 123 looks for path + "/Test-Report_123.pdf", and
                                    // its existence sets download status 1, otherwise 0.
                                    file = new File(path+"/Test-Report_"+tc_data.getString("test_taken")+".pdf");
                                    if (file.exists()) {
                                        tinfo.setDwnloadStatus(1);
                                    } else {
                                        tinfo.setDwnloadStatus(0);
                                    }

                                    // Appended to both lists so model.size() keeps matching what
                                    // the adapter shows.
                                    model.add(tinfo);
                                    adapter.addItem(tinfo);
                                }
                                loading = true;
                                no_itm_txt.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // JSON errors are logged and sent as an error report with the raw
                            // reply. Any other exception is only logged.
                            CommonUtilities._Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                            CommonUtilities.sendErrorReport(getActivity(), CommonUtilities.SERVICE_TYPE.TEST_HISTORY, res, e);
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.no_network:
                // Retry reuses the stored type and current_page, so it repeats the request that
                // last failed.
                getTestHistory(getActivity(), type);
                break;
        }
    }
}
