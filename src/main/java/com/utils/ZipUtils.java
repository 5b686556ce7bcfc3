/*
 * Extracts a zip archive into a folder with the standard ZipFile API.
 */
package com.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Unpacks every entry of the zip into the folder, keeping the entries' paths.
	 */
	public static void upZipFile(File zip, String folder) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names keep their slashes, so an entry named a/b.txt lands at
				// folder/a/b.txt.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are made here because an archive may list a file before its
					// folder entry, or without one at all.
					target.getParentFile().mkdirs();
					IOUtils.writeStream(target, zipFile.getInputStream(entry));
				}
			}
		} finally {
			// Closing in finally frees the archive even when an entry fails partway. Entries
			// already written stay on disk.
			zipFile.close();
		}
	}
}
