/*
 * Sends a delete request through TCPSocketService and handles its reply. send registers this
 * handler as the service's back handler and posts the request. handleMessage checks the reply
 * against each method name given at construction, announcing success and calling deleted() on OK
 * and announcing failure otherwise.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonParser;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.CheckMethodUtil;

/**
 * 列表里的删除请求：发送请求，返回 "OK" 时提示删除成功并调用 deleted()，否则提示删除失败
 */
abstract class DelRequestHandler extends Handler {

	private final Context mContext;
	private final AlertIntentUtils mAlertIntentUtils;
	private final String[] methods;

	DelRequestHandler(Context context, String... methods) {
		this.mContext = context;
		this.mAlertIntentUtils = new AlertIntentUtils(context);
		this.methods = methods;
	}

	/** 删除成功后刷新列表 */
	abstract void deleted();

	/** 发送请求，返回信息交给本handler */
	void send(String request) {
		// Registered before the request is posted, so the reply has this handler to come back to.
		TCPSocketService.setBackHandler(this);
		Message msg = new Message();
		// what 1 marks a send on the way out; on the way back, any other what is ignored.
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("TCPSocketHandlerSendFlag", request);
		msg.setData(b);
		TCPSocketService.sendHandler.sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what != 1) {
			return;
		}
		String backMsgStr = msg.getData().getString("TCPSocketHandlerBackFlag");// 得到信息
		for (String method : methods) {
			if (CheckMethodUtil.getResultForMethod(method, backMsgStr)) {
				// Any value other than "OK" after trimming counts as a failed delete.
				if (JsonParser.parseString(backMsgStr).getAsJsonObject().get(method).getAsString().trim().equals("OK")) {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext.getString(R.string.comm_del_cg)));
					deleted();
				} else {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext.getString(R.string.comm_del_sb)));
				}
			}
		}
	}
}
