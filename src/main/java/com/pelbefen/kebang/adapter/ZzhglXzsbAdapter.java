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
import com.pelbefen.kebang.activity.ZzhglXgzzhActivity;
import com.pelbefen.kebang.util.TimeHelper;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.util.List;

/**
 * @category 子账号设备权限页面分组及设备列表的适配器
 */
public class ZzhglXzsbAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;
	private List<ConsoleGroupVO> mGroupList = null;
	private List<List<ConsoleChildVO>> mChildList = null;
	private Context mContext;
	private String accountID;

	/**
	 * The lists are ConsoleActivity's statics and may still be null; the list is then empty.
	 */
	public ZzhglXzsbAdapter(Context context, List<ConsoleGroupVO> groupList,
			List<List<ConsoleChildVO>> childList, String accountID) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mGroupList = groupList;
		this.mChildList = childList;
		this.accountID = accountID;
	}

	@Override
	public int getGroupCount() {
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

	private class GroupViewHolder {
		private View baseView;

		public GroupViewHolder(View baseView) {
			this.baseView = baseView;
		}

		private TextView nameTV;

		public TextView getNameTV() {
			if (nameTV == null) {
				nameTV = (TextView) this.baseView
						.findViewById(R.id.console_activity_group_titleTV);
			}
			return nameTV;
		}

		private Button delBtn;

		public Button getDelBtn() {
			if (delBtn == null) {
				delBtn = (Button) this.baseView
						.findViewById(R.id.console_activity_group_delBtn);
			}
			return delBtn;
		}

		private ImageView iconImgV;

		public ImageView getIconImgV() {
			if (iconImgV == null) {
				iconImgV = (ImageView) this.baseView
						.findViewById(R.id.console_activity_group_iconImgV);
			}
			return iconImgV;
		}
	}

	private class ChildViewHolder {
		private View baseView;

		public ChildViewHolder(View baseView) {
			this.baseView = baseView;
		}

		private TextView nameTV;

		public TextView getNameTV() {
			if (nameTV == null) {
				nameTV = (TextView) this.baseView
						.findViewById(R.id.console_activity_child_titleTV);
			}
			return nameTV;
		}

		private Button delBtn;

		public Button getDelBtn() {
			if (delBtn == null) {
				delBtn = (Button) this.baseView
						.findViewById(R.id.console_activity_child_delBtn);
			}
			return delBtn;
		}

		private ImageView statusImgV;

		public ImageView getStatusImgV() {
			if (statusImgV == null) {
				statusImgV = (ImageView) this.baseView
						.findViewById(R.id.console_activity_child_statusImgV);
			}
			return statusImgV;
		}

		private ImageView alarmImgV;

		public ImageView getAlarmImgV() {
			if (alarmImgV == null) {
				alarmImgV = (ImageView) this.baseView
						.findViewById(R.id.console_activity_child_alarmImgV);
			}
			return alarmImgV;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder gholder = null;

		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.console_activity_group, null);
			gholder = new GroupViewHolder(convertView);
			convertView.setTag(gholder);
			// 此页面不能删除分组
			gholder.getDelBtn().setVisibility(View.GONE);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}

		gholder.getNameTV().setText(getGroup(groupPosition).getGroupName());

		ImageView iconImgV = gholder.getIconImgV();
		if (isExpanded) {
			iconImgV.setBackgroundResource(R.drawable.base_icon_arrow_down);
		} else {
			iconImgV.setBackgroundResource(R.drawable.base_icon_arrow_left);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder cholder = null;

		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.console_activity_child, null);
			cholder = new ChildViewHolder(convertView);
			convertView.setTag(cholder);
			// 此页面不能删除设备，也不显示报警
			cholder.getDelBtn().setVisibility(View.GONE);
			cholder.getAlarmImgV().setVisibility(View.GONE);
		} else {
			cholder = (ChildViewHolder) convertView.getTag();
		}

		final ConsoleChildVO vo = getChild(groupPosition, childPosition);

		// 在线/离线图标
		if (TimeHelper.checkLastOnlineTime(vo.getLastOnlineTime())) {
			cholder.getStatusImgV().setBackgroundResource(R.drawable.base_icon_status_on);
		} else {
			cholder.getStatusImgV().setBackgroundResource(R.drawable.base_icon_status_off);
		}

		// 点击设备打开该子账号对此设备的权限页面
		TextView nameTV = cholder.getNameTV();
		nameTV.setText(vo.getName());
		nameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZzhglXgzzhActivity.class);
				intent.putExtra("accountID", accountID);
				intent.putExtra("IMEI", vo.getIMEI());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
