/*
 * Configures the shared statistics screen for the ReportMileage query with the default bar chart;
 * only request and the strings differ from the other pages.
 */
package com.pelbefen.kebang.activity.tj;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.GpsTjRequest;

/**
 * 统计中的里程统计：每小时里程（公里）
 */
public class LctjActivity extends BaseTjActivity {

	public LctjActivity() {
		super("ReportMileage", R.string.gpstj_lctj, R.string.gpstj_lctj_zwlctj,
				R.string.gpstj_lctj_lcqx, R.string.gpstj_lctj_gl);
	}

	@Override
	public String request(String from, String to) {
		return GpsTjRequest.reportMileage(vo.getIMEI(), from, to);
	}
}
