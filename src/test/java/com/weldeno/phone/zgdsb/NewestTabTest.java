package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.utils.task.ImageManager;
import com.utils.view.DelayImageView;

import java.io.File;

import org.junit.Test;

/**
 * The newest tab's job, in a process of its own: the app keeps loaded images in memory for the
 * process's life, and only a first load writes the cover into the image cache folder.
 */
public class NewestTabTest extends ServedTest {
	private static final String COVER = "http://wireless.newsapp.example/zgdsb/aphone/20261211/cover.jpg";

	static TextView issueTitle(MainActivity main) {
		TextView date = (TextView) main.findViewById(R.id.newest_date);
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
		assertEquals("2026-12-11 08:00", prefs.getString("home_update_id", null));
		assertTrue(prefs.getString("home_json", "").contains("20261211"));
	}
}
