/*
 * Decides whether a device counts as online from its last-online time.
 */
package com.pelbefen.kebang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

	/** 最后在线时间在此范围内算在线 */
	private static final long ONLINE_MILLIS = 10 * 60 * 1000;

	/**
	 * 最后在线时间 (yyyy-MM-dd HH:mm:ss) 是否在10分钟以内
	 */
	public static boolean checkLastOnlineTime(String lastOnlineTime) {
		if (lastOnlineTime == null || lastOnlineTime.trim().equals("")) {
			return false;
		}
		try {
			Date last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(lastOnlineTime.trim());
			// Example: a time 9 minutes old is 540000 ms, within 600000, so the result is true;
			// times ahead of the clock also pass.
			return System.currentTimeMillis() - last.getTime() <= ONLINE_MILLIS;
		} catch (ParseException e) {
			return false;
		}
	}
}
