/*
 * Keeps one TCP connection to a server, joins the GBK-decoded chunks it receives into whole JSON
 * messages and routes each one by the first four characters of its first key. Other code sends
 * requests through the static sendHandler, and replies go to the registered backHandler or to
 * BaseActivity.alarmHandler. A one-minute timer parses the cached group and GPS list replies into
 * ConsoleActivity's static lists, then sends the Online, group-list and GPS-list requests three
 * seconds apart. Connection, buffers and handler are static so that sendHandler can reach them;
 * each onStartCommand closes any old connection and opens a new one.
 */
package com.pelbefen.kebang.net;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.db.DBManager;
import com.pelbefen.kebang.parser.ConsoleParser;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.util.DebugUtil;
import com.pelbefen.kebang.util.JsonValidator;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TCPSocketService extends Service {

	private static final String TAG = TCPSocketService.class.getName();

	private SystemSharedPreferences perfer;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Shared by sendHandler, the receive callback and the timer; it is null before the first start
	 * and after onDestroy.
	 */
	private static TCPSocketConnect connect;
	private Thread connectThread;
	/**
	 * Set in onStartCommand; sendHandler's close case and updateIpAndPort depend on it.
	 */
	private static TCPSocketService mTCPSocketService;
	private String hostIp = "203.0.113.10";
	private int hostListenningPort = 9002;

	/**
	 * Holds at most one pending request that could not be written yet; a newer request overwrites
	 * it.
	 */
	private static String sendMsgStr = "";
	/**
	 * Accumulates received text across tcp_receive calls until it forms whole JSON messages.
	 */
	private static String receivedStr = "";
	private static String receivedTempStr = "";

	private static Handler backHandler;

	// 这里处理json字符是否合法问题
	private JsonValidator mJsonValidator = new JsonValidator();

	private long lastTimerTime = 0;
	/**
	 * 60000 ms, which is both the timer period and the base for backMsg's staleness check.
	 */
	private long lastTimerPeriod = 1000 * 60 * 1;
	/**
	 * The latest raw group-list reply; the next timer run parses it and sets it back to null.
	 */
	private String mGroupListStr = null;
	private String mGpsListStr = null;
	// 数据库
	DBManager dbConn = null;

	public static Handler sendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DebugUtil.i(TAG, "SocketHandler send 收到了。");
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// When there is no connection yet, the request stays in sendMsgStr and initService
				// writes it once the connection is built.
				sendMsgStr = msg.getData().getString("TCPSocketHandlerSendFlag");
				DebugUtil.i(TAG, "接收到的sendMsgStr=" + sendMsgStr);
				if (sendMsgStr != null && !sendMsgStr.equals("") && connect != null) {
					connect.write(sendMsgStr.getBytes());
					sendMsgStr = "";
				}
				break;

			case 2:
				DebugUtil.i(TAG, "SEND_CLOSE 收到了。");
				if (connect != null) {
					connect.disconnect();
				}
				mTCPSocketService.stopSelf();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start the service, not bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mTCPSocketService = this;
		DebugUtil.i(TAG, "要初始化连接服务了...");
		// 新建
		dbConn = DBManager.getInstance(this);
		// Cleared so that initService builds and starts a new connection and timer on every start
		// command; the connection before it is closed.
		if (connect != null) {
			connect.disconnect();
		}
		connect = null;
		connectThread = null;
		initService();
		return super.onStartCommand(intent, flags, startId);
	}

	private void initService() {
		updateIpAndPort();
		DebugUtil.i(TAG, "connect 状态=" + connect);
		if (connect == null) {
			DebugUtil.i(TAG, "开始创建接收回调了");
			connect = new TCPSocketConnect(new TCPSocketCallback() {
				public void tcp_receive(byte[] buff) {
					/*
					 * 接收到socket数据之后，拼接并分发
					 */
					receivedTempStr = "";
					try {
						receivedTempStr = new String(buff, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					receivedStr = receivedStr + receivedTempStr;
					// For example, {"a":1}{"b":2} gives 6, so two messages that arrived together
					// are split; a value of 0 or -1 leaves a partial message buffered.
					int zhanBao = receivedStr.indexOf("}" + "{");
					if (mJsonValidator.validate(receivedStr)) {
						backMsg(receivedStr);
						receivedStr = "";
					} else if (zhanBao > 0) {// 出现粘包了。
						// An unfinished last piece stays until the rest of it arrives.
						receivedStr = splitJson(receivedStr);
					}
				}

				public void tcp_disconnect() {
					DebugUtil.i(TAG, "连接中断了");
				}

				public void tcp_connected() {
					DebugUtil.i(TAG, "练级成功了");
				};
			});
			DebugUtil.i(TAG, "" + "hostIp=" + hostIp + "hostListenningPort=" + hostListenningPort);
			connect.setAddress(hostIp, hostListenningPort);
			// A request that arrived before the connection existed is sent now.
			if (sendMsgStr != null && !sendMsgStr.equals("")) {
				connect.write(sendMsgStr.getBytes());
				sendMsgStr = "";
			}

			if (connectThread == null) {
				// The connection runs as a Runnable on its own thread.
				connectThread = new Thread(connect);
				connectThread.start();
			}
			startTimer();
		}
	}

	/** Hands on each whole piece; returns the last piece if it is not whole yet, else "". */
	private String splitJson(String mString) {
		String rest = "";
		if (mString != null && !mString.trim().equals("")) {
			int zhanBao = mString.indexOf("}" + "{");
			// A string that begins with }{ is passed whole, and backMsg drops it because it is not
			// valid JSON.
			if (zhanBao == 0)
				backMsg(mString);
			else {
				// Inserts a @@@ marker between each } and { so that split keeps both braces:
				// {"a":1}{"b":2} becomes the two pieces {"a":1} and {"b":2}.
				mString = mString.replaceAll("\\}" + "\\{", "\\}@@@" + "\\{");
				String[] receivedArray = mString.split("@@@");
				for (String tempStr : receivedArray) {
					// Because rest is overwritten on every pass, only an invalid last piece is
					// returned; an invalid piece before it is dropped.
					rest = mJsonValidator.validate(tempStr) ? "" : tempStr;
					if (!rest.equals("")) {
						continue;
					}
					backMsg(tempStr);
					try {
						// Pauses 200 ms after each delivered piece, which blocks the thread that
						// called tcp_receive.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rest;
	}

	private synchronized void backMsg(String mString) {

		/**
		 * 每次收到服务器消息的时候，判断下次发送包的时间是否过去了
		 */
		if (System.currentTimeMillis() - lastTimerTime > lastTimerPeriod * 1.5) {
			startTimer();
		}
		// Takes the first four characters of the first key, e.g. {"Group... gives "Grou"; messages
		// are expected to begin with {". A shorter message, such as {}, has no head.
		String receHead = mString.length() < 6 ? "" : mString.substring(2, 6);
		DebugUtil.i("receHead", receHead + ";" + mString);
		if (mJsonValidator.validate(mString)) {
			//报警信号处理
			if (receHead.equals("IMEI") && BaseActivity.ableAlarm == true) {
				DebugUtil.i(TAG, "接收到的单次信息=" + mString);
				// 接收到之后插入数据库
				if (mString.indexOf("TRACKER") > 0) {
					// 保存下来插入数据库
					ConsoleChildVO TrackerVo = ConsoleParser.getGPS(mString);
					long insertLong = dbConn.insertByGpsVo(TrackerVo);
					DebugUtil.i(TAG, insertLong == -1 ? "【新数据插入失败】 " : "【新数据插入成功】");
					backMsgSend(mString);
				} else {
					if (BaseActivity.alarmHandler != null) {
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						b.putString("data", mString);
						msg.setData(b);
						BaseActivity.alarmHandler.sendMessage(msg);
					}
				}
			} else if (!receHead.equals("Onli")) {
				if (receHead.equals("Grou")) {
					mGroupListStr = mString;
				} else if (receHead.equals("GPSL")) {
					mGpsListStr = mString;
				}
				backMsgSend(mString);
			}
		}
	}

	/**
	 * 发送消息
	 */
	private void backMsgSend(String msg) {
		// Replies are dropped when no handler is registered; the receiver reads them as what 1
		// under the key TCPSocketHandlerBackFlag.
		if (backHandler != null) {
			Message msg1 = new Message();
			msg1.what = 1;
			Bundle b = new Bundle();// 存放数据
			b.putString("TCPSocketHandlerBackFlag", msg);
			msg1.setData(b);
			backHandler.sendMessage(msg1);
		}
	}

	/**
	 * 设置handler
	 * 
	 * @param backHandler
	 *            void
	 */
	public static void setBackHandler(Handler backHandler) {
		TCPSocketService.backHandler = backHandler;
	}

	/**
	 * 从配置读取服务器 ip 和端口，没有配置时使用默认值
	 */
	public void updateIpAndPort() {
		perfer = new SystemSharedPreferences(mTCPSocketService);
		String tempHostIp = null;
		int tempHostListenningPort = 0;
		try {
			tempHostIp = perfer.getParams("rem_ip");
			// An empty port becomes 0; a non-numeric one throws, which is caught and leaves the
			// port at 0, so the defaults below apply.
			tempHostListenningPort = Integer.parseInt(perfer.getParams("rem_port").equals("") ? "0" : perfer.getParams("rem_port"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (tempHostIp == null || tempHostIp.equals("") || tempHostListenningPort == 0) {
				this.hostIp = "203.0.113.10";
				this.hostListenningPort = 9002;
			} else {
				this.hostIp = tempHostIp;
				this.hostListenningPort = tempHostListenningPort;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		stopTimer();
		// Closed with the service; a request sent before the next start waits in sendMsgStr.
		if (connect != null) {
			connect.disconnect();
			connect = null;
		}
		super.onDestroy();
	}

	public void startTimer() {
		// Cancels any earlier timer so that only one schedule runs at a time.
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				DebugUtil.i(TAG, "TimerTask run ...");
				// Recorded when the run starts, which backMsg uses to detect a stalled timer.
				lastTimerTime = System.currentTimeMillis();
				if (connect != null) {
					// 每个多少秒执行一次的事务
					if (mGroupListStr != null) {
						// Parsing happens here, on the timer thread, on the first run after the
						// reply arrived.
						ConsoleActivity.mGroupList = ConsoleParser.getConsoleGroupList(mGroupListStr);
						mGroupListStr = null;
					}
					if (mGpsListStr != null) {
						ConsoleActivity.mGpsList = ConsoleParser.getConsoleGpsList(mGpsListStr);
						DebugUtil.i(TAG, "mGpsListStr=" + ConsoleActivity.mGpsList);
						// Child lists are rebuilt only when a GPS list arrived, using whichever
						// group list is current.
						ConsoleActivity.mChildList = getChildData(ConsoleActivity.mGroupList, ConsoleActivity.mGpsList);
						mGpsListStr = null;
					}
					// The three requests go out 3 s apart, so each run holds the timer thread for
					// about 9 s.
					writeIfConnected("Online".getBytes());
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					writeIfConnected(ConsoleRequest.groupList().getBytes());
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					writeIfConnected(ConsoleRequest.gpsList().getBytes());
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		// 每1分钟运行一次
		timer.schedule(timerTask, 1000, lastTimerPeriod);
	}

	/**
	 * Writes on the current connection, if any: the service may stop, and clear it, while a timer
	 * run sleeps between its requests.
	 */
	private void writeIfConnected(byte[] data) {
		TCPSocketConnect current = connect;
		if (current != null) {
			current.write(data);
		}
	}

	public void stopTimer() {
		try {
			// If startTimer never ran, timer is null and the resulting exception is caught here.
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给子列表赋值
	 */
	private synchronized List<List<ConsoleChildVO>> getChildData(List<ConsoleGroupVO> groupList, List<ConsoleChildVO> gpsList) {
		// Returns one list per group, or an empty list when either input is null or there are no
		// groups. For example, groups [all, G1] and vehicles [v1 in G1, v2 in G2] give [[v1, v2],
		// [v1]].
		List<List<ConsoleChildVO>> childListList = new ArrayList<List<ConsoleChildVO>>();
		if (gpsList != null && groupList != null && groupList.size() != 0) {
			for (int i = 0; i < groupList.size(); i++) {
				List<ConsoleChildVO> childList = new ArrayList<ConsoleChildVO>();
				for (int j = 0; j < gpsList.size(); j++) {
					ConsoleChildVO vo = gpsList.get(j);
					// 0表示所有车辆。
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
