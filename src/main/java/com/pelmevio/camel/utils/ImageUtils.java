/*
 * Rewrites picture files in place. rotaingImageSave decodes the whole image, turns it upright by
 * its EXIF orientation and saves it as a JPEG at quality 100. compressBitmap shrinks a picture to
 * MAX_SIDE on its longest side in two steps and saves it at QUALITY. Both overwrite the source
 * through Bitmap.compress, which writes no EXIF data, so a rotated file is not turned again on a
 * later call.
 */
package com.pelmevio.camel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Longest side a compressed picture keeps, in pixels. */
	private static final int MAX_SIDE = 1280;
	/** JPEG quality a compressed picture is saved with. */
	private static final int QUALITY = 80;

	/**
	 * Reads dir/name, turns it upright by its EXIF orientation and saves it back in its place.
	 * Null when the file does not exist or cannot be decoded.
	 */
	public static Bitmap rotaingImageSave(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		// Read from the file before save below overwrites it.
		int degree = readPictureDegree(file.getAbsolutePath());
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// Returns a new rotated bitmap. For 90 or 270 degrees the width and height swap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// Always written as a JPEG at quality 100, whatever format the file held before.
		save(bitmap, file, 100);
		return bitmap;
	}

	/**
	 * Scales the picture at path down to at most MAX_SIDE pixels on its longest side and saves it
	 * back there as a JPEG of QUALITY.
	 */
	public static void compressBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. They are
		// not positive for a file that cannot be decoded, which the check below catches.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return;
		}
		int sampleSize = 1;
		// Finds the largest power of two that keeps the longest side at or above MAX_SIDE. For
		// 4000 pixels, 4000 / 2 = 2000 is at least 1280, so the size becomes 2. Then 4000 / 4 =
		// 1000 stops the loop, and decoding at 1/2 gives 2000 pixels.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// The second step scales exactly: 2000 pixels give a scale of 0.64, so a 2000 × 1500
		// decode becomes 1280 × 960.
		if (longest > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		// Re-encoded at QUALITY even when no scaling happened, such as for a picture already 1280
		// pixels or smaller.
		save(bitmap, new File(path), QUALITY);
	}

	/** The clockwise rotation the picture's EXIF orientation asks for: 0, 90, 180 or 270. */
	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three plain rotations are handled. Mirrored orientations and a missing tag
			// count as 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable EXIF block leaves the picture unrotated.
			return 0;
		}
	}

	private static void save(Bitmap bitmap, File file, int quality) {
		// Opening the stream empties the target before the new JPEG is written into it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
