/*
 * Text helpers for forms and lists: an 11-digit mobile check, short display forms for counts and
 * distances, and a length filter that warns through DemoApplication.showToast.
 */
package com.pelmevio.camel.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.pelmevio.camel.DemoApplication;

import java.util.regex.Pattern;

public class StrUtils {

	/**
	 * A 1, then one digit from 3 to 9, then nine digits: 13800138000 passes, and 12345678901 fails
	 * at its second digit.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** A count as it is below ten thousand, above it in 万 with one decimal. */
	public static CharSequence setStrTypeByInt(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// 12345 gives 1.2万 while 9999 stays 9999; the format uses the default locale's decimal
		// mark.
		return String.format("%.1f万", count / 10000f);
	}

	/** A distance in meters, shown in km from one kilometre up. */
	public static String formatDistance(int meters) {
		if (meters < 1000) {
			return meters + "m";
		}
		return String.format("%.1fkm", meters / 1000f);
	}

	/** A filter that keeps a text to max characters and shows msg when more is typed. */
	public static InputFilter[] lengthFilter(Context context, final String msg, final int max) {
		return new InputFilter[] { new InputFilter.LengthFilter(max) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
				// LengthFilter returns null when the edit fits and otherwise the cut or empty
				// text, so the toast shows only when typing went past max.
				if (kept != null) {
					DemoApplication.showToast(msg);
				}
				return kept;
			}
		} };
	}
}
