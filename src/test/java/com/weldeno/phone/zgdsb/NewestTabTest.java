/*
 * Checks what a first online launch leaves for the newest tab: the issue title and cover on
 * screen, the cover file under its encoded name, and the update id and issue JSON in shared
 * preferences. issueTitle is also used by other tests as the wait for the newest issue. A second
 * test shows that an image loaded with no handler is answered later without the file or the
 * network.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.utils.task.DataDelayLoadManager;
import com.utils.task.ImageManager;
import com.utils.view.DelayImageView;
import com.weldeno.phone.zgdsb.data.GlobalData;

import java.io.File;

import org.junit.Test;

/**
 * The newest tab's job, in a process of its own: the app keeps loaded images in memory for the
 * process's life, and only a first load writes the cover into the image cache folder.
 */
public class NewestTabTest extends ServedTest {
	/**
	 * This is the cover the served issue names. Its cache file name comes from
	 * ImageManager.getEncodeFileName.
	 */
	private static final String COVER = "http://wireless.newsapp.example/zgdsb/aphone/20261211/cover.jpg";

	static TextView issueTitle(MainActivity main) {
		TextView date = (TextView) main.findViewById(R.id.newest_date);
		// The date field stays empty until the issue arrives, so non-empty text marks the tab as
		// filled.
		Host.waitUntil("the newest issue", () -> date.getText().length() > 0);
		return date;
	}

	@Test
	public void showsTheNewestIssueWithItsCoverAndStoresBoth() throws Exception {
		MainActivity main = Host.launch();
		assertEquals("2026年 第50期", issueTitle(main).getText().toString());
		DelayImageView cover = (DelayImageView) main.findViewById(R.id.newest_cover);
		Host.waitUntil("the cover", () -> Host.showsImage(cover));
		File cached = new File(BaseActivity.IMGCACHEDIR, ImageManager.getEncodeFileName(COVER));
		Host.waitUntil("the cached cover", cached::isFile);

		SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.db_name), 0);
		// The stored update id is the value from the served home_update.json; later launches
		// compare against it.
		assertEquals("2026-12-11 08:00", prefs.getString("home_update_id", null));
		assertTrue(prefs.getString("home_json", "").contains("20261211"));
	}

	@Test
	public void anImageLoadedWithNoHandlerIsKeptForTheNextLoad() throws Exception {
		MainActivity main = Host.launch();
		String other = "http://wireless.newsapp.example/zgdsb/aphone/20261127/cover.jpg";
		DataDelayLoadManager loader = DataDelayLoadManager.getInstance(main);
		// With a null handler nobody is notified, so the only traces of the load are the cache
		// file and whatever the loader keeps.
		loader.loadImage(null, other, false, null);
		File cached = new File(BaseActivity.IMGCACHEDIR, ImageManager.getEncodeFileName(other));
		Host.waitUntil("the cached image", cached::isFile);
		// Waiting until the pool is idle makes sure the load has fully ended before its file is
		// removed.
		waitForAppThreads("the load");
		// neither the cache folder nor the network has it now: only memory
		cached.delete();
		// The file is deleted and the net state marked false, so LOAD_SUCCESS can only come from
		// what the loader kept.
		GlobalData.setNetState(false);
		// -1 means no answer yet. The handler runs on the main looper, which waitUntil advances,
		// and writes msg.what here.
		int[] answer = { -1 };
		loader.loadImage(null, other, false, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.what;
			}
		});
		Host.waitUntil("the answer", () -> answer[0] != -1);
		assertEquals(DataDelayLoadManager.LOAD_SUCCESS, answer[0]);
	}
}
