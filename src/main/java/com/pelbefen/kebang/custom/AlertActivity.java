/*
 * Shows a one-button alert screen: the text from the launching intent's "alertMsg" extra is read
 * in initView, shown in initData, and the OK button closes the screen.
 */
package com.pelbefen.kebang.custom;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;

public class AlertActivity extends BaseActivity {
	private Button okBtn;
	private TextView contentTV;
	private String alertMsg;
	
	@Override
	public void onClickTopLeftBtn() {

	}

	@Override
	public void onClickTopRightBtn() {
	}

	@Override
	public void initView() {
		// This is read here because initData runs later and only shows whatever this field holds.
		alertMsg = getIntent().getStringExtra("alertMsg");
		setLoadView(R.layout.alert_dialog);
		showTopBox(false);
		changeBaseBg(R.drawable.alarm_dialog_bg);
		okBtn = (Button) findViewById(R.id.alert_dialog_ok);
		contentTV = (TextView) findViewById(R.id.alert_dialog_content);
	}

	@Override
	public void initData() {
		contentTV.setText(alertMsg);
	}

	@Override
	public void initEvents() {
		okBtn.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.equals(okBtn)){
				finish();
			}
		}
	};

	@Override
	public void iSocketResponse(String responseStr) {
		
	}

}
