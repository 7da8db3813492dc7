/*
 * Shows a filter screen for test history and hands the chosen filters back to the caller. It first
 * reads the previous filter from the intent extras. It then asks the server for the category list,
 * and only when that reply arrives does it fill the spinner and restore the earlier choices. The
 * fields test_type, selected_cat_id, selected_cat_pos, from_date and to_date are the shared state:
 * the type buttons, the spinner listener and the date dialog change them, and the apply click
 * checks them and returns them through setResult. setData must run after setSpinnerAdapter,
 * because restoring a spinner position needs the adapter's items to exist.
 */
package com.telranix.android.sealink.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CommonUtilities.logs;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h>TestHistoryFilter</h>
 * <p/>
 * This Activity lets the user pick filters (test type, category and date range) for the test history
 */
public class TestHistoryFilter extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnWebServiceResult, AdapterView.OnItemSelectedListener {
    DBHelper dbHelper;
    Toolbar header;
    Button apply, cancel;
    Button normal, generated, remedial, all;
    TextView from_date_txt, to_date_txt, title;
    /**
     * An empty string means nothing is chosen; the apply check and the result extras depend on
     * these never being null.
     */
    String selected_cat_id = "", to_date = "", from_date = "";
    RelativeLayout parent;
    AlertDialog dialog;
    DatePicker dPicker;

