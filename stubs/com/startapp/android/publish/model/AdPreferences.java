// Stand-in for StartApp's AdPreferences (empty).
package com.startapp.android.publish.model;

public class AdPreferences {
}
