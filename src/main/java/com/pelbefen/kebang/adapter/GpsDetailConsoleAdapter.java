/*
 * Feeds an expandable list of device groups and their devices on the GPS detail screen, and turns
 * a tap on a device name into a tracking request plus a screen refresh. Group rows show the group
 * name and an arrow that follows the expanded state. Device rows show an online or offline icon
 * based on the device's last online time, and an alarm icon when the shared
 * AlarmCodeUtil.alarmIsHuLue list holds a record with the same IMEI. A tap packs a tracker request
 * into mSocketPacket, points TCPSocketService replies at backHandler and hands the packet to
 * TCPSocketService.sendHandler. It then drops that device's records from the shared alarm list,
 * clears stored GPS records, raises two static flags on GpsDetailActivity and finally calls the
 * registered refresh listener.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.db.DBManager;
import com.pelbefen.kebang.net.Packet;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.DebugUtil;
import com.pelbefen.kebang.util.TimeHelper;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.util.ArrayList;
import java.util.List;

/**
 * @category GpsDetail页面下设备列表显示的适配器
 */
public class GpsDetailConsoleAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater = null;
    /**
     * getGroupView reads this by group position while the group count comes from mChildList, so it
     * needs an entry for each inner list there.
     */
    private List<ConsoleGroupVO> mGroupList = null;
    /**
     * One inner list of devices per group; its outer size is the group count, and getGroup returns
     * the inner list itself rather than a ConsoleGroupVO.
     */
    private List<List<ConsoleChildVO>> mChildList = null;
    private Context mContext;

    /**
     * Handed to TCPSocketService on each device tap so that the socket's replies to the tracker
     * request are delivered to this handler.
     */
    private Handler backHandler;
    /**
     * Reused for every tap: pack() loads the tracker request and getMsg() reads the packed text
     * back for the message bundle.
     */
    public Packet mSocketPacket = new Packet();// 用于发送信息的下发数据对象
    public JsonParser jsonparer = new JsonParser();

    /**
     * Set through setRefreshDataChangeListener; while it is null, a tap still sends the request
     * and clears state, but refreshData calls nothing.
     */
    private GpsDetailActivity.RefreshDataChangeListener mRefreshDataChangeListener;

    public GpsDetailConsoleAdapter(Context context,
                                   List<ConsoleGroupVO> groupList,
                                   List<List<ConsoleChildVO>> childList, Handler backHandler) {
        super();
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mGroupList = groupList;
        this.mChildList = childList;
        this.backHandler = backHandler;
    }

    @Override
    public int getGroupCount() {
        // A null mChildList throws inside the try and leaves the count at 0, so the list shows as
        // empty instead of crashing.
        int result = 0;
        try {
            result = mChildList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.mChildList.get(groupPosition).size();
    }

    @Override
    public List<ConsoleChildVO> getGroup(int groupPosition) {
        return this.mChildList.get(groupPosition);
    }

    @Override
    public ConsoleChildVO getChild(int groupPosition, int childPosition) {
        return this.mChildList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds reporting false: an id names a slot, not
     * a particular group or device.
     */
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

    /**
     * Caches the row's child views: each getter calls findViewById once on first use and returns
     * the cached view afterwards, so recycled rows skip repeated lookups.
     */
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

    /**
     * Same lazy lookup as GroupViewHolder, applied to the views of the device row layout.
     */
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

        // A fresh row gets a new holder stored in its tag; a recycled row reuses the holder found
        // there, which requires that convertView was inflated by this method.
        if (convertView == null) {
            convertView = this.mInflater.inflate(
                    R.layout.console_activity_group_gpsdetail, null);
            gholder = new GroupViewHolder(convertView);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupViewHolder) convertView.getTag();
        }

        ConsoleGroupVO vo = mGroupList.get(groupPosition);

        Button delBtn = gholder.getDelBtn();
        // The group whose id is alldevice has its delete button hidden; the id must be non-null
        // for this comparison.
        if (vo.getGroupID().equals("alldevice")) {
            delBtn.setVisibility(View.GONE);
        }

        TextView nameTV = gholder.getNameTV();

        nameTV.setText(vo.getGroupName());

        ImageView iconImgV = gholder.getIconImgV();
        // The arrow points down while the group is expanded and left while it is collapsed.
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
        } else {
            cholder = (ChildViewHolder) convertView.getTag();
        }

        final ConsoleChildVO vo = getChild(groupPosition, childPosition);

        cholder.getDelBtn();

        final ImageView statusImgV = cholder.getStatusImgV();

        // The row shows as online when TimeHelper.checkLastOnlineTime accepts the device's last
        // online time; both branches log that value under the RefreshData tag.
        if (TimeHelper.checkLastOnlineTime(vo.getLastOnlineTime())) {
            DebugUtil.i("RefreshData", "onGpsDetailAdapter刷新OnTimerImg_On_" + vo.getLastOnlineTime());
            statusImgV.setBackgroundResource(R.drawable.base_icon_status_on);
        } else {
            DebugUtil.i("RefreshData", "onGpsDetailAdapter刷新OnTimerImg_Off_" + vo.getLastOnlineTime());
            statusImgV.setBackgroundResource(R.drawable.base_icon_status_off);
        }

        ImageView alarmImgV = cholder.getAlarmImgV();

        // An IMEI match shows the icon and stops the loop; each non-match before it hides the
        // icon. When the list is empty, the icon is hidden.
        if (AlarmCodeUtil.alarmIsHuLue.size() > 0) {
            for (AlarmCodeVO mVo : AlarmCodeUtil.alarmIsHuLue) {
                if (mVo.getImei().equals(vo.getIMEI())) {
                    alarmImgV.setVisibility(View.VISIBLE);
                    break;
                } else {
                    alarmImgV.setVisibility(View.GONE);
                }
            }
        } else {
            alarmImgV.setVisibility(View.GONE);
        }

        TextView nameTV = cholder.getNameTV();
        nameTV.setText(vo.getName());
        // Storing the device on the name view lets the click handler read the row's current device
        // from the tapped view itself.
        nameTV.setTag(vo);
        nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmCodeVO tempAlarmCodeVO = null;
                ConsoleChildVO vo = (ConsoleChildVO) v.getTag();
                // Caches the tapped device before the request goes out; GpsInfoWindowAdapter reads
                // an address back for a device through Cache.getAddtessDetail.
                Cache.setAddtessDetail(mContext, vo);

                mSocketPacket.pack(GpsKzRequest.tracker(vo.getIMEI()));

                // Replies are routed to backHandler before the send below, so the response to this
                // tracker request reaches this screen's handler.
                TCPSocketService.setBackHandler(backHandler);
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                b.putString("TCPSocketHandlerSendFlag",
                        mSocketPacket.getMsg());
                msg.setData(b);
                TCPSocketService.sendHandler.sendMessage(msg);

                // 手动处理预警框：查找并移除与当前设备IMEI相同的报警记录

                ArrayList<AlarmCodeVO> delList = new ArrayList<AlarmCodeVO>();
                // Matches are gathered in delList and removed after the loop, because removing
                // from alarmIsHuLue inside the for-each loop can throw
                // ConcurrentModificationException. When several records share the IMEI,
                // tempAlarmCodeVO ends up as the last one, so the listener still receives an alarm
                // record after the list entry is gone. After removal, the next redraw of this row
                // hides its alarm icon.
                if (AlarmCodeUtil.alarmIsHuLue.size() > 0) {
                    for (AlarmCodeVO mVo : AlarmCodeUtil.alarmIsHuLue) {
                        if (mVo.getImei().equals(vo.getIMEI())) {
                            tempAlarmCodeVO = mVo;
                            delList.add(mVo);
                        }
                    }
                }
                AlarmCodeUtil.alarmIsHuLue.removeAll(delList);
                // 点击每一条子项都要清空数据库原有的数据
                DBManager dbConn = DBManager.getInstance(mContext);
                // Cleared only when a DBManager instance is returned; otherwise the tap continues
                // without touching stored records.
                if (dbConn != null) {
                    dbConn.deleteGpsRecord();
                }

                // 标记已切换车辆
                GpsDetailActivity.changeGpsFlag = true;
                //开启刷新车辆状态标志
                GpsDetailActivity.gpslistStatusFlag = true;
                // Both flags are set before this call, so the listener runs with the vehicle
                // change already marked; taps always pass needLocation as true.
                refreshData(vo, tempAlarmCodeVO, true);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Registers the single callback that refreshData forwards to; a later call replaces the
     * earlier listener.
     */
    public void setRefreshDataChangeListener(
            GpsDetailActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
        this.mRefreshDataChangeListener = mRefreshDataChangeListener;
    }

    /**
     * Forwards the selected device, the alarm record removed for it (null when none matched) and
     * the location flag; does nothing without a listener.
     */
    public void refreshData(ConsoleChildVO vo, AlarmCodeVO alarmCodeVO, boolean needLocation) {
        if (mRefreshDataChangeListener != null) {
            mRefreshDataChangeListener.refreshData(vo, alarmCodeVO, needLocation);
        }
    }

}
