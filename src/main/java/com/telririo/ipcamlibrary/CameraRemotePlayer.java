/*
 * Runs one live view of a camera call. init registers a call-state receiver, sets up the GL
 * renderer and starts two threads that accept connections on CameraService's local video and audio
 * servers. Each video connection carries one whole frame to draw, and each audio connection one
 * chunk to play. call and hangup drive the SIP stack, audio_send_start and audio_send_stop run a
 * microphone thread that sends on the current call index, and destory tears everything down.
 * screenShot and destory use objects that init creates, so they need init to have run first.
 */
package com.telririo.ipcamlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.sip.atsipstack2;
import android.util.Log;

import com.telririo.ipcamlibrary.listener.ISipConnectListener;
import com.telririo.ipcamlibrary.listener.OnScreenShotListener;
import com.telririo.ipcamlibrary.service.CameraService;

import java.io.InputStream;

/**
 * @名称: CameraRemotePlayer
 * @描述: 实时监控控件. The live twin of CameraReviewPlayer: it calls a camera through the SIP stack,
 * draws the I420 frames and plays the sound that CameraService's live servers carry, sends the
 * microphone (push-to-talk) with RtpAudioSend, and tells its ISipConnectListener of the call's state
 * (the SIP_CALL_STATE_BROADCAST, received on the main thread) and of the call's first frame.
 */
public class CameraRemotePlayer {
    private Context context;
    private GLSurfaceView glSurfaceView;
    /**
     * Cleared by destory. The media loops check it before waiting for each connection.
     */
    private volatile boolean mediarunning;
    /**
     * Read by the audio thread. While it is false, received audio is still read but dropped.
     */
    private volatile boolean isPlaySound = true;
    /**
     * Frame size handed to the renderer. Nothing here changes it, so frames are always drawn as
     * 640×480.
     */
    private int remoteW = 640, remoteH = 480;
    private Thread videoStreamThread, audioStreamThread;
    private ViEAndroidGLES20 mViEAndroidGLES20;
    private RtpStreamReceiver mRtpStreamReceiver;
    private volatile ISipConnectListener iSipConnectListener;
    /**
     * Set once the first frame of a call reaches the renderer. Call-state changes, a new listener
     * and destory reset it, so onFrameAvailable fires again.
     */
    private volatile boolean isFirstFrame;
    /**
     * Call index returned by IpcamCall, or -1 when there is no call. The microphone thread sends
     * only while it is non-negative.
     */
    private volatile int main_index = -1;

