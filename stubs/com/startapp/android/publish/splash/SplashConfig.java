// Stand-in for StartApp's SplashConfig: the setters only chain.
package com.startapp.android.publish.splash;

public class SplashConfig {
	public enum Theme { OCEAN }

	public enum Orientation { PORTRAIT }

	/**
	 * These setters ignore their arguments, which StartApp's SplashConfig keeps.
	 */
	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setAppName(String appName) {
		return this;
	}

	public SplashConfig setLogo(int logo) {
		return this;
	}

	public SplashConfig setOrientation(Orientation orientation) {
		return this;
	}
}
