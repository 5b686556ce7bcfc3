/*
 * Stand-in for android.webkit.CacheManager, which Android removed after API 17, so the
 * android-all jar this project compiles against lacks it. With no WebView disk cache folder to
 * name, it answers null, and BaseActivity.deleteCacheFile skips that step.
 */
package android.webkit;

import java.io.File;

public final class CacheManager {

	/**
	 * Always null in this stub, unlike Android's, which returned the WebView disk cache folder.
	 */
	public static File getCacheFileBaseDir() {
		return null;
	}
}
