/*
 * Edits the view and control permissions of one sub-account on one device, identified by the
 * "accountID" and "IMEI" extras. initData fills each spinner with a no item under key "0" and a
 * yes item under key "1", then asks the server for the current permissions. The reply selects the
 * matching items. The top-right button sends the selected keys back, and iSocketResponse tells the
 * two replies apart by method name and broadcasts the outcome.
 */
package com.pelbefen.kebang.activity;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.requset.SubAccountRequest;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class ZzhglXgzzhActivity extends BaseActivity{
	
	private Spinner viewSpinner,controlSpinner;
	private ArrayAdapter<SpinnerItem> viewAdapter,controlAdapter;
	
	private List<SpinnerItem> viewlist=new ArrayList<SpinnerItem>();
	private List<SpinnerItem> controlList=new ArrayList<SpinnerItem>();
	private String accountID;
	private String imei;

	@Override
	public void initView() {
		// Both values are read before the layout is set up, and every request this screen sends
		// needs them.
		accountID=getIntent().getExtras().getString("accountID");
		imei=getIntent().getExtras().getString("IMEI");
		setLoadView(R.layout.zzhgl_xgzzh_activity, R.string.toptitle_zzhgl_xgzzh);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setImageResource(R.drawable.base_icon_title_05_zh);
		viewSpinner=(Spinner) findViewById(R.id.zzhgl_xgzzh_activity_viewSpinner);
		controlSpinner=(Spinner) findViewById(R.id.zzhgl_xgzzh_activity_controlSpinner);
	}

	@Override
	public void initData() {
		// Item order matters: the server's numeric View and Control values are used as list
		// indices, so position 0 must hold key "0" and position 1 key "1".
		viewlist.add(new SpinnerItem("0", getResources().getString(R.string.zzhgl_xgzzh_no)));
		viewlist.add(new SpinnerItem("1", getResources().getString(R.string.zzhgl_xgzzh_yes)));
		controlList.add(new SpinnerItem("0", getResources().getString(R.string.zzhgl_xgzzh_no)));
		controlList.add(new SpinnerItem("1", getResources().getString(R.string.zzhgl_xgzzh_yes)));
		
		viewAdapter=new ArrayAdapter<SpinnerItem>(mContext, R.layout.spinner_item,viewlist);
		viewSpinner.setAdapter(viewAdapter); 
		controlAdapter=new ArrayAdapter<SpinnerItem>(mContext, R.layout.spinner_item,controlList);
		controlSpinner.setAdapter(controlAdapter); 
		
		mSocketPacket.pack(SubAccountRequest.subAccountPermission(accountID, imei));
		sendSocketDataForISocketResponse(mSocketPacket);
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void onClickTopLeftBtn() {
		finish();
	}

	@Override
	public void onClickTopRightBtn() {
		// The keys of the selected items, "0" or "1", are sent as the new view and control
		// permissions.
		mSocketPacket.pack(SubAccountRequest.editSubAccountPermission(accountID, imei, ((SpinnerItem)viewSpinner.getSelectedItem()).getKey(), ((SpinnerItem)controlSpinner.getSelectedItem()).getKey()));
		sendSocketData(mSocketPacket,true);
	}

	@Override
	public void iSocketResponse(String responseStr) {
		try {
			if(CheckMethodUtil.getResultForMethod("SubAccountPermission", responseStr)){
				JsonObject jsonObject=jsonparer.parse(responseStr).getAsJsonObject();
				if(jsonObject.get("SubAccountPermission").getAsString().trim().equals("OK")){
					// Example: View 1 and Control 0 select the yes item in the view spinner and
					// the no item in the control spinner.
					int mView=jsonObject.get("View").getAsInt();
					int mControl=jsonObject.get("Control").getAsInt();
					viewSpinner.setSelection(viewAdapter.getPosition(viewlist.get(mView)));
					controlSpinner.setSelection(controlAdapter.getPosition(controlList.get(mControl)));
				}else{
					// Any reply other than OK is shown as the failure text followed by the
					// server's MSG field.
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext.getString(R.string.comm_fail)+":"+jsonObject.get("MSG").getAsString().trim()));
				}
			}else if(CheckMethodUtil.getResultForMethod("EditSubAccountPermission", responseStr)){
				JsonObject jsonObject=jsonparer.parse(responseStr).getAsJsonObject();
				if(jsonObject.get("EditSubAccountPermission").getAsString().trim().equals("OK")){
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext.getString(R.string.comm_ok)));
				}else{
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext.getString(R.string.comm_fail)+":"+jsonObject.get("MSG").getAsString().trim()));
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			mContext.sendBroadcast(mAlertIntentUtils.getIntent(mContext.getString(R.string.comm_fail)));
		}
	}
	
}
