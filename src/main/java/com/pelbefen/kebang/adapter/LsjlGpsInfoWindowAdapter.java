/*
 * Supplies a map info window for one history report. The layout and its four text views are looked
 * up once in the constructor. Each getInfoWindow call fills the alarm description, name, IMEI and
 * address from the ReportHistory and returns the same view. Because the text is filled at draw
 * time, changes to the report's fields after construction show on the next draw.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.vo.ReportHistory;

public class LsjlGpsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater mInflater = null;
    private View mWindow;
    private Context mContext;
    /**
     * The report shown; its fields are read each time the window is drawn.
     */
    private ReportHistory vo;

    public LsjlGpsInfoWindowAdapter(Context context, ReportHistory vo) {
        super();
        this.mContext = context;
        this.vo = vo;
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
    }

    /**
     * Each line is a localized label followed by the report's value; StringBuilder appends a null
     * value as the text null.
     */
    private void initData() {
        this.codeTV.setText(new StringBuilder()
                .append(this.mContext.getString(R.string.gpsdetail_info_code))
                .append(vo.getAlarmDescription()).toString());
        this.nameTV.setText(new StringBuilder()
                .append(this.mContext.getString(R.string.gpsdetail_info_name))
                .append(vo.getName()).toString());
        this.imeiTV.setText(new StringBuilder()
                .append(this.mContext.getString(R.string.gpsdetail_info_imei))
                .append(vo.getImei()).toString());

        this.addressTV.setText(new StringBuilder()
                .append(this.mContext.getString(R.string.gpsdetail_info_address))
                .append(vo.getGpsAddress()).toString());
    }

    @Override
    public View getInfoContents(Marker arg0) {
        // The map asks for contents only when getInfoWindow returns null, and it never does here.
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        // Refilled on every call so the window reflects the report's current fields.
        initData();
        return this.mWindow;
    }

    public static void getAddress() {

    }
}
