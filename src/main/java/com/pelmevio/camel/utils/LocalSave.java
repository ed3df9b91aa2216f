/*
 * Maps each key to a file of that name under context.getFilesDir() and hands it to ACache.read or
 * ACache.write, so saving and reading with the same key meet in one file.
 */
package com.pelmevio.camel.utils;

import android.content.Context;

import java.io.File;

/**
 * Keeps an object in the app's files folder, one serialized file per key.
 */
public class LocalSave {

	/** The object saved under key, or null when there is none. */
	public static Object getObject(Context context, String key) {
		return ACache.read(new File(context.getFilesDir(), key));
	}

	/** Saves object (which must be Serializable) under key. */
	public static void saveObject(Context context, String key, Object object) {
		ACache.write(new File(context.getFilesDir(), key), object);
	}
}
