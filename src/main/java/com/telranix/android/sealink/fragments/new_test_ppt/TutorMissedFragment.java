/*
 * Shows the user's missed tests as a paged list and lets them ask for a missed test to be
 * re-offered. executeQuery posts the page number and user id to the combine_data service, and
 * getWebResponse parses test_history into beans added to both the local list and the adapter. The
 * scroll listener requests the next page when the last row is visible. currentPage, totalPages and
 * the loading flag are shared by the listener, executeQuery, getWebResponse and laterPageFailed.
 * Nothing here starts the first load: updateLayout does when the list is empty. A tap on a row's
 * button sends user_request_test, and on success page 1 is reloaded.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class TutorMissedFragment extends Fragment implements View.OnClickListener,
        OnWebServiceResult, TutorMissedAdapter.ClickListener {
    View view;
    /**
     * One dialog instance serves as the page-1 loading overlay and the wait overlay for test
     * requests.
     */
    private Dialog customProcessing;
    LinearLayout parent;
    RecyclerView recyclerView;
    TutorMissedAdapter adapter;
    /**
     * Mirrors adapter.list item for item, since ItemClicked reads beans from here with the
     * adapter's positions; both are cleared together on page 1.
     */
    List<TutorAssignedBean> list = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * totalPages starts at 1, so scrolling requests nothing until a response supplies the real
     * page count.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0, totalPages = 1, currentPage = 1;
    /**
     * True means a page request may be sent. The scroll listener clears it when it fires, and a
     * parsed page or laterPageFailed sets it again; on the last page it stays false, so later
     * scrolls send nothing.
     */
    boolean loading = true;
    TextView no_item_text;
    ImageView no_network;
    ProgressBar page_loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_fragment_common_new, container, false);

        customProcessing = new Dialog(getContext());
        parent = view.findViewById(R.id.parent);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        page_loader = (ProgressBar) view.findViewById(R.id.page_loader);

        no_item_text = (TextView) view.findViewById(R.id.no_item_text);
        no_network = view.findViewById(R.id.no_network);
        // Tapping the no-network image retries the current page through onClick.
        no_network.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The true flag puts the adapter in missed-tests mode, so rows show request status.
        adapter = new TutorMissedAdapter(getActivity(), true);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(mScrollListener);
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
            // The last row is visible when first visible index plus visible count reaches the item
            // count, e.g. 10 items with the first visible at 6 and 4 on screen gives 6 + 4 ≥ 10.
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
            if (dy > 0) {//check for scroll down
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            loading = false;
                            // currentPage is raised before the request, and laterPageFailed lowers
                            // it again if that page fails.
                            if (currentPage < totalPages) {
                                currentPage = currentPage + 1;
                                executeQuery();
                            }
                        } else {
                            // Offline leaves loading true, so a later scroll at the bottom tries
                            // again.
                            page_loader.setVisibility(View.GONE);
                            CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                        }
                    }
                }
            } else if (dy == 0) {
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                loading = false;
                                if (currentPage < totalPages) {
                                    currentPage = currentPage + 1;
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
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads page 1 only when nothing is held yet; with items present it just logs, so repeat calls
     * keep the loaded pages.
     */
    public void updateLayout() {
        CommonUtilities.hideKeyboard(getActivity());
        if (list != null && list.size() == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "list=", "update");
            currentPage = 1;
            executeQuery();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "else=", "updateL=" + "UpdateSearchQuery");
        }
    }

    public void executeQuery() {
        // A detached fragment has no activity for the network check, preferences or the request.
        if (getActivity() == null) return;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // user_id comes from the "beta_id" preference; type is sent as "1".
            formBuilder.add("current_page", "" + currentPage);
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            formBuilder.add("type", "1");
            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/module_student_records.php/combine_data", formBuilder, CommonUtilities.SERVICE_TYPE.TUTOR_MISSED_TESTS, this);
            // Page 1 uses the blocking dialog and hides every content view until the response;
            // later pages only show the small loader under the list.
            if (currentPage == 1) {
                CommonUtilities.showLoading(customProcessing, getActivity(), "Loading...", false);
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                page_loader.setVisibility(View.GONE);
            } else {
                page_loader.setVisibility(View.VISIBLE);
            }
            // The call runs asynchronously and reports back to getWebResponse with the
            // TUTOR_MISSED_TESTS type.
            callAddr.execute();
        } else {
            // Offline on page 1 replaces the list with the no-network image; on later pages the
            // loaded rows stay and a snackbar is shown.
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
        // Retries with whatever currentPage holds, which is page 1 after an offline first load.
        if (v.getId() == no_network.getId()) {
            executeQuery();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccess) {
        // Loaders are hidden by page before the activity check, so they are cleared even when the
        // response arrives after the fragment has detached.
        if (currentPage == 1)
            CommonUtilities.hideLoading(customProcessing);
        else
            page_loader.setVisibility(View.GONE);

        if (getActivity() == null) return;
        // A failed later page keeps the list and rolls the page back; on page 1, or for a
        // test-request response, the whole list is replaced by the error text.
        if (result.isEmpty()) {
            if (serviceType == CommonUtilities.SERVICE_TYPE.TUTOR_MISSED_TESTS && laterPageFailed("Something went wrong. Please try later")) return;
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
            no_network.setVisibility(View.GONE);
        } else {
            switch (serviceType) {
                case TUTOR_MISSED_TESTS:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int suceess = jsonObject.getInt("success");
                        if (suceess == 0) {
                            // The server message may carry HTML, so it is rendered to text for the
                            // snackbar and set as styled text in the empty view.
                            if (laterPageFailed(Html.fromHtml(jsonObject.getString("message")).toString())) return;
                            recyclerView.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));
                            no_network.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            // The server's page numbers overwrite the local counters, so the next
                            // scroll request follows what the server reports.
                            currentPage = jsonObject.getInt("current_page");
                            totalPages = jsonObject.getInt("total_pages");

                            // Clearing both lists on page 1 makes a reload replace the rows
                            // instead of appending, and keeps their indexes aligned for
                            // ItemClicked.
                            if (currentPage == 1) {
                                list.clear();
                                if (adapter.list != null) {
                                    adapter.list.clear();
                                }
                            }
                            JSONArray posts = jsonObject.getJSONArray("test_history");

                            // getString and getInt throw on a missing key, which jumps to the
                            // catch below; beans added before the failing one stay in both lists.
                            for (int i = 0; i < posts.length(); i++) {
                                TutorAssignedBean model = new TutorAssignedBean();
                                JSONObject post = posts.getJSONObject(i);
                                model.setTestid(post.getString("testid"));
                                model.setTest_name(post.getString("test_name"));
                                model.setHandle(post.getInt("handle"));
                                model.setLink(post.getString("link"));
                                // is_header and test_requested are optional; a missing
                                // test_requested leaves the bean's own default.
                                model.setIs_header(post.has("is_header") ? post.getInt("is_header") : 0);
                                model.setTtakenid(post.getInt("ttakenid"));
                                model.setMax_score(post.getInt("max_score"));
                                model.setTot_ques(post.getInt("tot_ques"));
                                model.setTotal_time(post.getInt("total_time"));
                                model.setAdded_date(post.getString("added_date"));
                                model.setCategory_id(post.getString("category_id"));
                                model.setCat_name(post.getString("cat_name"));
                                model.setIsmock(post.getInt("ismock"));
                                model.setStatus(post.getInt("status"));
                                model.setTest_level(post.getInt("test_level"));
                                model.setIsSubjectiveTest(post.getInt("isSubjectiveTest"));
                                if (post.has("test_requested")) {
                                    model.setTest_requested(post.getInt("test_requested"));
                                }
                                list.add(model);
                                adapter.addItem(model);
                            }
                            // Re-enables scroll paging only after a page has been parsed in full.
                            loading = true;
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e + " " + "");
                        if (laterPageFailed("Something went wrong. Please try later")) return;
                        recyclerView.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Something went wrong. Please try later");
                        no_network.setVisibility(View.GONE);
                    }
                    break;
                case USER_REQUEST_TEST:
                    try {
                        CommonUtilities.hideLoading(customProcessing);
                        JSONObject jsonObject = new JSONObject(result);
                        int suceess = jsonObject.getInt("success");
                        // On success the message is shown and page 1 is reloaded, so the row's new
                        // request status is fetched; otherwise only the message appears.
                        if (suceess == 1) {
                            CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message") + "");
                            currentPage = 1;
                            executeQuery();
                        } else {
                            CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // A malformed request response is only logged; the overlay was already
                        // hidden above.
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed Test" + e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //Keeps the loaded list and allows the failed page to be requested again
    private boolean laterPageFailed(String message) {
        // On page 1 it returns false so the caller shows the full-screen error. Otherwise it
        // undoes the scroll listener's increment, e.g. page 3 failing sets currentPage back to 2
        // with loading true, so the next scroll to the bottom asks for page 3 again.
        if (currentPage <= 1) return false;
        currentPage = currentPage - 1;
        loading = true;
        CommonUtilities.showSnack(parent, message);
        return true;
    }

    @Override
    public void ItemClicked(View v, int position) {
        if (getActivity() == null) return;
        // Rows without a test id send no request.
        if (list.get(position).getTestid().equalsIgnoreCase("")) return;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            formBuilder.add("test_id", list.get(position).getTestid());
            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/module_student_records.php/user_request_test", formBuilder, CommonUtilities.SERVICE_TYPE.USER_REQUEST_TEST, this);
            // The overlay is hidden in the USER_REQUEST_TEST branch of getWebResponse.
            CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", false);
            callAddr.execute();
        } else {
            CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
        }
    }
}
