/*
 * Owns one static fixed-size executor that init builds and execute feeds. execute uses whatever
 * pool is present, so init has to run before the first task. Calling init again replaces the
 * reference without shutting the old pool down.
 */
package com.evrevia.android.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池，应用启动时初始化。
 */
public class ThreadUtil {
	private static ExecutorService pool;

	/**
	 * @param poolSize 后台线程数
	 * @param priority 后台线程的优先级（Thread.MIN_PRIORITY ~ Thread.MAX_PRIORITY）
	 */
	public static void init(int poolSize, final int priority) {
		pool = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ThreadUtil");
				thread.setPriority(priority);
				// Daemon threads do not keep the JVM alive when only they remain.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	static void execute(Runnable task) {
		pool.execute(task);
	}
}
