/*
 * Shows a two-column grid of videos for one topic, reading a cached copy first and falling back to
 * a server request. On the first resume after the view is built, the cached JSON for this user,
 * topic and type "2" is read from DBHelper. If a cached copy exists it is shown and then refreshed
 * quietly in the background; if not, a request runs with a loading dialog. A response with
 * "success" equal to 1 is written back to the database and shown by re-reading that same cache.
 * The onViewCreated flag decides which path a resume takes and stops the cache re-read from
 * starting another request, while a tap on an item opens YouTube, a web view or the ExoPlayer
 * screen according to its link.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.new_fragments;

import static com.telranix.android.sealink.utils.CommonUtilities._Log;
import static com.telranix.android.sealink.utils.CommonUtilities.SERVICE_TYPE;
import static com.telranix.android.sealink.utils.CommonUtilities.logs;
import static com.telranix.android.sealink.utils.CommonUtilities.showToast;
import static com.telranix.android.sealink.utils.CommonUtilities.watchYoutubeVideo;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.VideoPlayerExo;
import com.telranix.android.sealink.classes.WebViewClass2;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.adapters.New_CViedo_Adapter;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.TopicVideo_Model;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Receives network results through getWebResponse, Try again taps through onClick and video taps
 * from the adapter through onVideoAction.
 */
