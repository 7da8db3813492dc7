/*
 * Runs a leave request form: the user ticks batches, picks a date range and gives a reason, and
 * the form posts them to the server. onCreate builds the date pickers and calls
 * executeQuery("batch"). The reply reaches getWebResponse, which adds one checkbox per batch, and
 * checking or unchecking a box adds or removes its id in selectedStrings. Submit validates the
 * fields and calls executeQuery("send"), which reads selectedStrings and the date fields. Both
 * requests go through CallAddr and come back to getWebResponse, keyed by service type; a reply
 * with success 1 closes the form and opens LeaveStatus.
 */
package com.telranix.android.sealink.classes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.FeedbackBatchBean;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorApplyLeave extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener,
        OnWebServiceResult {

    NestedScrollView mRoot;
    private DatePickerDialog fromDatePickerDialog,toDatePickerDialog;

    EditText fromDate;
    EditText ToDate;
    private SimpleDateFormat dateFormatter;

    StringBuilder sb;
    EditText reason;

    LinearLayout mBatchRoot;
    /**
     * Ids of the checked batch checkboxes, as strings, in the order they were checked;
     * executeQuery strips the brackets from its toString() to build the comma-separated batch_id.
     */
    ArrayList<String> selectedStrings;
    List<String> ids;

    CallAddr Task;
    private Dialog customProcessing;
    /**
     * Set by executeQuery just before each request, so it always holds the endpoint of the most
     * recent call.
     */
    String URL;
    SimpleDateFormat formatter;
    SimpleDateFormat formatterSql;
    /**
     * Replaced as a whole by each batch reply; it is the source of the checkboxes.
     */
    List<FeedbackBatchBean> feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_leave);
        // One dialog reused for every request: showLoading opens it and getWebResponse hides it.
        customProcessing= new Dialog(this);

        /**
         * common header
         */
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Apply Leave");

        fromDate = findViewById(R.id.from_date);
        ToDate = findViewById(R.id.to_date);
        // Uses the same dd-MM-yyyy pattern as formatter, so Submit and executeQuery can parse back
        // the text the pickers write.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        mBatchRoot = findViewById(R.id.BatchLayout);
        mRoot = findViewById(R.id.mRoot);

        fromDate.setOnClickListener(this);
        ToDate.setOnClickListener(this);

        selectedStrings = new ArrayList<>();
        feedback = new ArrayList<>();
        sb = new StringBuilder();
        ids = new ArrayList<>();

        reason = findViewById(R.id.reason);

        // The pickers must exist before a click or focus event reaches onClick or onFocusChange,
        // since both call show() on them.
        initDialog();
        formatter = new SimpleDateFormat("dd-MM-yyyy");
        formatterSql = new SimpleDateFormat("yyyy-MM-dd");
        // Fetches the batch list at once; the checkboxes appear only after the reply reaches
        // getWebResponse.
        executeQuery("batch");
        fromDate.setOnFocusChangeListener(this);
        ToDate.setOnFocusChangeListener(this);



    }

    @Override
    public void onClick(View v) {
        if (v.getId()==fromDate.getId()) {
            fromDatePickerDialog.show();
        } else if (v.getId()==ToDate.getId()) {
            toDatePickerDialog.show();
            CommonUtilities.hideKeyboard(this);
        }
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Opening the picker on focus as well as on click means the picker appears even when a
        // field gains focus without being tapped.
        if (v.getId()==fromDate.getId() && hasFocus) {
            fromDatePickerDialog.show();
            CommonUtilities.hideKeyboard(this);
        } else if (v.getId()==ToDate.getId() && hasFocus) {
            toDatePickerDialog.show();
            CommonUtilities.hideKeyboard(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        CommonUtilities.hideKeyboard(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the form, and the method reports every item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs the checks in a fixed order and keeps every failure message, but only the first one is
     * shown, so the order decides which message the user sees.
     */
    public void Submit( View v)
    {
        List<String> errorMsg = new ArrayList<>();
        boolean isValidated=true;
        if (selectedStrings.toString().isEmpty()){
            isValidated=false;
            errorMsg.add("Select Batch");
        }
        if (fromDate.getText().toString().isEmpty()){
            isValidated=false;
            errorMsg.add("Select From Date");
        }
        if (ToDate.getText().toString().isEmpty()){
            isValidated=false;
            errorMsg.add("Select To Date");
        }
        // If either field is empty or can't be parsed, parse throws, the catch skips the order
        // check, and only the earlier empty-field messages apply.
        try {
            Date date1 = formatter.parse(fromDate.getText().toString());
            Date date2 = formatter.parse(ToDate.getText().toString());
            // Example: a From date later than the To date makes date2.before(date1) true, which
            // blocks the request.
            if (Objects.requireNonNull(date2).before(date1)){
                isValidated=false;
                errorMsg.add("'To Date' can't be before 'From Date'");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (reason.getText().toString().trim().isEmpty()) {
            isValidated=false;
            errorMsg.add("Specify Reason");
        }

        if (isValidated){

            // The request still has a batch check of its own: executeQuery stops with a snackbar
            // if no checkbox is ticked.
            executeQuery("send");

        }else{
            if (errorMsg.size()>0){
                CommonUtilities.ShowSnackBar(mRoot,errorMsg.get(0),true);
            }else{
                CommonUtilities.ShowSnackBar(mRoot,"All fields are mandatory.",true);
            }
        }

    }
    /**
     * Expects an object whose "batch" array holds items with "id" and "name". A missing key leaves
     * that bean field unset, and a JSON error returns the beans parsed so far, which may be none.
     */
    public List<FeedbackBatchBean> getFilledData(String response)
    {
        List<FeedbackBatchBean> details = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("batch");
            for (int i = 0; i < array.length(); i++) {
                JSONObject response_data = array.getJSONObject(i);
                FeedbackBatchBean bean = new FeedbackBatchBean();
                if (response_data.has("id"))
                    bean.setId(response_data.getString("id"));
                if (response_data.has("name"))
                    bean.setName(response_data.getString("name"));
                details.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }
    private void initDialog()
    {
        // Both pickers open on the current date and only write formatted text into their field;
        // the text is turned into a date only at submit time.
        Calendar newCalendar = Calendar.getInstance();
        DialogInterface.OnShowListener onShowListener = dialog -> CommonUtilities.hideKeyboard(this);

        fromDatePickerDialog = new DatePickerDialog(TutorApplyLeave.this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            // DatePickerDialog gives a zero-based month, as Calendar uses, so it is passed
            // straight through.
            newDate.set(year, monthOfYear, dayOfMonth);
            fromDate.setText(dateFormatter.format(newDate.getTime()));
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(TutorApplyLeave.this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            ToDate.setText(dateFormatter.format(newDate.getTime()));
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.setOnShowListener(onShowListener);
        toDatePickerDialog.setOnShowListener(onShowListener);
    }


    public void executeQuery(String value) {
        // The batch-list service type is the default, and only the "send" branch replaces it; the
        // reply handler switches on this value.
        CommonUtilities.SERVICE_TYPE serviceType = CommonUtilities.SERVICE_TYPE.SERVICE_FEED_BACK_BATCH;
        FormBody.Builder builder = null;
        if (value.equalsIgnoreCase("batch"))
        {
            builder = new FormBody.Builder()
                    .add("user_id", SharedPrefManager.getPrefVal(TutorApplyLeave.this, "user_id"));

            URL = CommonUtilities.getDomainTwoUrl(this) + "/app/k12/K12_TA.php/student_batch";

        }
        else if (value.equalsIgnoreCase("send")) {
            serviceType = CommonUtilities.SERVICE_TYPE.SERVICE_APPLY_LEAVE;
                    // Any exception inside this block, for example from parsing a date, is
                    // swallowed, and execution goes on to the URL and the request with builder
                    // still null.
                    try {

                        CommonUtilities._Log(CommonUtilities.logs.e, "batch", "batch= " + selectedStrings.toString());

                        // With nothing checked, the user gets a snackbar and the method returns
                        // before any URL or request is set up.
                        if (selectedStrings.size() != 0) {

                             // Example: selectedStrings ["12", "7"] has toString "[12, 7]", and
                             // substring(1, length-1) gives batch_id "12, 7". Both dates are
                             // reparsed from dd-MM-yyyy and sent as yyyy-MM-dd.
                             builder = new FormBody.Builder()
                                    .add("user_id", SharedPrefManager.getPrefVal(TutorApplyLeave.this, "user_id"))
                                    .add("batch_id", selectedStrings.toString().substring(1,selectedStrings.toString().length()-1))
                                    .add("from_date", formatterSql.format(Objects.requireNonNull(formatter.parse(fromDate.getText().toString()))))
                                    .add("to_date", formatterSql.format(Objects.requireNonNull(formatter.parse(ToDate.getText().toString()))))
                                    .add("reason",reason.getText().toString());

                        }
                        else
                        {
                            CommonUtilities.showSnack(mBatchRoot, "Please select batch");
                            return;
                        }
                    } catch (Exception e) {
                    }

            URL = CommonUtilities.getDomainTwoUrl(this) + "/app/k12/K12_TA.php/apply_leave";

        }

        // When offline, no request is made and no loading dialog is shown; only the snackbar
        // appears.
        if (NetworkStatus.getInstance(this).isConnectedToInternet())
        {
            Task = new CallAddr(this,URL,builder,serviceType,this);
            // The task is handed to the loading dialog together with the dialog itself before
            // execute() starts it.
            CommonUtilities.showLoading(customProcessing ,this,Task,"Loading...",false,false);
            Task.execute();
        }
        else
            CommonUtilities.showSnack(mBatchRoot, Constants.NO_NETWORK);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean successful) {
        // Closes the loading dialog first, whichever service replied.
        CommonUtilities.hideLoading(customProcessing);
        switch (serviceType) {
            case SERVICE_FEED_BACK_BATCH:
                feedback = getFilledData(response);
                for (FeedbackBatchBean item : feedback) {
                    {
                        CheckBox checkbox = new CheckBox(getApplicationContext());
                        checkbox.setText(item.getName());
                        // The checkbox view id is the numeric batch id, and the checked-change
                        // listener reads it back as the batch id. A non-numeric id makes parseInt
                        // throw.
                        checkbox.setId(Integer.parseInt(item.getId()));
                        checkbox.setTextColor(Color.parseColor("#808080"));
                        final float scale = getResources().getDisplayMetrics().density;
                        // Adds 10dp of left padding, turned into pixels and rounded: at density 2,
                        // 10*2+0.5 = 20.5, cast to 20 px.
                        checkbox.setPadding(checkbox.getPaddingLeft() + (int) (10.0f * scale + 0.5f), checkbox.getPaddingTop(), checkbox.getPaddingRight(), checkbox.getPaddingBottom());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // These margins are raw pixels, not dp.
                        params.topMargin = 5;
                        params.bottomMargin = 5;
                        checkbox.setButtonDrawable(R.drawable.custom_checkbox_selector);
                        mBatchRoot.addView(checkbox, params);
                        checkbox.setOnCheckedChangeListener((compoundButton, boo) ->
                        {
                            if(boo)
                            {
                                // Adding and removing use the same getId()+"" string, so
                                // unchecking removes exactly the entry that checking added.
                                selectedStrings.add(compoundButton.getId() + "");
                            }
                            else
                            {
                                selectedStrings.remove(compoundButton.getId() + "");
                            }
                        });
                    }
                }
                break;

            case SERVICE_APPLY_LEAVE:
                try {
                    JSONObject object = new JSONObject(response);
                    CommonUtilities.showSnack(mRoot, object.getString("message"));
                    // The server message is always shown, but only success 1 closes the form and
                    // opens the leave status screen; any other value keeps the form open for
                    // another try.
                    if(object.getInt("success") == 1)
                    { finish();
                        startActivity(new Intent(TutorApplyLeave.this,LeaveStatus.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
