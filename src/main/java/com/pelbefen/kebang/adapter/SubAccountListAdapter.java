package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ZzhglActivity;
import com.pelbefen.kebang.activity.ZzhglXzsbActivity;
import com.pelbefen.kebang.net.Packet;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.requset.SubAccountRequest;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.SubAccount;

import java.util.ArrayList;

/**
 * @category 子账号列表的适配器
 */
public class SubAccountListAdapter extends ArrayAdapter<SubAccount> {

	private Context mContext;
	public JsonParser jsonparer = new JsonParser();// 用于解析返回数据的解析器
	public Packet mSocketPacket = new Packet();// 用于发送信息的下发数据对象
	private AlertIntentUtils mAlertIntentUtils;
	private ZzhglActivity.RefreshDataChangeListener mRefreshDataChangeListener;

	public SubAccountListAdapter(Context context, ArrayList<SubAccount> list) {
		super(context, 0, list);
		this.mContext = context;
		mAlertIntentUtils = new AlertIntentUtils(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zzhgl_activity_item, null);
		}
		final String accountID = getItem(position).getAccountID();

		((TextView) convertView.findViewById(R.id.zzhgl_activity_item_accountID)).setText(accountID);

		// ZzhglActivity只调用notifyDataSetChanged，所以每次绑定都读取删除状态
		Button delBtn = (Button) convertView.findViewById(R.id.zzhgl_activity_item_delBtn);
		if (ZzhglActivity.delStatus) {
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSocketPacket.pack(SubAccountRequest.delSubAccount(accountID));
					TCPSocketService.setBackHandler(backHandler);
					Message msg = new Message();
					msg.what = 1;
					Bundle b = new Bundle();
					b.putString("TCPSocketHandlerSendFlag", mSocketPacket.getMsg());
					msg.setData(b);
					TCPSocketService.sendHandler.sendMessage(msg);
				}
			});
		} else {
			delBtn.setVisibility(View.GONE);
		}

		// 点击打开该子账号的设备权限页面；监听每次绑定都重新设置，复用的行不会打开旧的账号
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZzhglXzsbActivity.class);
				intent.putExtra("AccountID", accountID);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Only DelSubAccount replies are handled: "OK" (trimmed) shows comm_del_cg and refreshes the
	 * list, anything else shows comm_del_sb.
	 */
	public Handler backHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			String backMsgStr = msg.getData().getString("TCPSocketHandlerBackFlag");// 得到信息
			if (CheckMethodUtil.getResultForMethod("DelSubAccount", backMsgStr)) {
				JsonObject jo = jsonparer.parse(backMsgStr).getAsJsonObject();
				String resultStr = jo.get("DelSubAccount").getAsString().trim();
				if (resultStr.equals("OK")) {
					// 删除子账号成功
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext
							.getString(R.string.comm_del_cg)));
					refreshData();
				} else {
					// 删除失败
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext
							.getString(R.string.comm_del_sb)));
				}
			}
		}
	};

	public void setRefreshDataChangeListener(
			ZzhglActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
		this.mRefreshDataChangeListener = mRefreshDataChangeListener;
	}

	/**
	 * Does nothing until a listener is set.
	 */
	public void refreshData() {
		if (mRefreshDataChangeListener != null) {
			mRefreshDataChangeListener.refreshData();
		}
	}

}
