package com.eltero.plus8.model;

import java.util.ArrayList;

/**
 * An icon's data: an app, a folder (with its pages) or the ad slot.
 */
public class AppEntry {
    public static final int TYPE_APP = 0;
    public static final int TYPE_FOLDER = 1;

    public int type = TYPE_APP;
    public String id;
    public String name;
    public String packageName;
    public String activityName;
    public String iconName;
    // A drawable resource name, for an icon bundled with the launcher.
    public String iconResName;
    // The key of the app's icon in MyApplication's icon cache.
    public String iconKey;
    public int number;
    public int position;
    public int pageIndex;
    public ArrayList<IconPage> folderPages = new ArrayList<IconPage>();
}
