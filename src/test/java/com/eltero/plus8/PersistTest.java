/*
 * Checks that Home's pages, folders and dock survive the activity's destruction and rebuilding,
 * and that package broadcasts update them. The first test changes the layout with the FolderTest
 * and DragTest helpers, restarts Home after removing Recipes, and compares page one by its labels
 * in order. The second test installs and removes apps around broadcast(), which sends the package
 * intent and then settles, and watches icons move to page two, leave folders, and return.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The layout outlasts a restart, and follows apps installed and removed. */
@RunWith(RobolectricTestRunner.class)
public class PersistTest {
    /**
     * Names are collected in page order, nulls included, so that lists compare position by
     * position.
     */
    static ArrayList<String> labels(IconPageFragment page) {
        ArrayList<String> labels = new ArrayList<String>();
        for (IconLayout icon : page.icons)
            labels.add(icon.entry.name);
        return labels;
    }

    static void broadcast(String action, String packageName) {
        // The data is "package:<name>", in the form the system gives package broadcasts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)));
        Launch.settle();
    }

    @Test
    public void pagesFolderAndDockComeBackAfterARestartLessAnAppRemovedMeanwhile() {
        ActivityController<Home> home = Launch.start();
        IconPageFragment page = Launch.page(0);
        IconLayout folder = FolderTest.makeFolder(page, "Clock", "Email");
        IconLayout weather = Launch.icon(page, "Weather");
        // Weather is dropped 1 pixel from the folder's left edge at mid-height. The assertion
        // below shows that this puts Weather at index 0, ahead of the folder, rather than inside
        // it.
        DragTest.pick(weather);
        DragTest.hover(folder, 1, folder.getHeight() / 2f);
        DragTest.drop(folder, 1, folder.getHeight() / 2f);
        FolderTest.back(home.get());
        ArrayList<String> before = labels(page);
        assertEquals("Weather", before.get(0));

        // The first Home is destroyed and Recipes is removed before a new Home is built, as if the
        // app were uninstalled while the launcher was down.
        home.pause().stop().destroy();
        Launch.uninstall("com.example.recipes");
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        Launch.settle();
        // The expected page is the earlier one minus Recipes, in the same order.
        before.remove("Recipes");
        assertEquals(before, labels(Launch.page(0)));
        IconLayout restored = Launch.page(0).icons.get(1);
        assertEquals(folder.entry.name, restored.entry.name);
        // The restored folder still holds both of its apps on its first inner page.
        assertEquals(2, FolderTest.container(restored).adapter.fragments.get(0).icons.size());
        assertEquals(4, again.dock.getApplications().size());
    }

    @Test
    public void installedAppsFillTheLastPageOrANewOneAndRemovedAppsGoAndComeBack() {
        // These nine extras, together with the nine in APPS, fill page one, which is checked to
        // hold 16 icons. The next app therefore has to go to page two.
        for (int i = 0; i < 9; i++)
            Launch.install("com.example.extra" + i, "Extra " + i);
        Home home = Launch.start().get();
        IconPageFragment page = Launch.page(0);
        assertEquals(16, page.icons.size());
        Launch.install("com.example.maps", "Maps");
        // The package is installed before the broadcast, because Home looks the app up when the
        // broadcast arrives.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        assertNotNull(Launch.icon(Launch.page(1), "Maps"));

        IconLayout folder = FolderTest.makeFolder(page, "Clock", "Email");
        // Weather gets no broadcast of its own. The one Email broadcast still removes Weather's
        // icon, so Home drops every icon whose app is gone, not only the named one.
        Launch.uninstall("com.example.weather");
        Launch.uninstall("com.android.email");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.android.email");
        assertNull(Launch.icon(page, "Weather"));
        IconPageFragment inside = FolderTest.container(folder).adapter.fragments.get(0);
        // The folder keeps only Clock and stays on the page.
        assertEquals(1, inside.icons.size());
        assertNull(Launch.icon(inside, "Email"));
        assertTrue(page.icons.contains(folder));

        Launch.install("com.example.weather", "Weather");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.weather");
        // The reinstalled Weather goes to page two, not back to its old place.
        assertNotNull(Launch.icon(Launch.page(1), "Weather"));

        Launch.uninstall("com.example.weather");
        Launch.uninstall("com.example.maps");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps");
        // Page two loses both Maps and the uninstalled Weather, and the emptied page is removed,
        // leaving a count of 1.
        assertEquals(1, MyApplication.getInstance().pagerAdapter.getCount());
        assertNotNull(Launch.icon(Launch.page(0), folder.entry.name));
        assertEquals(4, home.dock.getApplications().size());

        Launch.uninstall("com.android.deskclock");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.android.deskclock");
        // A folder whose last app is gone stays on the page with no icons inside.
        assertTrue(FolderTest.container(Launch.icon(Launch.page(0), folder.entry.name)).adapter.fragments.get(0).icons.isEmpty());
    }
}
