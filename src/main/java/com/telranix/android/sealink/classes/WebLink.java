package com.telranix.android.sealink.classes;

/** A note or course PDF link (link, header_text): the same screen as TestPlatformWebView. */
public class WebLink extends TestPlatformWebView {
}
