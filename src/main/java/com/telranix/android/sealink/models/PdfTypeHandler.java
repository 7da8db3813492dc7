/*
 * Keeps a name and a link string for one PDF entry; the link is stored as given, with no URL
 * parsing or validation.
 */
package com.telranix.android.sealink.models;

public class PdfTypeHandler {

    String pdfName, pdfLink;

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    public String getPdfName() {
        return pdfName;
    }

    public  String getPdfLink() {
        return pdfLink;
    }
}
