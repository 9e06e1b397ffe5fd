/*
 * Shows the alarm layout with two buttons. chuliBtn broadcasts an alert carrying the comm_chuli
 * string, and hulueBtn dismisses the dialog. It sends no socket requests and does nothing with
 * replies.
 */
package com.pelbefen.kebang.custom;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.util.AlertIntentUtils;

/**
 * 报警dialog
 * 
 */
public class AlarmDialog extends BaseDialog {

	private Button chuliBtn;
	private Button hulueBtn;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Broadcasts the alert but leaves the dialog open; only hulueBtn closes it.
			if (v.equals(chuliBtn)) {
				mContext.sendBroadcast(mAlertIntentUtils
						.getIntent(mContext.getResources().getString(
								R.string.comm_chuli)));
			} else if (v.equals(hulueBtn)) {
				mDialog.dismiss();
			}
		}
	};

	public AlarmDialog(Context context, String json) {
		super(context);
	}
	

	@Override
	public void initView() {
		setLoadView(R.layout.alarm_dialog);
		chuliBtn = (Button) findViewById(R.id.alarm_dialog_chuli);
		hulueBtn = (Button) findViewById(R.id.alarm_dialog_hulue);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvents() {
		chuliBtn.setOnClickListener(mOnClickListener);
		hulueBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	public void iSocketResponse(String responseStr) {

	}

	private AlertIntentUtils mAlertIntentUtils = new AlertIntentUtils(mContext);
}
