/*
 * Lets an icon drag start only after the finger has been down for 200 ms and then moves. A down
 * event starts the timer, and the first move after it fires calls startIconDrag. When the home
 * flag is set, touches on icons outside the active fragment, or on folders, close the folder and
 * are consumed. All other touches return false so the view's own click handling still runs.
 */
package com.eltero.plus8.launcher.drag;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.launcher.IconFragment;
import com.eltero.plus8.launcher.IconLayout;

public final class PressTimerTouchListener implements View.OnTouchListener {
    /**
     * Only onFinish matters; the ticks are unused.
     */
    private CountDownTimer pressTimer = new CountDownTimer(200, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            longPressed = true;
        }
    };

    /**
     * Once set, this stays true until the next down event, so every later move event calls
     * startIconDrag again.
     */
    boolean longPressed;

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return handleTouch(v, e);
    }

    public boolean handleTouch(View view, MotionEvent e) {
        IconLayout icon = (IconLayout) view;
        IconFragment fragment = icon.getIconFragment();
        boolean eaten = true;

        // The folder-closing checks come first, so they apply whatever the touch action is.
        if (!fragment.isDragTarget() && MyApplication.getInstance().home.fromHome) {
            MyApplication.getInstance().launcherState.openFolderIcon.getIconFragment().closeFolder(false);
        } else if (icon.isFolder() && MyApplication.getInstance().home.fromHome) {
            fragment.closeFolder(false);
        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
            pressTimer.start();
            eaten = false;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (longPressed) {
                fragment.startIconDrag(icon);
                eaten = false;
            }
        } else {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                pressTimer.cancel();
            }
            eaten = false;
        }

        return eaten;
    }
}
