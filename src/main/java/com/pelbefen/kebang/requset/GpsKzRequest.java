/*
 * Builds device control commands. Each public method names one command type and hands it to a
 * private kz helper, together with the device IMEI and an optional value. The helper calls
 * BaseRequest.buildApi with the fixed action Control. Unlike the console requests, no user ID or
 * password is added here. Commands without a value use the two-argument kz, so buildApi receives
 * three arguments instead of four.
 */
package com.pelbefen.kebang.requset;

public class GpsKzRequest extends BaseRequest {
	
	/**
	 * The value-carrying form. ap is passed as one string, so a value with several parts must
	 * already be joined by the caller, as move does.
	 */
	private static String kz(String imei, String commandType,String ap) {
		return BaseRequest.buildApi("Control", imei,commandType, ap);
	}

	/**
	 * Used by commands that carry no value, such as Tracker, StopAlarm or StopEngine.
	 */
	private static String kz(String imei, String commandType) {
		return BaseRequest.buildApi("Control", imei,commandType);
	}
	

	/**
	 * 立即定位
	 * 
	 * @param imei
	 * @return
	 */
	public static final String tracker(String imei) {
		return kz(imei, "Tracker");
	}

	/**
	 * 开启定时上传
	 * 
	 * @param imei
	 * @param intervalTime
	 *            上传间隔（秒）
	 * @return
	 */
	public static final String trackerByTime(String imei, String intervalTime) {
		// intervalTime is forwarded as text unchanged. No number or range check is made before it
		// reaches buildApi.
		return kz(imei, "TrackerByTime",intervalTime);
	}

	/**
	 * 开启定距上传
	 * 
	 * @param imei
	 * @param intervalDistance
	 *            定距值（米）
	 * @return
	 */
	public static final String trackerByDistance(String imei,
			String intervalDistance) {
		return kz(imei, "TrackerByDistance", intervalDistance);
	}

	/**
	 * 同步设备时间
	 * 
	 * @param imei
	 * @param timezone
	 *            时区参数 东时区为正数，西时区为负数，且最大为+-12；
	 * @return
	 */
	public static final String terminalTime(String imei, String timezone) {
		// The timezone text is forwarded as it is. The limit in the comment above is not checked
		// in this method.
		return kz(imei, "TerminalTime", timezone);
	}

	/**
	 * 停止跟踪
	 * 
	 * @param imei
	 * @return
	 */
	public static final String cancelTrack(String imei) {
		return kz(imei, "CancelTrack");
	}

	/**
	 * 超速报警（设置）
	 * 
	 * @param imei
	 * @param speed
	 *            (km/h)
	 * @return
	 */
	public static final String speed(String imei, String speed) {
		return kz(imei, "Speed", speed);
	}

	/**
	 * 围栏启用设置
	 * 
	 * @param imei
	 * @param lat
	 *            中心点纬度
	 * @param lng
	 *            中心点经度
	 * @param range
	 *            报警范围：（米）
	 * @return
	 */
	public static final String move(String imei, String lat, String lng,
			int range) {
		// Latitude, longitude and range are joined with commas into one value, latitude first. For
		// example, lat 31.2, lng 121.5 and range 500 give 31.2,121.5,500.
		return kz(imei, "Move", lat + "," + lng + "," + range);
	}

	/**
	 * 取消围栏
	 * 
	 * @param imei
	 * @return
	 */
	public static final String cancelMove(String imei) {
		return kz(imei, "CancelMove");
	}

	/**
	 * 服务点设置（跨界）
	 * 
	 * @param imei
	 * @param address
	 *            地址字符串
	 * @return
	 */
	public static final String stockade(String imei, String address) {
		// The address is sent whole as the single value. Any commas inside it are passed through
		// untouched.
		return kz(imei, "Stockade", address);
	}

	/**
	 * 取消跨界报警
	 * 
	 * @param imei
	 * @return
	 */
	public static final String cancelStockade(String imei) {
		return kz(imei, "CancelStockade");
	}

	/**
	 * 停止报警
	 * 
	 * @param imei
	 * @return
	 */
	public static final String stopAlarm(String imei) {
		return kz(imei, "StopAlarm");
	}
	
	/**
	 * 断油
	 * 
	 * @param imei
	 * @return
	 */
	public static final String stopEngine(String imei) {
		return kz(imei, "StopEngine");
	}
	/**
	 * 恢复供油
	 * 
	 * @param imei
	 * @return
	 */
	public static final String restartEngine(String imei) {
		return kz(imei, "RestartEngine");
	}
	
	/**
	 * 开启设防
	 * 
	 * @param imei
	 * @return
	 */
	public static final String startARM(String imei) {
		return kz(imei, "StartARM");
	}
	
	/**
	 * 停止设防
	 * 
	 * @param imei
	 * @return
	 */
	public static final String stopARM(String imei) {
		return kz(imei, "StopARM");
	}
	
	/**
	 * 开启历史回放（GPRS上传）
	 * 
	 * @param imei
	 * @return
	 */
	public static final String saveGPRS(String imei) {
		return kz(imei, "SaveGPRS");
	}
	
	/**
	 * 关闭历史回放（GPRS上传）
	 * 
	 * @param imei
	 * @return
	 */
	public static final String closeSaveGPRS(String imei) {
		return kz(imei, "CloseSaveGPRS");
	}
	
	/**
	 * 拍照上传
	 * 
	 * @param imei
	 * @return
	 */
	public static final String requestImage(String imei) {
		return kz(imei, "RequestImage");
	}
	
	/**
	 * 短信配置下发
	 * 
	 * @param imei
	 * @return
	 */
	public static final String SMS(String imei) {
		return kz(imei, "SMS");
	}
	
	/**
	 * 厂家参数配置
	 * 
	 * @param imei
	 * @param parameter
	 *            参数
	 * @return
	 */
	public static final String uploadData(String imei, String parameter) {
		// parameter becomes the UploadData value exactly as given, with no joining or checking.
		return kz(imei, "UploadData", parameter);
	}
	
	
	/**
	 * 取消参数配置
	 * 
	 * @param imei
	 * @return
	 */
	public static final String cancelUpload(String imei) {
		return kz(imei, "CancelUpload");
	}
	
	/**
	 * 远程启动
	 * 
	 * @param imei
	 * @return
	 */
	public static final String remoteStart(String imei) {
		return kz(imei, "RemoteStart");
	}
	
}
