/*
 * Shows the signed-in user's assigned tests as a paged list, plus a spinner for switching to the
 * tests, videos or PDFs of another content type. Every request posts a form to the same service
 * URL through CallAddr, and every reply comes back to getWebResponse, which branches on the
 * service-type tag. Coming back to the screen, or tapping the no-network icon, loads page 1 of the
 * main list. Each successful page re-arms scroll paging and, if no types are held yet, fetches the
 * type list that fills the spinner. A spinner choice fetches that type's list, and a static helper
 * opens a local PDF in an external viewer.
 */
package com.telranix.android.sealink.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.MyAssignedTestsAdapter;
import com.telranix.android.sealink.adapter.PdfAdapter;
import com.telranix.android.sealink.adapter.TypeAdapter;
import com.telranix.android.sealink.adapter.VideoAdapter;
import com.telranix.android.sealink.customViews.DividerItemDecoration;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.loadimages.FileCache;
import com.telranix.android.sealink.models.MyAssignedTestsHandler;
import com.telranix.android.sealink.models.PdfTypeHandler;
import com.telranix.android.sealink.models.TypeHandler;
import com.telranix.android.sealink.models.VideoTypeHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so the activity itself is passed to CallAddr as the reply
 * callback and to the no-network icon as its click listener.
 */
