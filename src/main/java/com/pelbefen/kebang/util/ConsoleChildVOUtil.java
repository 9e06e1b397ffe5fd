/*
 * Scans the static ConsoleActivity.mGpsList in order and returns the first entry whose IMEI equals
 * the argument; a null list or no match gives null.
 */
package com.pelbefen.kebang.util;

import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.vo.ConsoleChildVO;

public class ConsoleChildVOUtil {

	/** 在设备列表中按IMEI查找，找不到返回 null */
	public static ConsoleChildVO searchConsoleChildByImei(String imei) {
		if (ConsoleActivity.mGpsList != null) {
			for (ConsoleChildVO vo : ConsoleActivity.mGpsList) {
				if (vo.getIMEI().equals(imei)) {
					return vo;
				}
			}
		}
		return null;
	}
}
