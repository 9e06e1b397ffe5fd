/*
 * Lets the user enter the server address and port by hand and saves them as the remembered
 * connection. When the "ip_port" flag is "1", initData fills the fields from preferences;
 * otherwise it uses built-in defaults. The submit button trims and stores both values, sets the
 * flag, broadcasts a confirmation message and closes the screen.
 */
package com.pelbefen.kebang.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;

public class SetipActivity extends BaseActivity{

	private Button submitBtn;
	private boolean isRem=false;
	private SystemSharedPreferences perfer;
	private String ipStr;
	private EditText ipET;
	private String portStr;
	private EditText portET;

	@Override
	public void initView() {
		setLoadView(R.layout.setip_activity, R.string.toptitle_setip);

		topLeftBtn.setImageResource(R.drawable.base_icon_title_03);		
		topRightBtn.setImageResource(R.drawable.base_icon_title_07_zh);
		
		submitBtn=(Button) findViewById(R.id.setip_activity_submit);
		ipET=(EditText) findViewById(R.id.setip_activity_ip);
		portET=(EditText) findViewById(R.id.setip_activity_port);
	}

	@Override
	public void initData() {
		perfer=new SystemSharedPreferences(this);
	
		// perfer must be created first, because the flag check reads from it.
		isRem=isRememberIpAndPort();
		if(isRem){
			ipET.setText(perfer.getParams("rem_ip"));
			portET.setText(perfer.getParams("rem_port"));
		}else{
			ipET.setText("203.0.113.75");
			portET.setText("9002");
		}
	}

	@Override
	public void initEvents() {
		submitBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onClickTopLeftBtn() {
		
	}

	@Override
	public void onClickTopRightBtn() {
		
	}

	@Override
	public void iSocketResponse(String responseStr) {
		
	}
	
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if(v.equals(submitBtn)){
				// Sets the same flag that SelectServerActivity sets, so whichever screen saved
				// last is what gets loaded next time.
				perfer.setParams("ip_port", "1");
				perfer.setParams("rem_ip", ipET.getText().toString().trim());
				perfer.setParams("rem_port", portET.getText().toString().trim());
				mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext.getResources().getString(R.string.setip_msg_ok)));
						finish();
			}
		}
	};
	
	//以下是当前类私有方法
		/**判断是否已保存IP和端口**/
		private boolean isRememberIpAndPort(){
			// The flag counts as set only when the stored value is exactly "1"; any other value
			// falls back to the defaults.
			if(perfer.getParams("ip_port").equals("1")){
				return true;
			}
				return false;
		}
}
