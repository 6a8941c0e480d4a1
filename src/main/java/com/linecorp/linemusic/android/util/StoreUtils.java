/*
 * Static helpers for storing data in files and streams. They wrap files and streams in data
 * streams with 32 KiB buffers, copy bytes, delete directory trees, rename and copy files, and save
 * or load serialized objects and raw bytes. Most write paths first create the missing parent
 * directories through ensurePathFile or ensureDirectory, so callers may pass paths under folders
 * that do not exist yet. Most failures are swallowed through JavaUtils.eat and come back as null,
 * false or zero, while copyThrows lets them propagate. Object persistence runs from the public
 * saveObject/loadObject overloads, with one retry, into saveObjectToFile/loadObjectFromFile, which
 * can wrap the stream through PixelUtils.
 */
package com.linecorp.linemusic.android.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;

public class StoreUtils {
	/**
	 * Tag passed to every JavaUtils.log call in this class.
	 */
	public static final String TAG = "StoreUtils";


	// =============================================================================
	// Stream 생성
	// =============================================================================
	public static DataInputStream inputStream(final File file) {

		// A null file yields null without opening anything, so callers must null-check the result.
		if (null == file) {
			return null;
		}

		FileInputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = new FileInputStream(file);
			// 0x8000 is 32768 bytes, the buffer size used by every stream and copy loop here.
			bis = new BufferedInputStream(is, 0x8000);
			// The caller owns the returned chain, and closing the DataInputStream also closes the
			// buffered and file streams beneath it.
			return (new DataInputStream(bis));
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		close((Closeable) null);
		// Reached only when a constructor threw; bis is still null if the file could not be
		// opened, and close ignores nulls.
		close(bis);
		close(is);
		return (null);
	}

	/**
	 * Wraps the caller's stream without opening anything, so closing the returned stream also
	 * closes source.
	 */
	public static DataInputStream inputStream(final InputStream source) {

		if (null == source) {
			return null;
		}

		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(source, 0x8000);
			return (new DataInputStream(bis));
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		close((Closeable) null);
		close(bis);

		return null;
	}

	/**
	 * Creates the parent folder of file by cutting its absolute path at the last separator, for
	 * example /a/b/c.txt gives /a/b; the mkdirs result is ignored and file must not be null.
	 */
	public static void ensureDirectory(final File file) {
		final String p = file.getAbsolutePath();
		final int last = p.lastIndexOf(File.separator);
		if (-1 != last) {
			final String dir = p.substring(0, last);
			File f = new File(dir);
			if (!f.exists())
				f.mkdirs();
		}
	}

	public static DataOutputStream outputStream(final File file) {

		if (null == file) {
			return null;
		}

		FileOutputStream os = null;
		BufferedOutputStream bos = null;
		try {
			// Parents are created first so that FileOutputStream does not fail on a missing
			// folder; opening the stream truncates any existing file.
			ensureDirectory(file);
			os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os, 0x8000);
			return (new DataOutputStream(bos));
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		close((Closeable) null);
		// Reached only when a constructor threw, so the partial chain is closed in inner-to-outer
		// order.
		close(bos);
		close(os);
		return (null);
	}

	public static DataOutputStream outputStream(final OutputStream source) {

		if (null == source) {
			return null;
		}

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(source, 0x8000);
			return (new DataOutputStream(bos));
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		close((Closeable) null);
		close(bos);

		return null;
	}

