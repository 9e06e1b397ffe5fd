/*
 * Shows a device's position on a Google map with a red circle whose radius the user sets by
 * dragging a second marker, and sends that radius in a Move request. initView reads the device
 * record from the "gpsvo" intent extra, then initData gets the map once and setUpMap centers the
 * camera and builds a DraggableCircle there. Drag events pass from onMarkerDrag into
 * DraggableCircle.onMarkerMoved, which updates the shared mRadius and the radius label. The
 * top-right button packs mRadius with the record's coordinates, and iSocketResponse turns the
 * reply into a success or failure broadcast before asking for the GPS list again.
 */
package com.pelbefen.kebang.activity.kz;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.util.DataParser;
import com.pelbefen.kebang.vo.ConsoleChildVO;

/**
 * 越围报警
 */
public class YwbjActivity extends BaseActivity implements GoogleMap.OnMarkerDragListener,GoogleMap.OnMapLongClickListener {
    
    /**
     * Mean Earth radius in meters; toRadiusLatLng divides a distance by it to get the angle that
     * distance spans.
     */
    public static final double RADIUS_OF_EARTH_METERS = 6371009;
    /**
     * Exclusive bounds for a dragged radius: onMarkerMoved accepts only values strictly between
     * 200 and 65536 m, so exactly 200 is rejected even though mRadius starts there.
     */
    private static final double DEFAULT_MIN_RADIUS = 200.0;
    private static final double DEFAULT_MAX_RADIUS = 65536.0;
    /**
     * Radius in whole meters shared by the label, the circle's starting size and the Move request;
     * only onMarkerMoved changes it, by truncating an accepted distance.
     */
    private int mRadius = (int)DEFAULT_MIN_RADIUS;
    DraggableCircle mDraggableCircle;
    private ConsoleChildVO vo;
    private MapFragment mMapFragment;
    private GoogleMap mMap;
    private TextView radiusTV;
    
