/*
 * Shows one tracked vehicle on a Google map, with a grouped vehicle list that slides in from the
 * left. Socket pushes containing "TRACKER" are parsed and copied into the static vehicle and group
 * lists held by ConsoleActivity. updateGpsUI then redraws the marker, the fence polygon, the
 * motion circle and the info window, and rebuilds the list adapter. A timer posts message 0 to
 * AutoRefreshHandler every 30 seconds, which rebuilds the list and resends the current vehicle to
 * the info window adapter. updateGpsUI needs dbConn and exlistview from initView and mMap from
 * initData; the public static flags changeGpsFlag and gpslistStatusFlag are read and cleared here.
 */
package com.pelbefen.kebang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.adapter.GpsDetailConsoleAdapter;
import com.pelbefen.kebang.adapter.GpsInfoWindowAdapter;
import com.pelbefen.kebang.db.DBManager;
import com.pelbefen.kebang.parser.ConsoleParser;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.DataParser;
import com.pelbefen.kebang.util.DebugUtil;
import com.pelbefen.kebang.util.GpsTypeBitmapUtil;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the info-window click listener, so a tap on the marker's window opens GpsInfoActivity
 * for the current vehicle.
 */
public class GpsDetailActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener {
    /**
     * Recreated by each startTimer call and cancelled in onPause and onDestroy; it holds one
     * repeating task.
     */
    private Timer timer;
    private TimerTask timerTask;

    private ExpandableListView exlistview;
    private GpsDetailConsoleAdapter adapter;

    private LinearLayout gpsBox;
    private DBManager dbConn;
    private GoogleMap mMap;
    /**
     * Camera zoom used by every animateCamera here; the camera-change listener keeps it at the
     * user's zoom, so re-centering doesn't reset it.
     */
    private float zoomIndex=12;
    private MapFragment mMapFragment;
    private Circle circle;
    private PolygonOptions polygonOptionsStockadePoint;
    private Polygon polygonStockadePoint;
    /**
     * The vehicle on screen; it starts from the "gpsvo" extra and is replaced by updateGpsUI,
     * searchCurrentGpsVo and onInfoWindowClick.
     */
    private ConsoleChildVO vo;
    private GpsDetailActivity mGpsDetailActivity;
    /**
     * When true, the next updateGpsUI re-centers the camera and may leave the info window open;
     * updateGpsUI clears it at the end.
     */
    public static boolean changeGpsFlag = false;
    /**
     * Together with gpslistStatus, makes updateGpsUI close the open list once by clicking the left
     * button.
     */
    public static boolean gpslistStatusFlag = false;
    /**
     * Whether gpsBox is slid open; only onClickTopLeftBtn changes it.
     */
    private boolean gpslistStatus = false;
    private AlarmCodeVO alarmCodeVO =null;


    //当前View数据刷新监听
    public interface RefreshDataChangeListener {
        /**
         * Receives the vehicle to show, its alarm code and whether the camera should center on it.
         */
        public void refreshData(ConsoleChildVO mVo, AlarmCodeVO mAlarmCodeVO,boolean flag);
    }

    //当前View刷新操作UI部分
    private RefreshDataChangeListener mRefreshDataChangeListener = new RefreshDataChangeListener() {

		@Override
		public void refreshData(ConsoleChildVO mVo, AlarmCodeVO mAlarmCodeVO,boolean flag) {
			// Both the list adapter and the base activity's listener slot get this instance, so a
			// list tap and a socket push redraw the map through the same path.
			updateGpsUI(mVo,mAlarmCodeVO,flag);
		}
	};

    /**
     * These start empty and are replaced by ConsoleActivity's static lists in dataChanged and
     * searchCurrentGpsVo.
     */
    private List<ConsoleGroupVO> thisGroupList = new ArrayList<ConsoleGroupVO>();
    private List<ConsoleChildVO> thisGpsList = new ArrayList<ConsoleChildVO>();
    private List<List<ConsoleChildVO>> thisChildList = new ArrayList<List<ConsoleChildVO>>();

    /**
     * Last parsed push; onInfoWindowClick copies its date and address into vo.
     */
    private ConsoleChildVO TrackerVo = null;
    private AutoRefreshHandler autoRefreshHandler;

