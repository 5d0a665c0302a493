package com.eltero.plus8;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The launcher's settings: lock screen, status bar and wallpaper, kept in the "gogonea"
 * preferences that Home reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        getPreferenceManager().setSharedPreferencesName("gogonea");
        addPreferencesFromResource(R.xml.preferences);
    }
}
