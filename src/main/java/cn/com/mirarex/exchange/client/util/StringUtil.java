/*
 * Stateless helpers that check phone and e-mail formats, render call times and durations as
 * Chinese text, add colour spans for highlighting, and double single quotes.
 */
package cn.com.mirarex.exchange.client.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提供对字符串的便捷操作
 * 
 */
public class StringUtil {

	/** 一天的分钟数 */
	private final static int DAY = 1440;

	/**
	 * 判断是否为手机号
	 */
	public static boolean isMobile(String mobile) {
		// Only the length and first character are checked, so any 11-character string starting
		// with "1" passes.
		return mobile != null && mobile.length() == 11
				&& mobile.startsWith("1");
	}

	/**
	 * 判断字符串是否是一个合法的电子邮件地址
	 */
	public static boolean isEmail(String email) {
		Pattern p = Pattern.compile("\\w+@(\\w+\\.)+[a-z]{2,3}");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 得到拼音的首个大写字母
	 */
	public static String getFirstLetter(String spell) {
		// A single space is returned for null or empty input.
		String letter = " ";
		if (spell != null && spell.length() > 0) {
			letter = spell.substring(0, 1).toUpperCase();
		}
		return letter;
	}

	/**
	 * 取得通话时间的人性化显示
	 * 
	 * @return String
	 */
	public static String formatCallDateFix(final long time) {
		final long newTime = new Date().getTime();
		// Elapsed minutes, truncated. For example, 90 gives "1小时前", 26 hours gives "昨天", 4 days
		// (5760) falls through to "4天前", and 7 or more days gives a date such as "3月05日".
		final long expiredTime = (newTime - time) / (1000 * 60);
		String value = null;
		if (expiredTime < 60) {
			value = expiredTime + "分钟前";
		} else if (expiredTime >= 60 && expiredTime < DAY) {
			value = expiredTime / 60 + "小时前";
		} else if (expiredTime >= DAY && expiredTime < 2 * DAY) {
			value = "昨天";
		} else if (expiredTime >= 2 * DAY && expiredTime < 3 * DAY) {
			value = "前天";
		} else if (expiredTime >= 7 * DAY) {
			SimpleDateFormat sdf = new SimpleDateFormat("M月dd日");
			value = sdf.format(new Date(time));
		} else {
			value = expiredTime / DAY + "天前";
		}
		return value;
	}

	/**
	 * 根据特定位置高亮指定字符
	 */
	public static SpannableStringBuilder getHighLightStringForPosition(
			String string, int start, int end) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				string);
		// A span is set only for a non-empty string, start other than -1, end other than 0 and end
		// within the string.
		if (!string.equals("") && start != -1 && end != 0
				&& end <= string.length()) {
			final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.RED);
			spannableStringBuilder.setSpan(foregroundColorSpan, start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableStringBuilder;

	}

	/**
	 * 高亮指定的字符串
	 */
	public static SpannableStringBuilder getHighLightString(String string,
			String highLightString) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				string);
		if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(highLightString)) {
			// Only the first occurrence is highlighted.
			int i = string.indexOf(highLightString);
			if (i >= 0) {
				int j = highLightString.length();
				final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						Color.BLUE);
				spannableStringBuilder.setSpan(foregroundColorSpan, i, i
						+ j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableStringBuilder;
	}

	public static String formatCallDuration(int dur) {
		String result = "";
		// dur is in seconds. 3725 gives "1小时2分钟5秒", 3720 gives "1小时2分钟", 3605 gives "1小时0分钟5秒"
		// because hours and seconds are both non-zero, and 0 gives "0秒".
		int h = dur / (60 * 60);
		int m = dur % (60 * 60) / 60;
		int s = dur % 60;
		if (h > 0) {
			result += "" + h + "小时";
		}

		if (h > 0 && s > 0) {
			result += "" + m + "分钟";
		} else if (m > 0) {
			result += "" + m + "分钟";
		}

		if (s > 0) {
			result += "" + s + "秒";
		}

		if ("".equals(result)) {
			result = "0秒";
		}
		return result;
	}

	/**
	 * 将单引号转义为两个单引号
	 */
	public static String replaceQuoteMark(String s) {
		// null is returned unchanged, and "it's" becomes "it''s".
		if (s != null) {
			return s.replace("'", "''");
		}
		return s;
	}
}
