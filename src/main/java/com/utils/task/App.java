/*
 * A cached pool starts threads on demand and reuses idle ones, so short tasks don't queue behind
 * each other.
 */
package com.utils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared thread pool for downloads, image loads and page data.
 */
public class App {

	public static ExecutorService poolExecutor = Executors.newCachedThreadPool();
}
