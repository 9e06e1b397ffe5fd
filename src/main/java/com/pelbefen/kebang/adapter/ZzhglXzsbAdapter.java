/*
 * Reuses ConsoleAdapter's binding for the sub-account device page. It then hides the delete
 * buttons and alarm icons and points each device name at the permission page for accountID and
 * that device's IMEI.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ZzhglXgzzhActivity;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.util.List;

/**
 * @category 子账号设备权限页面分组及设备列表的适配器：与控制台列表相同，不能删除，点击设备打开权限页面
 */
public class ZzhglXzsbAdapter extends ConsoleAdapter {

	private Context mContext;
	private String accountID;

	/**
	 * The lists are ConsoleActivity's statics and may still be null; the list is then empty.
	 */
	public ZzhglXzsbAdapter(Context context, List<ConsoleGroupVO> groupList,
			List<List<ConsoleChildVO>> childList, String accountID) {
		super(context, groupList, childList);
		this.mContext = context;
		this.accountID = accountID;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The parent shows this button while ConsoleActivity.delStatus is on, so it is hidden
		// after every bind.
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		view.findViewById(R.id.console_activity_group_delBtn).setVisibility(View.GONE);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		// The alarm icon is hidden even for devices in the alarm list, and the delete button is
		// hidden for the same reason as in the group row.
		view.findViewById(R.id.console_activity_child_delBtn).setVisibility(View.GONE);
		view.findViewById(R.id.console_activity_child_alarmImgV).setVisibility(View.GONE);

		// 点击设备打开该子账号对此设备的权限页面
		final ConsoleChildVO vo = getChild(groupPosition, childPosition);
		// This replaces the name listener the parent just set, so neither the detail page nor the
		// edit dialog opens from this list.
		view.findViewById(R.id.console_activity_child_titleTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZzhglXgzzhActivity.class);
				intent.putExtra("accountID", accountID);
				intent.putExtra("IMEI", vo.getIMEI());
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
