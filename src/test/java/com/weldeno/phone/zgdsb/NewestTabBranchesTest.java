package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewestTabBranchesTest extends ServedTest {
	@Test
	public void sameUpdateTimeShowsTheStoredIssueRefreshSaysNewestAndOfflineShowsItToo() throws Exception {
		NewestTabTest.issueTitle(Host.launch());
		// the server's issue changes, but not its updateTime: the stored one stays
		Host.edit(site, "home.json", s -> s.replace("2026年 第50期", "changed"));
		MainActivity again = Host.launch();
		assertEquals("2026年 第50期", NewestTabTest.issueTitle(again).getText().toString());

		ShadowToast.reset();
		again.findViewById(R.id.newest_title_refresh).performClick();
		Host.waitUntil("the newest toast", () -> again.getString(R.string.newest_content).equals(ShadowToast.getTextOfLatestToast()));

		Host.network(false);
		MainActivity offline = Host.launch();
		assertEquals("2026年 第50期", NewestTabTest.issueTitle(offline).getText().toString());
		assertEquals(offline.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewUpdateTimeFetchesTheIssueAgain() throws Exception {
		NewestTabTest.issueTitle(Host.launch());
		Host.edit(site, "home_update.json", s -> s.replace("08:00", "09:00"));
		Host.edit(site, "home.json", s -> s.replace("2026年 第50期", "2026年 第50期 增刊"));
		assertEquals("2026年 第50期 增刊", NewestTabTest.issueTitle(Host.launch()).getText().toString());
	}

	@Test
	public void aFailedAnswerToastsTheNetworkError() throws Exception {
		new File(site, "zgdsb/aphone/home_update.json").delete();
		MainActivity main = Host.launch();
		Host.waitUntil("the failure toast", () -> main.getString(R.string.global_network_error_title).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) main.findViewById(R.id.newest_date)).getText().toString());
	}
}
