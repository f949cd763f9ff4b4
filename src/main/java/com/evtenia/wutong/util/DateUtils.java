/*
 * Turns timestamp strings into relative phrases, or into their date part beyond 30 days, and
 * formats the current time and durations in seconds.
 */
package com.evtenia.wutong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示："刚刚"、"5分钟前"、"3小时后" 等。
 */
public class DateUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * time为 "yyyy-MM-dd HH:mm:ss"。future为false时显示距今多久以前（发布、更新时间），
	 * 为true时显示还有多久（定时发送时间），已过的定时时间按以前显示。
	 * 超过30天显示日期；无法解析时原样返回。
	 */
	public static String getIntervals(String time, boolean future) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			// A new formatter per call, because SimpleDateFormat keeps parse state and must not be
			// shared between threads.
			date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		long diff = date.getTime() - System.currentTimeMillis();
		String suffix = "后";
		// A past time with future set to true falls back to the past form: 5 minutes ago reads
		// "5分钟前" either way.
		if (!future || diff <= 0) {
			diff = -diff;
			suffix = "前";
		}
		long minutes = diff / 60000;
		if (minutes < 1) {
			// Less than a minute ahead is rounded up to one minute rather than shown as zero.
			return "前".equals(suffix) ? "刚刚" : "1分钟后";
		} else if (minutes < 60) {
			return minutes + "分钟" + suffix;
		} else if (minutes < 24 * 60) {
			// Whole units, truncated: 90 minutes gives 1 hour, and 47 hours gives 1 day.
			return minutes / 60 + "小时" + suffix;
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天" + suffix;
		}
		// Keeps the "yyyy-MM-dd" part of the input.
		return time.substring(0, Math.min(10, time.length()));
	}

	/** 当前时间，格式 "yyyy-MM-dd HH:mm:ss" */
	public static String getTodayYearMonthDayHourMinuteSecond() {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
	}

	/** 秒数显示为 "分:秒"，例如 75 显示 "1:15" */
	public static String timeShow(int seconds) {
		int s = seconds % 60;
		// For example, 605 gives "10:05".
		return seconds / 60 + ":" + (s < 10 ? "0" + s : String.valueOf(s));
	}
}
