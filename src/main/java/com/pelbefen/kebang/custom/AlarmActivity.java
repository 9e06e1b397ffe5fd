/*
 * Full-screen alarm prompt built from the alarmJson extra, playing the bj sound from the moment
 * data is initialised. Both buttons stop the sound, read AlarmCode and IMEI from the JSON, look up
 * the matching alarm-code record, then close the screen. hulueBtn also opens GpsDetailActivity for
 * the device and notifies the refresh listener. chuliBtn instead records the alarm in
 * AlarmCodeUtil.alarmIsHuLue, replacing earlier entries for the same IMEI.
 */
package com.pelbefen.kebang.custom;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.util.ConsoleChildVOUtil;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import java.util.ArrayList;

public class AlarmActivity extends BaseActivity {

	private String alarmJson;

	private Button hulueBtn;
	private Button chuliBtn;

	private MediaPlayer mMediaPlayer;

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Any exception from parsing or lookup is caught below and printed.
				if (v.equals(hulueBtn)) {
					mMediaPlayer.stop();

					JsonParser jsonparer = new JsonParser();
					JsonObject jsonObject = jsonparer.parse(alarmJson)
							.getAsJsonObject();
					String alarmCode = jsonObject.get("AlarmCode")
							.getAsString();
					String imei = jsonObject.get("IMEI").getAsString();

					AlarmCodeVO mAlarmCodeVO = AlarmCodeUtil
							.searchAlarmCode(alarmCode);
					ConsoleChildVO mConsoleChildVO = ConsoleChildVOUtil
							.searchConsoleChildByImei(imei);

					Intent intent = new Intent(mContext,
							GpsDetailActivity.class);
					intent.putExtra("gpsvo", mConsoleChildVO);
					intent.putExtra("alarmCodeVO", mAlarmCodeVO);

					mContext.startActivity(intent);

					// mRefreshDataChangeListener is not declared here and may be null, so the call
					// is guarded.
					if (mRefreshDataChangeListener != null) {
						mRefreshDataChangeListener.refreshData(
								mConsoleChildVO, mAlarmCodeVO, true);
					}
					finish();
				} else if (v.equals(chuliBtn)) {

					mMediaPlayer.stop();

					JsonParser jsonparer = new JsonParser();
					JsonObject jsonObject = jsonparer.parse(alarmJson)
							.getAsJsonObject();
					String alarmCode = jsonObject.get("AlarmCode")
							.getAsString();
					String imei = jsonObject.get("IMEI").getAsString();

					AlarmCodeVO mAlarmCodeVO = AlarmCodeUtil
							.searchAlarmCode(alarmCode);
					mAlarmCodeVO.setImei(imei);

					// Matches are collected first and removed afterwards, because removing inside
					// the for-each would throw ConcurrentModificationException. The list then
					// holds at most one entry for this IMEI from this path.
					ArrayList<AlarmCodeVO> delList = new ArrayList<AlarmCodeVO>();
					if (AlarmCodeUtil.alarmIsHuLue.size() > 0) {
						for (AlarmCodeVO mVo : AlarmCodeUtil.alarmIsHuLue) {
							if (mVo.getImei().equals(imei)) {
								delList.add(mVo);
							}
						}
					}

					AlarmCodeUtil.alarmIsHuLue.removeAll(delList);

					AlarmCodeUtil.alarmIsHuLue.add(mAlarmCodeVO);

					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Back does nothing, so the screen can only be left through the two buttons.
	 */
	public void onBackPressed() {

	}

	@Override
	public void initView() {

		// Read before the layout is set; both button handlers parse this string on every click.
		alarmJson = getIntent().getStringExtra("alarmJson");

		setLoadView(R.layout.alarm_dialog);
		showTopBox(false);
		changeBaseBg(R.drawable.alarm_dialog_bg);

		hulueBtn = (Button) findViewById(R.id.alarm_dialog_hulue);
		chuliBtn = (Button) findViewById(R.id.alarm_dialog_chuli);

	}

	@Override
	public void initData() {
		mMediaPlayer = MediaPlayer.create(mContext, R.raw.bj);
		mMediaPlayer.start();
	}

	@Override
	public void initEvents() {
		hulueBtn.setOnClickListener(mClickListener);
		chuliBtn.setOnClickListener(mClickListener);
	}

	@Override
	protected void onDestroy() {
		// Stopped by either button; released with the screen.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void iSocketResponse(String responseStr) {

	}

	@Override
	public void onClickTopLeftBtn() {

	}

	@Override
	public void onClickTopRightBtn() {

	}

}
