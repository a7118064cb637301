/*
 * Plays back a camera's recorded stream. init registers a broadcast receiver, installs an OpenGL
 * ES 2 renderer and starts three threads, each accepting connections on a local server socket held
 * by CameraService, with one unit of data per connection. The video thread draws one whole frame
 * per connection, the audio thread plays one chunk per connection through RtpStreamReceiver, and
 * the control thread forwards new state JSON to ATCameraSDK. Microphone audio goes out through
 * atsipstack2 with the index that call stores. init must run before any other method, and destory
 * undoes it.
 */
package com.telririo.ipcamlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.sip.atsipstack2;
import android.util.Log;
import android.widget.Toast;

import com.telririo.ipcamlibrary.listener.ISipConnectListener;
import com.telririo.ipcamlibrary.listener.OnScreenShotListener;
import com.telririo.ipcamlibrary.service.CameraService;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @名称: CameraReviewPlayer
 * @描述: 录像回放控件
 */
public class CameraReviewPlayer {
    /**
     * Static, so all instances share them. The video thread reads each socket chunk into readbuff
     * and appends it to readbuff2, which caps one frame at 512000 bytes.
     */
    static byte[] readbuff = new byte[65535];
    static byte[] readbuff2 = new byte[512000];

    private Context context;
    private GLSurfaceView glSurfaceView;
    private int ScreenW, ScreenH;
    /**
     * Each socket loop checks this only between connections, so a loop blocked in accept keeps
     * running until a connection arrives.
     */
    private boolean mediarunning = true;
    private LocalSocket m_video_socket;
    private LocalSocket m_audio_socket;
    private LocalSocket m_ctrl_socket;
    private boolean isPlaySound = true;
    /**
     * Passed to ReDraw with every video frame; nothing in this class changes it from 640x480.
     */
    private int remoteW = 640, remoteH = 480;
    private Thread videoStreamThread, audioStreamThread, mediaCtrlThread;
    private ViEAndroidGLES20 mViEAndroidGLES20;
    private RtpStreamReceiver mRtpStreamReceiver;
    private ISipConnectListener iSipConnectListener;
    /**
     * Set when a frame is first drawn, so onFrameAvailable fires once. The receiver, the listener
     * setter and destory clear it so the next drawn frame reports again. It is volatile because
     * the video thread and other threads both write it.
     */
    private volatile boolean isFirstFrame;
    /**
     * Call index from atsipstack2.IpcamCall. While it is -1 the send loop skips RtpAudioSend, and
     * the receiver sets it back to -1 when a call ends with state 0.
     */
    private int main_index = -1;
    private int temp;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates this
     * object; init queues message 1000 for one second later.
     */
    private Handler handler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One second after init, calls getRecordSum and getRecordStartTime(0) on
                // ATCameraSDK.
                case 1000:
                    ATCameraSDK.getInstance().getRecordSum();
                    ATCameraSDK.getInstance().getRecordStartTime(0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Call once, before any other method, with a view that has a context; the receiver registered
     * here is unregistered by releaseSource.
     */
    public void init(GLSurfaceView glView) {
        this.glSurfaceView = glView;
        context = glView.getContext();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.att.siptalk.state2");
        intentFilter.addAction("com.att.siptalk.recordstate2");
        intentFilter.addAction("com.att.siptalk.cameraclose2");
        context.registerReceiver(mReceiver, intentFilter);

        atsipstack2.openglinit(0);
        mRtpStreamReceiver = new RtpStreamReceiver();

        // Keeps ScreenW the smaller side: values of 1920 and 1080 become 1080 and 1920.
        if (ScreenW > ScreenH) {
            temp = ScreenW;
            ScreenW = ScreenH;
            ScreenH = temp;
        }

        glSurfaceView.setEGLContextClientVersion(2);
        mViEAndroidGLES20 = new ViEAndroidGLES20();
        glSurfaceView.setRenderer(mViEAndroidGLES20);
        // The view draws only when requestRender is called, which the video thread does after each
        // frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mediarunning = true;
        // 视频源线程
        videoStreamThread = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                // Comparing videoStreamThread with this lets an old thread exit once a later init
                // has replaced it; a null glSurfaceView, set by destory, also ends the loop.
                while (mediarunning && glSurfaceView != null && videoStreamThread == this) {
                    int readed = 0;
                    int readedpos = 0;
                    try {
                        // The server socket is owned by CameraService and may not exist yet; the
                        // else branch polls every 100 ms until it does.
                        if (CameraService.m_review_video_server != null) {
                            m_video_socket = CameraService.m_review_video_server
                                    .accept();
                            Log.e("----",
                                    "CameraService.m_review_video_server accept");
                            if (m_video_socket != null) {
                                InputStream input = m_video_socket
                                        .getInputStream();
                                readed = 0;
                                readedpos = 0;
                                // Example: after 511000 bytes, a 2000-byte read would overrun the
                                // 512000-byte buffer, so the flag is set, later reads are drained
                                // without copying, and the frame is dropped.
                                boolean frameTooLarge = false;
                                // 读取整帧直到对端关闭连接
                                for (;;) {
                                    readed = input.read(readbuff);
                                    if (readed < 0)
                                        break;
                                    if (frameTooLarge
                                            || readed > readbuff2.length - readedpos) {
                                        frameTooLarge = true;
                                        continue;
                                    }
                                    System.arraycopy(readbuff, 0, readbuff2,
                                            (readedpos), readed);
                                    readedpos += readed;
                                }
                                // Empty connections, such as the wake-up connections from
                                // releaseSource, and oversized frames are not drawn.
                                if (!frameTooLarge && readedpos > 0 && glSurfaceView != null
                                        && remoteW > 0 && remoteH > 0) {
                                    if (!isFirstFrame) {
                                        isFirstFrame = true;
                                        if (iSipConnectListener != null) {
                                            iSipConnectListener.onFrameAvailable();
                                        }
                                    }
                                    mViEAndroidGLES20.ReDraw(readbuff2,
                                            readedpos, remoteW, remoteH);
                                    glSurfaceView.requestRender();
                                }
                                m_video_socket.close();
                            }
                        } else {
                            // The service has no server yet: waits instead of spinning.
                            Thread.sleep(100);
                        }
                    } catch (Exception e) {
                        // Any failure, including an interrupted sleep from releaseSource, ends
                        // this thread for good; only a new init reads video again.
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
                // Local buffer that shadows the static readbuff. One read per connection takes at
                // most 1024 bytes, and anything beyond that is discarded when the socket closes.
                byte[] readbuff = new byte[1024];
                int readed = 0;
                while (mediarunning && audioStreamThread == this) {
                    try {
                        if (CameraService.m_review_audio_server != null) {
                            m_audio_socket = CameraService.m_review_audio_server
                                    .accept();
                            if (m_audio_socket != null) {
                                InputStream input = m_audio_socket
                                        .getInputStream();
                                readed = input.read(readbuff);
                                // Chunks that arrive while isPlaySound is false are read and
                                // dropped, not kept.
                                if (readed > 0 && isPlaySound) {
                                    // 音频流
                                    mRtpStreamReceiver.audio_play(readbuff, readed);
                                }
                                m_audio_socket.close();
                            }
                        } else {
                            Thread.sleep(100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        // 媒体状态线程
        mediaCtrlThread = new Thread() {
            public void run() {
                int readed = 0;
                byte[] readbuff = new byte[1024];
                String recvdat;
                // Timestamp of the last dispatched state; starting at -1 means the first state
                // message is forwarded unless its own timestamp is -1.
                int laststamp = -1;

                while (mediarunning && mediaCtrlThread == this) {
                    try {
                        if (CameraService.m_review_media_ctrl_server != null) {
                            m_ctrl_socket = CameraService.m_review_media_ctrl_server
                                    .accept();
                            if (m_ctrl_socket != null) {
                                InputStream input = m_ctrl_socket
                                        .getInputStream();

                                readed = input.read(readbuff);
                                // If the connection closes without data, read returns -1, an
                                // empty string is parsed, and the JSON catch below handles it.
                                recvdat = new String(readbuff, 0, Math.max(readed, 0));
                                try {
                                    JSONObject jsonobj = new JSONObject(recvdat);
                                    String cmd = jsonobj.getString("cmd");
                                    // Only a cmd equal to "state" passes this test.
                                    if (!cmd.equals("connected")
                                            && !cmd.equals("connecting")
                                            && cmd.equals("state")) {
                                        jsonobj.put("msg_type",
                                                "ipcam_review_state");
                                        // getInt throws JSONException when timestamp is missing,
                                        // and the catch below then drops the message.
                                        int timestamp = jsonobj
                                                .getInt("timestamp");
                                        // Drops repeats: of two state messages both stamped 12,
                                        // only the first is dispatched.
                                        if (timestamp != laststamp) {
                                            ATCameraSDK.getInstance()
                                                    .dispatchMessage(
                                                            jsonobj.toString());
                                            laststamp = timestamp;
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                m_ctrl_socket.close();
                            }
                        } else {
                            Thread.sleep(100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the other two loops, this one closes its socket on failure before
                        // the thread ends.
                        try {
                            if (m_ctrl_socket != null)
                                m_ctrl_socket.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };

        videoStreamThread.start();
        audioStreamThread.start();
        mediaCtrlThread.start();
        // Starts the playback track; audio_play returns early while the track is null.
        mRtpStreamReceiver.audio_start();
        handler.sendEmptyMessageDelayed(1000,1000);
    }

    /**
     * 是否播放声音
     * @param play
     */
    public void playSound(boolean play) {
        // The audio thread reads this once per chunk, so a change applies from the next
        // connection.
        isPlaySound = play;
    }

    /**
     * 8 kHz, mono, 16-bit PCM is 16000 bytes per second, so each 320-byte read in the send loop
     * holds 160 samples, which is 20 ms.
     */
    private final int SAMPLERATEINHZ = 8000;
    private final int CHANNELCONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord mAudRec = null;

    /**
     * Synchronized, and does nothing while a recorder exists. Every exception is swallowed; if
     * construction fails, mAudRec stays null and the send loop exits at once.
     */
    private synchronized void startRecord() {
        try {
            int mMinRecBuf = AudioRecord.getMinBufferSize(SAMPLERATEINHZ,
                    CHANNELCONFIG, AUDIOENCODING);
            if (mAudRec == null) {
                mAudRec = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLERATEINHZ, CHANNELCONFIG, AUDIOENCODING,
                        mMinRecBuf);
                try {
                    if (mAudRec != null) {
                        mAudRec.startRecording(); // 开始录音
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears the field so a later startRecord builds a new recorder; the send thread calls it only
     * after its loop ends.
     */
    private void stopAudioRecord() {
        try {
            if (mAudRec != null) {
                mAudRec.stop();
                mAudRec.release();
                mAudRec = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means idle, 1 running and 2 asked to stop; audio_send_start proceeds only from 0, and the
     * send thread sets it back to 0 on exit.
     */
    private int is_media_audio_send_start = 0;
    private Thread t_audio;

    /**
     * Returns -1 while a send thread is running or stopping, otherwise 0 after starting one.
     */
    public int audio_send_start() {
        if (is_media_audio_send_start != 0)
            return -1;
        is_media_audio_send_start = 1;
        // Begin to send data
        t_audio = new Thread() {
            public void run() {

                byte encodedData[] = new byte[320];
                int len = 0;
                startRecord();
                // mAudRec.read blocks until samples are ready, so the flag is checked about once
                // per 320-byte read.
                while (is_media_audio_send_start == 1 && mAudRec != null) {
                    len = mAudRec.read(encodedData, 0, encodedData.length);
                    // While no call index is set, samples are read and discarded.
                    if (len > 0 && main_index >= 0) {
                        atsipstack2.RtpAudioSend(main_index, encodedData,
                                len, 240);
                    }
                }
                stopAudioRecord();
                is_media_audio_send_start = 0;
            }
        };
        t_audio.start();
        return 0;
    }

    /**
     * Blocks the caller until the send thread finishes its current read and releases the recorder;
     * does nothing when no thread was started.
     */
    public void audio_send_stop() {
        if (t_audio != null) {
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
     * 释放
     */
    private void releaseSource() {
        // Stops the track first, so an audio chunk still arriving finds a null track in audio_play
        // and is dropped.
        context.unregisterReceiver(mReceiver);
        mRtpStreamReceiver.audio_stop();
        // Clearing mediarunning stops the three socket loops after their current connection; a loop
        // also stops once a later init has started its successor.
        mediarunning = false;
        atsipstack2.MediaThreadExit();
        audio_send_stop();
        try {
            videoStreamThread.interrupt();
            audioStreamThread.interrupt();
            mediaCtrlThread.interrupt();
            // interrupt doesn't end a blocked accept: a connection of its own wakes each loop
            for (LocalServerSocket server : new LocalServerSocket[] {CameraService.m_review_video_server,
                    CameraService.m_review_audio_server, CameraService.m_review_media_ctrl_server}) {
                if (server != null) {
                    // Example: the video thread blocked in accept returns with this connection,
                    // reads zero bytes, draws nothing, then sees mediarunning false and exits.
                    LocalSocket wake = new LocalSocket();
                    wake.connect(server.getLocalSocketAddress());
                    wake.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        atsipstack2.openglclose(0);
    }

    /**
     * 呼叫
     */
    public void call(String accout, String password) {
        // The returned index is used by sendMsg and RtpAudioSend until the receiver resets it.
        main_index = atsipstack2.IpcamCall("public", accout, password);
    }

    /**
     * 挂断
     */
    public void hangup() {
        atsipstack2.HangUpAll();
    }

    /**
     * 发送消息
     */
    public void sendMsg(String accout, String command) {
        Log.e("----", "sip sendMsg to: " + main_index + " -- " + command);
        // Sends with whatever index the last call stored, including -1.
        atsipstack2.DeviceMsgSend(main_index, "public", accout, command);
    }

    /**
     * Call once after init. Nulling the view also ends the video loop, and clearing isFirstFrame
     * lets a later init report its first frame again.
     */
    public void destory(){
        releaseSource();
        context = null;
        glSurfaceView = null;
        isFirstFrame = false;
    }

    /**
     * 截屏
     */
    public void screenShot() {
        mViEAndroidGLES20.screenShot(new OnScreenShotListener() {
            @Override
            public void onScreenShot(Bitmap bitmap) {
            }
        });
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("call", " BroadcastReceiver " + action);
            if (action.equals("com.att.siptalk.state2")) {
                int index = intent.getIntExtra("index", -1);
                int call_state = intent.getIntExtra("state", -1);
                int reason = intent.getIntExtra("reason", -1);
                int allidle = intent.getIntExtra("allidle", -1);
                // A broadcast missing any of the four extras changes nothing.
                if (index == -1 || call_state == -1 || reason == -1
                        || allidle == -1)
                    return;
                // State 0 clears the call index and the first-frame flag; reasons 404, 10 and 11
                // also show a toast, and other reasons are only logged.
                if (call_state == 0) {
                    if (reason == 404) {
                        Toast.makeText(context, "对方不在线", Toast.LENGTH_SHORT)
                                .show();
                    } else if (reason == 10) {
                        Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT)
                                .show();
                    } else if (reason == 11) {
                        Toast.makeText(context, "不是好友", Toast.LENGTH_SHORT)
                                .show();
                    }
                    Log.e("call", "----------*****-----------" + "index "
                            + index + " call_state --> " + call_state);
                    main_index = -1;
                    isFirstFrame = false;
                } else if (call_state == 3
                        || call_state == 5
                        || call_state == 9) {
                    Log.e("call", "----------接听-----------");
                    // States 3, 5 and 9 only clear isFirstFrame, so the next drawn frame fires
                    // onFrameAvailable again.
                    isFirstFrame = false;
                }
            }
        }
    };

    public ISipConnectListener getiSipConnectListener() {
        return iSipConnectListener;
    }

    public void setiSipConnectListener(ISipConnectListener iSipConnectListener) {
        // Clears isFirstFrame so the new listener hears about the next drawn frame.
        this.iSipConnectListener = iSipConnectListener;
        isFirstFrame = false;
    }

}
