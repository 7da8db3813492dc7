/*
 * Shows a two-column grid of videos for the category, subcategory, exam level and topic passed in
 * the fragment arguments. When the view is created it first reads a cached JSON response from the
 * local database, keyed by the user and those arguments. On a cache hit it fills the adapter and
 * starts a quiet background refresh; on a miss it sends a request with a loading dialog. Every
 * successful server response is written to the cache and then re-read through the same offline
 * loader, so the grid is only ever filled from the database. Tapping a tile checks its lock flag
 * and the network, then opens either a web view or a player.
 */
package com.telranix.android.sealink.taran.new_category_design_1.new_fragments;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayer;
import com.telranix.android.sealink.classes.YouTubeIframeWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.new_category_design_1.adapter.New_CategoryVideoAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_CategoryVideoHandler;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class New_CategoryVideoFragment extends Fragment implements OnWebServiceResult,
        View.OnClickListener, New_CategoryVideoAdapter.OnVideoItemClickListener {

    /**
     * While true, the offline loader starts one background refresh after showing cached rows, and
     * onResume clears the flag instead of refreshing; once it is false, each resume refreshes in
     * the background.
     */
    private boolean onViewCreated = true;

    private RecyclerView recyclerView;

    private New_CategoryVideoAdapter categoryVideoAdapter;
    /**
     * Rebuilt on each offline load; onVideoAction indexes into it with adapter positions, so it
     * has to match what the adapter shows.
     */
    private ArrayList<New_CategoryVideoHandler> videoList;

    /**
     * Display states passed to refreshView; each one picks which of the grid, the error text and
     * the network layer is visible.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    private FormBody.Builder body;
    /**
     * Holds only the background request so that onPause can cancel it; the foreground request in
     * getVideoList is kept in a local variable and never stored here.
     */
    private CallAddr service;

    private TextView tvError;

    /**
     * Loading dialog shown by getVideoList and hidden by refreshView or by the error branches in
     * getWebResponse.
     */
    private Dialog customProcessing;
    private RelativeLayout vNetworkLayer;
    private DBHelper dbhelper;

    public New_CategoryVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /* Inflate the layout for this fragment */
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        // Reset on every view creation, because the fragment instance can outlive its view and the
        // flag may already have been cleared.
        onViewCreated = true;

        dbhelper = new DBHelper(getContext());
        customProcessing = new Dialog(getContext());

        recyclerView = v.findViewById(R.id.recycler_view);
        tvError = v.findViewById(R.id.tv_error);
        vNetworkLayer = v.findViewById(R.id.v_network_layer);
        TextView Ttry_again = v.findViewById(R.id.try_again);

        Ttry_again.setOnClickListener(this);

        // Two tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);

        // Adapter Class
        categoryVideoAdapter = new New_CategoryVideoAdapter();
        recyclerView.setAdapter(categoryVideoAdapter);

        // Cached data is tried first; the loader goes to the network directly only when nothing is
        // cached for this key.
        get_Offline_VIDEO_LIST_SERVICE_DATA();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume with the flag cleared refreshes the list without the loading dialog.
        if (!onViewCreated) {
            getVideoListBackground();
        } else {
            onViewCreated = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the request stored in the field can be cancelled here.
        if (service != null)
            service.cancel(true);
    }

    private void get_Offline_VIDEO_LIST_SERVICE_DATA() {
        CommonUtilities._Log(CommonUtilities.logs.e, "DevLog", "get_Offline_VIDEO_LIST_SERVICE_DATA");
        CommonUtilities._Log(CommonUtilities.logs.e, "DevLog", "get_Offline_VIDEO_LIST_SERVICE_DATA");
        // The cache key is the user id plus the four arguments; the int arguments are turned into
        // strings, so a missing exam_level_id or topic_id is looked up as "0".
        Cursor cursor = dbhelper.get_data_VIDEO_LIST_SERVICE(
                SharedPrefManager.getPrefVal(getActivity(), "user_id"),
                getBundleStringValue("category_id"),
                "" + getBundleIntValue("exam_level_id"),
                getBundleStringValue("sub_cat_id"),
                "" + getBundleIntValue("topic_id"));

        // No row means nothing is cached for this key, so the loading request is sent instead.
        if (cursor.getCount() != 0) {
            try {
                String res = cursor.getString(cursor.getColumnIndex("json"));
                JSONObject jObject = new JSONObject(res);
                // A missing "success" key or unparsable JSON throws and ends in the catch, which
                // shows the server-error state.
                int success = jObject.getInt("success");
                if (success == 1) {

                    JSONArray result = jObject.getJSONArray("video_list");
                    videoList = new ArrayList<>();
                    // Every item field is read with a throwing getter, so one item missing a key
                    // discards the whole list through the catch.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);

                        New_CategoryVideoHandler handler = new New_CategoryVideoHandler();
                        handler.setTest_id(object.getString("test_id"));
                        handler.setTest_name(object.getString("test_name"));
                        handler.setDate(object.getString("date"));
                        handler.setVideo_link(object.getString("video_link"));
                        handler.setAuthor_id(object.getString("author_id"));
                        handler.setAuthor_name(object.getString("author_name"));
                        handler.setLocked(object.getInt("locked"));
                        videoList.add(handler);
                    }

                    if (videoList.size() > 0) {
                        // If the fragment was detached while data was pending, nothing is shown
                        // and no refresh starts.
                        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
                            categoryVideoAdapter.add(videoList);
                            categoryVideoAdapter.notifyDataSetChanged();
                            categoryVideoAdapter.setClickListener(this);
                            refreshView(VIEW_RECORD);

                            // Cached data is shown; refresh it from the server once
                            if (onViewCreated) {
                                // Cleared before the call, so when the refresh response comes back
                                // through this method it does not start yet another refresh.
                                onViewCreated = false;
                                getVideoListBackground();
                            }
                        }
                    } else {
                        // A successful response with an empty video_list shows the no-record
                        // message.
                        refreshView(VIEW_NO_RECORD);
                    }
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            getVideoList();
        }
    }

    private String getBundleStringValue(String key) {
        // A missing arguments bundle or key yields an empty string, so requests and cache lookups
        // still run with that empty value.
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
    }

    private int getBundleIntValue(String key) {
        // Absent int keys default to 0; for example, with no topic_id the request sends "0".
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getInt(key) : 0;
    }

    /**
     * Foreground load, used on a cache miss and by the retry button; it sends the same form as the
     * background refresh but shows the loading dialog first, and when offline it shows the network
     * layer.
     */
    public void getVideoList() {
        CommonUtilities._Log(CommonUtilities.logs.e, "DevLog", "getVideoList");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", getBundleIntValue("exam_level_id") + "");
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", getBundleIntValue("topic_id") + "");
            body.add("feature_type", "1");

            // This local variable shadows the field, so onPause cannot cancel this request.
            CallAddr service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity())
                    + "/api/api_init.php?api=category_&action=test_list", body,
                    CommonUtilities.SERVICE_TYPE.VIDEO_LIST_SERVICE, this);
            CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", service, false);
            service.execute();
        } else {
            refreshView(VIEW_NO_NETWORK);
        }
    }

    /**
     * Background refresh: the same request without a dialog; when offline it does nothing and
     * leaves the current screen as it is.
     */
    private void getVideoListBackground() {
        CommonUtilities._Log(CommonUtilities.logs.e, "DevLog", "getVideoListBackground");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", getBundleIntValue("exam_level_id") + "");
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", getBundleIntValue("topic_id") + "");
            body.add("feature_type", "1");

            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity())
                    + "/api/api_init.php?api=category_&action=test_list", body,
                    CommonUtilities.SERVICE_TYPE.VIDEO_LIST_SERVICE, this);
            service.execute();

        }
    }

    @Override
    public void getWebResponse(String result_data, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccess) {
        CommonUtilities._Log(CommonUtilities.logs.e, "DevLog", "getWebResponse");
        // An empty body is a failure; if items are already shown they stay and only the dialog is
        // hidden, otherwise the server-error state replaces the grid.
        if (!result_data.isEmpty()) {
            try {
                JSONObject response = new JSONObject(result_data);
                int success = response.getInt("success");
                if (success == 1) {

                    dbhelper.insert_data_VIDEO_LIST_SERVICE(
                            SharedPrefManager.getPrefVal(getActivity(), "user_id"),
                            getBundleStringValue("category_id"),
                            "" + getBundleIntValue("exam_level_id"),
                            getBundleStringValue("sub_cat_id"),
                            "" + getBundleIntValue("topic_id"),
                            result_data);
                    get_Offline_VIDEO_LIST_SERVICE_DATA();
                } else {
                    // A success value other than 1 switches to the no-record state even when
                    // cached items are on screen.
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                // A parse failure is treated like an empty body: existing items are kept when
                // there are any.
                if (categoryVideoAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
                else refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            if (categoryVideoAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
            else refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Does nothing when the fragment is detached or its activity is finishing, and in that case
     * the loading dialog is not hidden either.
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
                    // Both error states share tvError and differ only in this text.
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
            // Hiding the dialog after every state change ends the foreground request's loading
            // state, whatever its outcome.
            CommonUtilities.hideLoading(customProcessing);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the retry control is handled; other ids fall through.
        switch (v.getId()) {

            case R.id.try_again:
                // The retry checks the network itself, so an offline tap shows a toast instead of
                // setting the network layer again.
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    getVideoList();
                } else {
                    CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
                }
                break;
        }
    }

    @Override
    public void onVideoAction(View view, int position) {
        if (getActivity() == null) // Activity detach from Fragment
            return;
        // Positions outside the current list are ignored; for example, a tap on position 5 with
        // five loaded items (indices 0–4) does nothing.
        if (videoList.size() > 0 && videoList.size() > position) {
            // A locked item (locked == 1) shows the unlock message instead of playing, even when
            // offline.
            if (videoList.get(position).getLocked() == 1) {
                CommonUtilities.showDialog(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
            } else {
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

                    String video_link = videoList.get(position).getVideo_link();

                    // Empty links and links ending in ".swf" get the unsupported-file message
                    // instead of opening.
                    if (!TextUtils.isEmpty(video_link) && !video_link.endsWith(".swf")) {
                        // Items whose author name equals "YouTube", ignoring case, open in the web
                        // view and all others in the player; both receive the link under the
                        // "video_link" extra.
                        if (videoList.get(position).getAuthor_name().equalsIgnoreCase("YouTube")) {
                            startActivity(new Intent(getActivity(), YouTubeIframeWebView.class)
                                    .putExtra("video_link", video_link));
                        } else {
                            startActivity(new Intent(getActivity(), VideoPlayer.class)
                                    .putExtra("video_link", video_link));
                        }
                    } else {
                        CommonUtilities.showSnack(view, getActivity().getString(R.string.error_file_not_supported));
                    }
                } else {
                    CommonUtilities.showSnack(view, Constants.NO_NETWORK);
                }
            }
        }
    }
}
