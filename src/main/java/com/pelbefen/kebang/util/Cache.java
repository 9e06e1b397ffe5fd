/*
 * Keeps process-wide state in static fields: a map from device IMEI to its last reverse-geocoded
 * address, and the logged-in user's ID, password and sub-account flag. getAddtessDetail answers
 * from the map at once, then calls setAddtessDetail. That method starts a GetGpsAddressTask when
 * the IMEI is unknown or its coordinates changed. The task asks the Google geocoding service for
 * addresses and stores the first one, so a later call sees it.
 */
package com.pelbefen.kebang.util;

import android.content.Context;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.net.HttpRequest;
import com.pelbefen.kebang.parser.GetAddtessParser;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;
import com.pelbefen.kebang.vo.AddressInfo;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.GpsAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Cache {

	public static Map<String, AddressInfo> addressInfoList= new HashMap<String, AddressInfo>();
	
	public static class User {
		public static String USER_ID = null;
		public static String USER_PWD = null;
		public static boolean IS_SUB_ACCOUNT = false;
	}

	/**
	 * Returns the address_load text whenever no non-empty detail is cached, as on the first call
	 * for an IMEI. It always runs the refresh check before returning.
	 */
	public static String getAddtessDetail(Context mContext,ConsoleChildVO vo) {
		String detail = "";
		try {
			AddressInfo mAddressInfo = addressInfoList.get(vo.getIMEI());
			if (mAddressInfo != null) {
				detail = mAddressInfo.getDetail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (detail == null || detail.equals("")) {
			detail = mContext.getResources()
					.getString(R.string.address_load);
		}
		setAddtessDetail(mContext,vo);
		return detail;
	}

	public static void setAddtessDetail(Context mContext,ConsoleChildVO vo) {
		AddressInfo tempVO = addressInfoList.get(vo.getIMEI());
		if (tempVO == null) {
			new GetGpsAddressTask(BaseActivity.staticContext, vo).execute();
		}else{
			// A lookup starts only when latitude or longitude differ, by equals, from the values
			// held in the cached entry. Equal coordinates reuse the cached detail without a
			// request.
			if(!(tempVO.getLat().equals(vo.getLat()) && tempVO.getLng().equals(vo.getLng()))){
				new GetGpsAddressTask(mContext, vo).execute();
			}
		}
	}

	
	private static class GetGpsAddressTask extends DataAsyncTaskObj<GpsAddress> {

		private Context mContext;
		private ConsoleChildVO vo;

		public GetGpsAddressTask(Context mContext,ConsoleChildVO vo) {
			super(mContext, false);
			this.mContext = mContext;
			this.vo=vo;
		}

		@Override
		protected void initDataView() {
			
		}

		@Override
		protected void initDataEvent() {

		}

		@Override
		protected GpsAddress getDataList(String... params) throws Exception {
			GpsAddress address = null;
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ vo.getLat()
					+ ","
					+ vo.getLng() + "&sensor=false";
			// The language parameter is added only when the app's comm_language resource reads
			// 中文简体. Otherwise the service's default language applies.
			if (mContext.getResources().getString(R.string.comm_language)
					.equals("中文简体")) {
				url = url + "&language=zh-CN";
			}
			ArrayList<GpsAddress> list = GetAddtessParser
					.getAddtessList(HttpRequest.getResForGet(url, null));
			// Only the first result is kept. A null or empty list yields null, which FillingData
			// ignores.
			if (list != null && list.size() > 0) {
				address = list.get(0);
			}
			return address;
		}

		@Override
		protected void FillingData(GpsAddress obj) throws Exception {
			if (obj != null) {
				try {
					/** 缓存地址信息 */
					AddressInfo tempVO = addressInfoList.get(vo.getIMEI());
					// The first result for an IMEI also stores the coordinates used for the
					// lookup. Later results replace only the detail text, so setAddtessDetail
					// keeps comparing against the coordinates of the first lookup.
					if (tempVO == null) {
						addressInfoList.put(vo.getIMEI(), new AddressInfo(vo.getIMEI(),
									vo.getLat(), vo.getLng(), obj.getFormatted_address()));
					}else{
						addressInfoList.get(vo.getIMEI()).setDetail(obj.getFormatted_address());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	public static String getUserID() {
		try {
			// If the stored value is null, USER_ID stays null and the preferences are read again
			// on the next call.
			if (User.USER_ID == null) {
				try {
					User.USER_ID = new SystemSharedPreferences(
							BaseActivity.staticContext).getParams("login_name");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return User.USER_ID;
	}

	public static String getUserPwd() {
		try {
			if (User.USER_PWD == null) {
				try {
					User.USER_PWD = new SystemSharedPreferences(
							BaseActivity.staticContext).getParams("login_pwd");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return User.USER_PWD;
	}

	/**
	 * After this, the next getUserID or getUserPwd call rereads the stored login values.
	 * IS_SUB_ACCOUNT is only reset here, not reloaded.
	 */
	public static void clearUser() {
		User.USER_ID = null;
		User.USER_PWD = null;
		User.IS_SUB_ACCOUNT = false;
	}

}
