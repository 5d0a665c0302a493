// Stand-in for AdColony's configure (a with ids), resume (a) and pause (c); letters kept. Only logs.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class f {
	public static void a(Activity activity, String clientOptions, String appId, String... zoneIds) {
		Log.i("AdColony", "configure " + clientOptions + " appId=" + appId + " zones=" + Arrays.toString(zoneIds));
	}

	public static void a(Activity activity) {
		Log.i("AdColony", "resume");
	}

	public static void c() {
		Log.i("AdColony", "pause");
	}
}
