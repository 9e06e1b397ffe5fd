/*
 * Base class for modal dialogs that talk to the TCP socket service. onCreate sets mDialog, creates
 * the loading dialog, then calls initView, initData and initEvents in that order, so the later two
 * can use views found in initView. sendSocketData registers backHandler before queueing the packet
 * text. Replies arriving as what == 1 with a non-empty payload are passed to iSocketResponse.
 */
package com.pelbefen.kebang.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.net.Packet;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.util.DebugUtil;

public abstract class BaseDialog extends Dialog {
	public Context mContext;
	public Packet mSocketPacket = new Packet();
	public BaseDialog mDialog;
	public LoadingDialog mLoadingDialog;
	public Gson mGson = new Gson();
	public JsonParser jsonparer=new JsonParser();
	
	public BaseDialog(Context context) {
		super(context, R.style.LoadingDialog);
		
		mContext = context;
		// Touching outside the dialog does not close it.
		this.setCanceledOnTouchOutside(false);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDialog=this;
		mLoadingDialog=new LoadingDialog(mContext);
		
		initView();
		initData();
		initEvents();
	}

	public Handler backHandler = new Handler() // 接收返回数据 并处理
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// Socket返回
				String backMsgStr = msg
						.getData()
						.getString("TCPSocketHandlerBackFlag");// 返回主机内容
				DebugUtil.i("BaseDialog", "接收到的backMsgStr=" + backMsgStr);
				// Null or empty replies are dropped, so iSocketResponse only ever gets non-empty
				// text.
				if (backMsgStr != null && !backMsgStr.equals("")) {
					iSocketResponse(backMsgStr);// 接口 服务器返回信息
				}
				break;
			}
		}
	};

	public abstract void initView();

	public abstract void initData();

	public abstract void initEvents();

	
	public void sendSocketData(Packet mSocketPacket) {
		// This is registered before the message is queued so that the reply to this packet can
		// reach this dialog's handler.
		TCPSocketService.setBackHandler(backHandler);
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("TCPSocketHandlerSendFlag",
				mSocketPacket.getMsg());
		msg.setData(b);
		TCPSocketService.sendHandler.sendMessage(msg);
	}

	public abstract void iSocketResponse(String responseStr);
	
	public void setLoadView(int loadLayoutResID) {
		this.setContentView(loadLayoutResID);
	}
}
