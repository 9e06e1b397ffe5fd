/*
 * Reads the SubAccountList array of a response object into SubAccount items.
 */
package com.pelbefen.kebang.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pelbefen.kebang.vo.SubAccount;

import java.util.ArrayList;

public class SubAccountParser extends BaseParser {

	/**
	 * 子账号列表；没有数据时返回 null
	 */
	public static ArrayList<SubAccount> getSubAccountList(String json) {
		JsonElement listJson = jsonparer.parse(json).getAsJsonObject().get("SubAccountList");
		// Missing, non-array and empty lists all give null, so an empty list is never returned.
		if (listJson == null || !listJson.isJsonArray() || listJson.getAsJsonArray().size() == 0) {
			return null;
		}
		return mGson.fromJson(listJson, new TypeToken<ArrayList<SubAccount>>() {
		}.getType());
	}
}