    private Dialog customProcessing;
    /**
     * Parallel arrays filled from the server reply: index 0 always holds "All" with an empty id,
     * and the server's courses follow from index 1. They stay null until the category reply has
     * been parsed.
     */
    private String[] course_name, course_id;
    Spinner category;
    /**
     * test_type codes come from the buttons: 0 all, 1 normal, 2 remedial, 3 generated.
     * selected_cat_pos indexes the course arrays, so 0 is the "All" entry.
     */
    int selected_cat_pos = 0, test_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history_filter);
        // The dialog must exist before getCatList, because showLoading uses it as the progress
        // dialog.
        customProcessing = new Dialog(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing key falls back to 0 for the ints and to "" for the strings. The null check
            // on the strings matters because onClick later calls equals on them.
            test_type = getIntent().getExtras().containsKey("test_type") ? getIntent().getExtras().getInt("test_type") : 0;
            selected_cat_pos = getIntent().getExtras().containsKey("selected_cat_pos") ? getIntent().getExtras().getInt("selected_cat_pos") : 0;
            selected_cat_id = getIntent().getExtras().containsKey("category_id") && getIntent().getExtras().getString("category_id") != null ? getIntent().getExtras().getString("category_id") : "";
            from_date = getIntent().getExtras().containsKey("from_date") && getIntent().getExtras().getString("from_date") != null ? getIntent().getExtras().getString("from_date") : "";
            to_date = getIntent().getExtras().containsKey("to_date") && getIntent().getExtras().getString("to_date") != null ? getIntent().getExtras().getString("to_date") : "";

        }
        header = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(header);
        parent = (RelativeLayout) findViewById(R.id.parent);
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        title = (TextView) actionBarLayout.findViewById(R.id.name);
        title.setText("Filters");
        CommonUtilities.setTypeface(this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        category = (Spinner) findViewById(R.id.category);
        from_date_txt = (TextView) findViewById(R.id.from_date);
        to_date_txt = (TextView) findViewById(R.id.to_date);
        all = (Button) findViewById(R.id.all);
        normal = (Button) findViewById(R.id.normal);
        generated = (Button) findViewById(R.id.generated);
        remedial = (Button) findViewById(R.id.remedial);
        apply = (Button) findViewById(R.id.apply);
        cancel = (Button) findViewById(R.id.cancel);
        parent = (RelativeLayout) findViewById(R.id.parent);

        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        all.setOnClickListener(this);
        normal.setOnClickListener(this);
        generated.setOnClickListener(this);
        remedial.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);
        dbHelper = CommonUtilities.getDBObject(this);
        // Restoring the previous choices (setData) is left to the server reply, since the spinner
        // has no items until then.
        getCatList();
    }

    public void setData() {
        if (test_type > 0) {
            switch (test_type) {
                default:
                    all.performClick();
                    break;
                case 1:
                    normal.performClick();
                    break;
                case 2:
                    remedial.performClick();
                    break;
                case 3:
                    generated.performClick();
            }
        }
        if (selected_cat_pos > 0)
            category.setSelection(selected_cat_pos);

        if (!TextUtils.isEmpty(from_date))
            from_date_txt.setText(from_date);

        if (!TextUtils.isEmpty(to_date))
            to_date_txt.setText(to_date);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // request for category list
    public void getCatList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("action", "get_test_categories");
            formBuilder.add("client_id", SharedPrefManager.getPrefVal(this, "client_id"));
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));

            CallAddr addr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", formBuilder, CommonUtilities.SERVICE_TYPE.OPEN_TESTS, this);
            // The content stays hidden while loading, and getWebResponse makes it visible again
            // whatever the reply says.
            parent.setVisibility(View.GONE);
            // The CallAddr object is passed to the loading helper together with the dialog that
            // was created in onCreate.
            CommonUtilities.showLoading(customProcessing, this, addr, "Loading..", false, false);
            addr.execute();
        } else
            showError("", Constants.NO_NETWORK);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                CommonUtilities.hideKeyboard(this);
                // The back press runs first and the slide transition is applied right after it.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        CommonUtilities._Log(logs.e, "Filters", " isAnalysisUpdate ");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                CommonUtilities._Log(logs.e, "dates", "from= "+from_date+" to= "+to_date);
                // Exactly one date set is refused with a snack and no result is returned. If
                // neither date is set, the code goes on and sends back empty dates.
                if(!(from_date).equals("") && (to_date).equals("")){
                    CommonUtilities.showSnack(parent, "Please select End date");
                    break;
                } else if ((from_date).equals("") && !(to_date).equals("")){
                    CommonUtilities.showSnack(parent, "Please select Start date");
                    break;
                }
                CommonUtilities._Log(logs.e, "test_type", "testtype= "+test_type+" id= "+selected_cat_id);
                CommonUtilities._Log(logs.e, "from_date", "l= "+from_date.length());

                    // When a date string is empty, parse throws ParseException, which is caught,
                    // and that Date stays null. The order check below then skips the comparison,
                    // so an empty range passes.
                    Date date=null, date1=null;
                    try {
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                        date=sdf.parse(from_date);
                        date1=sdf.parse(to_date );
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // compareTo greater than zero means the start falls after the end. For
                    // example, a start in the 15th of a month and an end on the 1st of the same
                    // month is refused.
                    if (date != null && date1 != null && date.compareTo(date1) > 0) {
                        CommonUtilities.showSnack(parent, "Can't select End date less than Start date.");
                        break;
                    }

                    // The extra keys are the same ones onCreate reads. This lets the caller send
                    // the returned filter back in unchanged when it opens this screen again.
                    Intent intent = new Intent();
                    intent.putExtra("test_type", test_type);
                    intent.putExtra("selected_cat_pos", selected_cat_pos);
                    intent.putExtra("category_id", selected_cat_id);
                    intent.putExtra("from_date", from_date);
                    intent.putExtra("to_date", to_date);
                    setResult(RESULT_OK, intent);
                    finish();
                break;
            // Cancel closes the screen without setResult, so the caller gets no filter data.
            case R.id.cancel:
                finish();
                resetButtons();
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;
            // Each type case clears all four buttons first and then highlights one, so only the
            // chosen button shows as selected.
            case R.id.all:
                resetButtons();
                test_type = 0;
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;
            case R.id.normal:
                resetButtons();
                test_type = 1;
                normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normal.setTextColor(Color.WHITE);
                break;
            case R.id.generated:
                resetButtons();
                test_type = 3;
                generated.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generated.setTextColor(Color.WHITE);
                break;
            case R.id.remedial:
                resetButtons();
                test_type = 2;
                remedial.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedial.setTextColor(Color.WHITE);
                break;
            case R.id.from_date:
                showDatePicker(false);

                break;
            case R.id.to_date:
                showDatePicker(true);
                break;
        }
    }


    /**
     * Puts all four type buttons back to the unselected drawable and text colour. It does not
     * change test_type.
     */
    private void resetButtons() {
        all.setBackgroundResource(R.drawable.analysis_option_selected);
        generated.setBackgroundResource(R.drawable.analysis_option_selected);
        normal.setBackgroundResource(R.drawable.analysis_option_selected);
        remedial.setBackgroundResource(R.drawable.analysis_option_selected);


        all.setTextColor(Color.parseColor("#0086c5"));
        generated.setTextColor(Color.parseColor("#0086c5"));
        normal.setTextColor(Color.parseColor("#0086c5"));
        remedial.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * Each call builds a new DatePicker inside a new AlertDialog. is_todate decides whether the
     * chosen date goes to to_date or to from_date.
     */
    public void showDatePicker(boolean is_todate) {


        dPicker = new DatePicker(TestHistoryFilter.this);
        dialog = new AlertDialog.Builder(TestHistoryFilter.this).create();
        dialog.setView(dPicker);
        // On Honeycomb and later the picker is limited to dates from the fixed lower bound up to
        // the current date, and the calendar view is hidden.
        if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB) {
            dPicker.setCalendarViewShown(false);
            dPicker.setMinDate(CommonUtilities.convertDate("2005-01-01"));
            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", (dialog, which) -> {
            // getMonth is zero-based, so 1 is added, and single digits get a leading zero. For
            // example, month index 4 becomes "5" and then "05", and day 7 becomes "07", which
            // gives yyyy-MM-dd text for SimpleDateFormat.
            String month = dPicker.getMonth() + 1 + "";
            if (month.length() != 2) {
                month = "0" + month;
            }
            String selday = dPicker.getDayOfMonth() + "";
            if (selday.length() != 2) {
                selday = "0" + selday;
            }
            String selectedDate = dPicker.getYear() + "-" + month + "-" + selday;
            dialog.dismiss();
            // A second check against the current date covers the case where the picker's max date
            // was not applied.
            if (CommonUtilities.convertDate(selectedDate) > CommonUtilities.getCurrDate()) {
                CommonUtilities.showDialog(TestHistoryFilter.this, "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());

            } else {
                CommonUtilities._Log(logs.e, "Date dialog",selectedDate);
                Date date=null;
                if (is_todate) {
                    to_date = selectedDate;
                    CommonUtilities._Log(logs.e, "todate", "date= "+to_date);
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                    try {
                        date=sdf.parse(to_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The day of the week is worked out only for the log line; the stored and
                    // shown value is the padded yyyy-MM-dd string.
                    Calendar c  =  Calendar.getInstance();
                    // requireNonNull throws if parsing failed. The string was just built in
                    // yyyy-MM-dd form, so parse gets the pattern it expects.
                    c.setTime(Objects.requireNonNull(date));
                    int dow = c.get(Calendar.DAY_OF_WEEK);
                    CommonUtilities._Log(logs.e, "day of week", "day = "+dow +" day = "+getDay(dow));
                    to_date_txt.setText(to_date);

                } else {
                    // Setting from_date here, without to_date, makes the apply check ask for the
                    // end date.
                    from_date = selectedDate;
                    CommonUtilities._Log(logs.e, "fromdate", "date= "+from_date);
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                    try {
                        date=sdf.parse(from_date);
                        CommonUtilities._Log(logs.e, "date", "date= "+date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar c  =  Calendar.getInstance();
                    c.setTime(Objects.requireNonNull(date));
                    int dow = c.get(Calendar.DAY_OF_WEEK);
                    CommonUtilities._Log(logs.e, "day of week", "day = "+dow +" day = "+getDay(dow));

                    from_date_txt.setText(from_date);
                }

            }
        });
        dialog.show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The spinner reports through onItemSelected. This handler only clears the category id and
        // hides the keyboard.
        selected_cat_id = "";
        CommonUtilities.hideKeyboard(this);
    }

    /**
     * get the response from server as per the webserviceid...
     *
     * @param result The result...
     * @param type   The CommonUtilities.SERVICE_TYPE...
     * @param isSuccessful The success flag...
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isSuccessful) {
        // The loading dialog is hidden before the type is checked, so it closes for any reply.
        CommonUtilities.hideLoading(customProcessing);
        if (type == CommonUtilities.SERVICE_TYPE.OPEN_TESTS) {
            parent.setVisibility(View.VISIBLE);
            try {
                JSONObject resp = new JSONObject(result);
                if (resp.getInt("success") == 1) {
                    JSONArray jsonArray = resp.getJSONArray("courses");
                    // The arrays get one extra slot for the leading "All" entry. For example, 3
                    // courses give 4 entries: index 0 is "All", and JSON items 0 to 2 go to
                    // indexes 1 to 3, which is why the loop reads item i - 1.
                    course_name = new String[jsonArray.length() + 1];
                    course_id = new String[jsonArray.length() + 1];
                    course_id[0] = "";
                    course_name[0] = "All";
                    for (int i = 1; i < jsonArray.length() + 1; i++) {
                        JSONObject category = jsonArray.getJSONObject(i - 1);
                        course_id[i] = category.getString("course_id");
                        course_name[i] = category.getString("course_name");
                    }
                    // The adapter is set before setData, so that setSelection(selected_cat_pos)
                    // refers to an entry that already exists.
                    setSpinnerAdapter();
                    setData();
                } else {
                    // When success is not 1, the server's message is shown and the screen closes
                    // once that dialog is dismissed.
                    showError("", resp.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showError("", "Something went wrong. Please try later");
                CommonUtilities.sendErrorReport(this, type, result, e);
            } catch (Exception e) {
                showError("", "Something went wrong. Please try later");
                e.printStackTrace();
            }


        }
    }

    private void setSpinnerAdapter() {
        // course_name gives the labels; course_id stays aligned by position and is read in
        // onItemSelected.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, course_name);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // The listener is attached so that any selection, including the one restored in setData,
        // updates selected_cat_id and selected_cat_pos.
        category.setOnItemSelectedListener(this);
        category.setAdapter(dataAdapter);


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into course_id, so position 0 gives "" and means all
        // categories.
        selected_cat_id = course_id[position];
        selected_cat_pos = position;
        CommonUtilities._Log(logs.e, "onItemSelected", "selected_cat_id=" + selected_cat_id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Every error shown here ends the activity when its button is tapped, and it returns no
     * result, so the caller's filter stays as it was.
     */
    public void showError(String result, String message) {
        CommonUtilities.showDialog(this, result, message, v -> {
                    CommonUtilities.hideDialog();
                    finish();
                }
                , null, 0, "", "", 0);
    }

    /**
     * Maps Calendar day constants to English names and returns "" for any other value. It is used
     * only in log output.
     */
    private String getDay(int dow) {
        switch (dow) {
            case Calendar.MONDAY:
                return "Monday";
            case Calendar.TUESDAY:
                return "Tuesday";
            case Calendar.WEDNESDAY:
                return "Wednesday";
            case Calendar.THURSDAY:
                return "Thursday";
            case Calendar.FRIDAY:
                return "Friday";
            case Calendar.SATURDAY:
                return "Saturday";
            case Calendar.SUNDAY:
                return "Sunday";
            default:
                return "";
        }
    }

}
