/*
 * Draws the bounding box of a detected QR code as a yellow 5-pixel outline at alpha 200 on the
 * camera preview overlay. The box comes from the QrCodeViewModel1 given to the constructor. Alpha
 * and colour-filter changes go straight to the one Paint used for drawing.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.New_QR_Scanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class QrCodeDrawable1 extends Drawable {
    private final QrCodeViewModel1 qrCodeViewModel;

    Paint boundingRectPaint = new Paint();

    public QrCodeDrawable1(QrCodeViewModel1 qrCodeViewModel) {
        this.qrCodeViewModel = qrCodeViewModel;
        boundingRectPaint.setStyle(Paint.Style.STROKE);
        boundingRectPaint.setColor(Color.YELLOW);
        boundingRectPaint.setStrokeWidth(5.0f);
        boundingRectPaint.setAlpha(200);


    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Draws in the coordinates of the box exactly as the view model holds it, with no scaling.
        canvas.drawRect(qrCodeViewModel.getBoundingRect(), boundingRectPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        boundingRectPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        boundingRectPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
