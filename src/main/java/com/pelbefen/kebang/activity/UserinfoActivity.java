/*
 * Shows the logged-in account and offers password change and logout. initData fills the account
 * field from Cache. Both the alter-password button and the top-right button open the same password
 * dialog. Logout asks for confirmation and, if accepted, clears the user, stops the socket
 * service, broadcasts an exit action, opens LoginActivity and ends the process.
 */
package com.pelbefen.kebang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.LoginActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.custom.UserinfoAlterPwdDialog;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.util.Cache;

public class UserinfoActivity extends BaseActivity{

	private TextView accountTV;
	private TextView nameTV;
	private TextView cardnoTV;
	private TextView telTV;
	private Button alterpwdBtn;
	private Button exitBtn;

	@Override
	public void initView() {
		setLoadView(R.layout.userinfo_activity, R.string.toptitle_userinfo);

		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setImageResource(R.drawable.base_icon_title_09_zh);
		
		accountTV=(TextView) findViewById(R.id.userinfo_activity_account);
		nameTV=(TextView) findViewById(R.id.userinfo_activity_name);
		cardnoTV=(TextView) findViewById(R.id.userinfo_activity_cardno);
		telTV=(TextView) findViewById(R.id.userinfo_activity_tel);
		alterpwdBtn=(Button) findViewById(R.id.userinfo_activity_alterpwd);
		
		exitBtn = (Button)findViewById(R.id.userinfo_activity_exitBTN);
	}

	@Override
	public void initData() {
		// Only the account field is filled here; the name, card number and phone fields are looked
		// up but not set.
		accountTV.setText(Cache.getUserID());
	}

	@Override
	public void initEvents() {
		alterpwdBtn.setOnClickListener(mOnClickListener);
		exitBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onClickTopLeftBtn() {
		mActivity.finish();
	}

	@Override
	public void onClickTopRightBtn() {
		UserinfoAlterPwdDialog dialog=new UserinfoAlterPwdDialog(mContext);
		dialog.show();
	}

	@Override
	public void iSocketResponse(String responseStr) {
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(alterpwdBtn)){
				UserinfoAlterPwdDialog dialog = new UserinfoAlterPwdDialog(mContext);
				dialog.show();
			}
			else if(v.equals(exitBtn)){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(getResources().getString(R.string.comm_qrtc));
				builder.setTitle(getResources().getString(R.string.comm_ts));
				builder.setPositiveButton(getResources().getString(R.string.comm_qr),		//确定
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Steps run in order: the cached user and the inherited ableAlarm flag are
						// cleared first, then TCPSocketService is stopped.
						dialog.dismiss();
						Cache.clearUser();
						ableAlarm = false;
						Intent stopServiceIntent = new Intent(mContext, TCPSocketService.class);
						stopService(stopServiceIntent);
						Intent intent = new Intent();
						// Broadcast so any receiver registered for this action can respond; the
						// action string must match what those receivers listen for.
						intent.setAction("com.pelbefen.kebang.exitapp");
						mContext.sendBroadcast(intent);
						// LoginActivity is started and this screen finished before System.exit
						// terminates the process.
						startActivity(new Intent(mContext,LoginActivity.class));						
						finish();
						System.exit(0);
					}
				});
				// Cancel only dismisses the dialog; nothing is cleared.
				builder.setNegativeButton(getResources().getString(R.string.comm_qx),
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	};
}
