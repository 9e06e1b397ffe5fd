/*
 * Parses the whole string with Gson; a parse error or trailing text throws and gives false.
 */
package com.pelbefen.kebang.util;

import com.google.gson.JsonParser;

public class JsonValidator {

	/**
	 * 整个字符串是否正好是一个完整的 JSON 对象（半截或多条相连的都不是）
	 */
	public boolean validate(String s) {
		try {
			return JsonParser.parseString(s).isJsonObject();
		} catch (Exception e) {
			return false;
		}
	}
}
