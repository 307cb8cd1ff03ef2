/*
 * Static helpers for reading and writing small files and for finding SDK directories on external
 * storage. readStr and writeStr move a whole file to or from a string in one pass, and copyFile
 * streams bytes and removes a partial target on failure. The directory getters return null unless
 * isExternalStorageReady reports mounted, writable storage, and they create their directory when
 * it is missing. getExternalFileDir and getAlarmsDir put a per-app-key folder under the DCIM and
 * Alarms public directories.
 */
package com.talvetra.gamesdk.utils;

import android.os.Environment;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.log.Log4Android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	private static Log4Android log = new Log4Android("test_momo", "[ --- FileUtils --- ]");

	/**
	 * Copies through 2048-byte buffers. On an IOException the partly written target is deleted and
	 * the exception is rethrown, and both streams are closed quietly in every case.
	 */
	protected static void copyFile(File oldFile, File newFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(oldFile), 2048);
			os = new BufferedOutputStream(new FileOutputStream(newFile), 2048);
			int len = 0;
			byte[] bytes = new byte[2048];
			while ((len = is.read(bytes)) != -1) {
				os.write(bytes, 0, len);
			}
			os.flush();
		} catch (IOException e) {
			if (newFile.exists()) {
				newFile.delete();
			}
			throw e;
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}

	}

	public static String readStr(File file) throws IOException {
		InputStream is = null;
		try {
			String res;
			// A missing file yields null rather than an exception.
			if (!file.exists()) {
				return null;
			}

			is = new FileInputStream(file);

			// The buffer is sized from available() and filled with a single read, then decoded as
			// UTF-8.
			int buffersize = is.available();
			byte[] buffer = new byte[buffersize];
			is.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			log.i("Read Str from File, Data = " + res);
			return res;
		} finally {
			log.i("关闭输入流");
			IOUtils.closeQuietly(is);
		}
	}

	public static void writeStr(File file, String str) throws IOException {
		OutputStream outputStream = null;
		try {
			log.i("Write Str to File, Data = " + str);
			// Opening the stream truncates any existing content, so the file holds only the new
			// string.
			outputStream = new FileOutputStream(file);
			// Encodes with the platform default charset.
			outputStream.write(str.getBytes());
			outputStream.flush();
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}


	protected static File getExternalFileDir() {
		if (isExternalStorageReady()) {
			File mDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			String writePath = mDir.getAbsolutePath();
			// Adds a separator only when the path lacks one; for example, ".../DCIM" becomes
			// ".../DCIM/immomosdk/<appKey>".
			if (writePath.endsWith("/")) {
				writePath += "immomosdk" + "/" + MDKAuthentication.defaultAuthentication().getAppKey();
			} else {
				writePath += "/" + "immomosdk" + "/" + MDKAuthentication.defaultAuthentication().getAppKey();
			}
			File obb_d = new File(writePath);
			if (!obb_d.exists()) {
				obb_d.mkdirs();
			}
			return new File(writePath);
		} else {
			return null;
		}
	}

	/**
	 * Either argument may be null or point to a missing file; each one is deleted only if it
	 * exists.
	 */
	public static void deleteFile(File originalFile, File temporaryFile) {
		if (originalFile != null && originalFile.exists()) originalFile.delete();
		if (temporaryFile != null && temporaryFile.exists()) {
			temporaryFile.delete();
			log.d("删除裁剪后的图片");
		}
	}

	public static final File getCrashLogHome() {
		if (!isExternalStorageReady()) {
			return null;
		}
		// Built under SdkStorage.baseDir, with a missing directory created along with its parents.
		File file = new File(SdkStorage.baseDir + "/log");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}


	public static final File getCaCheDir() {
		if (!isExternalStorageReady()) {
			return null;
		}
		File file = new File(SdkStorage.baseDir + "/" + "cache");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}




	static final File getAlarmsDir() {
		if (!isExternalStorageReady()) {
			return null;
		} else {
			File mDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
			String writePath = mDir.getAbsolutePath();
			if (writePath.endsWith("/")) {
				writePath = writePath + MDKAuthentication.defaultAuthentication().getAppKey();
			} else {
				writePath = writePath + "/" + MDKAuthentication.defaultAuthentication().getAppKey();
			}
			File obb_d = new File(writePath);
			if (!obb_d.exists()) {
				obb_d.mkdirs();
			}
			return new File(writePath);
		}
	}


	static boolean isExternalStorageReady() {
		String state = Environment.getExternalStorageState();
		boolean externalAvailable = false;
		boolean externalWritable = false;
		// Read-only media counts as available but not writable, so only MEDIA_MOUNTED makes this
		// return true.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			externalAvailable = true;
			externalWritable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			externalAvailable = true;
			externalWritable = false;
		}
		return externalAvailable && externalWritable;
	}

}
