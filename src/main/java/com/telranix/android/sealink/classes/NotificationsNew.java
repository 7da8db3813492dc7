/*
 * Shows the user's notifications, fetched from the server page by page, in a list, and turns a
 * tapped notification into a dialog or a jump to another screen according to its numeric type.
 * onCreate builds the views and settles the notification permission. Once permissionGranted is
 * set, onResume resets current_page and executeQuery requests page 1, and getWebResponse fills the
 * adapter. onScroll asks for further pages through the same executeQuery, guarded by LoadMore,
 * current_page and total_page, which these methods share. A tap either calls showNotification
 * straight from the row's cached fields or goes through readNotification, whose detail response
 * getWebResponse routes back into showNotification.
 */
package com.telranix.android.sealink.classes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.NotificationAdapter;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.NotificationHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_AssignedCourses;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_Category_Detail;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.vocket.VocketDetailPager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own views, to the list and to the web layer: as OnWebServiceResult it receives
 * every CallAddr response started here, and tells them apart by SERVICE_TYPE.
 */
public class NotificationsNew extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnWebServiceResult, AbsListView.OnScrollListener {

    /**
     * Screen states passed to setVisibility. BLANK_VIEW hides everything while page 1 loads;
     * RECORD_VIEW shows the list, NO_RECORD_VIEW the message text and INTERNET_VIEW the retry
     * image.
     */
    public final static int BLANK_VIEW = 0, RECORD_VIEW = 1, NO_RECORD_VIEW = 2, INTERNET_VIEW = 3;
    Toolbar header;
    TextView name;
    DBHelper dbHelper;
    ListView notificationList;
    NotificationAdapter adapter;
    AlertDialog dialog;
    /**
     * selectedNotificationDate is set only by a long press and is read by the delete confirmation;
     * userId is appended to type 2 URLs.
     */
    String selectedNotificationDate, userId;
    /**
     * currentselected holds the first visible row captured when the bottom of the list was
     * reached, and is restored after the next page is appended; user_type picks the dashboard, 0
     * for B2bDashboard and 1 for ClassroomDashboard.
     */
    int currentselected, user_type;
    TextView no_report, delete, clear;
    /**
     * False while a page request is in flight, so repeated onScroll callbacks at the bottom do not
     * start duplicate requests; getWebResponse sets it back to true when a page arrives with more
     * to come.
     */
    boolean LoadMore = true;
    /**
     * current_page is the last page requested, or, once a response arrives, the page the server
     * reports. total_page comes from the server and stays 0 until the first response, which keeps
     * onScroll from requesting anything before then.
     */
    int current_page = 0, total_page = 0;
    /**
     * Set in onCreate and cleared after first use, so a notification_id in the launching intent is
     * opened once and not again on later page loads.
     */
    boolean openNotificationDialog = false;
    View footer;
    private ImageView no_network;
    /**
     * One loading dialog is reused by every request; getWebResponse hides it before any parsing.
     */
    private Dialog customProcessing;
    /**
     * Gates the list load in onResume; it is set either by askNotificationPermission or by the
     * permission prompt's callback.
     */
    private boolean permissionGranted = false;
    /**
     * Registered as a field initializer, so the launcher exists before the activity is started, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // Sets the flag without reading isGranted; the next onResume then loads the list.
                permissionGranted = true;
            }
    );
    /**
     * Builds the toolbar with a custom header view and wires up the list, but loads nothing
     * itself; the first request comes from onResume once permissionGranted is true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        customProcessing = new Dialog(this);
        openNotificationDialog = true;
        header = findViewById(R.id.common_header);
        footer = findViewById(R.id.footer_notification);
        clear = findViewById(R.id.clear);
        delete = findViewById(R.id.delete);
        setSupportActionBar(header);
        // The inflated header layout replaces the hidden action bar title, and its name view
        // carries the screen title.
        ViewGroup customNav = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);
        name = customNav.findViewById(R.id.name);
        name.setText("Notifications");
        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // Read once here; later dialogs and the back navigation branch on this value.
        user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
        dbHelper = CommonUtilities.getDBObject(this);
        userId = SharedPrefManager.getPrefVal(this,"user_id");
        no_report = findViewById(R.id.no_itm_txt);
        no_network = findViewById(R.id.no_network);
        // Tapping the no-network image retries the page request through onClick.
        no_network.setOnClickListener(this);
        notificationList = findViewById(R.id.common_list);
        adapter = new NotificationAdapter(this);
        notificationList.setAdapter(adapter);
        // The scroll listener drives paging; the item click listener is attached only after a page
        // has parsed in getWebResponse.
        notificationList.setOnScrollListener(this);
        // Runs before the first onResume, so permissionGranted is already true there when the
        // permission is held or not needed.
        askNotificationPermission();
    }

    /**
     * Requests the page after current_page and marks a request as in flight. The number is
     * pre-incremented, so after onResume sets 0 the call asks for page 1, and after page 2 it asks
     * for 3. Page 1 blanks the screen because its response clears the adapter, while later pages
     * keep the list visible. Offline, nothing is incremented and the retry image is shown.
     */
    public void executeQuery() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            // The server-side user id comes from the beta_id preference, not from the userId
            // field.
            builder.add("user_id", SharedPrefManager.getPrefVal(this,"beta_id"));

