/*
 * Lays out every adapter item in one horizontal LinearLayout inside a scroll view and recycles no
 * views. setAdapter moves the data-set observer to the new adapter and rebuilds. Every later
 * change or invalidation from the adapter rebuilds all the rows again through fill.
 */
package com.telririo.ipcam.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：adapter的各行从左到右排成一行，可横向滚动；数据变化时重新生成各行。
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * HorizontalScrollView accepts only one direct child, so the items are added here instead.
     */
    private final LinearLayout container;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the screen, which is what makes it
        // scrollable.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        // Clears the old rows first, so a null adapter leaves the row empty.
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is passed as null, so every item view is built anew on each fill.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
