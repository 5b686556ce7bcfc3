/*
 * Base class that gives every test its own writable site copy, a server over it, an online network
 * and a mounted card. After each test it waits until the app's pool threads are idle, and only
 * then stops the server.
 */
package com.weldeno.phone.zgdsb;

import com.utils.task.App;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A device online with a storage card, and the news server stand-in over a copy of the sample
 * site that the test may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTest {
	protected File site;
	protected NewsServer server;

	@Before
	public void serve() throws Exception {
		site = Host.copySite();
		server = Host.serve(site);
		Host.network(true);
		Host.mountCard();
	}

	/** Lets the app's own threads finish their work, at full speed, before the server goes. */
	@After
	public void stop() {
		// The rate is reset first, so that a paced download cannot hold up the wait below until it
		// times out.
		server.setRate(0);
		waitForAppThreads("the app's work");
		server.stop();
	}

	/** Runs the main looper until none of the app's pool threads is busy. */
	static void waitForAppThreads(String what) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) App.poolExecutor;
		// getActiveCount is a point-in-time count of threads running tasks; a task still queued
		// can start after the wait returns.
		Host.waitUntil(what, () -> pool.getActiveCount() == 0);
	}
}
