/*
 * Turns horizontal drags into a zoom value and draws the matching ruler. onTouchEvent converts
 * finger travel into units, and moveTo clamps the result and tells the ZoomListener. onDraw lays
 * every mark out relative to the current value, so the value alone decides what is drawn. When the
 * camera's zoom range is known, setMaxScale and then refreshScale must be called together.
 */
package com.ixleto.telescope.kedu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import listener.ZoomListener;

/**
 * Zoom ruler: scale marks that slide under a fixed pointer in the middle. The value under the
 * pointer runs from 480 (1.0 X) to the max scale; each 10 units add 1.0 X, labelled on the long
 * marks. Dragging to the left moves the ruler left, so the value grows.
 */
public class KeduView extends View {

    /**
     * The value shown as 1.0 X; the step arithmetic in onDraw counts from it.
     */
    private static final int MIN_SCALE = 480;
    /** Default end, 10.0 X, until setMaxScale gives the camera's own. */
    private int maxScale = 570;
    private float scale = MIN_SCALE;
    private boolean locked = false;
    private ZoomListener callback;
    /**
     * The x of the previous touch event. It is set on every event, including the down, so each
     * move measures only the travel since the last event.
     */
    private float lastX;
    /** Pixels from one mark to the next. */
    private final float unitWidth;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeduView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp per unit, so a 40 dp drag changes the value by 5, which is half of 1.0 X.
        unitWidth = 8 * density;
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(density);
        markPaint.setTextSize(12 * density);
        markPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setColor(Color.RED);
        pointerPaint.setStrokeWidth(2 * density);
    }

    public void setCallback(ZoomListener callback) {
        this.callback = callback;
    }

    /**
     * While locked, drags leave the value where it is.
     */
    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Redraws for the range set by setMaxScale; a value past the new end moves onto it.
     */
    public void refreshScale() {
        moveTo(scale);
        invalidate();
    }

    /**
     * Keeps the value within 480..max scale and reports it when it changes.
     */
    private void moveTo(float value) {
        // With a max of 570, a drag to 600 stops at 570 and one to 400 stops at 480. An unchanged
        // value skips both the redraw and the listener.
        float newScale = Math.max(MIN_SCALE, Math.min(maxScale, value));
        if (newScale != scale) {
            scale = newScale;
            invalidate();
            if (callback != null) {
                callback.onScaleChanged(scale);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_MOVE && !locked) {
            // A finger moving left makes lastX greater than x, so the value rises. At density 3.0
            // a unit is 24 px, and a 48 px move to the left adds 2 units.
            moveTo(scale + (lastX - x) / unitWidth);
        }
        lastX = x;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float height = getHeight();
        for (int value = MIN_SCALE; value <= maxScale; value++) {
            // A mark sits away from the centre by its distance from scale, in units. With scale
            // 495.5, the 500 mark lies 4.5 units to the right of the pointer.
            float x = centerX + (value - scale) * unitWidth;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            int step = value - MIN_SCALE;
            // Every 10th unit gets a long labelled mark, every 5th a medium one, and the rest
            // short ones. Step 20, the value 500, is labelled 3.0 X.
            if (step % 10 == 0) {
                canvas.drawLine(x, 0, x, height / 2, markPaint);
                canvas.drawText((step / 10 + 1) + ".0 X", x, height - markPaint.descent(), markPaint);
            } else if (step % 5 == 0) {
                canvas.drawLine(x, 0, x, height / 3, markPaint);
            } else {
                canvas.drawLine(x, 0, x, height / 5, markPaint);
            }
        }
        // Drawn last so the pointer lies over the marks.
        canvas.drawLine(centerX, 0, centerX, height, pointerPaint);
    }
}
