/*
 * Lets the user pick a time-zone offset and send it to the GPS device named by the "gpsvo" extra.
 * initView reads the extra and finds the spinner and the submit button, initData fills the spinner
 * with 49 offsets, and initEvents wires the submit button. A click sends a terminalTime request
 * built from the device IMEI and the selected offset key. iSocketResponse checks a reply tagged
 * "GPST" and broadcasts a success or failure alert named by gpskz_szsq.
 */
package com.pelbefen.kebang.activity.kz;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS控制界面中的 终端时区页面
 * 
 */
public class SzsqActivity extends BaseActivity {
	/**
	 * Device record from the caller; its IMEI goes into the terminalTime request.
	 */
	private ConsoleChildVO vo;

	private Button submitBTN;

	private Spinner mSpinner;
	private ArrayAdapter<SpinnerItem> adapter;
	private List<SpinnerItem> list = new ArrayList<SpinnerItem>();

	@Override
	public void initView() {
		vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");

		// The spinner and button ids used below must exist in this layout, or findViewById returns
		// null.
		setLoadView(R.layout.gps_kz_scsj_activity,
				R.string.gpskz_szsq);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);

		mSpinner = (Spinner) findViewById(R.id.gps_kz_zjdw_activity_spinner);
		submitBTN = (Button) findViewById(R.id.gps_kz_zjdw_activity_submiyBTN);
	}

	@Override
	public void initData() {
		// Offsets run from -12 to +12 in half steps, 49 entries, with key equal to label; zero is
		// written "+0", and positive values keep the "+" sign in the text sent.
		list.add(new SpinnerItem("-12",  "-12"));
		list.add(new SpinnerItem("-11.5","-11.5"));
		list.add(new SpinnerItem("-11",  "-11"));
		list.add(new SpinnerItem("-10.5","-10.5"));
		list.add(new SpinnerItem("-10",  "-10"));
		list.add(new SpinnerItem("-9.5", "-9.5"));
		list.add(new SpinnerItem("-9",   "-9"));
		list.add(new SpinnerItem("-8.5", "-8.5"));
		list.add(new SpinnerItem("-8",   "-8"));
		list.add(new SpinnerItem("-7.5", "-7.5"));
		list.add(new SpinnerItem("-7",   "-7"));
		list.add(new SpinnerItem("-6.5", "-6.5"));
		list.add(new SpinnerItem("-6",   "-6"));
		list.add(new SpinnerItem("-5.5", "-5.5"));
		list.add(new SpinnerItem("-5",   "-5"));
		list.add(new SpinnerItem("-4.5", "-4.5"));
		list.add(new SpinnerItem("-4",   "-4"));
		list.add(new SpinnerItem("-3.5", "-3.5"));
		list.add(new SpinnerItem("-3",   "-3"));
		list.add(new SpinnerItem("-2.5", "-2.5"));
		list.add(new SpinnerItem("-2",   "-2"));
		list.add(new SpinnerItem("-1.5", "-1.5"));
		list.add(new SpinnerItem("-1",   "-1"));
		list.add(new SpinnerItem("-0.5", "-0.5"));
		list.add(new SpinnerItem("+0",   "+0"));
		list.add(new SpinnerItem("+0.5", "+0.5"));
		list.add(new SpinnerItem("+1",   "+1"));
		list.add(new SpinnerItem("+1.5", "+1.5"));
		list.add(new SpinnerItem("+2",   "+2"));
		list.add(new SpinnerItem("+2.5", "+2.5"));
		list.add(new SpinnerItem("+3",   "+3"));
		list.add(new SpinnerItem("+3.5", "+3.5"));
		list.add(new SpinnerItem("+4",   "+4"));
		list.add(new SpinnerItem("+4.5", "+4.5"));
		list.add(new SpinnerItem("+5",   "+5"));
		list.add(new SpinnerItem("+5.5", "+5.5"));
		list.add(new SpinnerItem("+6",   "+6"));
		list.add(new SpinnerItem("+6.5", "+6.5"));
		list.add(new SpinnerItem("+7",   "+7"));
		list.add(new SpinnerItem("+7.5", "+7.5"));
		list.add(new SpinnerItem("+8",   "+8"));
		list.add(new SpinnerItem("+8.5", "+8.5"));
		list.add(new SpinnerItem("+9",   "+9"));
		list.add(new SpinnerItem("+9.5", "+9.5"));
		list.add(new SpinnerItem("+10",  "+10"));
		list.add(new SpinnerItem("+10.5","+10.5"));
		list.add(new SpinnerItem("+11",  "+11"));
		list.add(new SpinnerItem("+11.5","+11.5"));
		list.add(new SpinnerItem("+12",  "+12"));
		adapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.spinner_item, list);
		mSpinner.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		submitBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected item is never null, because initData always fills all 49 entries,
				// so the cast and getKey() always have a value.
				mSocketPacket.pack(GpsKzRequest.terminalTime(vo.getIMEI(),
						((SpinnerItem) mSpinner.getSelectedItem()).getKey()));
				sendSocketDataForISocketResponse(mSocketPacket);
			}
		});
	}

	@Override
	public void onClickTopLeftBtn() {
		finish();
	}

	@Override
	public void onClickTopRightBtn() {
	}

	@Override
	public void iSocketResponse(String responseStr) {
		try {
			// Only replies that CheckMethodUtil.getResult matches to "GPST" are handled; any other
			// reply is dropped without an alert.
			if(CheckMethodUtil.getResult("GPST", responseStr)){
				JsonObject jsonObject = jsonparer.parse(responseStr)
						.getAsJsonObject();
				// Success needs the "GPSTime" field to equal "OK" after trimming; a missing field
				// or any other text sends the failure alert (flag 0).
				if (jsonObject.get("GPSTime") != null
						&& jsonObject.get("GPSTime").getAsString().trim()
								.equals("OK")) {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(
							R.string.gpskz_szsq, 1));
				} else {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(
							R.string.gpskz_szsq, 0));
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			mContext.sendBroadcast(mAlertIntentUtils.getIntent(
					R.string.gpskz_szsq, 0));
		}
	}
}
