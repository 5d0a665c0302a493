/*
 * Follows the lock feature from start to finish. Home's start asks for MainService; a screen-off
 * broadcast to the service sets MyApplication.locked and opens IphoneLockscreenActivity; its
 * unlock button clears the flag and returns to Home. The second test turns the lock preference off
 * in "gogonea" before Home starts and expects no service request.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.lock.IphoneLockscreenActivity;
import com.eltero.plus8.lock.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

/** Screen-off locks, Unlock goes back Home; preference off: no service. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @Test
    public void screenOffLocksAndUnlockReturnsHome() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Home> home = Launch.start();
        MyApplication my = MyApplication.getInstance();
        // After start, the keyguard lock that MyApplication holds reports as not enabled.
        assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(my.getKeyguardLock())).isEnabled());
        // Robolectric only records this service request. That is why the service is created by
        // hand below, before the screen-off broadcast.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(MainService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered through the main looper, so settle() is what runs the
        // receiver.
        Launch.settle();
        assertTrue(my.locked);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(IphoneLockscreenActivity.class.getName(), lock.getComponent().getClassName());

        // The lock screen is built from the very intent that was started, and then the same view
        // tap as a user's is made on its unlock button.
        Robolectric.buildActivity(IphoneLockscreenActivity.class, lock).setup().get().findViewById(R.id.lock_unlock).performClick();
        assertFalse(my.locked);
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once the recorded intents are cleared, a pause and resume of an unlocked Home must start
        // nothing, in particular no lock screen.
        shadowOf(app).clearNextStartedActivities();
        home.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockPreferenceOffStartsNoService() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is already stored when start() reads it. The
        // key name comes from the string resource.
        app.getSharedPreferences("gogonea", 0).edit()
                .putBoolean(app.getString(R.string.preferences_lock_enabled_key), false).commit();
        Launch.start();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
