/*
 * Shows a text summary of one GPS device passed in the launching intent, and routes to control,
 * statistics or back to the detail screen. initView reads the intent extras and binds views, then
 * initData fills the text and, for sub-accounts, sends a permission request over the socket.
 * iSocketResponse later stores the reply in isControl, which the control button checks. Each
 * navigation passes the same device object on and finishes this screen.
 */
package com.pelbefen.kebang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.SubAccountRequest;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import java.util.List;

public class GpsInfoActivity extends BaseActivity{

	private TextView infoTV;
	private Button kzBtn,tjBtn;
	private ConsoleChildVO vo;
	private AlarmCodeVO alarmCodeVO;
	/**
	 * Starts true, so until a permission reply arrives a sub-account may still open the control
	 * screen.
	 */
	private boolean isControl = true;

	@Override
	public void initView()
	{
		try {
			// The alarm extra is optional; if it is absent or the read fails, alarmCodeVO stays
			// null and fullData leaves out the Type line.
			alarmCodeVO = (AlarmCodeVO) getIntent().getSerializableExtra("alarmCodeVO");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The next line calls vo.getName(), so the gpsvo extra is required.
		vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");
		setLoadView(R.layout.gpsinfo_activity, vo.getName());
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);
		infoTV = (TextView) findViewById(R.id.gpsinfo_activity_infoTV);
		kzBtn = (Button) findViewById(R.id.gpsinfo_activity_kzBtn);
		tjBtn = (Button) findViewById(R.id.gpsinfo_activity_tjBtn);
	}

	@Override
	public void initData()
	{
		if (vo!=null)
		{
			infoTV.setText(fullData(vo));
		}
		
		// The reply to this request comes back later through iSocketResponse, not as a return
		// value.
		if (Cache.User.IS_SUB_ACCOUNT) {
			mSocketPacket.pack(SubAccountRequest.subAccountPermission(
					Cache.User.USER_ID, vo.getIMEI()));
			sendSocketDataForISocketResponse(mSocketPacket);
		}
	}

	@Override
	public void initEvents()
	{
		kzBtn.setOnClickListener(mOnClickListener);
		tjBtn.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.putExtra("gpsvo", vo);
			if (v.equals(kzBtn))
			{
				// Control is refused only for a sub-account whose permission reply did not carry
				// Control "1"; an alert broadcast is sent instead of navigating.
				if (Cache.User.IS_SUB_ACCOUNT && !isControl) {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(getResources().getString(R.string.gpskz_zhz_no_permission)));
				}else{
					intent.setClass(mContext, GpsKzActivity.class);
					mContext.startActivity(intent);
					GpsInfoActivity.this.finish();
				}

			} else if (v.equals(tjBtn))
			{
				intent.setClass(mContext, GpsTjActivity.class);
				mContext.startActivity(intent);
				GpsInfoActivity.this.finish();
			}
		}
	};

	public void onClickTopLeftBtn()
	{
		Intent intent = new Intent(mContext, GpsDetailActivity.class);
		intent.putExtra("alarmCodeVO", alarmCodeVO);
		intent.putExtra("gpsvo", vo);
		mContext.startActivity(intent);
		GpsInfoActivity.this.finish();
	}

	public void onClickTopRightBtn()
	{

	}

	public void iSocketResponse(String xml){
		try {
			// Any reply containing the marker after its first character is parsed as JSON; if
			// parsing fails or Control is absent, the exception is caught and isControl keeps its
			// old value.
			if(xml.indexOf("SubAccountPermission") > 0){
				JsonParser jsonparer = new JsonParser();
				JsonObject obj = jsonparer.parse(xml).getAsJsonObject();
				if (obj.get("Control").getAsString().equals("1")) {
					isControl = true;
				}else{
					isControl = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String fullData(ConsoleChildVO vo)
	{
		String str = "";
		// Fills a missing time on vo from the first entry in the shared console list with the same
		// IMEI. vo is changed in place, so the object passed to later screens keeps that time.
		List<ConsoleChildVO> thisGpsList = ConsoleActivity.mGpsList;
		if (thisGpsList != null && thisGpsList.size() > 0)
		{
			for (ConsoleChildVO mVo : thisGpsList)
			{
				if ((vo.getDateTime() == null || vo.getDateTime().equals("")) && mVo.getIMEI().equals(vo.getIMEI()))
					vo.setDateTime(mVo.getDateTime());
			}
		}
		
		//输出报警的名字
		if (alarmCodeVO != null && !alarmCodeVO.getDescription().equals("") ) {
			str += "[Type]:\t"+alarmCodeVO.getDescription()+"\n";
		}
		
		str += checkVo("[Name]", vo.getName());
		str += checkVo("[IMEI]", vo.getIMEI());
		// Concatenation always leaves at least the comma, so the Location line is always printed,
		// for example "null,null" when both parts are null.
		str += checkVo("[Location]", vo.getLat() + "," + vo.getLng());
		str += checkVo("[Speed]", vo.getSpeed());
		str += checkVo("[Direction]", vo.getDirection());
		str += checkVo("[Altitude]", vo.getAltitude());
		// The appended "%" makes this value non-empty, so the Oil line always appears.
		str += checkVo("[Oil]", vo.getOil() + "%");
		str += checkVo("[Temperature]", vo.getTempereture());
		// Only "1" maps to YES or ON and any other value maps to NO or OFF, so these three lines
		// always appear.
		str += checkVo("[LBS]", vo.getLBS().equals("1") ? "YES" : "NO");
		str += checkVo("[ACC Status]", vo.getAccStatus().equals("1") ? "ON" : "OFF");
		str += checkVo("[Door Status]", vo.getDoorStatus().equals("1") ? "ON" : "OFF");
		String gpsTime = "";
		// When no GPS time is known, the last online time is shown instead.
		if (vo.getDateTime() != null && !vo.getDateTime().equals(""))
		{
			gpsTime = vo.getDateTime();
		} else
		{
			gpsTime = vo.getLastOnlineTime();
		}
		str += checkVo("[Updated Time]", gpsTime);

		str += checkVo("[ExpiryDate]", vo.getExpiryDate());
		str += checkVo("[Address]", Cache.getAddtessDetail(mContext, vo));

		return str;
	}

	// Returns one "name:\tvalue" line, or an empty string when the value is empty
	private String checkVo(String nameString, String voField)
	{
		// For example, checkVo("[Speed]", "60") returns "[Speed]:\t60\n", while null or "" returns
		// "".
		String str = "";
		if (voField != null && !voField.equals(""))
		{
			str += nameString + ":\t";
			str += voField;
			str += "\n";
		}
		return str;
	}
	
	@Override
	public void onBackPressed(){
		// Back does the same as the top-left button and returns to the detail screen with both
		// objects.
		Intent intent = new Intent(mContext, GpsDetailActivity.class);
		intent.putExtra("alarmCodeVO", alarmCodeVO);
		intent.putExtra("gpsvo", vo);
		mContext.startActivity(intent);
		GpsInfoActivity.this.finish();
	}
}
