/*
 * Static helpers that write byte arrays, strings, stream contents and serialized objects to files,
 * and read them back. Each path- or directory-based overload checks its arguments, builds a File
 * and delegates to the File overload. Write overloads taking a directory create that directory
 * when it is missing. The File write overloads create the file if absent, reject a directory and
 * then open a stream. The string methods encode or decode with the given charset around the byte
 * methods. Streams given to these methods are passed to Utils.close once data has been read or
 * written, so a caller should not use one again afterwards.
 */
package com.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 本类用于获取系统IO与文件读写相关的工具
 * 
 */
public class IOUtils {

	public static final String TAG = "IOUtils";

	/**
	 * Writes the whole array in one call and then passes target to Utils.close, so the stream
	 * cannot take a second write. Null or zero-length content returns at once without touching or
	 * closing target, which is why the null check on target comes only after the content check.
	 */
	public static void writeByte(OutputStream target, byte[] content) throws IOException {
		if ((content != null) && (content.length != 0)) {
			if (target == null) {
				throw new NullPointerException("OutputStream is null.");
			}
			target.write(content);
			Utils.close(target);
		}
	}

	/**
	 * Opening a FileOutputStream truncates an existing file before the inner write. Example: an
	 * existing 10-byte file and zero-length content leave a 0-byte file, since the stream overload
	 * writes nothing. An IOException from createNewFile is replaced by one built from the absolute
	 * path.
	 */
	public static void writeByte(File target, byte[] content) throws IOException {
		if (target == null) {
			throw new NullPointerException("target is null,can't write to.");
		}
		String targetName = target.getAbsolutePath();
		if (!target.exists()) {
			try {
				target.createNewFile();
			} catch (IOException e) {
				throw new IOException(LogUtils.formatError(targetName, "target file create failed,please check your limits of authority for write."));
			}
		}
		// isFile is checked after the creation step, so an existing directory at this path ends in
		// a RuntimeException rather than an IOException.
		if (!target.isFile()) {
			throw new RuntimeException(LogUtils.formatError(targetName, "target file is a dirtory,can't write to."));
		}
		FileOutputStream outputStream = new FileOutputStream(target);
		IOUtils.writeByte(outputStream, content);
		Utils.close(outputStream);
	}

