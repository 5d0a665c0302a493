// Stand-in for StartApp's native ads. Delivers only the ads a test hands in with handOut.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
	private static final ArrayList<NativeAdDetails> waiting = new ArrayList<NativeAdDetails>();
	private final ArrayList<NativeAdDetails> ads = new ArrayList<NativeAdDetails>();

	public StartAppNativeAd(Context context) {
	}

	// test hook: queues an ad for the next loadAd
	public static void handOut(NativeAdDetails ad) {
		waiting.add(ad);
	}

	public void loadAd(NativeAdPreferences prefs, AdEventListener listener) {
		Log.i("StartApp", "loadAd native x" + prefs.adsNumber + ", " + waiting.size() + " waiting");
		while (ads.size() < prefs.adsNumber && !waiting.isEmpty())
			ads.add(waiting.remove(0));
		if (ads.isEmpty())
			listener.onFailedToReceiveAd(this);
		else
			listener.onReceiveAd(this);
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return ads;
	}
}
