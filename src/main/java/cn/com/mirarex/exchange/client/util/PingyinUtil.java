/*
 * Converts Chinese text to lowercase toneless pinyin with pinyin4j, one character at a time, as
 * full syllables or as first letters. Both public methods share one output format set up in the
 * static block. Characters with no pinyin, such as digits or Latin letters, are copied unchanged.
 */
package cn.com.mirarex.exchange.client.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：汉字换成小写无声调拼音，其他字符原样保留
 */
public class PingyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so a full spelling contains v where the syllable has ü.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 拼音首字母，如 张三 -> zs
	 */
	public static String convertToFirstSpell(String chines) {
		return convert(chines, true);
	}

	/**
	 * 全拼，如 张三 -> zhangsan
	 */
	public static String convertToSpell(String chines) {
		return convert(chines, false);
	}

	private static String convert(String chines, boolean firstLetterOnly) {
		// A null input gives an empty string instead of throwing.
		if (chines == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] spells = null;
			try {
				spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// For a character with several readings, only the first one pinyin4j returns is used.
			if (spells == null || spells.length == 0) {
				result.append(c);
			} else if (firstLetterOnly) {
				result.append(spells[0].charAt(0));
			} else {
				result.append(spells[0]);
			}
		}
		return result.toString();
	}
}
