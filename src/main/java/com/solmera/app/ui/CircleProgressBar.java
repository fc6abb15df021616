/*
 * Draws everything in onDraw from the progress field; setProgress clamps the value and calls
 * invalidate, which schedules the next draw. A single Paint is reconfigured in turn for the ring,
 * the arc and the label, so each style and color must be set just before its draw call.
 */
package com.solmera.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey ring, a blue arc clockwise from 12 o'clock for the percent done, and the
 * percent in the middle.
 */
public class CircleProgressBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * progress is a percent; values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        // The ring is inset by half a stroke on each side so the stroke stays inside the view: a
        // 200x100 view at density 2 has stroke 8, size 92, left 54 and top 4.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE6E6E6);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF2296E7);
        // The sweep is progress times 3.6 degrees, so 25 percent sweeps 90 degrees.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        // Subtracting half of ascent plus descent shifts the baseline so the glyphs sit centered
        // vertically.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
