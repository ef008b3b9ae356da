/*
 * Keeps an offscreen bitmap filled with grey and draws it over whatever lies beneath. Finger
 * strokes are drawn into that bitmap with a clearing paint, which makes holes. After each stroke
 * ends, a sampled count of transparent pixels gives the erased percent, and the listener hears it
 * whenever it changes. Once complete, touches are ignored and later resizes leave the cover
 * unfilled.
 */
package com.ch.bubuduo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A cover over the card beneath that a finger scratches away. When the share of the cover erased
 * reaches the maximum percent, the rest is cleared and the listener hears onEraseComplete.
 */
public class ScratchView extends View {

    public interface EraseStatusListener {
        void onEraseStart(ScratchView view);

        void onEraseStop(ScratchView view);

        void onPercentChanged(int percent);

        void onEraseComplete(ScratchView view);
    }

    private static final int COVER_COLOR = Color.parseColor("#C8C8C8");
    /**
     * Only every fourth pixel across and down is tested, about one in sixteen. A 400x300 cover
     * samples 100 x 75 = 7500 points.
     */
    private static final int SAMPLE_STEP = 4;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path erasePath = new Path();
    private Bitmap cover;
    private Canvas coverCanvas;
    private float lastX, lastY;
    /**
     * At the default of 100, completion needs every sampled pixel to be clear.
     */
    private int maxPercent = 100;
    private int percent;
    private boolean completed;
    private EraseStatusListener listener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
        // CLEAR makes each stroke set pixels fully transparent instead of painting colour. The
        // stroke is 30dp wide with round caps and joins.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    /**
     * Erases the whole cover.
     */
    public void clear() {
        // Set first so onTouchEvent ignores further touches and onSizeChanged does not fill the
        // cover again.
        completed = true;
        if (cover != null) {
            cover.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // A resize makes a fresh bitmap, so earlier scratches are lost. It is filled with grey
        // only while erasing is not complete.
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        if (!completed) {
            cover.eraseColor(COVER_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover != null) {
            canvas.drawBitmap(cover, 0, 0, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (completed || coverCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture partway through a scratch.
                getParent().requestDisallowInterceptTouchEvent(true);
                erasePath.reset();
                erasePath.moveTo(x, y);
                // The zero-length segment lets a plain tap erase a round dot, thanks to the round
                // cap.
                erasePath.lineTo(x, y);
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onEraseStart(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds a curve through the previous point that ends at the midpoint,
                // which smooths the line. With last (0,0) and now (10,20), the curve ends at
                // (5,10).
                erasePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The path is closed at the lift point and drawn, then reset so the next stroke
                // starts empty. The percent is measured only here, not on every move.
                erasePath.lineTo(x, y);
                coverCanvas.drawPath(erasePath, erasePaint);
                erasePath.reset();
                invalidate();
                if (listener != null) {
                    listener.onEraseStop(this);
                }
                updatePercent();
                return true;
            default:
                return true;
        }
        // The whole path so far is drawn again on each move. Drawing over parts already cleared
        // with CLEAR changes nothing.
        coverCanvas.drawPath(erasePath, erasePaint);
        invalidate();
        return true;
    }

    private void updatePercent() {
        int width = cover.getWidth();
        int height = cover.getHeight();
        int total = 0;
        int erased = 0;
        for (int y = 0; y < height; y += SAMPLE_STEP) {
            for (int x = 0; x < width; x += SAMPLE_STEP) {
                total++;
                if (Color.alpha(cover.getPixel(x, y)) == 0) {
                    erased++;
                }
            }
        }
        // Integer division rounds down: 1234 of 7500 samples gives 16.
        int newPercent = total == 0 ? 0 : erased * 100 / total;
        if (newPercent != percent) {
            percent = newPercent;
            if (listener != null) {
                listener.onPercentChanged(percent);
            }
        }
        // Tested after every stroke, even when the percent did not change. clear() sets completed,
        // which blocks further touches, so this fires once.
        if (percent >= maxPercent) {
            clear();
            if (listener != null) {
                listener.onEraseComplete(this);
            }
        }
    }
}
