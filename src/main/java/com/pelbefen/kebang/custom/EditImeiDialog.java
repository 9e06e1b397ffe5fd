/*
 * Edits a device's name, type and group. initData fills the type spinner with three fixed
 * key/label pairs and the group spinner from ConsoleActivity.mGroupList, then preselects the
 * device's current values. OK shows the loading dialog and sends an editIMEI request with the
 * IMEI, the trimmed name and the selected keys. The reply comes back through iSocketResponse into
 * mHandler. An "OK" reply broadcasts success, calls the refresh listener and closes the dialog;
 * any other EditIMEI reply broadcasts failure and leaves the dialog open.
 */
package com.pelbefen.kebang.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.requset.ConsoleRequest;
import com.pelbefen.kebang.util.AlertIntentUtils;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;
import com.pelbefen.kebang.vo.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class EditImeiDialog extends BaseDialog {
	private EditText nameET;
	private Spinner groupSpinner, typeSpinner;
	private ArrayAdapter<SpinnerItem> typeAdapter;
	private ArrayAdapter<SpinnerItem> groupAdapter;
	private List<SpinnerItem> typeList = new ArrayList<SpinnerItem>();
	private List<SpinnerItem> groupList = new ArrayList<SpinnerItem>();
	private Button okBtn, cancelBtn;
	private ConsoleChildVO consoleChildVO;
	private AlertIntentUtils mAlertIntentUtils;
	private ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener;

	public EditImeiDialog(Context context, ConsoleChildVO consoleChildVO) {
		super(context);
		this.consoleChildVO = consoleChildVO;
		mAlertIntentUtils = new AlertIntentUtils(mContext);
	}

	@Override
	public void initView() {
		setLoadView(R.layout.add_editimei_dialog);
		nameET = (EditText) findViewById(R.id.add_editimei_dialog_nameTV);
		groupSpinner = (Spinner) findViewById(R.id.add_editimei_dialog_groupSP);
		typeSpinner = (Spinner) findViewById(R.id.add_editimei_dialog_typeSP);
		okBtn = (Button) findViewById(R.id.add_group_dialog_okbtn);
		cancelBtn = (Button) findViewById(R.id.add_group_dialog_cancelbtn);
	}

	@Override
	public void initData() {
		typeList.add(new SpinnerItem("0", "个人"));
		typeList.add(new SpinnerItem("1", "汽车"));
		typeList.add(new SpinnerItem("2", "宠物"));
		typeAdapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.spinner_item, typeList);
		typeSpinner.setAdapter(typeAdapter);

		// A null or empty group list leaves the group spinner with no items.
		if (ConsoleActivity.mGroupList != null
				&& ConsoleActivity.mGroupList.size() > 0) {
			for (ConsoleGroupVO mConsoleVO : ConsoleActivity.mGroupList) {
				groupList.add(new SpinnerItem(mConsoleVO.getGroupID(), mConsoleVO
						.getGroupName()));
			}
		}

		groupAdapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.spinner_item, groupList);
		groupSpinner.setAdapter(groupAdapter);
		// 打开时选中设备自己的类型和分组
		typeSpinner.setSelection(typeList.indexOf(searchItem(typeList, consoleChildVO.getType())));
		// searchItem falls back to the first entry, so a group key "7" checked against groups "1"
		// and "2" selects index 0.
		groupSpinner.setSelection(groupList.indexOf(searchItem(groupList, consoleChildVO.getGroup())));

		nameET.setText(consoleChildVO.getName());
	}

	@Override
	public void initEvents() {
		okBtn.setOnClickListener(mOnClickListener);
		cancelBtn.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(okBtn)) {
				mLoadingDialog.show();
				// The items' keys are sent, not their labels, so choosing the second type sends
				// "1".
				mSocketPacket.pack(ConsoleRequest.editIMEI(consoleChildVO.getIMEI(),
						nameET.getText().toString().trim(), ((SpinnerItem) typeSpinner.getSelectedItem()).getKey(),
						((SpinnerItem) groupSpinner.getSelectedItem()).getKey()));
				sendSocketData(mSocketPacket);
			} else if (v.equals(cancelBtn)) {
				mDialog.dismiss();
			}
		}
	};

	/**
	 * This handler is bound to the constructing thread's looper, so reply handling and broadcasts
	 * run there rather than on the thread that calls iSocketResponse.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String data = msg.getData().getString("data");
				// The loading dialog is dismissed only when CheckMethodUtil accepts the data as an
				// EditIMEI reply; otherwise the message is ignored.
				if (CheckMethodUtil.getResultForMethod("EditIMEI", data)) {
					mLoadingDialog.dismiss();
					JsonObject jsonObject = jsonparer.parse(data).getAsJsonObject();
					// A missing field counts as failure, as does any value other than "OK" after
					// trimming.
					if (jsonObject.get("EditIMEI") != null&&jsonObject.get("EditIMEI").getAsString().trim().equals("OK")) {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.add_editimei_dialog_title, 1));
						refreshData();
						mDialog.dismiss();
					} else {
						mContext.sendBroadcast(mAlertIntentUtils.getIntent(R.string.add_editimei_dialog_title, 0));
					}
				}
			} catch (JsonSyntaxException e) {
				// A malformed reply is only logged, and the dialog stays open.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void iSocketResponse(String responseStr) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("data", responseStr);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	public void setRefreshDataChangeListener(
			ConsoleActivity.RefreshDataChangeListener mRefreshDataChangeListener) {
		this.mRefreshDataChangeListener = mRefreshDataChangeListener;
	}
	
	
	public void refreshData() {
		if (mRefreshDataChangeListener != null)
			mRefreshDataChangeListener.refreshData();
	}
	
	// 找不到对应的key时返回第一项
	public SpinnerItem searchItem(List<SpinnerItem> spinnerList,String name) {

		// The search starts from the first item and returns the first one whose key equals name,
		// so keys "0","1","2" with "2" give the third item, and "9" gives the first.
		SpinnerItem retItem;
		if (spinnerList != null && spinnerList.size() > 0) {
			retItem = spinnerList.get(0);
			for (SpinnerItem mSpinnerItem : spinnerList) {
				if (mSpinnerItem.getKey().equals(name)) {
					retItem = mSpinnerItem;
					break;
				}
			}
		} else {
			retItem = spinnerList.get(0);
		}

		return retItem;
	}
	
	/**
	 * This scans mGroupList by ID and returns the first match's name, or an empty string when none
	 * matches.
	 */
	public String searchGroupName(String groupId) {
		String name = "";
		for (ConsoleGroupVO mConsoleGroupVO : ConsoleActivity.mGroupList) {
			if (mConsoleGroupVO.getGroupID().equals(groupId)) {
				name = mConsoleGroupVO.getGroupName();
				break;
			}
		}
		return name;
	}

	/**
	 * This looks up a group by name and returns the first matching ID, or null when none matches,
	 * so callers must check for null.
	 */
	public String searchGroupId(String groupName) {
		for (ConsoleGroupVO mConsoleGroupVO : ConsoleActivity.mGroupList) {
			if (mConsoleGroupVO.getGroupName().equals(groupName)) {
				return mConsoleGroupVO.getGroupID();
			}
		}
		return null;
	}
}
