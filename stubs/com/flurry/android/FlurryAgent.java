// Stand-in for the Flurry analytics agent. Only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	public static void init(Context context, String key) {
		Log.i("Flurry", "init key=" + key);
	}

	/**
	 * No session is started and nothing is recorded or sent, unlike the Flurry agent, which opens
	 * an analytics session here.
	 */
	public static void onStartSession(Context context) {
		Log.i("Flurry", "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i("Flurry", "onEndSession");
	}
}
