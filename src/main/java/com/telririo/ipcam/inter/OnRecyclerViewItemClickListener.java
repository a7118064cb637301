/*
 * Generic item-click callback passing the clicked view, its item of type T, and position.
 */
package com.telririo.ipcam.inter;

import android.view.View;

public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(View view, T o, int pos);
}
