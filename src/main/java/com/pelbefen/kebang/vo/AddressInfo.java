/*
 * Holds an IMEI with a coordinate pair and a detail text; only the detail can change after
 * construction, and the coordinates stay strings as given.
 */
package com.pelbefen.kebang.vo;

public class AddressInfo {

	private String imei;
	private String lat;
	private String lng;
	private String detail;

	public AddressInfo(String imei, String lat, String lng, String detail) {
		this.imei = imei;
		this.lat = lat;
		this.lng = lng;
		this.detail = detail;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
