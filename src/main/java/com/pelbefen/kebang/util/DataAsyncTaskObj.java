/*
 * Runs one load in the AsyncTask order. On the main thread the dialog shows and initDataView runs.
 * getDataList then runs on a worker with the execute arguments. Back on the main thread the dialog
 * closes, FillingData gets the result and initDataEvent runs.
 */
package com.pelbefen.kebang.util;

import android.content.Context;
import android.os.AsyncTask;

import com.pelbefen.kebang.custom.LoadingDialog;

/**
 * 后台取数据，取完在主线程填充界面
 */
public abstract class DataAsyncTaskObj<T> extends AsyncTask<String, Void, T> {

	protected Context mContext;
	private LoadingDialog mLoadingDialog;

	public DataAsyncTaskObj(Context context) {
		this(context, true);
	}

	public DataAsyncTaskObj(Context context, boolean showLoading) {
		this.mContext = context;
		if (showLoading) {
			mLoadingDialog = new LoadingDialog(context);
		}
	}

	protected abstract void initDataView();

	protected abstract void initDataEvent();

	protected abstract T getDataList(String... params) throws Exception;

	protected abstract void FillingData(T obj) throws Exception;

	@Override
	protected void onPreExecute() {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
		initDataView();
	}

	@Override
	protected T doInBackground(String... params) {
		try {
			return getDataList(params);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed load reaches FillingData as null, so subclasses must handle null.
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		try {
			FillingData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when FillingData threw.
		initDataEvent();
	}
}
