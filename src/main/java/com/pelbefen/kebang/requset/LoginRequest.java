/*
 * Builds the login and password-change requests.
 */
package com.pelbefen.kebang.requset;

import com.pelbefen.kebang.util.Cache;

public class LoginRequest extends BaseRequest {

	/**
	 * 用户登录
	 */
	public static final String login(String user, String pwd) {
		return BaseRequest.buildApi("Login", user, pwd);
	}

	/**
	 * 修改当前用户的密码
	 */
	public static final String changePassword(String oldPwd, String newPwd) {
		// The user ID comes from Cache, so this needs a logged-in user; parameters go as ID, old,
		// new.
		return BaseRequest.buildApi("ChangePassword", Cache.getUserID(), oldPwd, newPwd);
	}
}
