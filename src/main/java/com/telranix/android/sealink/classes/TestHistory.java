/*
 * Runs a test-history screen: a one-page ViewPager2 holding a history fragment, plus a filter
 * dialog for category, sub-category, test type and date range. Tapping the filter menu item calls
 * getCatList, which reuses the cached category JSON or fetches it. The fetch answers through
 * getWebResponse. Either path ends in setCategoryResult, which parses the courses and then opens
 * and fills the dialog. Spinner callbacks and button clicks keep the chosen filter in fields that
 * outlive each dialog. Apply validates the dates and calls getTestHistory, which packs those
 * fields into form parameters for the page fragment. The static categoryResult and tab_no are
 * shared with any other code reading this class.
 */
package com.telranix.android.sealink.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.fragments.test_history.TestHistoryFragmentZero;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CommonUtilities.SERVICE_TYPE;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.ParseException;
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

/**
 * The activity itself receives dialog button clicks, web-service results and spinner selections,
 * so each handler switches on the view or service type to tell its sources apart.
 */
public class TestHistory extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, AdapterView.OnItemSelectedListener{

    private Dialog customProcessing;
    Button all,generated,normal,remedial,challengeZone,apply,cancel;
    private TabLayout tabLayout;
    /**
     * Raw category response kept after a successful parse, so later filter openings skip the
     * network; cleared to empty whenever parsing fails so the next opening fetches again.
     */
    public static String categoryResult = "";
    TextView from_date_txt,to_date_txt;

    AlertDialog dialog;
    DatePicker dPicker;
    Spinner category, sub_category;

    AlertDialog filterDialog;
    String course_det;
    /**
     * Spinner positions survive between dialog openings and are restored by setData and
     * setSpinner2Adapter.
     */
    int selected_cat_pos=0;
    int selected_sub_cat_pos=0;
    /**
     * Test type code sent to the server, set by the type buttons in onClick: 0 all, 1 normal, 2
     * remedial, 3 generated, 4 challenge zone.
     */
    int test_type=0;
    int current_page = 1;

    /**
     * Ids posted as category_id and sub_cat_id; empty until a spinner selection fills them.
     */
    String selected_cat_id="";
    String selected_sub_cat_id="";

    /**
     * Dates as yyyy-MM-dd text from the picker; empty means not chosen, and apply requires both or
     * neither.
     */
    String to_date="";
    String from_date="";

    /**
     * Parallel arrays indexed by category spinner position; each course_detail entry is that
     * course's sub-category JSON array kept as text and parsed again on selection.
     */
    String[] course_name;
    String[] course_id;
    String[] course_detail;

    /**
     * Parallel arrays for the sub-category spinner, rebuilt each time a category is selected.
     */
    String[] course_sub_name;
    String[] course_sub_id;

    RelativeLayout parentDialog;

