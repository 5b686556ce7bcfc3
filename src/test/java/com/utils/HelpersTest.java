/*
 * Checks URLUtils against files served from stubs/site, and IOUtils round trips inside a temporary
 * folder. One server is started for the whole class and stopped after it. Each test gets a fresh
 * TemporaryFolder.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import com.weldeno.phone.zgdsb.Host;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** URLUtils against the news server stand-in, and IOUtils on disk. */
public class HelpersTest {
	/**
	 * This address is answered with the file named by SERVED, so that file's bytes are the
	 * expected result.
	 */
	private static final String HOME = "http://wireless.newsapp.example/zgdsb/aphone/home.json";
	private static final File SERVED = new File("stubs/site/zgdsb/aphone/home.json");
	private static NewsServer server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void serve() throws Exception {
		server = Host.serve(new File("stubs/site"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void urlUtilsWritesAndReadsAServedFile() throws Exception {
		byte[] served = Files.readAllBytes(SERVED.toPath());
		File target = folder.newFile();
		// The same page is read three ways: written to a file, as bytes and as UTF-8 text. All
		// three must match the served file exactly.
		URLUtils.writeToFile(target, HOME);
		assertArrayEquals(served, Files.readAllBytes(target.toPath()));
		assertArrayEquals(served, URLUtils.readByte(HOME));
		assertEquals(new String(served, "UTF-8"), URLUtils.readString(HOME, "UTF-8"));
	}

	@Test
	public void urlUtilsRefusesWhatIsNoHttpUrl() throws Exception {
		try {
			// Only plain http is accepted. writeToFile throws IllegalArgumentException for https.
			// readByte returns null for another scheme and for a file the server lacks.
			URLUtils.writeToFile(folder.newFile(), "https://wireless.newsapp.example/zgdsb/aphone/home.json");
			fail("an https URL was taken");
		} catch (IllegalArgumentException expected) {
		}
		assertNull(URLUtils.readByte("ftp://wireless.newsapp.example/home.json"));
		assertNull(URLUtils.readByte("http://wireless.newsapp.example/zgdsb/aphone/missing.json"));
	}

	@Test
	public void ioUtilsWritesAndReadsBackBytesStringsAndObjects() throws Exception {
		// The nested folders a/b do not exist yet, so the writers must create them.
		File dir = new File(folder.getRoot(), "a/b");
		IOUtils.writeByte(dir, "bytes", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, IOUtils.readByte(dir, "bytes"));
		// Mixed Chinese and Latin text checks that the charset is applied both on write and on
		// read.
		IOUtils.writeString(dir.getPath(), "text", "报刊 reader", "UTF-8");
		assertEquals("报刊 reader", IOUtils.readString(dir, "text", "UTF-8"));
		// ArrayList is Serializable, so writeObject and readObject must round trip it to an equal
		// list.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("one", "two"));
		IOUtils.writeObject(list, dir, "object");
		assertEquals(list, IOUtils.readObject(dir.getPath(), "object"));
	}

	@Test
	public void ioUtilsErrorPaths() throws Exception {
		try {
			// These assertions fix the helpers' present error behaviour. readByte on a missing
			// file throws NullPointerException. writeByte with a folder as target throws a
			// RuntimeException. readString on a missing file throws UnsupportedEncodingException.
			IOUtils.readByte(new File(folder.getRoot(), "missing"));
			fail("a missing file was read");
		} catch (NullPointerException expected) {
		}
		try {
			IOUtils.writeByte(folder.getRoot(), new byte[] { 1 });
			fail("a folder was written to");
		} catch (RuntimeException expected) {
		}
		try {
			IOUtils.readString(new File(folder.getRoot(), "missing"), "UTF-8");
			fail("a missing file was read");
		} catch (java.io.UnsupportedEncodingException expected) {
		}
	}
}
