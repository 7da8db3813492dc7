/*
 * Lists a topic's PDF notes in a two-column grid, always drawing the list from a response cached
 * in the database. The cache is keyed by the stored user id and the argument ids. On a cache miss
 * it fetches from the server behind a loading dialog. On a hit it shows the cached items and then
 * starts one silent background request. Every successful reply is written to the database and
 * re-read through the cache path. Later resumes refresh in the background, and a pause cancels the
 * pending request. Tapping an item shows an unlock message for locked notes; otherwise it opens
 * the file already saved for the user or starts its download.
 */
package com.telranix.android.sealink.taran.new_category_design_1.new_fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.backgroundservices.DownloadFileService;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.new_category_design_1.adapter.New_CategoryPdfAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_CategoryPdfHandler;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class New_CategoryPdfFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, New_CategoryPdfAdapter.OnPdfItemClickListener {

    /**
     * Screen states chosen by refreshView: the list, the no-record message, the offline layer with
     * retry, and the error message.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    private RecyclerView recyclerView;
    private New_CategoryPdfAdapter categoryPdfAdapter;
    private TextView tvError;
    private RelativeLayout vNetworkLayer;
    private Dialog customProcessing;
    private CallAddr service;
    private FormBody.Builder body;

    /**
     * Items from the last cache read; their positions match the adapter's, and onPdfAction looks
     * items up here by position.
     */
    private ArrayList<New_CategoryPdfHandler> pdfList;
    private DBHelper dbhelper;
    /**
     * True from view creation until the first cache load that has items, or until the first
     * onResume; while it is set, a cache load starts one background refresh and onResume skips its
     * own refresh.
     */
    private boolean onViewCreated = true;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated = true;
        // The loading dialog is created here but shown only by getPdfList.
        dbhelper = new DBHelper(getContext());
        customProcessing = new Dialog(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        tvError = view.findViewById(R.id.tv_error);
        vNetworkLayer = view.findViewById(R.id.v_network_layer);
        ((TextView) view.findViewById(R.id.try_again)).setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);
        categoryPdfAdapter = new New_CategoryPdfAdapter();
        recyclerView.setAdapter(categoryPdfAdapter);
        // Cache first: the network is hit from here only when no cached row exists.
        get_Offline_PDF_LIST_SERVICE_DATA();
    }

    private void get_Offline_PDF_LIST_SERVICE_DATA() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Orvan", "get_Offline_PDF_LIST_SERVICE_DATA");
        // The cache key is the stored user id plus the argument ids, with ints turned into
        // strings; the same five values key the insert in getWebResponse.
        Cursor c = dbhelper.get_data_PDF_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id"), getBundleStringValue("category_id"), "" + getBundleIntValue("exam_level_id"), getBundleStringValue("sub_cat_id"), "" + getBundleIntValue("topic_id"));
        // Zero rows means nothing is cached yet, so a blocking fetch with a loading dialog runs
        // instead.
        if (c.getCount() != 0) {
            try {
                JSONObject res = new JSONObject(c.getString(c.getColumnIndex("json")));
                int success = res.getInt("success");
                // A cached response whose success is not 1 shows the no-record message.
                if (success == 1) {
                    JSONArray jsonArray = res.getJSONArray("notes_list");
                    pdfList = new ArrayList<>();
                    // Any missing field or wrong type throws, and the catch shows the error
                    // message instead of a partial list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        New_CategoryPdfHandler pdfModal = new New_CategoryPdfHandler();
                        pdfModal.setTest_id(obj.getString("test_id"));
                        pdfModal.setTest_name(obj.getString("test_name"));
                        pdfModal.setDate(obj.getString("date"));
                        pdfModal.setNotes_link(obj.getString("notes_link"));
                        pdfModal.setAuthor_id(obj.getString("author_id"));
                        pdfModal.setAuthor_name(obj.getString("author_name"));
                        pdfModal.setLocked(obj.getInt("locked"));
                        pdfList.add(pdfModal);

                    }
                    if (pdfList.size() > 0) {
                        // This method also runs from the network callback, which may arrive after
                        // the fragment has left its activity.
                        if (!isAdded() || isRemoving() || requireActivity().isFinishing()) { // fragment detached or activity finishing
                            return;
                        }
                        categoryPdfAdapter.add(pdfList);
                        categoryPdfAdapter.notifyDataSetChanged();
                        categoryPdfAdapter.setClickListener(this);
                        refreshView(VIEW_RECORD);
                        if (onViewCreated) {
                            // Only the first load with items starts this silent refresh; the
                            // reload caused by its own response finds the flag cleared, so that
                            // reply does not start another request.
                            getPdfListBackground();
                            onViewCreated = false;
                        }
                    } else {
                        refreshView(VIEW_NO_RECORD);
                    }
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            getPdfList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume. When the cache had no items the flag is still set,
        // so the first resume only clears it; when the cache load already cleared it, this resume
        // starts a background refresh, as every later resume does.
        if (!onViewCreated) {
            getPdfListBackground();
        } else {
            onViewCreated = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending request on pause; the next onResume starts a new one.
        if (service != null) service.cancel(true);
    }

    /**
     * Sends the same request as getPdfList but shows no loading dialog and does nothing when
     * offline, so the content already on screen stays untouched.
     */
    private void getPdfListBackground() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Orvan", "getPdfListBackground");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", "" + getBundleIntValue("exam_level_id"));
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", "" + getBundleIntValue("topic_id"));
            body.add("feature_type", "2");    // for pdf
            service = new CallAddr(getActivity(),
                    CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", body, CommonUtilities.SERVICE_TYPE.PDF_LIST_SERVICE, this);
            service.execute();
        }
    }

    /**
     * A missing arguments bundle or key gives "" here and 0 in getBundleIntValue; these values
     * serve both as cache keys and as form fields.
     */
    private String getBundleStringValue(String key) {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
    }

    private int getBundleIntValue(String key) {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getInt(key) : 0;
    }

    public void getPdfList() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Orvan", "getPdfList");

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", "" + getBundleIntValue("exam_level_id"));
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", "" + getBundleIntValue("topic_id"));
            body.add("feature_type", "2");    // for pdf
            service = new CallAddr(getActivity(),
                    CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", body, CommonUtilities.SERVICE_TYPE.PDF_LIST_SERVICE, this);
            // The dialog stays up until refreshView or the error path in getWebResponse hides it.
            CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", service, false);
            service.execute();
        } else {
            // Offline with nothing cached shows the retry layer.
            refreshView(VIEW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE type, boolean isSuccess) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Orvan", "getWebResponse");
        if (!res.isEmpty()) {
            try {
                JSONObject response = new JSONObject(res);
                int success = response.getInt("success");
                if (success == 1) {
                    dbhelper.insert_data_PDF_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id"), getBundleStringValue("category_id"), "" + getBundleIntValue("exam_level_id"), getBundleStringValue("sub_cat_id"), "" + getBundleIntValue("topic_id"), res);
                    get_Offline_PDF_LIST_SERVICE_DATA();
                } else {
                    // A success value other than 1 replaces whatever is shown, a cached list
                    // included, with the no-record message.
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                // On a bad or empty reply, a list already shown from the cache stays and only the
                // dialog is hidden; with no items the error message is shown.
                if (categoryPdfAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
                else refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            if (categoryPdfAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
            else refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Returns before touching any view once the fragment is detached; otherwise it switches to one
     * state and then hides the loading dialog.
     */
    private void refreshView(int view_type) {
        if (!isAdded() || isRemoving() || requireActivity().isFinishing()) { // fragment detached or activity finishing
            return;
        }
        switch (view_type) {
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
        CommonUtilities.hideLoading(customProcessing);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again) {
            // Retry re-checks connectivity; if still offline it only shows a toast and leaves the
            // offline layer up.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                getPdfList();
            else CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
        }
    }

    @Override
    public void onPdfAction(View view, int position) {
        if (getActivity() == null) return;
        // Positions outside the current list are ignored.
        if (pdfList.size() > 0 && pdfList.size() > position) {
            // Locked items (locked == 1) only show the unlock message.
            if (pdfList.get(position).getLocked() == 1) {
                CommonUtilities.showDialog(getContext(), "", requireContext().getResources().getString(R.string.unlock_test));
                return;
            }
            // This connectivity check also covers the local-file branch, so even a file that was
            // already downloaded opens only while online.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                String notes_link = pdfList.get(position).getNotes_link();
                if (!TextUtils.isEmpty(notes_link)) {
                    String path = CommonUtilities.externalPath(getActivity());
                    // The name is the text after the last '/': "a/b/ch1.pdf" gives "ch1.pdf"; with
                    // no '/', lastIndexOf returns -1 and the whole link is used.
                    String fileName = notes_link.substring(notes_link.lastIndexOf("/") + 1);
                    // Downloads are looked up per user under the external path, as path + user id
                    // + "/" + name.
                    if (new File(path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + fileName).exists()) {
                        CommonUtilities.openFile(getActivity(), path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + fileName);
                    } else {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                            new DownloadFileService(getActivity()).execute(notes_link, fileName);
                        else
                            CommonUtilities.showSnack(view, Constants.NO_NETWORK);
                    }
                } else {
                    // An empty link shows the unsupported-file message.
                    CommonUtilities.showSnack(view, getActivity().getString(R.string.error_file_not_supported));
                }
            } else {
                CommonUtilities.showSnack(view, Constants.NO_NETWORK);
            }
        }
    }
}
