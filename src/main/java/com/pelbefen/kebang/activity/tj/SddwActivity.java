/*
 * Locates one device on demand. initData puts a marker at the last position carried by the "gpsvo"
 * extra, zooms to it and sends a tracker request for that IMEI. Each later reply containing
 * TRACKER is parsed, and when its IMEI matches, the marker and camera move to the new position.
 * mMap and mMarker are shared between the two steps, so initData must run before replies arrive.
 */
package com.pelbefen.kebang.activity.tj;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.parser.ConsoleParser;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.DataParser;
import com.pelbefen.kebang.util.GpsTypeBitmapUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;

/**
 * 统计中的立即定位：设备标点先在最后位置，收到 TRACKER 推送后移到新位置
 */
public class SddwActivity extends BaseActivity {

	/** Set from the "gpsvo" extra. */
	private ConsoleChildVO vo;

	private GoogleMap mMap;
	private Marker mMarker;

	@Override
	public void initView() {
		vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");

		setLoadView(R.layout.gps_tj_sddw_activity, R.string.gpstj_sgdw);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData() {
		mMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.gps_tj_sddw_activity_map)).getMap();
		// The starting point is the position already in the extra, so the map shows the device
		// before any reply.
		LatLng latLng = DataParser.vo2LatLng(vo);
		mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(
				GpsTypeBitmapUtil.getGpsTypeBitmap(mContext, vo.getDirection(), vo.getType())));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

		// The device answers with a TRACKER push, which comes back through iSocketResponse.
		mSocketPacket.pack(GpsKzRequest.tracker(vo.getIMEI()));
		sendSocketDataForISocketResponse(mSocketPacket);
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void onClickTopLeftBtn() {
		finish();
	}

	@Override
	public void onClickTopRightBtn() {
	}

	@Override
	public void iSocketResponse(String responseStr) {
		if (responseStr.indexOf("TRACKER") > 0) {
			try {
				// Parse failures are RuntimeExceptions and are only printed, leaving the marker
				// where it was.
				ConsoleChildVO trackerVo = ConsoleParser.getGPS(responseStr);
				// Pushes for other devices are ignored.
				if (vo.getIMEI().equals(trackerVo.getIMEI())) {
					LatLng latLng = DataParser.vo2LatLng(trackerVo);
					mMarker.setPosition(latLng);
					mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
