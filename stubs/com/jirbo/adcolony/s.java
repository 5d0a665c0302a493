// Stand-in for AdColony's video ad: b() is ready, f() shows; letters kept. No ad unless a test sets ready.
package com.jirbo.adcolony;

import android.util.Log;

public class s {
	// test hook: a video is ready
	public static boolean ready;

	public boolean b() {
		return ready;
	}

	public void f() {
		Log.i("AdColony", "show video ready=" + ready);
	}
}
