// Stand-in for the maker's own ad screen (shown after the splash). It logs and closes.
package com.fixxed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Ads extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Ads", "onCreate: no ad, finishing");
		finish();
	}
}