            builder.add("current_page", "" + (++current_page));
            if (current_page == 1)
                setVisibility(BLANK_VIEW);
            else
                setVisibility(RECORD_VIEW);
            CallAddr wsCall = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_all_notification", builder, CommonUtilities.SERVICE_TYPE.GET_ALL_NOTIFICATION, this);
            CommonUtilities.showLoading(customProcessing, this, "", wsCall, false);
            // Cleared before execute so that onScroll callbacks fired while waiting do not queue a
            // second request.
            LoadMore = false;
            wsCall.execute();
        } else
            setVisibility(INTERNET_VIEW);
    }

    /**
     * Fetches one notification's full record and marks it read on the server in the same call,
     * sending read_status 1. The reply arrives in getWebResponse as GET_NOTIFICATION_DETAIL and is
     * passed to showNotification. It is used for unread rows, for types that need more_info, and
     * for a notification_id the activity was launched with.
     */
    public void readNotification(String id) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", SharedPrefManager.getPrefVal(this,"beta_id"));
            builder.add("notification_id", id);
            builder.add("read_status", "1"); //1 for read 0 for unread
            CallAddr wsCall = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_notification_detail", builder, CommonUtilities.SERVICE_TYPE.GET_NOTIFICATION_DETAIL, this);
            CommonUtilities.showLoading(customProcessing, this, "", wsCall, false);
            wsCall.execute();
        } else
            CommonUtilities.showToast(this, "No internet connection!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing loads until the permission question is settled. After that, every resume reloads
        // from page 1, which makes getWebResponse clear the adapter instead of appending to it.
        if(permissionGranted) {
            current_page = 0;
            executeQuery();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it lands on the same dashboard as the back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes every notification this app has posted in the status bar; showNotification calls it
     * each time a notification is opened here.
     */
    public void clearNotification() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Dispatches on the integer type extra. Types 0 to 7 and unknown types show an alert_dialog
     * with the title and message, whose positive button may open another screen. Types 8, 9 and 11
     * open a screen at once from the JSON in more_info, and type 10 does the same from its link
     * key. Intents come either from a list row or from a detail response.
     */
    private void showNotification(Intent i) {
        // A failure to clear status bar notifications is only logged, so the notification still
        // opens.
        try {
            clearNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = null;
        // A missing or empty type extra counts as 0; text that is not an integer makes parseInt
        // throw out of this method.
        int type = Integer.parseInt(TextUtils.isEmpty(i.getStringExtra("type")) ? "0" : i.getStringExtra("type"));
        Log.e("type",""+type);
        switch (type) {

            // Type 0 falls through to 4, so both show the update prompt.
            case 0:
                //UpdateApp
            case 4:
                view = layoutInflater.inflate(R.layout.alert_dialog, null);
                TextView hdrTxt = view.findViewById(R.id.title);
                TextView txt = view.findViewById(R.id.text);
                Button pos_button = view.findViewById(R.id.positive);
                Button neg_button = view.findViewById(R.id.negative);

                hdrTxt.setText(i.getStringExtra("title"));
                txt.setText(i.getStringExtra("message"));
                builder1.setView(view);
                dialog = builder1.create();
                pos_button.setText("Update");
                neg_button.setText("Later");
                // These lambdas read the dialog field when clicked, so they dismiss whatever
                // dialog the field holds at that moment.
                pos_button.setOnClickListener(v -> {
                    dialog.dismiss();
                    // After closing the prompt, Update hands over to
                    // CommonUtilities.rateAppOnClick.
                    CommonUtilities.rateAppOnClick(this);
                });
                neg_button.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
                break;

            // Plain message: only OK and the close cross are active, and both just dismiss.
            case 1:
                view = layoutInflater.inflate(R.layout.alert_dialog, null);
                TextView close_button = view.findViewById(R.id.cross);
                TextView hdrtxt = view.findViewById(R.id.title);
                TextView textTxt = view.findViewById(R.id.text);
                Button pos_button1 = view.findViewById(R.id.positive);
                Button neg_button1 = view.findViewById(R.id.negative);

                hdrtxt.setText(i.getStringExtra("title"));
                textTxt.setText(i.getStringExtra("message"));
                pos_button1.setText("OK");
                CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                // This type has no second action, so the negative button is hidden.
                neg_button1.setVisibility(View.GONE);

                builder1.setView(view);
                AlertDialog alert = builder1.create();
                View.OnClickListener listener = v -> alert.dismiss();

                close_button.setOnClickListener(listener);
                pos_button1.setOnClickListener(listener);

                alert.show();

                break;

            // Link notification. The user id is added only to URLs that already carry an id query:
            // page?id=5 becomes page?id=5&user_id= followed by userId, and other URLs pass through
            // unchanged.
            case 2:
                String intentUrl = i.getStringExtra("url");
                String url;
                if(intentUrl.contains("?id="))
                    url = intentUrl + "&user_id=" + userId;
                else
                    url = intentUrl;
                view = layoutInflater.inflate(R.layout.alert_dialog, null);
                close_button = view.findViewById(R.id.cross);
                hdrtxt = view.findViewById(R.id.title);
                textTxt = view.findViewById(R.id.text);
                pos_button1 = view.findViewById(R.id.positive);
                neg_button1 = view.findViewById(R.id.negative);

                hdrtxt.setText(i.getStringExtra("title"));
                textTxt.setText(i.getStringExtra("message"));
                pos_button1.setText("OK");
                CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                builder1.setView(view);
                AlertDialog alert1 = builder1.create();
                View.OnClickListener listenerdismiss = v -> alert1.dismiss();

                // OK opens the link in NotificationWebView; the cross and the negative button only
                // dismiss.
                View.OnClickListener listener1 = v -> {
                    alert1.dismiss();
                    startActivity(new Intent(this, NotificationWebView.class).putExtra("title", i.getStringExtra("title")).putExtra("url", url));
                };

                pos_button1.setOnClickListener(listener1);
                close_button.setOnClickListener(listenerdismiss);
                neg_button1.setOnClickListener(listenerdismiss);

                alert1.show();
                break;

            // The positive button opens FacultyActivity when user_type is 1, and FeedbackForm for
            // any other value.
            case 3:
                view = layoutInflater.inflate(R.layout.alert_dialog, null);

                close_button = view.findViewById(R.id.cross);
                hdrtxt = view.findViewById(R.id.title);
                textTxt = view.findViewById(R.id.text);
                pos_button1 = view.findViewById(R.id.positive);
                neg_button1 = view.findViewById(R.id.negative);

                hdrtxt.setText(i.getStringExtra("title"));
                textTxt.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                builder1.setView(view);
                dialog = builder1.create();
                pos_button1.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent intent;
                    if (user_type == 1) {
                        intent = new Intent(this, FacultyActivity.class);
                    } else {
                        intent = new Intent(this, FeedbackForm.class);
                    }
                    startActivity(intent);
                });

                View.OnClickListener listener2 = v -> dialog.dismiss();

                close_button.setOnClickListener(listener2);
                neg_button1.setOnClickListener(listener2);
                dialog.show();
                break;

            // The positive button opens New_AssignedCourses.
            case 5:
                view = layoutInflater.inflate(R.layout.alert_dialog, null);

                close_button = view.findViewById(R.id.cross);
                hdrtxt = view.findViewById(R.id.title);
                textTxt = view.findViewById(R.id.text);
                pos_button1 = view.findViewById(R.id.positive);
                neg_button1 = view.findViewById(R.id.negative);

                hdrtxt.setText(i.getStringExtra("title"));
                textTxt.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                builder1.setView(view);
                dialog = builder1.create();
                pos_button1.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent intent = new Intent(this,New_AssignedCourses.class);
                    startActivity(intent);
                });

                View.OnClickListener listener4 = v -> dialog.dismiss();

                close_button.setOnClickListener(listener4);
                neg_button1.setOnClickListener(listener4);
                dialog.show();
                break;

            // The positive button opens TutorAssignedTests.
            case 6:
                view = layoutInflater.inflate(R.layout.alert_dialog, null);

                close_button = view.findViewById(R.id.cross);
                hdrtxt = view.findViewById(R.id.title);
                textTxt = view.findViewById(R.id.text);
                pos_button1 = view.findViewById(R.id.positive);
                neg_button1 = view.findViewById(R.id.negative);

                hdrtxt.setText(i.getStringExtra("title"));
                textTxt.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                builder1.setView(view);
                dialog = builder1.create();
                pos_button1.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent intent = new Intent(this,TutorAssignedTests.class);
                    startActivity(intent);
                });

                View.OnClickListener listener5 = v -> dialog.dismiss();

                close_button.setOnClickListener(listener5);
                neg_button1.setOnClickListener(listener5);
                dialog.show();
                break;

            // The positive button opens TestPlatformWebView with the url extra as link, the title
            // as header_text and get_auto_login set to 1.
            case 7:
                view = layoutInflater.inflate(R.layout.alert_dialog, null);

                close_button = view.findViewById(R.id.cross);
                hdrtxt = view.findViewById(R.id.title);
                textTxt = view.findViewById(R.id.text);
                pos_button1 = view.findViewById(R.id.positive);
                neg_button1 = view.findViewById(R.id.negative);

                hdrtxt.setText(i.getStringExtra("title"));
                textTxt.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                builder1.setView(view);
                dialog = builder1.create();
                pos_button1.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent intent1 = new Intent(this, TestPlatformWebView.class).putExtra("link", i.getStringExtra("url")).putExtra("header_text", i.getStringExtra("title")).putExtra("get_auto_login",1);
                    startActivity(intent1);
                });

                View.OnClickListener listener7 = v -> dialog.dismiss();

                close_button.setOnClickListener(listener7);
                neg_button1.setOnClickListener(listener7);
                dialog.show();
                break;
            // Types 8, 9 and 11 need no tap: more_info is flattened to strings, the target screen
            // opens with notification set to true, and this activity finishes. Any failure,
            // including more_info that is not a JSON object, is only logged, and nothing opens.
            case 8:
                try {
                    String jsonBody = i.getStringExtra("more_info");
                    Map<String, String> data = getStringStringMap(jsonBody);
                    Log.e("data",jsonBody);
                    Log.e("data",data.get("postId"));
                    Log.e("data",data.get("date"));
                    Log.e("data",data.get("title"));
                    Intent intent8 = new Intent(this, GkDailyPost.class);
                    // postId, date and title are all taken from more_info, not from the
                    // notification's own title.
                    intent8.putExtra("postId", data.get("postId")).putExtra("date",data.get("date")).putExtra("title",data.get("title"));
                    intent8.putExtra("notification", true); // Add the custom flag
                    startActivity(intent8);
                    finish();
                } catch (Exception e) {
                    Log.e("Exception",e.getMessage());
                }
                break;
            case 9:
                try {
                    String jsonBody = i.getStringExtra("more_info");
                    Map<String, String> data = getStringStringMap(jsonBody);
                    Log.e("data",jsonBody);
                    Intent intent8 = new Intent(this, New_Category_Detail.class);
                    // cat_id and cat_name are saved to preferences first and then read back into
                    // the extras, so the stored values and the extras agree; exam_level_id and
                    // subcategory go straight from more_info.
                    SharedPrefManager.setPrefVal(getApplicationContext(),"main_cat_id",data.get("cat_id"));
                    SharedPrefManager.setPrefVal(getApplicationContext(),"main_cat_name",data.get("cat_name"));
                    intent8.putExtra("cat_id",SharedPrefManager.getPrefVal(getApplicationContext(),"main_cat_id")).putExtra("cat_name",SharedPrefManager.getPrefVal(getApplicationContext(),"main_cat_name")).putExtra("exam_level_id",data.get("exam_level_id")).putExtra("subcategory", data.get("subcategory"));
                    intent8.putExtra("notification", true); // Add the custom flag
                    startActivity(intent8);
                    finish();
                } catch (Exception e) {
                    Log.e("Exception",e.getMessage());
                }
                break;
            case 10: // open the link from more_info in the webview
                String jsonBody = i.getStringExtra("more_info");

                // Empty more_info becomes an empty object, so the missing link makes getString
                // throw JSONException and the user sees the error toast.
                JSONObject data = null;
                try {
                    if(!TextUtils.isEmpty(jsonBody)) {
                        data = new JSONObject(jsonBody);
                    } else {
                        data = new JSONObject();
                    }
                    // Unlike type 7, module is set to true, the link comes from more_info rather
                    // than the url extra, and this activity stays open.
                    Intent intent1 = new Intent(this, TestPlatformWebView.class).putExtra("link", data.getString("link")).putExtra("module",true).putExtra("header_text", i.getStringExtra("title")).putExtra("get_auto_login",1);
                    startActivity(intent1);
                } catch (JSONException e) {
                    CommonUtilities.showToast(this, "Something went wrong. Please try later");
                }

                break;
            case 11:
                try {
                    String jsonBodywordId = i.getStringExtra("more_info");
                    Map<String, String> datawordId = getStringStringMap(jsonBodywordId);
                    Log.e("data",jsonBodywordId);
                    // Only wordId is taken from more_info.
                    Intent intentwordId = new Intent(this, VocketDetailPager.class);
                    intentwordId.putExtra("wordId", datawordId.get("wordId"));
                    intentwordId.putExtra("notification", true); // Add the custom flag
                    startActivity(intentwordId);
                    finish();
                } catch (Exception e) {
                    Log.e("Exception",e.getMessage());
                }
                break;
            // Unknown types get a dialog in which every button just dismisses.
            default:
                view = layoutInflater.inflate(R.layout.alert_dialog, null);

                close_button = view.findViewById(R.id.cross);
                hdrtxt = view.findViewById(R.id.title);
                textTxt = view.findViewById(R.id.text);
                pos_button1 = view.findViewById(R.id.positive);
                neg_button1 = view.findViewById(R.id.negative);

                hdrtxt.setText(i.getStringExtra("title"));
                textTxt.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                builder1.setView(view);

                // Attaching listeners before the dialog exists works because the lambdas read the
                // dialog field only when clicked, and by then it holds the dialog created below.
                pos_button1.setOnClickListener(v -> dialog.dismiss());

                View.OnClickListener listener3 = v -> dialog.dismiss();

                close_button.setOnClickListener(listener3);
                neg_button1.setOnClickListener(listener3);
                dialog = builder1.create();
                dialog.show();
                break;
        }
    }

    /**
     * Flattens a top-level JSON object into a string map. getString turns numbers and booleans
     * into text, so {"postId":12} gives postId mapped to "12". Text that is not a JSON object
     * throws JSONException, which every caller catches.
     */
    private static Map<String, String> getStringStringMap(String jsonBody) throws JSONException {
        JSONObject jObject = new JSONObject(jsonBody);
        Map<String, String> data = new HashMap<>();
        Iterator<String> keys = jObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jObject.getString(key);
            data.put(key, value);

        }
        return data;
    }

    /**
     * Handles the clear-all confirmation, the delete confirmation and the offline retry image.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.alert_dialog, null);
            TextView hdrTxt = view.findViewById(R.id.title);
            TextView close_button = view.findViewById(R.id.cross);
            TextView txt1 = view.findViewById(R.id.text);
            TextView pos_button = view.findViewById(R.id.positive);
            TextView neg_button = view.findViewById(R.id.negative);
            CommonUtilities.setTypeface(this, close_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            pos_button.setText(getString(R.string.message_yes));
            neg_button.setText(getString(R.string.message_no));
            hdrTxt.setText(getString(R.string.delete_notification_heading));
            txt1.setText(getString(R.string.clear_all_notifications));

            // Not cancelable, so the dialog closes only through Yes, No or the cross.
            builder.setCancelable(false);
            builder.setView(view);
            AlertDialog mdialog = builder.create();
            pos_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mdialog.dismiss();
                    // Deletion goes to the static dbhelper of the dashboard that matches
                    // user_type; for any other user_type nothing is deleted.
                    if (user_type == 0) {
                        B2bDashboard.dbhelper.deleteAll();
                    } else if (user_type == 1) {
                        ClassroomDashboard.dbhelper.deleteAll();
                    }
                    // Starts a fresh instance of this screen; the count check below updates only
                    // this instance's views, from its own adapter.
                    Intent intent = new Intent(NotificationsNew.this, NotificationsNew.class);
                    startActivity(intent);
                    if (adapter.getCount() <= 0) {
                        no_report.setText("No record found");
                        no_report.setVisibility(View.VISIBLE);
                        notificationList.setVisibility(View.GONE);
                    } else {
                        no_report.setVisibility(View.GONE);
                        notificationList.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Declining or closing only dismisses and hides the footer view.
            neg_button.setOnClickListener(btn -> {
                mdialog.dismiss();
                footer.setVisibility(View.GONE);
            });
            close_button.setOnClickListener(btn -> {
                mdialog.dismiss();
                footer.setVisibility(View.GONE);
            });
            mdialog.show();

        } else if (id == R.id.delete) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            LayoutInflater inflater1 = LayoutInflater.from(this);
            View view1 = inflater1.inflate(R.layout.alert_dialog, null);
            TextView hdrTxt1 = view1.findViewById(R.id.title);
            TextView close_button1 = view1.findViewById(R.id.cross);
            TextView txt11 = view1.findViewById(R.id.text);
            TextView pos_button1 = view1.findViewById(R.id.positive);
            TextView neg_button1 = view1.findViewById(R.id.negative);
            CommonUtilities.setTypeface(this, close_button1, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            pos_button1.setText(getString(R.string.message_yes));
            neg_button1.setText(getString(R.string.message_no));
            hdrTxt1.setText(getString(R.string.delete_notification_heading));
            txt11.setText(getString(R.string.delete_notification_details));

            builder1.setCancelable(false);
            builder1.setView(view1);
            AlertDialog mdialog1 = builder1.create();
            pos_button1.setOnClickListener(btn -> {
                mdialog1.dismiss();
                if (user_type == 0) {
                    // Deletes rows for the date remembered by the last long press; onItemLongClick
                    // is the only place that sets it.
                    B2bDashboard.dbhelper.deleteRecords(selectedNotificationDate);
                } else if (user_type == 1) {
                    ClassroomDashboard.dbhelper.deleteRecords(selectedNotificationDate);
                }
                startActivity(new Intent(this, NotificationsNew.class));
                footer.setVisibility(View.GONE);
                if (adapter.getCount() <= 0) {
                    no_report.setText(getString(R.string.error_no_record));
                    no_report.setVisibility(View.VISIBLE);
                    notificationList.setVisibility(View.GONE);
                    notificationList.setVisibility(View.GONE);
                } else {
                    no_report.setVisibility(View.GONE);
                    notificationList.setVisibility(View.VISIBLE);
                }
            });
            neg_button1.setOnClickListener(btn -> {
                mdialog1.dismiss();
                footer.setVisibility(View.GONE);
            });
            close_button1.setOnClickListener(btn -> {
                mdialog1.dismiss();
                footer.setVisibility(View.GONE);
            });
            mdialog1.show();

        } else if (id == R.id.no_network) {
            // The retry steps current_page back by one, so the pre-increment in executeQuery asks
            // again for the page number current_page held: 2 becomes 1 and page 2 is requested. At
            // 0 it stays, which gives page 1.
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                if (current_page > 0) {
                    current_page--;
                }
                executeQuery();
            } else
                CommonUtilities.showToast(this, "No internet connection!");
        }
    }

    /**
     * A row whose read_status is not 0 and whose type is not 8, 9 or 11 opens at once from its
     * cached type, title, message and url. Every other row goes through readNotification, which
     * marks it read and fetches the full record. The cached path carries no more_info, which types
     * 8, 9 and 11 read.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NotificationHandler nHandler = (NotificationHandler) adapter.getItem(i);
        if (!nHandler.getRead_status().equalsIgnoreCase("0")&&!nHandler.getType().equals("8")&&!nHandler.getType().equals("9")&&!nHandler.getType().equals("11")) {
            CommonUtilities._Log(CommonUtilities.logs.e, "2Notifications", "Item Clicked " + nHandler.getType());
            Intent intent = new Intent();
            intent.putExtra("type", nHandler.getType());
            intent.putExtra("title", nHandler.getTitle());
            intent.putExtra("message", nHandler.getMessage());
            intent.putExtra("url", nHandler.getUrl());

            showNotification(intent);
        } else {
            // The dialog or screen follows only when the detail response reaches getWebResponse.
            readNotification(nHandler.getNotification_id());
            CommonUtilities._Log(CommonUtilities.logs.e, "1Notifications", "Item Clicked" + i);
        }
    }

    /**
     * After the default back handling, this activity finishes and the dashboard for user_type
     * opens with FLAG_ACTIVITY_CLEAR_TOP, which removes activities stacked above an existing
     * instance of it. Only user_type 0 and 1 map to a dashboard; for any other value
     * requireNonNull throws.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = null;
        if (user_type == 0) {
            intent = new Intent(this, B2bDashboard.class);
        } else if (user_type == 1) {
            intent = new Intent(this, ClassroomDashboard.class);
        }

        Objects.requireNonNull(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Remembers the date of the long-pressed row for the delete confirmation. Returning true
     * consumes the press, so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "On Long Item Clicked");
        selectedNotificationDate = ((NotificationHandler) adapter.getItem(i)).getDate();
        return true;
    }

    /**
     * Receives every CallAddr result started here. An empty result, for either service, shows the
     * error text in NO_RECORD_VIEW.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service, boolean isSuccessful) {
        CommonUtilities.hideLoading(customProcessing);
        if (result.isEmpty()) {
            no_report.setText("Something went wrong. Please try later");
            setVisibility(NO_RECORD_VIEW);
            return;
        }
        JSONObject object;
        switch (service) {
            case GET_ALL_NOTIFICATION:
                try {
                    object = new JSONObject(result);
                    // Only success equal to 1 counts; any other value shows the no-notifications
                    // text and hides the list.
                    if (object.getInt("success") == 1) {
                        setVisibility(RECORD_VIEW);
                        // current_page is replaced by the page number the server reports, which
                        // arrives as a string.
                        current_page = Integer.parseInt(object.getString("current_page"));
                        total_page = object.getInt("total_page");

                        // Page 1 replaces the list; later pages append to it.
                        if (current_page == 1)
                            adapter.clearData();

                        JSONArray array = object.getJSONArray("data");
                        // Maps notification_type to type, link to url, and curDate to date plus
                        // its display form. A row missing any of these keys throws JSONException,
                        // which abandons the rest of the page and shows the error text.
                        for (int j = 0; j < array.length(); j++) {
                            object = array.getJSONObject(j);
                            NotificationHandler nHandler = new NotificationHandler();
                            nHandler.setTitle(object.getString("title"));
                            nHandler.setMessage(object.getString("message"));
                            nHandler.setNotification_id(object.getString("notification_id"));
                            nHandler.setType(object.getString("notification_type"));
                            nHandler.setUrl(object.getString("link"));
                            nHandler.setDate(object.getString("curDate"));
                            nHandler.setDisplayDate(CommonUtilities.getRequiredDate(nHandler.getDate()));
                            nHandler.setRead_status(object.getString("read_status"));
                            adapter.addItems(nHandler);
                        }
                        // Item clicks are enabled only once a page has parsed.
                        notificationList.setOnItemClickListener(this);
                        // With total_page 3, page 3 still satisfies current_page <= total_page and
                        // keeps LoadMore on, but onScroll then stops because total_page >
                        // current_page is false. The else branch runs only when the reported page
                        // exceeds total_page, and it detaches the scroll listener.
                        if (current_page <= total_page) {
                            // Scrolls to the row that was first visible when the bottom was
                            // reached.
                            notificationList.setSelection(currentselected);
                            LoadMore = true;
                        } else {
                            LoadMore = false;
                            notificationList.setOnScrollListener(null);
                        }
                        CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Adapter Set");
                        // Check if there is a notification to handle
                        Intent intent = getIntent();
                        // A notification_id in the launching intent is opened once, after the
                        // first successful page, by fetching its detail.
                        if (openNotificationDialog && intent.hasExtra("notification_id"))
                        {
                            openNotificationDialog = false;
                            String notificationID = intent.getStringExtra("notification_id");
                            readNotification(notificationID);
                        }
                    } else {
                        no_report.setText("Sorry, no notifications as of now.");
                        setVisibility(NO_RECORD_VIEW);
                    }
                } catch (JSONException e) {
                    CommonUtilities.sendErrorReport(this, service, result, e);
                    no_report.setText("Something went wrong. Please try later");
                    setVisibility(NO_RECORD_VIEW);
                } catch (Exception e) {
                    no_report.setText("Something went wrong. Please try later");
                    setVisibility(NO_RECORD_VIEW);
                    e.printStackTrace();
                }
                break;
            case GET_NOTIFICATION_DETAIL:
                try {
                    JSONObject responseObject = new JSONObject(result);
                    if (responseObject.getInt("success") == 1) {
                        // getString returns the text of data whether it arrives as a JSON string
                        // or as a nested object, and that text is parsed again here.
                        JSONObject dataObject = new JSONObject(responseObject.getString("data"));
                        Intent i = new Intent();
                        i.putExtra("type", dataObject.getString("notification_type"));
                        i.putExtra("title", dataObject.getString("title"));
                        i.putExtra("message", dataObject.getString("message"));
                        // link and more_info default to empty strings. With empty more_info, type
                        // 10 shows the error toast, and types 8, 9 and 11 log the failure and open
                        // nothing.
                        i.putExtra("url", dataObject.has("link") ? dataObject.getString("link") : "");
                        i.putExtra("more_info", dataObject.has("more_info") ? dataObject.getString("more_info") : "");
                        showNotification(i);
                        // This runs after showNotification, so updateData still receives the id
                        // when the opened type has called finish.
                        if (dataObject.has("notification_id"))
                            adapter.updateData(dataObject.getString("notification_id"));
                    } else {
                        // A non-success reply shows the message that checkErrorMessage extracts
                        // from the response.
                        String msg = CommonUtilities.checkErrorMessage(result);
                        CommonUtilities.showToast(NotificationsNew.this, msg);
                    }
                } catch (JSONException e) {
                    CommonUtilities.showToast(NotificationsNew.this, "Something went wrong. Please try later");
                    CommonUtilities.sendErrorReport(this, service, result, e);
                } catch (Exception e) {
                    CommonUtilities.showToast(NotificationsNew.this, "Something went wrong. Please try later");
                }
                break;
        }
    }

    /**
     * Shows at most one of the list, the message text and the retry image; an unknown value leaves
     * all three as they were.
     */
    public void setVisibility(int view) {
        switch (view) {
            case BLANK_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                break;
            case NO_RECORD_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                break;
            case INTERNET_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                break;
            case RECORD_VIEW:
                notificationList.setVisibility(View.VISIBLE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        CommonUtilities._Log(CommonUtilities.logs.e, "in onScroll", current_page + " " + total_page);
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            currentselected = firstVisibleItem;
            if (LoadMore && total_page > current_page) {
                executeQuery();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) { }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that, or when
     * the permission is already held, the flag is set at once so the first onResume loads.
     * Otherwise the prompt is launched, and its callback sets the flag.
     */
    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                permissionGranted = true;
            }
        } else {
            permissionGranted = true;
        }
    }
}
