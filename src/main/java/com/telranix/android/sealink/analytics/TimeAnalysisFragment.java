/*
 * Loads and shows how long a user spent on each question of one test attempt, with a filter for
 * all questions, those where time was saved and those where time was taken. getTimeAnalysis posts
 * the attempt, test and category ids from the fragment arguments, plus the stored user id, to the
 * time-wise analysis endpoint and shows a loading dialog. The reply arrives in getWebResponse,
 * which either shows an error or subscription panel, or fills three shared lists and the list
 * view. onClick reads those lists, so a filter only has data after a successful reply.
 * onCreateView only binds views, so getTimeAnalysis has to be called from outside or through the
 * retry image.
 */
package com.telranix.android.sealink.analytics;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.TimeAnalysisAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.TimeAnalysisHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own web-result listener, so CallAddr replies come back into getWebResponse, and as
 * the click listener for the three filter buttons and the offline retry image.
 */
public class TimeAnalysisFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {

    RecyclerView time_data;
    TextView time_txt;
    LinearLayout parent;
    /**
     * model keeps every row of the last successful reply, takenmodel only rows with saved 0 and
     * savermodel only rows with saved 1; the filtered lists hold the same objects as model. They
     * are written only in getWebResponse and read in onClick.
     */
    List<TimeAnalysisHandler> model = new ArrayList<>();
    List<TimeAnalysisHandler> takenmodel = new ArrayList<>();
    List<TimeAnalysisHandler> savermodel = new ArrayList<>();
    TextView no_item;
    View rootView;
    ImageView no_network;
    Button all, saver_btn, taken_btn;
    /**
     * Created once per view and shared by both ends of a request: getTimeAnalysis shows it and
     * getWebResponse hides it.
     */
    private Dialog customProcessing;
    /**
     * Panel shown in place of parent when the server reports success 2 or user_subscribed 0.
     */
    RelativeLayout subscribed;
    TextView subscribe_txt_msg;
    Button subscribe_btn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates and binds here; no request is started, so the page stays in its layout's
        // initial state until getTimeAnalysis runs.
        rootView = inflater.inflate(R.layout.time_analysis_fragment, container, false);
        customProcessing = new Dialog(getContext());
        time_data = rootView.findViewById(R.id.time_data);
        time_txt = rootView.findViewById(R.id.time_txt);
        parent = rootView.findViewById(R.id.time_analysis_page);
        subscribed = rootView.findViewById(R.id.subscribed);
        no_item = rootView.findViewById(R.id.no_item);
        no_network = rootView.findViewById(R.id.no_network);
        // Tapping the offline image goes through onClick to getTimeAnalysis, which works as a
        // retry.
        no_network.setOnClickListener(this);
        all = rootView.findViewById(R.id.all_btn);
        saver_btn = rootView.findViewById(R.id.saver_btn);
        taken_btn = rootView.findViewById(R.id.taken_btn);
        subscribe_txt_msg = rootView.findViewById(R.id.text_msg);
        subscribe_btn = rootView.findViewById(R.id.subscribe_btn);
        all.setOnClickListener(this);
        saver_btn.setOnClickListener(this);
        taken_btn.setOnClickListener(this);


