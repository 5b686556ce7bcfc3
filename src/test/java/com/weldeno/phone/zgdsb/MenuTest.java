/*
 * Checks the options menu shared by the main and reading screens: the version check against the
 * served version.json, the about dialog that clears caches, and quitting. Each check clicks a menu
 * item through choose(). choose() waits until a dialog or toast appears, then waits 300 ms more so
 * that a duplicate answer would also be counted. Tests edit or delete served files beforehand to
 * steer the app into each branch.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.utils.ExitApplication;
import com.utils.task.ControlScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends ServedTest {

	private static List<Dialog> dialogs() {
		// These are all dialogs shown so far in the test. Tests compare its size before and after
		// a choice to prove that exactly one new dialog appeared.
		return ShadowDialog.getShownDialogs();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Chooses a menu item and waits for the app's answer. */
	private static void choose(Activity screen, int item, String what, java.util.function.BooleanSupplier answered) {
		shadowOf(screen).clickMenuItem(item);
		Host.waitUntil(what, answered);
		// lets any second answer to the same choice arrive too
		long until = System.currentTimeMillis() + 300;
		// The wait polls the wall clock through waitUntil rather than sleeping, so the main looper
		// keeps running for those 300 ms and a second answer can still be posted.
		Host.waitUntil("a moment", () -> System.currentTimeMillis() > until);
	}

	@Test
	public void everyScreenHasTheMenu() {
		MainActivity main = Host.launch();
		PlateActivity plate = ReadingTest.openNewest(main);
		for (Activity screen : new Activity[] { main, plate }) {
			// Each screen gets a fresh RoboMenu, so the items come from that screen's own
			// onCreateOptionsMenu.
			Menu menu = new RoboMenu(screen);
			assertTrue(screen.onCreateOptionsMenu(menu));
			assertEquals(screen.getString(R.string.version_check), menu.findItem(R.id.menu_check).getTitle());
			assertEquals(screen.getString(R.string.about), menu.findItem(R.id.menu_about).getTitle());
			assertEquals(screen.getString(R.string.exit), menu.findItem(R.id.menu_quit).getTitle());
			assertNotNull(menu.findItem(R.id.menu_quit).getIcon());
		}
	}

	@Test
	public void aNewerVersionOffersItsDownloadOnceAndTheSameVersionSaysSo() throws Exception {
		MainActivity main = Host.launch();
		// The count is taken before the click, so the check below proves the click showed one
		// dialog, not two.
		int before = dialogs().size();
		choose(main, R.id.menu_check, "the version dialog", () -> dialogs().size() > before);
		assertEquals(before + 1, dialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.version_prompt), title(dialog));
		// The served answer carries 1.1 while the app reports 1.0, so the dialog offers the newer
		// version.
		assertTrue(message(dialog).contains(main.getString(R.string.current_version) + "1.0"));
		assertTrue(message(dialog).contains(main.getString(R.string.latest_version) + "1.1"));
		// The positive button starts a VIEW intent for the download file. Idling lets any posted
		// work run before the intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://wireless.newsapp.example/zgdsb/aphone/app/reader-1.1.apk", view.getDataString());

		// With the served version now equal to the app's, a check from the reading screen ends in
		// the new_version toast instead of a dialog.
		Host.edit(site, "version.json", s -> s.replace("\"1.1\"", "\"1.0\""));
		checkToasts(ReadingTest.openNewest(main), R.string.new_version);
	}

	/** A version check whose answer is the given toast. */
	private static void checkToasts(Activity screen, int toast) {
		// The reset makes the toast count start at 0, so the wait below fires only on this check's
		// toast.
		ShadowToast.reset();
		choose(screen, R.id.menu_check, "the toast", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAnswerWithoutThisAppsEntryOffersNoUpdate() throws Exception {
		MainActivity main = Host.launch();
		// Changing index from 1 to 3 leaves no entry the app takes as its own. Both screens then
		// answer with the same toast as for an equal version.
		Host.edit(site, "version.json", s -> s.replace("\"index\": \"1\"", "\"index\": \"3\""));
		checkToasts(main, R.string.new_version);
		checkToasts(ReadingTest.openNewest(main), R.string.new_version);
	}

	@Test
	public void theVersionCheckSaysWhenOfflineOrWithoutAnAnswer() throws Exception {
		MainActivity main = Host.launch();
		// With version.json gone, the check ends in the data_load_fail toast; once offline, it
		// ends in network_error instead.
		new File(site, "zgdsb/aphone/version.json").delete();
		checkToasts(main, R.string.data_load_fail);
		Host.network(false);
		checkToasts(main, R.string.network_error);
	}

	@Test
	public void aboutOpensFromTheMenuAndTheNewestTabAndClearsTheCaches() throws Exception {
		MainActivity main = Host.launch();
		// Waiting for the newest issue makes the newest tab, including its about button, filled in
		// before the caches are seeded.
		NewestTabTest.issueTitle(main);
		File image = new File(BaseActivity.IMGCACHEDIR, "1.jpg");
		image.getParentFile().mkdirs();
		// The image cache folder and a nested folder in the app cache dir each get a one-byte
		// file, so clearing can be seen in both places.
		Files.write(image.toPath(), new byte[] { 1 });
		File cached = new File(main.getCacheDir(), "page/data");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });

		// The about dialog opens from the menu here and from the newest tab's button below. Either
		// way it is the latest dialog.
		shadowOf(main).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.about_exit).performClick();
		assertFalse(about.isShowing());

		main.findViewById(R.id.newest_title_about).performClick();
		about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.about_clear).performClick();
		assertEquals(main.getString(R.string.clear_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(image.exists());
		// Clearing keeps the cache dir itself but leaves it empty, nested page folder included.
		assertEquals(0, main.getCacheDir().listFiles().length);
	}

	@Test
	public void quitAndBackAskOnceCancelClosesAndExitFinishesEveryScreen() throws Exception {
		// A nonzero rate, unlike the 0 that ServedTest.stop restores, is set before the download
		// is added below.
		server.setRate(1000);
		MainActivity main = Host.launch();
		DownloadsTest.addNewest(main);
		int before = dialogs().size();
		choose(main, R.id.menu_quit, "the exit dialog", () -> dialogs().size() > before);
		assertEquals(before + 1, dialogs().size());
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_prompt), title(exit));
		assertEquals(main.getString(R.string.exit_message), message(exit));
		assertTrue(shadowOf(exit).isCancelableOnTouchOutside());
		// Negative is the cancel choice: the dialog closes and the app keeps running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());

		// Back on the main screen raises the same exit question instead of finishing the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.exit_prompt), title(ShadowAlertDialog.getLatestAlertDialog()));

		// OK would end the process with System.exit; what it calls before that:
		main.findViewById(R.id.newest_item_iv).performClick();
		PlateActivity plate = ReadingTest.openNewest(main);
		// The flag reads false while the download is under way and true after removeAll. The
		// assertions check the values the code sets, not what the name suggests.
		assertFalse(ControlScheduler.getInstance().isHasTaskRunning());
		ControlScheduler.removeAll();
		assertTrue(ControlScheduler.getInstance().isHasTaskRunning());
		// exit() finishes every registered screen, here the main and reading screens, without
		// ending the test process.
		ExitApplication.getInstance().exit();
		assertTrue(main.isFinishing());
		assertTrue(plate.isFinishing());
	}
}
