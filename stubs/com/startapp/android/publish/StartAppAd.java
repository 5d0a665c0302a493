// Stand-in for StartApp's interstitial and splash ad. No ad is delivered unless a test sets ready.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

public class StartAppAd extends Ad {
	// test hook: an interstitial is ready
	public static boolean ready;

	public StartAppAd(Context context) {
	}

	// no splash is shown: it is reported hidden at once
	public static void showSplash(Activity activity, Bundle savedState, SplashConfig config, AdPreferences prefs, SplashHideListener listener) {
		Log.i("StartApp", "showSplash");
		listener.splashHidden();
	}

	public void loadAd(AdEventListener listener) {
		Log.i("StartApp", "loadAd ready=" + ready);
		if (ready)
			listener.onReceiveAd(this);
		else
			listener.onFailedToReceiveAd(this);
	}

	public void showAd() {
		Log.i("StartApp", "showAd");
	}

	public boolean isReady() {
		return ready;
	}
}
