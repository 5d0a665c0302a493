// Stand-in for StartApp's NativeAdDetails: one native ad, made by a test.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class NativeAdDetails {
	private final String title;
	private final Bitmap image;

	public NativeAdDetails(String title, Bitmap image) {
		this.title = title;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public Bitmap getImageBitmap() {
		return image;
	}

	/**
	 * Only logs here; StartApp's SDK reports impressions and clicks to its servers.
	 */
	public void sendImpression(Context context) {
		Log.i("StartApp", "impression: " + title);
	}

	public void sendClick(Context context) {
		Log.i("StartApp", "click: " + title);
	}
}
