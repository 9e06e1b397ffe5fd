/*
 * Reads and writes string settings in the app-private kebang_system preferences file.
 */
package com.pelbefen.kebang.util.store;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemSharedPreferences {

	private static final String NAME = "kebang_system";
	private final SharedPreferences preferences;

	public SystemSharedPreferences(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 未保存的键返回空字符串 */
	public String getParams(String key) {
		return preferences.getString(key, "");
	}

	public void setParams(String key, String value) {
		// commit blocks until the value is written to storage; its boolean result is ignored.
		preferences.edit().putString(key, value).commit();
	}
}