        return rootView;
    }

    public void getTimeAnalysis() {
        // Skips the request when the fragment has no host activity, because the preference lookup
        // and the network calls below need it as a context.
        if (getActivity() == null) return;

        FormBody.Builder body = new FormBody.Builder();

        // requireArguments throws IllegalStateException if the fragment was created without an
        // arguments bundle, so the caller must supply ttakenId, test_id and main_cat_id there.
        body.add("ttakenid", requireArguments().getString("ttakenId"))
                .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"))
                .add("test_id", ""+requireArguments().getString("test_id"))
                .add("category_id", ""+requireArguments().getString("main_cat_id"));


        // Checks connectivity before building the call, so the offline branch never reaches
        // CallAddr.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr callAddr = new CallAddr(
                    getActivity(),
                    CommonUtilities.getDomainOneUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis",
                    body,
                    CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS,
                    this
            );
            // Hides the content, the retry image and the subscription panel while loading, so
            // nothing from an earlier reply stays on screen. getWebResponse then decides which
            // panel to show.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(customProcessing,getActivity(),callAddr, "Loading..", false, false);
            subscribed.setVisibility(View.GONE);
            // Runs asynchronously; the reply is delivered to getWebResponse tagged
            // GET_TIME_ANALYSIS.
            callAddr.execute();
        } else {
            // Offline: only the retry image is visible, and tapping it repeats this method.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean showmsg) {
        // The reply can arrive after the user has left the screen, so views are touched only while
        // the fragment is still added to a live activity.
        if (getActivity() == null) return;
        if (isDetached()) return;
        if (isAdded()) {

            // Hidden before the service type is checked, so the dialog closes for any reply that
            // reaches this point.
            CommonUtilities.hideLoading(customProcessing);

            if (serviceType == CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS) {

                // An empty body shows a message whose button dismisses the shared CommonUtilities
                // dialog and closes the host activity.
                if (response.isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later",view -> {
                        CommonUtilities.dialog.dismiss();
                        requireActivity().finish();
                    },1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The checks run in order: success 0, then success 2, then
                        // user_subscribed. user_subscribed is read only when success is neither 0
                        // nor 2.
                        if(jsonObject.getInt("success") == 0) {
                            CommonUtilities.showDialog(getActivity(), "", ""+Html.fromHtml(jsonObject.getString("message")),view -> {
                                CommonUtilities.dialog.dismiss();
                                requireActivity().finish();
                            },1);
                        }
                        else if(jsonObject.getInt("success") == 2){
                            // success 2 shows the server message in the subscription panel with
                            // the subscribe button hidden.
                            subscribed.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                            subscribe_btn.setVisibility(View.GONE);
                        }
                        else if(jsonObject.getInt("user_subscribed") == 0) {
                            // Not subscribed: the panel shows the message, and its button opens a
                            // dialog with the unlock_test string.
                            subscribed.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(jsonObject.getString("message"));
                            subscribe_btn.setOnClickListener(view -> {
                                CommonUtilities.showDialog(getContext(),"",requireContext().getResources().getString(R.string.unlock_test));
                            });
                        }
                        else{
                            // Clears all three lists before refilling them, so a repeated reply
                            // replaces the earlier rows instead of appending to them.
                            takenmodel.clear();
                            savermodel.clear();
                            model.clear();
                            parent.setVisibility(View.VISIBLE);
                            subscribed.setVisibility(View.GONE);
                            // Total saved time is shown as the server sends it, without parsing.
                            time_txt.setText(jsonObject.getString("saved_time"));
                            JSONArray jsonArray = jsonObject.getJSONArray("time_analysis");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                TimeAnalysisHandler check = new TimeAnalysisHandler();
                                check.setQueNo(obj.getInt("que_no"));
                                check.setTopicNAme(obj.getString("topic_name"));
                                check.setTime(obj.getString("time"));
                                check.setSaved(obj.getInt("saved"));
                                model.add(check);

                                // Example: rows with saved 0, 1 and 0 give model 3 items,
                                // takenmodel 2 and savermodel 1. A row with any other saved value
                                // appears only under "All".
                                if(obj.getInt("saved") == 0){
                                    takenmodel.add(check);
                                }
                                else if(obj.getInt("saved") == 1){
                                    savermodel.add(check);
                                }
                            }
                                // An empty time_analysis array replaces the list with the "No
                                // record found" text.
                                if (model.size() == 0) {
                                    no_item.setText("No record found");
                                    time_data.setVisibility(View.GONE);
                                    no_item.setVisibility(View.VISIBLE);
                                } else {
                                    // After a reply the list always starts out showing every row.
                                    TimeAnalysisAdapter productApdater = new TimeAnalysisAdapter(getActivity(), model);
                                    time_data.setAdapter(productApdater);
                                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    time_data.setVisibility(View.VISIBLE);
                                    no_item.setVisibility(View.GONE);
                                }
                        }
                    } catch (Exception e) {
                        // A missing key or wrong type anywhere in the reply lands here and is only
                        // printed. The views keep whatever visibility was set before the
                        // exception.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first returns all three buttons to their grey style and plain icons,
        // including a click on the retry image. The matching case then highlights only the chosen
        // button.
        all.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
        saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
        taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);
        saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
        taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
        taken_btn.setTextColor(Color.parseColor("#a3a3a3"));
        all.setTextColor(Color.parseColor("#a3a3a3"));
        saver_btn.setTextColor(Color.parseColor("#a3a3a3"));
        switch (view.getId()){
            // "All" shows model, or the empty text when there is no row, and then highlights its
            // own button.
            case R.id.all_btn:
                if(model.size() == 0){
                    no_item.setText("No record found");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                }
                else{
                    TimeAnalysisAdapter productApdater = new TimeAnalysisAdapter(getActivity(), model);
                    time_data.setAdapter(productApdater);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }

                all.setBackgroundResource(R.drawable.time_analysis_all_btn);
                all.setTextColor(Color.parseColor("#ffffff"));
                break;
            // Retry after being offline. The buttons stay grey because no case restyles them here.
            case R.id.no_network:{
                getTimeAnalysis();
                break;
            }
            // The saver filter shows only rows with saved 1, and shows its own empty text if there
            // are none.
            case R.id.saver_btn:
                if(savermodel.size() == 0){
                    no_item.setText("You did not save any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                }
                else {
                    TimeAnalysisAdapter productApdater = new TimeAnalysisAdapter(getActivity(), savermodel);
                    time_data.setAdapter(productApdater);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                saver_btn.setTextColor(Color.parseColor("#ffffff"));
                // The saver button gets its white icon variant to match its highlighted
                // background.
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
                break;
            // The taken filter shows only rows with saved 0, with its own empty text when none
            // exist.
            case R.id.taken_btn:
                if(takenmodel.size() == 0){
                    no_item.setText("You did not take any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                }
                else {
                    TimeAnalysisAdapter productApdater = new TimeAnalysisAdapter(getActivity(), takenmodel);
                    time_data.setAdapter(productApdater);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }

                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                // The taken button switches to its white icon while the saver button keeps the
                // plain one.
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);

                taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                taken_btn.setTextColor(Color.parseColor("#ffffff"));

                break;
        }
    }
}
