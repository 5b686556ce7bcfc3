/*
 * Checks the program button on all three tabs. Offline, before any issue has loaded, it only shows
 * the jmb_null toast. Once the issue has loaded, each tab's button starts JmdActivity, whose web
 * view loads program.html.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProgramPageTest extends ServedTest {

	@Test
	public void eachTabsProgramButtonOpensTheProgramPageOnceTheIssueNamesIt() {
		Host.network(false);
		MainActivity offline = Host.launch();
		offline.findViewById(R.id.newest_title_tv).performClick();
		assertEquals(offline.getString(R.string.jmb_null), ShadowToast.getTextOfLatestToast());

		Host.network(true);
		MainActivity main = Host.launch();
		NewestTabTest.issueTitle(main);
		// Each pair holds a tab's icon and its program button; the icon is clicked first to switch
		// to that tab.
		int[][] tabs = { { R.id.newest_item_iv, R.id.newest_title_tv }, { R.id.down_item_iv, R.id.down_title_tv },
				{ R.id.history_item_iv, R.id.history_title_tv } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			main.findViewById(tab[1]).performClick();
			// next() consumes each started intent, so every round sees only its own JmdActivity.
			JmdActivity program = Host.next(main, JmdActivity.class);
			WebView page = (WebView) program.findViewById(R.id.jmd_webview);
			assertEquals("http://wireless.newsapp.example/zgdsb/aphone/program.html", shadowOf(page).getLastLoadedUrl());
		}
	}
}
