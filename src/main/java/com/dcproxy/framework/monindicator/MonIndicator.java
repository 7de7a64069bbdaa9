/*
 * Draws an animated loading row in which each colour becomes a dot, and the dot at index current
 * is drawn 1.6 times larger. Each draw while the view is visible advances current and schedules
 * the next redraw 150 ms later, so the big dot walks along the row and wraps back to the first.
 */
package com.dcproxy.framework.monindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a row of dots, one of them enlarged in turn while the view is shown.
 */
public class MonIndicator extends View {
    private int[] colors = {0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = 0;

    public MonIndicator(Context context) {
        this(context, null);
    }

    public MonIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 16dp of width per dot and 16dp of height; resolveSize lets the parent's spec
        // cap or override both.
        setMeasuredDimension(resolveSize((int) (colors.length * 16 * density), widthMeasureSpec),
                resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) colors.length;
        // The radius is a quarter of the smaller of the cell width and the view height: a 5-dot
        // view 400px wide and 80px tall gets step 80, radius 20 and an enlarged dot of 32.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, i == current ? radius * 1.6f : radius, paint);
        }
        // Advancing and rescheduling only while VISIBLE stops the self-posted redraw loop once the
        // view is hidden.
        if (getVisibility() == VISIBLE) {
            current = (current + 1) % colors.length;
            postInvalidateDelayed(150);
        }
    }
}
