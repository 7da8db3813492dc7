/*
 * Holds a detected Barcode together with its bounding box and raw value, both read once in the
 * constructor. setBarcode replaces only the barcode, so the box and content keep their earlier
 * values unless their own setters are called.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.New_QR_Scanner;

import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.Barcode;

public class QrCodeViewModel1 {
    private Barcode barcode;
    Rect boundingRect;
    String qrContent;

    public QrCodeViewModel1(Barcode barcode) {
        this.barcode = barcode;
        boundingRect = barcode.getBoundingBox();
        qrContent = barcode.getRawValue();
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public void setBarcode(Barcode barcode) {
        this.barcode = barcode;
    }

    public Rect getBoundingRect() {
        return boundingRect;
    }

    public void setBoundingRect(Rect boundingRect) {
        this.boundingRect = boundingRect;
    }

    public String getQrContent() {
        return qrContent;
    }

    public void setQrContent(String qrContent) {
        this.qrContent = qrContent;
    }
}
