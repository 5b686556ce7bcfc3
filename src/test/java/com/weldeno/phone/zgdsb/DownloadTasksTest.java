/*
 * Drives TaskController and ControlScheduler directly, with no download rows, against the archives
 * under the served site. It covers the scheduler's slot limit, a queued task starting after
 * another finishes or fails, restarting after an offline failure, and servers that ignore Range or
 * send no length. A download counts as done when its unpacked data.json is present.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.utils.task.ControlScheduler;
import com.utils.task.TaskController;
import com.utils.task.TaskUtils;
import com.weldeno.phone.zgdsb.data.DownTaskItem;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The download tasks and their scheduler, as the download rows drive them. */
public class DownloadTasksTest extends ServedTest {
	private static final String ISSUES = "http://wireless.newsapp.example/zgdsb/aphone/";

	/** An issue's download task, made as the newest and history tabs make one. */
	private static TaskController task(String id) {
		DownTaskItem item = new DownTaskItem();
		item.setId(id);
		// Each archive sits at <id>/<id>.zip under the issues path, and fileName is derived from
		// that URL.
		item.setUrl(ISSUES + id + "/" + id + ".zip");
		item.setCatalog(TaskUtils.getDownloadCatalog(id));
		item.setFileName(TaskUtils.getDownloadingFileName(item.getUrl()));
		return new TaskController(RuntimeEnvironment.getApplication(), item);
	}

	private static boolean unpacked(String id) {
		// A data.json file under json/ is taken as the sign that the archive was both downloaded
		// and unpacked.
		return new File(BaseActivity.DOWNLOAD_ROOT_CATALOG, id + "/json/data.json").isFile();
	}

	/** Waits until the task has finished or failed and the scheduler has let it go. */
	private static void waitEnded(TaskController task) {
		// Checking find() as well makes the wait cover the scheduler letting the task go, not just
		// the change of status.
		Host.waitUntil("the task's end", () -> (task.getCurrentStatus() == TaskController.IDLE
				|| task.getCurrentStatus() == TaskController.ERROR) && !ControlScheduler.getInstance().find(task));
	}

	/** A server that ignores Range and answers each file whole with a 200, chunked when asked. */
	private HttpServer plainServer(boolean chunked) throws IOException {
		// Port 0 picks a free port on the loopback address.
		HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		plain.createContext("/", exchange -> {
			// The request path maps straight onto the site folder, so this server hands out the
			// same archive files.
			byte[] data = Files.readAllBytes(new File(site, exchange.getRequestURI().getPath()).toPath());
			// A length of 0 makes HttpServer send a chunked body with no Content-Length; otherwise
			// the exact length is declared. Range headers are never read, so every answer is the
			// whole file.
			exchange.sendResponseHeaders(200, chunked ? 0 : data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		plain.start();
		// Setting http.proxyPort sends later proxied http requests to this server.
		System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
		return plain;
	}

	@Test
	public void withOneSlotAResumedTaskKeepsItAndTheNextStartsWhenOneFinishesOrFails() {
		Host.launch();
		ControlScheduler scheduler = ControlScheduler.getInstance();
		// The scheduler is a shared singleton, so its limit is restored in finally for the tests
		// that follow.
		int slots = scheduler.getMaxRuningSize();
		scheduler.setMaxRuningSize(1);
		try {
			oneSlot(scheduler);
		} finally {
			scheduler.setMaxRuningSize(slots);
		}
	}

	private void oneSlot(ControlScheduler scheduler) {
		// A throttled link keeps the first task mid-download long enough to pause it.
		server.setRate(2000);
		TaskController first = task("20261211");
		scheduler.start(first);
		Host.waitUntil("some bytes", () -> first.getDataSource().getFinishedSize() > 0);
		scheduler.pause(first);
		waitForAppThreads("the pause");
		// the scheduler takes the pause in, as the row waits for it before a new start
		shadowOf(Looper.getMainLooper()).idle();

		// The resumed task takes the only slot, so the second task must wait.
		scheduler.start(first);
		TaskController second = task("20261204");
		scheduler.start(second);
		// After 300 ms the second task is still INITIALIZED, which shows it was queued rather than
		// started.
		long until = System.currentTimeMillis() + 300;
		Host.waitUntil("a moment", () -> System.currentTimeMillis() > until);
		assertEquals(TaskController.INITIALIZED, second.getCurrentStatus());
		// At full speed the first task finishes. Its end frees the slot, and the second task runs
		// to its unpack.
		server.setRate(0);
		Host.waitUntil("the next task, after a finished one", () -> unpacked("20261204"));
		assertTrue(unpacked("20261211"));

		// This issue is missing from the site, so its task fails. The fourth task, queued behind
		// it, must still start and finish, while the missing one ends in ERROR.
		TaskController missing = task("20261218");
		TaskController fourth = task("20261127");
		scheduler.start(missing);
		scheduler.start(fourth);
		waitEnded(fourth);
		assertTrue(unpacked("20261127"));
		assertEquals(TaskController.ERROR, missing.getCurrentStatus());
	}

	@Test
	public void aTaskRunOfflineStartsAgainOnline() {
		Host.launch();
		// Offline, the task ends and leaves the scheduler. Starting the same controller again once
		// online downloads and unpacks it.
		Host.network(false);
		TaskController task = task("20261211");
		ControlScheduler.getInstance().start(task);
		waitEnded(task);
		Host.network(true);
		ControlScheduler.getInstance().start(task);
		Host.waitUntil("the download", () -> unpacked("20261211"));
	}

	@Test
	public void aWholeFileForARangeIsWrittenFromItsStartAndAnAnswerWithoutLengthFails() throws Exception {
		Host.launch();
		byte[] zip = Files.readAllBytes(new File(site, "zgdsb/aphone/20261211/20261211.zip").toPath());
		TaskController resumed = task("20261211");
		// The first 1000 bytes of the real archive serve as an earlier partial download, so the
		// task resumes by asking for a range.
		Files.write(new File(resumed.getDataSource().getCatalog(), "20261211.zip").toPath(), Arrays.copyOf(zip, 1000));
		HttpServer plain = plainServer(false);
		ControlScheduler.getInstance().start(resumed);
		waitEnded(resumed);
		plain.stop(0);
		// The plain server answers 200 with the whole file. A total of exactly the archive's
		// length, not length plus 1000, together with a good unpack, shows the task wrote from
		// offset 0 instead of appending.
		assertEquals(zip.length, resumed.getDataSource().getTotalSize());
		assertTrue(unpacked("20261211"));

		// A chunked answer carries no length, so the task cannot learn the total. It ends in ERROR
		// and nothing is unpacked.
		plain = plainServer(true);
		TaskController chunked = task("20261204");
		ControlScheduler.getInstance().start(chunked);
		waitEnded(chunked);
		plain.stop(0);
		assertEquals(TaskController.ERROR, chunked.getCurrentStatus());
		assertFalse(unpacked("20261204"));
	}
}
