/*
 * Shows the user's device groups and the GPS devices in each as an expandable list, filled through
 * a chain of socket requests. initData asks for the group list. When the "Grou" reply arrives in
 * iSocketResponse, it is parsed and the GPS list is requested. When the "GPSL" reply arrives, the
 * devices are sorted into groups, bound to a new ConsoleAdapter, and a one-shot thread is started
 * that later makes AutoRefreshHandler rebuild the list. The lists and the delete flag are public
 * static fields, so they outlive this instance and other classes can read them.
 */
package com.pelbefen.kebang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.adapter.ConsoleAdapter;
import com.pelbefen.kebang.custom.AddDeviceDialog;
import com.pelbefen.kebang.custom.AddGroupDialog;
import com.pelbefen.kebang.db.DBManager;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.parser.ConsoleParser;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.util.DebugUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.util.ArrayList;
import java.util.List;

public class ConsoleActivity extends BaseActivity {
	private ExpandableListView exlistview;
	/**
	 * Parsed from the last "Grou" reply; entry i pairs with mChildList entry i.
	 */
	public static List<ConsoleGroupVO> mGroupList;
	/**
	 * One device list per group in mGroupList order, built by getChildData; entry 0 holds every
	 * device.
	 */
	public static List<List<ConsoleChildVO>> mChildList;
	public static List<ConsoleChildVO> mGpsList;
	/**
	 * Static, so the mode persists across instances of this activity; only switchDelStatus changes
	 * it here.
	 */
	public static boolean delStatus = false;// 删除状态
	private ConsoleAdapter adapter;
	private ImageButton addGroupImgBtn; // 添加分组
	private ImageButton addShebeiImgBtn; // 添加设备
	private View zzhglView;
	private DBManager dbConn;
	/**
	 * Makes GpsDetailActivity open by itself just once per instance, after the first GPS list
	 * arrives.
	 */
	private boolean isFirstEnter = true;
	private AutoRefreshHandler autoRefreshHandler;
	private Thread autoRefreshThread;

	@Override
	public void initView() {
		dbConn = DBManager.getInstance(mContext);
		dbConn.open();
		// Stored GPS records are cleared every time the view is set up, before any new list is
		// requested.
		dbConn.deleteGpsRecord();
		
		setLoadView(R.layout.console_activity, R.string.toptitle_console);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setImageResource(R.drawable.base_icon_title_06_zh);

		exlistview = (ExpandableListView) findViewById(R.id.console_activity_exlistview);

		// Inflated with no parent and added as a list footer, so it scrolls below the last group;
		// tapping it opens ZzhglActivity.
		zzhglView = mInflater.inflate(R.layout.console_activity_group_footer,
				null);
		exlistview.addFooterView(zzhglView);

		addGroupImgBtn = (ImageButton) findViewById(R.id.console_activity_addGroupImgBtn);
		addShebeiImgBtn = (ImageButton) findViewById(R.id.console_activity_addShebeiImgBtn);
	}

	@Override
	public void initData() {
		// A null indicator removes the default expand arrow from group rows.
		exlistview.setGroupIndicator(null);
		
		// 获取分组信息列表
		mSocketPacket.pack(ConsoleRequest.groupList());
		// Starts the request chain; the reply arrives in iSocketResponse.
		sendSocketDataForISocketResponse(mSocketPacket);
	}