	// =============================================================================
	// 읽기/쓰기
	// =============================================================================
	public static boolean copy(
			InputStream source,
			OutputStream output) {

		if (source == null || output == null) {
			return (false);
		}

		boolean result = false;
		try {
			// Copies until read returns -1 and flushes output, but closes neither stream, so the
			// caller owns both; if an exception stops the loop, the bytes copied so far stay
			// written and false is returned.
			byte[] b = new byte[0x8000];
			int read;
			while (true) {
				read = source.read(b);
				if (read == -1)
					break;
				output.write(b, 0, read);
			}
			output.flush();
			result = true;
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		return (result);
	}

	public static boolean copyThrows(
			InputStream source,
			OutputStream output) throws Exception {

		// Unlike copy, read and write errors propagate to the caller; false is returned only for a
		// null argument.
		if (source == null || output == null) {
			return (false);
		}

		byte[] b = new byte[0x8000];
		int read;
		while (true) {
			read = source.read(b);
			if (read == -1)
				break;
			output.write(b, 0, read);
		}
		output.flush();

		return (true);
	}

	/**
	 * Reads the whole stream into memory and returns null for a null source or on any read error;
	 * source is left open.
	 */
	public static byte[] byteArray(final InputStream source) {
		if (null != source) {
			byte[] result = null;
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[0x8000];
				int read;
				while (true) {
					read = source.read(b, 0, b.length);
					if (read == -1)
						break;
					o.write(b, 0, read);
				}
				o.flush();
				result = o.toByteArray();
			} catch (Exception e) {
				JavaUtils.eat(e);
			} finally {
				close(o);
			}

			return (result);
		}

		return (null);
	}

	/**
	 * The close overloads ignore null and swallow IOException, so they can be called freely in
	 * finally blocks.
	 */
	public static void close(final Closeable instance) {
		if (null != instance) {
			try {
				instance.close();
			} catch (IOException e) {
				JavaUtils.eat(e);
			}
		}
	}

	public static void close(final Socket instance) {
		if (null != instance) {
			try {
				instance.close();
			} catch (IOException e) {
				JavaUtils.eat(e);
			}
		}
	}

	public static void close(final ServerSocket instance) {
		if (null != instance) {
			try {
				instance.close();
			} catch (IOException e) {
				JavaUtils.eat(e);
			}
		}
	}

	// =============================================================================
	// 삭제
	// =============================================================================
	public static boolean isExistPathFile(String filePath) {
		// True only for an existing regular file; null, empty paths and directories give false,
		// and the trace is ended on both return paths.
		JavaUtils.beginTrace(StoreUtils.class, "isExistPathFile");
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if ((file.exists()) && (file.isFile())) {
				JavaUtils.endTrace();

				return true;
			}
		}

		JavaUtils.endTrace();

