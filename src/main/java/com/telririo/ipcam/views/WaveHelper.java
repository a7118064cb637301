/*
 * Drives a WaveView with an endless linear ValueAnimator that runs from 0 to 1 each second and
 * passes every value to setWaveShiftRatio. start replaces any animation already running, and
 * cancel stops it and drops it.
 */
package com.telririo.ipcam.views;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * WaveView的动画：波形每秒平移一个周期，直到cancel。
 */
public class WaveHelper {

    private final WaveView waveView;
    private ValueAnimator animator;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
    }

    public void start() {
        // Cancelling first means calling start twice still leaves only one animator running.
        cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            // Nulling the field makes a second cancel, or a cancel before start, do nothing.
            animator = null;
        }
    }
}
