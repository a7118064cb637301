/*
 * Plays back recorded camera footage on a GL surface through a CameraReviewPlayer, using the same
 * layout and overlay panels as the live view. onStart starts playback through call(), which shows
 * the loading panel and asks the SDK singleton to play the recording. The first available frame
 * hides the overlays on the UI thread. onStop only stops the recording through the SDK, while
 * onDestroy runs hangup() and then destroys the player, so one player serves every stop and start
 * cycle of the view.
 */
package com.telririo.ipcam;

import android.app.Activity;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telririo.ipcam.views.WaveHelper;
import com.telririo.ipcam.views.WaveView;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.CameraReviewPlayer;
import com.telririo.ipcamlibrary.IpCameraFragment;
import com.telririo.ipcamlibrary.listener.CameraGlSurfaceViewListener;
import com.telririo.ipcamlibrary.listener.ISipConnectListener;

public class IpcamReviewFragment extends IpCameraFragment implements View.OnClickListener, ISipConnectListener {

    private GLSurfaceView glSurfaceView;
    private ViewGroup viewGroupPrompt;
    private Button btnUnlock;
    private ViewGroup viewGroupLoading;
    private WaveHelper mWaveHelper;
    private ViewGroup viewGroupFailure;
    private Button btnReconnect;
    private WaveView waveView;
    private CameraGlSurfaceViewListener cameraGlSurfaceViewListener;

    private CameraReviewPlayer cameraReviewUtil;

    public static IpcamReviewFragment getInstance() {
        IpcamReviewFragment ipcamReviewFragment = new IpcamReviewFragment();
        return ipcamReviewFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_glsurfaceview,null);
        initView(view);
        // Unlike the live view, no earlier player is destroyed here; the player is released only
        // in onDestroy.
        cameraReviewUtil = new CameraReviewPlayer();
        cameraReviewUtil.init(glSurfaceView);
        glSurfaceView.setOnClickListener(this);

        return view;
    }

    private void initView(View view){
        glSurfaceView = view.findViewById(R.id.surface_camera);
        viewGroupPrompt = view.findViewById(R.id.linear_prompt);
        btnUnlock = view.findViewById(R.id.btn_unlock);
        btnUnlock.setOnClickListener(this);
        viewGroupLoading = view.findViewById(R.id.viewgroup_loading);
        waveView = view.findViewById(R.id.waveView);
        waveView.setWaveColor(Color.parseColor("#88004F48"),Color.parseColor("#88009688"));
        waveView.setBorder(8, Color.WHITE);
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        mWaveHelper = new WaveHelper(waveView);
        viewGroupFailure = view.findViewById(R.id.linear_failure);
        btnReconnect = view.findViewById(R.id.btn_reconnect);
        btnReconnect.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(cameraGlSurfaceViewListener!=null){
            cameraGlSurfaceViewListener.onGlSurfaceViewReady(glSurfaceView,4,3);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start restarts playback, which pairs with the recordstop call in onStop.
        call();
    }

    @Override
    public void onPause() {
        super.onPause();
        glSurfaceView.destroyDrawingCache();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only playback is stopped here; the fragment stays registered as the player's listener
        // until hangup() runs in onDestroy.
        ATCameraSDK.getInstance().recordstop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hangup() runs first because it uses the player to clear the listener, and the field is
        // nulled only afterwards.
        hangup();
        cameraReviewUtil.destory();
        cameraReviewUtil = null;
        cameraGlSurfaceViewListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.surface_camera) {
            if(cameraGlSurfaceViewListener!=null){
                cameraGlSurfaceViewListener.onGlSurfaceViewClick(glSurfaceView);
            }
        }
    }

    public CameraGlSurfaceViewListener getCameraGlSurfaceViewListener() {
        return cameraGlSurfaceViewListener;
    }

    public void setCameraGlSurfaceViewListener(CameraGlSurfaceViewListener cameraGlSurfaceViewListener) {
        this.cameraGlSurfaceViewListener = cameraGlSurfaceViewListener;
    }


    @Override
    public void screenShot() {
        cameraReviewUtil.screenShot();
    }

    /**
     * Shows loading and starts the wave before playback begins, then registers for the frame
     * callback that hides them again.
     */
    @Override
    public void call(){
        viewGroupLoading.setVisibility(View.VISIBLE);
        viewGroupPrompt.setVisibility(View.GONE);
        viewGroupFailure.setVisibility(View.GONE);
        mWaveHelper.start();
        ATCameraSDK.getInstance().recordplay();
        cameraReviewUtil.setiSipConnectListener(this);
    }

    @Override
    public void hangup() {
        // Detaches the listener, stops the wave in case no frame ever arrived, and stops playback;
        // after an onStop, recordstop therefore runs a second time here.
        cameraReviewUtil.setiSipConnectListener(null);
        mWaveHelper.cancel();
        ATCameraSDK.getInstance().recordstop();
    }

    @Override
    public void playSound(boolean isPlay) {
        cameraReviewUtil.playSound(isPlay);
    }


    @Override
    public void onSipConnected() {

    }

    @Override
    public void onSipDisconnected(int errorCode) {

    }

    @Override
    public void onFrameAvailable() {
        // Without an attached activity the callback is dropped, so a frame arriving after detach
        // changes no views.
        Activity activity = getActivity();
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewGroupPrompt.setVisibility(View.GONE);
                    viewGroupLoading.setVisibility(View.GONE);
                    viewGroupFailure.setVisibility(View.GONE);
                    mWaveHelper.cancel();
                }
            });
        }
    }
}