    /**
     * 初始化组件
     */
    @Override
    public void initView() {

        // Must be open before the first updateGpsUI, which initData reaches through setUpMap,
        // since that method looks up and updates positions here.
        dbConn = DBManager.getInstance(mContext);
        dbConn.open();

        mGpsDetailActivity = this;
        ableAlarm = true;
        //解析intent参数
        try {
            // Stays null when the screen is opened without an alarm; null is then passed on to the
            // info window.
            alarmCodeVO = (AlarmCodeVO) getIntent().getSerializableExtra("alarmCodeVO");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //解析intent参数
        try {
            // A missing extra or one of the wrong type leaves vo null, and setUpMap then centers
            // on a fixed point instead of a vehicle.
            vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");
        } catch (Exception e) {
            e.printStackTrace();
            vo = null;
        }

        //设置载入View
		if(null != vo){
			// The title bar shows the vehicle name, or empty text when there is none.
			setLoadView(R.layout.gpsdetail_activity, vo.getName());
		}else {
            setLoadView(R.layout.gpsdetail_activity, "");
        }
        topLeftBtn.setImageResource(R.drawable.base_icon_title_02);
        topRightBtn.setImageResource(R.drawable.base_icon_title_03);

        //右按钮添加操作
        topRightBtn_2.setVisibility(View.VISIBLE);
        topRightBtn_2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,UserinfoActivity.class);
                startActivity(intent);
            }
        });

        //初始化Expandable ListView
        exlistview = (ExpandableListView) findViewById(R.id.gpsdetail_activity_exlistview);

        //车辆列表容器
        gpsBox = (LinearLayout) findViewById(R.id.gpsdetail_activity_gpsbox);

        //绑定页面数据刷新监听
        setRefreshDataChangeListener(mRefreshDataChangeListener);
    }

    /**
     * 初始化数据
     */
	@SuppressLint("NewApi")
	@Override
    public void initData() {
        try {
            if (mMap == null) {
                // A null fragment or map throws before setUpMap; the catch then skips the adapter,
                // timer and handler set-up.
                mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gpsdetail_activity_map);
                mMap = mMapFragment.getMap();
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        // Keeping the zoom lets later re-centering stay at the user's level; each
                        // camera move also resends the current vehicle to the info window.
                        zoomIndex = position.zoom;
                        DebugUtil.i(TAG, "zoomIndex=" + zoomIndex);
                        if (null != vo) {
                            refreshAddress();
                        }
                    }
                });

                if (mMap != null) {
                    setUpMap();
                }
            }

            //首先刷新一次车辆列表和曾组列表
            dataChanged();

            //初始化车辆列表适配器
            if ((thisGroupList != null) && (thisChildList != null)) {
                // Built again after dataChanged so this adapter carries the refresh listener; it
                // is set only when both shared lists are non-null.
                adapter = new GpsDetailConsoleAdapter(mContext, thisGroupList, thisChildList, backHandler);
                adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
                exlistview.setAdapter(adapter);
            }

            // The timer starts before autoRefreshHandler exists; a run before it does sends nothing.
            startTimer();

            autoRefreshHandler = new AutoRefreshHandler();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during set-up shows this message, not only a map authorization
            // failure.
            Toast.makeText(mContext, "google map authorize unsuccessful", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 绑定事件
     */
	@Override
    public void initEvents() {
    }

    /**
     * 头部左按钮点击
     */
    @Override
    public void onClickTopLeftBtn() {
        //首先刷新一次车辆列表和曾组列表
        if(null != adapter ){
            // The list is rebuilt before it opens or closes, so it shows the latest shared data.
            dataChanged();
        	adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
            adapter.notifyDataSetChanged();
            DebugUtil.i("RefreshData","onClickTopLeftBtn刷新GpsDetailAdapter");
        }

        // Opening slides gpsBox in from one box-width to the left over 500 ms; closing slides it
        // back out and hides it.
        if (!gpslistStatus) {
            //定义动画
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(500); //动画持续时间
            gpsBox.startAnimation(anim);
            gpsBox.setVisibility(View.VISIBLE);
            gpslistStatus = true;
        } else {
            //定义动画
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(500); //动画持续时间
            gpsBox.startAnimation(anim);
            gpsBox.setVisibility(View.GONE);
            gpslistStatus = false;
            // Also clears gpslistStatusFlag, so updateGpsUI won't try to close the list again.
            gpslistStatusFlag = false;
        }

        DebugUtil.i("gpslistStatus", "gpslistStatus=" + gpslistStatus);
    }

    /**
     * 头部右按钮点击
     */
    @Override
    public void onClickTopRightBtn() {
        //跳转到车辆列表
        Intent intent = new Intent(mContext, ConsoleActivity.class);
        startActivity(intent);
    }

    /**
     * 处理推送的GPS数据
     */
    @Override
    public void iSocketResponse(String responseStr) {

        // indexOf must be greater than 0, so "TRACKER" has to appear after the first character; a
        // message that begins with it returns 0 and is ignored.
        if (responseStr.indexOf("TRACKER") > 0) {
            DebugUtil.i(TAG, "TRACKER=" + responseStr);
            try {
                //接收到GPS后当前GPS实体赋值
                this.TrackerVo = ConsoleParser.getGPS(responseStr);

                //整体便利集合后更新当前VO
                if ((ConsoleActivity.mGpsList != null) && (ConsoleActivity.mGpsList.size() > 0)) {
                    // Every entry whose IMEI matches gets the pushed fields, duplicates included;
                    // null entries are skipped and the others keep their values.
                    for (int i = 0; i < ConsoleActivity.mGpsList.size(); i++) {
                        if ((ConsoleActivity.mGpsList.get(i) != null) && (ConsoleActivity.mGpsList.get(i).getIMEI().equals(TrackerVo.getIMEI()))) {
                            DebugUtil.i(TAG, "TRACKER=更新数据了");
                            ConsoleActivity.mGpsList.get(i).setLat(TrackerVo.getLat());
                            ConsoleActivity.mGpsList.get(i).setLng(TrackerVo.getLng());
                            ConsoleActivity.mGpsList.get(i).setSpeed(TrackerVo.getSpeed());
                            ConsoleActivity.mGpsList.get(i).setDirection(TrackerVo.getDirection());
                            ConsoleActivity.mGpsList.get(i).setAltitude(TrackerVo.getAltitude());
                            ConsoleActivity.mGpsList.get(i).setOil(TrackerVo.getOil());
                            ConsoleActivity.mGpsList.get(i).setOil2(TrackerVo.getOil2());
                            ConsoleActivity.mGpsList.get(i).setTempereture(TrackerVo.getTempereture());
                            ConsoleActivity.mGpsList.get(i).setLBS(TrackerVo.getLBS());
                            ConsoleActivity.mGpsList.get(i).setAccStatus(TrackerVo.getAccStatus());
                            ConsoleActivity.mGpsList.get(i).setDoorStatus(TrackerVo.getDoorStatus());
                            ConsoleActivity.mGpsList.get(i).setDateTime(TrackerVo.getDateTime());
                        }
                    }
                }

                //刷新集合
                ConsoleActivity.mChildList = getChildData(ConsoleActivity.mGroupList, ConsoleActivity.mGpsList);

                //把最新更新的地址存入缓存
                Cache.setAddtessDetail(mContext, TrackerVo);

                //更新当前CONOSLE实体
                ConsoleChildVO mVo = searchCurrentGpsVo(TrackerVo);
                // The vehicle passed is the shown one from the shared list, not necessarily the
                // pushed device; needLocation is false, so the camera moves only if the database
                // knows the position or changeGpsFlag is set.
                updateGpsUI(mVo, alarmCodeVO,false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 地图初始化
     */
    private void setUpMap() {

        //设置Marker
        if (null != vo) {
            setMarker(vo, "Marker", "");
            // The needLocation extra, false by default, both centers the camera and triggers the
            // locate request.
            boolean needLocation = getIntent().getBooleanExtra("needLocation", false);
            updateGpsUI(vo, alarmCodeVO, needLocation);
            if (needLocation) {
                // Opened from a list row: a locate-now request, so its replies and the device's
                // pushes come to this map, as after a tap in the map's own list.
                mSocketPacket.pack(GpsKzRequest.tracker(vo.getIMEI()));
                sendSocketData(mSocketPacket, false);
            }
        } else {
            // Without a vehicle, the camera goes to a fixed default point at the current zoom.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.022761,116.418136), zoomIndex));
        }

        //绑定Marker点击弹出风格窗口事件
        mMap.setOnInfoWindowClickListener(this);
    }

    /**
     * 绘制电子围栏和移动感应范围
     */
    private void drawYwZl() {
        //首先清除电子围栏
        if (null != polygonStockadePoint) {
            polygonStockadePoint.remove();
            polygonStockadePoint = null;
        }
        polygonOptionsStockadePoint = new PolygonOptions();
        if ((null != vo) && (null != vo.getStockadePoint()) && (!"".equals(vo.getStockadePoint()))) {
            // Fields 0 and 2 are latitudes and 1 and 3 longitudes; "30,120,31,121" gives the
            // rectangle corners (30,121), (31,121), (31,120), (30,120). Fewer than four parts or a
            // non-number throws out of drawYwZl.
            String[] voStrings = vo.getStockadePoint().split(",");
            polygonOptionsStockadePoint.add(new LatLng(Double.parseDouble(voStrings[0]), Double.parseDouble(voStrings[3])));
            polygonOptionsStockadePoint.add(new LatLng(Double.parseDouble(voStrings[2]), Double.parseDouble(voStrings[3])));
            polygonOptionsStockadePoint.add(new LatLng(Double.parseDouble(voStrings[2]), Double.parseDouble(voStrings[1])));
            polygonOptionsStockadePoint.add(new LatLng(Double.parseDouble(voStrings[0]), Double.parseDouble(voStrings[1])));
            polygonOptionsStockadePoint.strokeColor(Color.RED);
            polygonOptionsStockadePoint.strokeWidth(3);
            int color = 0xFFEA00;
            // 0xFFEA00 gives RGB 255,234,0, and alpha 75 of 255 makes the fill about 29% opaque.
            polygonOptionsStockadePoint.fillColor(Color.argb(75, Color.red(color), Color.green(color), Color.blue(color)));
            polygonStockadePoint = mMap.addPolygon(polygonOptionsStockadePoint);
        }

        // 移动感应
        if (null != circle) {
            circle.remove();
            circle = null;
        }

        if ((null != vo) && (null != vo.getMoveAlarmCircle()) && (!"".equals(vo.getMoveAlarmCircle()))) {
            // Format is lat,lng,radius; a bad centre skips the circle, and a missing or bad radius
            // keeps 200 metres, so "39.9,116.4" draws a 200 m circle.
            String[] voStrings = vo.getMoveAlarmCircle().split(",");
            int color = 0xFFEA00;
            LatLng latlng = null;

            try {
                latlng = new LatLng(Double.parseDouble(voStrings[0]), Double.parseDouble(voStrings[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Double radius = 200.0;
            try {
                radius = Double.parseDouble(voStrings[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != latlng) {
                circle = mMap.addCircle(new CircleOptions().center(latlng).radius(radius).strokeWidth(3).strokeColor(Color.RED).fillColor(Color.argb(75, Color.red(color), Color.green(color), Color.blue(color))));
            }
        }
    }

    /**
     * The single vehicle marker; updateGpsUI removes the old one before setMarker replaces this
     * reference.
     */
    private Marker mMarker;

    /**
     * 设置车辆标点
     */
    private Marker setMarker(ConsoleChildVO mVo, String title, String snippet) {

        LatLng mLatLng = DataParser.vo2LatLng(mVo);

        // The icon depends on the vehicle's direction and type.
        mMarker = mMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .title(title)
                .snippet(snippet)
                .icon(GpsTypeBitmapUtil.getGpsTypeBitmap(mContext, mVo.getDirection(), mVo.getType()))
        );
        return mMarker;
    }

    private GpsInfoWindowAdapter gpsInfoWindowAdapter;


    /**
     * 点击Marker弹出车辆详细信息窗格
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // vo becomes the shared entry whose IMEI ends with vo's IMEI; if several match, the last
        // one wins.
        thisGpsList = ConsoleActivity.mGpsList;

        for (ConsoleChildVO tempVo : thisGpsList) {
            if (tempVo.getIMEI().endsWith(vo.getIMEI())) {
                vo = tempVo;
            }
        }
        // The last push's time only if it was for this device.
        if ((TrackerVo != null) && (TrackerVo.getDateTime() != null) && TrackerVo.getIMEI().equals(vo.getIMEI())) {
            vo.setDateTime(TrackerVo.getDateTime());
        }
        // The address is copied from the last push whatever device it came from; updateGpsUI sets
        // it from the cache entry for the shown vehicle.
        if ((TrackerVo != null) && (TrackerVo.getGpsAddress() != null)) {
            vo.setGpsAddress(TrackerVo.getGpsAddress());
        }

        Intent intent = new Intent(mContext, GpsInfoActivity.class);
        // The vehicle and the alarm code both travel as serializable extras.
        intent.putExtra("gpsvo", vo);
        intent.putExtra("alarmCodeVO", alarmCodeVO);
        mContext.startActivity(intent);

    }

    /**
     * 更新地图上当前车辆的显示
     */
    private void updateGpsUI(ConsoleChildVO mVo, AlarmCodeVO mAlarmCodeVO,boolean needLocation) {
        // Closes the open list by simulating a tap on the left button, which also rebuilds the
        // adapter.
        if (gpslistStatus && gpslistStatusFlag) {
            topLeftBtn.performClick();
            gpslistStatusFlag = false;
        }
        dataChanged();
        if (adapter != null){
            adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
            adapter.notifyDataSetChanged();
        }
        // Only the previous marker is removed; setMarker below adds its replacement.
        if(null != mMarker){
            mMarker.remove();
        }

        this.alarmCodeVO = mAlarmCodeVO;
        
        // A non-null result marks a position already stored ("old"), null a new one, as the log
        // line reports.
        ConsoleChildVO dbVo = dbConn.findByGpsVo(mVo);
        DebugUtil.i(TAG, "【DB数据反馈】  当前=" + ((dbVo == null) ? "新坐标" : "旧坐标") + ",总共数据=" + dbConn.findAllLimit() + "条");
        // The camera follows the vehicle if its position is already in the database, changeGpsFlag
        // is set or the caller asks for its location.
        if ((dbVo != null) || changeGpsFlag || needLocation) {
            // The position is written to the database only in this branch, so a new vehicle with
            // both flags false is neither stored nor followed by the camera.
            boolean status = dbConn.updateByGpsVo(mVo);
            DebugUtil.i(TAG, status ? "【更新据插入成功】 " : "【更新据插入失败】");
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DataParser.vo2LatLng(mVo), zoomIndex));
        }

        //对窗口进行更新消息发送
        Message msg = new Message();
        // The same two bundle keys are sent by refreshAddress and AutoRefreshHandler to the info
        // window adapter's handler.
        Bundle b = new Bundle();
        b.putSerializable("ConsoleChildVO", mVo);
        b.putSerializable("AlarmCodeVO", mAlarmCodeVO);
        msg.setData(b);

        // A new info window adapter is made on every update, so the handler used below belongs to
        // this vehicle and alarm code.
        gpsInfoWindowAdapter = new GpsInfoWindowAdapter(mContext, mVo, mAlarmCodeVO);
        mMap.setInfoWindowAdapter(gpsInfoWindowAdapter);

        //更新坐标到地图上
        setMarker(mVo, "Marker", "");

        //设置当前车辆名称
        topTitleTV.setText(mVo.getName());

        this.vo=mVo;
        if (this.TrackerVo != null) {
            // Takes the address from the cache entry for the shown vehicle, so TrackerVo's address
            // matches it.
            this.TrackerVo.setGpsAddress(Cache.getAddtessDetail(mContext, vo));
        }
        //电子围栏处理
        drawYwZl();

        //标点事件
        mMap.setOnInfoWindowClickListener(this);

        // Setting a listener replaces the previous one, so repeated updates don't stack handlers.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.equals(mMarker)) {
                    DebugUtil.i(TAG, "Marker被点击了哦");
                    refreshAddress();
                }
                // Returning false keeps the map's default marker behaviour: the camera centers on
                // the marker and its info window opens.
                return false;
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                DebugUtil.i(TAG, "地图被点击了哦");
                refreshAddress();
            }
        });


        // Net effect: the window stays open only when changeGpsFlag is set and there is no alarm
        // code; otherwise it is shown and at once hidden.
        mMarker.showInfoWindow();
        if(!changeGpsFlag){
        	mMarker.hideInfoWindow();
        }else{
        	if(null != mAlarmCodeVO){
        		mMarker.hideInfoWindow();
        	}
        }

        //对窗口进行更新消息发送
        gpsInfoWindowAdapter.getUpdateHandler().sendMessage(msg);
        
        // Cleared at the end so the flag affects a single update.
        changeGpsFlag = false;

    }

    /**
     * Resends the current vehicle and alarm code to the info window; it does nothing until
     * updateGpsUI or the handler has created the adapter.
     */
    private void refreshAddress() {

        //对窗口进行更新消息发送
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putSerializable("ConsoleChildVO", this.vo);
        b.putSerializable("AlarmCodeVO", this.alarmCodeVO);
        msg.setData(b);
        if (gpsInfoWindowAdapter != null) {
            gpsInfoWindowAdapter.getUpdateHandler().sendMessage(msg);
        }
    }

    /**
     * 定时刷新
     */
    public void startTimer() {
        // A timer started before (initData, then onResume) is cancelled, so only one runs.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                DebugUtil.i("RefreshData", "GpsDetail刷新Runnable");
                // None when initData stopped early (no map).
                if (autoRefreshHandler != null) {
                    autoRefreshHandler.sendEmptyMessage(0);
                }
            }
        };
        // The first run comes after 1 second, then every 30 seconds.
        timer.schedule(timerTask, 1000, 30000);
    }

    /**
     * 停止定时刷新
     */
    public void stopTimer() {
        // If no timer was ever started, timer is null and the exception lands in this catch.
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Once stopped, no list refresh or info-window message runs while the screen is hidden;
        // onResume starts a new timer.
        stopTimer();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugUtil.i("RefreshData", "onResume刷新GpsDetailStart");
        if(null != adapter ){
            dataChanged();
        	adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
            adapter.notifyDataSetChanged();
            DebugUtil.i("RefreshData","onResume刷新GpsDetailAdapter");
        }
        try{
            startTimer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that created it in initData. Message 0 from the timer rebuilds the list
     * and pushes the current vehicle to the info window.
     */
    class AutoRefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dataChanged();
                if(null != adapter ){
                	adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
                    adapter.notifyDataSetChanged();
                }

                if (null != vo) {
                    Message mMessage = new Message();
                    Bundle b = new Bundle();
                    b.putSerializable("ConsoleChildVO", vo);
                    b.putSerializable("AlarmCodeVO", alarmCodeVO);
                    mMessage.setData(b);
                    // Creates the info window adapter if no update has done so yet, so the timer
                    // can fill the window before any push arrives.
                    if (gpsInfoWindowAdapter == null) {
                        gpsInfoWindowAdapter = new GpsInfoWindowAdapter(mContext, vo, alarmCodeVO);
                        mMap.setInfoWindowAdapter(gpsInfoWindowAdapter);
                    }
                    gpsInfoWindowAdapter.getUpdateHandler().sendMessage(mMessage);
                }
                DebugUtil.i("RefreshData", "GpsDetail刷新Handler");

            }
        }
    }
    /**
     * 查找当前实体的数据，如果有就进行更新，如果无就使用原始数据
     *
     * @param consoleChildVO
     * @return 当前车辆实体
     */
    public ConsoleChildVO searchCurrentGpsVo(ConsoleChildVO consoleChildVO) {

        // Also refreshes the three list fields from ConsoleActivity before matching.
        thisGroupList = ConsoleActivity.mGroupList;
        thisGpsList = ConsoleActivity.mGpsList;
        thisChildList = ConsoleActivity.mChildList;

        //更新当前车辆
        if ((thisGpsList != null) && (thisGpsList.size() > 0)) {
            for (ConsoleChildVO tempVo : thisGpsList) {
                // Matches on the shown vehicle's IMEI; vo is kept when nothing matches, and the
                // last match wins otherwise.
                if (vo.getIMEI().equals(tempVo.getIMEI())) {
                    vo = tempVo;
                }
            }
        }
        return vo;
    }

    /**
     * Synchronized on this activity; it makes a fresh adapter on each call, so each caller then
     * sets the refresh listener on it.
     */
    private synchronized void dataChanged() {
        thisGroupList = ConsoleActivity.mGroupList;
        thisChildList = ConsoleActivity.mChildList;
        //获得GPSList和组别List后初始化Expand List View
        if ((thisGroupList != null) && (thisChildList != null)) {
            adapter = new GpsDetailConsoleAdapter(mContext, thisGroupList, thisChildList, backHandler);
            exlistview.setAdapter(adapter);
        }
    }

    /**
     * 按组别分配车辆，第一组包含全部车辆
     */
    private static synchronized List<List<ConsoleChildVO>> getChildData(List<ConsoleGroupVO> groupList, List<ConsoleChildVO> gpsList) {
        // Returns one list per group: index 0 gets every vehicle, the others those whose group
        // equals the group's ID. Groups [all, A, B] with vehicles in A, A, B give sizes 3, 2, 1; a
        // null vehicle list or an empty group list yields an empty outer list.
        List<List<ConsoleChildVO>> childListList = new ArrayList<List<ConsoleChildVO>>();
        if ((gpsList != null) && ((groupList != null) && (groupList.size() != 0))) {

            for (int i = 0; i < groupList.size(); i++) {
                List<ConsoleChildVO> childList = new ArrayList<ConsoleChildVO>();

                for (int j = 0; j < gpsList.size(); j++) {
                    ConsoleChildVO vo = gpsList.get(j);
                    if (i == 0) {
                        childList.add(vo);
                    } else {
                        if (vo.getGroup().equals(groupList.get(i).getGroupID())) {
                            childList.add(vo);
                        }
                    }
                }
                childListList.add(childList);
            }
        }

        return childListList;
    }
}
