/*
 * Hosts the surface that the local camera stream is drawn on, and passes it with an aspect ratio
 * to a CameraGlSurfaceViewListener set by the host. The HD flag travels in the fragment arguments
 * and is read in onCreateView. The listener must be set before onActivityCreated to receive the
 * surface; it is cleared in onDestroy. Taps on the surface go to the same listener.
 */
package com.telririo.ipcam;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.IpCameraFragment;
import com.telririo.ipcamlibrary.listener.CameraGlSurfaceViewListener;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Util;

/**
 * Local (LAN) view fragment. Each onStart plays the camera's RTSP stream, SD or HD, through the
 * SDK's LibVLC player on this fragment's surface, and each onStop takes the surface back.
 */
public class IpcamLocalVlcFragment extends IpCameraFragment implements View.OnClickListener {

    private static final String KEY_HD = "hd";
    private SurfaceView surfaceView;
    private CameraGlSurfaceViewListener cameraGlSurfaceViewListener;
    private boolean isHighDefinition;

    /**
     * The HD flag is kept in the arguments bundle, which Android restores when it recreates the
     * fragment; a plain field would be lost.
     */
    public static IpcamLocalVlcFragment getInstance(boolean hd) {
        IpcamLocalVlcFragment ipcamLocalVlcFragment = new IpcamLocalVlcFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_HD, hd);
        ipcamLocalVlcFragment.setArguments(args);
        return ipcamLocalVlcFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not kept.
        View view = inflater.inflate(R.layout.fragment_camera_vlc, null);
        // Missing arguments mean SD.
        isHighDefinition = getArguments() != null && getArguments().getBoolean(KEY_HD);
        surfaceView = view.findViewById(R.id.surface_camera);
        surfaceView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A listener set after this point never hears that this surface is ready.
        if (cameraGlSurfaceViewListener != null) {
            // HD is the 16:9 main profile, SD the 4:3 sub profile.
            if (isHighDefinition) {
                cameraGlSurfaceViewListener.onGlSurfaceViewReady(surfaceView, 16, 9);
            } else {
                cameraGlSurfaceViewListener.onGlSurfaceViewReady(surfaceView, 4, 3);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // call() uses surfaceView, which onCreateView has set before onStart in the fragment
        // lifecycle.
        call();
    }

    @Override
    public void onStop() {
        super.onStop();
        hangup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy, surface taps are ignored because onClick checks for a null listener.
        cameraGlSurfaceViewListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.surface_camera && cameraGlSurfaceViewListener != null) {
            cameraGlSurfaceViewListener.onGlSurfaceViewClick(surfaceView);
        }
    }

    public CameraGlSurfaceViewListener getCameraGlSurfaceViewListener() {
        return cameraGlSurfaceViewListener;
    }

    public void setCameraGlSurfaceViewListener(CameraGlSurfaceViewListener cameraGlSurfaceViewListener) {
        this.cameraGlSurfaceViewListener = cameraGlSurfaceViewListener;
    }

    @Override
    public void call() {
        try {
            // If the surface can't be attached, the error is printed and the stream is still
            // started.
            Util.getLibVlcInstance().attachSurface(surfaceView.getHolder().getSurface());
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
        // The HD flag chooses the stream here, and hangup compares against the same choice through
        // getRTSP.
        ATCameraSDK.getInstance().playRtspStreamByVlc(isHighDefinition);
    }

    @Override
    public void hangup() {
        try {
            LibVLC libVLC = Util.getLibVlcInstance();
            // The player is shared: a fragment that replaced this one may already play its own
            // stream on its own surface.
            if (ATCameraSDK.getInstance().getRTSP(isHighDefinition).equals(libVLC.getMRL())) {
                libVLC.detachSurface();
            }
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
    }
}
