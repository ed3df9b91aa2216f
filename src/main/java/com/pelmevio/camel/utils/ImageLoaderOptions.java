/*
 * Builds Universal Image Loader option sets once, at class load, as public static fields shared by
 * all screens. Each one caches in memory and on disk and decodes to RGB_565, which takes two bytes
 * per pixel instead of four. The first overload also sets a placeholder for loading, an empty URI
 * and failure, and adds rounded corners only when roundPx is above 0.
 */
package com.pelmevio.camel.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelmevio.camel.R;

/**
 * The picture options the screens load with: heads, book covers and library backgrounds.
 */
public class ImageLoaderOptions {

	/**
	 * Heads with a 100-pixel corner radius over the default head placeholder.
	 */
	public static DisplayImageOptions optionsRounded = optionsDefault(R.drawable.defult_head, 100);
	/**
	 * Radius 0 skips the rounded displayer, so group heads show with square corners.
	 */
	public static DisplayImageOptions optionsGroupHeads = optionsDefault(R.drawable.defult_head, 0);
	public static DisplayImageOptions optionsLibrary = optionsDefault(R.drawable.defult_search, 0);
	public static DisplayImageOptions optionsLibraryBg = optionsDefault(R.drawable.ic_modify_lib_bg, 0);
	/**
	 * Same background placeholder as optionsLibraryBg, but with 5-pixel corners.
	 */
	public static DisplayImageOptions optionsLibraryBgTwo = optionsDefault(R.drawable.ic_modify_lib_bg, 5);

	/** Options that show the drawable while loading and on failure, with corners of roundPx. */
	public static DisplayImageOptions optionsDefault(int drawableRes, int roundPx) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes).showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (roundPx > 0) {
			builder.displayer(new RoundedBitmapDisplayer(roundPx));
		}
		return builder.build();
	}

	/** Options with corners of roundPx and no placeholder. */
	public static DisplayImageOptions optionsDefault(int roundPx) {
		// No loading, empty or failure image is set. Unlike the other overload, the rounded
		// displayer is added even when roundPx is 0.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(roundPx)).build();
	}
}
