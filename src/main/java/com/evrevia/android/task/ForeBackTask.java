/*
 * Runs a subclass's onBack on ThreadUtil's pool and, once onBack returns normally, posts onFore to
 * the main looper, so results computed in the background are shown on the UI thread. Work starts
 * only when the constructor gets true, and ThreadUtil.init must have run before then, because
 * execute uses the pool it creates.
 */
package com.evrevia.android.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 前后台任务：onBack 在后台线程执行，完成后 onFore 在主线程执行。
 */
public abstract class ForeBackTask {
	/**
	 * Bound to the main looper at construction, so the task may be built on any thread and onFore
	 * still runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param start 为 true 时立即开始
	 */
	public ForeBackTask(boolean start) {
		if (start) {
			ThreadUtil.execute(new Runnable() {
				@Override
				public void run() {
					onBack();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onFore();
						}
					});
				}
			});
		}
	}

	/** 后台线程中执行 */
	public abstract void onBack();

	/** onBack 之后在主线程中执行 */
	public abstract void onFore();
}
