/*
 * Shows the signed-in user's leave records as a list fetched from the server. onCreate sets up the
 * RecyclerView with an empty adapter and calls executeQuery. When online, executeQuery posts the
 * stored user_id to the leave_record endpoint through CallAddr, with this activity as the
 * listener. Otherwise it shows a tappable no-network image. getWebResponse turns the "details"
 * array into LeaveStatusBean objects and installs a new adapter, or shows the server's error text.
 * Tapping the no-network image or the error message retries, and applyLeave swaps this screen for
 * TutorApplyLeave.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.LeaveStatusAdapter;
import com.telranix.android.sealink.customViews.DividerItemDecoration;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.LeaveStatusBean;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveStatus extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener{
	/**
	 * Reassigned to a fresh list on every successful response, so the adapter made in onCreate
	 * keeps the original empty list until getWebResponse installs a new adapter.
	 */
	List<LeaveStatusBean> list;
	TextView empty, error_message;
	LeaveStatusAdapter adapter;
	ImageView no_network;
	RecyclerView recyclerView;
	String URL;
	/**
	 * Rebuilt on each executeQuery and carries only the user_id field.
	 */
	FormBody.Builder body;
	Button apply_leave;
	/**
	 * Shown by showLoading just before the request runs and hidden as the first step of
	 * getWebResponse, whatever the outcome.
	 */
	private Dialog customProcessing;

	CallAddr Task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_status);
		customProcessing = new Dialog(this);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setOnClickListener(this);
		list=new ArrayList<LeaveStatusBean>();

		// The list starts empty, so nothing is drawn until a successful response arrives.
		adapter=new LeaveStatusAdapter(this,list);
		recyclerView=(RecyclerView)findViewById(R.id.recycler);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The first load starts as soon as the list is wired up.
		executeQuery();
		apply_leave=(Button)findViewById(R.id.applyLeave);
		empty = (TextView) findViewById(R.id.empty_view);


	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the toolbar's up arrow does anything (it acts as back); returning true for every
		// item means no item reaches the superclass handler.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	private void executeQuery()
	{
		// Hides any earlier error so that a retry from onClick starts from a clean state.
		error_message.setVisibility(View.GONE);
		if (NetworkStatus.getInstance(LeaveStatus.this).isConnectedToInternet()) {

			URL=CommonUtilities.getDomainTwoUrl(LeaveStatus.this)+"/app/k12/K12_TA.php/leave_record";
			body = new FormBody.Builder().add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
			Task = new CallAddr(this, URL, body, CommonUtilities.SERVICE_TYPE.SERVICE_LEAVE_RECORDS, this);
			// Shown before execute so the dialog covers the whole request; Task is passed along
			// with it.
			CommonUtilities.showLoading(customProcessing,LeaveStatus.this,Task,"Loading...",false,false);
			Task.execute();
			// While loading, the list is visible; when offline, the list is hidden and the
			// no_network image takes its place, and tapping it calls onClick, which retries.
			no_network.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		else
		{
			no_network.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// Both the no-network image and the error message lead to the same retry.
		if (v.getId() == no_network.getId()) {
			executeQuery();
		} else if (v.getId() == error_message.getId()) {
			executeQuery();
		}
	}

	@Override
	public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccessful) {
		CommonUtilities.hideLoading(customProcessing);
		// An empty string means no usable reply, which is handled in the else branch at the
		// bottom.
		if (!response.isEmpty()) {
			if (CommonUtilities.checkSuccess(response)) {
				list = new ArrayList<>();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray Jarray = jsonObject.getJSONArray("details");
					// Every key is optional: a missing key leaves the bean's default. A bad value,
					// such as a non-numeric status_val, throws to the catch before the adapter is
					// replaced, so the screen keeps what it showed before.
					for (int i = 0; i < Jarray.length(); i++) {
						LeaveStatusBean bean = new LeaveStatusBean();
						JSONObject object = Jarray.getJSONObject(i);

						if (object.has("fromdate")) {
							bean.setFromdate(object.getString("fromdate"));

						}if (object.has("todate")) {
							bean.setTodate(object.getString("todate"));

						}
						if (object.has("status")) {
							bean.setStatus(object.getString("status"));

						}
						if (object.has("reason")) {
							bean.setReason(object.getString("reason"));

						}
						if (object.has("batch_name")) {
							bean.setBatch_name(object.getString("batch_name"));

						}
						if (object.has("status_val")) {
							bean.setStatusVal(object.getInt("status_val"));

						}
						if (object.has("month")) {
							bean.setMonthName(object.getString("month"));

						}
						list.add(bean);
					}
					// When details is empty, the current adapter stays, so on the first load the
					// list stays blank and the empty view is not shown.
					if (!list.isEmpty()) {
						// A new adapter is needed because list now refers to a different object
						// than the one the old adapter holds.
						adapter = new LeaveStatusAdapter(LeaveStatus.this, list);
						recyclerView.setAdapter(adapter);
						recyclerView.setLayoutManager(new LinearLayoutManager(LeaveStatus.this));
						RecyclerView.ItemDecoration divider = new DividerItemDecoration(ContextCompat.getDrawable(LeaveStatus.this, R.drawable.line), false, false);
						recyclerView.addItemDecoration(divider);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A reply that fails checkSuccess changes the screen only when "success" is 0;
					// other values leave it as it was.
					if (jsonObject.getInt("success") == 0) {
						empty.setVisibility(View.VISIBLE);
						// Html.fromHtml renders any markup in the server's message instead of
						// showing raw tags.
						empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
						recyclerView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		} else {
			error_message.setVisibility(View.VISIBLE);
			error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
			recyclerView.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);

		}
	}
	/**
	 * Takes a View, the shape Android uses for an onClick handler named in a layout.
	 */
	public void applyLeave(View view)
	{
		if (CommonUtilities._isNetworkAvailable(this))
		{
			// Finishing first keeps this screen from sitting under TutorApplyLeave. When offline,
			// a snack anchored on the list reports it and nothing changes.
			this.finish();
			Intent intent=new Intent(this,TutorApplyLeave.class);
			this.startActivity(intent);
		}
		else
			CommonUtilities.showSnack(recyclerView,Constants.NO_NETWORK);

	}

}
