/*
 * Exercises downloads through the UI. It covers adding issues from the newest and history tabs,
 * the rows' play, pause and delete controls, resuming on a later launch, and the card and network
 * checks. The server rate stays low while a test needs a download in progress and is set to 0 to
 * let it finish. Results are read from the rows, from the files under DOWNLOAD_ROOT_CATALOG and
 * from the download table through DatabaseService.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.phone.zgdsb.data.DownTaskItem;
import com.weldeno.phone.zgdsb.db.DBHelp;
import com.weldeno.phone.zgdsb.db.DatabaseService;
import com.weldeno.phone.zgdsb.view.DownItemView;
import com.weldeno.phone.zgdsb.view.DownloadView;
import com.weldeno.phone.zgdsb.view.HistoryView;
import com.weldeno.phone.zgdsb.view.NewsestView;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends ServedTest {
	/**
	 * Id of the newest served issue; its folder and its archive are both named after it.
	 */
	private static final String NEWEST = "20261211";

	static LinearLayout downloadRows(MainActivity main) {
		// Clicking the download tab's icon shows the download list, whose LinearLayout holds one
		// DownItemView per task.
		main.findViewById(R.id.down_item_iv).performClick();
		return (LinearLayout) main.findViewById(R.id.down_ll);
	}

	static void waitFinished(DownItemView row) {
		Host.waitUntil("a finished download", () -> row.findViewById(R.id.down_item_finfish).getVisibility() == View.VISIBLE);
		// the row shows the finish before the archive is unpacked, on the task's own thread
		waitForAppThreads("the unpacking");
	}

	/**
	 * A device lays a new row out within a frame, long before its download can end; the host keeps
	 * the link slow until the row has had that first layout, then lets the download run at full
	 * speed.
	 */
	static void waitLaidOut(NewsServer server, DownItemView row) {
		Host.waitUntil("the row's first layout", () -> row.getHeight() > 0);
		server.setRate(0);
	}

	/** Adds the newest issue from the newest tab's download button. */
	static DownItemView addNewest(MainActivity main) {
		NewestTabTest.issueTitle(main);
		// The button is visible for an issue not yet added and hidden after the click. The new row
		// lands at the top of the list.
		View down = main.findViewById(R.id.newest_title_down);
		assertEquals(View.VISIBLE, down.getVisibility());
		down.performClick();
		assertEquals(View.INVISIBLE, down.getVisibility());
		return (DownItemView) downloadRows(main).getChildAt(0);
	}

	/** Adds the newest issue over a slow link and waits for its first progress. */
	private DownItemView slowDownload(MainActivity main) {
		server.setRate(2000);
		DownItemView row = addNewest(main);
		TextView progress = (TextView) row.findViewById(R.id.down_item_progress_text);
		// Waits for a percentage other than 0.0%, so some bytes have arrived while the throttled
		// link holds back the rest.
		Host.waitUntil("some progress", () -> progress.getText().toString().endsWith("%") && !"0.0%".equals(progress.getText().toString()));
		// the row can read the first bytes from disk before its STARTED message is handled
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	private void assertUnpacked(String id) throws Exception {
		File folder = new File(BaseActivity.DOWNLOAD_ROOT_CATALOG, id);
		// Every entry of the served archive must exist on disk with identical bytes.
		try (ZipFile zip = new ZipFile(new File(site, "zgdsb/aphone/" + id + "/" + id + ".zip"))) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				assertArrayEquals(entry.getName(), zip.getInputStream(entry).readAllBytes(),
						java.nio.file.Files.readAllBytes(new File(folder, entry.getName()).toPath()));
			}
		}
		// The archive itself is removed once it has been unpacked.
		assertFalse(new File(folder, id + ".zip").exists());
		DownTaskItem task = stored(id);
		assertEquals(DownTaskItem.FINISHED, task.getStatus());
		assertEquals(new File(site, "zgdsb/aphone/" + id + "/" + id + ".zip").length(), task.getTotalSize());
	}

	private static DownTaskItem stored(String id) {
		// Reads the table again on every call. Returns null when no row has the id, which the
		// delete test relies on.
		List<DownTaskItem> tasks = new DatabaseService(org.robolectric.RuntimeEnvironment.getApplication()).getAllDownloadData();
		for (DownTaskItem task : tasks) {
			if (task.getId().equals(id)) {
				return task;
			}
		}
		return null;
	}

	private static void press(int which) {
		// Robolectric tracks the latest AlertDialog. It must be showing before a button is
		// pressed, and idling the looper then lets the click's handlers run.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addsFromTheNewestAndHistoryTabsDownloadsAndUnpacks() throws Exception {
		MainActivity main = Host.launch();
		FrameLayout container = (FrameLayout) main.findViewById(R.id.home_container);
		DownItemView row = slowDownload(main);
		// Adding shows a toast of the issue title followed by the add_download text, and switches
		// the container to the download view.
		assertEquals("2026年 第50期" + main.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
		assertTrue(container.getChildAt(0) instanceof DownloadView);
		assertEquals("2026年 第50期", ((TextView) row.findViewById(R.id.down_item_issue)).getText().toString());
		// While the task runs, its stored state is PLAY.
		assertEquals(DownTaskItem.PLAY, stored(NEWEST).getState());
		server.setRate(0);
		waitFinished(row);
		assertUnpacked(NEWEST);

		ListView history = HistoryTabTest.openHistory(main);
		assertTrue(container.getChildAt(0) instanceof HistoryView);
		// The newest issue is already downloaded, so its download button in history is hidden. The
		// second cell holds the next issue.
		assertEquals(View.INVISIBLE, history.getChildAt(0).findViewById(R.id.history_item_1).findViewById(R.id.history_item_down).getVisibility());
		View second = history.getChildAt(0).findViewById(R.id.history_item_2).findViewById(R.id.history_item_down);
		server.setRate(2000);
		second.performClick();
		assertEquals(View.INVISIBLE, second.getVisibility());
		LinearLayout rows = downloadRows(main);
		// There are now two rows, with the newly added issue above the finished one.
		assertEquals(2, rows.getChildCount());
		assertEquals("2026年 第49期", ((TextView) rows.getChildAt(0).findViewById(R.id.down_item_issue)).getText().toString());
		// The link is throttled again until the new row has been laid out, then released.
		waitLaidOut(server, (DownItemView) rows.getChildAt(0));
		waitFinished((DownItemView) rows.getChildAt(0));
		assertUnpacked("20261204");

		// Returning to the newest tab puts NewsestView back in the container.
		main.findViewById(R.id.newest_item_iv).performClick();
		assertTrue(container.getChildAt(0) instanceof NewsestView);
	}

	@Test
	public void pausedDownloadResumesFromTheBytesOnDiskAndNextLaunchListsIt() throws Exception {
		MainActivity main = Host.launch();
		DownItemView row = slowDownload(main);
		// On a running row the play button pauses, and the stored state becomes PAUSE.
		row.findViewById(R.id.down_item_play).performClick();
		Host.waitUntil("the pause", () -> stored(NEWEST).getState() == DownTaskItem.PAUSE);
		File partial = new File(BaseActivity.DOWNLOAD_ROOT_CATALOG, NEWEST + "/" + NEWEST + ".zip");
		long onDisk = partial.length();
		// The file is a real partial: it has some bytes but fewer than the full archive, and the
		// stored finishedSize matches it exactly.
		assertTrue(onDisk > 0 && onDisk < new File(site, "zgdsb/aphone/" + NEWEST + "/" + NEWEST + ".zip").length());
		assertEquals(onDisk, stored(NEWEST).getFinishedSize());

		// the next launch lists it, paused, with its progress from the file on disk
		MainActivity again = Host.launch();
		DownItemView listed = (DownItemView) downloadRows(again).getChildAt(0);
		TextView listedProgress = (TextView) listed.findViewById(R.id.down_item_progress_text);
		// Progress is read from the partial file, so it does not reset to 0.0%, and listing leaves
		// the file's length unchanged.
		assertFalse("0.0%".equals(listedProgress.getText().toString()));
		assertEquals(onDisk, partial.length());

		waitLaidOut(server, listed);
		// Play resumes the paused task, and it finishes with the full archive unpacked.
		listed.findViewById(R.id.down_item_play).performClick();
		waitFinished(listed);
		assertUnpacked(NEWEST);
	}

	@Test
	public void playChecksTheCardAndTheNetwork() {
		// A slow link keeps the added download from finishing while the checks run.
		server.setRate(1000);
		MainActivity main = Host.launch();
		DownItemView row = addNewest(main);
		// With the card removed, play shows the no_sd toast. With the card back but no network,
		// play shows the network_error toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		row.findViewById(R.id.down_item_play).performClick();
		assertEquals(main.getString(R.string.no_sd), ShadowToast.getTextOfLatestToast());
		Host.mountCard();
		Host.network(false);
		row.findViewById(R.id.down_item_play).performClick();
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAsksCancelRestartsAndOkRemovesTheTaskItsFilesAndItsRow() throws Exception {
		MainActivity main = Host.launch();
		DownItemView row = slowDownload(main);
		// Delete pauses the download first, then asks. Cancel lets the download resume and finish.
		row.findViewById(R.id.down_item_delete).performClick();
		Host.waitUntil("the pause", () -> stored(NEWEST).getState() == DownTaskItem.PAUSE);
		press(DialogInterface.BUTTON_NEGATIVE);
		server.setRate(0);
		waitFinished(row);

		// A finished row has a different delete button. Confirming removes the stored task, the
		// issue's folder and its row.
		row.findViewById(R.id.down_item_post_delete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, stored(NEWEST));
		assertFalse(new File(BaseActivity.DOWNLOAD_ROOT_CATALOG, NEWEST).exists());
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.down_ll)).getChildCount());
	}

	@Test
	public void withNoTasksTheDownloadTabSaysSo() {
		MainActivity main = Host.launch();
		// With an empty download table, launching shows the no_download toast.
		assertTrue(ShadowToast.showedToast(main.getString(R.string.no_download)));
	}

	@Test
	public void aNewDatabaseVersionRecreatesTheTables() {
		MainActivity main = Host.launch();
		DBHelp help = new DBHelp(main);
		// Upgrading from version 1 to 2 recreates the tables, so no tasks survive.
		help.onUpgrade(help.getWritableDatabase(), 1, 2);
		assertTrue(new DatabaseService(main).getAllDownloadData().isEmpty());
	}
}
