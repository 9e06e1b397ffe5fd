/*
 * Lets the user draw a rectangular fence on a Google map around a GPS device and send it to that
 * device. On the first initData the map is set up with a marker at the device position and four
 * corner markers 0.1 degrees away from it. Only the top-left and bottom-right corners can be
 * dragged; when a drag ends, the other two corners are moved to keep the shape axis-aligned, and
 * the polygon is redrawn. The top-right button sends the top-right and bottom-left corners as a
 * stockade request. A matching reply raises an alert and then asks for the GPS list again.
 */
package com.pelbefen.kebang.activity.kz;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.util.DataParser;
import com.pelbefen.kebang.util.GpsTypeBitmapUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;

/**
 * GPS控制界面中的电子栅栏页面
 * 
 */

public class DzzlActivity extends BaseActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener {
	/**
	 * Device record from the "gpsvo" extra; it supplies the IMEI, the centre position and the
	 * icon's direction and type.
	 */
	private ConsoleChildVO vo;

	private PolygonOptions polygonOptions;
	private Polygon polygon;

	private Marker leftTopMarker;
	private Marker leftBottomMarker;
	private Marker rightTopMarker;
	private Marker rightBottomMarker;

	private MapFragment mMapFragment;
	private GoogleMap mMap; // 定义一个Map变量
	private LatLng moveLatLng;

	/**
	 * Half the side length in degrees; for a device at lat 30.0, lng 120.0 the corners start at
	 * top-left (30.1, 119.9) and bottom-right (29.9, 120.1).
	 */
	private double DEFAULT_HALF_SIDE = 0.1;

	@Override
	public void initView() {
		vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");

		setLoadView(R.layout.gps_kz_dzzl_activity,
				R.string.gpskz_dzzl);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setImageResource(R.drawable.base_icon_title_05_zh);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		// The null check makes setup run only once. If getMap() returns null, no markers are
		// created, and onClickTopRightBtn, which reads the markers, sends nothing.
		if (mMap == null) {
			mMapFragment = (MapFragment) getFragmentManager()
					.findFragmentById(
							R.id.gps_kz_dzzl_activity_map);
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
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
		if (mMap == null) {
			return;
		}
		// Order is top-right lat, lng, then bottom-left lat, lng; with the default corners above
		// this gives "30.1,120.1,29.9,119.9".
		String value = new StringBuilder()
				.append(rightTopMarker.getPosition().latitude)
				.append(",")
				.append(rightTopMarker.getPosition().longitude)
				.append(",")
				.append(leftBottomMarker.getPosition().latitude)
				.append(",")
				.append(leftBottomMarker.getPosition().longitude).toString();
		mSocketPacket.pack(GpsKzRequest.stockade(vo.getIMEI(), value));
		sendSocketDataForISocketResponse(mSocketPacket);
	}

	@Override
	public void iSocketResponse(String responseStr) {
		try {
			if(CheckMethodUtil.getResult("Stoc", responseStr)){
				JsonObject jsonObject = jsonparer.parse(responseStr)
						.getAsJsonObject();
				if (jsonObject.get("Stockade") != null
						&& jsonObject.get("Stockade").getAsString().trim()
								.equals("OK")) {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(
							R.string.gpskz_dzzl, 1));
				} else {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(
							R.string.gpskz_dzzl, 0));
				}
				// Runs after every matching reply, whether it succeeded or failed, so the GPS list
				// is requested again either way.
				mSocketPacket.pack(ConsoleRequest.gpsList());
				sendSocketData(mSocketPacket, true);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			// A reply that cannot be parsed is reported as a failure alert, and no GPS list
			// request is sent.
			mContext.sendBroadcast(mAlertIntentUtils.getIntent(
					R.string.gpskz_dzzl, 0));
		}
	}

