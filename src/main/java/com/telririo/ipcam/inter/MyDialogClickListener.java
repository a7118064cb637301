/*
 * Callback pair for a dialog: one method confirms, the other cancels.
 */
package com.telririo.ipcam.inter;

public interface MyDialogClickListener {
	void releaseBindSure();

	void releaseBindCancel();
}
