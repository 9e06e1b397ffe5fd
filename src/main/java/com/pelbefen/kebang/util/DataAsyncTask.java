/*
 * Narrows DataAsyncTaskObj to list results, so getDataList returns an ArrayList and FillingData
 * takes one.
 */
package com.pelbefen.kebang.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * 后台取列表数据，取完在主线程填充界面
 */
public abstract class DataAsyncTask<T> extends DataAsyncTaskObj<ArrayList<T>> {

	public DataAsyncTask(Context context) {
		super(context);
	}

	public DataAsyncTask(Context context, boolean showLoading) {
		super(context, showLoading);
	}
}
