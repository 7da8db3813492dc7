/*
 * Shows the signed-in user's test history as a paged list that is fetched from a remote service
 * and extended as the user scrolls. onViewCreated sets up the RecyclerView and requests page one
 * through getTestHistory, which posts a form through CallAddr. The reply comes back through
 * getWebResponse, which parses the JSON into TestHistoryHandler rows and adds each one to both the
 * model list and the adapter. The scroll listener and getWebResponse share current_page,
 * total_pages and the loading flag, so only one next-page request goes out per reply. add lets a
 * caller swap in a different request form and restart from page one, and tapping the no-network
 * image retries the request.
 */
package com.telranix.android.sealink.fragments.test_history;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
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
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so that CallAddr can deliver the service reply back to this
 * fragment.
 */
public class TestHistoryFragmentOne extends Fragment implements OnWebServiceResult, View.OnClickListener {
    RecyclerView history_list;
    RelativeLayout parent;
    TestHistoryAdapter adapter;
    CallAddr history;
    TextView no_itm_txt, title;
    TestHistoryHandler tinfo;
    ImageView no_network;
    Toolbar header;
    File file;
    LinearLayoutManager mLayoutManager;

    private Dialog customProcessing;
    String path;


    /**
     * Rows received so far across all pages. Its size decides whether a failed request replaces
     * the screen with the no-network image (when empty) or only shows a snackbar.
     */
    ArrayList<TestHistoryHandler> model = new ArrayList<>();

    /**
     * Layout positions captured on each downward scroll, used only to test whether the last item
     * is on screen.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Lets only one next-page request go out per reply. The scroll listener clears it on reaching
     * the end, and getWebResponse sets it again whatever the outcome.
     */
    boolean loading = true;
    /**
     * total_pages stays 0 until the first successful reply, so no scroll paging can happen before
     * then. After each successful reply, current_page is overwritten with the page the server
     * reports.
     */
    int   current_page = 1, total_pages = 0;
    /**
     * Default filters, sent only when no form has been supplied through add. Empty strings and a
     * test_type of 0 are sent as they are.
     */
    String selected_cat_id="",selected_sub_cat_id="";

    String to_date = "", from_date = "";
    int test_type = 0;


    /**
     * Caller-supplied request form. Once set, it replaces the default fields for every later
     * request, including scroll pages and retries.
     */
    FormBody.Builder formbody = null;

    /**
     * Restarts the list with a new form. The page resets to 1 and local rows are cleared before
     * fetching, while the adapter's rows are cleared only when the page-one reply arrives.
     */
    public void add(FormBody.Builder formbody) {
        this.formbody = formbody;
        current_page = 1;
        model.clear();
        getTestHistory();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test_history_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here so that getTestHistory, called at the end of this method, has a dialog to
        // show.
        customProcessing = new Dialog(getContext());
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        history_list = (RecyclerView) view.findViewById(R.id.common_list);
        no_itm_txt = (TextView) view.findViewById(R.id.no_itm_txt);
        no_network = view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        // Folder checked for downloaded report PDFs. A failure here is only printed, which leaves
        // path null.
        try {
            path = CommonUtilities.getPath(requireContext(), SharedPrefManager.getPrefVal(requireContext(), "user_id"),"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLayoutManager = new LinearLayoutManager(getContext());
        adapter = new TestHistoryAdapter(requireContext());
        history_list.setLayoutManager(mLayoutManager);
        history_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.line_horizontal), false, false));
        // The listener reads mLayoutManager, so it is attached after the layout manager is set.
        history_list.addOnScrollListener(mScrollListener);
        history_list.setAdapter(adapter);
        history_list.setVisibility(View.VISIBLE);

