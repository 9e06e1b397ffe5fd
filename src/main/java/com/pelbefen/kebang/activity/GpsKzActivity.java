/*
 * Builds a control screen for one device: each button or switch either opens a sub-screen carrying
 * the device record, or sends a command built from its IMEI over the shared socket. Each command
 * goes through one of two senders, and each sender installs a fresh Handler bound to that
 * command's name. The checkbox handler reads the JSON reply under that name, shows a result alert,
 * and moves the switch to match the device's answer. The checkedNotFail flag is shared between
 * that handler and the checkbox listener, so that a switch moved back after a failed reply does
 * not send the opposite command.
 */
package com.pelbefen.kebang.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.kz.CsbjActivity;
import com.pelbefen.kebang.activity.kz.DzzlActivity;
import com.pelbefen.kebang.activity.kz.QqtxActivity;
import com.pelbefen.kebang.activity.kz.SzsqActivity;
import com.pelbefen.kebang.activity.kz.YwbjActivity;
import com.pelbefen.kebang.activity.kz.ZdlxdwActivity;
import com.pelbefen.kebang.activity.kz.ZjdwActivity;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;

/**
 * GPS监控界面
 */
public class GpsKzActivity extends BaseActivity {

	private TextView zdlxdw, zjdw, qxdw, csbj, ywbj, qxywbj;
	private TextView dzzl, qxdzzl, ycqd, qqtx, szsq, tzbj;
	/**
	 * Switches whose ticked state should follow the device: the listener sends a command when the
	 * user toggles one, and the reply handler moves it again on success or failure.
	 */
	private CheckBox ydzz, bf, sgprs;
	/**
	 * Both fields are replaced on every send, so each holds only the handler for the most recent
	 * command of its kind.
	 */
	private Handler checkBoxControlDataHandler, buttonControlDataHandler;
	/**
	 * Read from the launching intent; its IMEI goes into every command, and the whole object is
	 * forwarded to each sub-screen and back to the info screen.
	 */
	private ConsoleChildVO vo;
	/**
	 * Not used on this screen; it is only passed back when the top-left button returns to the info
	 * screen.
	 */
	private AlarmCodeVO alarmCodeVO;
	
	/**
	 * True means a checkbox change came from the user and must send a command; the Fail branch of
	 * the reply handler sets it false just before it moves a switch back, so that the listener
	 * call this triggers only restores it.
	 */
	private boolean checkedNotFail = true;

