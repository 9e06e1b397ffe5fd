/*
 * Asks for a group name and sends an AddGroup request through the inherited socket packet. The
 * reply is posted from iSocketResponse to mHandler. On an "OK" result it broadcasts a success
 * alert, asks the listener to refresh, and closes; otherwise it broadcasts a failure alert and
 * stays open.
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
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.CheckMethodUtil;

/**
 * 添加分组dialog
 * 
 */
public class AddGroupDialog extends BaseDialog {

	private ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener;

	private EditText nameET;
	private Button okBtn;
	private Button cancelBtn;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(okBtn)) {
				mLoadingDialog.show();
				// There is no local check, so an empty trimmed name is sent as is and left to the
				// server to judge.
				mSocketPacket.pack(ConsoleRequest.addGroup(nameET.getText()
						.toString().trim()));
				sendSocketData(mSocketPacket);
			} else if (v.equals(cancelBtn)) {
				mDialog.dismiss();
			}
		}
	};

	public AddGroupDialog(Context context) {
		super(context);

	}

	@Override
	public void initView() {
		setLoadView(R.layout.add_group_dialog);

		nameET = (EditText) findViewById(R.id.add_group_dialog_name);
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
				// Only replies the check accepts for AddGroup are handled, and only those dismiss
				// the loading dialog.
				if (CheckMethodUtil.getResultForMethod("AddGroup", data)) {
					mLoadingDialog.dismiss();
					JsonObject jsonObject = jsonparer.parse(data)
							.getAsJsonObject();
					// The title string is used for both outcomes; only the second getIntent
					// argument differs, 1 here and 0 in the else branch.
					if (jsonObject.get("AddGroup") != null
							&& jsonObject.get("AddGroup").getAsString().trim()
									.equals("OK")) {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(
								R.string.add_group_dialog_title, 1));
						refreshData();
						mDialog.dismiss();
					} else {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(
								R.string.add_group_dialog_title, 0));
					}

				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};

	private AlertIntentUtils mAlertIntentUtils = new AlertIntentUtils(mContext);

	public void setRefreshDataChangeListener(
			ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
		this.mRefreshDataChangeListener = mRefreshDataChangeListener;
	}

	/**
	 * Runs after a successful add so the owning screen can reload. Does nothing if no listener was
	 * set.
	 */
	public void refreshData() {
		if (mRefreshDataChangeListener != null) {
			mRefreshDataChangeListener.refreshData();
		}
	}
}
