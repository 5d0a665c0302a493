/*
 * Shows the current time and an Unlock button on the lock screen. Unlock clears the
 * application-wide locked flag, starts Home and finishes this activity. The time is refreshed once
 * on resume and then on each system minute tick, clock change or time-zone change. The receiver
 * for those is registered in onResume and unregistered in onPause, so updates arrive only while
 * the activity is in the foreground.
 */
package com.eltero.plus8.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.launcher.Home;

import java.util.Date;

/**
 * The lock screen: the time and an Unlock button, which clears the lock and returns to Home.
 */
public class IphoneLockscreenActivity extends Activity {

    private TextView time;

    // Keeps the time current while shown.
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen);
        time = (TextView) findViewById(R.id.lock_time);
        findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here so the time is right at once, rather than after up to a minute waiting
        // for the next tick.
        updateTime();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(tickReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; without it the receiver would stay registered
        // after the activity left the foreground.
        unregisterReceiver(tickReceiver);
        super.onPause();
    }

    // Back must not get past the lock.
    @Override
    public void onBackPressed() {
    }

    private void updateTime() {
        // The locale's short time format, 12 or 24 hours as the user set.
        time.setText(DateFormat.getTimeFormat(this).format(new Date()));
    }

    private void unlock() {
        // This undoes what MainService sets when the screen goes off.
        MyApplication.getInstance().locked = false;
        Intent home = new Intent(this, Home.class);
        // CLEAR_TOP brings an existing Home to the front and finishes the activities above it in
        // its task, instead of stacking another Home.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        // Finishing removes the lock screen from the back stack, so Back from Home cannot return
        // to it.
        finish();
    }
}
