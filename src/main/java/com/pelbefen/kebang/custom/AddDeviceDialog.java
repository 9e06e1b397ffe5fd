/*
 * Collects a new device's IMEI, name, type, group, phone and email, checks them locally, and sends
 * an AddIMEI request through the socket packet inherited from BaseDialog. initView binds the
 * widgets, initData fills the two spinners, and initEvents wires the buttons. Clicking OK runs
 * preValidateRegister and, only if it passes, shows the loading dialog and sends the packet. The
 * reply comes in through iSocketResponse and is posted to mHandler. On an OK result the dialog
 * broadcasts a success alert, asks the listener to refresh, and closes.
 */
package com.pelbefen.kebang.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.ConsoleGroupVO;
import com.pelbefen.kebang.vo.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备dialog
 * 
 */
public class AddDeviceDialog extends BaseDialog {

	/**
	 * Set by the owner through setRefreshDataChangeListener and may stay null, in which case a
	 * successful add refreshes nothing.
	 */
	private ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener;

	private EditText imeiET;
	private EditText sbmcET;
	private EditText telET;
	private EditText emailET;
	private Button okBtn;
	private Button cancelBtn;
	private Spinner typeSpinner;
	private Spinner groupSpinner;

	private List<SpinnerItem> typeList = new ArrayList<SpinnerItem>();
	private List<SpinnerItem> groupList = new ArrayList<SpinnerItem>();

