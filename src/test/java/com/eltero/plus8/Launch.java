/*
 * Builds the launcher under Robolectric as a user would start it: it registers apps in the shadow
 * package manager, brings Home through setup, and runs the main looper until the work Home posted
 * has finished. start() installs APPS first, makes Home see no active network, and makes paused
 * AsyncTasks run inline, all before Home is built. page() and icon() read from MyApplication's
 * shared pager adapter, so they need a Home that is already set up. Tests call settle() after any
 * action that posts work.
 */
package com.eltero.plus8;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts Home as a user does, with sample apps in the package manager standing in for a device's. */
public final class Launch {
    /**
     * Nine pairs: index 0 is the package name and index 1 is the label shown under the icon. Tests
     * find icons by these labels.
     */
    public static final String[][] APPS = {
            {"com.android.calculator2", "Calculator"}, {"com.android.calendar", "Calendar"},
            {"com.android.camera", "Camera"}, {"com.example.chess", "Chess"},
            {"com.android.deskclock", "Clock"}, {"com.android.email", "Email"},
            {"com.android.vending", "Play Store"}, {"com.example.recipes", "Recipes"},
            {"com.example.weather", "Weather"}};

    public static void install(String packageName, String label) {
        // The default activity name is the package plus ".Main", for example
        // "com.android.deskclock.Main". uninstall() and LaunchTest rely on that name.
        install(packageName, label, packageName + ".Main");
    }

    public static void install(String packageName, String label, String activity) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, activity);
        // The label is set on the activity as well as on the application, so whichever one Home
        // reads shows the same text.
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        // Without this MAIN/LAUNCHER filter, a launcher query would not return the activity, and
        // Home would not list the app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    public static void uninstall(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Clears the launcher filter and then removes the package, so that neither a query nor a
        // package lookup finds the app any more.
        pm.clearIntentFilterForActivity(new ComponentName(packageName, packageName + ".Main"));
        pm.removePackage(packageName);
    }

    public static ActivityController<Home> start() {
        for (String[] app : APPS)
            install(app[0], app[1]);
        // Offline, so that no resume asks the store; the icon tasks run in turn on the main thread,
        // so each settle() sees them done.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // This has to come before buildActivity, so that the tasks Home starts during setup
        // already run on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        settle();
        return home;
    }

    // Runs the main looper, and the icon tasks and animations behind it, until the screen is still.
    public static void settle() {
        // Advances the paused main looper's clock by 4 seconds and runs each message that falls
        // due in that time. Anything posted further ahead stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    public static IconPageFragment page(int i) {
        // Index i must already exist in the adapter's fragment list, or get() throws.
        return MyApplication.getInstance().pagerAdapter.fragments.get(i);
    }

    /**
     * Returns the first icon on the page whose entry name equals the label. Entries with a null
     * name are skipped. If nothing matches it returns null, which some tests assert.
     */
    public static IconLayout icon(IconPageFragment page, String label) {
        for (IconLayout icon : page.icons)
            if (icon.entry.name != null && icon.entry.name.equals(label))
                return icon;
        return null;
    }

    public static void picture(Home home, String file) throws Exception {
        View root = home.getWindow().getDecorView();
        // The decor view must already be laid out: a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its folder must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
