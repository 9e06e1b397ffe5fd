/*
 * Finishes the receiving context when it is an Activity, as for a receiver a screen registers; any
 * other context is ignored.
 */
package com.pelbefen.kebang.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到退出广播时关闭注册它的界面
 */
public class ExitBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
