/*
 * Shows a paged list of remedial tests fetched from a web service, and on a tap asks the service
 * to generate that test, then opens a web page or a test info screen to start or resume it.
 * Outside code calls getProductList after onCreateView has bound the views; it posts a
 * REMEDIAL_OVERALL request, and getWebResponse hands the reply to setResult, which appends rows to
 * model and sets up the adapter. The scroll listener calls getProductList again for later pages
 * while LoadMore and the page counters allow it. ItemClicked posts REMEDIAL_GENERATE, and the
 * reply is checked against the local resume_test and ttaken_table tables to choose between a new
 * start and a resume.
 */
package com.telranix.android.sealink.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.adapter.RemedialFragmentAdapter;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.RemedialListHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialFragment extends Fragment implements OnWebServiceResult,
        RemedialFragmentAdapter.ClickListener,View.OnClickListener{

    /**
     * Set by the retry image tap so the next load hides every view whatever the page; setResult
     * clears it when a listing reply arrives.
     */
    private boolean isNoNetworkClick;
    /**
     * Shared with the adapter, which reads it in place; each page's rows are appended, and it is
     * emptied only in onCreateView or when page 1 is requested.
     */
    List<RemedialListHandler> model = new ArrayList<>();

    private Dialog customProcessing;
    /**
     * Blocks duplicate page requests: it goes false when a listing request is sent and turns true
     * only when a successful reply shows more pages remain, so after an empty or failed reply
     * scrolling requests nothing further.
     */
    boolean LoadMore = true;
    RecyclerView mRecycler;
    RelativeLayout parent;
    TextView no_item;
    ImageView no_network;
    DBHelper dbHelper;
    /**
     * current_page is pre-incremented in getProductList before sending and then overwritten by the
     * server's current_page, so starting from 0 the first request asks for page 1.
     */
    int current_page = 0, total_page = 0;
    RemedialFragmentAdapter adapter;
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds only the most recently built row; each row is also added to model.
     */
    private RemedialListHandler handler ;
    View root;
    /**
     * The category values are kept so retries and scroll-triggered loads can repeat the request
     * without the caller.
     */
    String category_name;
    String category_id;
    /**
     * Name of the last tapped row, kept because the generate reply arrives later and uses it as
     * the header text.
     */
    String test_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.remedial_fragment, container, false);

        // One dialog is reused for every loading indicator and is hidden again in onDestroy.
        customProcessing = new Dialog(getContext());
        dbHelper = CommonUtilities.getDBObject(getActivity());
        mRecycler = root.findViewById(R.id.exam_level);
        // A recreated view starts with an empty list and a hidden recycler until the first page
        // arrives.
        model.clear();
        mRecycler.setVisibility(View.GONE);
        parent = root.findViewById(R.id.parent);
        no_item = root.findViewById(R.id.no_item);
        no_network = root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        return root;
    }

    /**
     * Because getProductList pre-increments, the value set here is the page before the one the
     * next load will request.
     */
    public void getCurrentPage(int current) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getCurrentPage", "onRestart current_page=" + current);
        current_page = current;
    }



    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getmInstance().trackScreenView("RemedialFragment");
    }

    /**
     * Returns without changes when mContext is null; otherwise it stores the category and either
     * sends the next page request or shows the retry image when offline.
     */
    public void getProductList(Context mContext, String category_name, String category_id) {

        if(mContext==null){
            return;
        }

        this.category_name=category_name;
        this.category_id = category_id;

        if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("action", "remedial_overall");
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(mContext, "user_id"));
            // Incremented before sending, so a counter of 2 requests page 3.
            formBuilder.add("current_page", "" + (++current_page));
            formBuilder.add("category_id", category_id);

            // Passing this as listener routes the reply to getWebResponse with the
            // REMEDIAL_OVERALL type.
            CallAddr gc = new CallAddr(mContext, CommonUtilities.getDomainTwoUrl(getActivity())
                    + "/app/common_services/remedial_test_services.php", formBuilder,
                    CommonUtilities.SERVICE_TYPE.REMEDIAL_OVERALL, this);


            // A retry hides everything until the reply decides what to show; the first page hides
            // the list too, while later pages keep it visible under the loader.
            if (isNoNetworkClick) {
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
            }

            else if (current_page == 1) {
                // Requesting page 1 replaces the list rather than appending to it.
                model.clear();
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
            }

            else if (current_page > 1) {
                mRecycler.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
            }
            // Cleared before the request so scroll events during loading cannot send the same page
            // twice.
            LoadMore = false;
            CommonUtilities.showLoading(customProcessing, getActivity(), gc, "Loading..",false,false);
            gc.execute();

        } else {
            // Offline: the counter is not incremented, and the retry image is the only view shown.
            CommonUtilities.noNetwork(parent);
            no_network.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
        }
    }

    @Override
    public void ItemClicked(View v, int position) {

        // Ignores taps with a negative position or while the list is empty.
        if(model==null||position<0)return;

        if(model.size()<1)return;

        // Saved before the request because the reply handler needs it for the next screen's title.
        test_name = model.get(position).getTest_name();
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("action", "remedial_generate");
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));
            formBuilder.add("category_id", category_id);
            formBuilder.add("subject_id",  model.get(position).getSubject_id());
            formBuilder.add("type","2");

            CallAddr gc = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())
                    + "/app/common_services/remedial_test_services.php", formBuilder,
                    CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);

            CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...",false);
            gc.execute();

        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void ItemClicked2(View v, int position) {

        // Scrolls the list to the given row only when the list has rows and the position is above
        // 1; positions 0 and 1 do nothing.
        if (mLinearLayoutManager == null) return;
        if (model == null) return;
        if (model.size() > 0) {
            if (position > 1) mLinearLayoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void getWebResponse(String result,
                               CommonUtilities.SERVICE_TYPE REQUEST_TYPE, boolean RESULT) {

        // An empty reply shows one generic message for either request type and hides the loader.
        if (result.isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("Something went wrong. Please try later");
            no_item.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading(customProcessing);

        } else {
            switch (REQUEST_TYPE) {

                case REMEDIAL_OVERALL:

                    // Listing replies are parsed by setResult.
                    CommonUtilities.hideLoading(customProcessing);
                    setResult(result, REQUEST_TYPE);

                    break;

                case REMEDIAL_GENERATE:

                    CommonUtilities.hideLoading(customProcessing);
                    // The fragment may have been detached while the request was running; without
                    // an activity no screen can be opened.
                    if (getActivity() == null) return;

                    // Connectivity is checked again after the reply, and if it is lost nothing is
                    // opened.
                    if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }
                    try {

                        JSONObject jobj = new JSONObject(result);
                        // A success value of 0 shows the server's error text and skips setting the
                        // reload flag.
                        if (jobj.getInt("success") == 0) {
                            CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                            return;
                        }

                        else if(jobj.getInt("handle") == 0){
                            // A handle of 0 opens the returned html_link in a web view; is_header
                            // defaults to 0 when absent.
                            Intent intent = new Intent(getActivity(),TestPlatformWebView.class);
                            intent.putExtra("link",jobj.getString("html_link"));
                            intent.putExtra("header_text",test_name);
                            intent.putExtra("is_header",jobj.has("is_header")?jobj.getInt("is_header"):0);
                            getActivity().startActivity(intent);
                        }

                        /***
                         * Test is not created. So we need to create test.
                         */

                        else if(dbHelper.getFullCount("resume_test",
                                "test_id like " + DatabaseUtils.sqlEscapeString(jobj.getString("test_id")) + " AND user_id = '"
                                        +SharedPrefManager.getPrefVal(getActivity(),"user_id")+"'")<=0){

                            // No resume_test row exists for this test and user, so the test is
                            // started fresh using the ids from the reply.
                            SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);

                            Intent intent = new Intent(getActivity(), TestInfo.class);
                            intent.putExtra("btn", "Start");
                            intent.putExtra("test_id", jobj.getString("test_id"));
                            intent.putExtra("isMock", jobj.getInt("isMock"));
                            intent.putExtra("lang", jobj.getInt("lang"));
                            intent.putExtra("ttakenId", jobj.getString("ttaken_id"));
                            intent.putExtra("test_name",test_name);
                            intent.putExtra("main_cat_id", category_id);

                            getActivity().startActivity(intent);

                            /****
                             * Already created test. Now we need to resume this test.
                             */
                        } else {

                            // A saved attempt exists, so the language and attempt id are read from
                            // the local tables for this test and user, and the test info screen
                            // opens in resume mode.
                            String language = dbHelper.getValue("resume_test", "language", "test_id like "
                                    + DatabaseUtils.sqlEscapeString(jobj.getString("test_id")) + " AND user_id = '"
                                    + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'");

                            String ttakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = "
                                    + DatabaseUtils.sqlEscapeString(jobj.getString("test_id")) + " AND user_id = '"
                                    + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'");


                            SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                            Intent intent = new Intent(getActivity(), TestInfo.class);
                            intent.putExtra("main_cat_id", category_id);
                            intent.putExtra("main_cat_name", category_name);
                            intent.putExtra("ttakenId", ttakenId);
                            intent.putExtra("btn", "Resume");
                            intent.putExtra("testattempted", "");
                            // languageFlag is true only when the stored language equals "english",
                            // ignoring case.
                            intent.putExtra("languageFlag", language.equalsIgnoreCase("english") ? true : false);
                            intent.putExtra("test_id", jobj.getString("test_id"));
                            intent.putExtra("boolFlag", true);
                            intent.putExtra("no_entry_in_database", false);
                            intent.putExtra("test_name",test_name);
                            intent.putExtra("isMock", jobj.getInt("isMock"));
                            intent.putExtra("lang", jobj.getInt("lang"));
                            // Today's date formatted as a three-letter English month, the day, a
                            // comma and the year.
                            intent.putExtra("date",new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                            getActivity().startActivity(intent);

                        }

                        // Reached only when one of the three screens above was opened.
                        Constants.isReloadRemedial = true;

                    } catch (JSONException e) {
                        // Parse or other errors are only printed; the loader is already hidden and
                        // no message is shown.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * Parses a listing reply: shows the server message when success is 0, otherwise appends the
     * rows, attaches or refreshes the adapter and decides whether more pages may load.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE REQUEST_TYPE) {

        try {
            // The retry has been answered, so later loads use the page-based view handling again.
            if (isNoNetworkClick)
                isNoNetworkClick = false;
            JSONObject jobj = new JSONObject(result);
            if (jobj.getInt("success") == 0) {
                no_item.setText(jobj.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);

            }else {
                no_item.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                // The server's page numbers replace the local counter so the next scroll asks for
                // the page after this one.
                current_page = jobj.getInt("current_page");
                total_page = jobj.getInt("total_pages");
                JSONArray jarr = jobj.getJSONArray("data");
                // test_name, subject_id and weak_topics must exist or a JSONException ends the
                // loop, keeping rows already added; the other fields default to 0 or an empty
                // string.
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj1 = jarr.getJSONObject(i);
                    handler = new RemedialListHandler();
                    handler.setTest_name(jobj1.getString("test_name"));
                    handler.setSubject_id(jobj1.getString("subject_id"));
                    handler.setWeak_topics(jobj1.getString("weak_topics"));
                    handler.setTotal_questions(jobj1.has("total_questions")?jobj1.getInt("total_questions"):0);
                    handler.setTotal_time(jobj1.has("total_time")?jobj1.getInt("total_time"):0);
                    handler.setTest_id(jobj1.has("test_id")?jobj1.getString("test_id"):"");
                    model.add(handler);
                }
                try {
                    // A new adapter is built when there is none or the recycler holds a different
                    // one, as after onCreateView makes a new RecyclerView; the scroll listener and
                    // layout manager are attached only then, otherwise the existing adapter is
                    // just refreshed.
                    if (adapter == null || mRecycler.getAdapter() != adapter) {
                        adapter = new RemedialFragmentAdapter(getActivity(), model, 0);
                        adapter.SetClickListener(this);
                        mRecycler.setAdapter(adapter);
                        mRecycler.addOnScrollListener(mScrollListener);
                        mLinearLayoutManager = new LinearLayoutManager(getActivity());
                        mRecycler.setLayoutManager(mLinearLayoutManager);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "remedialFragment=", e.toString());
                }

                // With total_pages 3 and current_page 2 loading is re-enabled; at 3 of 3 it stays
                // off.
                if (total_page > current_page) {
                    LoadMore = true;

                }


            }
        } catch (JSONException e) {
            // On a malformed reply the list and retry image are hidden and the raw reply is sent
            // with the error report.
            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            CommonUtilities.sendErrorReport(getActivity(), REQUEST_TYPE, result, e);
        } catch (Exception e) {
            // Other failures get the same view handling but are only logged.
            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e, "Excep", "=" + e);
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // Retry: stepping the counter back makes the pre-increment ask for the same page again, so
        // after a failed page 1 the counter goes from 1 to 0 and page 1 is requested again.
        if (v.getId() == no_network.getId()) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                if (current_page > 0) {
                    current_page = current_page - 1;
                }
                isNoNetworkClick = true;
                getProductList(getActivity(), category_name,category_id);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }

    }

    /**
     * Loads the next page when the user scrolls down to the end of the list.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls are checked; upward and zero movements are ignored.
            if (dy > 0) {
                visibleItemCount = mLinearLayoutManager.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    // With 5 children shown, first visible position 15 and 20 items, 5 + 15 >= 20,
                    // so the next page is requested if allowed.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (LoadMore && (total_page > current_page)) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "scroll=", "c=" + current_page + "t=" + total_page);
                            getProductList(getActivity(), category_name, category_id);
                        }
                    }
                } else {
                    // Offline, a snackbar appears on each downward scroll event instead of a
                    // request.
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the shared loading dialog so it is not left open after the fragment is
        // destroyed.
        CommonUtilities.hideLoading(customProcessing);
    }
}
