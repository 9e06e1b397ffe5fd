/*
 * Sends the ReportHistory query through the shared form and, instead of a chart, shows the
 * returned records in a list. Each row's adapter also receives the device vo.
 */
package com.pelbefen.kebang.activity.tj;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.adapter.LsjlListAdapter;
import com.pelbefen.kebang.requset.GpsTjRequest;
import com.pelbefen.kebang.vo.ReportHistory;

import java.util.ArrayList;

/**
 * 统计中的历史报警记录：列表，点一条在地图上显示（LsjlGpsDetailActivity）
 */
public class LsjlActivity extends BaseTjActivity {

	public LsjlActivity() {
		super("ReportHistory", R.string.gpstj_lsjl, R.string.gpstj_lsjl_zw);
	}

	@Override
	public String request(String from, String to) {
		return GpsTjRequest.reportHistory(vo.getIMEI(), from, to);
	}

	@Override
	public void showResult(JsonArray list) {
		setLoadView(R.layout.gps_tj_lsjl_list_activity, R.string.gpstj_lsjl);
		// Gson maps each array element to a ReportHistory by field name. The list is non-empty,
		// because the base class only calls showResult for a non-empty array.
		ArrayList<ReportHistory> historyList = mGson.fromJson(list,
				new TypeToken<ArrayList<ReportHistory>>() {
				}.getType());
		((ListView) findViewById(R.id.gps_tj_lsjl_list_activity_listview))
				.setAdapter(new LsjlListAdapter(mContext, historyList, vo));
	}
}