    /**
     * Instance handed to the pager adapter; getTestHistory may swap it for the fragment the
     * fragment manager actually holds.
     */
    TestHistoryFragmentZero testHistoryFragmentZero = new TestHistoryFragmentZero();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history);

        // One loading dialog reused by every request and hidden in getWebResponse.
        customProcessing = new Dialog(this);

        Toolbar actionbar = findViewById(R.id.common_header);
        setSupportActionBar(actionbar);
        // The inflated header becomes the action bar's custom view, and its name field carries the
        // screen title.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(viewGroup);
        TextView name = viewGroup.findViewById(R.id.name);
        name.setText("Test History");

        ViewPager2 viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The tab strip stays hidden because the pager has a single page; the mediator still gives
        // that page its label.
        tabLayout.setVisibility(View.GONE);
        setupViewPager(viewPager);
        // The mediator asks for a label per position; only position 0 exists, so only it is named.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
        {
            switch (position)
            {
                case 0:
                    tab.setText("OBJECTIVE");
                    break;
            }
        }).attach();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_filter, menu);
        return true;
    }

    // eventhandler for Option Menu Item
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The filter item starts the category load, which opens the dialog when data is ready;
        // home acts as back.
        if (item.getItemId() == R.id.action_filter)
        {
            getCatList();
        }
        else if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void getCatList()
    {
        // A cached response is parsed directly, with no loader and no network check.
        if (!TextUtils.isEmpty(categoryResult))
        {
            setCategoryResult(categoryResult, SERVICE_TYPE.OPEN_TESTS);
        }
        else
        {
            // With no connection, the user gets a snackbar anchored on the tab layout and no
            // dialog opens.
            if (NetworkStatus.getInstance(this).isConnectedToInternet())
            {
                FormBody.Builder paramBuilder = new FormBody.Builder();
                paramBuilder.add("action", "get_test_categories");
                paramBuilder.add("show_sub_cat", "1");
                paramBuilder.add("client_id", SharedPrefManager.getPrefVal(this, "client_id"));
                paramBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                // Passing this activity as the listener routes the reply to getWebResponse tagged
                // OPEN_TESTS.
                CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", paramBuilder, SERVICE_TYPE.OPEN_TESTS, this);
                // The loader is shown before execute, so getWebResponse can always hide it.
                CommonUtilities.showLoading(customProcessing, this, callAddr, "Loading..", false, false);
                callAddr.execute(new String[0]);
            }
            else
            {
                CommonUtilities.showSnack(tabLayout, "Please check your internet connection.");
            }
        }
    }

    /**
     * Parses the category response and, when success is 1, builds the course arrays and opens the
     * filter dialog. Any other success value shows the server message through showError, which
     * closes the screen. A parse or runtime failure clears the cache and shows a generic error.
     */
    private void setCategoryResult(String result, SERVICE_TYPE serviceType)
    {
        try
        {
            JSONObject object = new JSONObject(result);
            if (object.getInt("success") == 1)
            {
                // The response is cached only after the success check passes, so a failure reply
                // is never reused.
                categoryResult = result;
                JSONArray courseArray = object.getJSONArray("courses");
                course_name = new String[courseArray.length()];
                course_id = new String[courseArray.length()];
                course_detail = new String[courseArray.length()];
                for (int i = 0; i < courseArray.length(); i++)
                {
                    JSONObject courseObj = courseArray.getJSONObject(i);
                    course_id[i] = courseObj.getString("course_id");
                    course_name[i] = courseObj.getString("course_name");
                    // Sub-categories are stored as raw JSON text per course, deferring their
                    // parsing to setCourseArray when that course is picked.
                    JSONArray detailArray = courseObj.getJSONArray("course_detail");
                    course_detail[i] = detailArray.toString();
                }

                // Order matters: showFilterDialog binds the spinner and button fields that
                // setSpinnerAdapter and setData use right after.
                showFilterDialog();
                setSpinnerAdapter();
                setData();
            }
            else
            {
                showError("", object.getString("message"));
            }
        }catch (JSONException e)
        {
            // Clearing the cache here keeps a malformed response from being parsed again on the
            // next filter tap.
            categoryResult = "";
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "err", "e=" + e);
            showError("", "Something went wrong. Please try later");
            // Only JSON failures send an error report, and the report includes the raw response
            // text.
            CommonUtilities.sendErrorReport(this, serviceType, result, e);
        }
        catch (Exception e)
        {
            categoryResult = "";
            CommonUtilities._Log(CommonUtilities.logs.e, "err", "e=" + e);
            showError("", "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    public void showFilterDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Each call inflates a fresh layout and rebinds every view field, so the fields always
        // point at the newest dialog's views.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.test_history_filter_dialog, null);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The minimum size is 90 percent of the visible window frame; for example, a 1000 by 2000
        // pixel frame gives at least 900 by 1800.
        dialogView.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
        dialogView.setMinimumHeight((int)(displayRectangle.height() * 0.9f));

        category = dialogView.findViewById(R.id.category);
        sub_category = dialogView.findViewById(R.id.category2);

        from_date_txt = dialogView.findViewById(R.id.from_date);
        to_date_txt = dialogView.findViewById(R.id.to_date);

        all = dialogView.findViewById(R.id.all);
        normal = dialogView.findViewById(R.id.normal);
        generated = dialogView.findViewById(R.id.generated);
        remedial = dialogView.findViewById(R.id.remedial);
        challengeZone = dialogView.findViewById(R.id.challenge_zone);

        apply = dialogView.findViewById(R.id.apply);
        cancel = dialogView.findViewById(R.id.cancel);

        parentDialog = dialogView.findViewById(R.id.parent);

        // Not cancelable, so the dialog closes only through the apply or cancel buttons in
        // onClick.
        dialog.setCancelable(false);
        dialog.setView(dialogView);
        filterDialog = dialog.create();
        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        all.setOnClickListener(this);
        normal.setOnClickListener(this);
        generated.setOnClickListener(this);
        remedial.setOnClickListener(this);
        challengeZone.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);
        try
        {
            // The show call is wrapped so an exception while showing the dialog is only printed.
            if (filterDialog != null && !filterDialog.isShowing())
            {
                filterDialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setSpinnerAdapter()
    {
        // Category names from setCategoryResult fill the first spinner; selecting one drives the
        // sub-category spinner through onItemSelected.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, course_name);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        category.setOnItemSelectedListener(this);
        category.setAdapter(adapter);
    }

    public void setData()
    {
        // Replays the stored type through performClick so the button highlight and test_type match
        // the previous choice; 0 (all) skips the switch, and the default branch is reached only
        // for codes above 4.
        if (test_type > 0)
        {
            switch (test_type)
            {
                case 1:
                    normal.performClick();
                    break;
                case 2:
                    remedial.performClick();
                    break;
                case 3:
                    generated.performClick();
                    break;
                case 4:
                    challengeZone.performClick();
                    break;
                default:
                    all.performClick();
                    break;
            }
        }
        // Position 0 is the spinner's starting selection, so only a later position needs setting.
        if (selected_cat_pos > 0)
        {
            category.setSelection(selected_cat_pos);
        }
        // Stored dates are put back into the new dialog's text views; empty ones keep the layout's
        // own text.
        if (!TextUtils.isEmpty(from_date))
        {
            from_date_txt.setText(from_date);
        }
        if (!TextUtils.isEmpty(to_date))
        {
            to_date_txt.setText(to_date);
        }
    }

    public void showDatePicker(boolean isToDate)
    {
        dPicker = new DatePicker(this);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dPicker);
        // The picker is limited to dates from 2005-01-01 up to the current date, and its calendar
        // view is turned off in favour of the spinner-style fields.
        if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB)
        {

            dPicker.setCalendarViewShown(false);

            // The lower bound is the literal 2005-01-01, passed through convertDate to get the
            // long value setMinDate takes.
            dPicker.setMinDate(CommonUtilities.convertDate("2005-01-01"));

            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", (dialog1, which) ->
        {
            // DatePicker months start at 0, hence the +1; single digits are zero-padded, so month
            // index 2 and day 5 become "03" and "05".
            String month = "" + (dPicker.getMonth() + 1);
            if (month.length() != 2)
            {
                month = "0" + month;
            }
            String day = "" + dPicker.getDayOfMonth();
            if (day.length() != 2)
            {
                day = "0" + day;
            }

            // The built string has the same yyyy-MM-dd layout that the apply check in onClick
            // parses.
            String date = "" + dPicker.getYear() + "-" + month + "-" + day;
            dialog1.dismiss();
            long dt = CommonUtilities.convertDate(date);
            // The picker already caps the maximum date, but the chosen value is checked again. A
            // later date only shows a message and stores nothing.
            if (dt > CommonUtilities.getCurrDate())
            {
                CommonUtilities.showDialog(TestHistory.this, "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                return;
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", date);

            if (isToDate)
            {
                to_date = date;
                CommonUtilities._Log(CommonUtilities.logs.e, "todate", "date= " + to_date);

                String myFormat1 = "yyyy-MM-dd";
                SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.ENGLISH);

                // The parsed date and day of week only feed the log lines; the stored value is the
                // date string itself.
                Date date1 = null;
                try {
                    date1 = sdf1.parse(to_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //Days of a week
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(Objects.requireNonNull(date1));
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the range getDay
                // maps to names.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + dayOfWeek + " day = " + getDay(dayOfWeek));
                
                // The text view shows the same yyyy-MM-dd string that is posted as to_date.
                to_date_txt.setText(to_date);
            }
            else
            {
                from_date = date;
                CommonUtilities._Log(CommonUtilities.logs.e, "fromdate", "date= " + from_date);

                String myFormat1 = "yyyy-MM-dd";
                SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.ENGLISH);

                Date date1 = null;
                try {
                    date1 = sdf1.parse(from_date);
                    CommonUtilities._Log(CommonUtilities.logs.e, "date", "date= " + date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //Days of a week
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(Objects.requireNonNull(date1));
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + dayOfWeek + " day = " + getDay(dayOfWeek));
                
                from_date_txt.setText(from_date);
            }
        });
        dialog.show();
    }

    /**
     * Converting int day to String day
     */
    private String getDay(int day)
    {
        // Any value outside the seven Calendar constants falls through the switch and returns the
        // empty string.
        String dayOfWeek = "";
        switch(day) {

            case Calendar.SUNDAY:
                dayOfWeek = "Sunday";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "Monday";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "Friday";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "Saturday";
                break;
        }
        return dayOfWeek;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int pos, long l)
    {
        Spinner sp = (Spinner) spinner;

        // One listener serves both spinners, told apart by view id.
        if (sp.getId() == R.id.category)
        {
            selected_cat_id = course_id[pos];
            course_det = course_detail[pos];

            // Choosing a different category drops the old sub-category choice. Re-selecting the
            // same position, as setData does when restoring, keeps it. For example, stored
            // category 2 with sub 3 stays at sub 3 when category 2 is restored, but picking
            // category 1 resets sub to 0 and an empty id.
            if (selected_cat_pos != pos)
            {
                selected_sub_cat_pos = 0;
                selected_sub_cat_id = "";
            }

            selected_cat_pos = pos;

            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected1", "selected_cat_id=" + selected_cat_id + " course_det=" + course_det);
            // The sub-category spinner is disabled while the first category entry is selected.
            sub_category.setEnabled(pos != 0);
            setCourseArray(course_det);
        }
        else if (sp.getId() == R.id.category2)
        {
            // Indexes the arrays built by setCourseArray for the current category, so they must
            // already exist when this spinner reports a selection.
            selected_sub_cat_id = course_sub_id[pos];
            selected_sub_cat_pos = pos;
            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected2", "selected_sub_cat_id=" + selected_sub_cat_id + " selected_sub_cat_pos=" + selected_sub_cat_pos);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    private void setCourseArray(String course_detail)
    {
        try
        {
            // Parses the stored text of one course's sub-category array into the parallel id and
            // name arrays. If parsing fails the error is only printed and the spinner keeps its
            // previous adapter.
            JSONArray sub_array = new JSONArray(course_detail);

            course_sub_id = new String[sub_array.length()];
            course_sub_name = new String[sub_array.length()];
            for (int i = 0; i < sub_array.length(); i++)
            {
                JSONObject sub_object = sub_array.getJSONObject(i);

                course_sub_id[i] = sub_object.getString("course_sub_id");
                course_sub_name[i] = sub_object.getString("course_sub_name");
            }
            setSpinner2Adapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSpinner2Adapter()
    {
        // The spinner is refilled for each category, then moved to selected_sub_cat_pos. That
        // position is already 0 when the category changed, or the restored position when it did
        // not.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, course_sub_name);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        sub_category.setOnItemSelectedListener(this);
        sub_category.setAdapter(adapter);
        // The restored position must be within the new array's length for the selection to land on
        // a real entry.
        sub_category.setSelection(selected_sub_cat_pos);
    }

    public void showError(String title, String message)
    {
        // The dialog's action hides it and finishes the activity, so any error shown here also
        // leaves the screen.
        CommonUtilities.showDialog(this, title, message, view ->
        {
            CommonUtilities.hideDialog();
            finish();
        }, null, 0, "", "", 0);
    }

    /**
     * Puts every type button back in the unselected style; each type branch in onClick calls this
     * first, then highlights its own button, so only one stays highlighted.
     */
    private void resetButtons()
    {
        all.setBackgroundResource(R.drawable.analysis_option_selected);
        generated.setBackgroundResource(R.drawable.analysis_option_selected);
        normal.setBackgroundResource(R.drawable.analysis_option_selected);
        remedial.setBackgroundResource(R.drawable.analysis_option_selected);
        challengeZone.setBackgroundResource(R.drawable.analysis_option_selected);

        all.setTextColor(Color.parseColor("#0086c5"));
        generated.setTextColor(Color.parseColor("#0086c5"));
        normal.setTextColor(Color.parseColor("#0086c5"));
        remedial.setTextColor(Color.parseColor("#0086c5"));
        challengeZone.setTextColor(Color.parseColor("#0086c5"));

    }

    @Override
    public void getWebResponse(String result, SERVICE_TYPE serviceType, boolean isSuccess)
    {
        // The loader is hidden before the service type is checked, so it closes for any reply.
        CommonUtilities.hideLoading(customProcessing);
        if (serviceType == SERVICE_TYPE.OPEN_TESTS)
        {
            CommonUtilities.hideLoading(customProcessing);
            // An empty reply only shows a toast; the dialog is not opened and the cache is not
            // touched.
            if (!result.isEmpty())
            {
                setCategoryResult(result, SERVICE_TYPE.OPEN_TESTS);
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.no_network:
                if (NetworkStatus.getInstance(this).isConnectedToInternet())
                {
                    getTestHistory();
                }
                else
                {
                    CommonUtilities.showSnack(tabLayout, getString(R.string.error_connectivity_details));
                }
                break;
            // From and to labels open the same picker, with the flag choosing which field the
            // result is stored in.
            case R.id.from_date:
                showDatePicker(false);
                break;

            case R.id.to_date:
                showDatePicker(true);
                break;

            // Each type button stores its code in test_type and restyles the buttons; the code
            // takes effect only when apply calls getTestHistory.
            case R.id.all:
                resetButtons();
                test_type = 0;
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;

            case R.id.generated:
                resetButtons();
                test_type = 3;
                generated.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generated.setTextColor(Color.WHITE);
                break;
            case R.id.normal:
                resetButtons();
                test_type = 1;
                normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normal.setTextColor(Color.WHITE);
                break;

            case R.id.remedial:
                resetButtons();
                test_type = 2;
                remedial.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedial.setTextColor(Color.WHITE);
                break;
            case R.id.challenge_zone:
                resetButtons();
                test_type = 4;
                challengeZone.setBackgroundResource(R.drawable.pack_selected_btn_states);
                challengeZone.setTextColor(Color.WHITE);
                break;
            case R.id.apply:

                CommonUtilities._Log(CommonUtilities.logs.e, "dates", "from= " + from_date + " to= " + to_date);

                // A start date without an end date, or an end date without a start date, is
                // rejected. Both empty passes, meaning no date filter.
                if (!from_date.equals("") && to_date.equals(""))
                {
                    CommonUtilities.showToast(this, "Please select End date");
                    return;
                }
                else if (from_date.equals("") && !to_date.equals(""))
                {
                    CommonUtilities.showToast(this, "Please select Start date");
                    return;
                }

                // With both dates empty, parsing "" throws, the exception is caught, and the null
                // dates skip the order check below.
                Date date1 = null;
                Date date2 = null;
                try
                {
                    String myFormat1 = "yyyy-MM-dd";
                    SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.ENGLISH);

                    date1 = sdf1.parse(from_date);
                    date2 = sdf1.parse(to_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The end date must not come before the start date; for example, from 03-10 and to
                // 03-05 of the same year compare greater than zero and are rejected.
                if (date1 != null && date2 != null && date1.compareTo(date2) > 0)
                {
                    CommonUtilities.showToast(this, "Can't select End date less than Start date.");
                    return;
                }

                if (filterDialog != null && filterDialog.isShowing())
                {
                    filterDialog.dismiss();
                }

                // A new filter restarts paging at page 1 before the request is built.
                current_page = 1;
                getTestHistory();

                break;

            case R.id.cancel:
                // Cancel restores the "all" highlight and closes the dialog without sending a
                // request.
                resetButtons();
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                if (filterDialog != null && filterDialog.isShowing())
                {
                    filterDialog.dismiss();
                }
                break;
        }
    }

    /**
     * getting test history
     */
    public void getTestHistory()
    {
        // Builds the history request from the current filter fields; empty ids and dates are sent
        // as empty strings. The request itself is left to the fragment's add method.
        FormBody.Builder paramBuilder = new FormBody.Builder();
        paramBuilder.add("action", "test_history");
        paramBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        paramBuilder.add("user_type", SharedPrefManager.getIntPrefVal(this, "user_type") + "");
        paramBuilder.add("category_id", selected_cat_id);
        paramBuilder.add("sub_cat_id", selected_sub_cat_id);
        paramBuilder.add("test_type", test_type + "");
        paramBuilder.add("from_date", from_date);
        paramBuilder.add("to_date", to_date);

        // Only page 0 exists, so parameters are delivered only when tab_no is 0.
        if (tab_no == 0)
        {
            // FragmentStateAdapter tags its fragments "f" plus the item id, so "f0" finds the live
            // page fragment. When it exists, the field is updated to it so the parameters reach
            // the fragment actually on screen.
            Fragment shown = getSupportFragmentManager().findFragmentByTag("f0");
            if (shown instanceof TestHistoryFragmentZero)
            {
                testHistoryFragmentZero = (TestHistoryFragmentZero) shown;
            }
            testHistoryFragmentZero.add(paramBuilder);
        }
    }

    private void setupViewPager(ViewPager2 viewPager)
    {
        // The adapter gets the activity's lifecycle and fragment manager, and the single history
        // fragment becomes page 0.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        adapter.addFragment(testHistoryFragmentZero);
        viewPager.setAdapter(adapter);

        // Page changes update the static tab_no that getTestHistory checks.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                tab_no = position;
            }
        });
    }

    /**
     * Current page index, written by both the page callback and the adapter's createFragment.
     */
    public static int tab_no = 0;

    /**
     * Serves fragments from a list filled through addFragment, with the page count equal to the
     * list size. Fragments must be added before the adapter is attached to the pager.
     */
    static class ViewPagerAdapter extends FragmentStateAdapter
    {

        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Creating a page also overwrites the static tab_no with that position, so the value
            // reflects the last page created as well as the last page selected.
            tab_no = position;
            return mFragmentList.get(tab_no);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }
    }
}
