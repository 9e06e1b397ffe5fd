/*
 * Lists sub-accounts by AccountID. Each bind shows or hides the delete button from the static
 * ZzhglActivity.delStatus and sets fresh listeners. A delete sends DelSubAccount through
 * backHandler, and an OK reply reloads through the listener set with setRefreshDataChangeListener.
 * Tapping a row opens that account's device permission page.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ZzhglActivity;
import com.pelbefen.kebang.activity.ZzhglXzsbActivity;
import com.pelbefen.kebang.requset.SubAccountRequest;
import com.pelbefen.kebang.vo.SubAccount;

import java.util.ArrayList;

/**
 * @category 子账号列表的适配器
 */
public class SubAccountListAdapter extends ArrayAdapter<SubAccount> {

	private Context mContext;
	/** DelSubAccount 的返回 */
	private DelRequestHandler backHandler;
	private ZzhglActivity.RefreshDataChangeListener mRefreshDataChangeListener;

	public SubAccountListAdapter(Context context, ArrayList<SubAccount> list) {
		// getView here inflates its own layout, so the base class's resource id is left at 0.
		super(context, 0, list);
		this.mContext = context;
		// The reply is matched only against DelSubAccount; deleted() reloads through refreshData.
		backHandler = new DelRequestHandler(context, "DelSubAccount") {
			@Override
			void deleted() {
				refreshData();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zzhgl_activity_item, null);
		}
		// Captured as final so that the delete and open listeners use this row's account.
		final String accountID = getItem(position).getAccountID();

		((TextView) convertView.findViewById(R.id.zzhgl_activity_item_accountID)).setText(accountID);

		// ZzhglActivity只调用notifyDataSetChanged，所以每次绑定都读取删除状态
		Button delBtn = (Button) convertView.findViewById(R.id.zzhgl_activity_item_delBtn);
		if (ZzhglActivity.delStatus) {
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backHandler.send(SubAccountRequest.delSubAccount(accountID));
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
