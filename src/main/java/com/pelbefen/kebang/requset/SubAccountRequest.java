/*
 * Builds the sub-account requests; list and delete add the cached user ID and password from Cache,
 * and the others take every value from the caller.
 */
package com.pelbefen.kebang.requset;

import com.pelbefen.kebang.util.Cache;

public class SubAccountRequest extends BaseRequest {

	/**
	 * 子账号列表
	 */
	public static final String subAccountList() {
		return BaseRequest.buildApi("SubAccountList", Cache.getUserID(), Cache.getUserPwd());
	}

	/**
	 * 添加子账号
	 */
	public static final String addSubAccount(String name, String pwd, String mainUserID) {
		return BaseRequest.buildApi("AddSubAccount", name, pwd, mainUserID);
	}

	/**
	 * 删除子账号
	 */
	public static final String delSubAccount(String accountID) {
		// The account to delete goes first, before the owner's credentials.
		return BaseRequest.buildApi("DelSubAccount", accountID, Cache.getUserID(), Cache.getUserPwd());
	}

	/**
	 * 子账号对某设备的权限
	 */
	public static final String subAccountPermission(String accountID, String imei) {
		return BaseRequest.buildApi("SubAccountPermission", accountID, imei);
	}

	/**
	 * 修改子账号对某设备的权限
	 */
	public static final String editSubAccountPermission(String accountID, String imei, String view, String control) {
		// view precedes control in the array, e.g. ["sub1", imei, "1", "0"].
		return BaseRequest.buildApi("EditSubAccountPermission", accountID, imei, view, control);
	}
}
