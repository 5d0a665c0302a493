/*
 * Lays Home out on a fixed 360x640dp xhdpi screen with native graphics, so drawing and bitmap
 * pixels are real, and saves a picture of it. It checks Clock's label, the intent on its icon view
 * and its tag, the dock's four apps, the "dynamicad" entry at the end of page one, and that
 * Contacts gets the bundled ic_contacts image.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltero.plus8.launcher.AdIconView;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Home lists the installed apps onto its first page and its dock, and shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void homeShowsTheInstalledAppsOnPageOneAndInTheDock() throws Exception {
        // Contacts is installed under a full activity name rather than the default ".Main"; the
        // bundled icon is chosen by that name.
        Launch.install("com.android.contacts", "Contacts", "com.android.contacts.activities.PeopleActivity");
        Home home = Launch.start().get();
        Launch.picture(home, "target/home.png");

        IconPageFragment page = Launch.page(0);
        IconLayout clock = Launch.icon(page, "Clock");
        assertNotNull(clock);
        assertEquals("Clock", ((TextView) clock.findViewById(R.id.label)).getText().toString());
        // The icon container's first child is the AdIconView that holds the launch intent and the
        // drawable.
        AdIconView view = (AdIconView) ((ViewGroup) clock.findViewById(R.id.icon_container)).getChildAt(0);
        assertEquals("com.android.deskclock", view.intent.getComponent().getPackageName());
        // The tag stored under R.string.view_appinfo is the IconLayout itself.
        assertEquals(clock, clock.getTag(R.string.view_appinfo));
        assertEquals(4, home.dock.getApplications().size());
        // Only a lower bound is checked, so how apps are split between the page and the dock does
        // not matter here.
        assertTrue(page.icons.size() >= 6);
        // The entry with package name "dynamicad" comes after every app icon on the page.
        assertEquals("dynamicad", page.icons.get(page.icons.size() - 1).entry.packageName);

        // An app known by its activity's name gets the bundled icon.
        AdIconView contacts = (AdIconView) ((ViewGroup) Launch.icon(page, "Contacts").findViewById(R.id.icon_container)).getChildAt(0);
        Bitmap bundled = BitmapFactory.decodeResource(home.getResources(), R.drawable.ic_contacts);
        Bitmap drawn = ((BitmapDrawable) contacts.icon).getBitmap();
        // Each bitmap is sampled at its own centre, so a copy drawn at another size still matches.
        assertEquals(bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }
}
