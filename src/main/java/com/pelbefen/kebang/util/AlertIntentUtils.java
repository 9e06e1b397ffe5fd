/*
 * Builds Intents that carry a user-facing alert message in the extra alertMsg, always with the
 * same action string. The message comes from a given text, a string resource, or an alert type
 * looked up in alertResList. The resource and type forms can add a localized success or failure
 * suffix chosen by alertStatus. The constructor fills alertResList, which maps ERROR_01 to a
 * network error string.
 */
package com.pelbefen.kebang.util;

import android.content.Context;
import android.content.Intent;

import com.pelbefen.kebang.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AlertIntentUtils {

	public final static String ERROR_01 = "error_01";

	private Context mContext;
	public AlertIntentUtils(Context mContext) {
		this.mContext = mContext;
		pullAlertResList();
	}

	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor calls pullAlertResList, even though it is declared below.
	 */
	private ArrayList<AlertRes> alertResList = new ArrayList<AlertRes>();
	
	public Intent getIntent(String alertMsg){
		Intent intent = new Intent();
		intent.putExtra("alertMsg", alertMsg);
		intent.setAction("com.example.kebang.alertmsg");
		return intent;
	}
	
	public Intent getIntent(int resId, int alertStatus) {
		Intent intent = new Intent();
		intent.putExtra("alertMsg", searchAlertMsg(resId, alertStatus));
		intent.setAction("com.example.kebang.alertmsg");
		return intent;
	}
	
	/**
	 * Nothing is caught here: a resId with no string resource makes getString throw
	 * Resources.NotFoundException to the caller.
	 */
	public Intent getIntent(int resId) {
		Intent intent = new Intent();
		intent.putExtra("alertMsg", mContext.getResources().getString(resId));
		intent.setAction("com.example.kebang.alertmsg");
		return intent;
	}

	public Intent getIntent(String alertType, int alertStatus) {
		Intent intent = new Intent();
		intent.putExtra("alertMsg", searchAlertMsg(alertType, alertStatus));
		intent.setAction("com.example.kebang.alertmsg");
		return intent;
	}
	
	/**
	 * alertStatus 0 adds the comm_fail text, 1 adds comm_ok, and any other value adds nothing. An
	 * unknown alertType gives resource id 0, so getString throws and the exception is caught. For
	 * example, getIntent("x", 1) carries only the comm_ok text.
	 */
	private String searchAlertMsg(String alertType, int alertStatus) {
		String alertStatusDescribe = "";
		if (alertStatus == 0) {
			alertStatusDescribe = mContext.getResources().getString(
					R.string.comm_fail);
		} else if (alertStatus == 1) {
			alertStatusDescribe = mContext.getResources().getString(
					R.string.comm_ok);
		}
		String alertMsg = "";
		try {
			alertMsg = mContext.getResources().getString(
					searchAlertResId(alertType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alertMsg + alertStatusDescribe;
	}
	

	private String searchAlertMsg(int alertResId, int alertStatus) {
		String alertStatusDescribe = "";
		if (alertStatus == 0) {
			alertStatusDescribe = mContext.getResources().getString(
					R.string.comm_fail);
		} else if (alertStatus == 1) {
			alertStatusDescribe = mContext.getResources().getString(
					R.string.comm_ok);
		}
		String alertMsg = "";
		try {
			alertMsg = mContext.getResources().getString(alertResId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alertMsg + alertStatusDescribe;
	}

	/**
	 * Returns 0 when no entry has this type. Android never assigns 0 as a resource id, so an
	 * unknown type ends in the catch of the caller.
	 */
	private int searchAlertResId(String alertType) {
		Iterator<AlertRes> iterator = alertResList.iterator();
		int alertResId = 0;
		while (iterator.hasNext()) {
			AlertRes vo = iterator.next();
			if (vo.getAlertType().equals(alertType)) {
				alertResId = vo.getAlertResId();
				break;
			}
		}
		return alertResId;
	}

	private void pullAlertResList() {
		alertResList.add(new AlertRes(ERROR_01,
				R.string.comm_net_error_01));
	}

}