public class New_CourseVideoFragment extends Fragment implements OnWebServiceResult, View.OnClickListener,
        New_CViedo_Adapter.OnVideoItemClickListener {

    private RecyclerView recyclerView;
    private TextView tvError;
    private Dialog customProcessing;
    private New_CViedo_Adapter categoryVideoAdapter;
    /**
     * Each request replaces both of these; the service is kept so that onPause can cancel
     * whichever request is running.
     */
    private FormBody.Builder body;
    private CallAddr service;

    private DBHelper dbhelper;
    /**
     * Display states passed to refreshView, each of which picks which of the list, the error text
     * and the network layer is visible.
     */
    private final int VIEW_RECORD = 1, VIEW_NO_RECORD = 2, VIEW_NO_NETWORK = 3, VIEW_SERVER_ERROR = 4;
   private RelativeLayout vNetworkLayer;
    /**
     * True from view creation until the first successful response; while true, onResume reads the
     * cache and a cache hit also starts a background fetch.
     */
    private boolean onViewCreated = true;
    private final Gson gson = new Gson();

    public New_CourseVideoFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide recycler_view, tv_error, v_network_layer and try_again, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.category_test_fragment, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set again whenever the view is rebuilt, so coming back from the back stack shows the
        // cache before fetching.
        onViewCreated = true;
        dbhelper = new DBHelper(getContext());

        // One dialog is reused by showLoading and hideLoading for as long as the view exists.
        customProcessing = new Dialog(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        tvError = view.findViewById(R.id.tv_error);
        vNetworkLayer = view.findViewById(R.id.v_network_layer);

        TextView try_again = view.findViewById(R.id.try_again);
        try_again.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        recyclerView.setHasFixedSize(true);
        // The adapter starts empty, and its click listener is only attached once data has been
        // added.
        categoryVideoAdapter = new New_CViedo_Adapter();
        recyclerView.setAdapter(categoryVideoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        _Log(logs.e,"TAran" , "onResume");
        // After a successful response, a resume refetches silently and leaves the list already
        // shown in place.
        if (!onViewCreated){
            getVideoListBackground();
        }else {
            get_Offline_VIDEO_LIST_SERVICE_DATA();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The service stays null until the first request, and cancelling it keeps results from
        // arriving while the fragment is paused.
        if (service != null) service.cancel(true);
    }


    private void get_Offline_VIDEO_LIST_SERVICE_DATA() {
        _Log(logs.e,"TAran" , "get_Offline_PDF_LIST_SERVICE_DATA");
        String user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        String topicId = "" + getBundleStringValue("topic_id");

        // The "2" matches the "type" field sent in the requests, so what is stored and what is
        // read use the same key.
        Cursor cursor = dbhelper.get_data_GET_TOPICS_DATA(user_id, topicId, "2");
        // A cursor with no rows means nothing is cached for this topic, so a request with a
        // loading dialog is made instead.
        if (cursor.getCount() != 0) {
            try {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                TopicVideo_Model model = gson.fromJson(json, TopicVideo_Model.class);
                if (model.getData().size() > 0) {
                    // This method also runs from the network callback, so the adapter and context
                    // are left alone once the fragment is detached or its activity is closing.
                    if (!isAdded() || isRemoving() || requireActivity().isFinishing()) {
                        // fragment not attached, being removed, or its activity is finishing
                        return;
                    }
                    categoryVideoAdapter.add(getContext(), model);
                    categoryVideoAdapter.notifyDataSetChanged();
                    categoryVideoAdapter.setClickListener(this);
                    refreshView(VIEW_RECORD);
                    // This runs only on the first display from the cache; after a network success
                    // the flag is false, so re-reading the stored response does not start another
                    // request.
                    if (onViewCreated){
                        getVideoListBackground();
                    }
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception ignored) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            getVideoList();
        }
    }


    private String getBundleStringValue(String key) {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
    }

    private int getBundleIntValue(String key) {
        return getArguments() != null && getArguments().containsKey(key)  ? getArguments().getInt(key) : 0;
    }

    /**
     * Foreground load: it shows the loading dialog, which refreshView later hides, or shows the
     * network layer with Try again when offline.
     */
    public void getVideoList() {
        _Log(logs.e,"TAran" , "getVideoList");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("action", "get_topics_data");
            body.add("topicid", getBundleStringValue("topic_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getContext(), "user_id"));
            body.add("type", "2");
            // Both request methods post the same form fields, and the result comes back to
            // getWebResponse tagged GET_VIDEOS.
            service = new CallAddr(getContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", body, SERVICE_TYPE.GET_VIDEOS, this);
            service.execute();
            CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", service, false);
        } else {
            refreshView(VIEW_NO_NETWORK);
        }
    }

    /**
     * Silent refresh with no dialog; when offline it does nothing, so the list shown from the
     * cache stays as it is.
     */
    private void getVideoListBackground() {
        _Log(logs.e,"TAran" , "getVideoListBackground");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("action", "get_topics_data");
            body.add("topicid", getBundleStringValue("topic_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getContext(), "user_id"));
            body.add("type", "2");
            service = new CallAddr(getContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", body, SERVICE_TYPE.GET_VIDEOS, this);
            service.execute();
        }
    }


    /**
     * The success argument is not read; the outcome depends on the JSON "success" field, and any
     * value other than 1 shows "No record found." even if a list is on screen.
     */
    @Override
    public void getWebResponse(String response, SERVICE_TYPE mServiceType, boolean success) {
        _Log(logs.e,"TAran" , "getWebResponse");
        if(!response.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(response);
                int success1 = jsonObject.getInt("success");
                if (success1 == 1) {
                    onViewCreated =  false;
                    String user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");
                    String topicId = "" + getBundleStringValue("topic_id");
                    dbhelper.insert_data_GET_TOPICS_DATA(user_id, topicId, response, "2");
                    get_Offline_VIDEO_LIST_SERVICE_DATA();
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception ignored) {
                // When the list already has items, as during a background refresh, a bad or empty
                // response only closes the dialog and the old list stays visible.
                if (categoryVideoAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
                else refreshView(VIEW_SERVER_ERROR);
            }
        }else {
            if (categoryVideoAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
            else refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Refresh view for the given status
     *
     * @param statusRecord {@link #VIEW_RECORD}, {@link #VIEW_NO_RECORD}, {@link #VIEW_NO_NETWORK} or {@link #VIEW_SERVER_ERROR}
     */
    private void refreshView(int statusRecord) {
        // This can be reached from an async callback, so views are not touched once the fragment
        // is detached or its activity is closing.
        if (!isAdded() || isRemoving() || requireActivity().isFinishing()) {
            // fragment not attached, being removed, or its activity is finishing
            return;
        }
        switch (statusRecord) {
            case VIEW_RECORD: {
                recyclerView.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.GONE);
                break;
            }
            case VIEW_NO_RECORD: {
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                vNetworkLayer.setVisibility(View.GONE);
                tvError.setText("No record found.");
                break;
            }
            case VIEW_NO_NETWORK: {
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.VISIBLE);
                break;
            }
            case VIEW_SERVER_ERROR: {
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                vNetworkLayer.setVisibility(View.GONE);
                tvError.setText("Something went wrong.");
                break;
            }
        }
        // Every state change closes the loading dialog, and this is how a foreground load ends.
        CommonUtilities.hideLoading(customProcessing);

    }


    @Override
    public void onClick(View view) {
        // Retries only when connected; otherwise a toast appears and the network layer stays
        // visible.
        if (view.getId() == R.id.try_again) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                getVideoList();
            } else {
                CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
            }
        }

    }

    @Override
    public void onVideoAction(View view, TopicVideo_Model.VideoData data) {
        if (getActivity() == null) return;
        String videoLink = data.getVideoLink();
        if (isYoutubeUrl(videoLink)) {
            if (NetworkStatus.getInstance(getContext()).isConnectedToInternet()) {
                watchYoutubeVideo(getContext(), videoLink);
            } else {
                showToast(getContext(), getContext().getString(R.string.error_connectivity_details));
            }
        } else if (videoLink.contains("swf")) { // swf videos are not supported
            showToast(getContext(), getContext().getString(R.string.error_file_not_supported));
        } else if (videoLink.contains("video_frame")) {
            startActivity(new Intent(getContext(), WebViewClass2.class)
                    .putExtra("link", videoLink)
                    .putExtra("header_text", data.getVideoName()));
        } else {
            if (NetworkStatus.getInstance(getContext()).isConnectedToInternet()) {
                Intent intent = new Intent(getContext(), VideoPlayerExo.class);
                videoLink = data.getVideoLink();
                videoLink = videoLink.contains("https") ? videoLink : videoLink.replace("http", "https");
                intent.putExtra("link", videoLink);
                intent.putExtra("video_name", data.getVideoName());
                intent.putExtra("for_video", true);
                startActivity(intent);
            } else {
                showToast(getContext(), getContext().getString(R.string.error_connectivity_details));
            }
        }

    }

    public static boolean isYoutubeUrl(String url) {
        if (!url.isEmpty()) {
            String pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";

            return url.matches(pattern);
        }
        return false;
    }
}
