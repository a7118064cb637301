/*
 * Wraps java.util.Timer to run a repeating task that posts a numbered Message to an optional
 * Handler, and stops itself after a given count when one is set. startTimer creates the task and
 * timer once, and closeTimer cancels both, resets the counter and posts CLOSE_PROGRESS. Both
 * methods and the task body lock the same instance, so a run that fires after a close or restart
 * sees that it is no longer the current timerTask and exits. The Handler can also be supplied
 * later through setHandler.
 */
package com.mob.shop.gui.utils;

import android.os.Handler;
import android.os.Message;

import com.mob.shop.biz.ShopLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器工具类
 * 
 */
public class TimerManager {

	/** 在数据有返回之前加载进度条 */
	public static final int LOAD_PROGRESS = 0;
	/** 关闭进度条 */
	public static final int CLOSE_PROGRESS = 1;
	
	private static final String TAG = TimerManager.class.getSimpleName();

	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * A value of -1 means no limit. The count constructors reject values below 1, so -1 never
	 * clashes with a real limit.
	 */
	private int mTimes = -1;
	private int mDelay;
	private int mPeriod;
	/**
	 * Counts ticks since the last start. It is sent as arg1, compared with mTimes, and reset to 0
	 * by closeTimer.
	 */
	private int mTimerId = 0;

	private Handler mHandler;

	/**
	 * 创建一个计时器
	 * 
	 * @param delay
	 *            多少毫秒之后任务开始执行
	 * @param period
	 *            间隔多少毫秒重复执行一次
	 */
	public TimerManager(int delay, int period) {
		mDelay = delay;
		mPeriod = period;
	}

	/**
	 * 创建一个计时器
	 * 
	 * @param handler
	 *            Handler对象
	 * @param delay
	 *            表示多少毫秒之后任务开始执行
	 * @param period
	 *            间隔多少毫秒重复执行一次
	 */
	public TimerManager(Handler handler, int delay, int period) {
		this(delay, period);
		mHandler = handler;
	}

	/**
	 * 创建一个计时器，并设置最大执行次数
	 * 
	 * @param delay
	 *            表示多少毫秒之后任务开始执行
	 * @param period
	 *            表示间隔多少毫秒重复执行一次
	 * @param times
	 *            表示计时任务最大执行次数
	 */
	public TimerManager(int delay, int period, int times) {
		this(delay, period);
		if (times < 1) {
			throw new IllegalArgumentException("times can not smaller than 1");
		}
		mTimes = times;
	}

	/**
	 * 创建一个计时器，并设置最大执行次数
	 * 
	 * @param handler
	 *            Handler对象
	 * @param delay
	 *            表示多少毫秒之后任务开始执行
	 * @param period
	 *            表示间隔多少毫秒重复执行一次
	 * @param times
	 *            表示计时任务最大执行次数
	 */
	public TimerManager(Handler handler, int delay, int period, int times) {
		this(handler, delay, period);
		if (times < 1) {
			throw new IllegalArgumentException("times can not smaller than 1");
		}
		mTimes = times;
	}

	/**
	 * 开启计时器
	 */
	public synchronized void startTimer() {
		ShopLog.getInstance()
				.w("[ShopSDK][%s][%s] ==>%s", TAG, "startTimer", "Start timer!");
		// A second call while the timer is running does nothing, because timerTask is already set.
		if (timerTask == null) 
		{
			timerTask = new TimerTask() 
			{
				@Override
				public void run() 
				{ 
					synchronized (TimerManager.this) {
					// Stops a run that was already pending when closeTimer cleared the task or
					// startTimer replaced it.
					if (timerTask != this) {
						return;
					}
					Message msg = new Message();
					// A what of 0 equals LOAD_PROGRESS, and arg1 numbers the ticks from 1 upward.
					msg.what = 0;
					msg.arg1 = ++mTimerId;
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
					// With times = 3, the third tick sends arg1 = 3 and then closes, so exactly
					// three tick messages come before CLOSE_PROGRESS.
					if(mTimes != -1 && mTimerId == mTimes)//主动关闭计时器
					{
						closeTimer();
					}
					}
				}
			};
			
			timer = new Timer();
			// Both values are in milliseconds, and mPeriod must be positive or Timer throws.
			// schedule uses fixed delay, so one late run pushes later runs back.
			timer.schedule(timerTask, mDelay, mPeriod);
		}
	}

	/**
	 * 关闭计时器
	 */
	public synchronized void closeTimer() {
		ShopLog.getInstance()
				.w("[ShopSDK][%s][%s] ==>%s", TAG, "closeTimer", "Close timer!");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			
			timerTask = null;
		}
		// Resetting here makes a later startTimer count from 1 again.
		mTimerId = 0;
		
		if (mHandler != null) {
			// Posted on every close, including manual calls made when no timer is running.
			mHandler.sendEmptyMessage(CLOSE_PROGRESS);
		}
	}

    /**
     * 注册Handler对象（也可通过构造函数进行注册）
     * 通过注册Handler，在Handler#handleMessage回调函数中获取计时器数据
     * @param handler 注册Hnadler对象
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
}
