/*
 * Single no-argument callback, delConfirmSure, for a confirmed delete action.
 */
package com.telririo.ipcam.inter;

public interface DelConfirmLis {
	void delConfirmSure();
}