	@Override
	public void initView() {
		try {
			// The alarm code is optional here, so any failure reading it is only logged and the
			// field stays null.
			alarmCodeVO = (AlarmCodeVO) getIntent().getSerializableExtra(
					"alarmCodeVO");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		vo = (ConsoleChildVO) this.getIntent().getSerializableExtra("gpsvo");
		// The view lookups below come after setLoadView, which is given the layout holding these
		// ids.
		setLoadView(R.layout.gps_kz_activity, R.string.toptitle_gpskz);

		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);

		zdlxdw = (TextView) this.findViewById(R.id.gps_kz_activity_zdlxdw);
		zjdw = (TextView) this.findViewById(R.id.gps_kz_activity_zjdw);
		qxdw = (TextView) this.findViewById(R.id.gps_kz_activity_qxdw);

		csbj = (TextView) this.findViewById(R.id.gps_kz_activity_csbj);
		ywbj = (TextView) this.findViewById(R.id.gps_kz_activity_ywbj);
		qxywbj = (TextView) this.findViewById(R.id.gps_kz_activity_qxywbj);

		dzzl = (TextView) this.findViewById(R.id.gps_kz_activity_dzzl);
		qxdzzl = (TextView) this.findViewById(R.id.gps_kz_activity_qxdzzl);

		ydzz = (CheckBox) this.findViewById(R.id.gps_kz_activity_ydzz);
		bf = (CheckBox) this.findViewById(R.id.gps_kz_activity_bf);
		sgprs = (CheckBox) this.findViewById(R.id.gps_kz_activity_sgprs);

		ycqd = (TextView) this.findViewById(R.id.gps_kz_activity_ycqd);
		qqtx = (TextView) this.findViewById(R.id.gps_kz_activity_qqtx);
		szsq = (TextView) this.findViewById(R.id.gps_kz_activity_szsq);
		tzbj = (TextView) this.findViewById(R.id.gps_kz_activity_tzbj);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initEvents() {
		zdlxdw.setOnClickListener(mOnClickListener);
		zjdw.setOnClickListener(mOnClickListener);
		qxdw.setOnClickListener(mOnClickListener);
		csbj.setOnClickListener(mOnClickListener);
		ywbj.setOnClickListener(mOnClickListener);
		qxywbj.setOnClickListener(mOnClickListener);
		dzzl.setOnClickListener(mOnClickListener);
		qxdzzl.setOnClickListener(mOnClickListener);

		// The three switches report through the checked-change listener rather than the click
		// listener, so that a programmatic setChecked that changes state also reaches it.
		ydzz.setOnCheckedChangeListener(mOnCheckedChangeListener);
		bf.setOnCheckedChangeListener(mOnCheckedChangeListener);
		sgprs.setOnCheckedChangeListener(mOnCheckedChangeListener);

		ycqd.setOnClickListener(mOnClickListener);
		qqtx.setOnClickListener(mOnClickListener);
		szsq.setOnClickListener(mOnClickListener);
		tzbj.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every branch gets the same device extra; the branches that send a command instead of
			// opening a screen simply do not use the intent.
			Intent intent = new Intent();
			intent.putExtra("gpsvo", vo);
			if (v.equals(zdlxdw)) {
				intent.setClass(mContext, ZdlxdwActivity.class);
				mContext.startActivity(intent);
				return;
			} else if (v.equals(zjdw)) {
				intent.setClass(mContext, ZjdwActivity.class);
				mContext.startActivity(intent);
				return;
			} else if (v.equals(qxdw)) {
				sendSocketCheckBoxControlData("CancelTrack",
						GpsKzRequest.cancelTrack(vo.getIMEI()));
				return;
			} else if (v.equals(csbj)) {
				intent.setClass(mContext, CsbjActivity.class);
				mContext.startActivity(intent);
				return;
			} else if (v.equals(ywbj)) {
				intent.setClass(mContext, YwbjActivity.class);
				mContext.startActivity(intent);
				return;
			} else if (v.equals(qxywbj)) {
				sendSocketCheckBoxControlData("CancelMove",
						GpsKzRequest.cancelMove(vo.getIMEI()));
				return;
			} else if (v.equals(dzzl)) {
				intent.setClass(mContext, DzzlActivity.class);
				mContext.startActivity(intent);
				return;
			} else if (v.equals(qxdzzl)) {
				sendSocketCheckBoxControlData("CancelStockade",
						GpsKzRequest.cancelStockade(vo.getIMEI()));
				return;
			} else if (v.equals(ycqd)) {
				sendSocketCheckBoxControlData("RemoteStart",
						GpsKzRequest.remoteStart(vo.getIMEI()));
				return;
			} else if (v.equals(qqtx)) {
				sendSocketCheckBoxControlData("RequestImage",
						GpsKzRequest.requestImage(vo.getIMEI()));
				return;
			} else if (v.equals(szsq)) {
				intent.setClass(mContext, SzsqActivity.class);
				mContext.startActivity(intent);
				return;
			} else if (v.equals(tzbj)) {
				// This is the only command sent through the button sender, whose handler reports
				// success and never touches a switch.
				sendSocketButtonControlData("StopAlarm",
						GpsKzRequest.stopAlarm(vo.getIMEI()));
				return;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			// isChecked is the switch's new state: ticking sends the "start"/"save" variant,
			// unticking sends the "stop"/"close" one.
			if (isChecked) {
				if (v.equals(ydzz)) {
					// Example: the user unticks ydzz, StopEngine is sent, and the reply is
					// {"StopEngine":"Fail"}; the handler clears the flag and calls
					// setChecked(true), which lands here with the flag false, so RestartEngine is
					// not sent and the flag is set back to true.
					if (checkedNotFail) {
						sendSocketCheckBoxControlData("RestartEngine",
								GpsKzRequest.restartEngine(vo.getIMEI()));
					}else {
						checkedNotFail = true;
					}
				} else if (v.equals(bf)) {
					if (checkedNotFail) {
						sendSocketCheckBoxControlData("StartARM",
								GpsKzRequest.startARM(vo.getIMEI()));
					}else {
						checkedNotFail = true;
					}
				} else if (v.equals(sgprs)) {
					if (checkedNotFail) {
						sendSocketCheckBoxControlData("SaveGPRS",
								GpsKzRequest.saveGPRS(vo.getIMEI()));
					}else {
						checkedNotFail = true;
					}
				}
			}else {
				if (v.equals(ydzz)) {
					if (checkedNotFail) {
						sendSocketCheckBoxControlData("StopEngine",
								GpsKzRequest.stopEngine(vo.getIMEI()));
					}else {
						checkedNotFail = true;
					}
				} else if (v.equals(bf)) {
					if (checkedNotFail) {
						sendSocketCheckBoxControlData("StopARM",
								GpsKzRequest.stopARM(vo.getIMEI()));
					}else {
						checkedNotFail = true;
					}
				} else if (v.equals(sgprs)) {
					if (checkedNotFail) {
						sendSocketCheckBoxControlData("CloseSaveGPRS",
								GpsKzRequest.closeSaveGPRS(vo.getIMEI()));
					}else {
						checkedNotFail = true;
					}
				}
			}
			
		}
	};

	@Override
	public void onClickTopLeftBtn() {
		// The back button starts the info screen afresh with both records, rather than relying on
		// it still being on the back stack.
		Intent intent = new Intent(mContext, GpsInfoActivity.class);
		intent.putExtra("gpsvo", vo);
		intent.putExtra("alarmCodeVO", alarmCodeVO);
		mContext.startActivity(intent);
	}

	@Override
	public void onClickTopRightBtn() {
	}

	@Override
	public void iSocketResponse(String responseStr) {
	}
	
	/**
	 * Packs the command into the shared socket packet and sends it with a handler that reads the
	 * JSON reply keyed by commandType; what.1 carries the reply text under
	 * "TCPSocketHandlerBackFlag", and other message codes are ignored.
	 */
	private void sendSocketCheckBoxControlData(final String commandType,
			String socketPacketStr) {
		// A new handler per call captures this commandType, so the reply is matched against the
		// command just sent.
		checkBoxControlDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String backMsgStr = msg.getData().getString(
							"TCPSocketHandlerBackFlag");
					// A null or empty reply is dropped without any alert or switch change.
					if (backMsgStr != null && !backMsgStr.equals("")) {
						try {
							// Each parsed reply starts from the "user action" state, so a flag
							// left false by an earlier reply cannot swallow the next toggle.
							checkedNotFail = true;
							JsonObject jsonObject = jsonparer.parse(backMsgStr)
									.getAsJsonObject();
							
							if (jsonObject.get(commandType) != null
									&& jsonObject.get(commandType)
											.getAsString().trim().equals("OK")) {
								// On OK the switch is set to the state the user already chose;
								// since that is no change, no listener call follows and nothing is
								// re-sent.
								if (commandType.equals("StopEngine")) {
									ydzz.setChecked(false);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_ydzz_dycg)));
								} else if (commandType.equals("RestartEngine")) {
									ydzz.setChecked(true);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_ydzz_fycg)));
								} else if (commandType.equals("CancelMove")) {
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_qxywbj_cg)));
									
									// After a successful cancel, the list request from
									// ConsoleRequest.gpsList() is packed into the same shared
									// packet and sent with the true flag instead of a handler.
									mSocketPacket.pack(ConsoleRequest.gpsList());
									sendSocketData(mSocketPacket, true);
								} else if (commandType.equals("CancelTrack")) {
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_qxdw_cg)));
								} else if (commandType.equals("CancelStockade")) {
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_dzzl_cg)));
									mSocketPacket.pack(ConsoleRequest.gpsList());
									sendSocketData(mSocketPacket, true);
								} else if (commandType.equals("RequestImage")) {
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_qqtx_cg)));
								} else if (commandType.equals("StartARM")) { 
									bf.setChecked(true);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_bf_bfcg)));
								} else if (commandType.equals("StopARM")) { 
									bf.setChecked(false);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_bf_cfcg)));
								} else if (commandType.equals("SaveGPRS")) {
									sgprs.setChecked(true);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_sgprs_sllcg)));
								} else if (commandType.equals("CloseSaveGPRS")) {
									sgprs.setChecked(false);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_sgprs_gbsllcg)));
								} 
							} else if (jsonObject.get(commandType) != null
									&& jsonObject.get(commandType)
										.getAsString().trim().equals("Fail")) {
								// Reverting a switch here changes its state, which calls the
								// listener; the cleared flag makes that call only reset the flag
								// instead of sending the opposite command.
								checkedNotFail = false;
								if (commandType.equals("StopEngine")) {
									ydzz.setChecked(true);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(R.string.gpskz_ydzz, 0));
								} else if (commandType.equals("RestartEngine")) {
									ydzz.setChecked(false);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(R.string.gpskz_ydzz, 0));
								} else if (commandType.equals("StartARM")) { 
									bf.setChecked(false);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(R.string.gpskz_bf_bf, 0));
								} else if (commandType.equals("StopARM")) { 
									bf.setChecked(true);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(R.string.gpskz_bf_cf, 0));
								} else if (commandType.equals("SaveGPRS")) {
									sgprs.setChecked(false);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(R.string.gpskz_sgprs, 0));
								} else if (commandType.equals("CloseSaveGPRS")) {
									sgprs.setChecked(true);
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(R.string.gpskz_sgprs_gb, 0));
								}
								// A command with no switch, or a switch already in place, calls no
								// listener: the next tick or untick sends as usual.
								checkedNotFail = true;
							} else if (jsonObject.get("RemoteStart1") != null
									&& jsonObject.get("RemoteStart1")
											.getAsString().trim().equals("OK")) {
								// The RemoteStart command is answered under the keys RemoteStart1,
								// RemoteStart2 or RemoteStart3 rather than its own name, and each
								// OK key shows its own alert.
								mContext.sendBroadcast(mAlertIntentUtils
										.getIntent(getResources().getString(
												R.string.gpskz_ycqd_cg)));
							} else if (jsonObject.get("RemoteStart2") != null
									&& jsonObject.get("RemoteStart2")
											.getAsString().trim().equals("OK")) {
								mContext.sendBroadcast(mAlertIntentUtils
										.getIntent(getResources().getString(
												R.string.gpskz_ycxh_cg)));
							} else if (jsonObject.get("RemoteStart3") != null
									&& jsonObject.get("RemoteStart3")
											.getAsString().trim().equals("OK")) {
								mContext.sendBroadcast(mAlertIntentUtils
										.getIntent(getResources().getString(
												R.string.gpskz_yc_wyy)));
							} else if (jsonObject.get("StopEngine2") != null
									&& jsonObject.get("StopEngine2")
											.getAsString().trim().equals("OK")) {
								// StopEngine2 is checked regardless of which command was sent, and
								// its OK answer unticks ydzz just like a StopEngine success.
								ydzz.setChecked(false);
							    mContext.sendBroadcast(mAlertIntentUtils
									  .getIntent(getResources().getString(
											R.string.gpskz_ydzz_dycg2)));
							} else if (jsonObject.get("StopEngine2") != null
								&& jsonObject.get("StopEngine2")
										.getAsString().trim().equals("Fail")) {
								// The same guard as the Fail branch: ydzz is ticked back, and the
								// listener call that follows only resets the flag without sending
								// RestartEngine.
								checkedNotFail = false;
								ydzz.setChecked(true);
								mContext.sendBroadcast(mAlertIntentUtils
										.getIntent(R.string.gpskz_ydzz, 0));
							} else if (jsonObject.get("Image") != null) {
								// The device's image reply carries the image's address under "Image".
								Intent intent = new Intent(mContext, QqtxActivity.class);
								intent.putExtra("imgURL", jsonObject.get("Image").getAsString().trim());
								startActivity(intent);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		};

		// The handler must be assigned before sending, since sendSocketData receives it to deliver
		// the reply.
		mSocketPacket.pack(socketPacketStr);
		sendSocketData(mSocketPacket, checkBoxControlDataHandler);
	}
	
	private void sendSocketButtonControlData(final String commandType,
			String socketPacketStr) {
		// Unlike the checkbox handler, this one acts only on an OK reply and moves no switch, so
		// it neither reads nor changes checkedNotFail.
		buttonControlDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String backMsgStr = msg.getData().getString(
							"TCPSocketHandlerBackFlag");
					// A null or empty reply is dropped, as in the checkbox handler.
					if (backMsgStr != null && !backMsgStr.equals("")) {
						try {
							JsonObject jsonObject = jsonparer.parse(backMsgStr).getAsJsonObject();
							if (jsonObject.get(commandType) != null
									&& jsonObject.get(commandType)
											.getAsString().trim().equals("OK")) {
								// The CancelUpload branch is reached only when this sender is
								// called with that command name.
								if (commandType.equals("CancelUpload")) {
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_qxsc_cg)));
								} else if (commandType.equals("StopAlarm")) {
									mContext.sendBroadcast(mAlertIntentUtils
											.getIntent(getResources().getString(
													R.string.gpskz_tzbj_cg)));
								}
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		};

		// As in the checkbox sender, the shared packet is overwritten with this command before it
		// is sent.
		mSocketPacket.pack(socketPacketStr);
		sendSocketData(mSocketPacket, buttonControlDataHandler);
	}
	
}
