/*
 * Chooses each options-menu item by id through the window, as a tap would, and checks the intent
 * that each one started. It then drives SettingsActivity by tapping list items and a dialog
 * choice, and reads the three resulting values from the "gogonea" preferences that Home uses.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Window;

import com.eltero.plus8.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu's five items send their intents; SettingsActivity edits Home's preferences. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    // Chooses a menu item as the window does on a tap; returns what it started.
    private static Intent choose(Home home, int id) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Sends the item with this id to the activity's options-item handling, with no flags. Ids
        // 3 to 7 are Home's five items.
        home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenTheirTargetsAndSettingsEditHomesPreferences() {
        // The config values are stored before Home starts, and the more-apps and feedback items
        // below build their intents from them.
        MyApplication.getInstance().getConfig().edit().putString("more_apps_uri", "market://search?q=x").putString("support_email", "a@b.example").commit();
        Home home = Launch.start().get();

        Intent settings = choose(home, 3);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(Settings.ACTION_SETTINGS, choose(home, 4).getAction());
        assertEquals("market://search?q=x", choose(home, 5).getDataString());
        // The rate link is built from this app's own package name.
        assertEquals("market://details?id=com.eltero.plus8", choose(home, 6).getDataString());
        // The '@' of the support address reaches the mailto URI encoded as %40.
        assertTrue(choose(home, 7).getDataString().startsWith("mailto:a%40b.example?subject=Feedback"));

        // the user taps both checkboxes, then the wallpaper's list and its third choice
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        Launch.settle();
        // Positions 0 to 2 are clicked with a null view, as an item tap. Position 2 opens a
        // dialog, and settle() lets it appear.
        for (int i = 0; i < 3; i++)
            screen.getListView().performItemClick(null, i, i);
        Launch.settle();
        // Choice index 2 of the wallpaper dialog is the one expected to store "transparent".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        Launch.settle();
        SharedPreferences prefs = home.getSharedPreferences("gogonea", 0); // the keys Home reads
        // All three values are joined into one string, so a failure shows them together. The
        // defaults are the opposite of the expected values, so a key that was never written fails
        // the check.
        assertEquals("false false transparent", prefs.getBoolean("lock_enabled", true) + " "
                + prefs.getBoolean("status_bar_enabled", true) + " " + prefs.getString("wallpaper", null));
    }
}
