/*
 * Describes one alarm code with its description and two flags fixed at construction; the IMEI is
 * not in the constructor and stays null until setImei.
 */
package com.pelbefen.kebang.vo;

import java.io.Serializable;

public class AlarmCodeVO implements Serializable {

	/**
	 * Fixed, so Java serialization still accepts copies written before field changes, as long as
	 * the types still fit.
	 */
	private static final long serialVersionUID = 1L;

	private String alarmCode;
	private String description;
	/** 是否启用 */
	private boolean enabled;
	/** 是否为报警（否则为状态通知） */
	private boolean alarm;
	private String imei;

	public AlarmCodeVO(String alarmCode, String description, boolean enabled, boolean alarm) {
		this.alarmCode = alarmCode;
		this.description = description;
		this.enabled = enabled;
		this.alarm = alarm;
	}

	public String getAlarmCode() {
		return alarmCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
