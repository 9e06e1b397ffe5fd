/*
 * Shows one row per alarm history report for a single device and opens a detail screen for a
 * tapped row. getView writes the device's IMEI and name and the resolved alarm description into
 * each ReportHistory, then splits its alarm time into date and time text. It tags the row box with
 * the report so the click listener can pass it in an Intent to LsjlGpsDetailActivity. A separate
 * backHandler watches socket replies for the DelSubAccount result and broadcasts a success or
 * failure alert built by AlertIntentUtils. On success it also asks the registered listener to
 * refresh.
 */
package com.pelbefen.kebang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ZzhglActivity;
import com.pelbefen.kebang.activity.tj.LsjlGpsDetailActivity;
import com.pelbefen.kebang.net.Packet;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ReportHistory;

import java.util.ArrayList;

/**
 * @category 列表历史记录显示的适配器
 */
public class LsjlListAdapter extends ArrayAdapter<ReportHistory> {

    private Context mContext;
    /**
     * The one device every row belongs to; its IMEI and name overwrite those fields on each report
     * as the row is bound.
     */
    private ConsoleChildVO mConsoleChildVO;
    /**
     * Used by backHandler to read the DelSubAccount field from reply JSON.
     */
    public JsonParser jsonparer = new JsonParser();// 用于解析返回数据的解析器
    public Packet mSocketPacket = new Packet();// 用于发送信息的下发数据对象
    private Activity mActivity;
    private AlertIntentUtils mAlertIntentUtils;
    /**
     * Set through setRefreshDataChangeListener; refreshData does nothing while it is null.
     */
    private ZzhglActivity.RefreshDataChangeListener mRefreshDataChangeListener;

