package com.eltero.plus8;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.eltero.plus8.common.AppPagerAdapter;
import com.eltero.plus8.common.LauncherState;
import com.eltero.plus8.common.PageController;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.model.PageSnapshot;

import java.util.HashMap;

/**
 * The launcher's application: holds the running Home, the pages' snapshot and the state shared by
 * the launcher's classes.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // The running Home activity.
    public Home home;
    public LauncherState launcherState;
    public AppPagerAdapter pagerAdapter;

    public boolean editMode;
    public boolean locked;
    public boolean dragDisabled;
    public boolean longClickDisabled;
    public boolean uninstallMode;
    public int homeState;

    private PageSnapshot snapshot = new PageSnapshot();
    private PageController pageController;
    private final HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
    private KeyguardManager.KeyguardLock keyguardLock;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        launcherState = new LauncherState();
    }

    // Lists the apps into the snapshot; Home's pager and dock are filled from it.
    public void init() {
        pageController = new PageController(this);
        pageController.reload(false);
    }

    // Settings given to this build (ad keys, links, title); unset keys give the callers' defaults.
    public SharedPreferences getConfig() {
        return getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public PageSnapshot getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(PageSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public PageController getPageController() {
        return pageController;
    }

    public HashMap<String, Drawable> getIconCache() {
        return iconCache;
    }

    public KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock("launcher");
        }
        return keyguardLock;
    }
}
