/*
 * Shows an expandable list of groups and children taken from ConsoleActivity's static mGroupList
 * and mChildList, bound through ZzhglXzsbAdapter together with the AccountID extra. initView must
 * run before initData, since initData needs both accountID and exlistview from it.
 */
package com.pelbefen.kebang.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.adapter.ZzhglXzsbAdapter;

/**
 * 子账户管理 “新增设备”页面
 * 
 */
public class ZzhglXzsbActivity extends BaseActivity {
	private ExpandableListView exlistview;
	private ZzhglXzsbAdapter mAdapter;
	private String accountID;

	@Override
	public void initView() {
		// Needs the starting intent to carry an extras bundle, because getExtras() returns null
		// when there are none.
		accountID = getIntent().getExtras().getString("AccountID");
		setLoadView(R.layout.zzhgl_xzsb_activity,
				R.string.toptitle_zzhgl_xzsb);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);
		exlistview = (ExpandableListView) findViewById(R.id.zzhgl_xzsb_activity_exlistview);
	}

	@Override
	public void initData() {
		// The adapter gets ConsoleActivity's static lists, so whatever those hold when this page
		// opens is what the list shows.
		mAdapter = new ZzhglXzsbAdapter(mContext,ConsoleActivity.mGroupList, ConsoleActivity.mChildList, accountID);
		exlistview.setAdapter(mAdapter);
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

	}

	@Override
	public void iSocketResponse(String responseStr) {
	}

}
