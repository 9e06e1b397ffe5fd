/*
 * Shows a menu of six statistics entries for one GPS device and opens the matching screen when one
 * is tapped. The device record arrives as the "gpsvo" extra and an optional alarm record as
 * "alarmCodeVO". initView reads both before building the layout, and initEvents wires one shared
 * click listener to all six entries. The top-left button goes forward to GpsInfoActivity with both
 * records rather than simply finishing.
 */
package com.pelbefen.kebang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.tj.GjhfActivity;
import com.pelbefen.kebang.activity.tj.GzsjtjActivity;
import com.pelbefen.kebang.activity.tj.LctjActivity;
import com.pelbefen.kebang.activity.tj.LsjlActivity;
import com.pelbefen.kebang.activity.tj.SddwActivity;
import com.pelbefen.kebang.activity.tj.YltjActivity;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;

public class GpsTjActivity extends BaseActivity {
	
	private TextView gjhfTV;
	private TextView lsjlTV;
	private TextView yltjTV;
	private TextView lctjTV;
	private TextView gzsjtjTV;
	private TextView sgdwTV;
	
	/**
	 * Device record from the "gpsvo" extra; it is passed unchanged to every screen this activity
	 * opens.
	 */
	private ConsoleChildVO vo;
	
	/**
	 * Optional alarm record; it is only handed back to GpsInfoActivity, never to the statistics
	 * screens.
	 */
	private AlarmCodeVO alarmCodeVO;
	

	@Override
	public void initView() {
		// A failure reading this extra is logged and leaves alarmCodeVO null, so the screen still
		// opens without an alarm record.
		try{
			alarmCodeVO = (AlarmCodeVO)getIntent().getSerializableExtra("alarmCodeVO");
		}catch (Exception e) {
			e.printStackTrace();
		}
		vo=(ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");
		setLoadView(R.layout.gps_tj_activity, R.string.toptitle_gpstj);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);
		
		gjhfTV=(TextView) findViewById(R.id.gps_tj_activity_gjhfTV);
		lsjlTV=(TextView) findViewById(R.id.gps_tj_activity_lsjlTV);
		yltjTV=(TextView) findViewById(R.id.gps_tj_activity_yltjTV);
		lctjTV=(TextView) findViewById(R.id.gps_tj_activity_lctjTV);
		gzsjtjTV=(TextView) findViewById(R.id.gps_tj_activity_gzsjtjTV);
		sgdwTV=(TextView) findViewById(R.id.gps_tj_activity_sgdwTV);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvents() {
		gjhfTV.setOnClickListener(mOnClickListener);
		lsjlTV.setOnClickListener(mOnClickListener);
		yltjTV.setOnClickListener(mOnClickListener);
		lctjTV.setOnClickListener(mOnClickListener);
		gzsjtjTV.setOnClickListener(mOnClickListener);
		sgdwTV.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onClickTopLeftBtn() {
		// Starts GpsInfoActivity with both records instead of calling finish, so that screen is
		// rebuilt with the same device and alarm data.
		Intent intent=new Intent(mContext,GpsInfoActivity.class);
		intent.putExtra("gpsvo", vo);
		intent.putExtra("alarmCodeVO", alarmCodeVO);
		mContext.startActivity(intent);
	}

	@Override
	public void onClickTopRightBtn() {
		
	}

	@Override
	public void iSocketResponse(String responseStr) {
		
	}
	
	/**
	 * One listener serves all six entries; it compares the clicked view against each field to pick
	 * the target class.
	 */
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			// Only the device record is attached, and it is the same for every target screen.
			intent.putExtra("gpsvo", vo);
			if(v.equals(gjhfTV)){
				intent.setClass(mContext, GjhfActivity.class);
			}else if(v.equals(lsjlTV)){
				intent.setClass(mContext, LsjlActivity.class);
			}else if(v.equals(yltjTV)){
				intent.setClass(mContext, YltjActivity.class);
			}else if(v.equals(lctjTV)){
				intent.setClass(mContext, LctjActivity.class);
			}else if(v.equals(gzsjtjTV)){
				intent.setClass(mContext, GzsjtjActivity.class);
			}else if(v.equals(sgdwTV)){
				intent.setClass(mContext, SddwActivity.class);
			}
			mContext.startActivity(intent);
		}
	};

}
