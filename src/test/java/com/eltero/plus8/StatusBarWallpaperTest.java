/*
 * Feeds battery levels as sticky broadcasts and checks the percentage and clock text in Home's
 * status bar, then hides the bar through the "gogonea" preference. resumeWith() writes a wallpaper
 * setting while Home is paused and reports the width of the resulting window background, which
 * identifies the image used. A shadow whose Camera.open throws checks that repeated resumes with
 * the transparent setting still leave one preview.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltero.plus8.launcher.CameraPreview;
import com.eltero.plus8.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The status bar shows the time and battery level, or hides; the wallpaper setting applies on resume. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarWallpaperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void battery(int level) {
        // Sticky, so a receiver Home registers later still gets the last value. Scale 200 turns
        // level 180 into 180/200 = 90% and level 170 into 85%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200));
        Launch.settle();
    }

    @Test
    public void statusBarShowsTimeAndBatteryWhileOnAndHidesWhenOff() {
        // Sent before Home exists, so Home can only see this level through the sticky broadcast.
        battery(180);
        ActivityController<Home> controller = Launch.start();
        Home home = controller.get();
        TextView level = home.findViewById(R.id.status_battery);
        assertEquals("90%", level.getText().toString());
        // Hours with one or two digits, a colon, two minute digits, then anything, such as an
        // AM/PM marker.
        assertTrue(((TextView) home.findViewById(R.id.status_time)).getText().toString().matches("\\d{1,2}:\\d\\d.*"));
        battery(170);
        assertEquals("85%", level.getText().toString());

        home.getSharedPreferences("gogonea", 0).edit().putBoolean("status_bar_enabled", false).commit();
        controller.pause().resume();
        // INVISIBLE, not GONE, so the bar's space in the layout is kept.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.status_bar_ct).getVisibility());
    }

    // The width of the window background's bitmap after a resume with this setting.
    private static int resumeWith(ActivityController<Home> controller, String wallpaper) {
        // The preference is written between pause and resume, because the resume is what reads it.
        controller.pause().get().getSharedPreferences("gogonea", 0).edit().putString("wallpaper", wallpaper).commit();
        controller.resume();
        return ((BitmapDrawable) controller.get().getWindow().getDecorView().getBackground()).getBitmap().getWidth();
    }

    @Test
    public void wallpaperSettingAppliesOnResume() {
        ActivityController<Home> controller = Launch.start();
        assertEquals(16, resumeWith(controller, "main_bg")); // no such asset: drawable/main_bg, 16 wide
        assertEquals(36, resumeWith(controller, "default.png")); // assets/wallpapers/default.png, 36 wide
        resumeWith(controller, "transparent");
        // With "transparent", the first child of camSurface is a CameraPreview.
        assertTrue(((ViewGroup) controller.get().findViewById(R.id.camSurface)).getChildAt(0) instanceof CameraPreview);
    }

    /** A camera that is busy or not allowed: Camera.open throws. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Only the no-argument open() is replaced; open(int) is not covered by this shadow.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * The BusyCamera shadow replaces ShadowCamera for this test only.
     */
    @Test
    @Config(shadows = BusyCamera.class)
    public void transparentWallpaperWithABusyCameraShowsOnePreviewAfterEachResume() {
        ActivityController<Home> controller = Launch.start();
        resumeWith(controller, "transparent");
        controller.pause().resume();
        // Two resumes with "transparent" are made, one inside resumeWith and one here, and still
        // one child remains, so a resume does not add a second preview.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.camSurface)).getChildCount());
    }
}
