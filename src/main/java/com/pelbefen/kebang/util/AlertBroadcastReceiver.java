/*
 * Turns each alert broadcast into an AlertActivity launch, copying only the alertMsg extra.
 */
package com.pelbefen.kebang.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelbefen.kebang.custom.AlertActivity;

/**
 * 把 AlertIntentUtils 发出的提示广播显示在 AlertActivity 中
 */
public class AlertBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent alert = new Intent(context, AlertActivity.class);
		alert.putExtra("alertMsg", intent.getStringExtra("alertMsg"));
		// Needed when the context is not an Activity, because Android then refuses to start one
		// without a new task.
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
