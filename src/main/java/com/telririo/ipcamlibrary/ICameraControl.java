package com.telririo.ipcamlibrary;

/**
 * 摄像头集成控制器
 */
public interface ICameraControl {

    /**
     * 呼叫
     */
    void call();

    /**
     * 挂断
     */
    void hangup();

    /**
     * 播放声音
     */
    void playSound(boolean play);

    /**
     * 截图
     */
    void screenShot();

    /**
     * 开启语音发送服务
     */
    int audio_send_start();

    /**
     * 停止语音发送服务
     */
    void audio_send_stop();
}
