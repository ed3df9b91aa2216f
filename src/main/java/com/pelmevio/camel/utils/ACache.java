/*
 * Stores Serializable values as files in a subfolder of the app's cache directory, each named by
 * the decimal hashCode of its key. put writes or deletes the file, getAsObject reads it back, and
 * clear deletes every file. Errors are printed and swallowed, so a failed read looks the same as a
 * missing key.
 */
package com.pelmevio.camel.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small file cache: each key is one file of a serialized object in the app's cache folder.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// mkdirs does nothing when the folder already exists, so every get can call it.
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	public void put(String key, Serializable value) {
		// Two keys with equal hashCode map to the same file.
		File file = new File(dir, String.valueOf(key.hashCode()));
		// A null value removes the entry instead of writing one.
		if (value == null) {
			file.delete();
			return;
		}
		write(file, value);
	}

	public Object getAsObject(String key) {
		return read(new File(dir, String.valueOf(key.hashCode())));
	}

	/** The object serialized in the file, or null when there is none or it cannot be read. */
	static Object read(File file) {
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// Comes back as whatever type was stored; the caller must cast it.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Serializes the object (which must be Serializable) into the file. */
	static void write(File file, Object value) {
		// FileOutputStream empties an existing file first, so a put replaces the old value.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		// listFiles gives null when the folder is missing or cannot be read, and then there is
		// nothing to delete.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
