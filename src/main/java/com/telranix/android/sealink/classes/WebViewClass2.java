/*
 * Uses the same WebView setup as the e-book screen, except that media autoplay is always allowed
 * and the title comes from "header_text"; the page at "link" is loaded once in onCreate.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** A course video given as a frame page ("video_frame" links): the page at extra "link", titled header_text. */
public class WebViewClass2 extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient());
        setContentView(web);
        setTitle(getIntent().getStringExtra("header_text"));
        web.loadUrl(getIntent().getStringExtra("link"));
    }
}
