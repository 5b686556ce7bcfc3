/*
 * Runs the real start-up path under Robolectric and records what the screen shows instead of
 * asserting much. Native graphics mode makes the window draw real pixels, so the saved PNG looks
 * like the device screen.
 */
package com.weldeno.phone.zgdsb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utils.view.DelayImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test (`mvn -B -ntp test -Pstart`): the news server stand-in serves
 * stubs/site, the device is online with a storage card, and the app runs from LoadingActivity,
 * the host creating each activity it starts, until the newest tab shows its issue. It prints the
 * screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		NewsServer server = Host.serve(new File("stubs/site"));
		Host.network(true);
		Host.mountCard();
		MainActivity main = Host.launch();
		// Waits first for the newest tab's issue title, then for its cover image, which loads
		// separately.
		NewestTabTest.issueTitle(main);
		DelayImageView cover = (DelayImageView) main.findViewById(R.id.newest_cover);
		Host.waitUntil("the cover", () -> Host.showsImage(cover));

		// Gives the main looper 100 ms more of idle time so that pending layout and drawing finish
		// before the capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View window = main.getWindow().getDecorView();
		System.out.println("The screen shows:");
		printTexts(window);
		// The bitmap takes the decor view's laid-out size, so drawing that view paints the whole
		// window into it.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Walks the tree depth first. It prints each visible TextView's text, or else a view's content
	 * description in brackets. An invisible or gone view hides its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