		return false;
	}

	public static boolean deleteAll(final String path) {
		return deleteAll(new File(path));
	}

	/**
	 * Deletes children depth first and then path itself; the result only reflects deleting path,
	 * which fails when some child could not be removed and the directory is therefore not empty.
	 */
	public static boolean deleteAll(final File path) {
		JavaUtils.log(TAG, "deleteAll() - path: {0}", ((null == path) ? null : path.getAbsolutePath()));

		if (null == path || false == path.exists()) {
			return false;
		}

		// 1. List files.
		if (true == path.isDirectory()) {
			final File[] files = path.listFiles();
			// listFiles returns null on an I/O error, and the final delete then runs on a
			// directory that may still hold entries.
			if (null != files) {
				// 2. Delete all files recursively.
				for (File file : files) {
					if (true == file.isDirectory()) {
						deleteAll(file);
					} else {
						file.delete();
					}
				}
			}
		}

		// 3. Delete me (path).
		return path.delete();
	}

	// Deletes only the entries whose names end with the given suffix; the directory itself stays.
	public static boolean deleteAll(final File path,final String suffix) {
		JavaUtils.log(TAG, "deleteAll() - path: {0}", ((null == path) ? null : path.getAbsolutePath()));

		if (null == path || false == path.exists()) {
			return false;
		}

		// 1. List files.
		if (true == path.isDirectory()) {
			final File[] files = path.listFiles();
			if (null != files) {
				// 2. Delete matching files recursively.
				for (File file : files) {
					// Each matching entry goes to deleteAllFiles, so a matching file is deleted
					// while a matching directory is emptied but kept; with suffix ".tmp", a.tmp is
					// removed and cache.tmp/ is left empty.
					if( file.getName().endsWith(suffix))
					{
						deleteAllFiles(file);
					}
				}
			}
		}

		// True for any existing path, even when nothing matched, a deletion failed or path is a
		// regular file.
		return true;
	}

	public static void deleteAllFiles(final String path) {
		deleteAllFiles(new File(path));
	}

	/**
	 * Empties a directory but keeps it, deletes a plain file, and does nothing for null or missing
	 * paths; subdirectories are removed entirely through deleteAll.
	 */
	public static void deleteAllFiles(final File path) {
		JavaUtils.log(TAG, "deleteAll() - path: {0}", ((null == path) ? null : path.getAbsolutePath()));

		if (null == path || false == path.exists()){
			return;
		}

		else if (false == path.isDirectory()) {
			path.delete();
			return;
		}

		// 1. List files.
		final File[] files = path.listFiles();
		if (null != files) {
			// 2. Delete all files recursively.
			for (File file : files) {
				if (true == file.isDirectory()) {
					deleteAll(file);
				} else {
					file.delete();
				}
			}
		}
	}

	// =============================================================================
	// rename
	// =============================================================================
	public static final class RemoveFileSeparatorFilenameFilter implements FilenameFilter {
		/**
		 * Prefix that accepted names must start with, kept after the text up to the first
		 * separator is removed.
		 */
		final String	prefix;
		final boolean	prefixEmpty;

		public RemoveFileSeparatorFilenameFilter(String prefix) {
			// Cuts at the first separator only, so "music/song." becomes "song." and "a/b/c."
			// becomes "b/c.".
			int pos = prefix.indexOf(File.separator);
			if (pos > -1) {
				prefix = prefix.substring(pos + 1);
			}

			this.prefix = prefix;
			prefixEmpty = TextUtils.isEmpty(this.prefix);
		}

		@Override
		public boolean accept(File dir, String filename) {
			// An empty prefix accepts no names instead of matching every name.
			if (prefixEmpty)
				return false;
			return filename.startsWith(prefix);
		}
	}

	/**
	 * Returns false when src is missing; with overwrite set, the whole target tree is deleted
	 * before File.renameTo runs, and the rename result is returned.
	 */
	public static boolean renameTo(
			final String src,
			final String dst,
			final boolean overwrite) {

		File source = new File(src);
		if (false == source.exists()) {
			return false;
		}

		final File target = new File(dst);
		if (true == overwrite && true == target.exists()) {
			deleteAll(target);
		}

		return source.renameTo(target);
	}

	/**
	 * Moves the file at dst into dir under the next free numbered name "name.N". N starts at one more
	 * than the count of entries starting with "name." and skips names already taken, so with song.1
	 * and song.2 present the result is song.3. Returns null if the source is missing, the directory cannot be created or
	 * the rename fails.
	 */
	public static File ensureRenameTo(
			final String dst,
			final String dir,
			final String name) {
		JavaUtils.beginTrace(StoreUtils.class, "ensureRenameTo");

		// dst names the file being moved, not the destination.
		final File source = new File(dst);
		if (false == source.exists()) {
			return null;
		}

		final String numberExtend = ".";
		final String renameFilePrefix = name + numberExtend;
		final File target = new File(dir);
		// mkdirs can return false even when the folder exists by then, so existence is checked
		// again before giving up.
		if (false == target.exists() && false == target.mkdirs()) {
			if (false == target.exists()) {
				return null;
			}
		}

		final FilenameFilter filter = new StoreUtils.RemoveFileSeparatorFilenameFilter(renameFilePrefix);
		File[] files = target.listFiles(filter);

		File renameTarget;
		int number = 1;
		// With no matching names, or when listing failed, numbering starts at 1.
		if (false == (null != files && 0 != files.length)) {
			renameTarget = new File(target, renameFilePrefix + 1);
		}

		else {
			// The number starts from the count, not the highest existing suffix, and is raised
			// below while the chosen name is already taken.
			number = files.length + 1;
			renameTarget = new File(target, renameFilePrefix + number);
		}
		// With song.1 and song.3 present, the count gives 3, which is taken, so the loop moves on
		// to song.4.
		while (renameTarget.exists()) {
			renameTarget = new File(target, renameFilePrefix + (++number));
		}
		boolean success = source.renameTo(renameTarget);
		JavaUtils.endTrace();
		if (true == success) {
			return (renameTarget);
		}

		return (null);
	}

	// =============================================================================
	// copyTo
	// =============================================================================
	public static long copyTo(
			final String src,
			final String dst) {
		// Copies src into dst through FileChannel.transferFrom after creating the parent folders
		// of dst; the result is the byte count from that single call, or 0 when opening or
		// transferring fails.
		JavaUtils.beginTrace(StoreUtils.class, "copyTo");

		ensurePathFile(dst);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fChannel = null;
		FileChannel tChannel = null;
		long len = 0;
		try {
			fis = new FileInputStream(src);
			fChannel = fis.getChannel();

			fos = new FileOutputStream(dst);
			tChannel = fos.getChannel();

			// Transfers from position 0 up to the source size; opening fos has already truncated
			// dst.
			len = tChannel.transferFrom(fChannel, 0, fChannel.size());
		} catch (Exception e) {
			JavaUtils.eat(e);
		} finally {
			JavaUtils.endTrace();
			try {
				close(fChannel);
				close(tChannel);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}

		return len;
	}

	// =============================================================================
	// Create Path/File
	// =============================================================================
	public static String ensurePathFile(final String path) {
		// Creates the parent folder of path and returns path unchanged so that calls can be
		// chained, for example "/data/x/cache.bin" creates "/data/x"; a bare name with no
		// separator creates nothing.
		int last = path.lastIndexOf(File.separator);
		if (-1 != last) {
			ensurePath(path.substring(0, last));
		}

		return (path);
	}

	/**
	 * Creates every missing folder in path; the mkdirs result is ignored, so the returned path
	 * does not confirm that the folder exists.
	 */
	public static String ensurePath(final String path) {
		JavaUtils.beginTrace(StoreUtils.class, "ensurePath");

		final File file = new File(path);
		if (false == file.exists()) {
			file.mkdirs();
		}

		JavaUtils.endTrace();
		return (path);
	}

	// =============================================================================
	// save/load
	// =============================================================================
	public static boolean saveObject(
			final String filePath,
			final Object object) {
		// The overloads default to no temp file, makeNoMedia false and useAbsolutePath true.
		return saveObject(filePath, object, false);
	}

	public static boolean saveObject(
			final String filePath,
			final Object object,
			final boolean createTempFile) {
		return saveObject(filePath, object, createTempFile, false);
	}

	public static boolean saveObject(
			final String filePath,
			final Object object,
			final boolean createTempFile,
			final boolean makeNoMedia) {
		return saveObject(filePath, object, createTempFile, makeNoMedia, true);
	}

	public static boolean saveObject(
			final String filePath,
			final Object object,
			final boolean createTempFile,
			final boolean makeNoMedia,
			final boolean useAbsolutePath) {
		// save cache file
		boolean result = saveObjectToFile(filePath, object, createTempFile, makeNoMedia, useAbsolutePath);
		//if save fail, retry save cache file
		if (!result) {
			// The retry uses the same arguments, so there are at most two attempts, and a second
			// failure returns false.
			result = saveObjectToFile(filePath, object, createTempFile, makeNoMedia, useAbsolutePath);
		}
		return result;
	}

	public static Object loadObject(final String filePath) {
		// The load overloads default to makeNoMedia false and useAbsolutePath true, mirroring the
		// save defaults.
		return (loadObject(filePath, false));
	}

	public static Object loadObject(final File file) {
		return (loadObject(file, false));
	}

	public static Object loadObject(
			final String filePath,
			final boolean makeNoMedia) {
		return loadObject(new File(filePath), makeNoMedia);
	}

	public static Object loadObject(
			final File file,
			final boolean makeNoMedia) {
		return loadObject(file, makeNoMedia, true);
	}

	public static Object loadObject(
			final File file,
			final boolean makeNoMedia,
			final boolean useAbsolutePath) {
		// try load file
		Object result = loadObjectFromFile(file, makeNoMedia, useAbsolutePath);
		//if create fail, retry load file
		if (result == null) {
			// A file that holds a serialized null also gives null here and is read a second time.
			result = loadObjectFromFile(file, makeNoMedia, useAbsolutePath);
		}
		return result;
	}

	// =============================================================================
	// Implement save/load
	// =============================================================================
	private static boolean saveObjectToFile(
			final String filePath,
			final Object object,
			final boolean createTempFile,
			final boolean makeNoMedia,
			final boolean useAbsolutePath) {
		JavaUtils.beginTrace(StoreUtils.class, "requestSaveObject");

		long workTime = System.currentTimeMillis();

		ensurePathFile(filePath);

		boolean result = false;
		OutputStream out = null;
		ObjectOutputStream oos = null;
		try {
			// With createTempFile, the object is written to filePath plus "_tmp" and renamed to
			// filePath only after the full write and flush, so result then becomes the outcome of
			// that rename.
			File file = new File(filePath + (true == createTempFile ? "_tmp" : ""));
			if (!file.exists()) {
				file.createNewFile();
			}

			// outputStream returns null if the file cannot be opened, and result then stays false.
			out = outputStream(file);

			if (null != out) {
				// With makeNoMedia, out is replaced by the stream PixelUtils.aos returns; peka is
				// filePath only when useAbsolutePath is set and empty otherwise, while
				// loadObjectFromFile builds it from getAbsolutePath, so the two strings are equal
				// only for an absolute filePath.
				if (true == makeNoMedia) {
					String peka = "";
					if (true == useAbsolutePath) {
						peka = filePath;
					}

					out = PixelUtils.aos(peka + MessageUtils.get(3), peka, out);
				}

				oos = new ObjectOutputStream(out);
				oos.writeObject(object);
				oos.flush();
				result = true;

				if (true == createTempFile) {
					result = file.renameTo(new File(filePath));
				}
			}
		} catch (Exception e) {
			JavaUtils.eat(e);
		} finally {
			JavaUtils.endTrace();

			// Closing oos closes the whole chain beneath it; out is closed directly only when oos
			// was never built.
			if (null != oos) {
				close(oos);
			} else {
				close(out);
			}
		}

		// Logged after the streams are closed, so the size is the flushed length on disk, which is
		// 0 if nothing was created.
		JavaUtils.log(TAG, "requestSaveObject() - filePath: {0}, size: {1}", filePath, (new File(filePath)).length());
		JavaUtils.log(TAG, "requestSaveObject() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));

		return (result);
	}

	private static Object loadObjectFromFile(
			final File file,
			final boolean makeNoMedia,
			final boolean useAbsolutePath) {
		JavaUtils.beginTrace(StoreUtils.class, "requestLoadObject");

		long workTime = System.currentTimeMillis();

		Object result = null;
		InputStream in = null;
		ObjectInputStream ois = null;
		// A null or missing file skips reading and leaves result null, and the retry in loadObject
		// then runs once more.
		if ((null != file) && (true == file.exists())) {
			try {
				in = inputStream(file);

				InputStream stream = in;
				if (true == makeNoMedia) {
					String peka = "";
					if (true == useAbsolutePath) {
						peka = file.getAbsolutePath();
					}
					// Mirrors the save side, using PixelUtils.ais and the file's absolute path in
					// place of filePath.
					stream = PixelUtils.ais(peka + MessageUtils.get(3), peka, stream);
				}

				in = stream;
				ois = new ObjectInputStream(in);
				result = ois.readObject();
			} catch (Exception e) {
				JavaUtils.eat(e);
			} finally {
				JavaUtils.endTrace();

				// Closing ois closes every stream beneath it, while in alone is closed when the
				// ObjectInputStream constructor failed.
				if (null != ois) {
					close(ois);
				} else {
					close(in);
				}
			}
		} else {
			JavaUtils.log(TAG, "loadObject not exist {0}", ((file == null) ? "" : file.getAbsolutePath()));
		}

		JavaUtils.log(TAG, "requestLoadObject() - filePath: {0}, size: {1}", ((file == null) ? "" : file.getAbsolutePath()), ((file == null) ? -1L : file.length()));
		JavaUtils.log(TAG, "requestLoadObject() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));

		return (result);
	}

	// =============================================================================
	// Implement Binary Save/Load
	// =============================================================================
	public static boolean saveBinary(
			final String filePath,
			final byte[] content) {
		// outputStream creates the parent folders and truncates the file; a null content throws
		// inside the try and makes the result false.
		JavaUtils.beginTrace(StoreUtils.class, "saveBinary");

		long workTime = System.currentTimeMillis();

		boolean result = false;
		DataOutputStream output = null;
		File file = null;
		try {
			file = new File(filePath);
			output = outputStream(file);
			if (null != output) {
				output.write(content);
				output.flush();
				result = true;
			}
		} catch (Exception e) {
			JavaUtils.eat(e);
		} finally {
			JavaUtils.endTrace();
			close(output);
		}

		// Size is read after close, so it reflects the bytes that reached disk.
		JavaUtils.log(TAG, "saveBinary() - filePath: {0}, size: {1}", filePath, ((null != file) ? file.length() : -1));
		JavaUtils.log(TAG, "saveBinary() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));

		return (result);
	}

	public static byte[] loadBinary(final String filePath) {
		JavaUtils.beginTrace(StoreUtils.class, "loadBinary");

		long workTime = System.currentTimeMillis();

		byte[] result = null;

		BufferedInputStream bis = null;
		ByteArrayOutputStream o = null;
		try {
			File f = new File(filePath);

			// For a missing file, inputStream returns null and the first available() call throws,
			// leaving result null.
			bis = new BufferedInputStream(inputStream(f));
			o = new ByteArrayOutputStream();
			// Bytes are copied one at a time for as long as available() reports more.
			while (bis.available() > 0) {
				o.write(bis.read());
			}

			o.flush();
			result = o.toByteArray();
		} catch (Exception e) {
			JavaUtils.eat(e);
		} finally {
			JavaUtils.endTrace();
			close(bis);
			close(o);
		}

		JavaUtils.log(TAG, "loadBinary() - filePath: {0}", filePath);
		JavaUtils.log(TAG, "loadBinary() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));

		return (result);
	}

	// =============================================================================
	// Strean -> Binary -> Strean
	// =============================================================================
	public static String encodeObject(final Object content) {
		JavaUtils.beginTrace(StoreUtils.class, "encodeObject");

		long workTime = System.currentTimeMillis();

		String result = null;

		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;

		try {
			// Serializes content in memory and turns the bytes into a string through
			// MessageUtils.byteArrayToHexString; any serialization failure leaves result null.
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(content);
			oos.flush();

			byte[] bytes = baos.toByteArray();
			if (null != bytes) {
				result = MessageUtils.byteArrayToHexString(baos.toByteArray());

				JavaUtils.log(TAG, "encodeObject() - filePath: {0}#{1}", content, JavaUtils.getIdentityHashCode(content));
				JavaUtils.log(TAG, "encodeObject() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));
			}
		} catch (Exception e) {
			JavaUtils.eat(e);
		} finally {
			JavaUtils.endTrace();
			close(oos);
		}

		return (result);
	}

	public static Object decodeObject(final String content) {
		JavaUtils.beginTrace(StoreUtils.class, "decodeObject");

		long workTime = System.currentTimeMillis();

		Object result = null;

		// Reverses encodeObject; the hex conversion runs before the try block.
		final byte[] bytes = MessageUtils.hexStringToByteArray(content);
		ObjectInputStream ois = null;

		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bis);
			result = ois.readObject();
		} catch (Exception e) {
			JavaUtils.eat(e);
			// The early return still runs the finally block, so the trace is ended and the stream
			// closed, but the timing logs below are skipped.
			return (null);
		} finally {
			JavaUtils.endTrace();
			close(ois);
		}

		JavaUtils.log(TAG, "decodeObject() - filePath: {0}#{1}", result, JavaUtils.getIdentityHashCode(result));
		JavaUtils.log(TAG, "decodeObject() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));

		return (result);
	}

	// =============================================================================
	// SD CARD
	// =============================================================================
	public static boolean IsExternalAvailable() {
		// True only for Environment.MEDIA_MOUNTED, so storage mounted read-only counts as
		// unavailable.
		String state = Environment.getExternalStorageState();
		return(state.equals(Environment.MEDIA_MOUNTED));
	}

	// =============================================================================
	// Save File
	// =============================================================================
	public static String saveFile(
			final DataInputStream inputStream,
			final String filePath) {

		JavaUtils.beginTrace(StoreUtils.class, "saveFile");

		long workTime = System.currentTimeMillis();

		String result = null;
		DataOutputStream dos = null;
        // The parent folders are created before the file so that outputStream can open it.
        ensurePathFile(filePath);
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			dos = outputStream(file);
			if (null != dos) {
				int current;
				final byte[] buffer = new byte[0x8000];
				while (true) {
					current = inputStream.read(buffer);
					// The loop ends at end of stream, when read returns -1, and would also end on
					// a 0.
					if (current <= 0) {
						break;
					}
					dos.write(buffer, 0, current);
				}

				dos.flush();
				// filePath is returned only after the copy and flush succeed, and null on an
				// IOException; inputStream itself is not closed here.
				result = filePath;
			}

		} catch (IOException e) {
			JavaUtils.eat(e);
		} finally {

			JavaUtils.endTrace();

			close(dos);
		}

		JavaUtils.log(TAG, "saveFile() - filePath: {0}", filePath);
		JavaUtils.log(TAG, "saveFile() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));

		return result;
	}
	/**
	 * Wraps the caller's stream and closes the wrapper in finally, which also closes httpStream;
	 * the result is the path from saveFile, or null.
	 */
	public static String saveStreamToFile(
				final InputStream httpStream,
				final String filePath) {
		JavaUtils.beginTrace(StoreUtils.class, "saveStreamToFile");
		long workTime = System.currentTimeMillis();
		String result = null;
		DataInputStream dis = null;
		try {
			dis = inputStream(httpStream);
			if (null != dis) {
				result = saveFile(dis, filePath);
			}
		}
		finally {
			JavaUtils.endTrace();
			close(dis);
		}
		JavaUtils.log(TAG, "saveStreamToFile() - filePath: {0}", filePath);
		JavaUtils.log(TAG, "saveStreamToFile() - workTime: {0,number,#}ms", (System.currentTimeMillis() - workTime));
		return result;
	}

	// =============================================================================
	// Text Utils
	// =============================================================================
	public static void concatTextFile(final String filePath, final String text) {
		// Appends text with FileWriter's default charset and adds no line break, creating the
		// parent folders first.
		final File file = new File(ensurePathFile(filePath));
		FileWriter fw = null;
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try {
			fw = new FileWriter(file, true); // 이어 쓰기로
			bw = new BufferedWriter(fw);

			pw = new PrintWriter(bw);
			pw.print(text);
			pw.flush();
		} catch (Exception e) {

			JavaUtils.eat(e);
		} finally {
			// Closing pw already closes bw and fw, and the later close calls do nothing harmful.
			close(pw);
			close(bw);
			close(fw);
		}
	}

	/**
	 * Counts lines by reading to the end and taking the reader's line number, so "a\nb\n" gives 2
	 * and an empty or missing file gives 0; the parent folders are created even though this only
	 * reads.
	 */
	public static int getCountTextLine(final String filePath) {
		final File file = new File(ensurePathFile(filePath));
		InputStreamReader isr = null;
		DataInputStream dis = null;
		LineNumberReader lnr = null;
		int count = 0;
		try {
			dis = inputStream(file);
			if (null != dis) {
				isr = new InputStreamReader(dis, "UTF-8");
				lnr = new LineNumberReader(isr);
				while (null != lnr.readLine()) {
				}
				count = lnr.getLineNumber();
			}

		} catch (IOException e) {
			JavaUtils.eat(e);
		} finally {
			close(lnr);
			close(isr);
			close(dis);
		}
		return count;
	}
}
