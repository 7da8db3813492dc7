/*
 * Shows the general-knowledge stories for one date as pages that swipe vertically, lets the user
 * move one day back or forward or pick a date, and shares a single story. loadData posts the
 * chosen date to the server and records it in datedata and selected_date. The reply arrives later
 * in getWebResponse. That method either flattens the headings into arrgkhandler and installs a
 * fresh GKPagerAdapter or, during the first automatic load, keeps stepping back one day until
 * stories are found. Tapping share on a page calls getGkdailyPost, whose reply comes back through
 * the same getWebResponse under another service type and opens a share chooser.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.customViews.VerticalViewPager;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.GkUpdatesHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.vertical_pager_transforms.transforms.VerticalRotateDownTransformer;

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

/**
 * Acts as its own web-service listener and click listener, so every request and every tap routes
 * back into getWebResponse and onClick below.
 */
public class GkUpdatesNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    /**
     * Flattened stories of every heading for the date being shown. This is also the list instance
     * the pager adapter reads, so clearing it empties the adapter's data too until a new adapter
     * is set.
     */
    List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
    /**
     * Holds the most recent request, either a date load or a share lookup; each new request
     * replaces it.
     */
    CallAddr service_gkupdate;

    VerticalViewPager gk_list;

    CustomTextviews no_item;

    LinearLayout parent;

    ImageButton next;
    ImageButton back;

    TextView current_date;
    TextView date_txt;
    TextView no_item_text;
    DatePicker dPicker;

    ImageView no_network;

    /**
     * True while the screen is doing its automatic load, when an empty reply triggers a fallback
     * to an earlier day. It is set by sendRequest and cleared by the first reply that carries
     * stories.
     */
    Boolean first_cal = true;

    Calendar calendar;

    /**
     * Date last sent by loadData, in yyyy-MM-dd form; the empty-day fallback compares it with the
     * earliest allowed date.
     */
    String datedata;
    /**
     * Date the previous and next buttons step from; loadData and the date picker keep it equal to
     * the date last requested.
     */
    String selected_date;

    private String share_link;
    private String headId;

    private GKPagerAdapter mAdapter;

    /**
     * Number of days the empty-day fallback has stepped back from today. It is decremented before
     * each use and reset to 0 once stories arrive.
     */
    private int count = 0;

    RelativeLayout exam_alert_footer;

    /**
     * Loading dialog used by both kinds of request; it is shown before each request and hidden
     * when any reply arrives.
     */
    private Dialog customProcessing;

    View list;

    AlertDialog dialog;

    /**
     * Wires the toolbar, views and click listeners, then starts the first load.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list_new);

        customProcessing = new Dialog(this);

        calendar = Calendar.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Objects.requireNonNull(upArrow).setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("GK Updates - Top Stories");

        parent = (LinearLayout) findViewById(R.id.parent);

        date_txt = (TextView) findViewById(R.id.date_txt);
        date_txt.setOnClickListener(this);

        // Today's date serves as a placeholder until the first reply with stories overwrites it
        // with a story date.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
        String date = format.format(new Date());

        date_txt.setText("Date : " + date);

        list = findViewById(R.id.gk_list);
        gk_list = list.findViewById(R.id.viewpager);
        gk_list.setPageTransformer(true, new VerticalRotateDownTransformer());

        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        next = (ImageButton) findViewById(R.id.next_date);
        back = (ImageButton) findViewById(R.id.prev_date);

        current_date = (TextView) findViewById(R.id.current_date);
        CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        calendar.add(Calendar.DATE, 0);

        exam_alert_footer = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        exam_alert_footer.setVisibility(View.GONE);

        no_item_text = findViewById(R.id.no_item_text_new);

        list.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);

        no_item = list.findViewById(R.id.no_item_text);
        no_item.setVisibility(View.GONE);

        next.setOnClickListener(this);
        back.setOnClickListener(this);
        current_date.setOnClickListener(this);
        // The list is still empty here, so sendRequest requests today.
        sendRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the screen with a slide-out animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Loads today only when nothing is shown yet, and re-arms the empty-day fallback; with stories
     * already listed it does nothing. It also serves as the retry when the no-network image is
     * tapped.
     */
    public void sendRequest() {
        if (arrgkhandler.size() == 0) {
            first_cal = true;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date = format.format(new Date());
            loadData(date);
        }
    }

    // Each call steps one more day back from today
    private String getYesterdayDateString() {
        // The offset is counted from the real current day, not from datedata. With count at 0 the
        // first call yields yesterday, the next the day before, and so on, in yyyy-MM-dd form.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, --count);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Handles replies for both kinds of request. A failed call with no network shows the retry
     * image if nothing is listed yet, and otherwise calls noNetwork on the content area. An empty
     * body shows a generic error; any other body is parsed according to its service type.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean _status) {
        // Runs for every reply, so the loading dialog and the content area hidden by the request
        // are restored first.
        CommonUtilities.hideLoading(customProcessing);
        parent.setVisibility(View.VISIBLE);

        if (!(_status) && !CommonUtilities._isNetworkAvailable(this)) {

            if (arrgkhandler.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        } else {
            // The pager is hidden only when it has stories, leaving the error text in its place.
            if (response.isEmpty()) {
                if (arrgkhandler.size() > 0) {
                    gk_list.setVisibility(View.GONE);
                }
                no_item_text.setText("Something went wrong. Please try later");
                no_item_text.setVisibility(View.VISIBLE);
            } else {
                switch (service_type) {
                    case GK_UPDATES:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Cleared before success is checked, so both branches start from an
                            // empty list; the current adapter shares this list.
                            arrgkhandler.clear();
                            if (jsonObject.getInt("success") == 0) {
                                // Fallback for the automatic load: while first_cal holds and the
                                // requested date is later than the earliest allowed one, request
                                // one more day back and wait for that reply. For example, if today
                                // is empty it tries yesterday, then two days back. Once the
                                // earliest date is reached, the server message is shown instead.
                                if (first_cal && CommonUtilities.convertDate(datedata) > CommonUtilities.convertDate("2014-10-25")) {
                                    String yesterday = getYesterdayDateString();
                                    CommonUtilities._Log(CommonUtilities.logs.e, "getYesterdayDate", "success=0 " + yesterday);
                                    loadData(yesterday);
                                    return;
                                }
                                // No stories and no fallback left, so the server's message is
                                // shown without its HTML, and the date line and pager are hidden.
                                no_item_text.setVisibility(View.VISIBLE);
                                no_item_text.setText("" + Html.fromHtml(jsonObject.getString("message")));
                                date_txt.setVisibility(View.GONE);
                                gk_list.setVisibility(View.GONE);
                                arrgkhandler.clear();

                            } else {
                                // Stories were found, so the fallback is reset and later empty
                                // days show the message instead of stepping back.
                                count = 0;
                                first_cal = false;

                                parent.setVisibility(View.VISIBLE);
                                date_txt.setVisibility(View.VISIBLE);
                                arrgkhandler.clear();
                                // The reply nests a gk_updates array of stories inside each
                                // heading of the top-level gk_updates array. Every story becomes
                                // one pager page tagged with its heading's title, in reply order.
                                JSONArray headings = jsonObject.getJSONArray("gk_updates");
                                for (int k = 0; k < headings.length(); k++) {
                                    JSONObject heading = headings.getJSONObject(k);
                                    JSONArray stories = heading.getJSONArray("gk_updates");
                                    CommonUtilities._Log(CommonUtilities.logs.e, "GKUpdates=", " size=" + stories.length());
                                    for (int i = 0; i < stories.length(); i++) {
                                        JSONObject story = stories.getJSONObject(i);
                                        GkUpdatesHandler gk = new GkUpdatesHandler();
                                        gk.setHeadername(heading.getString("title"));
                                        gk.setId(story.getString("id"));
                                        gk.setTitle(story.getString("title"));
                                        gk.setDate(story.getString("date"));
                                        CommonUtilities._Log(CommonUtilities.logs.e, "GKUpdates=", "logo=" + story.getString("logo"));
                                        gk.setLogo(story.getString("logo"));

                                        // The date line is set from the first story of each
                                        // heading, so the last heading's first story decides the
                                        // text shown.
                                        if (i == 0) {
                                            date_txt.setText("Date : " + story.getString("date"));
                                        }

                                        arrgkhandler.add(gk);
                                    }
                                }
                                // A new adapter is built for every successful load rather than
                                // notifying the old one; any failure in this block is only logged.
                                try {
                                    if (mAdapter != null) {
                                        getFragmentManager().popBackStack();
                                    }

                                    mAdapter = new GKPagerAdapter(this, arrgkhandler);
                                    gk_list.setAdapter(mAdapter);

                                    gk_list.setVisibility(View.VISIBLE);
                                    no_item_text.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "GK Updates=", e.toString());
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed reply hides the whole content area, shows a generic
                            // error and sends an error report with the raw reply.
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);
                            CommonUtilities.sendErrorReport(this, service_type, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);

                        }
                        break;

                    case SUB_GK_UPDATES:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A successful share lookup carries a gk_updates object. Its
                            // HTML-decoded share_link goes into a plain-text share chooser, and
                            // headId is stored alongside.
                            if (jsonObject.getInt("success") == 1) {

                                JSONObject obj = jsonObject.getJSONObject("gk_updates");
                                share_link = Html.fromHtml(obj.getString("share_link")).toString();
                                headId = obj.getString("headId");
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Get Latest GK questions for Your Exam.\n\nCheck out:\n" + share_link + "\nTCYonline");
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(shareIntent, "Share Via"));
                            } else {
                                // On any other success value, the server's message is shown in a
                                // dialog and nothing is shared.
                                CommonUtilities.showDialog(this, "Information", "" + Html.fromHtml(jsonObject.getString("message")).toString());
                            }
                        } catch (JSONException e) {
                            // As in the list case, a bad share reply hides the content area,
                            // including the stories already shown.
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);
                            CommonUtilities.sendErrorReport(this, service_type, response, e);

                        } catch (Exception e) {
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }

    }


    /**
     * Opens a date dialog that starts on today and is bounded by the earliest allowed date and the
     * present moment, then loads the picked day.
     */
    public void showDatePicker() {

        dPicker = new DatePicker(GkUpdatesNew.this);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, day) -> {
            // The dialog reports months from 0, so 1 is added, and month and day are zero-padded
            // to two digits. For example, month index 2 becomes "03" and day 7 becomes "07",
            // matching the yyyy-MM-dd form that loadData sends.
            month = month + 1;

            String s_month = month + "";
            if ((s_month).length() != 2) {
                s_month = "0" + s_month;
            }
            String s_day = day + "";
            if (s_day.length() != 2) {
                s_day = "0" + s_day;
            }
            String date = year + "-" + s_month + "-" + s_day;

            // Backs up the dialog's max date: a future day shows a notice and loads nothing.
            if (CommonUtilities.convertDate(date) > CommonUtilities.getCurrDate()) {
                Date dateee = new Date();
                SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
                String date_time = format.format(dateee);
                CommonUtilities.showDialog(GkUpdatesNew.this, "", "Please select a date less than or equal to " + date_time);
                return;
            }


            selected_date = date;
            // The picker does not touch first_cal. Whether an empty picked day falls back depends
            // on whether an earlier load has already found stories.
            first = true;
            loadData(date);

        }, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // Limits the picker to the same range that loadData uses to enable the arrow buttons.
        datePickerDialog.getDatePicker().setMinDate(CommonUtilities.convertDate("2014-10-25"));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }


    /**
     * Sends one date-wise request for datedata (yyyy-MM-dd). The date controls are updated first,
     * so they show the requested day even before a reply, or if none comes.
     */
    private void loadData(final String datedata) {
        FormBody.Builder param = new FormBody.Builder();
        exam_alert_footer.setVisibility(View.VISIBLE);
        param.add("action", "dateWise");
        param.add("date", datedata);
        // Recorded for the empty-day fallback and as the base for the previous and next buttons.
        this.datedata = datedata;
        selected_date = datedata;
        // At the earliest allowed date only forward is possible, at today only backward, and
        // otherwise both. This keeps arrow navigation within the picker's range.
        if (CommonUtilities.convertDate(datedata) == CommonUtilities.convertDate("2014-10-25")) {
            back.setEnabled(false);
            next.setEnabled(true);
            back.setImageResource(R.drawable.gk_left_disabled);
            next.setImageResource(R.drawable.gk_right);
        } else if (CommonUtilities.convertDate(datedata) == CommonUtilities.convertDate(CommonUtilities.getCurrentDate())) {
            back.setEnabled(true);
            next.setEnabled(false);
            back.setImageResource(R.drawable.gk_left);
            next.setImageResource(R.drawable.gk_right_disabled);
        } else {
            next.setEnabled(true);
            back.setEnabled(true);
            next.setImageResource(R.drawable.gk_right);
            back.setImageResource(R.drawable.gk_left);
        }
        try {
            // A date that cannot be parsed is only printed, and the heading keeps its old text.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(datedata);
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
            String date_time = format.format(Objects.requireNonNull(date));
            current_date.setText(date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When offline, nothing is sent and nothing is rolled back, so datedata and selected_date
        // already hold the date that was not loaded.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The reply arrives in getWebResponse tagged GK_UPDATES, and the content area stays
            // hidden until then.
            service_gkupdate = new CallAddr(GkUpdatesNew.this, (CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php"), param, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            service_gkupdate.execute();
        } else {
            if (arrgkhandler.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    private boolean first = true;

    /**
     * Routes taps from the two date texts, the arrow buttons and the no-network image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_date:
            case R.id.date_txt:
                showDatePicker();
                break;
            case R.id.prev_date:
                // Steps back one day from selected_date, not from today. If parsing fails, the
                // calendar keeps its last time, is still moved by one day, and the result is
                // loaded.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(Objects.requireNonNull(sdf.parse(selected_date)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                calendar.add(Calendar.DATE, -1);
                String date = sdf.format(calendar.getTime());
                selected_date = date;
                try {
                    Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                    SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
                    String date_time = format.format(Objects.requireNonNull(date1));
                    current_date.setText(date_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(date);
                break;
            case R.id.next_date:

                // Same as the previous-day branch but one day forward, with parse errors ignored
                // silently.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                try {

                    calendar.setTime(Objects.requireNonNull(sdf2.parse(selected_date)));
                } catch (Exception e) {

                }
                calendar.add(Calendar.DATE, 1);
                String date2 = sdf2.format(calendar.getTime());
                selected_date = date2;
                try {
                    Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(date2);
                    SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
                    String date_time = format.format(Objects.requireNonNull(date1));
                    current_date.setText(date_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(date2);
                break;
            // Retry after a network failure; sendRequest reloads only when no stories are listed.
            case R.id.no_network:
                sendRequest();
                break;
        }
    }

    /**
     * Up goes back with a slide animation, and the home action reopens the dashboard, clearing
     * activities above it. The default handling still runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent dashboard = new Intent(this, B2bDashboard.class);
                dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Builds one page per story directly from views, without fragments. It reads the list it is
     * given, so changes to that list reach it.
     */
    public class GKPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        List<GkUpdatesHandler> items;

        public GKPagerAdapter(Context context, List<GkUpdatesHandler> items) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * A page is identified by its view object itself, which is what instantiateItem returns.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("ClickableViewAccessibility")
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.gk_fragment, container, false);
            TextView textView = view.findViewById(R.id.textview);
            ImageView imageView = view.findViewById(R.id.logo);
            TextView share = view.findViewById(R.id.share);
            GkUpdatesHandler gkUpdatesHandler = items.get(position);
            Glide.with(context).load(gkUpdatesHandler.getLogo()).into(imageView);
            textView.setText(gkUpdatesHandler.getTitle());
            share.setOnClickListener(v -> getGkdailyPost(gkUpdatesHandler.getId()));
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the share details for one story; the reply comes back to getWebResponse as
     * SUB_GK_UPDATES and opens the share chooser. Without network it shows the retry image if
     * nothing is listed, and otherwise calls noNetwork on the content area.
     */
    public void getGkdailyPost(String postId) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder param = new FormBody.Builder();
            param.add("action", "singlePost");
            param.add("postId", postId);
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
            // The content area is hidden while waiting; getWebResponse makes it visible again when
            // the reply arrives.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service_gkupdate = new CallAddr(GkUpdatesNew.this, (CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php"), param, CommonUtilities.SERVICE_TYPE.SUB_GK_UPDATES, this);
            service_gkupdate.execute();

        } else if (arrgkhandler.size() == 0) {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.GONE);
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

}
