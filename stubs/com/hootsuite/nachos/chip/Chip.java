// Stand-in for Nachos' Chip: not served by any registry; written from the app's callers.
package com.hootsuite.nachos.chip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** One entered value of a NachoTextView, drawn as a rounded box over its text. toString() is the value. */
public class Chip extends ReplacementSpan {
    private static final int BACKGROUND = 0xFFE0E0E0;
    private final String text;

    public Chip(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    private static float pad(Paint paint) {
        return paint.getTextSize() / 2;
    }

    @Override
    public int getSize(Paint paint, CharSequence s, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text) + 3 * pad(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence s, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float pad = pad(paint);
        float width = paint.measureText(text) + 2 * pad;
        int color = paint.getColor();
        paint.setColor(BACKGROUND);
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), pad, pad, paint);
        paint.setColor(color);
        canvas.drawText(text, x + pad, y, paint);
    }
}
