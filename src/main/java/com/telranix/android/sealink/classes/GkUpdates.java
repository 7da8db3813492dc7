/*
 * Shows a one-day list of GK update stories, grouped by category, fetched from a web service by
 * date. loadData posts the date in yyyy-MM-dd form, records it in datedata and selected_date, and
 * sets the arrow buttons and the date label. getWebResponse then flattens the JSON into
 * arrgkhandler, with one header entry for each category followed by that category's stories, and
 * hands the list to a fresh adapter. The next and previous arrows and the date picker all go
 * through loadData. When a date returns no stories, the response handler steps back one day on its
 * own until it reaches the lower-bound date.
 */
package com.telranix.android.sealink.classes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.GkUpdateAdapter;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.customViews.DividerItemDecoration;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.GKUpdateCategoryHeader;
import com.telranix.android.sealink.models.GkUpdatesHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GkUpdates extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, GkUpdateAdapter.ClickListener {
    RecyclerView gk_list;
    View list;
    TextView date_txt;
    GkUpdateAdapter adapter;
    /**
     * A flat list that mixes header entries (only the header object set) with story entries. It is
     * cleared on every parsed response and rebuilt on success. Its size being zero decides whether
     * sendRequest loads anything and whether being offline shows the full no-network image.
     */
    List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
    private Dialog customProcessing;
    ImageView no_network;
    LinearLayout parent;
      TextView no_item_text;
    RelativeLayout exam_alert_footer;
    private int count = 0;
    ImageButton next, back;
    Boolean first_cal = true;
    /**
     * Date of the last request in yyyy-MM-dd form, written by loadData and the picker and read by
     * the arrow handlers.
     */
    String selected_date;
    TextView current_date;
    /**
     * Shared by both arrow handlers, which first reset it from selected_date and then shift it by
     * one day.
     */
    Calendar calendar;
    CustomTextviews no_item;
    DatePicker dPicker;
    CallAddr service_gkupdate;
    /**
     * Date of the latest request, read by getWebResponse and getYesterdayDateString to work out
     * the day before.
     */
    String datedata;

    /**
     * Binds the views, sets the date label to today's date in month-abbreviation, day, year form,
     * hides the footer and loading views, and then loads today's stories through sendRequest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list);
        customProcessing = new Dialog(this);
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        parent = (LinearLayout) findViewById(R.id.parent);
        date_txt=(TextView)findViewById(R.id.date_txt);
        date_txt.setOnClickListener(this);
        String currentDate = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
        date_txt.setText("Date : " + currentDate);
        list = findViewById(R.id.gk_list);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        next = (ImageButton) findViewById(R.id.next_date);
        back = (ImageButton) findViewById(R.id.prev_date);
        current_date = (TextView) findViewById(R.id.current_date);
        CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        calendar.add(Calendar.DATE, 0);
        exam_alert_footer=(RelativeLayout)findViewById(R.id.exam_alert_footer);
        exam_alert_footer.setVisibility(View.GONE);
        no_item_text=(TextView)findViewById(R.id.no_item_text_new);
        list.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        gk_list = (RecyclerView) list.findViewById(R.id.common_list);
        no_item = (CustomTextviews) list.findViewById(R.id.no_item_text);
        no_item.setVisibility(View.GONE);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        current_date.setOnClickListener(this);
        sendRequest();
    }

    @Override
    protected void onResume(){
        super.onResume();
          }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Requests today's date only while the list is empty, so the no-network retry does nothing
     * once stories are on screen.
     */
    public void sendRequest(){

        if(arrgkhandler.size() == 0){

            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            first_cal = true;
            loadData(date);
        }
    }
    /**
     * Parses datedata and subtracts one day; Calendar.add rolls across months and years, so the
     * first of a month gives the last day of the month before. If parsing fails, the stack trace
     * is printed and cal keeps the current time, so the result is the day before today.
     */
    private String getYesterdayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(Objects.requireNonNull(dateFormat.parse(datedata)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
       cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }
    /**
     * Hides the loading dialog, then takes one of three branches: offline with a result not from
     * the server, an empty result, or a GK_UPDATES payload to parse.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean from_server) {
        CommonUtilities.hideLoading(customProcessing);
        parent.setVisibility(View.VISIBLE);
        // With nothing listed, the full no-network image is shown; with stories already listed
        // they stay visible, and CommonUtilities.noNetwork is shown on the parent instead.
        if(!from_server && !CommonUtilities._isNetworkAvailable(this)) {
            if(arrgkhandler.size() == 0){
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            }else{
                CommonUtilities.noNetwork(parent);
            }
        } else if (result.isEmpty()) {
            // Stale stories are hidden only if some exist, so the error text is not shown beside
            // old content.
            if(arrgkhandler.size() > 0){
                gk_list.setVisibility(View.GONE);
            }
            no_item_text.setText("Something went wrong. Please try later");
            no_item_text.setVisibility(View.VISIBLE);
        } else{
            if (service_type == CommonUtilities.SERVICE_TYPE.GK_UPDATES) {
                try {
                    JSONObject parentObj = new JSONObject(result);
                    // Cleared before the success code is read, so a failed or empty response also
                    // drops the previous day's entries.
                    arrgkhandler.clear();
                    int code = parentObj.getInt("success");
                    if(code == 0) {
                        // No stories for this date: step back one more day
                        if (CommonUtilities.convertDate(datedata) > CommonUtilities.convertDate("2014-10-25"))
                            loadData(getYesterdayDateString());

                        // The server message may hold HTML; Html.fromHtml decodes it and the
                        // string concatenation turns it into plain text. The date label is hidden
                        // because no story date applies.
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText(""+ Html.fromHtml(parentObj.getString("message")));
                        date_txt.setVisibility(View.GONE);
                        arrgkhandler.clear();
                    } else {
                        count=0;
                        parent.setVisibility(View.VISIBLE);
                        date_txt.setVisibility(View.VISIBLE);
                        arrgkhandler.clear();
                        // Expects an array of categories, each with id, title and a nested
                        // gk_updates array of stories with id, title and date. For example, two
                        // categories with three and one stories give six entries: header, three
                        // stories, header, one story.
                        JSONArray mainarray = parentObj.getJSONArray("gk_updates");
                        for (int i = 0; i < mainarray.length(); i++) {
                            JSONObject mainobjarray = mainarray.getJSONObject(i);
                            GKUpdateCategoryHeader mainheader = new GKUpdateCategoryHeader();
                            mainheader.setId(mainobjarray.getString("id"));
                            mainheader.setTitle(mainobjarray.getString("title"));

                            GkUpdatesHandler genericObject = new GkUpdatesHandler();
                            genericObject.setHearderdataobject(mainheader);
                            arrgkhandler.add(genericObject);

                            JSONArray Subarray = mainobjarray.getJSONArray("gk_updates");
                            for (int j = 0; j < Subarray.length(); j++) {
                                JSONObject Subobjarray = Subarray.getJSONObject(j);
                                GkUpdatesHandler kgobjhandler = new GkUpdatesHandler();
                                // Each story also keeps its category title, which ItemClicked
                                // passes on as the "title" extra.
                                kgobjhandler.setHeadername(mainobjarray.getString("title"));
                                kgobjhandler.setId(Subobjarray.getString("id"));
                                kgobjhandler.setTitle(Subobjarray.getString("title"));
                                kgobjhandler.setDate(Subobjarray.getString("date"));
                                // Only the label update depends on j; the add below runs for every
                                // story. The label ends up showing the first story's date of the
                                // last category.
                                if(j==0)
                                    date_txt.setText("Date : "+Subobjarray.getString("date"));
                                    arrgkhandler.add(kgobjhandler);
                            }
                        }
                        try {
                            // A new adapter in mode 1 is built on each success, and its clicks
                            // come back through ItemClicked.
                            adapter = new GkUpdateAdapter(this, arrgkhandler, 1);
                            adapter.setClickListener(this);
                            gk_list.setAdapter(adapter);
                            gk_list.setVisibility(View.VISIBLE);
                            no_item_text.setVisibility(View.GONE);
                            gk_list.setLayoutManager(new LinearLayoutManager(this));
                            gk_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "GK Updates=", e.toString());
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A malformed payload hides the whole content area, shows a generic message
                    // and sends an error report with the raw result.
                    parent.setVisibility(View.GONE);
                    no_item_text.setText("Something went wrong. Please try later");
                    no_item_text.setVisibility(View.VISIBLE);
                    CommonUtilities.sendErrorReport(this,service_type, result, e);
                }
                catch (Exception e){
                    e.printStackTrace();
                    // Any other failure shows the same message as the JSON case but sends no error
                    // report.
                    parent.setVisibility(View.GONE);
                    no_item_text.setText("Something went wrong. Please try later");
                    no_item_text.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The date label and the current-date text both open the picker.
        switch (v.getId()){
            case R.id.date_txt:
            case R.id.current_date:
                showDatePicker();
                break;
            case R.id.next_date:
                // The calendar is reset from selected_date, moved one day forward and formatted
                // back. If parsing fails, the exception is swallowed and the calendar keeps its
                // last value. loadData then sets the arrow states, which disable next on today.
                SimpleDateFormat tonow  = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(Objects.requireNonNull(tonow.parse(selected_date)));
                } catch (Exception e) {
                }
                calendar.add(Calendar.DATE,1);
                selected_date = tonow.format(calendar.getTime());
                try {
                    Date newDate1 = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
                    String to_current_sd = new SimpleDateFormat("MMM dd, yyyy").format(Objects.requireNonNull(newDate1));
                    current_date.setText(to_current_sd);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(selected_date);
                break;
            case R.id.prev_date:
                // Mirrors the next-date case but moves one day back; loadData disables the back
                // arrow at the lower-bound date.
                SimpleDateFormat current  = new SimpleDateFormat("yyyy-MM-dd");
               try {
                    calendar.setTime(Objects.requireNonNull(current.parse(selected_date)));
                } catch (Exception e) {
                   e.printStackTrace();
                }
                calendar.add(Calendar.DATE,-1);
                selected_date = current.format(calendar.getTime());
                try {
                    Date newDate2 = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
                    String to_current_sd1 = new SimpleDateFormat("MMM dd, yyyy").format(Objects.requireNonNull(newDate2));
                    current_date.setText(to_current_sd1);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(selected_date);
                break;
            // Retries only through sendRequest, so it loads today's date, not the date last
            // selected.
            case R.id.no_network:
                sendRequest();
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed, which finishes with a slide animation. The
        // home action opens the dashboard with NEW_TASK and CLEAR_TOP, so activities above an
        // existing dashboard in the task are cleared.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    break;
            case R.id.action_home:
                Intent intent = new Intent(this,B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    break;

        }
        // The superclass is called for every item, handled or not, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * position indexes the flat list. Mode 1 expects a header entry and opens the date-wise screen
     * with function 2 and the category id. Mode 2 opens the story with its id, date and category
     * title. Any other mode does nothing.
     */
    @Override
    public void ItemClicked(View v, int position, int from) {
        if(from == 1){
            Intent intent = new Intent(GkUpdates.this, GkUpdatesDatewise.class);
            intent.putExtra("function", 2);
            intent.putExtra("headid",arrgkhandler.get(position).getHearderdataobject().getId());
            startActivity(intent);
        }else if(from == 2) {
            Intent intent = new Intent(GkUpdates.this, GkDailyPost.class);
            intent.putExtra("postId", arrgkhandler.get(position).getId());
            intent.putExtra("date", arrgkhandler.get(position).getDate());
            intent.putExtra("title", arrgkhandler.get(position).getHeadername());
            startActivity(intent);
        }
    }
    /**
     * The dialog opens on today's date, and its selectable range runs from the lower-bound date to
     * now.
     */
    public void showDatePicker() {
        dPicker = new DatePicker(this);
        DatePickerDialog date = new DatePickerDialog(this,
                (dPicker, selectedyear, selectedmonth, selectedday) -> {
                    // DatePicker months start at zero, so one is added to get the calendar month.
                    selectedmonth = (selectedmonth + 1);
                    String year1 = selectedyear+"";
                    String month = selectedmonth+"";
                    String day = selectedday+"";
                    // Pads to two digits so the string matches yyyy-MM-dd: month 2 becomes 3 and
                    // then "03", and day 7 becomes "07".
                    if(month.length() != 2)
                        month = 0+month;

                    if(day.length() != 2)
                        day = 0+day;

                    String pickedDate = year1+"-"+month+"-"+day;
                    // A second guard besides setMaxDate: a future date shows a dialog and returns,
                    // leaving selected_date unchanged.
                    if(CommonUtilities.convertDate(pickedDate) > CommonUtilities.getCurrDate()){
                        Date d = new Date();
                        CommonUtilities.showDialog(this,"","Please select a date less than or equal to "+ new SimpleDateFormat("MMM dd, yyyy").format(d));
                        return;
                    }
                    selected_date = pickedDate;
                    loadData(selected_date);
                }, Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        date.getDatePicker().setMinDate(CommonUtilities.convertDate("2014-10-25"));
        date.getDatePicker().setMaxDate(new Date().getTime());
        date.show();
    }
    /**
     * Builds the form body, records the date, sets the arrow states and the label, then sends the
     * request if online. Offline, it uses the same empty-list versus existing-list choice as
     * getWebResponse.
     */
    private void loadData(String date) {
        FormBody.Builder body = new FormBody.Builder();
        // Shown when loading starts, after being hidden in onCreate.
        exam_alert_footer.setVisibility(View.VISIBLE);

        body.add("action","dateWise");
        body.add("date",date);
        datedata=date;
        selected_date=date;
        // Disable the arrow at either end of the available date range
        if(CommonUtilities.convertDate(date) ==  CommonUtilities.convertDate("2014-10-25")) {
            back.setEnabled(false);
            next.setEnabled(true);
            back.setImageResource(R.drawable.gk_left_disabled);
            next.setImageResource(R.drawable.gk_right);
        }
        else if(CommonUtilities.convertDate(date) ==  CommonUtilities.convertDate(CommonUtilities.getCurrentDate())){
            back.setEnabled(true);
            next.setEnabled(false);
            back.setImageResource(R.drawable.gk_left);
            next.setImageResource(R.drawable.gk_right_disabled);
        }
        else {
            next.setEnabled(true);
            back.setEnabled(true);
            next.setImageResource(R.drawable.gk_right);
            back.setImageResource(R.drawable.gk_left);
        }
        try {
            // The picker and the arrows already display this label, but the automatic step-back
            // after an empty day does not, so it is also set here.
            Date newDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            String to_current_sd = new SimpleDateFormat("MMM dd, yyyy").format(newDate);
            current_date.setText(to_current_sd);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            // The request is posted to the gk-updates path under the domain from getDomainTwoUrl.
            // Its result comes back to getWebResponse with the GK_UPDATES type.
            service_gkupdate = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php", body, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            // The dialog is hidden before being shown, so a dialog left over from an earlier
            // request is reset rather than shown twice.
            CommonUtilities.hideLoading(customProcessing);
            CommonUtilities.showLoading(customProcessing,this,"Loading...",false);
            // The content and status views are hidden while loading; getWebResponse shows the
            // parent again.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            service_gkupdate.execute(new String[0]);
        }else {
            if (arrgkhandler.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            }else
                CommonUtilities.noNetwork(parent);
        }
    }
}
