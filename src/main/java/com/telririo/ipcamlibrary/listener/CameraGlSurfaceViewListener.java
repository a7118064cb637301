/*
 * Callback for a camera GL surface view: reports taps and readiness with video size.
 */
package com.telririo.ipcamlibrary.listener;

import android.view.SurfaceView;

/*GL视图的回调*/
public interface CameraGlSurfaceViewListener {
	void onGlSurfaceViewClick(SurfaceView surface);
	void onGlSurfaceViewReady(SurfaceView surface,
			int videoWidth,
			int videoHeight);

}
