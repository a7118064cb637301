/*
 * No-argument callback, clickQRButton, for a click on a title's QR button.
 */
package com.telririo.ipcam.inter;

public interface TitleQRClick {
	void clickQRButton();
}
