// Stand-in for StartApp's SplashHideListener.
package com.startapp.android.publish.splash;

public interface SplashHideListener {
	void splashHidden();
}
