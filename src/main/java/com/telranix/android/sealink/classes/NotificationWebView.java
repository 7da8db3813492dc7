/*
 * Opens the page named by the intent's "url" extra in a WebView with JavaScript on, and uses the
 * "title" extra as the screen title. Links tapped in the page load in the same WebView through the
 * custom WebViewClient. The spinner hides when a page finishes loading. When offline, a snack
 * reports it and no page is loaded.
 */
package com.telranix.android.sealink.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.Objects;

public class NotificationWebView extends AppCompatActivity {
	WebView webView;
	ProgressBar progressBar;
	/**
	 * These defaults are overwritten in onCreate; getStringExtra gives null when the extra is
	 * absent.
	 */
	String Title="";
	String URL="";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_web_view);
			setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
			Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
			Title = getIntent().getStringExtra("title");
			URL = getIntent().getStringExtra("url");
			webView = (WebView) findViewById(R.id.webview);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// An indeterminate spinner, since no load progress is tracked; onPageFinished is the
			// only place that hides it.
			progressBar.setIndeterminate(true);
			webView.getSettings().setJavaScriptEnabled(true);
			setTitle(Title);
			webView.setWebViewClient(new WebViewClient() {

									 @Override
									 public boolean shouldOverrideUrlLoading(WebView view, String url) {
										 view.loadUrl(url);
										 return true;
									 }


									 @Override
									 public void onPageFinished(WebView view, String url) {
										 super.onPageFinished(view, url);
										 // No code sets the spinner visible again, so later page
										 // loads show no indicator.
										 progressBar.setVisibility(View.GONE);
									 }
								 }

			);
			if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
				webView.loadUrl(URL);
			}
			else
			{
				CommonUtilities.showSnack(webView,getString(R.string.error_connectivity_details));
			}
	}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				// The up arrow acts as back; other items go to the superclass.
				onBackPressed();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	   @Override
	    protected void onResume() {
	       super.onResume();
	   } 
}
