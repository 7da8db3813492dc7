/*
 * A freehand drawing pad. Each touch-down starts a new Path paired with its own Paint, each move
 * extends the newest path, and onDraw paints a white background and then every path in order.
 * Erasing draws thick white strokes, so erased ink stays in the lists and is only painted over.
 * paths and paints are parallel lists of equal length, which only clear() empties.
 */
package com.telranix.android.sealink.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The rough-work pad: draws the finger's strokes; delete() turns the finger into an eraser, setStroke back into a pen. */
public class ScribbleView extends View {
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * Pen width in pixels; the eraser uses six times this width.
     */
    private float stroke = 5.0f;
    private boolean erasing;

    public ScribbleView(Context context) {
        super(context);
        setFocusable(true);
    }

    public ScribbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setStroke(float width) {
        stroke = width;
        erasing = false;
    }

    public void delete() {
        erasing = true;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        erasing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < paths.size(); i++)
            canvas.drawPath(paths.get(i), paints.get(i));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(erasing ? Color.WHITE : Color.BLACK);
            // With the default width of 5, a pen stroke is 5 px wide and an eraser stroke 30 px.
            paint.setStrokeWidth(erasing ? stroke * 6 : stroke);
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            paths.add(path);
            paints.add(paint);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
            paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true claims the gesture, so the following MOVE events reach this view.
        return true;
    }
}
