/*
 * Lets the user pick a distance interval from a spinner and sends it in a TrackerByDistance
 * request for the device in the "gpsvo" extra. initView binds the spinner and submit button,
 * initData fills the spinner, and the click handler packs the selected key into the shared socket
 * packet and sends it. iSocketResponse maps the reply to a success or failure alert.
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
 * 按距离间隔定位
 *
 */
public class ZjdwActivity extends BaseActivity {

    private ConsoleChildVO vo;
    private Spinner mSpinner;
    private Button submitBTN;
    private ArrayAdapter<SpinnerItem> adapter;
    private List<SpinnerItem> list = new ArrayList<SpinnerItem>();

    @Override
    public void initView() {
        vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");
        setLoadView(R.layout.gps_kz_zjdw_activity,R.string.gpskz_zjdw);
        topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
        // The title's right button is hidden and its handler does nothing, so submitting goes
        // through submitBTN instead.
        topRightBtn.setVisibility(View.INVISIBLE);
        mSpinner = (Spinner)findViewById(R.id.gps_kz_zjdw_activity_spinner);
        submitBTN= (Button) findViewById(R.id.gps_kz_zjdw_activity_submiyBTN);
    }

    @Override
    public void initData() {
        // Keys equal their labels and are zero-padded to four digits before "m", except "10000m",
        // which needs five. There is no empty entry, so the default selection at position 0 sends
        // "0050m".
        list.add(new SpinnerItem("0050m","0050m"));
        list.add(new SpinnerItem("0100m","0100m"));
        list.add(new SpinnerItem("0200m","0200m"));
        list.add(new SpinnerItem("0300m","0300m"));
        list.add(new SpinnerItem("0500m","0500m"));
        list.add(new SpinnerItem("0800m","0800m"));
        list.add(new SpinnerItem("1000m","1000m"));
        list.add(new SpinnerItem("2000m","2000m"));
        list.add(new SpinnerItem("5000m","5000m"));
        list.add(new SpinnerItem("10000m","10000m"));
        adapter = new ArrayAdapter<SpinnerItem>(mContext,R.layout.spinner_item,list);
        mSpinner.setAdapter(adapter);
    }

    @Override
    public void initEvents() {
        submitBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast holds because the adapter contains only SpinnerItem objects; the key
                // goes into the request, and the packet must be packed before it is sent.
                mSocketPacket.pack(GpsKzRequest.trackerByDistance(vo.getIMEI(), ((SpinnerItem)mSpinner.getSelectedItem()).getKey()));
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
            // Only TrackerByDistance replies are handled; a missing field or any value other than
            // "OK" after trimming gives the failure alert (0), "OK" gives success (1), and a JSON
            // parse error also gives failure.
            if (CheckMethodUtil.getResultForMethod("TrackerByDistance", responseStr)) {
                JsonObject jsonObject = jsonparer.parse(responseStr).getAsJsonObject();
                if (null == jsonObject.get("TrackerByDistance") || !jsonObject.get("TrackerByDistance").getAsString().trim().equals("OK")) {
                    mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_zjdw, 0));
                }else {
                    mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_zjdw, 1));
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.gpskz_zjdw, 0));
        }
    }

}
