/*
 * Builds the request strings for managing vehicle groups and vehicles. Each method passes an
 * action name and its own arguments to BaseRequest.buildApi, then adds the user ID and password
 * from Cache as the last two arguments. Cache reads those values from stored preferences on first
 * use, so they are null until login values have been saved.
 */
package com.pelbefen.kebang.requset;

import com.pelbefen.kebang.util.Cache;

public class ConsoleRequest extends BaseRequest {
	
	/**
	 * 获取车辆列表信息
	 * @return
	 */
	public static final String gpsList() {
		return BaseRequest.buildApi("GPSList", Cache.getUserID(),
				Cache.getUserPwd());
	}
	
	/**
	 * 获取车辆组列表信息
	 * @return
	 */
	public static final String groupList() {
		return BaseRequest.buildApi("GroupList", Cache.getUserID(),
				Cache.getUserPwd());
	}
	

	/**
	 * 删除车辆组信息
	 * @param groupID
	 * @return
	 */
	public static final String delGroup(String groupID) {
		return BaseRequest.buildApi("DelGroup", groupID, Cache.getUserID(),
				Cache.getUserPwd());
	}
	
	/**
	 * 添加车辆组信息
	 * @param groupName
	 * @return
	 */
	public static final String addGroup(String groupName) {
		return BaseRequest.buildApi("AddGroup", groupName, Cache.getUserID(),
				Cache.getUserPwd());
	}
	
	/**
	 * 添加车辆
	 *@param IMEI 是	车辆IMEI
	 *@param MVRegNo 是	车牌号码
	 *@param Remark 是	车辆类型
	 *@param GroupID 是	车辆组ID
	 *@param SIMNumber 是	SIM卡号
	 *@param Email 是	邮箱
	 */
	public static final String addIMEI(String IMEI,String MVRegNo,String Remark,String GroupID,String SIMNumber,String Email) {
		// Arguments reach buildApi in this fixed order: action first, then the six vehicle fields,
		// then the credentials. Swapping two of them changes the request produced.
		return BaseRequest.buildApi("AddIMEI", IMEI, MVRegNo, Remark, GroupID, SIMNumber, Email, Cache.getUserID(),
				Cache.getUserPwd());
	}
	
	/**
	 * 删除车辆
	 * @param IMEI
	 * @return
	 */
	public static final String delIMEI(String IMEI) {
		return BaseRequest.buildApi("DelIMEI", IMEI, Cache.getUserID(),
				Cache.getUserPwd());
	}
	
	/**
	 * 编辑存在车辆信息
	 */
	public static final String editIMEI(String IMEI,String MVRegNo,String Remark,String GroupID) {
		return BaseRequest.buildApi("EditIMEI", IMEI, MVRegNo, Remark, GroupID, Cache.getUserID(),
				Cache.getUserPwd());
	}
	
	
}