        getTestHistory();
    }


    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Upward scrolls never trigger a load.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if(NetworkStatus.getInstance(requireContext()).isConnectedToInternet()) {
                    if (loading) {
                        // Example: 5 rows visible with the first one at position 15 of 20 gives
                        // 15+5 >= 20, so the end is reached and page 2 of 3 advances to page 3.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared even when no page remains, so further scrolls do nothing
                            // until another reply resets it.
                            loading = false;
                            if (current_page < total_pages) {
                                current_page = current_page + 1;
                                getTestHistory();
                            }
                        }
                    }
                }
                else
                {
                    CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
                }
            }
        }
    };



    public void getTestHistory() {
        FormBody.Builder formbuilder = new FormBody.Builder();

        // Without a supplied form, a fresh builder gets the user id and user type from shared
        // preferences plus the default filters.
        if (formbody == null) {
            formbuilder.add("action", "test_history");
            formbuilder.add("user_id", SharedPrefManager.getPrefVal(requireContext(), "user_id"));
            formbuilder.add("user_type",SharedPrefManager.getIntPrefVal(requireContext(),"user_type") + "");
            formbuilder.add("category_id", selected_cat_id);
            formbuilder.add("sub_cat_id", selected_sub_cat_id);
            formbuilder.add("test_type", test_type+"");
            formbuilder.add("from_date", from_date);
            formbuilder.add("to_date", to_date);
        }
        else
        {
            formbuilder = formbody;
        }
        // Page number and tab type are appended on every call, whichever form source was used.
        formbuilder.add("current_page", current_page+"");
        formbuilder.add("tab_type", "1");


        // The reply is delivered to getWebResponse on this fragment, tagged as TEST_HISTORY.
        history = new CallAddr(requireContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", formbuilder, CommonUtilities.SERVICE_TYPE.TEST_HISTORY, this);

        if (NetworkStatus.getInstance(requireContext()).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, requireContext(), history, "Loading Test History....", false, false);
            history.execute();
            no_network.setVisibility(View.GONE);
            no_itm_txt.setVisibility(View.GONE);
        } else {
            // When offline with nothing shown, the list is replaced by the tappable no-network
            // image. When rows are already shown, they are kept and only a warning appears.
            if(model.size()==0) {
                history_list.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
            else
            {
                CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
            }
        }
    }


    @Override
    public void getWebResponse(final String response, CommonUtilities.SERVICE_TYPE eventType, boolean isSuccess) {
        // The loading dialog is dismissed for every reply before any branching.
        CommonUtilities.hideLoading(customProcessing);

        switch (eventType) {
            case TEST_HISTORY:
                // Re-enables scroll paging for any reply, including failures, so the same page can
                // be asked for again.
                loading = true;
                parent.setVisibility(View.VISIBLE);
                // A failed call is still handled here when the device reports a connection. Only a
                // failure while offline falls through to the no-network branch.
                if(isSuccess || CommonUtilities._isNetworkAvailable(requireContext())) {
                    if (response.isEmpty()) {
                        if (current_page == 1) {
                            no_itm_txt.setText("Something went wrong. Please try later");
                            no_itm_txt.setVisibility(View.VISIBLE);
                            history_list.setVisibility(View.GONE);
                        } else {
                            // Rolls back the page the scroll listener advanced, so the next scroll
                            // asks for it again.
                            current_page--;
                            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        }
                    } else {
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            int status = jsonobject.getInt("success");
                            // A success value of 0 shows the server's message in place of the
                            // whole list, whatever page was requested.
                            if (status == 0) {
                                no_itm_txt.setText(jsonobject.getString("message"));
                                no_itm_txt.setVisibility(View.VISIBLE);
                                history_list.setVisibility(View.GONE);
                            } else {
                                history_list.setVisibility(View.VISIBLE);//to show recycleview
                                no_itm_txt.setVisibility(View.GONE);
                                no_network.setVisibility(View.GONE);
                                parent.setVisibility(View.VISIBLE);
                                // The page number from the server replaces the local counter.
                                current_page = jsonobject.getInt("current_page");
                                // A page-one reply replaces earlier rows, which keeps a refresh or
                                // a new form from duplicating them.
                                if (current_page == 1) {
                                    model.clear();
                                    adapter.clearItem();
                                }
                                total_pages = jsonobject.getInt("total_pages");

                                JSONArray testl = jsonobject.getJSONArray("test_history");

                                // Each entry is added both to model and to the adapter, which keep
                                // separate lists.
                                for (int i = 0; i < testl.length(); i++) {
                                    JSONObject object = testl.getJSONObject(i);
                                    tinfo = new TestHistoryHandler();
                                    tinfo.setTestName(object.getString("test_name"));
                                    tinfo.setTestId(object.getString("testId"));
                                    tinfo.setScore(object.getString("score"));
                                    tinfo.setMax_score(object.getString("max_score"));
                                    tinfo.setTestTaken(object.getString("test_taken"));
                                    tinfo.setAttempted_date(object.getString("added_date"));
                                    tinfo.setCategory_id(object.getString("category_id"));
                                    tinfo.setHandle(object.getInt("handle"));
                                    tinfo.setCategoryName(object.getString("category"));
                                    tinfo.setSectionCount(object.getInt("section_count"));
                                    tinfo.setIsMock(object.getInt("isMock"));
                                    tinfo.setTest_type(object.getString("test_type"));
                                    tinfo.setIsSubjectiveTest(object.getString("isSubjectiveTest"));
                                    tinfo.setTot_ques(object.getString("tot_ques"));
                                    tinfo.setLot_id(object.getString("lot_id"));
                                    tinfo.setPhase_text(object.getString("phase_text"));
                                    // analysis_link and is_header are optional and default to an
                                    // empty URL and 0. lang is set only when present.
                                    tinfo.setUrl(object.has("analysis_link") ? object.getString("analysis_link") : "");
                                    tinfo.setIs_header(object.has("is_header") ? object.getInt("is_header") : 0);
                                    if (object.has("lang"))
                                        tinfo.setLang(object.getInt("lang"));
                                    // Marks the row as downloaded when a PDF named after
                                    // test_taken, for example Test-Report_42.pdf, already exists
                                    // in the report folder.
                                    file = new File(path +"/Test-Report_"+object.getString("test_taken")+".pdf");
                                    if (file.exists()) {
                                        tinfo.setDwnloadStatus(1);
                                    } else {
                                        tinfo.setDwnloadStatus(0);
                                    }


                                    model.add(tinfo);
                                    adapter.addItem(tinfo);
                                }
                                adapter.notifyDataSetChanged();

                                loading = true;

                                no_itm_txt.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and reported together with the raw
                            // response, while other exceptions are only logged.
                            CommonUtilities._Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                            CommonUtilities.sendErrorReport(requireContext(),eventType,response,e);
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                        }
                    }
                }
                else
                {
                    // A failure while offline mirrors the offline handling in getTestHistory. It
                    // also steps back a page that scrolling had advanced, but never below 1.
                    if(model.size()==0) {
                        history_list.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (current_page > 1) current_page--;
                        CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
                    }
                }
                break;
        }
    }
    @Override
    public void onClick(View view) {
        // Only the no-network image is registered with this listener. A tap retries with the
        // current page and form.
        switch (view.getId()) {
            case R.id.no_network:
                if(NetworkStatus.getInstance(requireContext()).isConnectedToInternet()) {
                    getTestHistory();
                }
                else
                {
                    CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
                }
                break;
        }
    }

}
