/*
 * Passes BaseTjActivity the ReportOil method name and four string resources, and answers
 * request(from, to) with GpsTjRequest.reportOil for vo's IMEI and those two bounds.
 */
package com.pelbefen.kebang.activity.tj;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.GpsTjRequest;

/**
 * 统计中的油量统计：每小时油量（%）
 */
public class YltjActivity extends BaseTjActivity {

	public YltjActivity() {
		super("ReportOil", R.string.gpstj_yltj, R.string.gpstj_yltj_zwyltj,
				R.string.gpstj_yltj_ylqx, R.string.gpstj_yltj_bfj);
	}

	@Override
	public String request(String from, String to) {
		return GpsTjRequest.reportOil(vo.getIMEI(), from, to);
	}
}
