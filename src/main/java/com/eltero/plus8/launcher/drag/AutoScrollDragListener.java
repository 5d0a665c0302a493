/*
 * Schedules a one-step page scroll when a drag hovers over the left or right edge zone of an icon
 * page. Entering a zone posts a scroll after 600 ms, and leaving the zone or ending the drag
 * cancels it. The scroll moves the open folder's pages when the home flag `fromHome` or the
 * fragment's compact mode is set, and moves the home pages otherwise.
 */
package com.eltero.plus8.launcher.drag;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.launcher.IconPageFragment;

public class AutoScrollDragListener implements View.OnDragListener {
    /**
     * Supplies the left drop zone and the compact-mode flag. It must be set through setFragment
     * before a drag enters, because onDrag reads it without a null check.
     */
    private IconPageFragment fragment;

    public void setFragment(IconPageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A single handler is shared across events so that an exit or end event can cancel the scroll
     * posted on entry.
     */
    final Handler scrollHandler = new Handler();

    @Override
    public boolean onDrag(View v, DragEvent event) {
        final Runnable leftRun = new Runnable() {
            @Override
            public void run() {
                // In home or compact mode the open folder scrolls instead of the home pages. With
                // no open folder, nothing moves.
                if (MyApplication.getInstance().home.fromHome || fragment.compactMode) {
                    if (MyApplication.getInstance().launcherState.openFolderContainer != null) {
                        MyApplication.getInstance().launcherState.openFolderContainer.scroll(-1);
                    }
                } else {
                    MyApplication.getInstance().home.scrollPage(-1);
                }
            }
        };

        final Runnable rightRun = new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getInstance().home.fromHome || fragment.compactMode) {
                    if (MyApplication.getInstance().launcherState.openFolderContainer != null) {
                        MyApplication.getInstance().launcherState.openFolderContainer.scroll(1);
                    }
                } else {
                    MyApplication.getInstance().home.scrollPage(1);
                }
            }
        };

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                // Any view other than the left zone is treated as the right zone. The runnable
                // does not repost itself, so each entry scrolls at most one page.
                if (v.equals(fragment.leftDropZone)) {
                    scrollHandler.postDelayed(leftRun, 600);
                } else {
                    scrollHandler.postDelayed(rightRun, 600);
                }
                break;

            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
                // New Runnables are made on every event, so all pending callbacks are cleared
                // rather than a specific one. A drag that ends over the zone sends no exit.
                scrollHandler.removeCallbacksAndMessages(null);
                break;
        }

        // Returning true for every action keeps this view receiving the rest of the drag's events.
        return true;
    }

}
