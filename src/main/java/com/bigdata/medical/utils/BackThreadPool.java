/*
 * Holds one cached thread pool in a static field. init creates it, post runs tasks on it and
 * shutDown stops it from taking new ones, so post relies on init having run first.
 */
package com.bigdata.medical.utils;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads for the background part of the screens' doBack tasks. App starts it in onCreate
 * and stops it on exit.
 */
public final class BackThreadPool {
	private static ExecutorService pool;

	public static void init() {
		pool = Executors.newCachedThreadPool();
	}

	/** A task whose activity is already finishing is dropped. */
	public static void post(Runnable task, Activity activity) {
		// A null activity skips the check. A finishing activity's task is dropped without running
		// and without any notice.
		if (activity == null || !activity.isFinishing()) {
			pool.execute(task);
		}
	}

	public static void shutDown() {
		pool.shutdown();
	}
}
