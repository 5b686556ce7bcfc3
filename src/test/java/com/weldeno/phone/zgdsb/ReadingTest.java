/*
 * Covers reading an issue: the page map in PlateActivity, its hotspot markers, the contents list
 * with its per-page dialog, the article reader WebReadActivity, and an offline read of a finished
 * download. Other tests reuse openNewest and waitPage, which open the newest issue and wait until
 * the title, the page counter and the page image agree. Taps and swipes are sent to the hotspot
 * view as raw touch events. Markers are that view's visible children after child 0, which holds
 * the page image.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.utils.FileUtils;
import com.utils.view.DelayImageView;
import com.utils.view.HotspotImageView;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.PlateItem;
import com.weldeno.phone.zgdsb.view.DownItemView;
import com.weldeno.phone.zgdsb.view.PlateListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReadingTest extends ServedTest {
	/**
	 * Base of the served article URLs; each assertion appends the issue folder and the file name.
	 */
	private static final String NEWS = "http://wireless.newsapp.example/zgdsb/aphone/";

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the page title, counter and the page image. */
	static void waitPage(PlateActivity plate, String version, String counter) {
		// Title and counter must match together, so a half-updated header does not pass. After
		// that, the page image in child 0 of the hotspot view must show a loaded bitmap.
		Host.waitUntil(version, () -> text(plate, R.id.plate_title_content).equals(version)
				&& text(plate, R.id.plate_title_page).equals(counter));
		DelayImageView page = (DelayImageView) hotspots(plate).getChildAt(0);
		Host.waitUntil("the page image", () -> Host.showsImage(page));
	}

	static HotspotImageView hotspots(PlateActivity plate) {
		return (HotspotImageView) plate.findViewById(R.id.hotspot_imageView);
	}

	static PlateActivity openNewest(MainActivity main) {
		NewestTabTest.issueTitle(main);
		// The centre of the newest tab opens the reader on page 1 of 3.
		main.findViewById(R.id.newest_center_ll).performClick();
		PlateActivity plate = Host.next(main, PlateActivity.class);
		waitPage(plate, "第1版 要闻", "1/3");
		return plate;
	}

	static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Sends a down and an up 50 ms apart at y 100, with no move events in between. Equal x
		// values make a tap, as in swipe(v, 100, 100). Going from 250 to 50 is a 200-pixel
		// leftward swipe, which the tests expect to turn to the next page.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	static List<View> shownMarkers(HotspotImageView view) {
		List<View> markers = new ArrayList<View>();
		// Starts at 1 because child 0 is the page image.
		for (int i = 1; i < view.getChildCount(); i++) {
			if (view.getChildAt(i).getVisibility() == View.VISIBLE) {
				markers.add(view.getChildAt(i));
			}
		}
		return markers;
	}

	@Test
	public void thePageMapMovesByButtonsSeekBarAndSwipe() {
		PlateActivity plate = openNewest(Host.launch());
		View back = plate.findViewById(R.id.plate_back_btn);
		View next = plate.findViewById(R.id.plate_next_btn);
		// back at the first page stays there
		back.performClick();
		assertEquals("1/3", text(plate, R.id.plate_title_page));
		next.performClick();
		waitPage(plate, "第2版 综合", "2/3");
		// Once off page 1, back becomes clickable; on page 3 of 3, next stops being clickable.
		assertTrue(back.isClickable());
		swipe(hotspots(plate), 250, 50);
		waitPage(plate, "第3版 节目预告", "3/3");
		assertFalse(next.isClickable());
		SeekBar seek = (SeekBar) plate.findViewById(R.id.plate_progress);
		seek.setProgress(0);
		// The page changes when the listener's stop-tracking callback runs, so the callback is
		// called directly after progress is set to 0.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitPage(plate, "第1版 要闻", "1/3");
		swipe(hotspots(plate), 250, 50);
		// A left swipe and then a right swipe return to page 1, covering both directions.
		swipe(hotspots(plate), 50, 250);
		waitPage(plate, "第1版 要闻", "1/3");
	}

	@Test
	public void aTapShowsTheHotspotsASecondHidesThemAndAMarkerOpensItsArticle() {
		PlateActivity plate = openNewest(Host.launch());
		HotspotImageView page = hotspots(plate);
		// The first tap shows the two markers, the second hides them, and the third shows them
		// again so one can be clicked.
		swipe(page, 100, 100);
		assertEquals(2, shownMarkers(page).size());
		swipe(page, 100, 100);
		assertEquals(0, shownMarkers(page).size());
		swipe(page, 100, 100);
		shownMarkers(page).get(1).performClick();
		WebReadActivity reader = Host.next(plate, WebReadActivity.class);
		WebView web = (WebView) reader.findViewById(R.id.webview);
		// Page 1's second marker opens article 2 of 6, because the counter runs across all pages
		// of the issue.
		assertEquals(NEWS + "20261211/news/01_2.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("第1版 要闻", text(reader, R.id.read_title_content));
		assertEquals("2/6", text(reader, R.id.read_title_page));
	}

	@Test
	public void theContentsListOpensAPagesArticlesAndGoesBackToTheMap() {
		MainActivity main = Host.launch();
		ListView history = HistoryTabTest.openHistory(main);
		// The reader is opened from an issue in the history list rather than from the newest tab.
		history.getChildAt(0).findViewById(R.id.history_item_2).findViewById(R.id.history_item_read).performClick();
		PlateActivity plate = Host.next(main, PlateActivity.class);
		waitPage(plate, "第1版 要闻", "1/3");

		// The change button swaps the page map for the contents list: the title shows the catalog
		// string and the counter is hidden.
		plate.findViewById(R.id.plate_title_change).performClick();
		assertEquals(plate.getString(R.string.catalog), text(plate, R.id.plate_title_content));
		assertEquals(View.GONE, plate.findViewById(R.id.plate_title_page).getVisibility());
		PlateListView contents = (PlateListView) ((android.view.ViewGroup) plate.findViewById(R.id.plate_read_ll)).getChildAt(0);
		ListView pages = (ListView) contents.findViewById(R.id.plate_lv);
		assertEquals(3, pages.getAdapter().getCount());
		// Position 1, the second page, opens a dialog that lists that page's two articles.
		pages.performItemClick(null, 1, 1);
		Dialog catalog = ShadowDialog.getLatestDialog();
		assertEquals("第2版 综合", ((TextView) catalog.findViewById(R.id.page_cread_window_title)).getText().toString());
		ListView articles = (ListView) catalog.findViewById(R.id.page_cread_window_content);
		assertEquals(2, articles.getAdapter().getCount());
		catalog.findViewById(R.id.page_cread_window_close).performClick();
		assertFalse(catalog.isShowing());

		pages.performItemClick(null, 1, 1);
		ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.page_cread_window_content);
		// The second article of page 2 is article 4 of 6: page 1's two articles plus page 2's two.
		again.performItemClick(null, 1, 1);
		WebReadActivity reader = Host.next(plate, WebReadActivity.class);
		assertEquals(NEWS + "20261204/news/02_2.html", shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("4/6", text(reader, R.id.read_title_page));

		// Pressing change again returns to the map at page 1, with the counter and the hotspot
		// view shown.
		plate.findViewById(R.id.plate_title_change).performClick();
		assertEquals("第1版 要闻", text(plate, R.id.plate_title_content));
		assertEquals("1/3", text(plate, R.id.plate_title_page));
		assertTrue(hotspots(plate).isShown());

		// a list given no pages keeps none of the earlier ones
		contents.showData(new ArrayList<PlateItem>(), null);
		assertNull(pages.getAdapter());
	}

	@Test
	public void theHotspotViewIsBuiltInCodeAndTakesANewBackground() {
		PlateActivity plate = openNewest(Host.launch());
		HotspotImageView page = hotspots(plate);
		// A new background replaces the page image's content, so DelayImageView keeps exactly one
		// child. A view built in code starts with only its image child.
		page.setBackgroundImage(plate.getResources().getDrawable(R.drawable.plate_center_bg), page.getWidth(), page.getHeight());
		assertEquals(1, ((DelayImageView) page.getChildAt(0)).getChildCount());
		assertEquals(1, new HotspotImageView(plate).getChildCount());
	}

	@Test
	public void aReaderOpenedOfflineSaysSoAndCloses() {
		MainActivity main = Host.launch();
		NewestTabTest.issueTitle(main);
		Host.network(false);
		main.findViewById(R.id.newest_center_ll).performClick();
		// The screen is built through its controller rather than with Host.next, so the controller
		// can tear it down at the end.
		ActivityController<PlateActivity> reader = Robolectric.buildActivity(PlateActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The reader shows the network error toast during its setup.
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.get().isFinishing());
		// Finishes the lifecycle, so the reader that was told to finish is torn down within the
		// test.
		reader.pause().stop().destroy();
	}

	@Test
	public void theArticleReaderStepsThroughTheIssuesArticlesAndCloses() {
		PlateActivity plate = openNewest(Host.launch());
		HotspotImageView page = hotspots(plate);
		swipe(page, 100, 100);
		// The first marker opens article 1 of 6, where back is not clickable.
		shownMarkers(page).get(0).performClick();
		WebReadActivity reader = Host.next(plate, WebReadActivity.class);
		WebView web = (WebView) reader.findViewById(R.id.webview);
		View back = reader.findViewById(R.id.web_back_btn);
		View next = reader.findViewById(R.id.web_next_btn);
		assertEquals("1/6", text(reader, R.id.read_title_page));
		assertFalse(back.isClickable());
		// Five steps go from 1/6 to 6/6, the last article, which sits on page 3.
		for (int i = 0; i < 5; i++) {
			next.performClick();
		}
		assertEquals("6/6", text(reader, R.id.read_title_page));
		assertEquals("第3版 节目预告", text(reader, R.id.read_title_content));
		assertEquals(NEWS + "20261211/news/03_2.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(next.isClickable());
		back.performClick();
		assertEquals("5/6", text(reader, R.id.read_title_page));
		assertTrue(next.isClickable());

		reader.findViewById(R.id.read_title_tv).performClick();
		// next() consumes the JmdActivity intent, so it is not left over for the check below.
		Host.next(reader, JmdActivity.class);
		reader.findViewById(R.id.read_title_back).performClick();
		assertTrue(reader.isFinishing());
		// The markers are still shown on the map, so the first one opens a second reader without
		// another tap.
		shownMarkers(page).get(0).performClick();
		WebReadActivity other = Host.next(plate, WebReadActivity.class);
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}

	@Test
	public void aFinishedDownloadReadsOfflineAndAMissingOneIsRemoved() throws Exception {
		MainActivity main = Host.launch();
		// A nonzero server rate is in effect while the download is added; the DownloadsTest
		// helpers wait for its row to be laid out and then finished.
		server.setRate(2000);
		DownItemView row = DownloadsTest.addNewest(main);
		DownloadsTest.waitLaidOut(server, row);
		DownloadsTest.waitFinished(row);
		Host.network(false);
		row.findViewById(R.id.down_item_post_read).performClick();
		PlateActivity plate = Host.next(main, PlateActivity.class);
		// Offline after the download, the issue opens from the downloaded files, which
		// GlobalData.isExistByDown reports.
		assertTrue(GlobalData.isExistByDown());
		waitPage(plate, "第1版 要闻", "1/3");
		plate.findViewById(R.id.plate_next_btn).performClick();
		waitPage(plate, "第2版 综合", "2/3");

		// Deleting the issue's downloaded json folder makes the row's next click report the file
		// missing and remove the row, leaving down_ll empty.
		FileUtils.deleteFile(new File(BaseActivity.DOWNLOAD_ROOT_CATALOG, "20261211/json"));
		row.findViewById(R.id.down_item_img).performClick();
		assertEquals(main.getString(R.string.down_file_no_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((android.view.ViewGroup) main.findViewById(R.id.down_ll)).getChildCount());
	}
}
