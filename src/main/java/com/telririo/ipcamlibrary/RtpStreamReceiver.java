/*
 * Plays 8 kHz mono 16-bit PCM through an AudioTrack and keeps the track's backlog near a target.
 * audio_start builds and starts the track; audio_play writes each chunk, and when the backlog
 * stays large it drops the front of chunks to drain it; audio_stop releases the track. A
 * ReentrantLock guards the track across these three methods. write adds to a frame counter that
 * audio_play compares with the playback position. run is not overridden here.
 */
package com.telririo.ipcamlibrary;

import android.content.ContentResolver;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RtpStreamReceiver extends Thread {

    public static final int BUFFER_SIZE = 1024;

    int seq;
    boolean running, keepon;
    Lock lock = new ReentrantLock();

    public boolean isRunning(){
        return running;
    }

    public void halt() {
        running = false;
    }

    /**
     * Boosts samples fivefold with clamping: 1000 becomes 5000, and 7000, above 6550, becomes
     * 32750. It also tracks a smoothed level over every fifth sample, sets nearend while that
     * level exceeds smin, and moves smin toward the lowest level when the two differ by more than
     * a factor of two.
     */
    void calc(short[] lin, int off, int len) {
        int i, j;
        double sm = 30000;
        for (i = 0; i < len; i += 5) {
            avgLevel = 0.03 * Math.abs(lin[i + off]) + 0.97 * avgLevel;
            if (avgLevel < sm) sm = avgLevel;
            if (avgLevel > smin) nearend = 6000 * mu / 5;
            else if (nearend > 0) --nearend;
        }
        for (i = 0; i < len; ++i) {
            j = lin[i + off];
            if (j > 6550) lin[i + off] = 32750;
            else if (j < -6550) lin[i + off] = -32750;
            else lin[i + off] = (short) (j * 5);
        }
        double r = ((double) len / (100000 * mu));
        if (sm > 2 * smin || sm < smin / 2)
            smin = r * sm + (1 - r) * smin;
    }

    /**
     * Doubles samples with clamping: 10000 becomes 20000, and 17000 becomes 32700.
     */
    void calc2(short[] lin, int off, int len) {
        int i, j;
        for (i = 0; i < len; ++i) {
            j = lin[i + off];
            if (j > 16350) lin[i + off] = 32700;
            else if (j < -16350) lin[i + off] = -32700;
            else lin[i + off] = (short) (2 * lin[i + off]);
        }
    }

    static boolean restored;
    static float gain, ogain;

    double avgheadroom;
    int avgCount;
    double devheadroom;
    static long down_time;

    /* jitter handling */
    AudioTrack track = null;
    public static int timeout, jitter;
    int minjitter, minjitteradjust, maxjitter;
    public static float late, loss, good, lost, loss2;
    public static int nearend;
    int user, lserver, cnt, cnt2, luser, luser2;
    public static int mu;
    double avgLevel, smin = 200;
    ContentResolver contentResolver;
    AudioManager audioManager;

    static String codec = "";

    public static boolean DEBUG = true;
    public static boolean bluetoothmode = false;
    public static int speakermode = -1;


    void setCodec() {
        synchronized (this) {
            mu = 1;
            // The track buffer is the platform minimum but at least 12288 bytes with mu at 1;
            // after the division, maxjitter holds a quarter of it, 3072 for 12288.
            maxjitter = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (maxjitter < mu * 12288) {
                maxjitter = mu * 12288;
            }
            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    maxjitter,
                    AudioTrack.MODE_STREAM);
            maxjitter /= 4;
            minjitter = minjitteradjust = mu * 500;
            jitter = mu * 875;
            // jitter starts at 875 frames, and integer division makes devheadroom 175 squared,
            // 30625. luser starts at -8000, so the first audio_play already counts as a new
            // second.
            devheadroom = Math.pow(jitter / 5, 2);
            timeout = 1;
            luser = luser2 = mu * -8000;
            lserver = user = cnt2 = cnt = 0;
        }
    }

    /**
     * user counts frames: 16-bit mono has two bytes per frame, so a fully accepted 1024-byte write
     * adds 512.
     */
    void write(byte[] data, int offset, int length) {
        synchronized (this) {
            int ret;
            ret = track.write(data, offset, length);
            user += ret / 2;
        }
    }

    void newjitter(boolean grow) {

    }

    /**
     * The lock keeps audio_play from writing to the new track before play has been called.
     */
    public void audio_start() {
        lock.lock();
        setCodec();
        if (track != null) track.play();
        System.gc();
        lock.unlock();
    }

    public void audio_stop() {
        // If audio_play or audio_start holds the lock, this waits for it before stopping the
        // track.
        lock.lock();
        try {
            if (track != null) {
                track.stop();
                track.release();
                track = null;
            }
        } finally {
            lock.unlock();
        }
    }

    public void audio_play(byte[] adata, int datlen) {
        int len = datlen;
        int todo;
        // 处于不可使用状态
        lock.lock();
        if(track == null) {
            lock.unlock();
            return;
        }
        int server = track.getPlaybackHeadPosition(); /* frames played */
        // Frames written minus frames played is the audio still waiting in the track.
        int headroom = user - server;     /* how full is server buffer */
        // cnt adds up bytes only while headroom stays above twice jitter; cnt2 counts calls in
        // which the play position did not move.
        if (headroom > jitter * 2) {
            cnt += len;     /* how long has buffer been draining */
        } else {
            cnt = 0;
        }
        if (lserver == server) {
            cnt2++;   /* how long has it been stuck */
        } else cnt2 = 0;
        avgheadroom = avgheadroom * 0.99 + headroom * 0.01;
        if (avgCount++ > 300)
            devheadroom = devheadroom * 0.999 + Math.pow(Math.abs(headroom
                    - avgheadroom), 2) * 0.001;
        if (headroom < mu * 250) {
            ++late;
            newjitter(true);
            todo = jitter - headroom;
        }
        if (cnt > 500 * mu && (cnt2 < 2)) { // the normal case. Slowly drain buffer down to size
            todo = (headroom - jitter) * 2; // samples to bytes
            if (todo < len) {    // usual case
                write(adata, todo, len - todo);
            }
        } else {
            write(adata, 0, len);
        }
        // 8000 frames is one second at 8 kHz, so this runs once per second of written audio and
        // moves luser forward.
        if (user >= luser + mu * 8000) {   // once per second
            luser = user;
            if (user >= luser2 + 20 * 8 * 1000 * mu) /* 20s */ {
                newjitter(false);
            }
        }
        lserver = server;
        lock.unlock();
    }


}
