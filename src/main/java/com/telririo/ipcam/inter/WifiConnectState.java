/*
 * Callback for a Wi-Fi flow: connect start, failure, success with SSID, then scan start, results
 * with a new-scan flag, or failure.
 */
package com.telririo.ipcam.inter;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiConnectState {
	void startConnect();

	void connectFaild();

	void connectSuccess(String ssid);

	void startScan();

	void scanSuccess(List<ScanResult> list, boolean isNewScan);

	void scanFaild();
}
