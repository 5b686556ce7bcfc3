/*
 * Checks the history tab. Issues are laid out three to a row with title and cover, and a recycled
 * row clears the cells it does not use. The list is cached, and a changed history_update.json
 * makes the app fetch it again.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.view.DelayImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HistoryTabTest extends ServedTest {

	static ListView openHistory(MainActivity main) {
		main.findViewById(R.id.history_item_iv).performClick();
		ListView list = (ListView) main.findViewById(R.id.history_lv);
		// Waits until the adapter exists and every row is a child view, which requires all rows to
		// be on screen at once.
		Host.waitUntil("the history rows", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	static String issue(ListView list, int row, int item) {
		View cell = list.getChildAt(row).findViewById(item);
		TextView issue = (TextView) cell.findViewById(R.id.history_item_issue);
		// An empty cell has no issue text view, so null means the cell shows nothing.
		return issue == null ? null : issue.getText().toString();
	}

	@Test
	public void listsTheIssuesThreeToARowWithTitleAndCover() {
		ListView list = openHistory(Host.launch());
		// Four issues give two rows: the first row is full and the second uses only its first
		// cell.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2026年 第50期", issue(list, 0, R.id.history_item_1));
		assertEquals("2026年 第48期", issue(list, 0, R.id.history_item_3));
		assertEquals("2026年 第47期", issue(list, 1, R.id.history_item_1));
		assertEquals(null, issue(list, 1, R.id.history_item_2));
		DelayImageView cover = (DelayImageView) list.getChildAt(0).findViewById(R.id.history_item_img);
		Host.waitUntil("a cover", () -> Host.showsImage(cover));
	}

	@Test
	public void aRecycledRowForTheLastIssuesShowsOnlyThem() {
		ListView list = openHistory(Host.launch());
		// Asks the adapter to rebuild the last row from the full first row's view, as a ListView
		// does when it recycles.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		TextView first = (TextView) row.findViewById(R.id.history_item_1).findViewById(R.id.history_item_issue);
		assertEquals("2026年 第47期", first.getText().toString());
		// Cells beyond the last issue lose their issue text view instead of keeping the old
		// titles.
		assertEquals(null, row.findViewById(R.id.history_item_2).findViewById(R.id.history_item_issue));
		assertEquals(null, row.findViewById(R.id.history_item_3).findViewById(R.id.history_item_issue));
	}

	@Test
	public void theCachedListShowsWhenNothingChangedAndAnEmptyListSaysSo() throws Exception {
		openHistory(Host.launch());
		// Editing the list alone changes nothing on the next launch; the cached list still shows
		// the old title.
		Host.edit(site, "history.json", s -> s.replace("2026年 第50期", "changed"));
		assertEquals("2026年 第50期", issue(openHistory(Host.launch()), 0, R.id.history_item_1));

		// Once the update file's time changes, the list is fetched again. An empty data array then
		// gives the no_data toast.
		Host.edit(site, "history_update.json", s -> s.replace("08:00", "09:00"));
		Host.edit(site, "history.json", s -> "{\"root\":{\"data\":[]}}");
		MainActivity main = Host.launch();
		main.findViewById(R.id.history_item_iv).performClick();
		Host.waitUntil("the no-data toast", () -> main.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
	}
}
