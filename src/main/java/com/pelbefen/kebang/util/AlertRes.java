/*
 * Pairs an alert type string with a resource ID; both are fixed at construction, with no setters.
 */
package com.pelbefen.kebang.util;

public class AlertRes {

	private String alertType;
	private int alertResId;

	public AlertRes(String alertType, int alertResId) {
		this.alertType = alertType;
		this.alertResId = alertResId;
	}

	public String getAlertType() {
		return alertType;
	}

	public int getAlertResId() {
		return alertResId;
	}
}
