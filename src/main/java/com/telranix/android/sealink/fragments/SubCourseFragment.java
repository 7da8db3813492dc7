/*
 * Loads and lists the topics of a sub-course. A caller passes "load" and a sub-course id to
 * executeQuery, which calls getTopics; getTopics stores the id and sends a get_topics request
 * through CallAddr. CallAddr reports back to getWebResponse, which parses the data array into
 * TopicsHandler items in thinfo and binds a new SubCoursesAdapter. The stored id lets the
 * no-network image and onResume repeat the request. When the device is offline, an empty list
 * shows the full-screen no-network image, and a list that already has topics keeps them and shows
 * a snackbar instead.
 */
package com.telranix.android.sealink.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.SubCoursesAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.TopicsHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCourseFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    View root;
    RecyclerView mRecyclerView;
    ImageView no_network;
    SubCoursesAdapter adapter;
    TextView no_item;
    /**
     * The size of this list decides how a lost connection is shown: the full-screen image when it
     * is empty, or only a snackbar when it has topics.
     */
    public List<TopicsHandler> thinfo = new ArrayList<>();
    CallAddr serviceTopics;
    private Dialog customProcessing;
    TopicsHandler topicsHandler;
    /**
     * An empty id means no sub-course has been asked for yet, so onResume does not start a
     * request.
     */
    String subCourseId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.sub_courses_fragment, container,
                false);
        customProcessing = new Dialog(getContext());
        mRecyclerView = root.findViewById(R.id.topics_recyclerview);
        no_item = root.findViewById(R.id.subcourses_no_itm_txt);
        no_network = root.findViewById(R.id.no_network);
        // Tapping the no-network image retries with the last requested id.
        no_network.setOnClickListener(this);
        return root;
    }

    void getTopics(String chaptId) {
        // The id is saved before the activity check, so a request made while detached can be
        // repeated in onResume.
        subCourseId = chaptId;
        if (getActivity() == null) return;  // This is to prevent the no activity exception
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder request = new FormBody.Builder();
            request.add("action", "get_topics");
            request.add("sub_course_id", chaptId);

            serviceTopics = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/classroom_b2b_services/mob_services_11.php", request, CommonUtilities.SERVICE_TYPE.GET_TOPICS, this);
            CommonUtilities.showLoading(customProcessing, getActivity(), serviceTopics, "Loading Topics...", false, false);
            // Both error views are hidden before the request runs, so an earlier failure does not
            // stay on screen while loading.
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            serviceTopics.execute();
        } else {
            // With 0 topics loaded the no-network image replaces the screen; with, for example, 5
            // topics already shown, the list stays and only a snackbar appears.
            if (thinfo.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
            } else {
                CommonUtilities.showSnack(root, getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isfinal) {
        // The dialog is hidden first, so every result, including the failure branches, ends the
        // loading state.
        CommonUtilities.hideLoading(customProcessing);
        switch (type) {
            case GET_TOPICS:
                // A call that is not final while the network is down is handled the same way as
                // going offline in getTopics.
                if (!isfinal && !CommonUtilities._isNetworkAvailable(getActivity())) {
                    if (thinfo.size() == 0) {
                        no_network.setVisibility(View.VISIBLE);
                        no_item.setVisibility(View.GONE);
                    } else {
                        CommonUtilities.showSnack(root, getString(R.string.error_connectivity_details));
                    }
                } else {
                    // An empty response hides the list and shows a generic error message in its
                    // place.
                    if (result.isEmpty()) {
                        no_item.setText("Something went wrong. Please try later");
                        no_item.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        try {
                            JSONObject main_obj = new JSONObject(result);
                            // Any nonzero success replaces the list, while success 0 keeps the
                            // previous topics. If a JSONException happens partway through, thinfo
                            // holds only the items parsed before it and the adapter is not
                            // rebound.
                            if (main_obj.getInt("success") != 0) {
                                thinfo.clear();
                                JSONArray arr = main_obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    final JSONObject obj = arr.getJSONObject(i);
                                    topicsHandler = new TopicsHandler();
                                    // All five fields are read with getString, so a missing key
                                    // throws a JSONException and ends the loop.
                                    topicsHandler.setTopic_name(obj.getString("topic_name"));
                                    topicsHandler.setTest_count(obj.getString("test_count"));
                                    topicsHandler.setVideo_count(obj.getString("video_count"));
                                    topicsHandler.setNote_count(obj.getString("note_count"));
                                    topicsHandler.setTopic_id(obj.getString("topic_id"));
                                    thinfo.add(topicsHandler);
                                }
                                try {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");
                                    // Each response builds a new adapter and layout manager
                                    // instead of updating the old ones.
                                    adapter = new SubCoursesAdapter(getActivity(), thinfo);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    mRecyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is reported together with the raw response text, so
                            // the bad payload can be seen.
                            CommonUtilities.sendErrorReport(getActivity(), type, result, e);
                        } catch (Exception fe) {
                            fe.printStackTrace();
                        }
                    }
                }
                break;

        }

    }

    public void executeQuery(String res, String arg) {
        CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside executeQuery");
        // Only a "load" command, in any letter case, starts a request; any other value is ignored.
        if (res.equalsIgnoreCase("load")) {
            getTopics(arg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            getTopics(subCourseId);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the list must be empty, resuming with topics already shown does not request them
        // again.
        if (thinfo.size() == 0 && !subCourseId.isEmpty()) // the first tab's load, asked for before it was attached
            getTopics(subCourseId);
    }
}
