/*
 * Holds one alarm history record: code, time, position and address as strings, plus imei, name and
 * alarmDescription fields. It is Serializable with a fixed serialVersionUID.
 */
package com.pelbefen.kebang.vo;

import java.io.Serializable;

public class ReportHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String AlarmCode;
	private String AlarmTime;
	/**
	 * Lat and Lng stay text; converting them to numbers is left to the caller.
	 */
	private String Lat;
	private String Lng;
	private String GpsAddress;
	/**
	 * The lower-case fields start null and change only through their setters; no method here
	 * derives them from the record fields.
	 */
	private String imei;
	private String name;
	private String alarmDescription;

	public String getAlarmCode() {
		return AlarmCode;
	}

	public void setAlarmCode(String AlarmCode) {
		this.AlarmCode = AlarmCode;
	}

	public String getAlarmTime() {
		return AlarmTime;
	}

	public void setAlarmTime(String AlarmTime) {
		this.AlarmTime = AlarmTime;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String Lat) {
		this.Lat = Lat;
	}

	public String getLng() {
		return Lng;
	}

	public void setLng(String Lng) {
		this.Lng = Lng;
	}

	public String getGpsAddress() {
		return GpsAddress;
	}

	public void setGpsAddress(String GpsAddress) {
		this.GpsAddress = GpsAddress;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlarmDescription() {
		return alarmDescription;
	}

	public void setAlarmDescription(String alarmDescription) {
		this.alarmDescription = alarmDescription;
	}

}
