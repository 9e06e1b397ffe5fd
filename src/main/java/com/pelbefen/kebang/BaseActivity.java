/*
 * Provides a template activity that every screen extends: onCreate requests a title-less window,
 * loads the shared base_activity layout (background, top bar with title and buttons, content
 * frame, loading view), then calls the subclass hooks initView, initData and initEvents in that
 * order. Subclasses put their own layout into the content frame with setLoadView. Requests go to
 * TCPSocketService.sendHandler as what=1 messages. Replies arrive through whichever Handler was
 * last passed to TCPSocketService.setBackHandler; backHandler forwards them to iSocketResponse.
 * Static fields (staticContext, TAG, the MediaPlayer, alert helper) are overwritten by each newly
 * created activity and shared by the static errorHandler and alarmHandler.
 */
package com.pelbefen.kebang;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.activity.kz.QqtxActivity;
import com.pelbefen.kebang.custom.AlarmActivity;
import com.pelbefen.kebang.custom.LoadingView;
import com.pelbefen.kebang.net.Packet;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.DebugUtil;
import com.pelbefen.kebang.util.ExitBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends Activity{

	/**
	 * Overwritten in initBasePre with the concrete class name of the most recently created
	 * activity, so every activity and the static handlers log under that one shared value.
	 */
	public static String TAG="";
	/**
	 * One player shared by all activities; each onCreate releases the previous instance before
	 * creating a new one, so at most one is held.
	 */
	private static MediaPlayer mMediaPlayer; 
	/**
	 * Always the most recently created activity, even after it is finished; errorHandler and
	 * alarmHandler send broadcasts and start activities through it.
	 */
	public static Context staticContext;
	private static AlertDialog.Builder builder;
	public static AlertIntentUtils mAlertIntentUtils;
	public static GpsDetailActivity.RefreshDataChangeListener mRefreshDataChangeListener;
	/** 是否处理推送的报警（地图页面打开后为 true） */
	public static boolean ableAlarm = false;

	private FrameLayout contentBoxFL;
	private RelativeLayout topBoxRL;
	public TextView topTitleTV;
	public ImageButton topLeftBtn;
	public ImageButton topRightBtn;
	public ImageButton topRightBtn_2;
	private RelativeLayout bgRL;
	
	
	/**
	 * Registered in onResume and unregistered in onDestroy; it receives the exit broadcast that
	 * errorHandler sends.
	 */
	private final ExitBroadcastReceiver exitBroadcastReceiver = new ExitBroadcastReceiver();


	/**
	 * The order matters: initBaseView must run before initBaseEvents, because the listeners need
	 * the views it finds, and before the subclass hooks in initBaseAfter, which use the template
	 * views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initBasePre();
		initBaseView();
		initBaseData();
		initBaseEvents();
		initBaseAfter();
	}

	/**
	 * 初始化父类需要加载的东西
	 */
	private void initBasePre() {
		// Android only accepts window features before content is set, so this must run before
		// setContentView in initBaseView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TAG=getClass().getName();
		
		mActivity = this;
		mContext = this;
		staticContext = this;
		//加载布局处理器
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Releases the player left by the previously created activity so its native resources are
		// not held twice.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer=MediaPlayer.create(mContext, R.raw.bj);
		mAlertIntentUtils=new AlertIntentUtils(mContext);
		
	}

	/**
	 * 初始化父类的View
	 */
	private void initBaseView() {
		/**
		 * 加载模板
		 */
		setContentView(R.layout.base_activity);
		
		/** 父类模板的背景 */
		bgRL=(RelativeLayout) findViewById(R.id.base_activity_bgRL);
		
		/** 父类模板的顶部导航 */
		topBoxRL=(RelativeLayout) findViewById(R.id.base_activity_topBoxRL);
		
		/** 父类模板的子内容 */
		contentBoxFL = (FrameLayout) findViewById(R.id.base_activity_contentBoxFL);
		
		/** 父类模板的顶部左按钮 */
		topLeftBtn = (ImageButton) findViewById(R.id.base_activity_topleftBTN);
		
		 /** 父类模板的顶部右按钮 */
		topRightBtn = (ImageButton) findViewById(R.id.base_activity_toprightBTN);
		// This button is found here but gets no listener in initBaseEvents, so a subclass must
		// attach its own.
		topRightBtn_2 = (ImageButton) findViewById(R.id.base_activity_toprightBTN_2);
		
		/** 父类模板的顶部标题 */
		topTitleTV = (TextView) findViewById(R.id.base_activity_toptitleTV);
		
		/** 父类模板菊花loading */
		mLoadingView = (LoadingView) findViewById(R.id.base_activity_loadingView);
		
	}

	/**
	 * 初始化父类的数据
	 */
	private void initBaseData() {

	}

	/**
	 * 初始化父类View事件
	 */
	private void initBaseEvents() {
		
		/** 模板控件的事件监听 */
		topLeftBtn.setOnClickListener(baseOnClickListener);
		// Both top buttons share one listener, which dispatches to the abstract onClickTopLeftBtn
		// or onClickTopRightBtn.
		topRightBtn.setOnClickListener(baseOnClickListener);

	}

	/**
	 * 子类初始化
	 */
	private void initBaseAfter() {

		// Runs only after the template views are bound, so a subclass can call setLoadView and
		// change topTitleTV or the top buttons inside initView.
		initView();
		initData();
		initEvents();
	}

	/**
	 * 父类：设置子类布局
	 * 
	 * @param loadLayoutResID
	 */
	public void setLoadView(int loadLayoutResID) {
		
		// Each call appends another child to the frame, so calling setLoadView twice stacks both
		// layouts. Inflating with a null parent means the root's layout_ attributes are not
		// applied.
		contentBoxFL.addView(LayoutInflater.from(this).inflate(loadLayoutResID, null));
		// The one-argument overload always sets this fixed title; use an overload that takes a
		// title to show another.
		topTitleTV.setText("Tracker Home");
		
	}
	
	/**
	 * 父类具备2个参数的设置子类布局
	 * 
	 * @param loadLayoutResID
	 */
	public void setLoadView(int loadLayoutResID,String toptitle) {
		
		contentBoxFL.addView(LayoutInflater.from(this).inflate(loadLayoutResID, null));
		topTitleTV.setText(toptitle);
		
	}
	
	/**
	 * 父类具备2个参数的设置子类布局
	 * 
	 * 
	 * @param loadLayoutResID 加载的布局
	 * @param titleResID 标题
	 *            
	 * 
	 */
	public void setLoadView(int loadLayoutResID, int titleResID) {
		contentBoxFL.addView(LayoutInflater.from(this).inflate(loadLayoutResID, null));
		topTitleTV.setText(getResources().getString(titleResID));
	}

	/**
	 * 是否显示头
	 */
	public void showTopBox(boolean b) {
		// Only hides the bar; passing true leaves the current visibility unchanged rather than
		// showing it again.
		if (!b) {
			topBoxRL.setVisibility(View.GONE);
		}
	}
	
	/**
	 *更改子类背景颜色
	 * 
	 * 
	 * @param resId
	 */
	public void changeBaseBg(int resId) {
		bgRL.setBackgroundResource(resId);
	}
	
	/**
	 * 抽象类：子类需要初始化组件层
	 */
	public abstract void initView();

	/**
	 * 抽象类：子类需要初始化组件数据
	 */
	public abstract void initData();

	/**
	 * 抽象类：子类需要组件事件处理
	 */
	public abstract void initEvents();

	/**
	 * 抽象类：点击-左侧按钮
	 */
	public abstract void onClickTopLeftBtn();

	/**
	 * 抽象类：点击-右侧按钮
	 */
	public abstract void onClickTopRightBtn();
	
	/**
	 * 抽象类：服务请求返回数据后
	 */
	public abstract void iSocketResponse(String responseStr);

	/**
	 * 点击模板按钮的监听
	 */
	private View.OnClickListener baseOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Matches the clicked view against the two template buttons; clicks from any other
			// view that uses this listener are ignored.
			if (v.equals(topLeftBtn)) {

				onClickTopLeftBtn();
				
			} else if (v.equals(topRightBtn)) {

				onClickTopRightBtn();
				
			}
		}
	};

	
	/**
	 * mInflater, mContext and mActivity are all set in initBasePre, before any subclass hook runs.
	 */
	public LayoutInflater mInflater = null;
	/** 上下文 */
	public Context mContext;
	/** 父类的Activity */
	public Activity mActivity;
	
	
	/** loading */
	public LoadingView mLoadingView = null;

	/** socket请求包 */
	public Packet mSocketPacket = new Packet();
	
	/** json处理 */
	public Gson mGson = new Gson();
	public JsonParser jsonparer = new JsonParser();
	
	
	/**
	 * When no process of this package is still in the foreground, the socket service is stopped,
	 * sendHandler is sent a what=2 message, the activity finishes and the whole process exits.
	 */
	protected void onStop() {
		super.onStop();
		if(!isAppOnForeground()){
			DebugUtil.i(TAG, "进入后台了");
			Intent intent = new Intent(mContext, TCPSocketService.class);
			stopService(intent);
			Message msg = new Message();
			msg.what = 2;
			// The message goes through the static sendHandler right after stopService, so that
			// handler must still be usable once the service has been asked to stop.
			TCPSocketService.sendHandler.sendMessage(msg);
           finish();
           System.exit(0);
           
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		// Registered on every resume, so any activity in the app receives the exit broadcast sent
		// by errorHandler.
		IntentFilter filter = new IntentFilter();  
	    filter.addAction("com.pelbefen.kebang.exitapp");
        mContext.registerReceiver(exitBroadcastReceiver, filter);
        
		Cache.getUserID();
		Cache.getUserPwd();
		
		super.onResume();
	}

	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, for example when the
		// activity is destroyed before reaching onResume; the catch keeps onDestroy from failing.
		try{
			mContext.unregisterReceiver(exitBroadcastReceiver);  
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	//本应用进程是否在前台
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the
	    // device

	    ActivityManager activityManager = (ActivityManager) getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    // A process counts as this app when its name equals the package name, which is the default
	    // process name.
	    String packageName = getApplicationContext().getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    // getRunningAppProcesses can return null; that case is treated as not being in the
	    // foreground.
	    if (appProcesses == null)
	        return false;

	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }

	    return false;
	}
	
	/**请求服务
	 * 数据回传到mHandler*/
	public void sendSocketData(Packet mSocketPacket,Handler mHandler) {
		// Shows the loader, then points the service's single reply target at the caller's Handler;
		// a later request from any activity replaces it, so only the latest caller gets replies.
		mLoadingView.showLoading();
		TCPSocketService.setBackHandler(mHandler);
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		// what=1 tells sendHandler to send the text stored under this key, which is the packet's
		// current message.
		b.putString("TCPSocketHandlerSendFlag", mSocketPacket.getMsg());
		msg.setData(b);
		TCPSocketService.sendHandler.sendMessage(msg);
	}
	
	/**
	 * On what=0 it shows the ERROR_01 alert, then sends the exit broadcast to which every resumed
	 * activity's ExitBroadcastReceiver is registered.
	 */
	static public Handler errorHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				staticContext.sendBroadcast(mAlertIntentUtils.getIntent(AlertIntentUtils.ERROR_01, 3));
				Intent intent = new Intent();
				intent.setAction("com.pelbefen.kebang.exitapp");
				staticContext.sendBroadcast(intent);
				
			}
			
		}
	};
	
	static public Handler alarmHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Expects a JSON object under "data" with an AlarmCode; parsing throws if the text is
			// not a JSON object. Code "VR" opens QqtxActivity with the Image URL, "TRACKER" does
			// nothing, and any other code passes the whole JSON to AlarmActivity.
			String data = msg.getData().getString("data");
			JsonParser jsonparer = new JsonParser(); 
			JsonObject jsonObject = jsonparer.parse(data).getAsJsonObject();
			String alarmCode = jsonObject.get("AlarmCode").getAsString();
			DebugUtil.i("baseActivity--->alarmCode===", alarmCode);
			if(alarmCode.equals("VR")){
				String ImageUrl = jsonObject.get("Image").getAsString();
				Intent intent = new Intent(staticContext, QqtxActivity.class); 
				intent.putExtra("imgURL", ImageUrl);
				staticContext.startActivity(intent);
			}else if(alarmCode.equals("TRACKER")){
				
			}else{
				Intent intent = new Intent(staticContext, AlarmActivity.class); 
				intent.putExtra("alarmJson", data);
				staticContext.startActivity(intent);
			}
			super.handleMessage(msg);
		};
	};
	
	/**请求服务
	 * 数据返回到iSocketResponse*/
	public void sendSocketDataForISocketResponse(Packet mSocketPacket) {
		// Same sending steps as sendSocketData, but replies go to this activity's backHandler and
		// from there to iSocketResponse.
		mLoadingView.showLoading();
		TCPSocketService.setBackHandler(backHandler);
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("TCPSocketHandlerSendFlag", mSocketPacket.getMsg());
		msg.setData(b);
		TCPSocketService.sendHandler.sendMessage(msg);
	}
	
	
	/**用于登录请求
	 * 数据返回到iSocketResponse*/
	public void sendSocketDataForISocketResponseByLogin(Packet mSocketPacket) {
		// Identical in behaviour to sendSocketDataForISocketResponse; login uses this separate
		// entry point.
		mLoadingView.showLoading();
		TCPSocketService.setBackHandler(backHandler);
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("TCPSocketHandlerSendFlag", mSocketPacket.getMsg());
		msg.setData(b);
		TCPSocketService.sendHandler.sendMessage(msg);
	}
	
	/**请求服务
	 * backHandler回传数据*/
	public void sendSocketData(Packet mSocketPacket,boolean showLoading) {
		// With showLoading false, a loader that is already visible is also dismissed.
		if(showLoading){
			mLoadingView.showLoading();
		}else{
			mLoadingView.dismissLoading();
		}
		TCPSocketService.setBackHandler(backHandler);
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("TCPSocketHandlerSendFlag", mSocketPacket.getMsg());
		msg.setData(b);
		TCPSocketService.sendHandler.sendMessage(msg);

	}
	
	/**接收服务数据backHandler*/
	public Handler backHandler=new Handler(){

		// Only what=1 replies are handled; the reply text is read from the
		// "TCPSocketHandlerBackFlag" key.
		public void handleMessage(android.os.Message msg) {
			DebugUtil.i(TAG, "SocketHandler back 收到了。");
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String backMsgStr = msg.getData()
						.getString("TCPSocketHandlerBackFlag");

				DebugUtil.i(TAG, "接收到的backMsgStr=" + backMsgStr);
				// A null or empty reply is dropped without calling iSocketResponse, and the loader
				// stays visible.
				if (backMsgStr != null && !backMsgStr.equals("")) {
					iSocketResponse(backMsgStr);
					// The loader is dismissed only after iSocketResponse returns, so it stays up
					// while the subclass processes the reply.
					mLoadingView.dismissLoading();
				}
				break;

			}
		}
	};
	
	/**设置数据刷新监听*/
	public void setRefreshDataChangeListener(
			GpsDetailActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
		// Stored in a static field, so the listener set by one activity is shared by every
		// activity until another call replaces it.
		BaseActivity.mRefreshDataChangeListener = mRefreshDataChangeListener;
	}
	
}
