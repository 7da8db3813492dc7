/*
 * Loads the user's online class sessions in one request and shows them in two ViewPager2 tabs.
 * getSessions posts user_id and beta_id from prefs. getWebResponse reads the top-level zoom_handle
 * into the static zoom_Handle, then builds an Upcoming fragment and a Past fragment from the two
 * arrays. Tapping the no_network image repeats getSessions. onDestroy stops the upcoming
 * fragment's handler when that fragment was created.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.SessionTabListAdapter_NEW_UD;
import com.telranix.android.sealink.fragments.PastSessionsfragment;
import com.telranix.android.sealink.fragments.UpcomingSessionsfragment;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.SessionHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/** The student's online class sessions: tabs "Upcoming" (countdown, Join) and "Past" (recordings). */
public class OnlineSessiosActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    /** 1: the centre's sessions are Zoom meetings (joined through ZoomMeetingHelper); 0: plain links opened in the browser. */
    public static int zoom_Handle = 0;
    private Dialog customProcessing;
    TabLayout tabs;
    ViewPager2 session_pager;
    TextView no_item_text;
    ImageView no_network;
    /**
     * This reference is kept only so that onDestroy can call stop_handler on it. It stays null
     * until a successful reply is parsed.
     */
    UpcomingSessionsfragment upcomingSessionsfragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_sessions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Online Sessions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customProcessing = new Dialog(this);
        tabs = findViewById(R.id.tabs);
        session_pager = findViewById(R.id.session_pager);
        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        // The first load happens here. Later loads happen only when the no_network image is
        // tapped.
        getSessions();
    }

    /**
     * When offline, only the retry image is shown. When online, the image is hidden before the
     * request goes out.
     */
    private void getSessions() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);
            FormBody.Builder builder = new FormBody.Builder()
                    .add("action", "online_sessions")
                    .add("user_id", SharedPrefManager.getPrefVal(this, "user_id"))
                    .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            CallAddr task = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.ONLINE_SESSIONS, this);
            // The loader opens before execute, and getWebResponse closes it.
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
            task.execute();
        } else {
            no_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts each array element into a SessionHandler. Every element must carry all fourteen
     * keys, with the four timing values as ints. A single missing or mistyped key throws, the
     * whole reply is discarded, and the error branch of getWebResponse runs. An empty array gives
     * an empty list.
     */
    private List<SessionHandler> sessions(JSONArray array) throws Exception {
        List<SessionHandler> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new SessionHandler(o.getString("topic"), o.getString("date"), o.getString("time"), o.getString("link"),
                    o.getString("zoomrec_link"), o.getString("password"), o.getInt("activate_from"), o.getInt("activate_to"),
                    o.getInt("current_time"), o.getInt("difference"), o.getString("sessioncode"), o.getString("account_id"),
                    o.getString("attendeepwd"), o.getString("zoom_handle")));
        }
        return list;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean success) {
        CommonUtilities.hideLoading(customProcessing);
        // Only ONLINE_SESSIONS replies are handled. Any other type just closes the loader.
        switch (type) {
            case ONLINE_SESSIONS:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 1) {
                        // zoom_Handle is static, so each successful load overwrites the value seen
                        // by other classes.
                        zoom_Handle = jsonObject.getInt("zoom_handle");
                        // Fragments are added in a fixed order: Upcoming at position 0, Past at
                        // position 1. The tab label lambda below depends on that order.
                        SessionTabListAdapter_NEW_UD adapter = new SessionTabListAdapter_NEW_UD(getSupportFragmentManager(), getLifecycle());
                        // The Upcoming fragment is stored before the past array is parsed. If
                        // parsing the past array fails, the field is set but no adapter is
                        // attached.
                        upcomingSessionsfragment = new UpcomingSessionsfragment(sessions(jsonObject.getJSONArray("upcoming_sessions")));
                        adapter.addFragment(upcomingSessionsfragment, "Upcoming");
                        adapter.addFragment(new PastSessionsfragment(sessions(jsonObject.getJSONArray("past_sessions"))), "Past");
                        session_pager.setAdapter(adapter);
                        // Labels are chosen by position, so they stay correct only while the
                        // addFragment order above is unchanged.
                        new TabLayoutMediator(tabs, session_pager, (tab, position) -> tab.setText(position == 0 ? "Upcoming" : "Past")).attach();
                        no_item_text.setVisibility(View.GONE);
                    } else {
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // The raw reply and the exception are reported before the generic message is
                    // shown.
                    CommonUtilities.sendErrorReport(this, type, result, e);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("Something went wrong. Please try later");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no_network image is registered with this listener.
        if (v.getId() == R.id.no_network) {
            getSessions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The field is null when no reply got as far as building the Upcoming fragment, for
        // example when offline, when "success" is 0, or when the upcoming array fails to parse.
        if (upcomingSessionsfragment != null) {
            upcomingSessionsfragment.stop_handler();
        }
        super.onDestroy();
    }
}
