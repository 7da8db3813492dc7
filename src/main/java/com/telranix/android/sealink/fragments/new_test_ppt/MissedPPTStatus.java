/*
 * Lists the PPT state of the student's missed classes for the batch, subject and topic ids passed
 * in the intent, and lets the user request a PPT. Both web calls go through CallAddr with this
 * activity as listener, and getWebResponse tells them apart by SERVICE_TYPE. A load posts the
 * stored beta_id with the three ids and fills missedModel and the adapter's static list side by
 * side. A request posts the row's topic_id, shows the server's message, and reloads on success so
 * the row shows its new state. When there is no network the load shows a retry icon instead of the
 * list.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.FormBody;

/** The PPT requests of the student's missed classes of one batch, subject and topic, with their states; a missed class not yet asked for can be requested here. */
public class MissedPPTStatus extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, MissedTopicAdapter.ClickListener {
    private Dialog customProcessing;
    RecyclerView status_list;
    TextView no_item_text;
    ImageView no_network;
    MissedTopicAdapter adapter;
    /**
     * Kept in the same order as the adapter's list, so ItemClicked can index it with an adapter
     * position.
     */
    ArrayList<Missed_Topic> missedModel = new ArrayList<>();
    String batch_id, subject_id, topic_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missed_ppt_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("PPT Requests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One dialog serves as the loading indicator for both calls; getWebResponse hides it
        // first.
        customProcessing = new Dialog(this);
        batch_id = getIntent().getStringExtra("batch_id");
        subject_id = getIntent().getStringExtra("subject_id");
        topic_id = getIntent().getStringExtra("topic_id");

        status_list = findViewById(R.id.status_list);
        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        adapter = new MissedTopicAdapter(this);
        adapter.setClickListener(this);
        status_list.setLayoutManager(new LinearLayoutManager(this));
        status_list.setAdapter(adapter);
        executeQuery();
    }

    private void executeQuery() {
        // Offline, no request is made: the retry icon shows and the list hides.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);
            FormBody.Builder builder = new FormBody.Builder()
                    .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"))
                    .add("batch_id", batch_id)
                    .add("subject_id", subject_id)
                    .add("topic", topic_id);
            // CallAddr reports back to getWebResponse with GET_MISSED_PPT as the type.
            CallAddr task = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_student_records.php/student_schedule_topic_ppts", builder, CommonUtilities.SERVICE_TYPE.GET_MISSED_PPT, this);
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
            task.execute();
        } else {
            no_network.setVisibility(View.VISIBLE);
            status_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_network) {
            executeQuery();
        }
    }

    @Override
    public void ItemClicked(View view, int position) {
        // The adapter's position of the tapped row picks its topic_id, sent together with beta_id
        // as user_id.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder()
                    .add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"))
                    .add("topic_id", missedModel.get(position).getTopic_id());
            CallAddr task = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_student_records.php/user_request_ppt", builder, CommonUtilities.SERVICE_TYPE.USER_REQUEST_PPT, this);
            CommonUtilities.showLoading(customProcessing, this, "Please wait...", false);
            task.execute();
        } else {
            CommonUtilities.showSnack(status_list, Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean success) {
        // Hidden before parsing, so a response that fails to parse still removes the indicator.
        CommonUtilities.hideLoading(customProcessing);
        try {
            JSONObject jsonObject = new JSONObject(result);
            switch (type) {
                case GET_MISSED_PPT:
                    // Both lists are emptied before the refill; a reload after a request would
                    // otherwise append duplicate rows, and the adapter's list is static and so
                    // outlives this activity.
                    missedModel.clear();
                    MissedTopicAdapter.list.clear();
                    adapter.notifyDataSetChanged();
                    // A success other than 1 yields an empty array, so no rows are added and the
                    // server's message is shown.
                    JSONArray jsonArray = jsonObject.getInt("success") == 1 ? jsonObject.getJSONArray("missed_topics") : new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        Missed_Topic missed_topic = new Missed_Topic();
                        missed_topic.setTopic_name(jsonObject1.getString("topic_name"));
                        missed_topic.setDate(jsonObject1.getString("date"));
                        missed_topic.setTopic_id(jsonObject1.getString("topic_id"));
                        missed_topic.setRequest_ppt(jsonObject1.getInt("request_ppt"));
                        missedModel.add(missed_topic);
                        adapter.addItem(missed_topic);
                    }
                    // For example, success 1 with zero topics hides the list and shows "You have
                    // missed no class of this topic", while success 0 shows the server's message.
                    status_list.setVisibility(missedModel.isEmpty() ? View.GONE : View.VISIBLE);
                    no_item_text.setVisibility(missedModel.isEmpty() ? View.VISIBLE : View.GONE);
                    no_item_text.setText(jsonObject.getInt("success") == 1 ? "You have missed no class of this topic" : jsonObject.getString("message"));
                    break;
                case USER_REQUEST_PPT:
                    CommonUtilities.showDialog(this, "", jsonObject.getString("message"));
                    // Reloads only on success, so the tapped row then shows whatever state the
                    // server now returns.
                    if (jsonObject.getInt("success") == 1) {
                        executeQuery();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing key or a result that is not JSON, ends here for
            // both call types and replaces the list with a generic message.
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed PPT Status" + e);
            status_list.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
