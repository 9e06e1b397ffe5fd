/*
 * Pulls the results array out of a JSON object response and maps each element to GpsAddress; a
 * missing or non-array results gives null.
 */
package com.pelbefen.kebang.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pelbefen.kebang.vo.GpsAddress;

import java.util.ArrayList;

public class GetAddtessParser extends BaseParser {

	/**
	 * 地址解析结果 results 列表
	 */
	public static ArrayList<GpsAddress> getAddtessList(String json) {
		JsonElement results = jsonparer.parse(json).getAsJsonObject().get("results");
		if (results == null || !results.isJsonArray()) {
			return null;
		}
		return mGson.fromJson(results, new TypeToken<ArrayList<GpsAddress>>() {
		}.getType());
	}
}
