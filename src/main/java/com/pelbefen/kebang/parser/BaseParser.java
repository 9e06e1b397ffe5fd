/*
 * One Gson and one JsonParser, shared by the parser subclasses' static methods.
 */
package com.pelbefen.kebang.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class BaseParser {

	protected static Gson mGson = new Gson();
	protected static JsonParser jsonparer = new JsonParser();
}
