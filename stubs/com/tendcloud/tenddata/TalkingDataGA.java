// Stand-in for TalkingData's analytics SDK (it can't be had here): it only logs what it is given.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	public static final String TAG = "TalkingDataGA";
	public static int sPlatformType;

	public static void init(final Context context, final String appId, final String channel) {
		Log.i(TAG, "init " + appId + " " + channel + " platform " + sPlatformType);
	}

	public static void onPause(final Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	public static void onResume(final Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
	}
}
