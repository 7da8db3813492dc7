/*
 * Shows one web page full screen in a WebView built in code, with JavaScript on and a Chrome
 * client set; the title and the URL come from the "headertitle" and "link" extras.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** An e-book page or document: the page at extra "link", titled headertitle; for_video lets it play media unasked. */
public class WebViewClass extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        // The flag is negated: for_video=true lets media start without a tap, and an absent or
        // false flag keeps the tap requirement.
        web.getSettings().setMediaPlaybackRequiresUserGesture(!getIntent().getBooleanExtra("for_video", false));
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient());
        setContentView(web);
        setTitle(getIntent().getStringExtra("headertitle"));
        web.loadUrl(getIntent().getStringExtra("link"));
    }
}
