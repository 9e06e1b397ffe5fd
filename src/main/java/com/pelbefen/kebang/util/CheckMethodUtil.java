/*
 * Tells which method a response answers by looking at its first key.
 */
package com.pelbefen.kebang.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * 判断服务器返回的是哪个方法的结果：返回数据形如 {"方法名":...}
 */
public class CheckMethodUtil {

	/** 比较方法名的前4个字符 */
	public static boolean getResult(String head, String s) {
		return getResultForLength(head, s, 4);
	}

	/** 比较方法名的前 length 个字符 */
	public static boolean getResultForLength(String method, String s, int length) {
		// In text like {"Login":... the name starts at index 2. Strings that are too short return
		// false instead of throwing; for example, length 4 needs at least six characters.
		if (s == null || s.length() < 2 + length) {
			return false;
		}
		return s.substring(2, 2 + length).equals(method);
	}

	/** 第一个键正好是 method */
	public static boolean getResultForMethod(String method, String s) {
		try {
			JsonElement json = JsonParser.parseString(s);
			if (!json.isJsonObject()) {
				return false;
			}
			// Only the first key is compared; an empty object skips the loop and falls through to
			// false.
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				return entry.getKey().equals(method);
			}
		} catch (Exception e) {
			DebugUtil.i("CheckMethodUtil", "not json: " + s);
		}
		return false;
	}
}