	@Override
	public void initEvents() {
		addGroupImgBtn.setOnClickListener(mOnClickListener);
		addShebeiImgBtn.setOnClickListener(mOnClickListener);
		zzhglView.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onClickTopLeftBtn() {
		startActivity(new Intent(mContext, GpsDetailActivity.class));
	}

	@Override
	public void onClickTopRightBtn() {
		// Sub-accounts get an alert broadcast instead of entering delete mode.
		if (Cache.User.IS_SUB_ACCOUNT) {
			mContext.sendBroadcast(mAlertIntentUtils.getIntent(getResources()
					.getString(R.string.gpskz_zhz_no_permission)));
		} else {
			switchDelStatus();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The permission check comes first, so a sub-account can use none of the three
			// targets, the footer included.
			if (Cache.User.IS_SUB_ACCOUNT) {
				mContext.sendBroadcast(mAlertIntentUtils.getIntent(getResources()
						.getString(R.string.gpskz_zhz_no_permission)));
			} else if (v.equals(addGroupImgBtn)) {
				AddGroupDialog dialog = new AddGroupDialog(mContext);
				dialog.setRefreshDataChangeListener(mRefreshDataChangeListener);
				dialog.show();
			} else if (v.equals(addShebeiImgBtn)) {
				AddDeviceDialog dialog = new AddDeviceDialog(mContext);
				dialog.setRefreshDataChangeListener(mRefreshDataChangeListener);
				dialog.show();
			} else if (v.equals(zzhglView)) {
				startActivity(new Intent(mContext, ZzhglActivity.class));
			}
		}
	};

	/**
	 * Handed to the add dialogs and the adapter; asking again for groups restarts the whole chain,
	 * because the group reply in turn requests the GPS list.
	 */
	private RefreshDataChangeListener mRefreshDataChangeListener = new RefreshDataChangeListener() {
		
		@Override
		public void refreshData() {
			// 重新获取分组信息列表
			mSocketPacket.pack(ConsoleRequest.groupList());
			sendSocketData(mSocketPacket, false);
		}
	};
	
	@Override
	public void iSocketResponse(String responseStr) {
		DebugUtil.i(TAG, "DebugUtilinISocketResponse=" + responseStr);
		// 分组
		 if (CheckMethodUtil.getResult("Grou", responseStr)) {
			DebugUtil.i(TAG, "解析分组信息=" + responseStr);
			mGroupList = ConsoleParser.getConsoleGroupList(responseStr);
			DebugUtil.i(TAG, "请求GPS列表");
			mSocketPacket.pack(ConsoleRequest.gpsList());
			// The GPS list is requested only after groups are parsed, so getChildData has groups
			// to sort devices into.
			sendSocketData(mSocketPacket, true);
		}
		// gps列表
		else if (CheckMethodUtil.getResult("GPSL", responseStr)) {
			mGpsList = ConsoleParser.getConsoleGpsList(responseStr);
			mChildList = getChildData(mGroupList, mGpsList);
			if (null != mGroupList && null != mChildList) {
				adapter = new ConsoleAdapter(mContext, mGroupList, mChildList);
			}
			adapter.setRefreshDataChangeListener(mRefreshDataChangeListener); // 设置RefreshDataChangeListener
			exlistview.setAdapter(adapter);
			
			// A Handler made without a Looper binds to the calling thread's looper, so
			// handleMessage runs on that thread.
			autoRefreshHandler = new AutoRefreshHandler();
			AutoRefreshRunnable autoRefreshRunnable = new AutoRefreshRunnable();
			autoRefreshThread = new Thread(autoRefreshRunnable);
			autoRefreshThread.start();
			
			if (isFirstEnter) {
				startActivity(new Intent(mContext, GpsDetailActivity.class));
				isFirstEnter = false;
			}
		}
	}

	/**
	 * Flips delStatus. In delete mode the left button and both add buttons are disabled. The
	 * adapter is then rebuilt so the rows redraw for the new mode.
	 */
	private void switchDelStatus() {
		// 切换到删除状态
		if (!delStatus) {
			topRightBtn.setImageResource(R.drawable.base_icon_title_05_zh);
			topLeftBtn.setEnabled(false);
			addGroupImgBtn.setEnabled(false);
			addShebeiImgBtn.setEnabled(false);
			delStatus = true;
		}
		// 切换至正常状态
		else if (delStatus) {
			topRightBtn.setImageResource(R.drawable.base_icon_title_06_zh);
			topLeftBtn.setEnabled(true);
			addGroupImgBtn.setEnabled(true);
			addShebeiImgBtn.setEnabled(true);
			delStatus = false;
		}
		// 重新构建GPS列表
		if (null != mGroupList && null != mChildList) {
			adapter = new ConsoleAdapter(mContext, mGroupList, mChildList);
		}
		// Before the first list has come there is no list to redraw; it comes in the new mode.
		if (null != adapter) {
			adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
			exlistview.setAdapter(adapter);
		}
	}

	/**
	 * 返回分组下的GPS设备信息
	 */
	private List<List<ConsoleChildVO>> getChildData(
			List<ConsoleGroupVO> groupList, List<ConsoleChildVO> gpsList) {
		List<List<ConsoleChildVO>> childListList = new ArrayList<List<ConsoleChildVO>>();
		if (null != gpsList && null != groupList && groupList.size() != 0) {
			for (int i = 0; i < groupList.size(); i++) {
				List<ConsoleChildVO> childList = new ArrayList<ConsoleChildVO>();
				for (int j = 0; j < gpsList.size(); j++) {
					ConsoleChildVO vo = gpsList.get(j);
					// 0号分组包含全部设备
					if (i == 0) {
						childList.add(vo);
					}
					// 其他分组开始比较
					else if (vo.getGroup().equals(
							groupList.get(i).getGroupID())) {
						childList.add(vo);
					}
				}
				childListList.add(childList);
			}
		}
		return childListList;
	}

	// 点击返回键提示
	@Override
	public void onBackPressed() {
		// Confirms before quitting. Confirming stops TCPSocketService, sends what=2 to its static
		// sendHandler, finishes the activity and ends the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getResources().getString(R.string.comm_qrtc));
		builder.setTitle(getResources().getString(R.string.comm_ts));
		builder.setPositiveButton(getResources().getString(R.string.comm_qr),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intent = new Intent(ConsoleActivity.this.mContext,TCPSocketService.class);  
						stopService(intent);
						Message msg = new Message();
						msg.what = 2;
						TCPSocketService.sendHandler.sendMessage(msg);
						finish();
						System.exit(0);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.comm_qx),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	class AutoRefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 is handled, which AutoRefreshRunnable sends.
			if (msg.what == 0) {
				if (null != mGroupList && null != mChildList) {
					// Rebuilt from whatever the static lists hold now; the handler fetches nothing
					// itself.
					adapter = new ConsoleAdapter(mContext, mGroupList, mChildList);
				}
				adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
				exlistview.setAdapter(adapter);
				
				DebugUtil.i("RefreshData", "Console刷新Handler");
			}
		}
		
	}
	
