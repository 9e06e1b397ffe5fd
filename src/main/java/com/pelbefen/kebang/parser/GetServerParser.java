/*
 * Maps a top-level JSON array straight to a list of Server, using the field names as keys.
 */
package com.pelbefen.kebang.parser;

import com.google.gson.reflect.TypeToken;
import com.pelbefen.kebang.vo.Server;

import java.util.ArrayList;

public class GetServerParser extends BaseParser {

	public static ArrayList<Server> getServerList(String json) {
		return mGson.fromJson(json, new TypeToken<ArrayList<Server>>() {
		}.getType());
	}
}
