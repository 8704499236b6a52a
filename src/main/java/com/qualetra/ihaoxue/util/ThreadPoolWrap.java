/*
 * An eagerly made singleton around a pool of four fixed threads; tasks beyond four wait in the
 * pool's queue, and nothing here shuts the threads down.
 */
package com.qualetra.ihaoxue.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread pool that the screens run their network work on.
 */
public class ThreadPoolWrap {
	private static final ThreadPoolWrap instance = new ThreadPoolWrap();
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public static ThreadPoolWrap getThreadPool() {
		return instance;
	}

	public void executeTask(Runnable task) {
		pool.execute(task);
	}
}
