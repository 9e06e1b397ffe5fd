/*
 * Manages sub-accounts. It requests the sub-account list over the socket connection, shows it in a
 * ListView, and toggles a delete mode from the top-right button. Responses arrive in
 * iSocketResponse, which rebuilds the adapter from the parsed list. The same
 * RefreshDataChangeListener is given to the add dialog and to the list adapter, so either one can
 * ask for the list to be fetched again after a change.
 */
package com.pelbefen.kebang.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.adapter.SubAccountListAdapter;
import com.pelbefen.kebang.custom.AddSubAccountDialog;
import com.pelbefen.kebang.parser.SubAccountParser;
import com.pelbefen.kebang.requset.SubAccountRequest;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.SubAccount;

import java.util.ArrayList;

public class ZzhglActivity extends BaseActivity{
	
	/**
	 * Callback through which the add dialog and the list adapter ask this screen to reload the
	 * list.
	 */
	public interface RefreshDataChangeListener{
		public void refreshData();
	}
	
	private ListView listView;
	private Button addBtn;
	private SubAccountListAdapter adapter;
	private ArrayList<SubAccount> list=new ArrayList<SubAccount>();
	
	/**
	 * Static, so it can be read without a reference to this activity; initView resets it so every
	 * new screen starts out of delete mode.
	 */
	public static boolean delStatus=false;

	@Override
	public void initView() {
		setLoadView(R.layout.zzhgl_activity, R.string.toptitle_zzhgl);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setImageResource(R.drawable.base_icon_title_06_zh);
		delStatus=false;
		addBtn=(Button) findViewById(R.id.zzhgl_activity_addBtn);
		listView=(ListView) findViewById(R.id.zzhgl_activity_listview);
	}

	@Override
	public void initData() {
		mSocketPacket.pack(SubAccountRequest.subAccountList());
		sendSocketDataForISocketResponse(mSocketPacket);
	}

	@Override
	public void initEvents() {
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddSubAccountDialog mDialog=new AddSubAccountDialog(mContext);
				mDialog.setRefreshDataChangeListener(mRefreshDataChangeListener);
				mDialog.show();
			}
		});
	}

	@Override
	public void onClickTopLeftBtn() {
		finish();
	}

	@Override
	public void onClickTopRightBtn() {
		switchDelStatus();
	}

	@Override
	public void iSocketResponse(String responseStr) {
		if(CheckMethodUtil.getResultForLength("SubAccountList", responseStr, 14)){
			list=SubAccountParser.getSubAccountList(responseStr);
			// A null parse result clears the list view and broadcasts the no-data message.
			if(list!=null){
				adapter=new SubAccountListAdapter(mContext, list);
				adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
				listView.setAdapter(adapter);
			}else{
				adapter=null;
				listView.setAdapter(adapter);
				mContext.sendBroadcast(mAlertIntentUtils.getIntent(getResources().getString(R.string.zzhgl_zwsj)));
			}
		}else if(CheckMethodUtil.getResultForLength("SubAccountList", responseStr, 14)){
			list=SubAccountParser.getSubAccountList(responseStr);
			if(list!=null){
				adapter=new SubAccountListAdapter(mContext, list);
				adapter.setRefreshDataChangeListener(mRefreshDataChangeListener);
				listView.setAdapter(adapter);
			}else{
				mContext.sendBroadcast(mAlertIntentUtils.getIntent(getResources().getString(R.string.zzhgl_zwsj)));
			}
		}
	}
	
	private RefreshDataChangeListener mRefreshDataChangeListener=new RefreshDataChangeListener() {
		
		@Override
		public void refreshData() {
			// Repacks the same list request that initData sends.
			mSocketPacket.pack(SubAccountRequest.subAccountList());
			sendSocketData(mSocketPacket,true);
		}
	};
	
	private void switchDelStatus(){
		if(!delStatus){
			topRightBtn.setImageResource(R.drawable.base_icon_title_05_zh);
			// While delete mode is on, the back button is disabled, so the screen cannot be left
			// until the mode is switched off again.
			topLeftBtn.setEnabled(false);
			delStatus=true;
		}else if(delStatus){
			topRightBtn.setImageResource(R.drawable.base_icon_title_06_zh);
			topLeftBtn.setEnabled(true);
			delStatus=false;
		}
		// the list may not have been loaded yet
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

}
