package com.wang.newversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands for the loading indicator library (com.wang.newversion, not served here): three dots
 * that pulse one after the other while the view is shown and attached to a window.
 */
public class NAVLoadingIndicatorView extends View {

    private static final long PERIOD_MS = 750L;
    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long startTime = SystemClock.uptimeMillis();

    public NAVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public NAVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NAVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    /** The scale (0.3..1) of dot i at the given time: each dot pulses a third of a period later. */
    static float dotScale(long elapsed, int i) {
        double phase = ((elapsed + i * PERIOD_MS / DOTS) % PERIOD_MS) / (double) PERIOD_MS;
        return (float) (0.3 + 0.7 * (0.5 + 0.5 * Math.cos(2 * Math.PI * phase)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) DOTS;
        float maxRadius = Math.min(cell, getHeight()) / 2f * 0.8f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, maxRadius * dotScale(elapsed, i), paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
