/*
 * Draws a faint full ring and, over it, a coloured arc whose sweep in degrees is the progress
 * value. Both use a 4 dp stroke inset inside the padding.
 */
package com.telririo.ipcam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：progress为弧的角度（0～360），从顶端顺时针画。
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels, used as the stroke width of both paints.
        float width = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.parseColor("#33FFFFFF"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.parseColor("#009688"));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half the stroke keeps it
        // inside the view: a 4 px stroke puts the edge 2 px in.
        float half = rimPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // An angle of 0 points at 3 o'clock, so -90 starts at 12 o'clock. A positive sweep runs
        // clockwise, so 90 fills the top-right quarter, and a sweep of 360 or more draws the whole
        // ring.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
