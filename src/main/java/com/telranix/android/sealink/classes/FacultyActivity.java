/*
 * Shows a student's batches in a spinner and, once a batch is chosen, lists that batch's faculty
 * as tappable rows that open FacultyFeedback. onCreate seeds the spinner with a placeholder and
 * calls getStudentBatch, whose reply reaches getWebResponse and then readResponse, which fills the
 * spinner. Choosing a real batch calls getFaculty, whose reply is routed to parseFaculty to
 * rebuild the list. Both requests post to the same endpoint and differ only in their fields. They
 * share the customProcessing loading dialog, which getWebResponse hides.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.FacultyListAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacultyActivity extends AppCompatActivity implements View.OnClickListener , OnWebServiceResult, AdapterView.OnItemSelectedListener {
    TextView tvname;
    TextView stname;
    /**
     * Faculty names filled by parseFaculty, in the same order as the ids in tid.
     */
    ArrayList<String> tname;
    Toolbar header;
    TextView title;
    FacultyListAdapter adapter;
    LinearLayout name_list;
    TextView tvbatch;
    Spinner batches;
    CallAddr batch_service;
    CallAddr faculty_batch;
    private Dialog customProcessing;
    String facid;
    /**
     * namearr and idarr run parallel to the spinner's entries: index 0 is the placeholder with id
     * "0" and batches follow from index 1, so a spinner position indexes idarr directly.
     */
    ArrayList<String> namearr;
    ArrayList<String> idarr;
    String facName;
    ArrayList<String> tid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request so showLoading and hideLoading have a dialog to act on.
        customProcessing = new Dialog(this);
        setContentView(R.layout.staff_member);
        header = findViewById(R.id.faculty_header);
        setSupportActionBar(header);
        ViewGroup header1 = (ViewGroup) getLayoutInflater().inflate(
                R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(header1);
        title = header1.findViewById(R.id.name);
        title.setText("Feedback");
        title.setVisibility(View.VISIBLE);
        tvname = findViewById(R.id.name);
        stname = findViewById(R.id.sname);
        tvbatch = findViewById(R.id.batch);
        batches = (Spinner)findViewById(R.id.batchspinner);
        name_list = findViewById(R.id.faculty_list);
        stname.setText(SharedPrefManager.getPrefVal(this,"name"));
        CommonUtilities.setTypeface(this,title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this,tvname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this,stname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        batches.setOnItemSelectedListener(this);
        adapter = new FacultyListAdapter(FacultyActivity.this);
        namearr = new ArrayList<>();
        // These placeholders and the adapter's "Select Batch" entry are added together so that
        // index 0 means the same thing in all three lists.
        namearr.add("Please Select");
        idarr = new ArrayList<>();
        idarr.add("0");
        adapter.addItem("Select Batch");
        batches.setAdapter(adapter);
        // Called last, after the adapter and lists exist, because readResponse appends to them.
        getStudentBatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts action student_batch with the stored user id, and the reply comes back through
     * getWebResponse as STUDENT_BATCH. Without a connection only a toast is shown and the spinner
     * keeps just the placeholder.
     */
    public void getStudentBatch() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "student_batch");
        builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        batch_service = new CallAddr(FacultyActivity.this, CommonUtilities.getDomainTwoUrl(FacultyActivity.this)+ "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.STUDENT_BATCH, this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, FacultyActivity.this, batch_service, "Please wait...", false, false);
            batch_service.execute(new String[0]);
        } else {
            CommonUtilities.showToast(FacultyActivity.this, getString(R.string.error_connectivity_details));
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Uses the same endpoint as getStudentBatch with action student_faculty and the chosen
     * batch_id, and the reply comes back as FACULTY_LIST.
     */
    public void getFaculty(String id) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "student_faculty");
        builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        builder.add("batch_id", id);
        faculty_batch = new CallAddr(FacultyActivity.this, CommonUtilities.getDomainTwoUrl(this)+ "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.FACULTY_LIST, this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, this, faculty_batch, "Please wait...", false, false);
            faculty_batch.execute(new String[0]);
        } else {
            CommonUtilities.showToast(this,getString(R.string.error_connectivity_details));
        }
    }
    /**
     * Expects JSON with success and, when success is not 0, a faculty array of objects with id and
     * name. When success is 0 the server message is shown instead. On any parse failure the
     * exception is printed and the list keeps the rows built before the failing entry.
     */
    public void parseFaculty(String s){
        try{
            JSONObject json = new JSONObject(s);
            int success = json.getInt("success");
            if (success == 0) {
                CommonUtilities.showDialog(FacultyActivity.this, "", json.getString("message"));
            } else {
                LayoutInflater inflater = getLayoutInflater();
                JSONArray arr = json.getJSONArray("faculty");
                // Cleared first so choosing another batch replaces the earlier faculty rows
                // instead of adding to them.
                name_list.removeAllViews();
                tname = new ArrayList<>();
                tid = new ArrayList<>();
                for (int i = 0; i < (arr.length()); i++) {
                    View rowView = inflater.inflate(R.layout.staffname, null);
                    TextView tv = rowView.findViewById(R.id.fac_name);
                    JSONObject obj = arr.getJSONObject(i);
                    // facid and facName are fields, so after the loop they hold the last faculty's
                    // values; each row's click handler reads its own view instead.
                    facid = obj.getString("id");
                     facName = obj.getString("name");
                    tv.setText(facName);
                    tname.add(facName);
                    tid.add(facid);
                    // The id is stored as the view's tag so the shared click handler gets this
                    // row's id rather than the facid field, which changes on every pass.
                    tv.setTag(facid);
                    CommonUtilities.setTypeface(this, tv, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                    View line = new View(this);
                    // A full-width divider 1 pixel high goes before each row, so three faculty
                    // produce six children, with a divider first.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    line.setLayoutParams(params);
                    line.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                    tv.setOnClickListener(view -> {
                        String facultyName = ((TextView)view).getText().toString();
                        String facId = (String) view.getTag();
                        // Passes the tapped faculty's name and id as the nameselected and facid
                        // extras that FacultyFeedback reads.
                        Intent in = new Intent(FacultyActivity.this, FacultyFeedback.class);
                        in.putExtra("nameselected", facultyName);
                        in.putExtra("facid", facId);
                        startActivity(in);
                    });

                    name_list.addView(line);
                    name_list.addView(rowView);
                }
            }
        }catch(Exception e){
         e.printStackTrace();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Respond to the action bar's Up/Home button
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccessful) {
        CommonUtilities.hideLoading(customProcessing);
        // An empty body means the request returned nothing usable; the dialog's button closes the
        // dialog and also ends this screen.
        if (data.isEmpty()) {
            CommonUtilities.showDialog(FacultyActivity.this, "Error", "Something went wrong. Please try later", view -> {
                CommonUtilities.dialog.dismiss();
                FacultyActivity.this.finish();
            }, 1);
        } else {
            switch (serviceType) {
                case STUDENT_BATCH:
                    readResponse(data, serviceType);
                    break;
                case FACULTY_LIST:
                    parseFaculty(data);
                    break;
            }
        }

    }
    /**
     * Expects success and a batch array of id and name objects. Each batch is inserted at index
     * i+1 so the placeholder stays at 0. For example, batches with ids 7 and 9 make idarr
     * ["0","7","9"], and spinner position 2 yields "9". JSON errors are reported with the raw
     * response through sendErrorReport, and other exceptions are only printed.
     */
    public void readResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            JSONObject json = new JSONObject(result);
            int success = json.getInt("success");
            if (success == 0) {
                CommonUtilities.showDialog(FacultyActivity.this, "", json.getString("message"));
            } else {
                JSONArray arr = json.getJSONArray("batch");
                for (int i = 0; i < (arr.length()); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String batchId = obj.getString("id");
                    String batchName = obj.getString("name");
                    namearr.add(i+1,batchName);
                    idarr.add(i+1,batchId);
                    adapter.addItem(batchName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(FacultyActivity.this, serviceType, result, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        batches.setSelection(position);
        // Position 0 is the placeholder with id "0", so it sends no request; this also skips the
        // selection the spinner reports when it is first laid out.
        if(!idarr.get(position).equalsIgnoreCase("0")) {
            getFaculty(idarr.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Falls back to the placeholder when the selection disappears.
        batches.setSelection(0);
    }
}
