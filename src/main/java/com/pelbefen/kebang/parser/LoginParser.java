/*
 * Maps one response object onto Login by its field names.
 */
package com.pelbefen.kebang.parser;

import com.pelbefen.kebang.vo.Login;

public class LoginParser extends BaseParser {

	public static Login getLogin(String json) {
		return mGson.fromJson(json, Login.class);
	}
}
