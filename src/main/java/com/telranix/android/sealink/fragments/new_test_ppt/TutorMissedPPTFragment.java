/*
 * Loads one schedule response that holds batches, each with its subjects and each subject with its
 * topic names, and turns it into three chained spinners, then fetches and lists the missed topics
 * for the chosen batch, subject and topic. updateLayout starts the load, getWebResponse routes
 * each reply by service type, and setResult builds the batch spinner; each selection listener
 * rebuilds the next spinner from JSON saved on the selected item, with no further request.
 * batch_id, subject_id and topic_id are shared by the listeners, the search button, the list
 * reload and the status screen, and an empty string means nothing is chosen. Clicking a listed row
 * sends a PPT request and then reloads the same list. The flag isMissePPTRequest makes onResume
 * reload the list after the status screen closes.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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

/**
 * Every network request made here passes this fragment as its callback, so all three reply types
 * come back through getWebResponse.
 */
public class TutorMissedPPTFragment extends Fragment implements View.OnClickListener, MissedTopicAdapter.ClickListener, OnWebServiceResult {
    View view;
    /**
     * Holds only the schedule-topics request; the missed-list and PPT-request calls use local
     * variables.
     */
    private CallAddr task;
    /**
     * One progress dialog is shared by every request, and getWebResponse hides it before handling
     * any reply.
     */
    private Dialog customProcessing;
    Button search_btn;
    ScrollView scroll;
    private FormBody.Builder body;
    LinearLayoutManager layoutManager;
    CardView section1, section2;
    Spinner spinner_batch, spinner_product, spinner_topic;
    RecyclerView leave_list;
    ImageView no_network;
    TextView error_message, view_more;
    MissedTopicAdapter adapter_missed;
    /**
     * Index 0 is always a "Select Batch" placeholder, so a spinner position is also the index into
     * this list.
     */
    List<PPTTopicBean> batch_list = new ArrayList<>();
    /**
     * Rebuilt on each batch selection; index 0 is a "Select Subject" placeholder with an empty id.
     */
    List<PPTSubjectBean> product_list = new ArrayList<>();
    /**
     * Holds topic names only; the name chosen here is also what gets sent as the topic id.
     */
    List<PPTTopicNameBean> topic_list = new ArrayList<>();
    /**
     * Mirrors the rows added to adapter_missed in the same order, because ItemClicked looks rows
     * up here by adapter position.
     */
    ArrayList<Missed_Topic> missedModel = new ArrayList<>();
    /**
     * An empty string means no topic is chosen; the missed-list query runs only when all three ids
     * are non-empty.
     */
    String topic_id = "";
    String subject_id = "";
    String batch_id = "";
    /**
     * Set when the status screen is opened from view_more, so the next onResume can refresh the
     * list.
     */
    boolean isMissePPTRequest = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.tutor_missed_ppt, container, false);

        // Created once and reused for every loading indicator this fragment shows.
        customProcessing = new Dialog(getContext());

        //scroll layout and section 1
        scroll = view.findViewById(R.id.scroll);
        section1 = view.findViewById(R.id.section1);

        //spinner batch product and topic
        spinner_batch = view.findViewById(R.id.spinner_batch);
        spinner_product = view.findViewById(R.id.spinner_product);
        spinner_topic = view.findViewById(R.id.spinner_topic);

        //section 2 for missed topic ppt
        section2 = view.findViewById(R.id.section2);
        leave_list = view.findViewById(R.id.leave_list);

        //no network and error
        no_network = view.findViewById(R.id.no_network);
        // The no-network icon is also a retry button, handled in onClick.
        no_network.setOnClickListener(this);

        view_more = view.findViewById(R.id.view_more);
        view_more.setOnClickListener(this);

        error_message = view.findViewById(R.id.error_message);
        error_message.setOnClickListener(this);

        search_btn = view.findViewById(R.id.search_btn);

        // Created empty; rows arrive later through addItem when a missed-topic reply is parsed.
        adapter_missed = new MissedTopicAdapter(getActivity());
        adapter_missed.setClickListener(this);
        leave_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The item count changes when replies arrive, but setHasFixedSize only tells RecyclerView
        // that the list's own size does not depend on its contents.
        leave_list.setHasFixedSize(true);
        leave_list.setAdapter(adapter_missed);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared only when the query actually runs. If any id is empty, for example
        // batch "12", subject "" and topic "Waves", it stays true and is checked again on the next
        // resume.
        if (isMissePPTRequest) {
            if (!batch_id.equalsIgnoreCase("") && !subject_id.equalsIgnoreCase("") && !topic_id.equalsIgnoreCase("")) {

                executeQuery(batch_id, subject_id, topic_id);
                isMissePPTRequest = false;
            }
        }

    }

    /**
     * Must be called after onCreateView, because executeQuery() reads the view fields assigned
     * there.
     */
    public void updateLayout() {
        CommonUtilities._Log(CommonUtilities.logs.e, "list=", "update");
        executeQuery();
    }

    /**
     * Requests the batch, subject and topic tree for the stored user; the reply goes through
     * getWebResponse to setResult.
     */
    private void executeQuery() {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);

            // The only form field is the "beta_id" value read from shared preferences.
            body = new FormBody.Builder()
                    .add("beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            task = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/module_student_records.php/student_schedule_topics", body, CommonUtilities.SERVICE_TYPE.STUDENT_SCHEDULE_TOPICS, this);
            CommonUtilities.showLoading(customProcessing, getActivity(), "Loading...", false);

            // The spinners stay hidden until setResult succeeds and shows the scroll view again.
            scroll.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            task.execute();
        } else {
            // Offline: only the no-network icon is shown, and tapping it retries this same method.
            no_network.setVisibility(View.VISIBLE);
            error_message.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry for the missed-topic list. The search button, onResume and a successful PPT
     * request call it, and each of them checks or already has non-empty ids.
     */
    public void executeQuery(String batch_id, String subject_id, String topic_id) {
        error_message.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr callAddr;
            // The topic name picked in the spinner is sent in the "topic" field.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                    .add("batch_id", batch_id)
                    .add("subject_id", subject_id)
                    .add("topic", topic_id);
            callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/module_student_records.php/student_schedule_topic_ppts", builder, CommonUtilities.SERVICE_TYPE.GET_MISSED_PPT, this);
            CommonUtilities.showLoading(customProcessing, getActivity(), callAddr, "Please wait...", false, false);
            no_network.setVisibility(View.GONE);
            // The scroll view stays visible so the spinners remain usable while the list loads.
            scroll.setVisibility(View.VISIBLE);
            callAddr.execute();
        } else {
            no_network.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the batch spinner and wires the nested selection listeners, or shows an error text.
     * The error text is clickable and reloads the data.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
        try {

            // An empty reply gets the same generic message as a parse failure.
            if (!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                // Only "success" equal to 1 counts as success; any other value shows the server's
                // error text.
                if (jsonObject.getInt("success") == 1) {
                    // Cleared first so that a retry does not append the same batches a second
                    // time.
                    batch_list.clear();
                    final JSONArray batches = jsonObject.getJSONArray("batches");

                    PPTTopicBean batchModel0 = new PPTTopicBean();
                    // The placeholder id "0" is never read, because the listener tests position 0
                    // and not the id.
                    batchModel0.setBatch_id("0");
                    batchModel0.setBatch_name("Select Batch");
                    batchModel0.setFullJson("");
                    batch_list.add(batchModel0);

                    for (int i = 0; i < batches.length(); i++) {

                        PPTTopicBean batchModel = new PPTTopicBean();

                        JSONObject jsonBatch = batches.getJSONObject(i);

                        batchModel.setBatch_id(jsonBatch.getString("batch_id"));
                        batchModel.setBatch_name(jsonBatch.getString("batch_name"));
                        // The whole batch object is kept as text so the subject spinner can be
                        // built from it later without a network call.
                        batchModel.setFullJson(String.valueOf(jsonBatch));

                        batch_list.add(batchModel);

                    }

                    BatchSpinnerAdapter batchSpinnerAdapter = new BatchSpinnerAdapter(getActivity(), batch_list);
                    spinner_batch.setAdapter(batchSpinnerAdapter);

                    // Setting a new listener replaces the old one, so each load leaves exactly one
                    // active batch listener.
                    spinner_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected ", "position " + position);
                            CommonUtilities._Log(CommonUtilities.logs.e, "setFullJson ", "position " + batch_list.get(position).getFullJson());
                            CommonUtilities._Log(CommonUtilities.logs.e, "getBatchId ", "position " + batch_list.get(position).getBatch_id());

                            String product_json = batch_list.get(position).getFullJson();

                            // Choosing the placeholder hides everything after the batch spinner
                            // and clears batch_id only; subject_id and topic_id keep their last
                            // values.
                            if (position == 0) {

                                spinner_product.setVisibility(View.GONE);
                                spinner_topic.setVisibility(View.GONE);

                                search_btn.setVisibility(View.GONE);
                                section2.setVisibility(View.GONE);

                                batch_id = "";

                            } else {

                                batch_id = batch_list.get(position).getBatch_id();

                                // Any real batch choice clears the shown results, since they
                                // belonged to the earlier selection.
                                if (MissedTopicAdapter.list != null) {

                                    missedModel.clear();
                                    MissedTopicAdapter.list.clear();
                                    section2.setVisibility(View.GONE);

                                }

                                JSONArray jsonArray = null;
                                try {

                                    product_list.clear();

                                    // Each batch object carries its subjects under the "subjects"
                                    // array.
                                    jsonArray = new JSONObject(product_json).getJSONArray("subjects");

                                    PPTSubjectBean subjectModel0 = new PPTSubjectBean();
                                    subjectModel0.setSubject_id("");
                                    subjectModel0.setSubject_name("Select Subject");
                                    subjectModel0.setFullTopicJson("");
                                    product_list.add(subjectModel0);

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        PPTSubjectBean subjectBean = new PPTSubjectBean();

                                        JSONObject jsonBatch = jsonArray.getJSONObject(i);

                                        subjectBean.setSubject_id(jsonBatch.getString("subject_id"));
                                        subjectBean.setSubject_name(jsonBatch.getString("subject_name"));
                                        // Each subject's topic object sits under a key equal to
                                        // the subject's own name. For example, subject_name
                                        // "Physics" is read with getJSONObject("Physics"), and
                                        // that object is stored as text for the topic spinner.
                                        subjectBean.setFullTopicJson(String.valueOf(jsonBatch.getJSONObject(jsonBatch.getString("subject_name"))));

                                        product_list.add(subjectBean);

                                    }

                                    SubjectSpinnerAdapter subjectSpinnerAdapter = new SubjectSpinnerAdapter(getActivity(), product_list);
                                    spinner_product.setAdapter(subjectSpinnerAdapter);
                                    spinner_product.setVisibility(View.VISIBLE);

                                    // Registered again on every batch selection, so it always
                                    // reads the product_list just rebuilt.
                                    spinner_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected ", "position " + position);
                                            CommonUtilities._Log(CommonUtilities.logs.e, "setFullJson ", "position " + product_list.get(position).getFullTopicJson());
                                            CommonUtilities._Log(CommonUtilities.logs.e, "getsubjectId ", "position " + product_list.get(position).getSubject_id());
                                            CommonUtilities._Log(CommonUtilities.logs.e, "getsubjectName ", "position " + product_list.get(position).getSubject_name());

                                            String topic_json = product_list.get(position).getFullTopicJson();

                                            // Position 0 is the subject placeholder: the topic
                                            // spinner, search button and results are hidden and
                                            // subject_id is cleared.
                                            if (position == 0) {

                                                spinner_topic.setVisibility(View.GONE);
                                                search_btn.setVisibility(View.GONE);
                                                section2.setVisibility(View.GONE);

                                                subject_id = "";

                                            } else {

                                                subject_id = product_list.get(position).getSubject_id();

                                                // A new subject makes the old missed-topic rows
                                                // stale, so they are cleared and the results card is
                                                // hidden.
                                                if (MissedTopicAdapter.list != null) {

                                                    missedModel.clear();
                                                    MissedTopicAdapter.list.clear();
                                                    section2.setVisibility(View.GONE);

                                                }

                                                JSONObject jsonObject1 = null;
                                                try {

                                                    topic_list.clear();

                                                    jsonObject1 = new JSONObject(topic_json);
                                                    // "topics" is an array of plain strings and not of
                                                    // objects.
                                                    final JSONArray topic_array = jsonObject1.getJSONArray("topics");

                                                    PPTTopicNameBean topicModel0 = new PPTTopicNameBean();
                                                    // The topic placeholder gets only a name, since
                                                    // nothing reads an id from it.
                                                    topicModel0.setTopic_name("Select Topic");
                                                    topic_list.add(topicModel0);

                                                    for (int i = 0; i < topic_array.length(); i++) {

                                                        PPTTopicNameBean topicNameBean = new PPTTopicNameBean();
                                                        // Each array entry is read as a string and kept as
                                                        // both the label and the value later sent as
                                                        // "topic".
                                                        String topic_obj = topic_array.getString(i);
                                                        topicNameBean.setTopic_name(topic_obj);
                                                        topic_list.add(topicNameBean);

                                                    }

                                                    TopicNameSpinnerAdapter topicNameSpinnerAdapter = new TopicNameSpinnerAdapter(getActivity(), topic_list);
                                                    spinner_topic.setAdapter(topicNameSpinnerAdapter);

                                                    spinner_topic.setVisibility(View.VISIBLE);

                                                    // Rebuilt on each subject selection so that
                                                    // topic_list and the search button match the current
                                                    // subject.
                                                    spinner_topic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                                            // Choosing the topic placeholder hides the search
                                                            // button and results and clears topic_id.
                                                            if (position == 0) {

                                                                search_btn.setVisibility(View.GONE);
                                                                section2.setVisibility(View.GONE);

                                                                topic_id = "";

                                                            } else {

                                                                // The chosen topic's name becomes topic_id; this is
                                                                // what both the missed-list query and the status
                                                                // screen receive.
                                                                topic_id = topic_list.get(position).getTopic_name();

                                                                if (MissedTopicAdapter.list != null) {

                                                                    missedModel.clear();
                                                                    MissedTopicAdapter.list.clear();
                                                                    section2.setVisibility(View.GONE);

                                                                }

                                                                search_btn.setVisibility(View.VISIBLE);

                                                                // Set again on each topic selection. It checks all
                                                                // three ids once more and shows a snackbar instead
                                                                // of querying if any is empty.
                                                                search_btn.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        if (!batch_id.equalsIgnoreCase("") && !subject_id.equalsIgnoreCase("") && !topic_id.equalsIgnoreCase(""))
                                                                            executeQuery(batch_id, subject_id, topic_id);
                                                                        else
                                                                            CommonUtilities.showSnack(scroll, "Please select all field");
                                                                    }
                                                                });

                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    });

                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // The spinners are shown only after the whole batch list has been parsed and
                    // bound.
                    scroll.setVisibility(View.VISIBLE);
                } else {

                    scroll.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    // The message shown is derived from the raw reply by the shared helper.
                    error_message.setText(CommonUtilities.checkErrorMessage(result));
                    error_message.setVisibility(View.VISIBLE);
                }
            } else {
                scroll.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                error_message.setText("Something went wrong. Please try later");
                error_message.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any parse error, such as a missing "batches" key, is logged and shown as the generic
            // message, and the spinners stay hidden.
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Schedule Topics" + e);
            scroll.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            error_message.setText("Something went wrong. Please try later");
            error_message.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Both error views reload the schedule tree through executeQuery(), not the missed-topic
        // list.
        switch (v.getId()) {

            case R.id.error_message:
                executeQuery();
                break;
            case R.id.no_network:
                executeQuery();
                break;

            case R.id.view_more:

                // Passes the current three ids, which may be empty if nothing has been chosen yet.
                Intent intent = new Intent(getActivity(), MissedPPTStatus.class);
                intent.putExtra("batch_id", batch_id);
                intent.putExtra("subject_id", subject_id);
                intent.putExtra("topic_id", topic_id);
                startActivity(intent);

                // Read by onResume on return, so the list reloads for the same selection.
                isMissePPTRequest = true;

                break;
        }

    }

    /**
     * Sends a PPT request for the clicked row, using the beta_id preference as "user_id"; on
     * success getWebResponse reloads the list.
     */
    @Override
    public void ItemClicked(View view, int position) {

        // A row with an empty topic id is ignored. position must match missedModel, which is
        // filled in step with the adapter.
        if (missedModel.get(position).getTopic_id().equalsIgnoreCase("")) {

        } else {

            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {


                CallAddr task;
                FormBody.Builder builder = new FormBody.Builder()
                        .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                        .add("topic_id", missedModel.get(position).getTopic_id());
                task = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/module_student_records.php/user_request_ppt", builder, CommonUtilities.SERVICE_TYPE.USER_REQUEST_PPT, this);
                CommonUtilities.showLoading(customProcessing, getActivity(), "Please wait...", false);
                task.execute();
            } else {
                // Offline: the snackbar appears on the scroll view and no request is sent.
                CommonUtilities.showSnack(scroll, Constants.NO_NETWORK);
            }

        }
    }

    /**
     * Hides the dialog up front for every reply type, then chooses the parser by service type; the
     * reply text decides success.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean success) {
        CommonUtilities.hideLoading(customProcessing);


        switch (service_type) {
            // Missed-topic reply: rows are replaced, or the results card is hidden when the array
            // is empty.
            case GET_MISSED_PPT:
                try {
                    CommonUtilities.hideLoading(customProcessing);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {

                        // Both copies are cleared before re-adding, so a reload after a PPT
                        // request does not double the rows.
                        if (MissedTopicAdapter.list != null) {
                            missedModel.clear();
                            MissedTopicAdapter.list.clear();
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("missed_topics");

                        // With zero missed topics the card stays hidden and the list stays empty.
                        if (jsonArray.length() != 0) {

                            section2.setVisibility(View.VISIBLE);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Missed_Topic missed_topic = new Missed_Topic();
                                missed_topic.setTopic_name(jsonObject1.getString("topic_name"));
                                missed_topic.setDate(jsonObject1.getString("date"));
                                missed_topic.setTopic_id(jsonObject1.getString("topic_id"));
                                // request_ppt is read as an int, so a non-numeric value throws and
                                // stops parsing at that row.
                                missed_topic.setRequest_ppt(jsonObject1.getInt("request_ppt"));

                                missedModel.add(missed_topic);

                                // Added to the adapter in the same loop as missedModel, which
                                // keeps positions aligned for ItemClicked.
                                adapter_missed.addItem(missed_topic);

                            }

                        } else {

                            section2.setVisibility(View.GONE);
                        }

                    } else {

                        // On failure the server's "message" is shown in a dialog and the old rows
                        // stay cleared.
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));

                    }
                } catch (Exception e) {

                    // Parse errors are only logged; the dialog was already hidden above.
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed PPT List" + e);

                }

                break;

            case STUDENT_SCHEDULE_TOPICS:

                // Every handling of the schedule tree, including errors, happens in setResult.
                setResult(response, service_type);

                break;
            case USER_REQUEST_PPT:

                try {
                    CommonUtilities.hideLoading(customProcessing);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {

                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));

                        // After a successful request the same selection is queried again so the
                        // row shows its new request state.
                        executeQuery(batch_id, subject_id, topic_id);
                    } else {
                        // A refused request shows the server's message and leaves the list as it
                        // is.
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));

                    }
                } catch (Exception e) {

                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed PPT" + e);

                }

                break;

            // Reply types not listed above are ignored after the dialog has been hidden.
            default:
                break;
        }
    }

}
