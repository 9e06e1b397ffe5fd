/*
 * Builds the request text that every request class sends.
 */
package com.pelbefen.kebang.requset;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class BaseRequest {

	/**
	 * 生成请求：{"方法名":["参数1","参数2",...]}
	 */
	public static String buildApi(String method, String... params) {
		JsonArray array = new JsonArray();
		for (String param : params) {
			array.add(param);
		}
		JsonObject api = new JsonObject();
		// Example: buildApi("Login", "demo", "123456") gives {"Login":["demo","123456"]}; with no
		// params the array is empty.
		api.add(method, array);
		return api.toString();
	}
}