	private ArrayAdapter<SpinnerItem> typeAdapter;
	private ArrayAdapter<SpinnerItem> groupAdapter;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(okBtn)) {
				String imei = imeiET.getText().toString().trim();
				String name = sbmcET.getText().toString().trim();
				// The type spinner holds three fixed items once initData has run, so its key here
				// is "0", "1" or "2".
				String type = ((SpinnerItem) typeSpinner.getSelectedItem())
						.getKey();
				// No group to pick (no group list yet) leaves it null, which the checks refuse.
				String group = groupSpinner.getSelectedItem() == null ? null
						: ((SpinnerItem) groupSpinner.getSelectedItem()).getKey();
				String tel = telET.getText().toString().trim();
				String email = emailET.getText().toString().trim();

				// Nothing is sent unless every check passes.
				if (preValidateRegister(imei, name, type, group, tel, email)) {
					mLoadingDialog.show();
					mSocketPacket.pack(ConsoleRequest.addIMEI(imei, name, type,
							group, tel, email));
					sendSocketData(mSocketPacket);
				}
			} else if (v.equals(cancelBtn)) {
				mDialog.dismiss();
			}
		}
	};

	public AddDeviceDialog(Context context) {
		super(context);

	}

	@Override
	public void initView() {
		setLoadView(R.layout.add_device_dialog);

		imeiET = (EditText) findViewById(R.id.add_device_dialog_imei);
		sbmcET = (EditText) findViewById(R.id.add_device_dialog_sbmc);
		typeSpinner = (Spinner) findViewById(R.id.add_device_dialog_sblx);
		groupSpinner = (Spinner) findViewById(R.id.add_device_dialog_zbbm);
		telET = (EditText) findViewById(R.id.add_device_dialog_tel);
		emailET = (EditText) findViewById(R.id.add_device_dialog_email);
		okBtn = (Button) findViewById(R.id.add_device_dialog_okbtn);
		cancelBtn = (Button) findViewById(R.id.add_device_dialog_cancelbtn);

	}

	@Override
	public void initData() {
		typeList.add(new SpinnerItem("0", mContext.getResources().getString(
				R.string.adddevice_type_0)));
		typeList.add(new SpinnerItem("1", mContext.getResources().getString(
				R.string.adddevice_type_1)));
		typeList.add(new SpinnerItem("2", mContext.getResources().getString(
				R.string.adddevice_type_2)));
		typeAdapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.spinner_item, typeList);
		typeSpinner.setAdapter(typeAdapter);

		// The group list is a static field of ConsoleActivity. If it is null or empty, the group
		// spinner stays empty and the group read on OK is null.
		if (ConsoleActivity.mGroupList != null
				&& ConsoleActivity.mGroupList.size() > 0) {
			for (ConsoleGroupVO vo : ConsoleActivity.mGroupList) {
				// The "alldevice" entry keeps its id but is shown as a prompt to pick a group.
				// preValidateRegister refuses that id, so the user must choose a real group.
				if (vo.getGroupID().equals("alldevice")) {
					String alldeviceName = "";
					// The prompt text depends on whether the comm_language resource equals the
					// simplified Chinese label. Any other value gets the English text.
					if (mContext.getResources().getString(R.string.comm_language)
							.equals("中文简体")) {
						alldeviceName = "选择分组";
					} else {
						alldeviceName = "Select Group";
					}
					groupList.add(new SpinnerItem(vo.getGroupID(),
							alldeviceName));
				} else {
					groupList.add(new SpinnerItem(vo.getGroupID(), vo
							.getGroupName()));
				}
			}
		}
		groupAdapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.spinner_item, groupList);
		groupSpinner.setAdapter(groupAdapter);
	}

	@Override
	public void initEvents() {
		okBtn.setOnClickListener(mOnClickListener);
		cancelBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	public void iSocketResponse(String responseStr) {
		// Wraps the reply in a Message under the key "data" and hands it to mHandler, so handling
		// runs on mHandler's looper rather than on the caller's thread.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("data", responseStr);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that builds this
	 * dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String data = msg.getData().getString("data");
				// Replies the check does not accept for AddIMEI are ignored and leave the loading
				// dialog showing.
				if (CheckMethodUtil.getResultForMethod("AddIMEI", data)) {
					mLoadingDialog.dismiss();
					JsonObject jsonObject = jsonparer.parse(data)
							.getAsJsonObject();
					// Success requires the trimmed AddIMEI field to be exactly "OK". Any other
					// value, or a missing field, takes the error branch and keeps the dialog open,
					// showing the server's MSG text when present.
					if (jsonObject.get("AddIMEI") != null
							&& jsonObject.get("AddIMEI").getAsString().trim()
									.equals("OK")) {
						mContext.sendBroadcast(mAlertIntentUtils
								.getIntent(R.string.add_device_dialog_title, 1));
						refreshData();
						mDialog.dismiss();
					} else {
						String alertMsg = mContext.getResources().getString(
								R.string.add_device_dialog_fali);
						if (jsonObject.get("MSG") != null
								&& jsonObject.get("MSG").getAsString() != null) {
							alertMsg = jsonObject.get("MSG").getAsString();
						}
						mContext.sendBroadcast(mAlertIntentUtils
								.getIntent(alertMsg));
					}

				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};

	private AlertIntentUtils mAlertIntentUtils = new AlertIntentUtils(mContext);

	// 添加设备预验证
	private boolean preValidateRegister(String imei, String name, String type,
			String group, String tel, String email) {
		// Checks run in a fixed order, and the first failing field broadcasts its alert and
		// returns false. For example, an empty IMEI with an empty name yields only the IMEI alert.
		// True is returned only when every field is non-empty and the group is not "alldevice".
		boolean result = false;
		if (null == imei || imei.equals("")) {
			mContext.sendBroadcast(mAlertIntentUtils
					.getIntent(R.string.add_device_dialog_imei_null));
		} else if (null == name || name.equals("")) {
			mContext.sendBroadcast(mAlertIntentUtils
					.getIntent(R.string.add_device_dialog_sbmc_null));
		} else if (null == type || type.equals("")) {
			mContext.sendBroadcast(mAlertIntentUtils
					.getIntent(R.string.add_device_dialog_sblx_null));
		} else if (null == group || group.equals("")) {
			mContext.sendBroadcast(mAlertIntentUtils
					.getIntent(R.string.add_device_dialog_zbbm_null));

		} else if (null != group && group.equals("alldevice")) {
			mContext.sendBroadcast(mAlertIntentUtils
					.getIntent(R.string.add_device_dialog_alert_add_group));
		} else if (null == tel || tel.equals("")) {
			mContext.sendBroadcast(mAlertIntentUtils
					.getIntent(R.string.add_device_dialog_tel_null, 0));
		} else if (null == email || email.equals("")) {
			mContext.sendBroadcast(mAlertIntentUtils
					.getIntent(R.string.add_device_dialog_email_null, 0));
		} else {
			result = true;
		}
		return result;
	}

	public void setRefreshDataChangeListener(
			ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
		this.mRefreshDataChangeListener = mRefreshDataChangeListener;
	}

	/**
	 * Called after a successful add so the owning screen can reload. Does nothing without a
	 * listener.
	 */
	public void refreshData() {
		if (mRefreshDataChangeListener != null) {
			mRefreshDataChangeListener.refreshData();
		}
	}
}
