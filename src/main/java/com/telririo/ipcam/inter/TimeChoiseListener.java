/*
 * Callback for a chosen time: hour, minute, text form and a repeat int.
 */
package com.telririo.ipcam.inter;

public interface TimeChoiseListener {
	void choiseTime(int hour, int minute, String time, int repet);
}
