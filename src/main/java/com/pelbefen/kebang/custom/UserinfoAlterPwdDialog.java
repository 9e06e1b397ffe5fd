/*
 * Changes the login password from three fields: current, new and confirmation. OK sends a
 * changePassword request only when new and confirmation match after trimming and neither new nor
 * current is empty; otherwise it broadcasts an empty-field alert or a string-resource message. A
 * reply of "OK" broadcasts success, stores the new password when "remname_pwd" is "1", and closes
 * the dialog.
 */
package com.pelbefen.kebang.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.LoginRequest;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;
import com.pelbefen.kebang.vo.ChangePassword;

public class UserinfoAlterPwdDialog extends BaseDialog {
	private Button cancelBtn;
	private Button okBtn;
	private EditText dqmmET;
	private EditText xmmET;
	private EditText cfmmET;

	private AlertIntentUtils mAlertIntentUtils;

	public UserinfoAlterPwdDialog(Context context) {
		super(context);
		this.mContext = context;
		mAlertIntentUtils = new AlertIntentUtils(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate already sets mDialog, creates mLoadingDialog and runs the three init
		// steps, which then run once more below.
		super.onCreate(savedInstanceState);
		mDialog = this;
		initView();
		initData();
		initEvents();
	}

	@Override
	public void initView() {
		this.setContentView(R.layout.userinfo_alterpwd_dialog);
		dqmmET = (EditText) findViewById(R.id.userinfo_alterpwd_dialog_dqmm);
		xmmET = (EditText) findViewById(R.id.userinfo_alterpwd_dialog_xmm);
		cfmmET = (EditText) findViewById(R.id.userinfo_alterpwd_dialog_cfmm);
		cancelBtn = (Button) findViewById(R.id.userinfo_alterpwd_dialog_cancelbtn);
		okBtn = (Button) findViewById(R.id.userinfo_alterpwd_dialog_okbtn);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvents() {
		cancelBtn.setOnClickListener(mOnClickListener);
		okBtn.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(cancelBtn)) {
				mDialog.dismiss();
			} else if (v.equals(okBtn)) {
				// Values are trimmed first, so new "abc", confirmation "abc " and current "x" pass
				// this check.
				if (xmmET.getText().toString().trim().equals(cfmmET.getText().toString().trim())
						&& !xmmET.getText().toString().trim().equals("")
						&& !dqmmET.getText().toString().trim().equals("")) {
					mLoadingDialog.show();
					mSocketPacket.pack(LoginRequest.changePassword(dqmmET.getText().toString().trim(),
							xmmET.getText().toString().trim()));
					sendSocketData(mSocketPacket);
				} else {
					// Any empty field here, including only the confirmation, picks the empty-field
					// alert; two non-empty values that differ get the other message.
					if (xmmET.getText().toString().trim().equals("") || cfmmET.getText().toString().trim().equals("")
							|| dqmmET.getText().toString().trim().equals("")) {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent("不能为空"));
					} else {
						mContext.sendBroadcast(mAlertIntentUtils
								.getIntent(mContext.getString(R.string.userinfo_dialog_msg_01)));
					}

				}
			}
		}
	};

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String data = msg.getData().getString("data");
				// Replies that CheckMethodUtil does not accept for ChangePassword are ignored.
				if (CheckMethodUtil.getResultForMethod("ChangePassword", data)) {
					mLoadingDialog.dismiss();
					// vo
					ChangePassword changePassword = mGson.fromJson(data, ChangePassword.class);

					// A null parse result, a missing field or a non-"OK" value all count as
					// failure and keep the dialog open.
					if (changePassword != null && changePassword.getChangePassword() != null
							&& changePassword.getChangePassword().trim().equals("OK")) {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.toptitle_userinfo,
								1));
						SystemSharedPreferences perfer=new SystemSharedPreferences(mContext);
						// Only a remembered password is kept.
						if (perfer.getParams("remname_pwd").equals("1")) {
							// The value is read from the field when the reply arrives, not when
							// the request was sent.
							perfer.setParams("login_pwd", xmmET.getText().toString().trim());
						}
						mDialog.dismiss();
					} else {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.toptitle_userinfo,
								0));
					}
				}
			} catch (JsonSyntaxException e) {
				// Malformed JSON is only logged, and the dialog stays open.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void iSocketResponse(String responseStr) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("data", responseStr);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

}
