/*
 * Shows every GK story of one heading, grouped under date headers, after fetching them once when
 * the screen opens. onCreate sends the "headWise" request with the function and headid extras.
 * getWebResponse flattens the reply into arrgkhandler: one header row for each date, followed by
 * that date's story rows, and hands that list to GKUpdateAdapter1. ItemClicked reads the same list
 * by adapter position to open GkDailyPost. The position in the adapter and the index in
 * arrgkhandler must therefore stay the same.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.GKUpdateAdapter1;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.GKUpdateCategoryHeader;
import com.telranix.android.sealink.models.GkUpdatesHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/** "View All" of one GK heading (extras function, headid): its stories under date headers (gk-updates.php headWise). */
public class GkUpdatesDatewise extends AppCompatActivity implements OnWebServiceResult, GKUpdateAdapter1.ClickListener {
    /**
     * Header rows and story rows share this one list in display order, so a clicked adapter
     * position indexes it directly. It is filled only by getWebResponse.
     */
    private final List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
    private Dialog customProcessing;
    private RecyclerView gk_list;
    private TextView no_item_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_datewise);
        // A single Dialog instance is reused. showLoading opens it before the request and
        // hideLoading closes it when the reply arrives.
        customProcessing = new Dialog(this);
        setSupportActionBar((Toolbar) findViewById(R.id.gk_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("GK Updates");
        gk_list = findViewById(R.id.common_list);
        gk_list.setLayoutManager(new LinearLayoutManager(this));
        no_item_text = findViewById(R.id.no_item_text_new);

        // When offline, no request is sent and the list stays empty. The connectivity message is
        // left in no_item_text.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder param = new FormBody.Builder();
            param.add("action", "headWise");
            // If the caller passed no "function" extra, 2 is sent. headid is sent as the caller
            // passed it.
            param.add("function", String.valueOf(getIntent().getIntExtra("function", 2)));
            param.add("headId", getIntent().getStringExtra("headid"));
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
            // This activity is passed as the OnWebServiceResult, so the reply comes back through
            // getWebResponse tagged GK_UPDATES.
            new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php", param, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this).execute();
        } else {
            no_item_text.setText(getString(R.string.error_connectivity_details));
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean flag) {
        // The loader is hidden before parsing, so it also closes on the failure and "success" 0
        // paths.
        CommonUtilities.hideLoading(customProcessing);
        try {
            JSONObject parentObj = new JSONObject(result);
            // A "success" of 0 leaves the list without an adapter and shows the server message,
            // rendered as HTML.
            if (parentObj.getInt("success") == 0) {
                no_item_text.setText(Html.fromHtml(parentObj.getString("message")));
                return;
            }
            // The title from the reply replaces the "GK Updates" placeholder set in onCreate.
            getSupportActionBar().setTitle(parentObj.getString("title"));
            JSONArray dates = parentObj.getJSONArray("gk_updates");
            // Suppose the reply holds two dates, with 3 stories and 1 story. This produces six
            // rows in the order H,S,S,S,H,S. The story rows sit at indices 1-3 and 5.
            for (int i = 0; i < dates.length(); i++) {
                JSONObject date = dates.getJSONObject(i);
                GKUpdateCategoryHeader header = new GKUpdateCategoryHeader();
                header.setId(date.getString("id"));
                header.setTitle(date.getString("title"));
                GkUpdatesHandler headerRow = new GkUpdatesHandler();
                // A header row is filled only with its GKUpdateCategoryHeader. Its id, date and
                // headername setters are never called.
                headerRow.setHearderdataobject(header);
                arrgkhandler.add(headerRow);
                JSONArray stories = date.getJSONArray("gk_updates");
                for (int j = 0; j < stories.length(); j++) {
                    JSONObject story = stories.getJSONObject(j);
                    GkUpdatesHandler row = new GkUpdatesHandler();
                    // Every story row carries the page title. ItemClicked later passes it on as
                    // the "title" extra.
                    row.setHeadername(parentObj.getString("title"));
                    row.setId(story.getString("id"));
                    row.setTitle(story.getString("title"));
                    row.setDate(story.getString("date"));
                    arrgkhandler.add(row);
                }
            }
            // The adapter receives the same list instance that ItemClicked indexes.
            GKUpdateAdapter1 adapter = new GKUpdateAdapter1(this, arrgkhandler);
            adapter.setClickListener(this);
            gk_list.setAdapter(adapter);
            // The empty-state text is hidden only once the adapter is set.
            no_item_text.setVisibility(View.GONE);
        } catch (Exception e) {
            no_item_text.setText("Something went wrong. Please try later");
        }
    }

    @Override
    public void ItemClicked(View v, int position) {
        // The story's id, date and headername come from the row at the clicked position.
        Intent intent = new Intent(this, GkDailyPost.class);
        intent.putExtra("postId", arrgkhandler.get(position).getId());
        intent.putExtra("date", arrgkhandler.get(position).getDate());
        intent.putExtra("title", arrgkhandler.get(position).getHeadername());
        startActivity(intent);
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
