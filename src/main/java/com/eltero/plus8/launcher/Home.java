/*
 * Runs the launcher's home screen. It sizes a four-by-four icon grid from the display, sets the
 * window background from the wallpaper preference, and keeps a pager of icon pages and a dock,
 * both filled from the application's page snapshot. While an icon is dragged, startDragPage adds a
 * spare last page. exitTempPage drops that page again if it stayed empty and closes the index gaps
 * left by emptied pages. savePageLayout turns the live fragments and dock back into a snapshot for
 * the page controller, and reloadPages rebuilds the pager and dock from it. Much of the state is
 * static and shared across instances: the pager, indicator, spare page, layout metrics and current
 * Home.
 */
package com.eltero.plus8.launcher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fixxed.Ads;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;
import com.jirbo.adcolony.f;
import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.SettingsActivity;
import com.eltero.plus8.common.AppPagerAdapter;
import com.eltero.plus8.common.BitmapDecoder;
import com.eltero.plus8.common.LauncherState;
import com.eltero.plus8.common.RestartService;
import com.eltero.plus8.common.StatusBarHelper;
import com.eltero.plus8.common.WallpaperDrawable;
import com.eltero.plus8.lock.IphoneLockscreenActivity;
import com.eltero.plus8.lock.MainService;
import com.eltero.plus8.model.AppEntry;
import com.eltero.plus8.model.IconPage;
import com.eltero.plus8.model.LayoutMetrics;
import com.eltero.plus8.model.PageSnapshot;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class Home extends FragmentActivity {
	
    /**
     * Assigned only in reloadPages, so startDragPage and exitTempPage, which call
     * notifyDataSetChanged on it, need reloadPages to have run first.
     */
    private static PageIndicator indicator;
    /**
     * The spare empty page appended while an icon is dragged. It is kept across drags and re-added
     * while reusePendingPage is true.
     */
    public static IconPageFragment pendingPage;
    /**
     * exitTempPage clears this when the spare page still holds icons, so the next drag builds a
     * fresh page instead of re-adding a filled one.
     */
    public static boolean reusePendingPage;
    /**
     * Set by PackageReceiver on any package broadcast and cleared again in onCreate.
     */
    public static boolean packageChanged;
    public DockLayout dock;
    public int lastPage = 0;
    public IconContainer dragTarget = null;
    public static LayoutMetrics layoutMetrics;
    public IconLayout tempIcon;
    private StatusBarHelper statusBarHelper;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private final BroadcastReceiver packageReceiver = new PackageReceiver();
    /**
     * The wallpaper preference value last applied in onResume. Null forces the background to be
     * applied again, which is why onRestoreInstanceState resets it.
     */
    private String lastWallpaper;
    /**
     * True only for the "transparent" wallpaper setting. In that case onResume opens the camera
     * and puts its preview behind the home screen instead of setting a background.
     */
    private boolean transparentWallpaper;
    /**
     * Static and null until reloadPages assigns it, which is why onResume and onPause check it
     * before use.
     */
    public static CustomViewPager pager;
    SharedPreferences prefs;
    public static int currentIndex = 0;
    public static int dockIndex = 0;
    /**
     * The camera is held only from onResume to onPause. It is released and nulled there, so the
     * next resume opens it again.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private FrameLayout cameraContainer;
	public static RelativeLayout bigFolderContainer;
	
	/**
	 * Set at the end of a full onCreate. enterEditMode and exitEditMode look up the page indicator
	 * through it.
	 */
	public static FragmentActivity currentHome;

    public boolean dragging = false;
    public boolean fakePage = false;
    /**
     * Read in onPause when the screen has gone off: if it is true and edit mode is on, an open
     * folder on the current page is closed before the spare page is handled.
     */
    public boolean fromHome = false;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedState) {
        // A Home restored from saved state only restarts and finishes below, so its saved pages
        // are not restored: they would need the setup that it skips.
        super.onCreate(savedState != null && savedState.getBoolean("restored", false) ? null : savedState);
        // This is set before the restored check below, so even an instance that is about to finish
        // becomes the application's home.
        MyApplication app = MyApplication.getInstance();
        app.home = this;
  
    	// A recreated instance, marked by onSaveInstanceState, hands off to RestartService and
    	// finishes before any setup. This leaves prefs null, which onDestroy relies on.
    	if (savedState != null && savedState.getBoolean("restored", false)) {
    		startService(new Intent(getApplicationContext(), RestartService.class));
            finish();
            return;
        }
    	
    	MyApplication.getInstance().init();
    	
    	// Ad and analytics keys come from the application config. The placeholder defaults are
    	// used whenever a key is missing.
    	StartAppSDK.init(this, MyApplication.getInstance().getConfig().getString("sa_dev_id", "YOUR_STARTAPP_DEV_ID"), MyApplication.getInstance().getConfig().getString("sa_app_id", "YOUR_STARTAPP_APP_ID"), false);
    	
    	MobileCore.init(this,MyApplication.getInstance().getConfig().getString("mobilecore_key", "YOUR_MOBILECORE_KEY"), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
		
    	// Once the splash is hidden, the listener starts the Ads activity.
    	StartAppAd.showSplash(this, savedState,
    		    new SplashConfig()
 
    		        .setTheme(SplashConfig.Theme.OCEAN)
    		        .setAppName(((MyApplication) getApplication()).getConfig().getString("title","Iphone"))
    		        .setLogo(R.drawable.ic_launcher)
    		        .setOrientation(SplashConfig.Orientation.PORTRAIT),  
    		    
 
    		    new AdPreferences(),
    		    
    		    new SplashHideListener(){
    		        @Override
    		        public void splashHidden() {
    		    	
    		        	Intent mIntent = new Intent(getApplicationContext(), Ads.class);
    		    		startActivity(mIntent);
    		    		
    		        }
    		    }
 
    		);
    	
    	
    	// Computed before the layout is inflated, so the metrics read through getLayoutMetrics are
    	// ready when the views are built.
    	initLayoutMetrics();
        prefs = getSharedPreferences("gogonea", MODE_PRIVATE);
        LauncherState.getInstance();
        // These statics outlive any single activity instance, so each new Home resets them.
        currentIndex = 0;
        packageChanged = false;

        pendingPage = null;
        
        reusePendingPage = true;
      
        MyApplication.getInstance().homeState = 0;
        
        // Lock screen is on by default. When enabled, the system keyguard is disabled and
        // MainService is started in its place.
        if(prefs.getBoolean(getString(R.string.preferences_lock_enabled_key), true))
        		{
        			MyApplication.getInstance().getKeyguardLock().disableKeyguard();
        			startService(new Intent(this, MainService.class));
        		}
        	
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        setContentView(R.layout.home);
              
        // Looked up after setContentView; before that, findViewById would return null.
        bigFolderContainer = (RelativeLayout)findViewById(R.id.bigfoldercontainer);
          
        // Registered only on this full setup path and unregistered in onDestroy.
        registerReceivers();
        initStatusBar();
 
        dock = (DockLayout) findViewById(R.id.faves_and_recents);
        // Falls back to "1.0" when the package lookup fails. The value is embedded in the version
        // string passed on the next call.
        String versionName ="1.0";
        
        try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
        
      //initadcolony
	      f.a(this, "version:"+versionName+",store:google", MyApplication.getInstance().getConfig().getString("adcolony_app_id","YOUR_ADCOLONY_APP_ID"), MyApplication.getInstance().getConfig().getString("adcolony_zone_id","YOUR_ADCOLONY_ZONE_ID"));
      
        cameraContainer = (FrameLayout) findViewById(R.id.camSurface);
        
       
      //init flurry
		FlurryAgent.init(this, MyApplication.getInstance().getConfig().getString("flurry_key","YOUR_FLURRY_KEY"));

        currentHome = this;
       
    }

    /**
     * Example with a 1080x1920 display, dock 300, status bar 75, indicator 60, margin 30 and
     * default icon width 180 px. Occupied height is 435, so content height is 1485. minItemWidth
     * is (1080-60)/4 = 255 and minItemHeight is 1425/4 = 356. The icon stays at min(180, 229.5,
     * 249.2) = 180. Cells come out at 255 wide and (1485-60)/4 = 356 high.
     */
    private void initLayoutMetrics() {
        LayoutMetrics lm = new LayoutMetrics();
        Display display = getWindowManager().getDefaultDisplay();

        // Display.getSize exists from API 13. Older devices use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            lm.setWidth(size.x);
            lm.setHeight(size.y);
        }
        else {
            lm.setWidth(display.getWidth());
            lm.setHeight(display.getHeight());
        }

        float occupied = getResources().getDimension(
                R.dimen.dock_height);
        occupied += getResources().getDimension(R.dimen.status_bar_height);
        occupied += getResources().getDimension(R.dimen.indicator_height);
        
        
        final int itemMargin = (int) getResources().getDimension(
                R.dimen.launcher_container_margin);

        lm.setContentWidth(lm.getWidth());
        lm.setContentHeight((int) (lm.getHeight() - occupied));

        final int minItemWidth = (int) (lm.getWidth() - 2 * getResources()
                .getDimension(R.dimen.launcher_container_margin))
                / 4;
        
  
        final int minItemHeight = (int) ((lm.getHeight() - getResources()
                .getDimension(R.dimen.dock_height)
                - getResources().getDimension(R.dimen.status_bar_height)
                - getResources().getDimension(R.dimen.indicator_height) - 2 * getResources()
                .getDimension(R.dimen.launcher_container_margin))
                / 4.0F);
        
        int itemWidth = (int) getResources().getDimension(
                R.dimen.launcher_app_icon_width);
        // The icon width is capped at 90% of a cell's width and 70% of its height. Icons are kept
        // square by using the result for both dimensions.
        itemWidth = (int) Math.min(itemWidth, minItemWidth * 0.9);
        
        itemWidth = (int) Math.min(itemWidth, minItemHeight * 0.7);

        lm.setIconWidth(itemWidth);
        lm.setIconHeight(itemWidth);
        lm.setMargin(itemMargin);
        lm.setCellWidth((lm.getWidth() - 2 * itemMargin)
                / 4);
        lm.setCellHeight((lm.getContentHeight() - 2 * itemMargin) / 4);

        layoutMetrics = lm;
    }

    public static LayoutMetrics getLayoutMetrics() {
        return layoutMetrics;
    }

    /**
     * Returns null when no camera exists or it cannot be opened, with the error swallowed. The
     * preview is rotated 90 degrees for portrait use.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open();
            c.setDisplayOrientation(90);
        }
        catch (Exception e) {
            // could not open camera
        }
        return c;
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Pressing home while already on this screen delivers ACTION_MAIN here, and any open panel
        // such as the options menu is closed.
        if (Intent.ACTION_MAIN.equals(i.getAction())) {
            getWindow().closeAllPanels();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A Home restored from saved state finished in onCreate, before it registered these.
        if (prefs == null)
            return;
        unregisterReceiver(wallpaperReceiver);
        unregisterReceiver(packageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the application is flagged as locked, resuming the home brings the lock screen
        // activity to the front. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of it.
        if (MyApplication.getInstance().locked) {
            Intent intent;
            intent = new Intent(this, IphoneLockscreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
      }
        
        // Restores the page index that onPause stored.
        if (pager != null) {
            pager.setCurrentItem(prefs.getInt("currentPage", 0));
        }
        
        final boolean launchStatusBarEnabled = prefs.getBoolean(
                getString(R.string.preferences_launch_status_bar_enabled_key),
                true);

        // With the launcher's own status bar enabled, the window goes fullscreen and the
        // status_bar_ct row is given status_bar_height. When disabled, the row collapses to zero
        // height and the system bar comes back.
        if (launchStatusBarEnabled) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            statusBarHelper.attach();
            statusBarHelper.update();
            statusBarHelper.apply();

            findViewById(R.id.status_bar_ct).getLayoutParams().height = (int) getResources()
                    .getDimension(R.dimen.status_bar_height);
            findViewById(R.id.status_bar_ct).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.status_bar_ct).setVisibility(View.INVISIBLE);
            findViewById(R.id.status_bar_ct).getLayoutParams().height = 0;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final String defaultWallpaper = getString(R.string.preferences_launch_wallpaper_default);
        String setting = prefs.getString(
        		getString(R.string.preferences_launch_wallpaper_key),
        		defaultWallpaper);

        if (lastWallpaper == null || lastWallpaper != setting) {
            // "custom" shows the system wallpaper. If none can be peeked, it is cleared and the
            // bundled main_bg is used instead.
            if (setting.equals("custom")) {
                transparentWallpaper = false;
                final Drawable wallpaper = peekWallpaper();
                if (wallpaper == null) {
                    try {
                        clearWallpaper();
                    }
                    catch (IOException e) {
                        Log.e("Home", "Failed to clear wallpaper " + e);
                    }
                    getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
                }
                else {
                    getWindow().setBackgroundDrawable(
                            new WallpaperDrawable(wallpaper));
                }
            }
            else if (setting.equals("transparent")) {
                transparentWallpaper = true;
            }
            else {
                transparentWallpaper = false;
                try {
                    Display display = getWindowManager()
                            .getDefaultDisplay();
                    // The decoder is given the larger display side and the display's pixel count.
                    // For example, 1080x1920 gives 1920 and 2073600.
                    int maxSize = Math.max(display.getWidth(),
                            display.getHeight());

                    Bitmap wallpaper = BitmapDecoder.decode(
                            maxSize,
                            display.getHeight() * display.getWidth(),
                            getAssets().open("wallpapers/" + setting),
                            null);

                    getWindow().setBackgroundDrawable(
                            new BitmapDrawable(getResources(), wallpaper));
                }
                catch (Exception e) {
                    // Fallback to a default wallpaper
                    getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
                }
            }
            lastWallpaper = setting;
        }

        f.a(this);

        // we only create the camera and open the surface view when we
        // have a transparent wallpaper.
        if (camera == null && transparentWallpaper) {
            camera = openCamera();
            cameraPreview = new CameraPreview(this, camera);
            cameraContainer.addView(cameraPreview);
        }
       
        // Counts this resume and may start a background store check; see refreshCounter.
        pingStoreIfDue();
        
        // Six seconds after resuming, a pending icon left by IconLayout is restored. Any exception
        // is swallowed, so a failed restore cannot crash the home screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {

                    if (IconLayout.pendingIcon != null) {

                        IconLayout.restoreIcon(IconLayout.pendingIcon);

                       
                    }

                } catch (Exception e) {

                }

            }
        }, 6000);
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        
        MyApplication app = MyApplication.getInstance();

        if (pager != null) {
            // Stored so that onResume and reloadPages can return to the same page.
            prefs.edit().putInt("currentPage", pager.getCurrentItem()).commit();
        }

        if (statusBarHelper != null)
            statusBarHelper.detach();

        f.c();

        // Tells a pause caused by the screen turning off apart from one caused by switching to
        // another app. Only the first case leaves edit mode below.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isInteractive = powerManager.isScreenOn();

        // release the camera, and remove its preview even when no camera could be opened
        if (camera != null) {

            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // The preview is removed from its container. It is recreated together with the camera on
        // the next transparent resume.
        if (cameraPreview != null) {
            cameraContainer.removeView(cameraPreview);
        }

        // Every branch ends in exitTempPage(false), which does nothing outside edit mode. The only
        // difference is that, from home in edit mode, an open folder on the current page is closed
        // first.
        if (pager != null && app.pagerAdapter != null) {

            if (!isInteractive) {
                if (!fromHome) {
                    exitTempPage(false);
                }
                else {

                    if (app.editMode) {

                        IconPageFragment fr = MyApplication.getInstance().pagerAdapter.fragments.get(pager.getCurrentItem());
                        if (fr.folderOpen) {
                            fr.closeFolder(false);
                        }

                        exitTempPage(false);
                    }
                    else {
                        exitTempPage(false);
                    }
                }

            }

            // The layout is saved on every pause once the pager and adapter exist, whether or not
            // the screen is on.
            savePageLayout();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        lastWallpaper = null;
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This marker makes a system-recreated Home restart through RestartService instead of
        // restoring pages, as handled at the top of onCreate.
        outState.putBoolean("restored", true);
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        
        // Package broadcasts carry package: URIs. An IntentFilter with actions but no matching
        // data scheme would not receive them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        
        // Home and back are consumed on both key down and key up, so the default back behaviour of
        // finishing this activity never runs. Back on key down closes an open folder first;
        // otherwise it leaves edit mode. This needs the pager and adapter to exist.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                	IconPageFragment fr = MyApplication.getInstance().pagerAdapter.fragments.get(pager.getCurrentItem());
                    if (fr.folderOpen) {
                        fr.closeFolder(false);
                    }
                    else {
                       exitTempPage(false);
                    }
                    return true;
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    if (!event.isCanceled()) {
                      
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if (!event.isCanceled()) {
                    }
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Turns on edit mode and appends the spare page, either re-adding the kept one or building a
     * new one. A new page gets index = current page count, and its fragment size is copied from
     * page 0. Every page then refreshes its icon state, and the dragged icon is passed to the
     * dock.
     */
    public void startDragPage(IconLayout icon, boolean fromLongPress) {
        MyApplication app = MyApplication.getInstance();
        app.editMode = true;

        if (Home.pendingPage != null && reusePendingPage) {
            app.pagerAdapter.addPage(Home.pendingPage);
        }
        else {
            Home.pendingPage = new IconPageFragment();
            Home.pendingPage.fragmentIndex = app.pagerAdapter.getCount();
            app.pagerAdapter.addPage(Home.pendingPage);
            Home.pendingPage.fragmentWidth = ((IconPageFragment) app.pagerAdapter
                    .getItem(0)).fragmentWidth;
            Home.pendingPage.fragmentHeight = ((IconPageFragment) app.pagerAdapter
                    .getItem(0)).fragmentHeight;
            
            reusePendingPage = true;
        }

        Home.indicator.notifyDataSetChanged();

     
        for (int i = 0; i < app.pagerAdapter.getCount(); i++) {
            app.pagerAdapter.fragments.get(i).refreshIconState();
        }
        
     
        dock.addApplication(icon);
    }

    /**
     * Acts only in edit mode. A page container with exactly two children is what this code treats
     * as empty. If the spare last page is empty, it is removed; otherwise it is kept, and
     * reusePendingPage is cleared so the next drag starts a fresh spare page.
     */
    public void exitTempPage(boolean exitOnRefresh) {
        MyApplication app = MyApplication.getInstance();
        
        if (app.editMode) {
            app.editMode = false;
           
            if (app.pagerAdapter.fragments
                    .get(app.pagerAdapter.getCount() - 1).pageContainer
                    .getChildCount() == 2) {
                app.pagerAdapter.removePage(app.pagerAdapter.getCount() - 1);

                Home.indicator.notifyDataSetChanged();
            }
            else {
                reusePendingPage = false;
            }

            MyApplication.getInstance().editMode = false;
            boolean pagesMoved = false;

            // Each empty page shifts every later page down by one, and the entries on those pages
            // get the new index. For example, with pages 0 to 3 and page 1 empty, pages 2 and 3
            // become 1 and 2. A second empty page shifts later ones again. Errors on a page are
            // ignored.
            for (int i = 0; i < app.pagerAdapter.getCount(); i++) {
                app.pagerAdapter.fragments.get(i).refreshIcons();

                try {
                    if (app.pagerAdapter.fragments.get(i).pageContainer
                            .getChildCount() == 2) {

                        for (int j = i + 1; j < app.pagerAdapter.getCount(); j++) {
                            app.pagerAdapter.fragments.get(j).fragmentIndex--;

                            for (int k = 0; k < app.pagerAdapter.fragments
                                    .get(j).icons.size(); k++) {
                                app.pagerAdapter.fragments
                                        .get(j).icons.get(k).entry.pageIndex = app.pagerAdapter.fragments
                                        .get(j).fragmentIndex;
                            }
                        }

                        pagesMoved = true;
                    }
                }
                catch (Exception e) {
                }
            }
            // Only when some page was found empty is the layout saved, the spare page forgotten
            // and the pager rebuilt from the new snapshot.
            if (pagesMoved) {
                savePageLayout();

                pendingPage = null;
                app.pagerAdapter.notifyDataSetChanged();
                reloadPages();
            }

            // Runs on every exit from edit mode, whether or not pages moved.
            dock.reset();
            LauncherState.getInstance().commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 3 to 7 are matched in onOptionsItemSelected. Launcher settings is shown as an
        // action with the pref_arrow view.
        MenuItem settings = menu.add(0, 3, 0, R.string.launchersettings);
        
        // Item 4 has no case of its own and goes to the default branch. Its attached intent opens
        // the system settings.
        menu.add(0, 4, 0, R.string.systemsettings)
                .setIntent(new Intent(Settings.ACTION_SETTINGS));
        
        menu.add(0, 5, 0, getString(R.string.preferences_more_apps_title));
        
        menu.add(0, 6, 0, getString(R.string.preferences_rate_title));
        menu.add(0, 7, 0,
                getString(R.string.preferences_feedback_title));
       
        settings.setActionView(R.layout.pref_arrow);
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean result = true;
        MyApplication app = MyApplication.getInstance();
        switch (item.getItemId()) {
            case 2:
                intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                startActivity(Intent.createChooser(intent, "pick wall"));
                break;
            case 3:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case 5:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MyApplication.getInstance().getConfig().getString("more_apps_uri", "market://")));
                startActivity(intent);
                break;
            case 6:
            	intent = new Intent(Intent.ACTION_VIEW);
                final String appPackageName = getApplicationContext().getPackageName();
                try {
                    // Tries the store app's market URI first. If no activity handles it, it
                    // retries with the web URL from playstore_url.
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent.setData(Uri.parse(getString(R.string.playstore_url) + "?id=" + appPackageName));  
                    startActivity(intent);
                }
                
                break;
            case 7:
                // Opens a mail draft to the configured support address, with subject "Feedback "
                // plus the app title, both URI-encoded.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("mailto:"
                                + Uri.encode(app.getConfig().getString("support_email", "support@example.com"))
                                + "?subject="
                                + Uri.encode("Feedback "
                                        + app.getConfig().getString("title", "app title"))));
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void initStatusBar() {
        statusBarHelper = new StatusBarHelper(this);
    }

    /**
     * Rebuilds the dock from the snapshot's first dock page. It then builds a new adapter and
     * queues each snapshot page's entries as pending apps on the fragment at the same index. The
     * current page is taken from the existing pager if there is one, otherwise from the stored
     * preference, and is selected again at the end.
     */
    public void reloadPages() {
  
        dock.clear();
     
        MyApplication app = MyApplication.getInstance();
        for (AppEntry entry : app.getSnapshot().dockPages.get(0).entries)
            dock.addEntry(entry);
        
        int current = 0;
        
        if(pager!=null)
        	 current = pager.getCurrentItem();
        else
        	current = prefs.getInt("currentPage", 0);
        
        pager = (CustomViewPager) findViewById(R.id.all_apps);
        // A limit of 100 keeps up to 100 pages on each side alive, so in practice every page
        // fragment stays created while paging.
        pager.setOffscreenPageLimit(100);
        app.pagerAdapter = new AppPagerAdapter(this, pager, indicator);
        
     
        for (int i = 0; i < app.getSnapshot().pages.size(); i++) {
            IconPage p = app.getSnapshot().pages.get(i);
            IconPageFragment fragment = app.pagerAdapter.getPageAt(i);
            for (int j = 0; j < p.entries.size(); j++) {
                fragment.addPendingApp(p.entries.get(j));
            }
        }
      
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setCurrentItem(current);

}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The move is ignored when it would leave the range of pages. For example, offset -1 on page 0
     * gives -1 and nothing happens.
     */
    public void scrollPage(int offset) {
        MyApplication app = MyApplication.getInstance();
        int nextItem = pager.getCurrentItem() + offset;

        if (nextItem >= 0 && nextItem < app.pagerAdapter.getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + offset, true);
        }
    }

    /**
     * Paging is locked and the dock slides down by its own height, from Y offset 0 to 1 relative
     * to itself. Dock dragging and the page indicator are turned off until exitEditMode reverses
     * each step.
     */
    public void enterEditMode() {
    	pager.pagingEnabled = false;
    	
    	animateDock(0, 1);
    	
    	dock.setCanDragIcons(false);
    	currentHome.findViewById(R.id.indicator).setVisibility(View.GONE);

    }

    public void exitEditMode() {
    	pager.pagingEnabled = true;
    	animateDock(1, 0);
    
    	dock.setCanDragIcons(true);
    	
    	currentHome.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
    	

    	}

    /**
     * Offsets are fractions of the dock's own height. fillAfter keeps the dock at the end position
     * after the 200 ms slide, since the animation does not move the view itself.
     */
    public void animateDock(float from, float to) {
    	dock.setVisibility(View.VISIBLE);
    	
		AnimationSet animSet = new AnimationSet(false);
		
		TranslateAnimation slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,from,Animation.RELATIVE_TO_SELF,to);
	
		
    	animSet.setDuration(200);
    	animSet.addAnimation(slideAnim);
    	animSet.setFillAfter(true);
    	dock.startAnimation(animSet);
    }
    
    /**
     * Reacts only when the preference is "custom": the window background is then reset to the new
     * system wallpaper. Other settings ignore system wallpaper changes.
     */
    private class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String defaultWallpaper = getString(R.string.preferences_launch_wallpaper_default);

            String value = prefs.getString(getString(R.string.preferences_launch_wallpaper_key), defaultWallpaper);
            if (value.equals("custom")) {
                getWindow().setBackgroundDrawable(new WallpaperDrawable(getWallpaper()));
            }
        }
    }

    /**
     * Receivers registered on an activity run on the main thread, so the Handler posts the reload
     * back to it. The page controller reloads 1.5 seconds after any add, remove or change of a
     * package.
     */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
        	
            packageChanged = true;
            new Handler().postDelayed(new Runnable() {
                
               @Override
				public void run() {
            	   MyApplication.getInstance().getPageController().reload(true);
				}
            }, 1500);
        }
    }

	/**
	 * Static, so the selected icon is shared by every Home instance and survives the activity
	 * being recreated.
	 */
	private static IconLayout selectedIcon = null;

    public IconLayout getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(IconLayout selectedIcon) {
        Home.selectedIcon = selectedIcon;
    }

  /**
   * Builds a new snapshot from the live pages and the dock. For a folder icon, its entry's folder
   * pages are rebuilt from the folder's own pager, keeping only non-empty folder pages. Empty home
   * pages are skipped and the kept ones are renumbered: icon counts 3, 0, 5 are saved as pages
   * with indices 0 and 1.
   */
  public void savePageLayout(){

      PageSnapshot newPageSnapshot = new PageSnapshot();
      int index =0;
      try{

          for(int i=0; i < MyApplication.getInstance().pagerAdapter.getCount(); i++) {
              IconPage page = new IconPage();

              ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
            
                            for(int j=0; j < MyApplication.getInstance().pagerAdapter.getFragments().get(i).icons.size(); j++) {

                                // save folder cell
                                if(MyApplication.getInstance().pagerAdapter
                                        .getFragments().get(i).icons.get(j).isFolder()) {

                                    MyApplication.getInstance().pagerAdapter
                                            .getFragments().get(i).icons.get(j).entry.folderPages.clear();

                                    ViewGroup container = (ViewGroup)MyApplication.getInstance().pagerAdapter
                                            .getFragments().get(i).icons.get(j).findViewById(R.id.icon_container);

                                    // The folder's IconContainer is taken as the first child of
                                    // the icon's icon_container view. Its adapter holds the
                                    // folder's page fragments.
                                    IconContainer cnt = (IconContainer)container.getChildAt(0);

                                    // iterate all folder fragments
                                    for(int k=0; k < cnt.adapter.getCount(); k++) {

                                        if(cnt.adapter.fragments.get(k).icons.size()!=0) {
                                            IconPage folderPage = new IconPage();
                                            MyApplication.getInstance().pagerAdapter
                                                    .getFragments().get(i).icons.get(j).entry.folderPages.add(folderPage);

                                            // iterate all icons inside the current folder page
                                            for(int l=0; l< cnt.adapter.fragments.get(k).icons.size(); l++) {
                                                 folderPage.entries.add(cnt.adapter.fragments.get(k).icons.get(l).entry);
                                            }
                                        }
                                    }
                                    
                                }

                                // save the cell's entry
                                 entries.add(MyApplication.getInstance().pagerAdapter
                                                                .getFragments().get(i).icons.get(j).entry);
                            
                            }

                            page.entries = entries;
                            page.index = index;

              if(page.entries.size()> 0){
                  newPageSnapshot.pages.add(page);
                  index++;
              }
          }

          IconPage page = new IconPage();
          ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
          for(int i=0; i<dock.getApplications().size(); i++){
              entries.add(dock.getApplications().get(i).entry);
          }
          page.entries = entries;
          newPageSnapshot.dockPages.add(page);

      }catch(Exception e){
          return;
      }

      // A result with no pages, or an empty first page, is not saved, so the stored layout is
      // never replaced by an empty one.
      if(newPageSnapshot.pages==null || newPageSnapshot.pages.size()==0 || newPageSnapshot.pages.get(0).entries==null || newPageSnapshot.pages.get(0).entries.size()<1)
          return;


          // The application's snapshot is changed in place. Its layout is then passed to the page
          // controller under the controller's snapshotKey.
          MyApplication.getInstance().getSnapshot().dockPages.clear();
          MyApplication.getInstance().getSnapshot().pages.clear();
          MyApplication.getInstance().getSnapshot().pages.addAll(newPageSnapshot.pages);
          MyApplication.getInstance().getSnapshot().dockPages.add(newPageSnapshot.dockPages.get(0));

          MyApplication.getInstance().getPageController()
                  .reload(MyApplication.getInstance().getPageController().snapshotKey,
                          MyApplication.getInstance().getSnapshot().getLayout());

     }
     
     /**
      * Runs on its own thread. It fetches text from the configured "newpackage" URL and stores the
      * trimmed body as "pushlink" when it is longer than five characters. Otherwise it falls back
      * to the stored link, or the string "null" when none is stored. A link that parses as a URL
      * is offered in a dialog that cannot be cancelled, posted to the UI thread.
      */
     public void checkForUpdate(){
   	  
   	  new Thread(new Runnable(){
   		
   		@Override
   		public void run() {
   			String link = MyApplication.getInstance().getConfig().getString("newpackage", "http://updates.example/newpackage");
   			
   			final URL uri;
			
			try {
				uri = new URL(link);
			} catch (Exception e1) {
				return;
			}
   			BufferedReader is = null;
   			
			try {
				is = new BufferedReader(new InputStreamReader(uri.openStream()));
			} catch (IOException e1) {
				e1.printStackTrace();
				is = null;
			} 
			
			String line = null;
	        StringBuilder responseBody = new StringBuilder();
			if(is!=null) {
		        try {
					while ((line = is.readLine()) != null)
					    responseBody.append(line + "\n");
				} catch (IOException e1) {
					e1.printStackTrace();
					try {
						is.close();
					} catch (IOException e) {
					}
					is = null;
				} 
				
				// After a read failure the reader is already closed and nulled. A failed close
				// also nulls it, so the check at 980 falls back to the stored link.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						is = null;
					}
				}
			}
			
			String newversion =null;
			 
			 if(is!=null && responseBody!=null && responseBody.length()>5)
				{
					
						newversion = responseBody.toString();
						newversion = newversion.trim();
						prefs.edit().putString("pushlink", newversion).commit();
							
				}
			 else
			 {
				 newversion = prefs.getString("pushlink", "null");
			 }
				
				
				if(!newversion.equals("null")){
		 			
		    		final URL uri2;
					
					try {
						// Parsing is only a check: a link that is not a valid URL ends the thread
						// without showing the dialog.
						uri2 = new URL(newversion);
					} catch (Exception e1) {
						return;
					}
					
					final String updateLink = newversion;
		    	
					Home.this.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							final AlertDialog dialog = new AlertDialog.Builder(Home.this)
							        .setTitle("NEW VERSION")
							        .setMessage("A new version of the app is available on Playstore.\nPlease install the updated version!")
							        .setPositiveButton("Install", new DialogInterface.OnClickListener()
							        {
							                @Override
							                public void onClick(DialogInterface dialog, int which)
							                {
							                	Intent mIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(updateLink));
							                	Home.this.startActivity(mIntent);
							                }
							        })
							        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
							        {
							                @Override
							                public void onClick(DialogInterface dialog, int which)
							                {
							             
							                }
							        })
							        .setIcon(R.drawable.ic_launcher)
							        .setCancelable(false)
							        .create();

							dialog.show();

							// Must call show() prior to fetching text view

							TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);

							// The title view is looked up by the platform id name "alertTitle".
							// That lookup can yield no view, hence the null check before centring
							// it.
							int titleId = getResources().getIdentifier("alertTitle", "id", "android");

							TextView dialogTitle = (TextView) dialog.findViewById(titleId);

							if (dialogTitle != null) {
							    dialogTitle.setGravity(Gravity.CENTER);
							}
							
							
						}
						
					});
		    	}
				
				
				}
   	  }).start();
   	 
   }
	   
   /**
    * pingStoreIfDue increments this before testing it. The first check happens on the third resume
    * (value 0), and then every fifth one after that (the 8th, 13th and so on).
    */
   int refreshCounter = -3;
	    
   public boolean isNetworkConnected() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // No active network counts as disconnected.
	    return ni != null && ni.isConnected();
	   }
    /**
     * When due and online, a background thread requests this package's store page with 100-second
     * timeouts. A 404 response starts checkForUpdate on a further thread. Any error is only
     * logged.
     */
    public void pingStoreIfDue()
 	{
 		refreshCounter++;
 		
 		if(refreshCounter % 5!=0 || !isNetworkConnected())
 			return;
 		
 		new Thread(new Runnable(){
 			
 			@Override
 			public void run() {
 			    	try
 			    	{
 	     				String fullUrl = "https://play.google.com/store/apps/details?id=".concat(getPackageName());
 						
 						URL myFileUrl =new URL(fullUrl);
 					    HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
 					    conn.setReadTimeout(100000);
 					    conn.setConnectTimeout(100000);
 					    conn.connect();
 					    int response = conn.getResponseCode();
 					    if(response==HttpURLConnection.HTTP_NOT_FOUND)
 					    	checkForUpdate();
 					 
 					    conn.disconnect();
 						
 			    	}
 			    	catch(Exception e)
 			    	{
 			    		Log.d("push", "exception"+e.toString());
 			    	}
 			    	

 			}
 		}).start();
 		
 		
 	}
     
   
   
}
