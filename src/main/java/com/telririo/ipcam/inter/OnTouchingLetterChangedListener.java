/*
 * Callback passing the currently touched letter as a String.
 */
package com.telririo.ipcam.inter;

public interface OnTouchingLetterChangedListener {
	void onTouchingLetterChanged(String s);
}
