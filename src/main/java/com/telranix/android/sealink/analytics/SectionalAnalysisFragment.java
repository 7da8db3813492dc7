/*
 * Fetches and shows the per-section results of one taken test, sending the "ttakenId" fragment
 * argument to the server. getSectionalAnalysis starts the request when the device is online,
 * hiding the page and showing a loading dialog; when offline it shows a no-network image that
 * retries the request when tapped. The reply arrives in getWebResponse, which hides the loading
 * dialog and picks one of four outcomes from the "success" and "user_subscribed" fields: an error
 * dialog that closes the activity, a subscribe prompt, a message without a button, or a list of
 * section rows. getSectionalAnalysis must run only after onCreateView, because it uses the views
 * bound there.
 */
package com.telranix.android.sealink.analytics;

import android.app.Dialog;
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
import com.telranix.android.sealink.adapter.SectionwiseAnalysisAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.SectionwiseAnalysisHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionalAnalysisFragment extends Fragment implements OnWebServiceResult {

    RecyclerView section_data;
    RelativeLayout output, subscribed;
    LinearLayout parent;
    SectionwiseAnalysisHandler handler;
    /**
     * Reused across responses and cleared before each refill, so a second successful reply
     * replaces the rows instead of adding to them.
     */
    List<SectionwiseAnalysisHandler> models=new ArrayList<>();
    /**
     * Created in onCreateView, shown while a request runs and hidden when any response arrives.
     */
    private Dialog customProcessing;
    View rootView;
    ImageView no_network;
    Button subscribe_btn;
    TextView subscribe_txt_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sectional_analysis, container, false);
        customProcessing=new Dialog(getContext());
        section_data=(RecyclerView)rootView.findViewById(R.id.sectional_data);
        parent=(LinearLayout)rootView.findViewById(R.id.sectional_analysis_page);
        subscribed=(RelativeLayout)rootView.findViewById(R.id.subscribed);
        output=(RelativeLayout)rootView.findViewById(R.id.output);
        subscribe_txt_msg=(TextView)rootView.findViewById(R.id.text_msg);
        subscribe_btn=(Button)rootView.findViewById(R.id.subscribe_btn);
        no_network=(ImageView)rootView.findViewById(R.id.no_network);
        // Tapping the no-network image repeats the whole request, including the network check.
        no_network.setOnClickListener(view -> {
            getSectionalAnalysis();
        });
        return rootView;
    }

    public void getSectionalAnalysis() {
        // The network check, the URL and the call all need the activity, so nothing happens once
        // the fragment is detached.
        if (getActivity() == null)
            return;
        FormBody.Builder params = new FormBody.Builder();
        // requireArguments throws if the fragment was given no arguments.
        params.add("testtaken_id", requireArguments().getString("ttakenId"));
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr onlineAddr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis",
                    params, CommonUtilities.SERVICE_TYPE.GET_SECTIONAL_ANALYSIS, this);
            // The page and retry image stay hidden until the reply comes back, so only the loading
            // dialog is visible.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(customProcessing, getActivity(), onlineAddr, "Loading..", false, false);
            subscribed.setVisibility(View.GONE);
            onlineAddr.execute();
        } else {
            // Offline: only the retry image is shown, and no request is made.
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
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE apicall, boolean success) {
        // Replies that arrive after the fragment has left its activity are dropped, because the
        // views and dialogs below need an attached activity.
        if (getActivity() == null)
            return;
        if (isDetached())
            return;
        if (isAdded()) {
            // The page is made visible again for every reply, before the branches below decide
            // which panel it shows.
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading(customProcessing);
            if (apicall == CommonUtilities.SERVICE_TYPE.GET_SECTIONAL_ANALYSIS) {
                // An empty reply shows an error dialog whose button closes the whole activity.
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", view -> {
                        CommonUtilities.dialog.dismiss();
                        requireActivity().finish();
                    }, 1);
                } else {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // Outcome table: success 0 gives an error dialog that closes the activity;
                        // any value other than 0 or 2 with user_subscribed 0 gives the subscribe
                        // prompt; success 2 gives the message with the button hidden; otherwise
                        // the section list. Example: success 1 with user_subscribed 1 shows the
                        // list. user_subscribed is read only when success is neither 0 nor 2, so a
                        // reply with success 1 and no such field throws JSONException into the
                        // catch below.
                        if (jsonObject.getInt("success") == 0) {
                            // Html.fromHtml turns the message markup into styled text, and
                            // concatenating it with "" turns that into a plain string for the
                            // dialog.
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), view -> {
                                CommonUtilities.dialog.dismiss();
                                requireActivity().finish();
                            }, 1);
                        } else if (jsonObject.getInt("success") != 2 && jsonObject.getInt("user_subscribed") == 0) {
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(jsonObject.getString("message"));
                            subscribe_btn.setOnClickListener(view -> {
                                CommonUtilities.showDialog(getContext(), "", requireContext().getResources().getString(R.string.unlock_test));
                            });
                        } else if (jsonObject.getInt("success") == 2) {
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                            subscribe_btn.setVisibility(View.GONE);
                        } else {
                            subscribed.setVisibility(View.GONE);
                            output.setVisibility(View.VISIBLE);
                            models.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("sections");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The top-level object is no longer needed after the array has
                                // been read, so the variable is reused for each section entry.
                                jsonObject = jsonArray.getJSONObject(i);
                                // The field is overwritten on each pass, but every entry added to
                                // models is a new object.
                                handler = new SectionwiseAnalysisHandler();
                                handler.setSec_name(jsonObject.getString("sec_name"));
                                handler.setSec_attempt(jsonObject.getString("sec_attempt"));
                                handler.setSec_correct(jsonObject.getString("sec_correct"));
                                handler.setSec_score(jsonObject.getString("sec_score"));
                                handler.setSec_timetaken(jsonObject.getString("sec_timetaken"));
                                handler.setSec_ques(jsonObject.getString("sec_ques"));
                                handler.setSec_num(jsonObject.getString("sec_num"));
                                models.add(handler);
                            }
                            // A new adapter is built for each reply and given the refilled models
                            // list.
                            SectionwiseAnalysisAdapter adapter = new SectionwiseAnalysisAdapter(getActivity(), models);
                            section_data.setAdapter(adapter);
                            section_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
