/*
 * Stand-in for the EaseMob chat SDK's util (not served): spells Chinese characters in pinyin,
 * handing on to pinyin4j.
 */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

	/** One character of the input: target is its pinyin in capitals, or the character itself. */
	public static class Token {
		public String target;
	}

	private static final HanziToPinyin instance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/** A token for each character of input; a character with several readings takes the first. */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// One token is made per character, and a token holds only target; the HanziToPinyin this
		// stands for also gives each token its source and type, and joins a run of Latin letters
		// into one token.
		for (char c : input.toCharArray()) {
			Token token = new Token();
			token.target = String.valueOf(c);
			try {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (readings != null && readings.length > 0) {
					token.target = readings[0];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			tokens.add(token);
		}
		return tokens;
	}
}