    public LsjlListAdapter(Context context, ArrayList<ReportHistory> list,
                           ConsoleChildVO mConsoleChildVO) {
        // Resource id 0 is passed because getView inflates its own row layout and never falls back
        // to ArrayAdapter's default view.
        super(context, 0, list);
        this.mContext = context;
        this.mConsoleChildVO = mConsoleChildVO;
        mAlertIntentUtils = new AlertIntentUtils(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The adapter's context must be an Activity, since the layout inflater is taken from this
        // cast; any other Context throws ClassCastException here.
        mActivity = (Activity) getContext();
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.gps_tj_lsjl_list_activity_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ReportHistory vo = getItem(position);
        // The report object itself is changed, so the IMEI, name and alarm description set while
        // binding travel with it into the detail Intent.
        vo.setImei(mConsoleChildVO.getIMEI());
        vo.setName(mConsoleChildVO.getName());
        TextView imeiTV = holder.getImeiTV();
        TextView dateTV = holder.getDateTV();
        TextView alarmNameTV = holder.getAlarmNameTV();
        TextView timeTV = holder.getTimeTV();
        holder.getImgIMV();
        TableLayout boxTL = holder.getBoxTL();

        imeiTV.setText(vo.getImei());
        // The alarm time must have at least 19 characters: characters 0 to 9 become the date and
        // 11 to 18 the time, skipping index 10. A value shaped yyyy-MM-dd HH:mm:ss gives
        // yyyy-MM-dd and HH:mm:ss, and a shorter value throws StringIndexOutOfBoundsException.
        dateTV.setText(vo.getAlarmTime().substring(0, 10));
        timeTV.setText(vo.getAlarmTime().substring(11, 19));

        // A code that AlarmCodeUtil.searchAlarmCode cannot resolve falls back to the localized
        // unknown-alarm text, both in the row and in the stored description.
        AlarmCodeVO mAlarmCodeVO = AlarmCodeUtil.searchAlarmCode(vo
                .getAlarmCode());
        if (mAlarmCodeVO == null) {
            alarmNameTV.setText(mContext.getResources().getString(
                    R.string.unknown_alarm));
            vo.setAlarmDescription(mContext.getResources().getString(
                    R.string.unknown_alarm));
        } else {
            alarmNameTV.setText(mAlarmCodeVO.getDescription());
            vo.setAlarmDescription(mAlarmCodeVO.getDescription());
        }

        // The listener reads the report from the tag rather than the captured vo, so a recycled
        // row opens the report it currently shows.
        boxTL.setTag(vo);
        boxTL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReportHistory mReportHistory = (ReportHistory) v.getTag();
                Intent intent = new Intent(mContext,
                        LsjlGpsDetailActivity.class);
                intent.putExtra("ReportHistory", mReportHistory);//发送得到的车辆报警信息对象
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Each getter looks its view up once per row view and returns the cached view afterwards.
     */
    class ViewHolder {
        private View baseView;

        public ViewHolder(View baseView) {
            this.baseView = baseView;
        }

        private TextView imeiTV;

        public TextView getImeiTV() {
            if (imeiTV == null) {
                imeiTV = (TextView) this.baseView
                        .findViewById(R.id.gps_tj_lsjl_list_activity_item_imeiTV);
            }
            return imeiTV;
        }

        private TextView dateTV;

        public TextView getDateTV() {
            if (dateTV == null) {
                dateTV = (TextView) this.baseView
                        .findViewById(R.id.gps_tj_lsjl_list_activity_item_dateTV);
            }
            return dateTV;
        }

        private TextView alarmNameTV;

        public TextView getAlarmNameTV() {
            if (alarmNameTV == null) {
                alarmNameTV = (TextView) this.baseView
                        .findViewById(R.id.gps_tj_lsjl_list_activity_item_alarmNameTV);
            }
            return alarmNameTV;
        }

        private TextView timeTV;

        public TextView getTimeTV() {
            if (timeTV == null) {
                timeTV = (TextView) this.baseView
                        .findViewById(R.id.gps_tj_lsjl_list_activity_item_timeTV);
            }
            return timeTV;
        }

        private ImageView imgIMV;

        public ImageView getImgIMV() {
            if (imgIMV == null) {
                imgIMV = (ImageView) this.baseView
                        .findViewById(R.id.gps_tj_lsjl_list_activity_item_imgIMV);
            }
            return imgIMV;
        }

        private TableLayout boxTL;

        public TableLayout getBoxTL() {
            if (boxTL == null) {
                boxTL = (TableLayout) this.baseView
                        .findViewById(R.id.gps_tj_lsjl_list_activity_item_boxTL);
            }
            return boxTL;
        }

    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the adapter. Only what
     * 1 is handled, and the reply text under TCPSocketHandlerBackFlag is skipped when it is
     * missing or empty.
     */
    public Handler backHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String backMsgStr = msg.getData().getString(
                            "TCPSocketHandlerBackFlag");// 得到信息
                    if (backMsgStr != null) {
                        if (!backMsgStr.equals("")) {// 返回字符串
                            if (CheckMethodUtil.getResultForMethod(
                                    "DelSubAccount", backMsgStr)) {// 判断这条信息是否是自己所发送的指令的返回信息
                                JsonObject jo = jsonparer.parse(backMsgStr)
                                        .getAsJsonObject();
                                // The value is trimmed before the comparison, so a reply of " OK "
                                // still counts as success; anything else, including "ok" in
                                // another case, is treated as failure.
                                String resultStr = jo.get("DelSubAccount")
                                        .getAsString().trim();
                                if (resultStr.equals("OK")) {
                                    // 返回OK说明删除子账号成功
                                    mContext.sendBroadcast(mAlertIntentUtils
                                            .getIntent(mContext
                                                    .getString(R.string.comm_del_cg)));
                                    // The success alert is broadcast first, then the listener is
                                    // asked to reload the list.
                                    refreshData();
                                } else {
                                    // 否则删除失败
                                    mContext.sendBroadcast(mAlertIntentUtils
                                            .getIntent(mContext
                                                    .getString(R.string.comm_del_sb)));
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setRefreshDataChangeListener(
            ZzhglActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
        this.mRefreshDataChangeListener = mRefreshDataChangeListener;
    }

    /**
     * Forwards to the ZzhglActivity listener when one is registered; with none set, a successful
     * delete shows its alert but reloads nothing.
     */
    public void refreshData() {
        if (mRefreshDataChangeListener != null) {
            mRefreshDataChangeListener.refreshData();
        }
    }

}
