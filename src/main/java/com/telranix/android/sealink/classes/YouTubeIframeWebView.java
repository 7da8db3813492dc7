/*
 * Builds a small HTML page that holds a full-size YouTube embed iframe for the video id taken from
 * the "video_link" extra. It loads that page into a JavaScript-enabled WebView with media autoplay
 * allowed.
 */
package com.telranix.android.sealink.classes;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Plays the YouTube video of extra "video_link" in YouTube's embedded (iframe) player. */
public class YouTubeIframeWebView extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setMediaPlaybackRequiresUserGesture(false);
        web.setWebChromeClient(new WebChromeClient());
        setContentView(web);
        String html = "<html><body style=\"margin:0\"><iframe width=\"100%\" height=\"100%\" frameborder=\"0\" allowfullscreen"
                + " src=\"https://www.youtube.com/embed/" + videoId(getIntent().getStringExtra("video_link")) + "\"></iframe></body></html>";
        // The youtube.com base URL makes the inline page count as coming from that origin rather
        // than from a blank one.
        web.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
    }

    /** The video id of a watch (?v=), short (youtu.be/) or embed link. */
    private static String videoId(String link) {
        Uri uri = Uri.parse(link);
        return uri.getQueryParameter("v") != null ? uri.getQueryParameter("v") : uri.getLastPathSegment();
    }
}