    @Override
    public void initView() {
        // Device record passed by the caller; setUpMap and onClickTopRightBtn both read it, so it
        // must be present before either runs.
        vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");
        setLoadView(R.layout.gps_kz_ywbj_activity, R.string.gpskz_ywbj);
        topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
        topRightBtn.setImageResource(R.drawable.base_icon_title_05_zh);
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        radiusTV = (TextView) findViewById(R.id.gps_kz_ywbj_activity_radius);
        // The label is prefix, radius and suffix from two string resources; onMarkerMoved rebuilds
        // it the same way.
        radiusTV.setText(getResources().getString(R.string.gpskz_ywbj_bj)+mRadius+getResources().getString(R.string.gpskz_ywbj_bjfw));
        // The null check keeps the map and circle from being set up twice; if getMap returns null,
        // setUpMap is skipped and neither the circle nor the drag listener exists.
        if (mMap == null) {
            mMapFragment = ((MapFragment)getFragmentManager().findFragmentById(R.id.gps_kz_ywbj_activity_map));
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
        // Only the radius comes from the drag; the center sent is the record's own latitude and
        // longitude, the point the circle is drawn around. The shared packet is packed and then
        // sent, so these two calls must stay in this order.
        mSocketPacket.pack(GpsKzRequest.move(vo.getIMEI(), vo.getLat(), vo.getLng(), mRadius));  
        sendSocketDataForISocketResponse(mSocketPacket);
    }

    @Override
    public void iSocketResponse(String responseStr) {
        try {
            // Handles only replies that CheckMethodUtil.getResult accepts for "Move"; a missing
            // "Move" field or any value other than "OK" after trimming broadcasts the failure
            // alert (0), and "OK" the success alert (1).
            if (CheckMethodUtil.getResult("Move", responseStr)) {
                JsonObject jsonObject = jsonparer.parse(responseStr).getAsJsonObject();
                if (null == jsonObject.get("Move") || !jsonObject.get("Move").getAsString().trim().equals("OK")) {
                    mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_ywbj, 0));
                }else {
                    mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_ywbj, 1));
                }
                // The GPS list is requested again after either alert; a JSON parse error skips
                // this and only broadcasts failure.
                mSocketPacket.pack(ConsoleRequest.gpsList());  
                sendSocketData(mSocketPacket,true);  
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_ywbj, 0));
        }
    }
    
    /**
     * 初始化地图
     */
    private void setUpMap() {
        // Zoom level 12, centered on the record's position.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DataParser.vo2LatLng(vo), 12));
        // The circle is drawn at mRadius, the radius that the label shows and OK sends.
        mDraggableCircle = new DraggableCircle(DataParser.vo2LatLng(vo), mRadius);
        // The listener is registered after the circle exists, so every drag callback finds
        // mDraggableCircle set.
        mMap.setOnMarkerDragListener(this);
    }
    /**
     * 设置marker
     * @param mLatLng
     * @param title
     * @param snippet
     * @return
     */
    private Marker setMarker(LatLng mLatLng,String title,String snippet) {
        Marker mMarker = mMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_mark_01)));
        return mMarker;
    }
    
    /**
     * 根据指定半径增加到经度
     */
    private static LatLng toRadiusLatLng(LatLng center, double radius) {
        // Turns meters into an angle in radians, then degrees, and widens it by 1/cos(latitude)
        // because degrees of longitude shrink toward the poles. Example: 200 m is 200/6371009 ≈
        // 3.139e-5 rad ≈ 0.0017986°, and at latitude 60° (cos 0.5) the marker lands 0.0035972°
        // east.
        double radiusAngle = Math.toDegrees(radius / RADIUS_OF_EARTH_METERS) /
                Math.cos(Math.toRadians(center.latitude));
        return new LatLng(center.latitude, center.longitude + radiusAngle);
    }
    /**
     * 两个经纬度点之间的距离（米）
     */
    private static double toRadiusMeters(LatLng center, LatLng radius) {
        float[] result = new float[1];
        // Location.distanceBetween writes the distance in meters into result[0], so a one-element
        // array is enough.
        Location.distanceBetween(center.latitude, center.longitude,
                radius.latitude, radius.longitude, result);
        return result[0];
    }

    @Override
    public void onMapLongClick(LatLng point) {
            
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        mDraggableCircle.onMarkerMoved(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {}

    @Override
    public void onMarkerDragStart(Marker marker) {}
    
    
    /**
     * Holds the fixed center marker, the draggable radius marker first placed due east at the
     * radius, and the circle; the circle follows the radius marker only while its distance stays
     * in range.
     */
    private class DraggableCircle {

        private final Marker centerMarker;
        private final Marker radiusMarker;
        private final Circle circle;
        private double radius;
      
        public DraggableCircle(LatLng center, double radius) {
            this.radius = radius;
            centerMarker   = mMap.addMarker(new MarkerOptions()
                                            .position(center)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_mark_01)));
            radiusMarker   = mMap.addMarker(new MarkerOptions()
                                            .position(toRadiusLatLng(center, radius))
                                            .draggable(true)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_mark_move)));// 移动类型
            circle = mMap.addCircle(new CircleOptions()
                                    .center(center)
                                    .radius(radius)
                                    .strokeWidth(3)
                                    .strokeColor(Color.RED)
                                    .fillColor(Color.argb(75, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED))));
        }

        public boolean onMarkerMoved(Marker marker) {
        if (marker.equals(radiusMarker)) {
                // The radius is the ground distance between the two markers, so a drag in any
                // direction works, not just east.
                radius = toRadiusMeters(centerMarker.getPosition(), radiusMarker.getPosition());
                // Out-of-range drags leave the circle, label and mRadius at the last accepted
                // value while the marker itself still moves. Example: 1234.7 m gives a circle
                // radius of 1234.7 and mRadius 1234; 150 m changes nothing.
                if (radius>DEFAULT_MIN_RADIUS && radius<DEFAULT_MAX_RADIUS) {
                    mRadius = (int)radius;
                    circle.setRadius(radius);
                    radiusTV.setText(getResources().getString(R.string.gpskz_ywbj_bj)+mRadius+getResources().getString(R.string.gpskz_ywbj_bjfw));
                }
                // True for the radius marker even when the distance was rejected; false for any
                // other marker, such as the center one.
                return true;
        }
        return false;
        }
     }

}
