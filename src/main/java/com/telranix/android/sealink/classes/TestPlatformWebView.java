package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** A test or analysis the web platform handles (handle 0): the page at extra "link", titled header_text when is_header is 1. */
public class TestPlatformWebView extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        setTitle(getIntent().getStringExtra("header_text"));
        if (getIntent().getIntExtra("is_header", 0) == 0 && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        web.loadUrl(getIntent().getStringExtra("link"));
    }
}
