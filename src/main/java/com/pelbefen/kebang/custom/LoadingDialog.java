/*
 * A dialog that shows the loading layout in the LoadingDialog style while a request runs.
 */
package com.pelbefen.kebang.custom;

import android.app.Dialog;
import android.content.Context;

import com.pelbefen.kebang.R;

/**
 * 请求进行中显示的加载框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		setContentView(R.layout.loading_dialog);
		// Touching outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}
}
