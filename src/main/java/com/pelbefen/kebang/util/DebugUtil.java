/*
 * Logs at info level in debug builds only; release builds drop the messages.
 */
package com.pelbefen.kebang.util;

import android.util.Log;

import com.pelbefen.kebang.BuildConfig;

public class DebugUtil {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
