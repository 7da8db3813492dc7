/*
 * Shows a paged list of assigned presentations for the user stored under the "beta_id" preference,
 * fetched from a form-encoded web service and handed to an AssignedPPTAdapter. onCreateView wires
 * up the RecyclerView and requests page 1, the scroll listener requests the next page when the
 * bottom is reached, and each response comes back through getWebResponse into setResult, which
 * appends rows or shows a message. currentPage, totalPages and loading are shared by these paths.
 * loading is cleared when scrolling requests a page and set again when that page arrives or fails,
 * so scrolling does not start a second page request while one is pending.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignedPPT extends Fragment implements View.OnClickListener, OnWebServiceResult,AssignedPPTAdapter.ClickListener
{
    private final String barcode = "0";
    private View view;
    /**
     * Kept as a field so an error report from setResult can include the form that produced the
     * failing response.
     */
    private FormBody.Builder body;
    private Toolbar toolbar;
    private TextView no_item_text;
    private RecyclerView recyclerView;
    private AssignedPPTAdapter adapter;
    private ImageView error_message;
    private CallAddr task;
    private Dialog customProcessing;
    /**
     * Rows gathered across pages by this fragment, cleared only when page 1 arrives successfully;
     * updateLayout uses its emptiness to decide whether to fetch.
     */
    private final List<ScheduleHandler> list = new ArrayList<>();

    /**
     * Pages forward on downward scrolls only, once the last item is on screen. For example, with
     * 10 items in total, the first visible at index 6 and 4 visible, 6 + 4 >= 10 fires and the
     * next page is requested.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (dy > 0) //check for scroll down
            {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                        {
                            // Cleared before the page check so repeated scroll events don't start
                            // another request; setResult or laterPageFailed sets it back. When the
                            // last page is already loaded it stays false, and scrolling requests
                            // nothing more.
                            loading = false;
                            if(currentPage<totalPages)
                            {
                                currentPage=currentPage+1;
                                executeQuery();
                            }
                        }
                        else
                        {
                            // Offline here, loading stays true, so the next scroll to the bottom
                            // tries again.
                            CommonUtilities.hideLoading(customProcessing);
                            CommonUtilities.showSnack(parent,Constants.NO_NETWORK);
                        }
                    }
                }
            }
        }

    };

    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Both are overwritten by setResult from each successful response; totalPages starts at 1 so
     * scrolling requests nothing before the first reply.
     */
    int totalPages = 1, currentPage = 1;
    /**
     * true means the scroll listener may request the next page.
     */
    boolean loading = true;
    LinearLayoutManager layoutManager;
    RelativeLayout parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.assigned_ppt_main, container, false);
        // One dialog reused for every page's loading indicator; executeQuery shows it and
        // getWebResponse hides it.
        customProcessing = new Dialog(getContext());
        parent=view.findViewById(R.id.parent);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        no_item_text =view.findViewById(R.id.no_item_text);
        error_message = (ImageView) view.findViewById(R.id.no_network);
        // The no-network image also works as a retry button, see onClick.
        error_message.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new AssignedPPTAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(mScrollListener);

        // The first request runs with currentPage 1, which shows the full-screen loading state.
        executeQuery();

        return view;
    }

    /**
     * Re-fetches only when nothing has been loaded yet; a non-empty list is left as it is and only
     * logged. The request uses whatever value currentPage holds at the time.
     */
    public void updateLayout()
    {
        CommonUtilities.hideKeyboard(getActivity());
        if (list != null && list.size() == 0)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "list=", "update");
            executeQuery();
        }
        else
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "else=", "updateL=UpdateSearchQuery");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Requests the current page of assigned PPTs from the server

    private void executeQuery()
    {
        //First of all, check whether phone has internet connection or not
        if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
        {

            no_item_text.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            // Posts type "4", the stored user id, the page to fetch and an empty search string;
            // the builder stays in body for error reports.
            body=new FormBody.Builder()
                    .add("type", "4")
                    .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                    .add("current_page", currentPage+"")
                    .add("search_str", "")
            ;
            // The response is delivered to getWebResponse on this fragment, tagged ASSIGNED_PPT.
            task = new CallAddr(getActivity(),CommonUtilities.getDomainTwoUrl(getActivity())
                    + "/app/common_services/module_student_records.php/combine_data",body
                    , CommonUtilities.SERVICE_TYPE.ASSIGNED_PPT, this);

            // Page 1 hides the list behind a labelled loading dialog; later pages keep the loaded
            // rows visible and show the dialog without text.
            if (currentPage == 1)
            {
                CommonUtilities.showLoading(customProcessing, getActivity(), "Loading...", false);
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                error_message.setVisibility(View.GONE);
            } else {
                CommonUtilities.showLoading(customProcessing, getContext(), null, false);
            }

            task.execute();
        }
        else
        {//if no internet is available, then show error message
            // With nothing loaded yet, the no-network image fills the screen and can be tapped to
            // retry; for later pages the loaded rows stay and a snackbar is shown instead.
            if (currentPage == 1)
            {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                error_message.setVisibility(View.VISIBLE);

            }
            else
            {
                CommonUtilities.hideLoading(customProcessing);
                CommonUtilities.showSnack(parent,Constants.NO_NETWORK);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-network image is handled; tapping it repeats the request for the current
        // page.
        switch (v.getId()) {
            case R.id.no_network:
                executeQuery();
                break;

        }
    }

    /**
     * Parses one page response. success 1 appends rows, success 0 shows the server's HTML message,
     * and any other success value changes nothing. Empty input and any exception, including a
     * missing required field or a null result, fall back to a generic message. For pages after the
     * first, laterPageFailed turns that message into a snackbar and keeps the list.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE serviceType)
    {
        try
        {
            if (!result.isEmpty())
            {
                JSONObject jobject = new JSONObject(result);
                if (jobject.getInt("success") == 1)
                {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The server's page numbers replace the local ones, so the next scroll request
                    // follows what the server reported.
                    currentPage = jobject.getInt("current_page");
                    totalPages = jobject.getInt("total_pages");

                    if (currentPage == 1)
                    {
                        // A fresh first page clears both the fragment's list and the adapter's
                        // static list, so a reload does not append to old rows.
                        list.clear();
                        AssignedPPTAdapter.list.clear();
                    }
                    JSONArray jarray = jobject.getJSONArray("schedule");
                    for (int i = 0; i < jarray.length(); i++)
                    {
                        JSONObject jobject1 = jarray.getJSONObject(i);
                        ScheduleHandler handler = new ScheduleHandler();
                        // getString and getInt throw for missing keys, so one incomplete row sends
                        // the page to the catch branch; rows before it stay added and rows after
                        // it are skipped.
                        handler.setTopic_id(jobject1.getString("topic_id"));
                        handler.setPpt_id(jobject1.getString("ppt_id"));
                        handler.setPpt_name(jobject1.getString("ppt_name"));
                        handler.setDue_date(jobject1.getString("due_date"));
                        handler.setActive(jobject1.getInt("active"));
                        handler.setEmbedid(jobject1.getString("embedid"));
                        handler.setRating_alert(jobject1.getInt("rating_alert"));
                        handler.setTopic(jobject1.getString("Topic"));

                        handler.setSchedule_day(jobject1.getString("Schedule_day"));
                        handler.setSchedule_month(jobject1.getString("Schedule_month"));
                        handler.setSession_date(jobject1.getString("session_date"));

                        // These fields are not read from this response and are set to empty
                        // strings.
                        handler.setTeacherid("");
                        handler.setBatch_id("");
                        handler.setBatch_name("");
                        handler.setFaculty_id("");
                        handler.setFaculty_name("");
                        // pptlink is optional and defaults to "", which makes the adapter render
                        // the embed id through its HTML template; test_name is left unset when
                        // absent.
                        handler.setPptlink(jobject1.has("pptlink")?jobject1.getString("pptlink"):"");
                        if (jobject1.has("test_name"))
                        {
                            handler.setTest_name(jobject1.getString("test_name"));
                        }
                        list.add(handler);
                        // The row also goes into the adapter's static list, which is what the
                        // RecyclerView displays.
                        adapter.addItem(handler);
                    }

                    // Re-enables scroll paging now that the page has been added.
                    loading = true;
                }
                else if (jobject.getInt("success") == 0)
                {
                    // On a later page, the message goes to a snackbar and the page counter is
                    // rolled back, and the list stays visible.
                    if (laterPageFailed(Html.fromHtml(jobject.getString("message")).toString())) return;
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(Html.fromHtml(jobject.getString("message")));
                    error_message.setVisibility(View.GONE);
                }
            }
            else
            {
                if (laterPageFailed("Something went wrong. Please try later")) return;
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("Something went wrong. Please try later");
                error_message.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // Reports the service type, the posted form, the raw response and the exception before
            // the error is shown.
            CommonUtilities.sendErrorReport(getContext(),serviceType,body,result,e);
            if (laterPageFailed("Something went wrong. Please try later")) return;
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
            error_message.setVisibility(View.GONE);
        }
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean success) {
        // Both branches hide the dialog; the success flag is not read, so failure handling rests
        // on the content of result.
        if (currentPage == 1) {
            CommonUtilities.hideLoading(customProcessing);
        } else {
            CommonUtilities.hideLoading(customProcessing);
        }

        switch (serviceType)
        {
            case ASSIGNED_PPT:
                // With no break here, control continues into default, which only breaks.
                setResult(result, CommonUtilities.SERVICE_TYPE.ASSIGNED_PPT);
            default:
                break;
        }

    }

    //Keeps the loaded list and allows the failed page to be requested again
    private boolean laterPageFailed(String message)
    {
        // Page 1 failures return false so the caller shows the full-screen message. Otherwise, for
        // example, a failed page 3 request sets currentPage back to 2 and loading to true, so the
        // next scroll to the bottom requests page 3 again.
        if (currentPage <= 1) return false;
        currentPage = currentPage - 1;
        loading = true;
        CommonUtilities.showSnack(parent, message);
        return true;
    }

    @Override
    public void ItemClicked(View v, int position)
    {

    }

}
