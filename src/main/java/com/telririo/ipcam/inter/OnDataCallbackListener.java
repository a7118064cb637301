/*
 * Callback that hands an org.json JSONObject to whoever implements it.
 */
package com.telririo.ipcam.inter;

import org.json.JSONObject;

public interface OnDataCallbackListener {
	void onDataCallback(JSONObject obj);
}
