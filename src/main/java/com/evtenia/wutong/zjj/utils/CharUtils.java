/*
 * Static helper that turns backslash-u escapes with four hex digits into characters and copies
 * everything else unchanged; null gives null.
 */
package com.evtenia.wutong.zjj.utils;

/**
 * 字符工具。
 */
public class CharUtils {

	/** 把字符串中的 \\uXXXX 转义还原成字符，其余内容不变 */
	public static String decodeUnicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			// Needs six characters from i and four hex digits after the u; a short escape at the
			// end or one with a non-hex digit is copied as it stands. Example: a, the escape 0041,
			// then b gives "aAb".
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u'
					&& isHex(str, i + 2)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start) {
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
