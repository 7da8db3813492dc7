/*
 * Opens the "link" extra in a WebView with JavaScript and DOM storage enabled. The header_text
 * extra becomes the toolbar title, and the toolbar is hidden when is_header is 1. load checks
 * connectivity and either shows the page or shows the no_network image, which retries load when
 * tapped. Back steps through the WebView history before leaving the screen.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;

/** A test taken on the web (handle 0) or an analysis page: the link in a WebView, under the header_text unless the page has its own header (is_header 1). */
public class TestPlatformWebView extends AppCompatActivity implements View.OnClickListener {
    WebView web;
    ImageView no_network;
    /**
     * The link is read once in onCreate and reused by every retry.
     */
    String link;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_ppt);
        link = getIntent().getStringExtra("link");
        web = findViewById(R.id.webview);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.web_header);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("header_text"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The is_header extra defaults to 0, so the toolbar is shown unless the caller passes 1.
        toolbar.setVisibility(getIntent().getIntExtra("is_header", 0) == 1 ? View.GONE : View.VISIBLE);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        // With a plain WebViewClient set, link navigation stays inside this WebView.
        web.setWebViewClient(new WebViewClient());
        load();
    }

    /**
     * The WebView and the no_network image swap visibility on each call. The URL is loaded only
     * when online, and a toast explains the offline case.
     */
    void load() {
        boolean online = NetworkStatus.getInstance(this).isConnectedToInternet();
        no_network.setVisibility(online ? View.GONE : View.VISIBLE);
        web.setVisibility(online ? View.VISIBLE : View.GONE);
        if (online)
            web.loadUrl(link);
        else
            CommonUtilities.showToast(this, Constants.NO_NETWORK);
    }

    @Override
    public void onClick(View v) {
        load();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed to onBackPressed, so it also steps back through the web history first.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only once the WebView has no earlier page to return to.
        if (web.canGoBack())
            web.goBack();
        else
            super.onBackPressed();
    }
}
