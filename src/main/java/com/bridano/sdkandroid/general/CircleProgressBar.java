/*
 * Custom View that draws a white stroked arc whose sweep is the share of progress over max. Each
 * setter stores its value and calls invalidate, so the arc is redrawn on the next pass.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round timer of the player: draws the part left (progress out of max) as an arc, starting at the
 * top and going clockwise.
 */
public class CircleProgressBar extends View {
    private float mMax = 100;
    private float mProgress = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side and never under 2 px. The oval is inset by
        // half the stroke so the ring stays inside the bounds.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // Progress is clamped to 0..max first, and a max of 0 or below draws nothing. For example,
        // progress 25 of 100 sweeps 90 degrees from the top.
        float left = mMax > 0 ? Math.max(0, Math.min(mProgress, mMax)) / mMax : 0;
        canvas.drawArc(mOval, -90, 360 * left, false, mPaint);
    }
}
