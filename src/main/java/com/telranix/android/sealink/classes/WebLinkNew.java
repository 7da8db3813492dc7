package com.telranix.android.sealink.classes;

/** The test and analysis links of the lists (link, header_text, is_header): the same screen as TestPlatformWebView. */
public class WebLinkNew extends TestPlatformWebView {
}
