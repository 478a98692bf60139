package com.sylelin.dorbezo.util;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * Prints only when Device.isDebug is set.
	 */
	public static void debug(String msg) {
		if (Device.isDebug) {
			System.out.println(msg);
		}
	}

	/**
	 * The trimmed string as an int; null or not a number gives 0.
	 */
	public static int getInt(String s) {
		try {
			// Example: " 42 " gives 42, "4.2" gives 0, and null gives 0 through the caught
			// NullPointerException.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The trimmed string as a float; null or not a number gives 0.
	 */
	public static float getFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Reads the stream to its end and closes it. A null stream (a missing asset) throws
	 * IOException.
	 */
	public static byte[] inputStreamToBytes(InputStream is) throws IOException {
		if (is == null) {
			// Lets callers handle a missing asset like any other read error.
			throw new IOException("no stream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Closed even when a read throws; the exception still propagates.
			is.close();
		}
		return out.toByteArray();
	}

	/** The display's width in pixels. */
	public static int getDeviceWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** The display's height in pixels. */
	public static int getDeviceHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void delFolder(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Contents first, since File.delete removes only an empty folder; a plain file
				// lists null and is deleted directly.
				delFolder(files[i].getPath());
			}
		}
		new File(path).delete();
	}
}
