/*
 * Stand-in for the Easemob chat SDK (com.easemob.util.HanziToPinyin), which can't be had: splits a
 * text into one token per character, a Chinese character giving its pinyin (through pinyin4j),
 * any other character itself.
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

	public static class Token {
		/** The pinyin of a character (lower case, no tone), or the character itself. */
		public String target;
	}

	private static final HanziToPinyin instance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			Token token = new Token();
			token.target = String.valueOf(c);
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					token.target = pinyin[0];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			tokens.add(token);
		}
		return tokens;
	}
}
