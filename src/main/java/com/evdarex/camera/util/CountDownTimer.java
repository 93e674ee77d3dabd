/*
 * Counts down whole seconds. start() reports the full count at once, then a Handler message each
 * second reports what remains until zero, when onFinish runs. For a count of 3, onTick gets 3, 2,
 * 1, then onFinish. cancel() drops pending messages, and start() can run again afterwards.
 */
package com.evdarex.camera.util;

import android.os.Handler;
import android.os.Message;

public abstract class CountDownTimer {
	private boolean mCancelled = false;
	
	private Handler mHandler;
	private long mStartTime;
	
	private static final int MSG = 1;
	private int mCount, mCurrent;
	
	public CountDownTimer(int seconds) {
		// Handler() binds to the constructing thread's Looper, so the timer must be created on a
		// thread that has one. The callbacks run on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				synchronized (CountDownTimer.this) {
					if (mCancelled) {
						return;
					}
					
					int current = mCount - mCurrent;
					
					if (current > 0) {
						onTick(current);
						mCurrent++;
						
						// Each tick is timed from the start, not from the last tick, so lag does
						// not build up. The second tick aims at 2000 ms; if 2050 ms have passed,
						// the delay is negative and the message is sent at once.
						long delay = 1000 * mCurrent - 
								(System.currentTimeMillis() - mStartTime);
						sendMessageDelayed(obtainMessage(MSG), delay);
					} else {
						onFinish();
					}
				}
			}
		};
		
		mCount = seconds;
	}
	
	public abstract void onTick(int currentSeconds);
	
	public abstract void onFinish();
	
	public final synchronized void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
		mCurrent = 0;
	} 
	
	public final synchronized CountDownTimer start() {
        mCancelled = false;
        mCurrent = 0;
        mStartTime = System.currentTimeMillis();
        onTick(mCount);
        mCurrent++;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG), 1000);
        return this;
    }

}
