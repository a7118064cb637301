/*
 * Shows a live remote camera stream on a GL surface through a CameraRemotePlayer and keeps the
 * loading, prompt and failure panels in step with the connection. onCreateView binds the player to
 * the inflated surface. onStart opens the stream through call() and onStop closes it through
 * hangup(), so the stream follows the fragment's visible lifetime. The fragment registers itself
 * as the player's connect listener. A frame hides all overlays, while a disconnect either shows a
 * code-specific message or schedules up to three delayed reconnects through the handler, with
 * retryCount shared between those callbacks.
 */
package com.telririo.ipcam;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.telririo.ipcam.utils.ImageUtils;
import com.telririo.ipcam.views.WaveHelper;
import com.telririo.ipcam.views.WaveView;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.CameraRemotePlayer;
import com.telririo.ipcamlibrary.IpCameraFragment;
import com.telririo.ipcamlibrary.listener.CameraGlSurfaceViewListener;
import com.telririo.ipcamlibrary.listener.ISipConnectListener;
import com.telririo.ipcamlibrary.listener.OnScreenShotListener;

public class IpcamRemoteFragment extends IpCameraFragment implements View.OnClickListener, ISipConnectListener {

    private GLSurfaceView glSurfaceView;
    private ViewGroup viewGroupPrompt;
    private Button btnUnlock;
    private ViewGroup viewGroupLoading;
    private WaveHelper mWaveHelper;
    private ViewGroup viewGroupFailure;
    private Button btnReconnect;
    private WaveView waveView;
    private CameraGlSurfaceViewListener cameraGlSurfaceViewListener;

    private CameraRemotePlayer cameraSipUtil;

    private boolean isConnected = false;//连接状态（true:连接成功，false:连接失败）
    private int retryCount;//连接尝试次数
    private Object retryLock = new Object();
    private static final int MSG_RECONNECT = 1000;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment; reconnect messages, screenshot toasts and frame updates all run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECONNECT:
                    //断线重连
                    Toast.makeText(getContext(), "链接断开", Toast.LENGTH_SHORT).show();
                    // The counter rises only after the reconnect is issued, so the delay for the
                    // next failure reflects the attempts already made.
                    call();
                    synchronized (retryLock) {
                        retryCount++;
                    }
                    break;
            }
        }
    };

    public static IpcamRemoteFragment getInstance() {
        IpcamRemoteFragment ipcamRemoteFragment = new IpcamRemoteFragment();
        return ipcamRemoteFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_glsurfaceview,null);
        initView(view);
        // If the view is recreated while this fragment instance survives, the old player is torn
        // down before a new one is bound to the fresh surface.
        if(cameraSipUtil!=null){
            cameraSipUtil.destory();
        }
        cameraSipUtil = new CameraRemotePlayer();
        cameraSipUtil.init(glSurfaceView);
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
        Log.e("----","IpcamRemoteFragment onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("----","IpcamRemoteFragment onStart");
        // Each start opens a new connection and onStop ends it, so coming back to the foreground
        // reconnects.
        call();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("----","IpcamRemoteFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        glSurfaceView.destroyDrawingCache();
    }

    @Override
    public void onStop() {
        super.onStop();
        hangup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(cameraSipUtil!=null){
            cameraSipUtil.destory();
        }
        // Drops queued reconnects and posted UI runnables so that none of them run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        cameraSipUtil = null;
        cameraGlSurfaceViewListener = null;
        Log.e("----","IpcamRemoteFragment onDestroy");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.surface_camera) {
            if(cameraGlSurfaceViewListener!=null){
                cameraGlSurfaceViewListener.onGlSurfaceViewClick(glSurfaceView);
            }
        } else if (id == R.id.btn_reconnect) {
            // A manual reconnect goes straight to call() and leaves retryCount unchanged, so later
            // automatic retries continue from the previous count.
            call();
        }
    }

    public CameraGlSurfaceViewListener getCameraGlSurfaceViewListener() {
        return cameraGlSurfaceViewListener;
    }

    public void setCameraGlSurfaceViewListener(CameraGlSurfaceViewListener cameraGlSurfaceViewListener) {
        this.cameraGlSurfaceViewListener = cameraGlSurfaceViewListener;
    }

    @Override
    public void playSound(boolean isPlay) {
        cameraSipUtil.playSound(isPlay);
    }

    @Override
    public int audio_send_start(){
        return cameraSipUtil.audio_send_start();
    }

    @Override
    public void audio_send_stop(){
        cameraSipUtil.audio_send_stop();
    }

    @Override
    public void screenShot(){
        cameraSipUtil.screenShot(new OnScreenShotListener() {
            @Override
            public void onScreenShot(Bitmap bmp) {
                ImageUtils.saveImageToGallery(getContext(),bmp);
                // Posting to the handler shows the toast on the handler's thread, whichever thread
                // delivers the screenshot.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "文件已保存到:/telririo/image/", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Shows the loading panel and starts the wave animation, then asks the SDK singleton to
     * monitor through this fragment's player and registers for connect events; onFrameAvailable or
     * onSipDisconnected later replaces the loading panel.
     */
    @Override
    public void call() {
        viewGroupLoading.setVisibility(View.VISIBLE);
        viewGroupPrompt.setVisibility(View.GONE);
        viewGroupFailure.setVisibility(View.GONE);
        mWaveHelper.start();
        ATCameraSDK.getInstance().remoteMonitor(cameraSipUtil);
        cameraSipUtil.setiSipConnectListener(this);
    }

    @Override
    public void hangup() {
        // The listener is cleared and queued reconnects are removed before the player hangs up, so
        // a reconnect scheduled by an earlier failure cannot reopen the stream after stop.
        cameraSipUtil.setiSipConnectListener(null);
        handler.removeMessages(MSG_RECONNECT);
        cameraSipUtil.hangup();
    }

    @Override
    public void onSipConnected() {
        isConnected = true;
        // A successful connect restores the full three-retry budget.
        retryCount = 0;
    }

    @Override
    public void onSipDisconnected(int reason) {

        viewGroupPrompt.setVisibility(View.GONE);
        viewGroupLoading.setVisibility(View.GONE);
        viewGroupFailure.setVisibility(View.VISIBLE);

        // Codes 404, 10, 11 and 3 each show a message and leave the failure panel up with no
        // automatic retry; 12 switches to the prompt panel instead; any other code falls through
        // to the retry branch.
        if(reason == 404){
            Toast.makeText(getContext(), getString(R.string.not_online), Toast.LENGTH_SHORT).show();
        }else if(reason == 10){
            Toast.makeText(getContext(), "密码错误", Toast.LENGTH_SHORT).show();
        }else if(reason == 11){
            Toast.makeText(getContext(), "请先绑定设备", Toast.LENGTH_SHORT).show();
        }else if(reason == 3){
            Toast.makeText(getContext(), "超过摄像头最大同时监控数量", Toast.LENGTH_SHORT).show();
        }else if(reason == 12){
            viewGroupPrompt.setVisibility(View.VISIBLE);
            viewGroupLoading.setVisibility(View.GONE);
            viewGroupFailure.setVisibility(View.GONE);
            return;
        }
        else {
            //重连三次
            if (retryCount < 3) {
                // The delay grows with the attempts: retryCount 0 reconnects at once, 1 after 1000
                // ms and 2 after 2000 ms. Once the handler has raised it to 3, further disconnects
                // only leave the failure panel showing.
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, retryCount * 1000);
            }
        }
    }

    @Override
    public void onFrameAvailable() {
        // Posted to the handler so that the overlays are hidden and the wave stopped on the
        // handler's thread.
        handler.post(new Runnable() {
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
