/*
 * Opens the Clock icon's context menu, taps its first item, Uninstall, and expects an
 * ACTION_DELETE intent for the icon's package.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.eltero.plus8.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An app icon's context menu offers Uninstall, which asks Android to delete that app. */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {
    @Test
    public void contextMenuUninstallSendsDeleteForTheIconsPackage() {
        Home home = Launch.start().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;

        // settle() lets the menu dialog appear before it is read.
        Launch.icon(Launch.page(0), "Clock").showContextMenu();
        Launch.settle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uninstall", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, sent.getAction());
        // The data is a "package:" URI built from the icon's package name.
        assertEquals("package:com.android.deskclock", sent.getDataString());
    }
}
