/*
 * Draws a light grey full circle and, over it, a round-capped arc starting at twelve o'clock. The
 * arc's sweep is the share of the goal reached. setProgress clamps the value and asks for a
 * redraw.
 */
package com.ch.bubuduo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ch.bubuduo.R;

/**
 * Circular progress of today's steps towards the daily goal of 6000.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 6000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints use the same 8dp stroke, and onDraw insets by half of it so the stroke stays
        // inside the view.
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.color));
    }

    public void setProgress(int progress) {
        // Clamping keeps the arc within one full turn: 7000 becomes 6000 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2;
        // The circle fits the smaller side of the padded area and is centred along the larger one.
        // For example, a 200x300 content area gives a 200 px square that starts 50 px lower.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 degrees is the top of the circle. 3000 steps sweep 360 * 3000 / 6000 = 180 degrees.
        // The float literal keeps integer division from cutting the fraction.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, progressPaint);
    }
}
