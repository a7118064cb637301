/*
 * Draws a grid of dots and records, in order, the ones a finger passes over as a pattern. On
 * release it sends the pattern as a digit string to the listener and waits. The host checks the
 * pattern and calls setIsUnlockSuccess, which clears it and passes the verdict to onSuccess or
 * onFailure. pointX, pointY and radius work out every dot's place from the current view size and
 * grid, so touch handling and drawing always agree.
 */
package com.telririo.ipcam.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：mode为点阵的行列（33为3行3列）。手指依次划过的点（从1起，按行编号）连成密码，
 * 松手后交给OnUnlockListener.requestCheckResult校验；校验结果由setIsUnlockSuccess告知，
 * 再回调onSuccess或onFailure，并清空已划的点。
 */
public class UnlockView extends View {

    public interface OnUnlockListener {
        //请求校验输入的密码
        void requestCheckResult(String password);

        void onSuccess();

        void onFailure();
    }

    /**
     * These defaults give a 3×3 grid when setMode is never called.
     */
    private int rows = 3;
    private int columns = 3;
    /**
     * Zero-based dot indexes in touch order, with each dot appearing only once.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * The latest touch point, where onDraw ends the trailing line.
     */
    private float touchX;
    private float touchY;
    private OnUnlockListener listener;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#009688"));
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        // The tens digit gives the rows and the units digit the columns, so mode 34 gives 3 rows
        // of 4. Changing the grid also drops any pattern in progress.
        rows = mode / 10;
        columns = mode % 10;
        selected.clear();
        invalidate();
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    //校验结果
    public void setIsUnlockSuccess(boolean success) {
        // The pattern is cleared before the callbacks run. postInvalidate lets this be called off
        // the UI thread.
        selected.clear();
        postInvalidate();
        if (listener != null) {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }

    private float pointX(int index) {
        // Dot centres sit in the middle of equal cells. With a 300 px width and 3 columns, index 4
        // is in column 1 at 300*3/6 = 150.
        return getWidth() * (index % columns * 2 + 1) / (2f * columns);
    }

    private float pointY(int index) {
        // The row is index / columns, so with 3 columns index 4 is in row 1.
        return getHeight() * (index / columns * 2 + 1) / (2f * rows);
    }

    private float radius() {
        // A quarter of the smaller cell side, so dots never touch: a 300×300 view with a 3×3 grid
        // gives 25 px.
        return Math.min(getWidth() / (float) columns, getHeight() / (float) rows) / 4;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Saved for every action, so the trailing line in onDraw follows the finger.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through into MOVE, so the dot under the first touch is picked at once.
                selected.clear();
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < rows * columns; i++) {
                    // Only dots within radius of the current touch are added, and a dot already in
                    // the pattern is skipped, so crossing it again changes nothing.
                    if (!selected.contains(i) && Math.hypot(touchX - pointX(i), touchY - pointY(i)) < radius()) {
                        selected.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that hit no dot sends nothing.
                if (!selected.isEmpty()) {
                    StringBuilder password = new StringBuilder();
                    for (int i : selected) {
                        // Each dot adds its 1-based number, counted row by row. In a 3×3 grid, an
                        // L down the left side and across the bottom gives 14789. Dot numbers from
                        // 10 upward take two digits.
                        password.append(i + 1);
                    }
                    if (listener != null) {
                        listener.requestCheckResult(password.toString());
                    }
                }
                break;
        }
        // After UP the pattern stays drawn until setIsUnlockSuccess or the next DOWN clears it.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        // Joins each pair of consecutive dots in the order they were touched.
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(pointX(selected.get(i - 1)), pointY(selected.get(i - 1)),
                    pointX(selected.get(i)), pointY(selected.get(i)), linePaint);
        }
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            // Line from the last dot to the latest touch point, still drawn after release until
            // the pattern is cleared.
            canvas.drawLine(pointX(last), pointY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < rows * columns; i++) {
            // Dots are drawn after the lines so they sit on top of them, with picked dots in the
            // accent colour.
            pointPaint.setColor(selected.contains(i) ? Color.parseColor("#009688") : Color.parseColor("#CCCCCC"));
            canvas.drawCircle(pointX(i), pointY(i), r, pointPaint);
        }
    }
}
