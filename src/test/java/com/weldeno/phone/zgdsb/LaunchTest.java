/*
 * Drives an offline first launch through the splash, the guide and the main screen, then a second
 * launch that skips the guide. It checks what each screen shows and the run counter the first run
 * stores.
 */
package com.weldeno.phone.zgdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.view.NewsestView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunShowsGuideThenMainAndNextLaunchGoesStraightToMain() {
		// The test is offline from the start and sets up no server, so the newest tab can only
		// report the network error.
		Host.network(false);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertNotNull(loading.findViewById(R.id.loadding_bg));
		// After 1000 ms of looper time the screen width has been recorded and the guide has been
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(GlobalData.getWidth() > 0);

		HelpActivity help = Host.next(loading, HelpActivity.class);
		assertTrue(loading.isFinishing());
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_view_pages);
		assertEquals(4, pager.getAdapter().getCount());
		// After the first launch the counter stored under numer_times reads 1; the later launch
		// below, with it set, goes straight to the main screen.
		assertEquals(1, help.getSharedPreferences(help.getString(R.string.db_name), Context.MODE_PRIVATE)
				.getInt("numer_times", 0));
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		View read = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.help_item_read);
		assertEquals(View.VISIBLE, read.getVisibility());
		read.performClick();
		// The read button finishes the guide and starts MainActivity.
		assertTrue(help.isFinishing());
		MainActivity main = Host.next(help, MainActivity.class);
		FrameLayout container = (FrameLayout) main.findViewById(R.id.home_container);
		assertTrue(container.getChildAt(0) instanceof NewsestView);
		// the device is offline, so the newest tab says so
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		// A second splash in the same test must start MainActivity, not HelpActivity; next() fails
		// otherwise.
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNotNull(Host.next(again, MainActivity.class));
	}
}
