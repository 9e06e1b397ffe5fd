/*
 * Lets the user pick a time interval from a spinner and sends it in a TrackerByTime request for
 * the device in the "gpsvo" extra. initView binds the views, initData fills the spinner, and the
 * submit button packs the selected item's key into the shared socket packet and sends it.
 * iSocketResponse then broadcasts a success or failure alert from the reply.
 */
package com.pelbefen.kebang.activity.kz;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 按时间间隔定位
 *
 */
public class ZdlxdwActivity extends BaseActivity {

    private ConsoleChildVO vo;
    private Spinner mSpinner;
    private Button submitBTN;
    private ArrayAdapter<SpinnerItem> adapter;
    private List<SpinnerItem> list = new ArrayList<SpinnerItem>();

    @Override
    public void initView() {
        vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");
        setLoadView(R.layout.gps_kz_zdlxdw_activity,R.string.gpskz_zdlxdw);
        topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
        // The title's right button is hidden and its handler does nothing, so submitting goes
        // through submitBTN instead.
        topRightBtn.setVisibility(View.INVISIBLE);
        mSpinner = (Spinner)findViewById(R.id.gps_kz_zdlxdw_activity_spinner);
        submitBTN= (Button) findViewById(R.id.gps_kz_zdlxdw_activity_submiyBTN);
    }

    @Override
    public void initData() {
        // The first entry has an empty key and label; since a spinner selects position 0 by
        // default, submitting without a choice sends an empty interval. Every other key equals its
        // label: two digits, then a unit letter.
        list.add(new SpinnerItem("",""));
        list.add(new SpinnerItem("10s","10s"));
        list.add(new SpinnerItem("15s","15s"));
        list.add(new SpinnerItem("20s","20s"));
        list.add(new SpinnerItem("30s","30s"));
        list.add(new SpinnerItem("01m","01m"));
        list.add(new SpinnerItem("05m","05m"));
        list.add(new SpinnerItem("10m","10m"));
        list.add(new SpinnerItem("30m","30m"));
        list.add(new SpinnerItem("01h","01h"));
        list.add(new SpinnerItem("05h","05h"));
        list.add(new SpinnerItem("10h","10h"));
        list.add(new SpinnerItem("24h","24h"));
        // ArrayAdapter shows each SpinnerItem through its toString() in the spinner_item layout.
        adapter = new ArrayAdapter<SpinnerItem>(mContext,R.layout.spinner_item,list);
        mSpinner.setAdapter(adapter);
    }

    @Override
    public void initEvents() {
        submitBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast holds because the adapter contains only SpinnerItem objects; the key,
                // not the label, goes into the request, and the packet must be packed before it is
                // sent.
                mSocketPacket.pack(GpsKzRequest.trackerByTime(vo.getIMEI(), ((SpinnerItem)mSpinner.getSelectedItem()).getKey()));
                sendSocketDataForISocketResponse(mSocketPacket);
            }
        });
    }

    @Override
    public void onClickTopLeftBtn() {
        finish();
    }

    @Override
    public void onClickTopRightBtn() {

    }

    @Override
    public void iSocketResponse(String responseStr) {
        try {
            // Only TrackerByTime replies are handled; a missing field or any value other than "OK"
            // after trimming gives the failure alert (0), "OK" gives success (1), and a JSON parse
            // error also gives failure.
            if (CheckMethodUtil.getResultForMethod("TrackerByTime", responseStr)) {
                JsonObject jsonObject = jsonparer.parse(responseStr).getAsJsonObject();
                if (null == jsonObject.get("TrackerByTime") || !jsonObject.get("TrackerByTime").getAsString().trim().equals("OK")) {
                    mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_zdlxdw, 0));
                }else {
                    mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_zdlxdw, 1));
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_zdlxdw, 0));
        }
    }

}
