/*
 * Draws a single string with an anti-aliased paint and reports the text's measured width and font
 * height as its intrinsic size, so layouts fit the drawable to the text. Alpha and colour filter
 * go straight to the same paint.
 */
package com.galnotra.sdk.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable showing one line of text, sized to it: text size in pixels, colour as ARGB.
 */
public class TextDrawable extends Drawable {
    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, float textSize, int color) {
        mText = text;
        mPaint.setTextSize(textSize);
        mPaint.setColor(color);
    }

    @Override
    public int getIntrinsicWidth() {
        // measureText returns a float, which is rounded up so the last partial pixel is not
        // clipped; for example, 40.2 px gives 41.
        return (int) Math.ceil(mPaint.measureText(mText));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
        // Ascent is negative, so descent minus ascent is the full line height; for example,
        // descent 5 and ascent -19 give 24.
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // drawText takes the baseline as y, and subtracting the negative ascent moves it down from
        // the top of the bounds so the glyphs start at the top edge.
        canvas.drawText(mText, bounds.left, bounds.top - mPaint.getFontMetricsInt().ascent, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the glyphs are painted and the rest of the bounds stay see-through, hence
        // TRANSLUCENT.
        return PixelFormat.TRANSLUCENT;
    }
}
