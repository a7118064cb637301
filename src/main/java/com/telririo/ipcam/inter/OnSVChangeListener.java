/*
 * Callback giving a new int value and whether dragging produced it.
 */
package com.telririo.ipcam.inter;

public interface OnSVChangeListener {
	void onSVChanged(int value, boolean isDraged);
}
