/*
 * Taps icons on Home's first page and dock, and reads the shadow activity's record of started
 * intents to see what each tap launched; then it removes Recipes and expects its remaining icon to
 * start nothing and to log from an ad tag instead.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** A tap on an icon starts its app; a launch that fails asks the ad stand-ins instead. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void tapStartsTheAppOrFallsBackToAnAd() {
        Home home = Launch.start().get();
        ShadowActivity activity = shadowOf(home);
        while (activity.getNextStartedActivity() != null) ;

        // Home's start-up intents were drained just before this, so the next started activity
        // comes from this tap.
        Launch.icon(Launch.page(0), "Clock").performClick();
        assertEquals("com.android.deskclock.Main", activity.getNextStartedActivity().getComponent().getClassName());

        // The third dock entry is expected to be Camera's icon.
        IconLayout camera = (IconLayout) home.dock.getApplications().get(2);
        camera.performClick();
        Intent started = activity.getNextStartedActivity();
        assertEquals("com.android.camera", started.getComponent().getPackageName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device. This is what makes the launch of the removed
        // app fail.
        shadowOf(home.getApplication()).checkActivities(true);
        Launch.uninstall("com.example.recipes");
        // Logs are cleared first, so only what this tap logged can match an ad tag below.
        ShadowLog.clear();
        Launch.icon(Launch.page(0), "Recipes").performClick();
        assertEquals(null, activity.getNextStartedActivity());
        assertFalse(ShadowLog.getLogs().stream().noneMatch(l -> l.tag.matches("StartApp|AdColony|MobileCore")));
    }
}
