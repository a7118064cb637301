/*
 * Draws up to five text rows centred on the selected item and turns vertical drags into a changing
 * selection. onTouchEvent adds the drag distance to moveLen, steps selected whenever moveLen
 * passes half a row, and keeps moveLen within half a row. onDraw shifts every row by moveLen and
 * shrinks and fades each one by its distance from the centre. Releasing resets moveLen to 0, which
 * snaps the list to the selected row.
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
 * 滚轮选择器：中间一行是选中的Pickers，上下各两行渐小渐淡；上下拖动换选中项，松手对齐到行。
 */
public class PickerScrollView extends View {

    /**
     * SHOW_COUNT / 2 = 2 rows are shown above the selection and 2 below it.
     */
    private static final int SHOW_COUNT = 5;
    private List<Pickers> data = new ArrayList<>();
    private int selected;
    /**
     * Drag offset in pixels from the selected row's rest position, positive when dragged down.
     * During a move it stays within ±itemHeight/2.
     */
    private float moveLen;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 20 sp in pixels, the text size of the centred row.
     */
    private final float maxTextSize;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = 20 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
    }

    public void setData(List<Pickers> data) {
        // The list is kept, not copied, and selected resets to 0.
        this.data = data;
        selected = 0;
        invalidate();
    }

    //选中第index项
    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            moveLen = 0;
            invalidate();
        }
    }

    public Pickers getSelectedItem() {
        // Returns null when the list is empty.
        return data.isEmpty() ? null : data.get(selected);
    }

    private float itemHeight() {
        // Each row gets a fifth of the view height, so a 250 px tall view has 50 px rows.
        return (float) getHeight() / SHOW_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        for (int i = -SHOW_COUNT / 2; i <= SHOW_COUNT / 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float offset = i * itemHeight + moveLen;
            // scale falls linearly from 1 at the centre to 0 three rows away. With 50 px rows, a
            // row 100 px off gets 1 - 100/150 ≈ 0.33.
            float scale = Math.max(0, 1 - Math.abs(offset) / (itemHeight * (SHOW_COUNT / 2 + 1)));
            // Text size runs from half to the full maxTextSize, and alpha runs from 0 to 255 on
            // the same scale.
            paint.setTextSize(maxTextSize * (0.5f + 0.5f * scale));
            paint.setAlpha((int) (255 * scale));
            // ascent is negative, so subtracting half of descent+ascent centres the glyphs
            // vertically on the row's centre line.
            float baseline = getHeight() / 2f + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index).getShowConetnt(), getWidth() / 2f, baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半行就换到相邻一项；两端不再移动
                while (moveLen > itemHeight / 2 && selected > 0) {
                    selected--;
                    moveLen -= itemHeight;
                }
                // The mirror case for dragging up, which moves toward later items.
                while (moveLen < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    moveLen += itemHeight;
                }
                // At either end the loops stop early, so this clamp limits the overscroll to half
                // a row.
                moveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, moveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveLen = 0;
                invalidate();
                break;
        }
        // Returning true for every event, DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }
}
