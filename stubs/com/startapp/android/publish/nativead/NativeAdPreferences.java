// Stand-in for StartApp's NativeAdPreferences: only the ad count is kept.
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {
	public enum NativeAdBitmapSize { SIZE150X150 }

	int adsNumber = 1;

	public NativeAdPreferences setAdsNumber(int adsNumber) {
		this.adsNumber = adsNumber;
		return this;
	}

	public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
		return this;
	}

	public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
		return this;
	}
}
