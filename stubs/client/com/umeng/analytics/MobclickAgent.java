/* Stand-in for the Umeng analytics agent: the app reports screen pauses and resumes; nothing is sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Records no session, unlike Umeng.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
