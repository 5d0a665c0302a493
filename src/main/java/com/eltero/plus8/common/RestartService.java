package com.eltero.plus8.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltero.plus8.launcher.Home;

/**
 * Started by a Home recreated from saved state: starts Home anew, then stops.
 */
public class RestartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
