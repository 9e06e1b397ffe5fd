/*
 * Handles the login screen. initView shows the login layout with both top buttons hidden. initData
 * fills the username, password and server name from SystemSharedPreferences when they were saved
 * as remembered. The submit button and the server selector are wired only if a Google map can be
 * found and moved. Submitting restarts TCPSocketService and sends a login packet. When the reply's
 * Login field is "OK", iSocketResponse saves the credentials and remember flag, fills Cache.User
 * and opens ConsoleActivity; any other parsed reply shows its MSG as an alert.
 */
package com.pelbefen.kebang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.SelectServerActivity;
import com.pelbefen.kebang.activity.SetipActivity;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.parser.LoginParser;
import com.pelbefen.kebang.requset.LoginRequest;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;
import com.pelbefen.kebang.vo.Login;

/**
 * 登录
 * 
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

	private Button submitBtn;
	private EditText usernameET,passwordET;
	private boolean isRem = false,isServerRem=false;
	private CheckBox jzmmCheckBox;
	/**
	 * Public and static, so code outside this activity can change the displayed server name.
	 */
	public static TextView selectServerTV;
	private SystemSharedPreferences perfer;
	
	@Override
	public void onClickTopLeftBtn() {

	}

	@Override
	public void onClickTopRightBtn() {

		startActivity(new Intent(mContext, SetipActivity.class));

	}

	@Override
	public void initView() {

		// Must run before the findViewById calls below, because those views exist only after the
		// login layout is inflated into the content frame.
		setLoadView(R.layout.login_activity, R.string.toptitle_login);

		topLeftBtn.setVisibility(View.INVISIBLE);
		// While hidden, the top buttons cannot be tapped, so onClickTopRightBtn is not reached
		// from this screen.
		topRightBtn.setVisibility(View.INVISIBLE);// 设置不可见

		submitBtn = (Button) findViewById(R.id.login_activity_submit);
		usernameET = (EditText) findViewById(R.id.login_activity_username);
		passwordET = (EditText) findViewById(R.id.login_activity_password);
		jzmmCheckBox = (CheckBox) findViewById(R.id.login_activity_jzmm);
		selectServerTV = (TextView) findViewById(R.id.login_activity_select_server);

	}

	@Override
	public void initData() {
		perfer = new SystemSharedPreferences(this);
		isRem = isRememberPassword();
		isServerRem = isRememberServerName();
		if (isRem) {
			usernameET.setText(getNameFromPreferences());
			passwordET.setText(getPasswordFromPreferences());
			jzmmCheckBox.setChecked(true);
		}
		if(isServerRem){
			// When a server is remembered, the text comes from the saved "rem_server_name" entry;
			// otherwise a default string resource is shown.
			selectServerTV.setText(perfer.getParams("rem_server_name"));
		}else{
			selectServerTV.setText(getResources().getString(R.string.login_select_server_no_1));
		}
	}

	@Override
	public void initEvents() {
		
   	 // If the map probe fails, neither view gets a listener, so login and server selection stay
   	 // inert on this screen.
   	 if(isGoogleMap()){
        submitBtn.setOnClickListener(mOnClickListener);
        selectServerTV.setOnClickListener(mOnClickListener);
   	 }
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			if (v.equals(submitBtn)) {
				final Intent intent = new Intent(
						mContext,
						TCPSocketService.class);
				// Stopping and then starting the service makes each login attempt go through a
				// newly started TCPSocketService.
				stopService(intent);
				startService(intent);
				mSocketPacket.pack(LoginRequest.login(usernameET.getText()
						.toString().trim(), passwordET.getText().toString()
						.trim()));
				// This sets backHandler as the reply target, so the server's answer comes back
				// through iSocketResponse below.
				sendSocketDataForISocketResponseByLogin(mSocketPacket);
			}  else if (v.equals(selectServerTV)) {
				startActivity(new Intent(mContext, SelectServerActivity.class));
			}

		}

	};


	/**
	 * socket返回数据
	 * 
	 * 
	 * @param s 服务器返回数据
	 */
	@Override
	public void iSocketResponse(String s) {
		/**
		 * 用户登陆
		 */
		if (CheckMethodUtil.getResultForMethod("Login", s)) {
			Login mLogin = LoginParser.getLogin(s);
			if (mLogin != null && mLogin.getLogin() != null
					&& mLogin.getLogin().trim().equals("OK")) {// 登录成功
				final String name = usernameET.getText().toString().trim();
				final String pwd = passwordET.getText().toString().trim();
				// The password is kept only when "remember password" is ticked.
				setNameAndPasswordToPreferences(name, jzmmCheckBox.isChecked() ? pwd : "");
				// Stored as the string "1" or "0"; isRememberPassword treats only "1" as
				// remembered.
				setStateToPreferences(jzmmCheckBox.isChecked() ? 1 : 0);

				Cache.User.USER_ID = name;
				Cache.User.USER_PWD = pwd;

				// A non-empty MainUser in the reply marks the account as a sub-account; null or
				// empty marks it as a main account.
				if (mLogin.getMainUser() != null
						&& !mLogin.getMainUser().equals("")) {
					Cache.User.IS_SUB_ACCOUNT = true;
				} else {
					Cache.User.IS_SUB_ACCOUNT = false;
				}

				startActivity(new Intent(mContext, ConsoleActivity.class));
				
				// Finishing removes the login screen from the back stack once ConsoleActivity
				// starts.
				finish();
			} else if (mLogin != null) {// 登录不成功
				
				mContext.sendBroadcast(mAlertIntentUtils.getIntent(mLogin.getMSG()));

			}
		}

	}
	
	private boolean isGoogleMap() {

        
        try {
            // Throws, and so lands in the catch, if the fragment or its map cannot be obtained or
            // cast; in that case an alert is broadcast and false is returned.
            MapFragment mMapFragment=((MapFragment)getFragmentManager().findFragmentById(R.id.gpsdetail_activity_map));
            GoogleMap mMap=mMapFragment.getMap();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.022761,116.418136), 12.0F));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.comm_nullGoogleMapService));
        }
        return false;
    }

	/**
	 * 保存用户名和密码到本地
	 * 
	 * @param name
	 * @param password
	 */
	private void setNameAndPasswordToPreferences(String name, String password) {
		perfer.setParams("login_name", name);
		perfer.setParams("login_pwd", password);
	}

	/**
	 * 保存用户是否选择记住密码状态
	 * 
	 * @param isRememberPassword
	 */
	private void setStateToPreferences(int isRememberPassword) {
		perfer.setParams("remname_pwd", String.valueOf(isRememberPassword));
	}

	/**
	 * 获取已经保存的用户名
	 * 
	 * @return
	 */
	private String getNameFromPreferences() {
		return perfer.getParams("login_name");
	}

	/**
	 * 获取已经保存的密码
	 * 
	 * @return
	 */
	private String getPasswordFromPreferences() {
		return perfer.getParams("login_pwd");
	}

	/**
	 * 返回用户是否选择记住密码
	 * 
	 * @return 记住返回true，否则返回false
	 */
	private boolean isRememberPassword() {
		String rem = perfer.getParams("remname_pwd");
		// Only the exact value "1", as written by setStateToPreferences, counts as remembered.
		return rem.equals("1");
	}
	
	/**
	 * 返回服务器是否需要
	 * 记住服务器名字
	 * @return 记住返回true，否则返回false
	 */
	private boolean isRememberServerName() {
		String rem = perfer.getParams("ip_port");
		// The remembered-server flag is read from the "ip_port" entry; only "1" counts as
		// remembered.
		return rem.equals("1");
	}

}
