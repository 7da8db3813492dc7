/*
 * Shows a payment page in a WebView, loading the address passed in the launching intent's "url"
 * extra. The page's JavaScript talks back through an object registered as ANDROID_FUNCTION.
 * SUCCESS_STATUS stores a code in the static payment_status, which onBackPressed reads to decide
 * whether to leave normally or open B2bDashboard. PAYMENTSUCCESS goes straight to the dashboard
 * and closes this screen. Popup windows opened by the page get child WebViews from onCreateWindow,
 * and a progress dialog covers loading until a page finishes.
 */
package com.telranix.android.sealink.taran.ProductCart.Classes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;

public class PaymentWebview extends AppCompatActivity {
    WebView web;
    boolean paymentsucess= false;
    /**
     * Static so the JavaScript bridge and onBackPressed share it beyond this instance; -1 means
     * the page has reported nothing yet.
     */
    public static int payment_status = -1;
    ProgressDialog progressDialog;
    private ProgressBar progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telranix.android.sealink.R.layout.payment_webview);
        // Reset on every launch so a status reported during an earlier visit cannot steer the back
        // button this time.
        payment_status = -1;
        web=findViewById(com.telranix.android.sealink.R.id.webview);
        progress=findViewById(com.telranix.android.sealink.R.id.progressBar);
        progress.setIndeterminate(true);
        web.getSettings().setJavaScriptEnabled(true);
        // With multiple-window support, this lets page scripts open popups, which are routed to
        // onCreateWindow below.
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setSupportMultipleWindows(true);
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setSupportZoom(false);
        web.getSettings().setBuiltInZoomControls(false);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.getSettings().setDomStorageEnabled(true);

        // Page scripts reach the inner class as window.ANDROID_FUNCTION, and only its
        // @JavascriptInterface methods can be called.
        web.addJavascriptInterface(new AndroidJSInterface(this), "ANDROID_FUNCTION");

        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                WebView sub= new WebView(PaymentWebview.this);
                sub.getSettings().setJavaScriptEnabled(true);
                sub.getSettings().setBuiltInZoomControls(false);
                sub.getSettings().setSupportZoom(false);
                sub.getSettings().setBuiltInZoomControls(false);
                sub.getSettings().setPluginState(WebSettings.PluginState.ON);
                sub.getSettings().setSupportMultipleWindows(true);
                view.addView(sub);
                // Each popup gets its own WebView, added as a child of the requesting view. Giving
                // the transport that view and sending the message is how the popup's content gets
                // loaded into sub, and returning true reports that a window was made.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(sub);
                resultMsg.sendToTarget();
                sub.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                        // Links inside the popup load in the popup itself rather than being handed
                        // elsewhere.
                        view.loadUrl(urlNewString);
                        return true;
                    }
                    @Override
                    public void onPageFinished(WebView view, final String url) {
                        super.onPageFinished(view, url);
                    }
                });
                return true;
            }
        });


        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error, drop any popup children and blank the page.
                web.removeAllViews();
                web.loadUrl("about:blank");
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView webView, String URL) {
                // onLoadResource fires for every resource, so the null check makes the dialog
                // appear once. The field is never cleared, so later pages do not show it again.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(PaymentWebview.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                super.onLoadResource(webView, URL);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A finished main page also removes the popup views that onCreateWindow attached.
                web.removeAllViews();
                progress.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }
        });
        CommonUtilities._Log(CommonUtilities.logs.e, "url ", getIntent().getExtras().getString("url"));
        // The launching intent must carry the page address as the "url" string extra.
        web.loadUrl(getIntent().getExtras().getString("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up arrow goes through the same status check as the system back key.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Status 0 or -1 leaves normally. Any other value reported by the page opens B2bDashboard
        // with CLEAR_TOP, which closes activities above an existing dashboard in the task.
        if(payment_status == 0 || payment_status == -1)
        {
            super.onBackPressed();
        }
        else
        {
            Intent intent = new Intent(PaymentWebview.this, B2bDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * Page JavaScript calls these methods on a WebView thread rather than the main thread. They
     * act through the outer activity reference, not through the paymentWebView field.
     */
    public class AndroidJSInterface {
        PaymentWebview paymentWebView;

        AndroidJSInterface(PaymentWebview paymentWebView) {
            this.paymentWebView = paymentWebView;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtilities._Log(CommonUtilities.logs.e, "PWV", "BACKBUTTONPRESS");
            finish();
        }

        @JavascriptInterface
        public void PAYMENTSUCCESS() {
            CommonUtilities._Log(CommonUtilities.logs.e, "PWV", "Payment successfull");
            Intent intent = new Intent(PaymentWebview.this, B2bDashboard.class);
            // CLEAR_TOP returns to an existing dashboard, and finish() removes this page so back
            // cannot return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }

        @JavascriptInterface
        public void SUCCESS_STATUS(int status) {
            CommonUtilities._Log(CommonUtilities.logs.e, "status", status + "");
            // Only stores the value; it takes effect the next time onBackPressed runs.
            payment_status = status;
        }
    }
}
