/*
 * Saves Home's state, destroys it, and recreates Home from that bundle. The recreated Home
 * finishes in onCreate and only requests RestartService. The test then runs that service with the
 * recorded intent and expects a fresh Home started in a new task, with the service having stopped
 * itself.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.eltero.plus8.common.RestartService;
import com.eltero.plus8.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home recreated from saved state starts RestartService, which starts Home anew and stops. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    @Test
    public void restoredHomeRestartsThroughRestartService() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Home> home = Launch.start();
        while (shadowOf(app).getNextStartedService() != null) ;

        while (shadowOf(app).getNextStartedActivity() != null) ;

        // As on a device, a Home that finishes in onCreate is only destroyed after it.
        Bundle saved = new Bundle();
        // create(saved) hands the bundle to onCreate, which is the path that makes Home finish and
        // request RestartService.
        home.saveInstanceState(saved).pause().stop().destroy();
        ActivityController<Home> restored = Robolectric.buildActivity(Home.class).create(saved);
        assertTrue(restored.get().isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RestartService.class.getName(), service.getComponent().getClassName());
        // Exactly one service request is made, and the restored Home starts no activity itself.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        restored.destroy();

        // Runs onCreate and then onStartCommand, with flags 0 and start id 1, on the very intent
        // Home sent.
        RestartService restart = Robolectric.buildService(RestartService.class, service).create().startCommand(0, 1).get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service context
        // rather than from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(restart).isStoppedBySelf());
    }
}
