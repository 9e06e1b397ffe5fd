/*
 * Builds the report requests; each wraps imei, start and end, in that order, under its own method
 * name through BaseRequest.buildApi.
 */
package com.pelbefen.kebang.requset;

/**
 * 统计请求：参数都是 imei, 开始时间, 结束时间（yyyy-MM-dd HH:mm:ss）
 */
public class GpsTjRequest extends BaseRequest {

	/**
	 * 轨迹回放
	 */
	public static final String reportTrack(String imei, String from, String to) {
		// All five method names start with "Report", so CheckMethodUtil.getResult's four-character
		// test cannot tell their responses apart; getResultForLength or getResultForMethod can.
		return BaseRequest.buildApi("ReportTrack", imei, from, to);
	}

	/**
	 * 历史报警记录
	 */
	public static final String reportHistory(String imei, String from, String to) {
		return BaseRequest.buildApi("ReportHistory", imei, from, to);
	}

	/**
	 * 油量统计
	 */
	public static final String reportOil(String imei, String from, String to) {
		return BaseRequest.buildApi("ReportOil", imei, from, to);
	}

	/**
	 * 里程统计
	 */
	public static final String reportMileage(String imei, String from, String to) {
		return BaseRequest.buildApi("ReportMileage", imei, from, to);
	}

	/**
	 * 工作时间统计
	 */
	public static final String reportWorkTime(String imei, String from, String to) {
		return BaseRequest.buildApi("ReportWorkTime", imei, from, to);
	}
}
