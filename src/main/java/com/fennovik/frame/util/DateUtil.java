/*
 * Formats dates and millisecond durations as Chinese-labelled text, passing null through as null.
 */
package com.fennovik.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/** yyyy-MM-dd HH:mm:ss，null 时为 null */
	public static String covertDateToString(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 毫秒时长转为 "X天X小时X分X秒"，null 时为 null */
	public static String covertLongToString(Long millis) {
		if (millis == null) {
			return null;
		}
		// Truncates to whole seconds, then splits them: 90061000 ms gives 90061 s, which prints as
		// 1天1小时1分1秒.
		long seconds = millis / 1000;
		return (seconds / 86400) + "天" + (seconds % 86400 / 3600) + "小时" + (seconds % 3600 / 60) + "分" + (seconds % 60) + "秒";
	}
}
