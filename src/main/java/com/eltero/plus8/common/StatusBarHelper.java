/*
 * Keeps the time and battery fields of the launcher's status bar current. attach registers one
 * receiver for the minute tick and battery changes, and each broadcast re-reads both values with
 * update and writes them with apply. detach unregisters the receiver, and the attached flag pairs
 * the two calls so the receiver is registered at most once.
 */
package com.eltero.plus8.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.eltero.plus8.R;

import java.util.Date;

/**
 * The launcher's own status bar: the time and the battery level in status_bar_ct, kept current
 * while attached.
 */
public class StatusBarHelper {

    private final Activity activity;
    private boolean attached;
    private String time = "";
    private String battery = "";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
            apply();
        }
    };

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    // Starts listening for the clock and the battery; safe to call again while attached.
    public void attach() {
        if (attached) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        activity.registerReceiver(receiver, filter);
        attached = true;
    }

    public void detach() {
        if (attached) {
            activity.unregisterReceiver(receiver);
            attached = false;
        }
    }

    // Reads the time and the battery level (the sticky battery broadcast).
    public void update() {
        time = DateFormat.getTimeFormat(activity).format(new Date());
        // Registering a null receiver only returns the last sticky battery intent, so the level is
        // read without waiting for a broadcast.
        Intent status = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status != null) {
            int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                // The level becomes a percentage by integer division, e.g. level 37 of scale 50
                // gives 74%. A missing level (-1) or a zero scale keeps the previous text.
                battery = level * 100 / scale + "%";
            }
        }
    }

    public void apply() {
        View bar = activity.findViewById(R.id.status_bar_ct);
        // Returns quietly when the current layout has no status bar view.
        if (bar == null) {
            return;
        }
        ((TextView) bar.findViewById(R.id.status_time)).setText(time);
        ((TextView) bar.findViewById(R.id.status_battery)).setText(battery);
    }
}