	public interface RefreshDataChangeListener {
		
		void refreshData();
		
	}
	
	/**
	 * Runs once and does not loop. An interrupt cuts the wait short, and the message is still
	 * sent.
	 */
	class AutoRefreshRunnable implements Runnable {
		
		@Override
		public void run() {
			try {
				// Waits one minute, then has the handler rebuild the list from the refreshed data.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			DebugUtil.i("RefreshData", "Console刷新Runnable");
			// This is null when the thread was started from onResume before any GPS reply; then no
			// message is sent.
			if (autoRefreshHandler != null) {
				autoRefreshHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugUtil.i("RefreshData", "onResume刷新ConsoleStart");
		
		// The adapter is rebuilt only if one already exists, so before the first GPS reply this
		// step is skipped.
		if (null != adapter) {
			if (null != mGroupList && null != mChildList) {
				adapter = new ConsoleAdapter(mContext, mGroupList, mChildList);
			}
			adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
			exlistview.setAdapter(adapter);
			
			DebugUtil.i("RefreshData", "onResume刷新ConsoleAdapter");
		}
		
		try {
			// The field is never set back to null here, so once a thread has been made, later
			// resumes start no new one.
			if (autoRefreshThread == null) {
				autoRefreshThread = new Thread(new AutoRefreshRunnable());
				autoRefreshThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
