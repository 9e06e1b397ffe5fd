/*
 * Builds one custom map info window for a device and keeps it current. The constructor inflates
 * the layout, fills it from the device and alarm records, and creates a Handler whose message 0
 * swaps in new records and refills the same views. getInfoWindow always returns that single view,
 * so updates sent through getUpdateHandler show the next time the map draws the window.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;

public class GpsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater mInflater = null;
    private View mWindow;
    private Context mContext;
    /**
     * Current device record; message 0 on updateHandler replaces it together with alarmCodeVO.
     */
    private ConsoleChildVO vo;
    private AlarmCodeVO alarmCodeVO;

    public GpsInfoWindowAdapter(Context context, ConsoleChildVO vo, AlarmCodeVO alarmCodeVO) {
        super();
        this.mContext = context;
        this.vo = vo;
        this.alarmCodeVO = alarmCodeVO;
        initView();
    }

    private TextView codeTV;
    private TextView nameTV;
    private TextView imeiTV;
    private TextView addressTV;

    private void initView() {
        this.mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mWindow = this.mInflater.inflate(
                R.layout.gpsdetail_activity_info_windows, null);

        this.codeTV = (TextView) this.mWindow
                .findViewById(R.id.gpsdetail_activity_info_windows_code);
        this.nameTV = (TextView) this.mWindow
                .findViewById(R.id.gpsdetail_activity_info_windows_name);
        this.imeiTV = (TextView) this.mWindow
                .findViewById(R.id.gpsdetail_activity_info_windows_imei);
        this.addressTV = (TextView) this.mWindow
                .findViewById(R.id.gpsdetail_activity_info_windows_address);
        refreshUi();
        // Created with no Looper argument, so it binds to the Looper of the thread that constructs
        // the adapter, and refreshUi runs on that thread.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Message 0 carries both records as Serializable extras under
                        // ConsoleChildVO and AlarmCodeVO. A missing key yields null, which hides
                        // the alarm line and leaves the device text as it was.
                        vo = (ConsoleChildVO) msg.getData().getSerializable("ConsoleChildVO");
                        alarmCodeVO = (AlarmCodeVO) msg.getData().getSerializable("AlarmCodeVO");
                        refreshUi();
                        break;
                }
            }
        };
    }

    @Override
    public View getInfoContents(Marker arg0) {
        // The map asks for contents only when getInfoWindow returns null, which never happens
        // here, so this null is not used.
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        return this.mWindow;
    }

    private Handler updateHandler;

    public Handler getUpdateHandler() {
        return updateHandler;
    }

    private void refreshUi() {
        // The name, IMEI and address lines change only when the device and both its name and IMEI
        // are present; otherwise they keep their previous text.
        if (vo != null) {
            if (vo.getName() != null && vo.getIMEI() != null) {
                this.nameTV.setText(new StringBuilder().append(
                        this.mContext.getString(R.string.gpsdetail_info_name))
                        .append(vo.getName()).toString());
                this.imeiTV.setText(new StringBuilder()
                        .append(this.mContext
                                .getString(R.string.gpsdetail_info_imei))
                        .append(vo.getIMEI()).toString());

                this.addressTV.setText(new StringBuilder()
                        .append(this.mContext
                                .getString(R.string.gpsdetail_info_address))
                        .append(Cache.getAddtessDetail(mContext, vo)).toString());
            }
        }

        // The alarm line is hidden when there is no alarm record or its description is empty, and
        // otherwise shown after the localized code label.
        if (alarmCodeVO == null || alarmCodeVO.getDescription().equals("")) {
            this.codeTV.setVisibility(View.GONE);
        } else {
            this.codeTV.setVisibility(View.VISIBLE);
            this.codeTV.setText(new StringBuilder()
                    .append(this.mContext
                            .getString(R.string.gpsdetail_info_code))
                    .append(alarmCodeVO.getDescription()).toString());
        }
    }
}
