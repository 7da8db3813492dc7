/*
 * Loads the tutor's paged test list from a web service and opens the right screen when a row is
 * tapped. onResume resets to page 1 and calls executeQuery, which posts the page request and shows
 * either a full-screen loader (page 1) or a bottom progress bar (later pages). The result arrives
 * in getWebResponse, which parses each row into both the local list and the adapter. The scroll
 * listener requests the next page when the last row becomes visible, and the loading flag and
 * laterPageFailed keep paging in step with responses. ItemClicked reads the same list to choose a
 * web page, a resume, an analysis or a start screen.
 */
package com.telranix.android.sealink.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.fragments.new_test_ppt.TutorAssignedAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.model.Assignend_Tests_model_New;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own retry-click listener, web-service callback and row-click listener, so all three
 * paths share the paging fields below.
 */
public class TutorUpcomingFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, TutorAssignedAdapter.ClickListener {
    View view;
    LinearLayout parent;
    RecyclerView recyclerView;
    ImageView no_network;
    TextView no_item_text;

    ProgressBar page_loader;

    DBHelper dbhelper;
    TutorAssignedAdapter adapter;
    LinearLayoutManager layoutManager;
    SearchView searchView;
    /**
     * Debounce window in milliseconds for row taps, compared against SystemClock.elapsedRealtime.
     */
    private static final long MIN_CLICK_INTERVAL = 5000;
    /**
     * Starts at 0, so the first tap passes once device uptime exceeds the 5000 ms window.
     */
    private long lastClickTime = 0;
    private Dialog customProcessing;

    /**
     * Holds the parsed rows in adapter order, so ItemClicked can index it with the adapter
     * position.
     */
    List<Assignend_Tests_model_New> list = new ArrayList<>();

