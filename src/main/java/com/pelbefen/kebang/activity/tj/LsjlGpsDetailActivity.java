/*
 * Shows one ReportHistory record on a map. initView reads the record and loads the layout.
 * initData centres the camera on the record's position, adds one marker and opens its info window,
 * whose contents come from LsjlGpsInfoWindowAdapter. No request is sent, so iSocketResponse has
 * nothing to handle.
 */
package com.pelbefen.kebang.activity.tj;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.adapter.LsjlGpsInfoWindowAdapter;
import com.pelbefen.kebang.vo.ReportHistory;

/**
 * 历史报警记录中的一条在地图上显示，信息窗格显示报警、名称、IMEI 和地址
 */
public class LsjlGpsDetailActivity extends BaseActivity {

	/** Set from the "ReportHistory" extra that LsjlListAdapter sends. */
	private ReportHistory vo;

	@Override
	public void initView() {
		vo = (ReportHistory) getIntent().getSerializableExtra("ReportHistory");

		setLoadView(R.layout.gps_tj_lsjl_activity, R.string.gpstj_lsjl);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData() {
		GoogleMap mMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.gpsdetail_activity_map)).getMap();
		// Lat and Lng arrive as strings and are parsed into degrees; a missing or non-numeric
		// value throws here.
		LatLng latLng = new LatLng(Double.parseDouble(vo.getLat()),
				Double.parseDouble(vo.getLng()));
		// The adapter is set before the marker is added and its window is opened, so the first
		// window already uses it.
		mMap.setInfoWindowAdapter(new LsjlGpsInfoWindowAdapter(mContext, vo));
		Marker mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.gps_mark_01)));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		mMarker.showInfoWindow();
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
	}
}
