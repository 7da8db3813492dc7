/*
 * Shows one GK post. The title and date come from intent extras, and the post id is sent to
 * gk-updates.php with action "singlePost". On success the post's share_link is loaded into a
 * WebView; otherwise the server's message or a generic error is shown in the text view. When
 * opened from a notification, back also opens the dashboard.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;

import org.json.JSONObject;

import okhttp3.FormBody;

/** One GK story (extras postId, date, title): its page, found through gk-updates.php singlePost. */
public class GkDailyPost extends AppCompatActivity implements OnWebServiceResult {
    private Dialog customProcessing;
    private WebView webView;
    /**
     * Shows the offline, server or parse error, and is hidden only after a page starts loading.
     */
    private TextView no_item_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_daily_post);
        customProcessing = new Dialog(this);
        setSupportActionBar((Toolbar) findViewById(R.id.gk_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.date_txt)).setText("Date : " + getIntent().getStringExtra("date"));
        no_item_text = findViewById(R.id.no_item_text_new);
        webView = findViewById(R.id.gk_post_webview);
        // A plain WebViewClient keeps links loading inside this WebView instead of an external
        // browser.
        webView.setWebViewClient(new WebViewClient());

        // Offline, no request is made and the connectivity message stays on screen.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder param = new FormBody.Builder();
            param.add("action", "singlePost");
            param.add("postId", getIntent().getStringExtra("postId"));
            CommonUtilities.showLoading(customProcessing, this, "Loading...", false);
            new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php", param, CommonUtilities.SERVICE_TYPE.SUB_GK_UPDATES, this).execute();
        } else {
            no_item_text.setText(getString(R.string.error_connectivity_details));
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean flag) {
        // The dialog is closed before parsing, so a bad reply never leaves it open.
        CommonUtilities.hideLoading(customProcessing);
        try {
            // A null or non-JSON result throws here and ends in the generic message.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 1) {
                // share_link may hold HTML entities; Html.fromHtml decodes them, for example
                // "&amp;" to "&", before loading.
                webView.loadUrl(Html.fromHtml(jsonObject.getJSONObject("gk_updates").getString("share_link")).toString());
                no_item_text.setVisibility(View.GONE);
            } else {
                // The server message may contain HTML markup, so it is rendered rather than shown
                // raw.
                no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));
            }
        } catch (Exception e) {
            no_item_text.setText("Something went wrong. Please try later");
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
    public void onBackPressed() {
        // opened from a notification: back goes to the dashboard
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, B2bDashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Always called, so this screen finishes in both cases.
        super.onBackPressed();
    }
}
