/*
 * Callback for a chosen time range, given as start and end strings.
 */
package com.telririo.ipcam.inter;

public interface TimeChoiseListener2 {
	void choiseTime(String startTime, String endTime);
}
