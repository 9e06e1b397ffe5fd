/*
 * Plays back a device's track on a map. showResult turns the ReportTrack array into ConsoleChildVO
 * points, sorts them by time, draws one red line through them and places a marker on the first
 * point. playRunnable then moves the marker and camera one point per run and reposts itself every
 * 500 ms until the last point. onDestroy removes any pending run.
 */
package com.pelbefen.kebang.activity.tj;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.GpsTjRequest;
import com.pelbefen.kebang.util.DataParser;
import com.pelbefen.kebang.util.GpsTypeBitmapUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 统计中的轨迹回放：轨迹画成线，设备标点按时间顺序每 500 毫秒走一个点
 */
public class GjhfActivity extends BaseTjActivity {

	private GoogleMap mMap;
	private Marker mMarker;
	/** The track points; Lat, Lng, Speed, Direction and DateTime have the device's field names. */
	private ArrayList<ConsoleChildVO> points;
	/**
	 * Index of the point that the next run will show; it is reset to 0 before each playback.
	 */
	private int playIndex;

	/**
	 * Bound to the main looper because the runnable moves the marker and camera, which are UI
	 * objects.
	 */
	private Handler playHandler = new Handler(Looper.getMainLooper());

	private Runnable playRunnable = new Runnable() {

		@Override
		public void run() {
			LatLng latLng = DataParser.vo2LatLng(points.get(playIndex));
			mMarker.setPosition(latLng);
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			playIndex++;
			// Playback stops after the last point. With 3 points, the runs show indices 0, 1 and
			// 2, and the run that shows 2 posts nothing.
			if (playIndex < points.size()) {
				playHandler.postDelayed(this, 500);
			}
		}
	};

	public GjhfActivity() {
		super("ReportTrack", R.string.gpstj_gjhf, R.string.gpstj_gjhf_zwhfjl);
	}

	@Override
	public String request(String from, String to) {
		return GpsTjRequest.reportTrack(vo.getIMEI(), from, to);
	}

	@Override
	public void showResult(JsonArray list) {
		setLoadView(R.layout.gps_tj_gjhf_map_activity, R.string.gpstj_gjhf);
		mMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.gps_tj_gjhf_map_activity_map)).getMap();
		// Gson fills each ConsoleChildVO by field name.
		points = mGson.fromJson(list, new TypeToken<ArrayList<ConsoleChildVO>>() {
		}.getType());
		// DateTime is yyyy-MM-dd HH:mm:ss, so text order is time order.
		Collections.sort(points, new Comparator<ConsoleChildVO>() {

			@Override
			public int compare(ConsoleChildVO a, ConsoleChildVO b) {
				return a.getDateTime().compareTo(b.getDateTime());
			}
		});
		PolylineOptions polylineOptions = new PolylineOptions().color(Color.RED).width(3);
		for (ConsoleChildVO point : points) {
			polylineOptions.add(DataParser.vo2LatLng(point));
		}
		mMap.addPolyline(polylineOptions);

		// The list is never empty here, since BaseTjActivity only calls showResult for a non-empty
		// array. The icon uses the first point's direction and the device type.
		LatLng start = DataParser.vo2LatLng(points.get(0));
		mMarker = mMap.addMarker(new MarkerOptions().position(start).icon(
				GpsTypeBitmapUtil.getGpsTypeBitmap(mContext, points.get(0).getDirection(),
						vo.getType())));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
		// The first step stands on the first point and schedules the next one.
		playIndex = 0;
		playRunnable.run();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending post keeps playback from moving the marker after the activity is
		// destroyed.
		playHandler.removeCallbacks(playRunnable);
		super.onDestroy();
	}
}
