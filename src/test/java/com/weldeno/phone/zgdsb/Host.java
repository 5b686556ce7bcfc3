/*
 * Test helpers that put the Robolectric device into a known state and drive the app through its
 * screens. copySite and edit prepare a private, writable tree of served files. serve points a
 * server at that tree and makes it the app's proxy. network and mountCard set what the app sees of
 * connectivity and storage. launch and next turn the intents an activity has recorded into live
 * activities. waitUntil advances the paused main looper in small steps while the app's background
 * threads run in real time, so tests can poll for results that arrive asynchronously.
 */
package com.weldeno.phone.zgdsb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import com.utils.view.DelayImageView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, as a device would play it: network, storage card, creating the activity the
 * app started, and letting the app's threads and main looper run.
 */
public final class Host {

	private Host() {
	}

	/** Starts the news server stand-in over a copy of the sample site, the app's proxy. */
	public static NewsServer serve(File site) throws IOException {
		NewsServer server = new NewsServer(site, 0);
		server.useAsProxy();
		return server;
	}

	/** A copy of stubs/site that a test may change. */
	public static File copySite() throws IOException {
		Path from = Paths.get("stubs/site");
		Path to = Files.createTempDirectory("site");
		// Files.walk yields each directory before its contents, so a target directory always
		// exists before files are copied into it. Try-with-resources closes the stream and
		// releases its directory handles.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// The relative path is resolved as a string, so it is not tied to the Path type of
				// the source tree.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					// Files.copy with no options throws if the target exists; the temporary
					// directory is fresh for every call, so that does not happen here.
					Files.copy(file, target);
				}
			}
		}
		return to.toFile();
	}

	/** Changes one served file of a site copy. */
	public static void edit(File site, String path, UnaryOperator<String> change) throws IOException {
		// Paths are taken relative to zgdsb/aphone inside the copy, so "version.json" names
		// zgdsb/aphone/version.json.
		Path file = site.toPath().resolve("zgdsb/aphone/" + path);
		// Reads the whole file as UTF-8, applies the change and rewrites the file in place. A
		// change that matches nothing writes back the same text.
		Files.write(file, change.apply(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Launches the app as a user does: splash, the guide read through on a first run, main screen. */
	public static MainActivity launch() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// setup runs create, start and resume. Then 2000 ms of looper time pass, so any delayed
		// step the splash posted has run before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Peeking leaves the intent recorded, so next() below can still consume it.
		Intent intent = shadowOf(loading).peekNextStartedActivity();
		if (intent != null && intent.getComponent().getClassName().equals(HelpActivity.class.getName())) {
			HelpActivity help = next(loading, HelpActivity.class);
			ViewPager pager = (ViewPager) help.findViewById(R.id.help_view_pages);
			// Index 3 is the last of the guide's four pages. Idling lets the pager lay that page
			// out before its read button is looked up.
			pager.setCurrentItem(3, false);
			shadowOf(Looper.getMainLooper()).idle();
			pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.help_item_read).performClick();
			return next(help, MainActivity.class);
		}
		// When the splash started no guide, it must have started MainActivity; a null intent makes
		// next() fail with "got null".
		return next(loading, MainActivity.class);
	}

	public static void mountCard() {
		// External storage reports mounted for the rest of the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Installs a Wi-Fi network info as the active network, with both its detailed and its
		// coarse state set to connected or disconnected, so any check of the active network sees
		// the chosen state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Creates and shows the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the recorded queue, so each started
		// screen can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent or a different target fails the test and reports what was started,
		// instead of building the wrong screen.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// The screen is built with the recorded intent, so its extras reach the new activity.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Whether the view shows a loaded image. */
	public static boolean showsImage(DelayImageView view) {
		// Returns true only when a BitmapDrawable with a non-null bitmap is set. A drawable of any
		// other type, such as a placeholder, counts as not loaded.
		return view.getImageView() != null && view.getImageView().getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getImageView().getDrawable()).getBitmap() != null;
	}

	/** Runs the main looper, with the app's own threads going on, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline is 20 s of wall-clock time, because the app's threads run in real time and
		// not in looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Each round runs 10 ms of looper time, delivering posted messages, then sleeps 10 ms
			// of real time so background threads can progress. A condition met after 1 s of work
			// takes about 50 to 100 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}
}
