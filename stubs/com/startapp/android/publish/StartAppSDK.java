// Stand-in for the StartApp SDK's init; only logs.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
	public static void init(Context context, String devId, String appId, boolean returnAds) {
		Log.i("StartApp", "init devId=" + devId + " appId=" + appId + " returnAds=" + returnAds);
	}
}
