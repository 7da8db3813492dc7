/*
 * Shows a presentation in a WebView in one of two modes, chosen by whether the "ppt_link" extra is
 * empty. When it is empty, an HTML asset template is filled with the escaped "link" extra and
 * loaded as data; otherwise the "ppt_link" URL is loaded directly. Both start methods reset
 * visibility, configure the WebView and check connectivity, showing the no-network image and a
 * toast when offline. That image is also the retry button and reruns the same mode. A connectivity
 * receiver, registered from onResume to onPause, loads the direct URL once the network returns.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;

import java.util.regex.Matcher;

public class PPTWebView extends AppCompatActivity implements View.OnClickListener {
    WebView web;
    String link, header_txt;
    ImageView no_network, home;
    /**
     * Selects the mode: empty means template mode, anything else is a URL to load directly.
     * onCreate, onClick and the receiver all test it the same way.
     */
    String pptLink = "";
    /**
     * Filled template kept so a retry tap can reload it without reading the asset again.
     */
    String sb_new = "";
    TextView text_header;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_ppt);
        CommonUtilities.changeStatusbar(PPTWebView.this);

        no_network = (ImageView) findViewById(R.id.no_network);
        web = (WebView) findViewById(R.id.webview);
        pptLink = getIntent().getStringExtra("ppt_link");
        link = getIntent().getStringExtra("link");
        header_txt = getIntent().getStringExtra("header_text");
        toolbar = (Toolbar) findViewById(R.id.web_header);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(header_txt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        no_network.setOnClickListener(PPTWebView.this);

        if (pptLink.equalsIgnoreCase("")) {
            CommonUtilities._Log(CommonUtilities.logs.e, "PPTWebView", "if link=" + pptLink);
            String html = "";
            try {
                // If reading the asset fails, the exception is swallowed and html stays empty, so
                // the page is blank rather than the activity crashing. The following replaceAll
                // treats "change" as a pattern, so every occurrence is replaced. quoteReplacement
                // keeps any $ or \ in the link literal, and htmlEncode escapes it first, so a link
                // containing "a&b" is inserted as "a&amp;b".
                html = CommonUtilities.readFromAssets(PPTWebView.this, "myhtml.html");
            } catch (Exception e) {
            }
            // Fill the asset template with the embed link and frame size
            sb_new = html.replaceAll("change", Matcher.quoteReplacement(TextUtils.htmlEncode(link)))
                    .replaceAll("WxH", "425x354");
            startWebView(sb_new);
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "PPTWebView", "else link=" + pptLink);

            startPPTLinkWebView(pptLink);
        }

    }

    @SuppressLint("JavascriptInterface")
    private void startWebView(String sb_new) {
        web.setVisibility(View.VISIBLE);
        no_network.setVisibility(View.GONE);
        // Scale 1 asks for the smallest zoom, so with overview mode and a wide viewport the
        // embedded frame starts fitted to the screen width. Pinch zoom stays available without the
        // on-screen buttons.
        web.setInitialScale(1);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);


        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);

        web.getSettings().setDomStorageEnabled(true);

        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {


            // Created lazily on the first resource load and never reset, so each client instance
            // shows the dialog at most once. A retry installs a new client and therefore a new
            // dialog. It cannot be cancelled, so it stays up until onPageFinished dismisses it.
            ProgressDialog progressDialog;

            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(PPTWebView.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page; failed subresources such as images
                // leave the loaded content in place.
                if (request.isForMainFrame()) {
                    view.loadUrl("");
                }
            }

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keep navigation inside the embedded page blocked
                return true;
            }
        });
        // Connectivity is checked only here. The receiver ignores template mode, so recovering
        // after an offline start needs the retry tap.
        if (NetworkStatus.getInstance(PPTWebView.this).isConnectedToInternet()) {
            web.loadData(sb_new, "text/html", null);
        } else {
            web.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            Toast.makeText(PPTWebView.this, Constants.NO_NETWORK,
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and is routed to
        // onBackPressed, so it behaves like the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startPPTLinkWebView(String pptLink) {
        web.setVisibility(View.VISIBLE);
        no_network.setVisibility(View.GONE);

        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setUseWideViewPort(true);

        // Clearing the cache, disk files included, and the history makes each call fetch the link
        // again and prevents back navigation into an earlier load.
        web.clearCache(true);
        web.clearHistory();
        web.clearDisappearingChildren();

        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps link clicks inside this WebView
            // instead of handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });


        if (NetworkStatus.getInstance(PPTWebView.this).isConnectedToInternet()) {
            web.loadUrl(pptLink);
        } else {
            web.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            Toast.makeText(PPTWebView.this, Constants.NO_NETWORK,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The no-network image is the retry control. It reruns whichever mode onCreate picked,
            // which rechecks connectivity.
            case R.id.no_network:
                if (pptLink.equalsIgnoreCase("")) {
                    startWebView(sb_new);
                } else {
                    startPPTLinkWebView(pptLink);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so the receiver updates
        // views only while the activity is in the foreground.
        registerReceiver(receiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Catching it stops onPause from crashing in that case.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The field initializer runs when the activity is constructed, so the receiver exists before
     * the first onResume registers it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the direct-URL mode reacts to connectivity broadcasts.
                if (!pptLink.equalsIgnoreCase("")) {

                    if (intent.getAction() != null
                            && intent.getAction().contains(
                            "android.net.conn.CONNECTIVITY_CHANGE")) {
                        if (intent
                                .getAction()
                                .equalsIgnoreCase(
                                        "android.net.conn.CONNECTIVITY_CHANGE")) {

                            try {
                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                    CommonUtilities._Log(
                                            CommonUtilities.logs.e, "NET",
                                            "connected");
                                    web.setVisibility(View.VISIBLE);
                                    no_network.setVisibility(View.GONE);
                                    // getUrl is null when nothing has loaded yet, for example when
                                    // the activity opened offline. Only that case triggers a load,
                                    // so a page already shown is not reloaded on reconnect.
                                    if (web.getUrl() == null) {
                                        web.loadUrl(pptLink);
                                    }

                                } else {
                                    CommonUtilities._Log(
                                            CommonUtilities.logs.e, "NET",
                                            "not connected");
                                    // Losing connectivity hides the WebView even when a page is
                                    // already loaded, and shows the retry image with a toast.
                                    web.setVisibility(View.GONE);
                                    no_network.setVisibility(View.VISIBLE);
                                    CommonUtilities.showToast(PPTWebView.this, Constants.NO_NETWORK);
                                }
                            } catch (Exception ex) {
                                CommonUtilities._Log(CommonUtilities.logs.e,
                                        "Receive exception=", ex.toString());
                            }

                        }
                    }
                }
            } catch (Exception ex) {
                CommonUtilities._Log(CommonUtilities.logs.e,
                        "Exception TEST DETAILS=", ex.toString());
            }
        }

    };

}