    ArrayList<Assignend_Tests_model_New> model_filter = new ArrayList<>();

    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * totalPages starts at 1, so scrolling cannot request page 2 until a response reports more
     * pages.
     */
    int totalPages = 1;
    int currentPage = 1;
    /**
     * True while a further page may be requested; the scroll listener clears it before each
     * request, and a successful parse or laterPageFailed sets it again.
     */
    boolean loading = true;
    File file;
    String path;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_fragment_common_new, container, false);

        parent = (LinearLayout) view.findViewById(R.id.parent);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        page_loader = (ProgressBar) view.findViewById(R.id.page_loader);
        no_item_text = (TextView) view.findViewById(R.id.no_item_text);
        no_network = (ImageView) view.findViewById(R.id.no_network);

        no_network.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        dbhelper = CommonUtilities.getDBObject(getActivity());
        // Folder built from the stored user_id, where downloaded test reports are looked up by
        // file name while parsing rows.
        path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customProcessing = new Dialog(getContext());
        adapter = new TutorAssignedAdapter(getActivity(), false);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(mScrollListener);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1; the page-1 response clears the old rows before adding
        // new ones.
        currentPage = 1;
        executeQuery();
    }

    /**
     * Hides the keyboard and reloads only when nothing has been loaded yet; a non-empty list is
     * left as it is.
     */
    public void updateLayout() {
        CommonUtilities.hideKeyboard(getActivity());
        if (list != null && list.size() == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "list=", "update");
            executeQuery();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "else=", "updateL=UpdateSearchQuery");
        }
    }


    public void executeQuery() {
        // Guards against the fragment being detached, since the request and the views below need a
        // live activity.
        if (getActivity() == null) {
            return;
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("current_page", "" + currentPage);
            // The user_id form field is filled from the "beta_id" preference, not the "user_id"
            // one used elsewhere in this class.
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            builder.add("type", "0");

            // The service type passed here comes back in getWebResponse, and this fragment is the
            // callback target.
            CallAddr getJsonAddr = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/module_student_records.php/combine_data", builder, CommonUtilities.SERVICE_TYPE.TUTOR_MISSED_TESTS, this);

            // Page 1 blocks the screen with the dialog and hides every content view until the
            // response decides which one to show; later pages keep the list visible and show only
            // the bottom progress bar.
            if (currentPage == 1) {
                CommonUtilities.showLoading(customProcessing, getActivity(), "Loading...", false);
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                page_loader.setVisibility(View.GONE);
            } else {
                page_loader.setVisibility(View.VISIBLE);
            }

            getJsonAddr.execute();
        } else {


            // Offline on page 1 shows the no_network image, which onClick turns into a retry;
            // offline on later pages keeps the list and shows a snackbar.
            if (currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                page_loader.setVisibility(View.GONE);
                CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            executeQuery();
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean responseBoolean) {
        // Closes whichever loader executeQuery opened, chosen by the same currentPage test.
        if (currentPage == 1)
            CommonUtilities.hideLoading(customProcessing);
        else page_loader.setVisibility(View.GONE);

        // For an empty body, failing a later page keeps the rows already shown; only a page-1
        // failure replaces the list with the error text.
        if (response.isEmpty()) {
            if (laterPageFailed("Something went wrong. Please try later")) return;
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
            no_network.setVisibility(View.GONE);
        } else {
            Assignend_Tests_model_New atn;

            try {
                JSONObject jsonobj_response = new JSONObject(response);

                // success 0 carries a server message that may contain HTML, so it is passed
                // through Html.fromHtml both for the snackbar and for the empty-state text.
                if (jsonobj_response.getInt("success") == 0) {
                    if (laterPageFailed(Html.fromHtml(jsonobj_response.getString("message")).toString())) return;
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(Html.fromHtml(jsonobj_response.getString("message")));
                    no_network.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Page numbers are taken from the server, overwriting the requested page and
                    // the known total used by the scroll listener.
                    currentPage = jsonobj_response.getInt("current_page");
                    totalPages = jsonobj_response.getInt("total_pages");

                    // On page 1, both the local list and the adapter's shared static list are
                    // emptied so old rows do not stay in front of the new ones.
                    if (currentPage == 1) {
                        list.clear();
                        if (TutorAssignedAdapter.list != null) {
                            TutorAssignedAdapter.list.clear();
                        }
                    }

                    JSONArray jarr_response = jsonobj_response.getJSONArray("test_history");

                    // Every key except is_header and section_count is read with getInt or
                    // getString, which throw when the key is missing. The throw jumps to the catch
                    // block, and rows added before it stay in the list and adapter.
                    for (int i = 0; i < jarr_response.length(); i++) {
                        JSONObject obj = jarr_response.getJSONObject(i);

                        atn = new Assignend_Tests_model_New();
                        atn.setIs_header(obj.has("is_header") ? obj.getInt("is_header") : 0);
                        atn.setTestid(obj.getString("testid"));
                        atn.setTest_name(obj.getString("test_name"));
                        atn.setHandle(obj.getInt("handle"));
                        atn.setLink(obj.getString("link"));
                        atn.setLang(obj.getInt("lang"));
                        atn.setTtakenid(obj.getInt("ttakenid"));
                        atn.setMax_score(obj.getInt("max_score"));
                        atn.setTot_ques(obj.getInt("tot_ques"));
                        atn.setTotal_time(obj.getInt("total_time"));
                        atn.setAdded_date(obj.getString("added_date"));
                        atn.setCategory_id(obj.getString("category_id"));
                        atn.setCat_name(obj.getString("cat_name"));
                        atn.setIsmock(obj.getInt("ismock"));
                        atn.setStatus(obj.getInt("status"));
                        atn.setScore(obj.getString("score"));
                        atn.setLot_id(obj.getString("lot_id"));
                        atn.setIsSubjectiveTest(obj.getInt("isSubjectiveTest"));
                        atn.setIsUploaded(obj.getString("isUploaded"));
                        atn.setIsChecked(obj.getString("isChecked"));
                        atn.setIsResultReleased(obj.getString("isResultReleased"));
                        atn.setPhase_text(obj.getString("phase_text"));
                        atn.setTest_level(obj.getInt("test_level"));
                        // Only attempted tests (ttakenid other than "0") get a PDF link and
                        // download state. For example, ttakenid 42 is marked downloaded when path
                        // + "/Test-Report_42.pdf" exists.
                        if (!obj.getString("ttakenid").equalsIgnoreCase("0")) {
                            atn.setPdf_link(obj.getString("pdf_link"));
                            file = new File(path + "/Test-Report_" + obj.getString("ttakenid") + ".pdf");
                              if (file.exists()) {
                                atn.setDownload_status(1);
                            } else {
                                atn.setDownload_status(0);
                            }
                        }
                        atn.setTotal_score(obj.getString("total_score"));
                        atn.setStart_date(obj.getString("start_date"));
                        atn.setDue_date(obj.getString("due_date"));
                        atn.setTot_time(obj.getString("tot_time"));
                        atn.setSubjective_status(obj.getString("subjective_status"));
                        atn.setPercentage(obj.getString("percentage"));
                        atn.setGraph_data(obj.getString("graph_data"));
                        atn.setSection_count(obj.has("section_count") ? obj.getString("section_count") : "0");
                        // Each row goes into both the local list and the adapter in the same
                        // order, which keeps positions aligned for ItemClicked.
                        list.add(atn);
                        adapter.addItem(atn);
                    }
                    // Re-enables paging only after a page has been parsed, so one scroll cannot
                    // fire overlapping requests.
                    loading = true;
                }
            } catch (Exception e) {
                // JSON parse errors and missing keys end up here and are treated like an empty
                // response.
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception=", e + " ");
                if (laterPageFailed("Something went wrong. Please try later")) return;
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("Something went wrong. Please try later");
                no_network.setVisibility(View.GONE);
            }
        }
    }

    //Keeps the loaded list and allows the failed page to be requested again
    private boolean laterPageFailed(String message) {
        if (currentPage <= 1) return false;
        currentPage = currentPage - 1;
        loading = true;
        CommonUtilities.showSnack(parent, message);
        return true;
    }

    /**
     * Detects when the last row is on screen and requests the next page. Example: 5 children
     * visible, first visible at 15, 20 items in total, so 5 + 15 >= 20 triggers a load.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
            // dy > 0 is a downward scroll. dy == 0 comes from layout passes, such as a short first
            // page that leaves the end already visible, so both branches run the same check.
            if (dy > 0) {

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // When offline, loading is left true, so the next scroll retries once the
                    // network is back.
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        // Cleared before the page check, so once currentPage reaches totalPages no
                        // further request is made until loading is set again.
                        loading = false;
                        if (currentPage < totalPages) {
                            ++currentPage;
                            executeQuery();
                        }
                    } else {
                        page_loader.setVisibility(View.GONE);
                        CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                    }
                }
            } else if (dy == 0) {
                // The first test uses the counts just computed above; the recount inside repeats
                // it with fresh values before deciding to load.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            loading = false;
                            if (currentPage < totalPages) {
                                ++currentPage;
                                executeQuery();
                            }
                        } else {
                            page_loader.setVisibility(View.GONE);
                            CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void ItemClicked(View view, int position) {
        if (getActivity() == null) {
            return;
        }

        Context context = getActivity();

        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;

        // Taps within 5000 ms of the last accepted tap are dropped. For example, a tap at 13000 ms
        // after one at 10000 ms gives 3000 ms and is ignored.
        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        }

        // Only accepted taps move the window, so ignored taps do not extend it.
        lastClickTime = currentClickTime;

        if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
            CommonUtilities.showSnack(this.view, Constants.NO_NETWORK);
            return;
        } else {
            Intent resume_intent = null;

            // handle 0 rows are plain web pages opened in WebLinkNew with their link and header
            // flag; no local database lookup is done.
            if (list.get(position).getHandle() == 0) {
                resume_intent = new Intent(getActivity(), WebLinkNew.class);
                resume_intent.putExtra("is_header", list.get(position).getIs_header());
                resume_intent.putExtra("link", list.get(position).getLink());
                resume_intent.putExtra("header_text", list.get(position).getTest_name());
                startActivity(resume_intent);
            } else {

                // A saved row in resume_test for this test and user means an unfinished attempt.
                // Values are quoted with DatabaseUtils.sqlEscapeString because the WHERE clause is
                // built as a string.
                if (dbhelper.getFullCount
                        ("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString("" + list.get(position).getTestid())
                                + " AND user_id = " + DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                    String lang_resume =
                            dbhelper.getValue("resume_test",
                                    "language", "test_id like " + DatabaseUtils.sqlEscapeString("" + list.get(position).getTestid())
                                            + " AND user_id = " + DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(context, "user_id")));
                    // The resume screen takes the attempt id from the local ttaken_table, not from
                    // the server's ttakenid.
                    String ttakenid =
                            dbhelper.getValue("ttaken_table", "ttakenId",
                                    "test_id = " + DatabaseUtils.sqlEscapeString("" + list.get(position).getTestid()) + " AND user_id = " + DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(context, "user_id")));


                    resume_intent = new Intent(context, TestPlatform.class);
                    resume_intent.putExtra("ttakenId", ttakenid);
                    resume_intent.putExtra("btn", "Resume");
                    resume_intent.putExtra("testattempted", "");
                    // languageFlag is true only when the stored language equals "english",
                    // ignoring case.
                    resume_intent.putExtra("languageFlag", lang_resume.equalsIgnoreCase("english"));
                    resume_intent.putExtra("test_id", "" + list.get(position).getTestid());
                    resume_intent.putExtra("boolFlag", true);
                    resume_intent.putExtra("module", true);
                    resume_intent.putExtra("no_entry_in_database", false);
                    resume_intent.putExtra("test_name", list.get(position).getTest_name());
                    resume_intent.putExtra("isMock", list.get(position).getIsmock());
                    resume_intent.putExtra("lang", list.get(position).getLang());
                    resume_intent.putExtra("main_cat_id", list.get(position).getCategory_id());
                    resume_intent.putExtra("main_cat_name", list.get(position).getCat_name());
                    // Passes today's date formatted with an English-locale "MMM-dd,yyyy" pattern.
                    resume_intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                } else {

                    // The value returned here is not used; only the server's ttakenid decides the
                    // screen below.
                    dbhelper.getTestAttemptedVal("" + list.get(position).getTestid(),SharedPrefManager.getPrefVal(context, "user_id"));

                    // ttakenid above 0 means an attempt exists, so its analysis opens. ttakenid 0
                    // means not started, so TestInfo opens with a Start button.
                    if (list.get(position).getTtakenid() > 0) {
                        resume_intent = new Intent(getActivity(), GeneralAnalysis.class);
                        resume_intent.putExtra("test_id", list.get(position).getTestid());
                        resume_intent.putExtra("ttakenId", "" + list.get(position).getTtakenid());
                        resume_intent.putExtra("main_cat_name", list.get(position).getCat_name());
                        resume_intent.putExtra("handle", list.get(position).getHandle());
                        resume_intent.putExtra("isMock", list.get(position).getIsmock());
                        resume_intent.putExtra("lang", list.get(position).getLang());
                        // Sectional analysis is enabled only when section_count parses to more
                        // than 1; rows without that key default to "0".
                        resume_intent.putExtra("show_sectional_analysis", (Integer.parseInt(list.get(position).getSection_count()) > 1) ? true : false);
                        resume_intent.putExtra("module", true);
                        resume_intent.putExtra("main_cat_id", list.get(position).getCategory_id());
                    } else if (list.get(position).getTtakenid() == 0) {
                        resume_intent = new Intent(context, TestInfo.class);
                        resume_intent.putExtra("btn", "Start");
                        resume_intent.putExtra("test_id", "" + list.get(position).getTestid());
                        resume_intent.putExtra("lang", list.get(position).getLang());
                        resume_intent.putExtra("isMock", list.get(position).getIsmock());
                        resume_intent.putExtra("module", true);
                        resume_intent.putExtra("main_cat_id", list.get(position).getCategory_id());
                        resume_intent.putExtra("main_cat_name", list.get(position).getCat_name());
                        resume_intent.putExtra("ttakenId", list.get(position).getTtakenid());
                        resume_intent.putExtra("handle", list.get(position).getHandle());
                    }

                }

                // Started from the activity context for both the resume and the analysis/start
                // branches.
                context.startActivity(resume_intent);
            }
        }
    }
}
