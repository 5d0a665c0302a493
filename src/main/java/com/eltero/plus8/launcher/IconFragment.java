/*
 * Lets the drag, dock and folder code move icons between launcher pages, folder pages and the dock
 * through one set of calls. It also answers the drag code's questions: whether a set takes drops,
 * can be reordered or moved, and how many icons it holds.
 */
package com.eltero.plus8.launcher;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of icons the drag code works on: a launcher page, a folder's page (compact mode) or the dock.
 */
public interface IconFragment {
    void addIcon(IconLayout layout, int position, Boolean relayout, boolean makeVisible);

    void removeIcon(IconLayout layout, Boolean relayout, boolean isVisible);

    boolean isCompactMode();

    void moveIcon(int from, int to);

    int indexOfIcon(IconLayout layout);

    void startIconDrag(IconLayout layout);

    void openFolder(IconLayout layout);

    void closeFolder(boolean animate);

    void toggleFolder(IconLayout layout);

    List<IconLayout> getApplications();

    int getFragmentIndex();

    int getFragmentWidth();

    int getFragmentHeight();

    boolean acceptsDrops();

    boolean isReorderable();

    IconLayout createFolder(ArrayList<IconLayout> applications);

    int getFragmentSize();

    boolean isDragTarget();

    boolean isMovable();

    boolean isLocked();

    boolean isDock();

    /**
     * Matches the method View already has, so a view class such as the dock meets it without
     * writing its own.
     */
    Resources getResources();
}