	private void setUpMap() {
		setMarker(DataParser.vo2LatLng(vo), "Marker", "");
		// Zoom 10.5 is applied to the same device position the marker was placed at.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				DataParser.vo2LatLng(vo), 10.5f));
		// vo.getLat() and vo.getLng() must parse as doubles; each corner adds or subtracts
		// DEFAULT_HALF_SIDE from them.
		leftTopMarker = mMap.addMarker(new MarkerOptions()
				.position(
						new LatLng(Double.parseDouble(vo.getLat())
								+ DEFAULT_HALF_SIDE, Double.parseDouble(vo.getLng())
								- DEFAULT_HALF_SIDE)).title("左上顶点")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.gps_mark_lefttop))
				.draggable(true));
		// The bottom-left and top-right markers are not draggable and use the gps_mark_touming
		// icon; their positions come only from the two draggable corners.
		leftBottomMarker = mMap.addMarker(new MarkerOptions()
				.position(
						new LatLng(Double.parseDouble(vo.getLat())
								- DEFAULT_HALF_SIDE, Double.parseDouble(vo.getLng())
								- DEFAULT_HALF_SIDE)).title("左下顶点")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.gps_mark_touming)));
		rightTopMarker = mMap.addMarker(new MarkerOptions()
				.position(
						new LatLng(Double.parseDouble(vo.getLat())
								+ DEFAULT_HALF_SIDE, Double.parseDouble(vo.getLng())
								+ DEFAULT_HALF_SIDE)).title("右上顶点")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.gps_mark_touming)));
		rightBottomMarker = mMap.addMarker(new MarkerOptions()
				.position(
						new LatLng(Double.parseDouble(vo.getLat())
								- DEFAULT_HALF_SIDE, Double.parseDouble(vo.getLng())
								+ DEFAULT_HALF_SIDE)).title("右下顶点")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.gps_mark_rightbottom))
				.draggable(true));
		// Listeners are registered only after all four corner markers exist, because the drag
		// handler reads every corner.
		mMap.setOnMarkerClickListener(this);
		mMap.setOnMarkerDragListener(this);
		drawRectangle();
	}

	/**
	 * The icon is picked by GpsTypeBitmapUtil from the device's direction and type; the marker
	 * gets the snippet but not the title argument.
	 */
	private Marker setMarker(LatLng mLatLng, String title, String snippet) {
		Marker mMarker = mMap.addMarker(new MarkerOptions()
				.position(mLatLng)
				.snippet(snippet)
				.icon(GpsTypeBitmapUtil.getGpsTypeBitmap(mContext,
						vo.getDirection(), vo.getType())));
		return mMarker;
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Dragging top-left to (30.2, 119.8) from the defaults moves bottom-left to (29.9, 119.8)
		// and top-right to (30.2, 120.1); bottom-right stays put.
		if (marker.equals(leftTopMarker)) {
			leftBottomMarker.setPosition(new LatLng(leftBottomMarker
					.getPosition().latitude, leftTopMarker.getPosition().longitude));
			rightTopMarker.setPosition(new LatLng(leftTopMarker.getPosition().latitude,
					rightTopMarker.getPosition().longitude));
		} else if(marker.equals(rightBottomMarker)) {
			leftBottomMarker.setPosition(new LatLng(rightBottomMarker
					.getPosition().latitude, leftBottomMarker.getPosition().longitude));
			rightTopMarker.setPosition(new LatLng(rightTopMarker.getPosition().latitude,
					rightBottomMarker.getPosition().longitude));
		}
		drawRectangle();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		moveLatLng = marker.getPosition();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker-click behaviour.
		return false;
	}

	private void drawRectangle() {
		// Removes the old polygon first, so each redraw leaves only one rectangle on the map.
		if (polygon != null) {
			polygon.remove();
			polygon = null;
		}
		polygonOptions = new PolygonOptions();
		// Vertices are added in order around the rectangle (top-left, bottom-left, bottom-right,
		// top-right) so the edges do not cross.
		polygonOptions.add(leftTopMarker.getPosition());
		polygonOptions.add(leftBottomMarker.getPosition());
		polygonOptions.add(rightBottomMarker.getPosition());
		polygonOptions.add(rightTopMarker.getPosition());
		polygonOptions.strokeColor(Color.RED);
		polygonOptions.strokeWidth(3);
		int color = 0xFF0000;
		// Fill is pure red at alpha 75 out of 255, so the map stays visible underneath; the stroke
		// is opaque red, 3 wide.
		polygonOptions.fillColor(Color.argb(75, Color.red(color),
				Color.green(color), Color.blue(color)));
		polygon = mMap.addPolygon(polygonOptions);
	}

}
