/*
 * Hands out one shared fixed pool of ten worker threads for background requests. getInstance
 * returns the live instance, or builds a new one once the current pool has been shut down. push
 * submits to whichever instance is still running, and stop shuts down the current pool while
 * letting tasks already submitted finish.
 */
package com.evrevia.android.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManager {
	
	private static final int THREAD_NUM=10;
	private ExecutorService executorService;
	
	private ConnectionManager() {
		executorService = Executors.newFixedThreadPool(THREAD_NUM);
	}
	
	private static ConnectionManager INSTANCE; //静态自身类实例
	public static synchronized ConnectionManager getInstance() {
		// A shut-down instance counts as absent, so callers never get an executor that would
		// reject submissions with RejectedExecutionException.
		if(INSTANCE!=null && !INSTANCE.isCurrentTaskStop()) { //如果内存中有已有的该类的实例（且未被stop关闭）
	     return INSTANCE;
	  }
		INSTANCE = new ConnectionManager(); //内存中还没有该类的实例，需要创建
		return INSTANCE;
	}
	
	public void push(Runnable runnable) {
		synchronized (ConnectionManager.class) {
			// 取得实例后线程池已被stop关闭时，交给新的实例
			(isCurrentTaskStop() ? getInstance() : this).executorService.submit(runnable);
		}
	}
	
	public boolean isCurrentTaskStop(){
		return executorService.isShutdown();
	}
	
	public void stop() {
		synchronized (ConnectionManager.class) {
			executorService.shutdown();
		}
	}
}