    /**
     * Registers for the call state, sets up GL rendering and starts the video and audio threads and
     * the audio track. destory undoes this.
     */
    public void init(GLSurfaceView glView) {
        this.glSurfaceView = glView;
        context = glView.getContext();
        // This receiver runs on the main thread and updates main_index and isFirstFrame, which the
        // worker threads also read.
        context.registerReceiver(mReceiver, new IntentFilter(CameraService.SIP_CALL_STATE_BROADCAST));

        atsipstack2.openglinit(0);
        mRtpStreamReceiver = new RtpStreamReceiver();
        glSurfaceView.setEGLContextClientVersion(2);
        mViEAndroidGLES20 = new ViEAndroidGLES20();
        glSurfaceView.setRenderer(mViEAndroidGLES20);
        // With WHEN_DIRTY, the renderer draws only when the video thread calls requestRender after
        // a new frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Set before the threads start so their loops don't exit straight away.
        mediarunning = true;
        // 视频源线程: one connection carries one whole frame
        videoStreamThread = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                byte[] readbuff = new byte[65535];
                // A 640×480 I420 frame is 640*480*1.5 = 460800 bytes, which fits in this
                // 512000-byte buffer.
                byte[] frame = new byte[512000];
                // Comparing with the field makes a thread exit once a later init has replaced it.
                while (mediarunning && videoStreamThread == this) {
                    try {
                        LocalSocket socket = accept(CameraService.m_video_server);
                        // null means the service has no server yet, and accept has already slept
                        // 100 ms.
                        if (socket == null) {
                            continue;
                        }
                        InputStream input = socket.getInputStream();
                        int readedpos = 0;
                        boolean frameTooLarge = false;
                        // Reads until the sender closes. Once a frame would overflow the buffer,
                        // the rest of the connection is drained and discarded, so 600000 incoming
                        // bytes mean no draw at all.
                        for (int readed; (readed = input.read(readbuff)) >= 0; ) {
                            if (frameTooLarge || readed > frame.length - readedpos) {
                                frameTooLarge = true;
                                continue;
                            }
                            System.arraycopy(readbuff, 0, frame, readedpos, readed);
                            readedpos += readed;
                        }
                        socket.close();
                        // A local copy, so a destory that nulls the field can't remove the view
                        // between the check and requestRender.
                        GLSurfaceView view = glSurfaceView;
                        if (!frameTooLarge && readedpos > 0 && view != null) {
                            if (!isFirstFrame) {
                                isFirstFrame = true;
                                ISipConnectListener listener = iSipConnectListener;
                                if (listener != null) {
                                    listener.onFrameAvailable();
                                }
                            }
                            // Passes the number of bytes actually read, along with the fixed
                            // 640×480 size.
                            mViEAndroidGLES20.ReDraw(frame, readedpos, remoteW, remoteH);
                            view.requestRender();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        // 音频线程
        audioStreamThread = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                byte[] readbuff = new byte[1024];
                while (mediarunning && audioStreamThread == this) {
                    try {
                        LocalSocket socket = accept(CameraService.m_audio_server);
                        if (socket == null) {
                            continue;
                        }
                        try {
                            // Each connection is read once into the 1024-byte buffer and then
                            // closed.
                            int readed = socket.getInputStream().read(readbuff);
                            if (readed > 0 && isPlaySound) {
                                mRtpStreamReceiver.audio_play(readbuff, readed);
                            }
                        } finally {
                            socket.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        videoStreamThread.start();
        audioStreamThread.start();
        // The audio track starts after the threads, which may already be blocked in accept.
        mRtpStreamReceiver.audio_start();
    }

    /**
     * Waits for the stack's next connection; gives null, after a short pause, while the service
     * has no server.
     */
    private static LocalSocket accept(LocalServerSocket server) throws Exception {
        // Pausing here stops the loops from spinning while CameraService has no servers yet.
        if (server == null) {
            Thread.sleep(100);
            return null;
        }
        return server.accept();
    }

    /**
     * 是否播放声音
     */
    public void playSound(boolean play) {
        isPlaySound = play;
    }

    private static final int SAMPLERATEINHZ = 8000;
    private AudioRecord mAudRec;
    /**
     * 0 means idle, 1 sending, and 2 stop requested. The send thread sets it back to 0 when it
     * finishes.
     */
    private volatile int is_media_audio_send_start = 0;
    private Thread t_audio;

    /**
     * 开启语音发送: 8 kHz mono 16-bit from the microphone, 20 ms a packet, sent on the call while
     * there is one. Returns -1 if sending is not idle.
     */
    public int audio_send_start() {
        // A stop still in progress counts as not idle, so a start during it is refused.
        if (is_media_audio_send_start != 0)
            return -1;
        is_media_audio_send_start = 1;
        t_audio = new Thread() {
            public void run() {
                // 320 bytes of 16-bit mono at 8 kHz is 160 samples, which is 20 ms of sound.
                byte[] encodedData = new byte[320];
                try {
                    mAudRec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATEINHZ,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            AudioRecord.getMinBufferSize(SAMPLERATEINHZ, AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT));
                    mAudRec.startRecording();
                    while (is_media_audio_send_start == 1) {
                        int len = mAudRec.read(encodedData, 0, encodedData.length);
                        // Sound recorded while main_index is -1 is read and dropped, so the
                        // microphone keeps draining between calls.
                        if (len > 0 && main_index >= 0) {
                            atsipstack2.RtpAudioSend(main_index, encodedData, len, 240);
                        } else if (len <= 0) {
                            // On an empty or failed read, waits one packet time instead of
                            // spinning.
                            Thread.sleep(20);
                        }
                    }
                    mAudRec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both a normal stop and an exception, so the microphone is always
                // released.
                if (mAudRec != null) {
                    mAudRec.release();
                    mAudRec = null;
                }
                is_media_audio_send_start = 0;
            }
        };
        t_audio.start();
        return 0;
    }

    /**
     * 停止语音发送; waits for the send thread to release the microphone.
     */
    public void audio_send_stop() {
        if (t_audio != null) {
            // 2 ends the loop after the current read, and join then waits until the microphone has
            // been released.
            is_media_audio_send_start = 2;
            try {
                t_audio.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            t_audio = null;
        }
    }

    /**
     * 呼叫
     */
    public void call(String accout, String password) {
        // Stores the stack's call index for the microphone thread. The receiver sets it back to -1
        // when the call goes idle.
        main_index = atsipstack2.IpcamCall("public", accout, password);
    }

    /**
     * 挂断
     */
    public void hangup() {
        atsipstack2.HangUpAll();
    }

    /**
     * 截屏
     */
    public void screenShot(OnScreenShotListener onScreenShotListener) {
        mViEAndroidGLES20.screenShot(onScreenShotListener);
    }

    /**
     * 释放; init must run again before the player is reused.
     */
    public void destory() {
        // Unregistering first means no state broadcast reaches the listener during teardown.
        context.unregisterReceiver(mReceiver);
        mRtpStreamReceiver.audio_stop();
        // Cleared before the loops are woken, so each one exits after the wake connection instead
        // of waiting again.
        mediarunning = false;
        atsipstack2.MediaThreadExit();
        audio_send_stop();
        videoStreamThread.interrupt();
        audioStreamThread.interrupt();
        // interrupt doesn't end a blocked accept: a connection of its own wakes each loop
        for (LocalServerSocket server : new LocalServerSocket[] {CameraService.m_video_server, CameraService.m_audio_server}) {
            try {
                if (server != null) {
                    LocalSocket wake = new LocalSocket();
                    // The connection unblocks accept. The video loop reads zero bytes and draws
                    // nothing, the audio loop reads nothing, and both then see mediarunning false
                    // and stop.
                    wake.connect(server.getLocalSocketAddress());
                    wake.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        atsipstack2.openglclose(0);
        // With glSurfaceView null, a video thread still finishing a frame skips the draw.
        context = null;
        glSurfaceView = null;
        isFirstFrame = false;
    }

    /**
     * State 0 ends the call: the listener gets onSipDisconnected with the reason. States 3, 5 and 9
     * (accepted) give onSipConnected; the next frame drawn gives onFrameAvailable again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", -1);
            int call_state = intent.getIntExtra("state", -1);
            int reason = intent.getIntExtra("reason", -1);
            int allidle = intent.getIntExtra("allidle", -1);
            Log.e("call", "remote state " + call_state + " index " + index + " reason " + reason);
            // A broadcast missing any of the four extras, each defaulting to -1, is ignored.
            if (index == -1 || call_state == -1 || reason == -1 || allidle == -1)
                return;
            ISipConnectListener listener = iSipConnectListener;
            if (call_state == CameraService.Top_IDLE) {
                // Setting -1 stops the microphone thread from sending, and clearing isFirstFrame
                // arms onFrameAvailable for the next call.
                main_index = -1;
                isFirstFrame = false;
                if (listener != null) {
                    listener.onSipDisconnected(reason);
                }
            } else if (call_state == CameraService.Top_ACCEPT
                    || call_state == CameraService.Top_INCOMING_MONITOR
                    || call_state == CameraService.Top_Phone_ACCEPT) {
                isFirstFrame = false;
                if (listener != null) {
                    listener.onSipConnected();
                }
            }
        }
    };

    /**
     * A new listener also resets the first-frame flag, so it gets onFrameAvailable for the next
     * frame drawn.
     */
    public void setiSipConnectListener(ISipConnectListener iSipConnectListener) {
        this.iSipConnectListener = iSipConnectListener;
        isFirstFrame = false;
    }
}
