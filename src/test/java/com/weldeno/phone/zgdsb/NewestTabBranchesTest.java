/*
 * Exercises how the newest tab chooses between its stored issue and a fresh fetch. Each test first
 * lets a launch store the served issue, then edits home_update.json or home.json and launches
 * again. An unchanged update time keeps the stored issue, a changed one fetches the issue and its
 * cover again, and a missing update answer ends in a toast.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.utils.view.DelayImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewestTabBranchesTest extends ServedTest {
	@Test
	public void sameUpdateTimeShowsTheStoredIssueRefreshSaysNewestAndOfflineShowsItToo() throws Exception {
		// The first launch stores the issue and its update time.
		NewestTabTest.issueTitle(Host.launch());
		// the server's issue changes, but not its updateTime: the stored one stays
		Host.edit(site, "home.json", s -> s.replace("2026年 第50期", "changed"));
		MainActivity again = Host.launch();
		assertEquals("2026年 第50期", NewestTabTest.issueTitle(again).getText().toString());

		ShadowToast.reset();
		again.findViewById(R.id.newest_title_refresh).performClick();
		// A refresh with an unchanged update time only answers with the newest_content toast.
		Host.waitUntil("the newest toast", () -> again.getString(R.string.newest_content).equals(ShadowToast.getTextOfLatestToast()));

		Host.network(false);
		MainActivity offline = Host.launch();
		// Offline, the stored issue is still shown, together with the network error toast.
		assertEquals("2026年 第50期", NewestTabTest.issueTitle(offline).getText().toString());
		assertEquals(offline.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewUpdateTimeFetchesTheIssueAgainAtLaunchOrRefreshWithItsCover() throws Exception {
		NewestTabTest.issueTitle(Host.launch());
		// Both files change: the update time, so the app fetches again, and the issue, so the new
		// fetch can be seen.
		Host.edit(site, "home_update.json", s -> s.replace("08:00", "09:00"));
		Host.edit(site, "home.json", s -> s.replace("2026年 第50期", "2026年 第50期 增刊"));
		MainActivity main = Host.launch();
		TextView title = NewestTabTest.issueTitle(main);
		assertEquals("2026年 第50期 增刊", title.getText().toString());
		DelayImageView cover = (DelayImageView) main.findViewById(R.id.newest_cover);
		Host.waitUntil("the cover", () -> Host.showsImage(cover));
		// The current drawable is kept to prove below that the refreshed cover is a different one.
		Drawable shown = cover.getImageView().getDrawable();

		Host.edit(site, "home_update.json", s -> s.replace("09:00", "10:00"));
		// The issue now names another cover image, so the refresh must load a new one.
		Host.edit(site, "home.json", s -> s.replace("增刊", "二").replace("20261211/cover.jpg", "20261204/cover.jpg"));
		main.findViewById(R.id.newest_title_refresh).performClick();
		Host.waitUntil("the refreshed issue", () -> title.getText().toString().equals("2026年 第50期 二"));
		Host.waitUntil("its cover", () -> Host.showsImage(cover) && cover.getImageView().getDrawable() != shown);
	}

	@Test
	public void aFailedAnswerToastsTheNetworkError() throws Exception {
		// With home_update.json gone, the launch's first request fails and nothing is stored, so
		// the date field stays empty.
		new File(site, "zgdsb/aphone/home_update.json").delete();
		MainActivity main = Host.launch();
		Host.waitUntil("the failure toast", () -> main.getString(R.string.global_network_error_title).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) main.findViewById(R.id.newest_date)).getText().toString());
	}
}
