/*
 * Creates a sub-account from a name and password typed by the user, tied to the current user from
 * Cache. OK sends an AddSubAccount request through the inherited socket packet. The reply reaches
 * mHandler by way of iSocketResponse. An "OK" result broadcasts success, refreshes the listener's
 * screen, and closes the dialog; any other result broadcasts a failure and leaves it open.
 */
package com.pelbefen.kebang.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ZzhglActivity;
import com.pelbefen.kebang.requset.SubAccountRequest;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.CheckMethodUtil;

/**
 * 添加子账号dialog
 * 
 */
public class AddSubAccountDialog extends BaseDialog {

	private ZzhglActivity.RefreshDataChangeListener mRefreshDataChangeListener;

	private EditText nameET;
	private EditText pwdET;
	private Button okBtn;
	private Button cancelBtn;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(okBtn)) {
				mLoadingDialog.show();
				// Name and password are trimmed but not checked before sending. Cache.getUserID()
				// supplies the parent account id.
				mSocketPacket.pack(SubAccountRequest.addSubAccount(
						nameET.getText().toString().trim(), pwdET.getText()
								.toString().trim(), Cache.getUserID()));
				sendSocketData(mSocketPacket);
			} else if (v.equals(cancelBtn)) {
				mDialog.dismiss();
			}
		}
	};

	public AddSubAccountDialog(Context context) {
		super(context);

	}

	@Override
	public void initView() {
		setLoadView(R.layout.add_subaccount_dialog);

		nameET = (EditText) findViewById(R.id.add_subaccount_dialog_nameTV);
		pwdET = (EditText) findViewById(R.id.add_subaccount_dialog_pwdTV);
		okBtn = (Button) findViewById(R.id.add_group_dialog_okbtn);
		cancelBtn = (Button) findViewById(R.id.add_group_dialog_cancelbtn);

	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvents() {
		okBtn.setOnClickListener(mOnClickListener);
		cancelBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	public void iSocketResponse(String responseStr) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("data", responseStr);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String data = msg.getData().getString("data");
				// Replies not accepted as AddSubAccount results are dropped, and the loading
				// dialog stays visible.
				if (CheckMethodUtil.getResultForMethod("AddSubAccount", data)) {
					mLoadingDialog.dismiss();
					JsonObject jsonObject = jsonparer.parse(data)
							.getAsJsonObject();
					// The trimmed AddSubAccount field must equal "OK" for the success path. A
					// missing field goes to the failure alert.
					if (jsonObject.get("AddSubAccount") != null
							&& jsonObject.get("AddSubAccount").getAsString()
									.trim().equals("OK")) {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(
								R.string.add_subaccount_dialog_title, 1));
						refreshData();
						mDialog.dismiss();
					} else {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(
								R.string.add_subaccount_dialog_title, 0));
					}

				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};

	private AlertIntentUtils mAlertIntentUtils = new AlertIntentUtils(mContext);

	public void setRefreshDataChangeListener(
			ZzhglActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
		this.mRefreshDataChangeListener = mRefreshDataChangeListener;
	}

	/**
	 * The listener is typed to ZzhglActivity and may be null, in which case nothing reloads.
	 */
	public void refreshData() {
		if (mRefreshDataChangeListener != null) {
			mRefreshDataChangeListener.refreshData();
		}
	}
}
