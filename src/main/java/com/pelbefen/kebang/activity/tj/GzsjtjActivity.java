/*
 * Configures the shared statistics screen for the ReportWorkTime query, drawn with the default
 * bars and its own title, empty-data message and unit.
 */
package com.pelbefen.kebang.activity.tj;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.GpsTjRequest;

/**
 * 统计中的工作时间统计：每小时 ACC 开的分钟数
 */
public class GzsjtjActivity extends BaseTjActivity {

	public GzsjtjActivity() {
		super("ReportWorkTime", R.string.gpstj_gzsjtj, R.string.gpstj_gzsjtj_zwgzsjtj,
				R.string.gpstj_gzsjtj_gzsjqx, R.string.gpstj_gzsjtj_fz);
	}

	@Override
	public String request(String from, String to) {
		return GpsTjRequest.reportWorkTime(vo.getIMEI(), from, to);
	}
}
