// Stand-in for ironSource's MobileCore interstitials. No ad unless a test sets interstitialReady.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL }

	// test hook: an interstitial is ready
	public static boolean interstitialReady;

	public static void init(Activity activity, String key, LOG_TYPE logType, AD_UNITS... units) {
		Log.i("MobileCore", "init key=" + key + " " + logType + " " + Arrays.toString(units));
	}

	// listener: callers pass null
	public static void showInterstitial(Activity activity, Object listener) {
		Log.i("MobileCore", "showInterstitial ready=" + interstitialReady);
	}

	public static boolean isInterstitialReady() {
		return interstitialReady;
	}
}