	/**
	 * Creates dir and any missing parents first. The exists() test must come first because mkdirs
	 * returns false for a directory that already exists, which would otherwise be reported as a
	 * failure.
	 */
	public static void writeByte(File dir, String name, byte[] content) throws IOException {
		if ((dir == null) || Utils.isEmpty(name)) {
			throw new NullPointerException("file name is null.");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(LogUtils.formatError(dir.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
		}
		File file = new File(dir, name);
		writeByte(file, content);
	}

	/**
	 * The path is taken as one file path and no parent directories are created, so a missing
	 * parent makes createNewFile fail with the rewritten IOException.
	 */
	public static void writeByte(String path, byte[] content) throws IOException {
		if (Utils.isEmpty(path)) {
			throw new NullPointerException("file is null.");
		}
		File file = new File(path);
		writeByte(file, content);
	}

	/**
	 * Follows the same flow as the File-directory overload, but the directory is built from
	 * dirPath, so a relative dirPath resolves against the working directory.
	 */
	public static void writeByte(String dirPath, String name, byte[] content) throws IOException {
		if (Utils.isEmpty(dirPath) || Utils.isEmpty(name)) {
			throw new NullPointerException("file is null.");
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(LogUtils.formatError(dir.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
		}
		File file = new File(dir, name);
		writeByte(file, content);
	}

	/**
	 * Encodes with charsetName and then delegates. Any failure from getBytes, including a null
	 * charsetName, is rethrown as UnsupportedEncodingException. Null or empty content, as
	 * Utils.isEmpty judges it, writes nothing and leaves the target stream open.
	 */
	public static void writeString(OutputStream target, String content, String charsetName) throws IOException {
		if (!Utils.isEmpty(content)) {
			byte[] byteContent;
			try {
				byteContent = content.getBytes(charsetName);
			} catch (Exception e) {
				throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
			}
			writeByte(target, byteContent);
		}
	}

	/**
	 * Unlike writeByte on a File, empty content returns before the file is created or opened, so
	 * an existing file keeps its old contents.
	 */
	public static void writeString(File file, String content, String charsetName) throws IOException {
		if (!Utils.isEmpty(content)) {
			byte[] byteContent;
			try {
				byteContent = content.getBytes(charsetName);
			} catch (Exception e) {
				throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
			}
			writeByte(file, byteContent);
		}
	}

	public static void writeString(String path, String content, String charsetName) throws IOException {
		if (!Utils.isEmpty(content)) {
			byte[] byteContent;
			try {
				byteContent = content.getBytes(charsetName);
			} catch (Exception e) {
				throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
			}
			writeByte(path, byteContent);
		}
	}

	public static void writeString(File dir, String name, String content, String charsetName) throws IOException {
		if (!Utils.isEmpty(content)) {
			byte[] byteContent;
			try {
				byteContent = content.getBytes(charsetName);
			} catch (Exception e) {
				throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
			}
			writeByte(dir, name, byteContent);
		}
	}

	public static void writeString(String dirPath, String name, String content, String charsetName) throws IOException {
		if (!Utils.isEmpty(content)) {
			byte[] byteContent;
			try {
				byteContent = content.getBytes(charsetName);
			} catch (Exception e) {
				throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
			}
			writeByte(dirPath, name, byteContent);
		}
	}

	/**
	 * Copies inputStream into target in 1024-byte chunks, writing only the c bytes that each read
	 * returned. Example: a 2500-byte source takes writes of 1024, 1024 and 452 bytes before read
	 * returns -1. A null inputStream returns before any file is created. Both streams go to
	 * Utils.close in the finally block, even when a read or a write throws.
	 */
	public static void writeStream(File target, InputStream inputStream) throws IOException {
		if (target == null) {
			throw new NullPointerException("file is null,can't write to.");
		}
		if (inputStream == null) {
			return;
		}
		if (!target.exists()) {
			try {
				target.createNewFile();
			} catch (IOException e) {
				throw new IOException(LogUtils.formatError(target.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
			}
		}
		if (!target.isFile()) {
			throw new RuntimeException(LogUtils.formatError(target.getAbsolutePath(), "target file is a dirtory,can't write to."));
		}
		FileOutputStream outputStream = new FileOutputStream(target);
		byte[] buffer = new byte[1024];
		int c;
		try {
			while (true) {
				c = inputStream.read(buffer, 0, 1024);
				if (c == -1) {
					break;
				}
				outputStream.write(buffer, 0, c);
			}
		} finally {
			Utils.close(inputStream);
			Utils.close(outputStream);
		}
	}

	public static void writeStream(String path, InputStream inputStream) throws IOException {
		if (Utils.isEmpty(path)) {
			throw new NullPointerException("path is null,can't write to.");
		}
		File file = new File(path);
		IOUtils.writeStream(file, inputStream);
	}

	/**
	 * Validation and directory creation match writeByte(String, String, byte[]) before the call is
	 * handed to the File overload.
	 */
	public static void writeStream(String dirPath, String name, InputStream inputStream) throws IOException {
		if (Utils.isEmpty(dirPath) || Utils.isEmpty(name)) {
			throw new NullPointerException("file is null,can't write to.");
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(LogUtils.formatError(dir.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
		}
		File file = new File(dir, name);
		IOUtils.writeStream(file, inputStream);
	}

	public static void writeStream(File dir, String name, InputStream inputStream) throws IOException {
		if ((dir == null) || Utils.isEmpty(name)) {
			throw new NullPointerException("file is null,can't write to.");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(LogUtils.formatError(dir.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
		}
		File file = new File(dir, name);
		IOUtils.writeStream(file, inputStream);
	}

	/**
	 * Uses Java serialization. The FileOutputStream is opened with append set to false, so earlier
	 * contents are replaced. A null object returns before target is checked, so a null target is
	 * rejected only when the object is non-null. An object that is not Serializable makes
	 * writeObject throw NotSerializableException after the file has been opened, and the file is
	 * then left without a complete object.
	 */
	public static void writeObject(Object object, File target) throws IOException {
		if (object == null) {
			return;
		}
		if (target == null) {
			throw new NullPointerException("file is null,can't write to.");
		}
		if (!target.exists()) {
			try {
				target.createNewFile();
			} catch (IOException e) {
				throw new IOException(LogUtils.formatError(target.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
			}
		}
		if (!target.isFile()) {
			throw new RuntimeException(LogUtils.formatError(target.getAbsolutePath(), "target file is a dirtory,can't write to."));
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(target, false));
		try {
			out.writeObject(object);
		} finally {
			Utils.close(out);
		}
	}

	/**
	 * Tests for the empty string directly instead of calling Utils.isEmpty. No parent directories
	 * are created for the path.
	 */
	public static void writeObject(Object object, String path) throws IOException {
		if ((path == null) || "".equals(path)) {
			throw new NullPointerException("path is null,can't write to.");
		}
		File file = new File(path);
		IOUtils.writeObject(object, file);
	}

	public static void writeObject(Object object, String dirPath, String name) throws IOException {
		if (Utils.isEmpty(dirPath) || Utils.isEmpty(name)) {
			throw new NullPointerException("dirPath or name is null,can't write to.");
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(LogUtils.formatError(dir.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
		}
		File file = new File(dir, name);
		IOUtils.writeObject(object, file);
	}

	public static void writeObject(Object object, File dir, String name) throws IOException {
		if ((dir == null) || Utils.isEmpty(name)) {
			throw new NullPointerException("dir or name is null,can't write to.");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(LogUtils.formatError(dir.getAbsolutePath(), "target file create failed,please check your limits of authority for write."));
		}
		File file = new File(dir, name);
		IOUtils.writeObject(object, file);
	}

	/**
	 * Drains in into an in-memory buffer in 1024-byte chunks and returns the collected bytes. The
	 * stream goes to Utils.close in the finally block even if a read fails. A null stream yields
	 * null rather than an empty array, while a stream already at its end yields a zero-length
	 * array.
	 */
	public static byte[] readByte(InputStream in) throws IOException {
		if (in != null) {
			ByteArrayOutputStream writer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int c;
			try {
				while (true) {
					c = in.read(buffer, 0, 1024);
					if (c == -1) {
						break;
					}
					writer.write(buffer, 0, c);
				}
			} finally {
				Utils.close(in);
			}
			byte[] bs = writer.toByteArray();
			Utils.close(writer);
			return bs;
		}
		return null;
	}

	/**
	 * A missing file raises NullPointerException rather than FileNotFoundException. An existing
	 * directory passes this check and then fails when FileInputStream tries to open it.
	 */
	public static byte[] readByte(File file) throws IOException {
		if ((file == null) || !file.exists()) {
			throw new NullPointerException("file is null,can't read from it.");
		}
		InputStream reader = new FileInputStream(file);
		return IOUtils.readByte(reader);
	}

	/**
	 * Unlike the File-directory overload, the directory is not checked here, so a missing
	 * directory is reported by readByte(File) as a missing file.
	 */
	public static byte[] readByte(String dirPath, String name) throws IOException {
		if (Utils.isEmpty(dirPath) || Utils.isEmpty(name)) {
			throw new NullPointerException("dirPath or name is null,can't read from it.");
		}
		File file = new File(dirPath, name);
		return IOUtils.readByte(file);
	}

	public static byte[] readByte(File dir, String name) throws IOException {
		if ((dir == null) || !dir.exists() || Utils.isEmpty(name)) {
			throw new NullPointerException("dir or name is null,can't read from it.");
		}
		File file = new File(dir, name);
		return IOUtils.readByte(file);
	}

	public static byte[] readByte(String path) throws IOException {
		if (Utils.isEmpty(path)) {
			throw new NullPointerException("path is null,can't read from it.");
		}
		File file = new File(path);
		return IOUtils.readByte(file);
	}

	/**
	 * Reads everything through readByte before decoding. That call also passes the stream to
	 * Utils.close, so the caller does not close it.
	 */
	public static String readString(InputStream in, String charsetName) throws IOException {
		try {
			return new String(IOUtils.readByte(in), charsetName);
		} catch (Exception e) {
			throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
		}
	}

	public static String readString(File file, String charsetName) throws IOException {
		try {
			return new String(IOUtils.readByte(file), charsetName);
		} catch (Exception e) {
			throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
		}
	}

	public static String readString(String dirPath, String name, String charsetName) throws IOException {
		try {
			return new String(IOUtils.readByte(dirPath, name), charsetName);
		} catch (Exception e) {
			throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
		}
	}

	public static String readString(File dir, String name, String charsetName) throws IOException {
		try {
			return new String(IOUtils.readByte(dir, name), charsetName);
		} catch (Exception e) {
			throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
		}
	}

	/**
	 * Unlike the other readString overloads, this one prints the stack trace before rethrowing.
	 */
	public static String readString(String path, String charsetName) throws IOException {
		try {
			return new String(IOUtils.readByte(path), charsetName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnsupportedEncodingException(LogUtils.formatError(charsetName, "this encode is not supported."));
		}
	}

	/**
	 * Reads exactly one object and passes the stream to Utils.close in finally, even when
	 * ClassNotFoundException is thrown, so callers should not read a second object from it.
	 */
	public static Object readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
		if (objectInputStream == null) {
			throw new NullPointerException("objectInputStream is null,can't read from it.");
		}
		try {
			return objectInputStream.readObject();
		} finally {
			Utils.close(objectInputStream);
		}
	}

	public static Object readObject(File target) throws IOException, ClassNotFoundException {
		if (target == null) {
			throw new NullPointerException("target is null,can't read from it.");
		} else if (!target.exists()) {
			throw new NullPointerException(LogUtils.formatError(target.getAbsolutePath(), "target is not exists,can't read from it."));
		}
		// A failure to open the file, such as when the path is a directory, is replaced by a
		// FileNotFoundException that names the absolute path.
		FileInputStream in;
		try {
			in = new FileInputStream(target);
		} catch (Exception e) {
			throw new FileNotFoundException(LogUtils.formatError(target.getAbsolutePath(), "target is not found."));
		}
		// The ObjectInputStream constructor reads the serialization header, so an empty file or
		// one not written by ObjectOutputStream fails here. The raw file stream is passed to
		// Utils.close before rethrowing, because no ObjectInputStream owns it yet.
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(in);
		} catch (IOException e) {
			Utils.close(in);
			throw e;
		}
		return IOUtils.readObject(ois);
	}

	public static Object readObject(String dirPath, String name) throws IOException, ClassNotFoundException {
		if (Utils.isEmpty(dirPath) || Utils.isEmpty(name)) {
			throw new NullPointerException("dirPath or name is null,can't read from it.");
		}
		File file = new File(dirPath, name);
		return IOUtils.readObject(file);
	}

	/**
	 * This overload requires dir to exist, so a missing directory gives NullPointerException here
	 * rather than in readObject(File).
	 */
	public static Object readObject(File dir, String name) throws IOException, ClassNotFoundException {
		if ((dir == null) || !dir.exists() || Utils.isEmpty(name)) {
			throw new NullPointerException("dir or name is null,can't read from it.");
		}
		File file = new File(dir, name);
		return IOUtils.readObject(file);
	}

	public static Object readObject(String path) throws IOException, ClassNotFoundException {
		if (Utils.isEmpty(path)) {
			throw new NullPointerException("path is null,can't read from it.");
		}
		File file = new File(path);
		return IOUtils.readObject(file);
	}
}
