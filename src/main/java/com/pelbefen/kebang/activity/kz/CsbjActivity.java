/*
 * Lets the user pick a speed threshold from a fixed spinner and send it to the GPS device named by
 * the "gpsvo" extra. initView reads the extra and finds the views, initData fills the spinner, and
 * initEvents wires the submit button. A click packs a speed request from the device IMEI and the
 * chosen key and sends it. iSocketResponse turns a matching reply into a success or failure alert
 * broadcast.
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
 * GPS控制界面中的 超速报警页面
 * 
 */
public class CsbjActivity extends BaseActivity {
	/**
	 * Device record passed in by the caller; only its IMEI is used here, when building the
	 * request.
	 */
	private ConsoleChildVO vo;

	private Button submitBTN;

	private Spinner mSpinner;
	private ArrayAdapter<SpinnerItem> adapter;
	/**
	 * Spinner choices; each item uses the same text for key and label, and the key is what gets
	 * sent.
	 */
	private List<SpinnerItem> list = new ArrayList<SpinnerItem>();

	@Override
	public void initView() {
		vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");

		setLoadView(R.layout.gps_kz_csbj_activity,
				R.string.gpskz_csbj);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);

		mSpinner = (Spinner) findViewById(R.id.gps_kz_csbj_activity_spinner);
		submitBTN = (Button) findViewById(R.id.gps_kz_csbj_activity_submiyBTN);
	}

	@Override
	public void initData() {
		// Values are three-digit zero-padded strings, so "010" is sent rather than "10".
		list.add(new SpinnerItem("010", "010"));
		list.add(new SpinnerItem("020", "020"));
		list.add(new SpinnerItem("030", "030"));
		list.add(new SpinnerItem("040", "040"));
		list.add(new SpinnerItem("050", "050"));
		list.add(new SpinnerItem("080", "080"));
		list.add(new SpinnerItem("100", "100"));
		list.add(new SpinnerItem("120", "120"));
		list.add(new SpinnerItem("150", "150"));
		list.add(new SpinnerItem("180", "180"));
		list.add(new SpinnerItem("200", "200"));
		list.add(new SpinnerItem("220", "220"));
		list.add(new SpinnerItem("250", "250"));
		list.add(new SpinnerItem("300", "300"));
		adapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.spinner_item, list);
		mSpinner.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		submitBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list filled in initData always has 14 entries, so the spinner always has a
				// selection to cast.
				mSocketPacket.pack(GpsKzRequest.speed(vo.getIMEI(),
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
			// Replies that CheckMethodUtil.getResult does not match to "Spee" are ignored, so
			// replies meant for other requests do not raise alerts here.
			if(CheckMethodUtil.getResult("Spee", responseStr)){
				JsonObject jsonObject = jsonparer.parse(responseStr)
						.getAsJsonObject();
				// Success only when the "Speed" field, trimmed, is exactly "OK"; a missing field
				// or any other value broadcasts the failure alert (flag 0).
				if (jsonObject.get("Speed") != null
						&& jsonObject.get("Speed").getAsString().trim()
								.equals("OK")) {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(
							R.string.gpskz_csbj, 1));
				} else {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(
							R.string.gpskz_csbj, 0));
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
}
