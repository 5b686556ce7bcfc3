/*
 * Removes a file, or a whole folder tree, depth first.
 */
package com.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Deletes a file, or a folder with everything in it. A missing file is no error.
	 */
	public static void deleteFile(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// Children go first because a folder must be empty before it can be deleted. A path that
		// no longer exists makes exists() false, so nothing is thrown. A failure message reads
		// "[/abs/path] delete failed."
		if (file.exists() && !file.delete()) {
			throw new IOException(LogUtils.formatError(file.getAbsolutePath(), "delete failed."));
		}
	}
}
