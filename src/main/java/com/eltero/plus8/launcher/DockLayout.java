/*
 * The list of icons is the dock's order. addIcon inserts into the list, then moveIcon reorders the
 * child views to match and sets each entry's position to its index. Icons arrive from saved
 * entries through addEntry or from a page through addApplication. For the drag code the dock is a
 * target of four slots that is not reorderable, holds no folders, and starts its drags through the
 * launcher's first page.
 */
package com.eltero.plus8.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.launcher.drag.DragHandler;
import com.eltero.plus8.launcher.drag.DragListener;
import com.eltero.plus8.launcher.drag.IconClickListener;
import com.eltero.plus8.launcher.drag.IconLongClickListener;
import com.eltero.plus8.launcher.drag.PressTimerTouchListener;
import com.eltero.plus8.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The dock: up to four icons centred in four slots, in the order of its list.
 */
public class DockLayout extends LinearLayout implements IconFragment {
    /**
     * The dock's icons in slot order, which moveIcon mirrors in the child views.
     */
    private final ArrayList<IconLayout> icons = new ArrayList<IconLayout>();
    private boolean canDragIcons = true;

    public DockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag(this);
        setOnDragListener(new DragListener());
    }

    // Puts a saved dock app into the dock.
    public void addEntry(AppEntry entry) {
        IconLayout layout = (IconLayout) LayoutInflater.from(getContext()).inflate(R.layout.applicationnew, this, false);
        fitSlot(layout);
        layout.setEntry(entry);
        layout.setOnClickListener(new IconClickListener(null));
        layout.setOnLongClickListener(new IconLongClickListener(this));
        layout.setOnTouchListener(new PressTimerTouchListener());
        layout.setOnDragListener(new DragHandler());
        // Position -1 appends at the end, as addIcon does with any out-of-range position.
        addIcon(layout, -1, false, true);
    }

    // Takes the pressed icon off its page while one of the four slots is free; an app inside a
    // folder stays there.
    public void addApplication(IconLayout icon) {
        IconFragment from = icon.getIconFragment();
        // Nothing moves when all four slots are taken, the icon is already in the dock, it is a
        // folder, or it sits on a folder's compact page.
        if (icons.size() >= 4 || from == this || icon.isFolder() || from.isCompactMode())
            return;
        // The old index must be read before removeIcon, because it is passed to the page's
        // moveIcon along with the page's icon count after the removal.
        int index = from.indexOfIcon(icon);
        from.removeIcon(icon, false, true);
        from.moveIcon(from.getApplications().size(), index);
        icon.setOnDragListener(new DragHandler());
        addIcon(icon, -1, false, true);
    }

    // An icon in the dock takes one of its four slots.
    private void fitSlot(IconLayout layout) {
        // Each slot is a quarter of the layout width and dock_height tall; on a 1080-pixel-wide
        // layout a slot is 270 wide.
        layout.setCellSize(Home.getLayoutMetrics().getWidth() / 4, (int) getResources().getDimension(R.dimen.dock_height));
    }

    public void clear() {
        removeAllViews();
        icons.clear();
    }

    // The dock's icons stop wobbling.
    public void reset() {
        for (IconLayout icon : icons)
            icon.stopEditing();
    }

    public void setCanDragIcons(boolean canDragIcons) {
        this.canDragIcons = canDragIcons;
    }

    @Override
    public void addIcon(IconLayout layout, int position, Boolean relayout, boolean makeVisible) {
        // A position below zero or past the end appends: -1 or 7 on a three-icon dock both insert
        // at 3.
        if (position < 0 || position > icons.size())
            position = icons.size();
        icons.add(position, layout);
        layout.entry.position = position;
        if (makeVisible) {
            layout.setIconFragment(this);
            fitSlot(layout);
            addView(layout, position);
        }
        if (MyApplication.getInstance().editMode)
            layout.startEditing();
        // Passing the same index twice still runs moveIcon's full pass, which renumbers every
        // entry and re-places the views after the insert.
        moveIcon(position, position);
    }

    @Override
    public void removeIcon(IconLayout layout, Boolean relayout, boolean isVisible) {
        icons.remove(layout);
        if (isVisible) {
            removeView(layout);
            layout.setIconFragment(null);
            layout.setOnDragListener(null);
        }
    }

    // The views follow the order of the list, each in its slot.
    @Override
    public void moveIcon(int from, int to) {
        // Every index is visited, not only those between from and to: a view out of place is
        // removed and re-added at its list index.
        for (int i = 0; i < icons.size(); i++) {
            IconLayout icon = icons.get(i);
            icon.entry.position = i;
            if (getChildAt(i) != icon) {
                removeView(icon);
                addView(icon, i);
            }
            icon.resetPosition();
        }
    }

    @Override
    public int indexOfIcon(IconLayout layout) {
        return icons.indexOf(layout);
    }

    // Dragging starts as on a page.
    @Override
    public void startIconDrag(IconLayout layout) {
        // Drags from the dock are handled by the first launcher page's fragment, so at least one
        // page must exist.
        MyApplication.getInstance().pagerAdapter.fragments.get(0).startIconDrag(layout);
    }

    // The dock holds no folders.
    @Override
    public void openFolder(IconLayout layout) {
    }

    @Override
    public void closeFolder(boolean animate) {
    }

    @Override
    public void toggleFolder(IconLayout layout) {
    }

    @Override
    public IconLayout createFolder(ArrayList<IconLayout> applications) {
        return null;
    }

    @Override
    public List<IconLayout> getApplications() {
        return icons;
    }

    @Override
    public boolean isCompactMode() {
        return false;
    }

    @Override
    public int getFragmentIndex() {
        return 0;
    }

    @Override
    public int getFragmentWidth() {
        return getWidth();
    }

    @Override
    public int getFragmentHeight() {
        return getHeight();
    }

    @Override
    public boolean acceptsDrops() {
        return true;
    }

    @Override
    public boolean isReorderable() {
        return false;
    }

    @Override
    public int getFragmentSize() {
        // The dock's capacity, matching the four slots of fitSlot and the checks in addApplication
        // and isDragTarget.
        return 4;
    }

    // A full dock takes no more icons; its own still move within it.
    @Override
    public boolean isDragTarget() {
        return icons.size() < 4 || icons.contains(MyApplication.getInstance().home.getSelectedIcon());
    }

    @Override
    public boolean isMovable() {
        return canDragIcons;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isDock() {
        return true;
    }
}