public class MyAssignedTests extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    /**
     * Static references to the root layout and the list, both assigned in onCreate; the snackbar
     * calls in this class anchor on them.
     */
    public static RelativeLayout parent;
    public static RecyclerView test_list;
    Toolbar header;
    MyAssignedTestsAdapter adapter;
    VideoAdapter vadapter;
    PdfAdapter padapter;
    /**
     * Mirrors the main-list items added to the adapter in the MY_ASSIGNED_TESTS branch and is
     * cleared with it when page 1 arrives; typed-test rows are not added here.
     */
    List<MyAssignedTestsHandler> model = new ArrayList<>();
    /**
     * Content types in server order, filled only by the TYPES reply; a spinner position indexes
     * straight into this list. Whether it is empty decides if getType is called, and if going
     * offline shows the retry icon or a snackbar.
     */
    List<TypeHandler> handler = new ArrayList<>();
    List<VideoTypeHandler> videoList = new ArrayList<>();
    List<PdfTypeHandler> pdfList = new ArrayList<>();

    MyAssignedTestsHandler tinfo;
    CallAddr assigned_test_service, getTypeService;
    TextView title, no_itm_txt;
    Boolean loadMore = false;
    private Dialog customProcessing;
    ImageView no_network, arrow;
    File file;
    String path;
    FileCache cache;

    /**
     * page_no is the page sent for typed requests and is set to 1 on every type change.
     * current_page and total_pages page the main list and are overwritten from each successful
     * reply; total_pages starts at 1 so nothing reads as finished before the first reply.
     */
    int page_no = 0, current_page = 0, total_pages = 1;
    Spinner types;
    View view;
    RelativeLayout spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_assigned_tests);
        // One dialog instance is reused for every loading indicator, and getWebResponse hides it
        // as its first step.
        customProcessing = new Dialog(this);
        header = findViewById(R.id.common_header);
        setSupportActionBar(header);
        cache=new FileCache(this);
        ViewGroup rootView;
        // The header layout is inflated with no parent and installed as the action bar's custom
        // view; the title TextView lives inside it.
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(rootView);
        title = (TextView) rootView.findViewById(R.id.name);
        title.setText("Assigned Tests");
        CommonUtilities.setTypeface(this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        parent = findViewById(R.id.parent);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        types = findViewById(R.id.types);
        view = findViewById(R.id.view);
        arrow = findViewById(R.id.arrow);
        spinner = findViewById(R.id.spinner);
        // The spinner row stays hidden until a TYPES reply lists more than one type.
        spinner.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        test_list = findViewById(R.id.common_list);
        no_itm_txt = findViewById(R.id.no_itm_txt);
        // Folder where downloaded test reports are kept; each parsed test checks it for a file
        // named Test-Report_<ttakenid>.pdf.
        path = CommonUtilities.getPath(this, SharedPrefManager.getPrefVal(this, "user_id"), "");

        try {

            // Kept in a field because the scroll listener reads its counts, and the typed type-1
            // branch reattaches this same manager.
            mLayoutManager = new LinearLayoutManager(this);
            test_list.setLayoutManager(mLayoutManager);
            adapter = new MyAssignedTestsAdapter(this);
            test_list.setAdapter(adapter);
            test_list.addOnScrollListener(mScrollListener);
            test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
            test_list.setVisibility(View.VISIBLE);
            // Arms the scroll listener. It disarms itself when it fires a request and is re-armed
            // only by a successful MY_ASSIGNED_TESTS page.
            loading = true;
            no_itm_txt.setVisibility(View.GONE);

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "excep=", e.toString());
            e.printStackTrace();
        }

        // Tapping the arrow image opens the spinner's dropdown as if the spinner itself were
        // tapped.
        arrow.setOnClickListener(view -> types.performClick());
        // a chosen type lists its tests, videos or PDFs
        types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
                // Reloads only when the picked id differs from sent_type, which the last list
                // reply set. For example, if the main list answered with type 1 and the spinner
                // reports position 0 whose id is 1, no request is made.
                if (handler.get(position).getId() != sent_type) {
                    sent_type = handler.get(position).getId();
                    // Starting at page 1 with the adapter and both media lists emptied means the
                    // typed reply fills an empty list; page 1 also makes an empty reply show an
                    // inline message rather than a toast.
                    page_no = 1;
                    adapter.clear();
                    videoList.clear();
                    pdfList.clear();
                    getTypeTestList("" + handler.get(position).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset to 0 because getAssignedTestList pre-increments it, so returning to the screen
        // requests page 1, and a reply reporting page 1 clears the old rows.
        current_page = 0;
        getAssignedTestList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through onBackPressed, so it also clears the file cache.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the content-type dropdown list; it is called after a successful main-list page while
     * no types are held, and its reply is parsed in the TYPES branch. Offline it shows the retry
     * icon if no types are loaded yet, otherwise a snackbar, and sends nothing.
     */
    public void getType() {

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "test_dropdown");
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            getTypeService = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.TYPES, this);
            CommonUtilities.showLoading(customProcessing, this, getTypeService, "Please wait....", false, false);
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            getTypeService.execute();
        } else {
            if (handler.size() == 0) {
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);

            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        }

    }


    /**
     * Requests page page_no of the chosen content type, with no loading dialog shown. Offline it
     * hides the list when no rows are on screen and writes a no-connection message into the
     * empty-state text.
     */
    public void getTypeTestList(String test_type) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "my_assign_tests");
        builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        builder.add("current_page", "" + page_no);
        builder.add("user_type", "" + SharedPrefManager.getIntPrefVal(this, "user_type"));
        builder.add("test_type", test_type);
        // Built before the connectivity check, so this field is replaced by the new request even
        // when nothing is sent.
        assigned_test_service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.TYPED_TESTS, this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            assigned_test_service.execute();
        } else {
            // getChildCount counts the row views currently attached, so 0 means nothing is visible
            // on screen.
            if (test_list.getChildCount() <= 0) {
                test_list.setVisibility(View.GONE);
            }

            if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
                no_itm_txt.setVisibility(View.VISIBLE);
                no_itm_txt.setText("No internet connection found.");
            }
        }
    }


    /**
     * Requests the next page of the main list, which is always sent as type 1, and shows the
     * loading dialog while the request runs. Offline it leaves current_page untouched and falls
     * back to the retry icon or a snackbar.
     */
    public void getAssignedTestList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "my_assign_tests");
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // Pre-increment: after onResume sets current_page to 0, the request sends 1. After a
            // reply reporting page 3, the next scroll sends 4. The increment sits inside the
            // online branch, so a failed offline attempt does not skip a page.
            builder.add("current_page", "" + (++current_page));
            builder.add("user_type", "" + SharedPrefManager.getIntPrefVal(this, "user_type"));
            builder.add("test_type", "" + 1);
            assigned_test_service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.MY_ASSIGNED_TESTS, this);
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);

            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            assigned_test_service.execute();

        } else {

            // With no rows on screen the user gets the tap-to-retry icon (see onClick); otherwise
            // the existing rows stay and a snackbar explains the failure.
            if (test_list.getChildCount() <= 0) {
                no_network.setVisibility(View.VISIBLE);
                no_itm_txt.setVisibility(View.GONE);

            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Empties the file cache before the activity is left by back or the toolbar's up arrow.
        cache.clear();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the request held in assigned_test_service, which is the most recent list
        // request.
        if (assigned_test_service != null)
            assigned_test_service.cancel(true);
    }

    /**
     * Type id from the last list reply, also saved to the "test_type" preference. onItemSelected
     * compares against it, and it picks which parser the TYPED_TESTS branch runs. It starts at 0.
     */
    int sent_type;

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccessful) {
        CommonUtilities.hideLoading(customProcessing);
        loadMore = false;
        JSONObject object;
        switch (service_type) {
            case TYPES:
                // Proceeds when the request succeeded or the device still reports a network; only
                // when both fail is the reply treated as offline.
                if (isSuccessful || CommonUtilities._isNetworkAvailable(this)) {
                    if (response.isEmpty()) {
                        // An empty body opens an error dialog whose button dismisses it and closes
                        // the activity.
                        CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", v -> {
                            CommonUtilities.dialog.dismiss();

                            finish();

                        }, 1);

                    } else {
                        try {
                            object = new JSONObject(response);

                            if (object.getInt("success") == 0) {

                                CommonUtilities.showDialog(this, "", object.getString("message"));

                            } else {
                                JSONArray array_type = object.getJSONArray("types");

                                // The spinner row appears only with more than one type, since a
                                // single type leaves nothing to switch to.
                                if (array_type.length() > 1) {
                                    spinner.setVisibility(View.VISIBLE);
                                    types.setVisibility(View.VISIBLE);
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    spinner.setVisibility(View.GONE);
                                    types.setVisibility(View.GONE);
                                    view.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < array_type.length(); i++) {
                                    JSONObject object1 = array_type.getJSONObject(i);
                                    TypeHandler item = new TypeHandler();
                                    item.setId(object1.getInt("id"));
                                    item.setType(object1.getString("type"));

                                    // Types are appended to handler in server order, and spinner
                                    // positions map onto that order.
                                    handler.add(item);
                                }


                                // Once the adapter is set, any selection the spinner reports goes
                                // through the listener, whose sent_type check decides whether a
                                // reload happens.
                                types.setAdapter(new TypeAdapter(this, handler));

                            }

                        } catch (JSONException e) {
                            CommonUtilities.sendErrorReport(this, service_type, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (handler.size() == 0) {
                        no_itm_txt.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);

                    }
                }

                break;
            case TYPED_TESTS:
                // An empty reply on page 1 replaces the list with an inline message; on a later
                // page a toast is shown and the existing rows stay.
                if (response.isEmpty()) {
                    if (page_no == 1) {
                        no_itm_txt.setText("Something went wrong. Please try later");
                        no_itm_txt.setVisibility(View.VISIBLE);
                        test_list.setVisibility(View.GONE);
                    } else {
                        CommonUtilities.showToast(this, "Something went wrong. Please try later");
                    }
                } else {

                    try {
                        object = new JSONObject(response);
                        if (object.getInt("success") == 0) {
                            no_itm_txt.setText(object.getString("message"));
                            no_itm_txt.setVisibility(View.VISIBLE);
                            test_list.setVisibility(View.GONE);
                        } else {
                            current_page = object.getInt("current_page");
                            total_pages = object.getInt("total_pages");
                            // The assignment inside the call stores the server's type both in
                            // preferences and in sent_type. That returned value, not the id that
                            // was requested, chooses the branch below.
                            SharedPrefManager.setIntPrefVal(this, "test_type", sent_type = object.getInt("type"));
                            if (sent_type == 1) {

                                JSONArray array = object.getJSONArray("assigned_tests");
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    tinfo = new MyAssignedTestsHandler();
                                    tinfo.setTestName(jsonObject.getString("test_name"));
                                    tinfo.setTestId(jsonObject.getString("testid"));
                                    tinfo.setScore(jsonObject.getString("total_score"));
                                    tinfo.setTime(jsonObject.getString("time"));
                                    tinfo.setNumQues(jsonObject.getString("num_ques"));
                                    tinfo.setHandle(jsonObject.getInt("handle"));
                                    tinfo.settTakenId(jsonObject.getString("ttakenid"));
                                    tinfo.setAssignedDate(jsonObject.getString("assigned_date"));
                                    tinfo.setStatus(jsonObject.getString("status"));
                                    tinfo.setAnalysis_link(jsonObject.has("analysis_link") ? jsonObject.getString("analysis_link") : "");
                                    tinfo.setIs_header(jsonObject.has("is_header") ? jsonObject.getInt("is_header") : 0);
                                    tinfo.setCat_id(jsonObject.getString("category_id"));
                                    // For example, with ttakenid "57" this checks path +
                                    // "/Test-Report_57.pdf"; if the file exists the row is flagged
                                    // as downloaded (1), otherwise 0.
                                    file = new File(path + "/" + "Test-Report_" + jsonObject.getString("ttakenid") + ".pdf");
                                    if (file.exists()) {
                                        tinfo.setDwnload_tests(1);
                                    } else {

                                        tinfo.setDwnload_tests(0);
                                    }


                                    // In this branch an empty ttakenid marks an untaken test
                                    // (visibility 0); the main-list branch uses "0" for the same
                                    // flag.
                                    if (jsonObject.getString("ttakenid").equalsIgnoreCase("")) {
                                        tinfo.setVisibility(0);
                                    } else {
                                        tinfo.setVisibility(1);
                                    }

                                    adapter.addItem(tinfo);

                                }
                                try {

                                    // Reattaches the main adapter and the shared mLayoutManager,
                                    // taking over from any video or PDF adapter set earlier; the
                                    // scroll listener keeps reading this same manager.
                                    test_list.setAdapter(adapter);
                                    test_list.setLayoutManager(mLayoutManager);
                                    test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                    test_list.setVisibility(View.VISIBLE);
                                    no_itm_txt.setVisibility(View.GONE);

                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "MyAssigned=", e.toString());
                                }


                            } else if (sent_type == 2) {
                                // Video rows come from the "data" array, and every listed key is
                                // required; a missing one throws a JSONException, which the outer
                                // catch swallows.
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object1 = array.getJSONObject(i);
                                    VideoTypeHandler item = new VideoTypeHandler();
                                    item.setImage(object1.getString("image"));
                                    item.setLink(object1.getString("link"));
                                    item.setTestName(object1.getString("test_name"));
                                    item.setTestType(object1.getString("test_type"));
                                    item.setDescription(object1.getString("description"));
                                    videoList.add(item);
                                }
                                try {

                                    // The new adapter wraps videoList, which keeps growing until
                                    // the next type change clears it.
                                    vadapter = new VideoAdapter(this, videoList);
                                    test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                    // The video list gets a fresh layout manager rather than the
                                    // shared mLayoutManager.
                                    test_list.setLayoutManager(new LinearLayoutManager(this));
                                    test_list.setAdapter(vadapter);
                                    test_list.setVisibility(View.VISIBLE);
                                    no_itm_txt.setVisibility(View.GONE);

                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "MyAssigned=", e.toString());
                                }

                            } else if (sent_type == 3) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object1 = array.getJSONObject(i);
                                    PdfTypeHandler item = new PdfTypeHandler();
                                    item.setPdfLink(object1.getString("pdf_link"));
                                    item.setPdfName(object1.getString("pdf_name"));
                                    pdfList.add(item);
                                }
                                try {

                                    // The PDF adapter is swapped in, and the layout manager is
                                    // left as whatever was last attached.
                                    padapter = new PdfAdapter(this, pdfList);
                                    test_list.setAdapter(padapter);
                                    test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                    test_list.setVisibility(View.VISIBLE);
                                    no_itm_txt.setVisibility(View.GONE);

                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "MyAssigned=", e.toString());
                                }


                            }


                        }
                    } catch (Exception e) {

                    }

                }
                break;
            case MY_ASSIGNED_TESTS:
                if (isSuccessful || CommonUtilities._isNetworkAvailable(this)) {
                    if (response.isEmpty()) {
                        if (page_no == 1) {
                            no_itm_txt.setText("Something went wrong. Please try later");
                            no_itm_txt.setVisibility(View.VISIBLE);
                            test_list.setVisibility(View.GONE);
                        } else {
                            CommonUtilities.showSnack(test_list, "Something went wrong. Please try later");
                        }
                    } else {

                        try {
                            object = new JSONObject(response);
                            if (object.getInt("success") == 0) {
                                no_itm_txt.setText(object.getString("message"));
                                no_itm_txt.setVisibility(View.VISIBLE);
                                test_list.setVisibility(View.GONE);
                            } else {
                                // The page number is taken from the server, so later scroll
                                // requests continue from the page it reports.
                                current_page = object.getInt("current_page");
                                // the first page replaces whatever was listed before
                                if (current_page == 1) {
                                    model.clear();
                                    if (adapter != null) {
                                        adapter.clear();
                                    }
                                }
                                total_pages = object.getInt("total_pages");
                                // Updating sent_type here means a later spinner selection of this
                                // same type does not trigger a reload.
                                SharedPrefManager.setIntPrefVal(this, "test_type", sent_type = object.getInt("type"));
                                JSONArray array = object.getJSONArray("assigned_tests");
                                for (int i = 0; i < array.length(); i++) {
                                    tinfo = new MyAssignedTestsHandler();
                                    tinfo.setHandle(array.getJSONObject(i).getInt("handle"));
                                    tinfo.setTestName(array.getJSONObject(i).getString("test_name"));
                                    tinfo.setTestId(array.getJSONObject(i).getString("testid"));
                                    tinfo.setScore(array.getJSONObject(i).getString("total_score"));
                                    tinfo.setTime(array.getJSONObject(i).getString("time"));
                                    tinfo.setNumQues(array.getJSONObject(i).getString("num_ques"));
                                    tinfo.settTakenId(array.getJSONObject(i).getString("ttakenid"));
                                    tinfo.setAssignedDate(array.getJSONObject(i).getString("assigned_date"));
                                    tinfo.setStatus(array.getJSONObject(i).getString("status"));
                                    tinfo.setCat_id(array.getJSONObject(i).getString("category_id"));
                                    // Only analysis_link and is_header are optional, defaulting to
                                    // "" and 0. Any other missing key throws a JSONException,
                                    // which ends the loop; rows already added stay in the adapter.
                                    tinfo.setAnalysis_link(array.getJSONObject(i).has("analysis_link") ? array.getJSONObject(i).getString("analysis_link") : "");
                                    tinfo.setIs_header(array.getJSONObject(i).has("is_header") ? array.getJSONObject(i).getInt("is_header") : 0);
                                    tinfo.setCategoryName(array.getJSONObject(i).getString("category"));
                                    tinfo.setLang(array.getJSONObject(i).getInt("lang"));
                                    tinfo.setSectionCount(array.getJSONObject(i).getInt("section_count"));
                                    tinfo.setIsMock(array.getJSONObject(i).getInt("isMock"));
                                    tinfo.setTestDate(array.getJSONObject(i).getString("start_date"));
                                    if (array.getJSONObject(i).has("lang")) {
                                        tinfo.setLang(array.getJSONObject(i).getInt("lang"));
                                    }
                                    // Same report-file check as the typed branch: an existing
                                    // Test-Report_<ttakenid>.pdf sets the downloaded flag to 1.
                                    file = new File(path + "/" + "Test-Report_" + array.getJSONObject(i).getString("ttakenid") + ".pdf");
                                    if (file.exists()) {
                                        tinfo.setDwnload_tests(1);
                                    } else {

                                        tinfo.setDwnload_tests(0);
                                    }


                                    // A ttakenid of "0" marks a test not yet taken and gives
                                    // visibility 0; any other value gives 1.
                                    if (array.getJSONObject(i).getString("ttakenid").equalsIgnoreCase("0")) {
                                        tinfo.setVisibility(0);
                                    } else {
                                        tinfo.setVisibility(1);
                                    }

                                    model.add(tinfo);
                                    adapter.addItem(tinfo);

                                }
                                // Re-arms scroll paging now that this page's rows are in place.
                                loading = true;
                                // Types are fetched only while none are held, so normally just
                                // after the first successful page.
                                if (handler.isEmpty()) {
                                    getType();
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are logged and reported together with the raw
                            // response; any other exception is only logged.
                            CommonUtilities._Log(CommonUtilities.logs.e, "TAG", Log.getStackTraceString(e));
                            CommonUtilities.sendErrorReport(this, service_type, response, e);
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "TAG", Log.getStackTraceString(e));
                        }
                    }
                } else {
                    // A failed request with no network is handled like the offline branch of
                    // getAssignedTestList: retry icon when nothing is shown, snackbar otherwise.
                    if (test_list.getChildCount() <= 0) {
                        no_network.setVisibility(View.VISIBLE);
                        no_itm_txt.setVisibility(View.GONE);

                    } else
                        CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                }
                break;
        }
    }

    /**
     * Scratch copies of the layout manager's counts, refreshed on each downward scroll.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    boolean loading = false;
    // requests the next page once the list is scrolled down to its last item
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls (positive dy) can trigger a page load.
            if (dy > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {

                    // Fires when the last item is on screen. For example, with 20 items, the first
                    // visible at position 14 and 6 rows visible, 6 + 14 >= 20 triggers a request.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "scroll", "current=" + current_page + " total=" + total_pages);
                        // Stops once current_page equals total_pages, e.g. page 3 of 3. loading
                        // then stays false until a later successful page re-arms it.
                        if (current_page != total_pages) {
                            getAssignedTestList();
                        }

                    }
                }
            }
        }
    };
    LinearLayoutManager mLayoutManager;


    /**
     * Opens a local PDF file in an external viewer. If no app can handle it, a dialog offers a
     * store search for a PDF reader; any other failure is only printed.
     */
    public static void openPdfIntent(final Context context, String file_name) {

        try {
            File file = new File(file_name);
            if (CommonUtilities.isAboveM()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "true");
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared in the manifest. The read-permission flag lets the viewer open the
                // content URI.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_VIEW);                   //Set action for intent
                intent1.setDataAndType(uri, "application/pdf");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent1);
            } else {

                // Below the version check the file is passed as a plain file URI, with no provider
                // involved.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View alertView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
            TextView title = alertView.findViewById(R.id.title);
            TextView text = alertView.findViewById(R.id.text);
            TextView yes = alertView.findViewById(R.id.positive);
            TextView no = alertView.findViewById(R.id.negative);

            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            yes.setText("Install Now");
            no.setText("Later");

            builder.setView(alertView);

            yes.setEms(6);

            final AlertDialog dialog = builder.create();

            yes.setOnClickListener(v -> {
                dialog.dismiss();
                // Opens a store search for PDF readers through a market URI.
                context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader")));
            });
            no.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        // The retry icon resets the page to 0, so getAssignedTestList requests page 1 again.
        if (v.getId() == no_network.getId()) {
            current_page = 0;
            getAssignedTestList();
        }
    }

}
