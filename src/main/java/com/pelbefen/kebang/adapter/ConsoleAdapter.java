/*
 * Binds the console's expandable list: groups come from mGroupList, and each group's devices come
 * from the matching entry of mChildList. Every bind reads the static ConsoleActivity.delStatus, so
 * delete buttons appear or hide without a new adapter. A delete click sends DelGroup or DelIMEI
 * through backHandler, and an OK reply reloads through the listener. Tapping a device name opens
 * its detail page, or an edit dialog in delete mode.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.custom.EditImeiDialog;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.util.TimeHelper;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.util.List;

/**
 * @category 控制台页面分组及设备列表的适配器
 */
public class ConsoleAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;
	private List<ConsoleGroupVO> mGroupList = null;
	private List<List<ConsoleChildVO>> mChildList = null;
	private Context mContext;

	/** DelGroup / DelIMEI 的返回 */
	private DelRequestHandler backHandler;

	/**
	 * Set after construction; refreshData and the edit dialog both use it.
	 */
	private ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener;

	/**
	 * Both lists are indexed by the same group position (see ConsoleActivity.getChildData).
	 */
	public ConsoleAdapter(Context context, List<ConsoleGroupVO> groupList,
			List<List<ConsoleChildVO>> childList) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mGroupList = groupList;
		this.mChildList = childList;
		// One handler serves both group and device deletes, because it checks the reply against
		// both method names; on success it reloads through refreshData.
		backHandler = new DelRequestHandler(context, "DelGroup", "DelIMEI") {
			@Override
			void deleted() {
				refreshData();
			}
		};
	}

	@Override
	public int getGroupCount() {
		// The count comes from mChildList while getGroup reads mGroupList, so the two lists must
		// be the same length. If either list is null, the list is empty instead of throwing.
		if (mGroupList == null || mChildList == null) {
			return 0;
		}
		return mChildList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.mChildList.get(groupPosition).size();
	}

	@Override
	public ConsoleGroupVO getGroup(int groupPosition) {
		return this.mGroupList.get(groupPosition);
	}

	@Override
	public ConsoleChildVO getChild(int groupPosition, int childPosition) {
		return this.mChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions only; hasStableIds returns false, so the list does not rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled row is reused as it is, so the code below resets its title, arrow and delete
		// button for the current group.
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.console_activity_group, null);
		}

		final ConsoleGroupVO vo = getGroup(groupPosition);

		((TextView) convertView.findViewById(R.id.console_activity_group_titleTV)).setText(vo.getGroupName());

		// 箭头随展开状态变化
		ImageView iconImgV = (ImageView) convertView.findViewById(R.id.console_activity_group_iconImgV);
		if (isExpanded) {
			iconImgV.setBackgroundResource(R.drawable.base_icon_arrow_down);
		} else {
			iconImgV.setBackgroundResource(R.drawable.base_icon_arrow_left);
		}

		// 删除状态下显示删除按钮，"alldevice"分组不可删除；行会被复用，两种情况都要设置
		Button delBtn = (Button) convertView.findViewById(R.id.console_activity_group_delBtn);
		if (ConsoleActivity.delStatus && !"alldevice".equals(vo.getGroupID())) {
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// vo is captured at each bind, so the button deletes the group this row shows
					// now.
					backHandler.send(ConsoleRequest.delGroup(vo.getGroupID()));
				}
			});
		} else {
			delBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.console_activity_child, null);
		}

		// 监听每次绑定都重新设置，复用的行总是对应当前显示的设备
		final ConsoleChildVO vo = getChild(groupPosition, childPosition);

		// 在线/离线图标
		ImageView statusImgV = (ImageView) convertView.findViewById(R.id.console_activity_child_statusImgV);
		// TimeHelper decides online from the last online time; the icon is set in both branches so
		// a recycled row does not keep the old state.
		if (TimeHelper.checkLastOnlineTime(vo.getLastOnlineTime())) {
			statusImgV.setBackgroundResource(R.drawable.base_icon_status_on);
		} else {
			statusImgV.setBackgroundResource(R.drawable.base_icon_status_off);
		}

		// 有未处理报警时显示报警图标
		boolean hasAlarm = false;
		// Linear scan of the alarm list by IMEI; the first match is enough.
		for (AlarmCodeVO mVo : AlarmCodeUtil.alarmIsHuLue) {
			if (mVo.getImei().equals(vo.getIMEI())) {
				hasAlarm = true;
				break;
			}
		}
		convertView.findViewById(R.id.console_activity_child_alarmImgV).setVisibility(hasAlarm ? View.VISIBLE : View.GONE);

		// 删除状态下显示删除按钮
		Button delBtn = (Button) convertView.findViewById(R.id.console_activity_child_delBtn);
		if (ConsoleActivity.delStatus) {
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backHandler.send(ConsoleRequest.delIMEI(vo.getIMEI()));
				}
			});
		} else {
			delBtn.setVisibility(View.GONE);
		}

		TextView nameTV = (TextView) convertView.findViewById(R.id.console_activity_child_titleTV);
		nameTV.setText(vo.getName());
		nameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete mode is read when the name is clicked, so the same row changes behaviour
				// as soon as the mode changes.
				if (ConsoleActivity.delStatus) {
					// 删除状态下编辑设备
					EditImeiDialog dialog = new EditImeiDialog(mContext, vo);
					// The dialog gets this adapter's listener so that an edit can reload the list;
					// the listener is null if none has been set yet.
					dialog.setRefreshDataChangeListener(mRefreshDataChangeListener);
					dialog.show();
				} else {
					Intent intent = new Intent(mContext, GpsDetailActivity.class);
					intent.putExtra("gpsvo", vo);
					intent.putExtra("needLocation", true);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setRefreshDataChangeListener(
			ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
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
