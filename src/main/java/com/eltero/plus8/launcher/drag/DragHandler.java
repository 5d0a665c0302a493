/*
 * Reorders launcher icons while one is dragged across other icons, and turns drops into folder
 * additions or new folders. Each icon view gets a handler that reads the dragged icon from the
 * home screen. The handler splits each target into edge bands and a middle area. Hovering an edge
 * band moves the dragged icon into the target's slot, possibly across fragments, and sets
 * `moveLocked` so only one move happens per visit. Hovering the middle sets `highlighted`, which
 * makes onDrop merge the icons instead of just snapping the dragged one back. When the drag ends,
 * a page left with more than 16 icons pushes its overflow onto the following pages.
 */
package com.eltero.plus8.launcher.drag;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.model.AppEntry;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconContainer;
import com.eltero.plus8.launcher.IconFragment;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;

import java.util.ArrayList;

public class DragHandler implements View.OnDragListener {
    private boolean moveLocked = false;
    private boolean highlighted = false;


    /*
     * Dispatches the drag events received by an icon
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // While drag is disabled, events are consumed but ignored.
        if (MyApplication.getInstance().dragDisabled) {
            return true;
        }

        // Returning false for a fragment that is not a drag target stops this view from receiving
        // further events of the current drag.
        if (!((IconLayout) v).getIconFragment().isDragTarget()) {
            return false;
        }

        switch (event.getAction()) {
            //Mark first event
            case DragEvent.ACTION_DRAG_STARTED:
                onDragStarted(v, event);
                break;

            //Unlock moving for the entered icon
            case DragEvent.ACTION_DRAG_ENTERED:
                onDragEntered(v, event);
                break;

            //Move the icon
            case DragEvent.ACTION_DRAG_LOCATION:
                onDragLocation(v, event);
                break;

            //Clear the highlight of the left icon
            case DragEvent.ACTION_DRAG_EXITED:
                onDragExited(v, event);
                break;

            //Manage drop given by user
            case DragEvent.ACTION_DROP:
                onDrop(v, event);
                break;

            //End of drag event
            case DragEvent.ACTION_DRAG_ENDED:
                onDragEnded(v, event);
                break;
        }

        return true;
    }

    private void onDragEntered(View v, DragEvent event) {
        moveLocked = false;
        // Clears the shared `DragListener.dragging` flag each time a pointer enters an icon.
        DragListener.dragging = false;
    }

    private void onDragEnded(View v, DragEvent event) {
        final IconLayout icon = MyApplication.getInstance().home.getSelectedIcon();
        icon.getInnerWrapper().setVisibility(View.VISIBLE);


        if (icon.getIconFragment() != null) {
            // Icons in a compact fragment that is not the active drag target keep their position.
            if (!icon.getIconFragment().isCompactMode() || icon.getIconFragment().isDragTarget()) {
                icon.resetPosition();
                icon.refreshIcon();
            }
        }

        //Reset dragged container style
        v.setBackgroundDrawable(null);
        highlighted = false;

        IconFragment fragment = icon.getIconFragment();

        if (fragment == null) {
            return;
        }

        //Push every icon beyond the 16th to the start of the following pages
        if (fragment.getApplications().size() > 16) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                MyApplication app = MyApplication.getInstance();
                int index = fragment.getFragmentIndex();
                IconPageFragment page = (IconPageFragment) fragment;

                @Override
                public void run() {
                    // Each pass moves the 17th icon to the front of the next page and then
                    // continues on that page. The move cascades as long as the receiving page in
                    // turn exceeds 16 icons.
                    while (page.icons.size() > 16) {
                        IconLayout icon = page.icons.get(16);
                        icon.setOnDragListener(null);
                        page.removeIcon(icon, true, true);
                        index++;

                        // Past the last page a new page is made, which takes the icon when it loads.
                        IconPageFragment nextPage = app.pagerAdapter.getPageAt(index);
                        if (!nextPage.iconsLoaded) {
                            nextPage.pendingIcon = icon;
                            break;
                        }
                        nextPage.addIcon(icon, 0, true, true);
                        nextPage.refreshIconState();
                        page = nextPage;
                    }
                }
            }, 100);
        }
    }

    /*
      * When start dragging mark the selected icon invisible in order to get only its "background container"
      */
    private void onDragStarted(View v, DragEvent event) {
        IconLayout icon = MyApplication.getInstance().home.getSelectedIcon();

        // Only the dragged icon's own view is hidden, so its slot stays in place as an empty
        // frame.
        if (v == icon) {

            icon.getInnerWrapper().clearAnimation();
            icon.getInnerWrapper().setVisibility(View.INVISIBLE);
        }
    }

    private void onDragLocation(View v, DragEvent event) {
        IconLayout selectedIcon = MyApplication.getInstance().home.getSelectedIcon();
        IconLayout targetIcon = (IconLayout) v;

        IconFragment targetFragment = targetIcon.getIconFragment();
        // Moving over an inactive fragment closes the open folder and shows the
        // label again.
        if (!targetFragment.isDragTarget()) {
            MyApplication.getInstance().launcherState.openFolderIcon.getIconFragment().closeFolder(false);
            selectedIcon.findViewById(R.id.label).setVisibility(View.VISIBLE);
        }

        // Once a move has happened, further location events do nothing until the pointer re-enters
        // an icon or reaches the middle area.
        if (moveLocked || v == selectedIcon || selectedIcon == null) {
            return;
        }

        IconFragment currFragment = targetIcon.getIconFragment();

        // A folder is never moved into a fragment that is not reorderable.
        if (selectedIcon.isFolder() && !currFragment.isReorderable()) {
            return;
        }

        // Dragging out of an open compact folder only closes that folder. For example, with
        // iconHeight 120 and a label 30 high, textY is 90, so only y > 90 (over the label strip)
        // closes it.
        if (selectedIcon.getIconFragment().isCompactMode() &&
                selectedIcon.getIconFragment().isDragTarget() &&
                selectedIcon.getIconFragment() != targetIcon.getIconFragment()) {

            int textY = selectedIcon.iconHeight - selectedIcon.findViewById(R.id.label).getMeasuredHeight();
            if (event.getY() > textY) {
                targetIcon.getIconFragment().closeFolder(false);
                selectedIcon.findViewById(R.id.label).setVisibility(View.VISIBLE);
            }

        } else {
            // A move is allowed unless the icon would go from a locked fragment into an unlocked
            // one.
            if (currFragment.isLocked() || !selectedIcon.getIconFragment().isLocked()) {

                //If selected icon is inside targeted fragment then move it around
                int targetIconIndex = currFragment.indexOfIcon(targetIcon);
                int selectedIconIndex = currFragment.indexOfIcon(selectedIcon);
                int oldFragmentIconIndex = selectedIcon.getIconFragment().indexOfIcon(selectedIcon);

                if (targetIconIndex != -1) {
                    // An icon not yet in the target fragment counts as lying after the target.
                    // This skips the left-edge decrement and allows the right-edge increment.
                    if (selectedIconIndex == -1) {
                        selectedIconIndex = 20;
                    }

                    //If fragment is empty then set to 1 because it cant be negative
                    if (oldFragmentIconIndex < 1) {
                        oldFragmentIconIndex = 1;
                    }

                    //Number of displayed icons
                    int fragmentSize = currFragment.getFragmentSize();

                    //Near the left or right edge of the target icon, move the selected icon into its place
                    if (!moveLocked && (event.getX() <= selectedIcon.iconWidth / fragmentSize || event.getX() >= v.getWidth() - selectedIcon.iconWidth / fragmentSize)) {
                        // The move is skipped when the pointer is in the wider right band of the
                        // icon directly before the dragged one. Dropping there would put the icon
                        // back where it already is.
                        if (!(event.getX() >= v.getWidth() - ((currFragment.getFragmentWidth() / fragmentSize - Home.getLayoutMetrics().getIconMargin()) * 2)) ||
                                targetIconIndex + 1 != selectedIconIndex) {
                            if (event.getX() <= selectedIcon.iconWidth / fragmentSize) {
                                // On the left edge, when the dragged icon comes earlier, the
                                // target index drops by one because removing the dragged icon
                                // shifts the later icons left.
                                if (selectedIconIndex < targetIconIndex) {
                                    targetIconIndex--;
                                    if (targetIconIndex < 0) {
                                        targetIconIndex = 0;
                                    }
                                }
                            }
                            // On the right edge, when the dragged icon comes later, the icon goes
                            // after the target. For example, selected 5 and target 2 gives a
                            // target of 3.
                            if (selectedIconIndex > targetIconIndex && event.getX() >= v.getWidth() - selectedIcon.iconWidth / fragmentSize) {
                                targetIconIndex++;
                            }

                            IconFragment oldFragment = selectedIcon.getIconFragment();
                            if (currFragment != oldFragment) {
                                oldFragment.removeIcon(selectedIcon, false, true);
                                int position = oldFragment.getApplications().size();
                                oldFragmentIconIndex--;
                                oldFragment.moveIcon(position, oldFragmentIconIndex);

                                // The entry records its new page before the icon is added there.
                                selectedIcon.entry.pageIndex = currFragment.getFragmentIndex();

                                selectedIconIndex = currFragment.getApplications().size();
                                // A fresh handler gives the moved icon its own `moveLocked` and
                                // `highlighted` state.
                                selectedIcon.setOnDragListener(new DragHandler());

                                if (oldFragment.isCompactMode()) {
                                    MyApplication.getInstance().launcherState.openFolderContainer.updatePosition();
                                }

                            } else {
                                oldFragment.removeIcon(selectedIcon, false, false);
                            }

                            // The target is clamped to the last index. For example, with 8 icons
                            // and a target raised to 8, the target becomes 7.
                            if (targetIconIndex >= currFragment.getApplications().size()) {
                                targetIconIndex = currFragment.getApplications().size() - 1;
                            }
                            if (currFragment != oldFragment) {
                                currFragment.addIcon(selectedIcon,
                                        targetIconIndex, false, true
                                );

                                if (selectedIcon.isFolder()) {
                                    ((IconContainer) selectedIcon.containerView.getChildAt(0)).changed = true;
                                }
                            } else {
                                currFragment.addIcon(selectedIcon,
                                        targetIconIndex, false, false
                                );
                            }

                            currFragment.moveIcon(targetIconIndex, selectedIconIndex);
                            // This allows one move per edge visit.
                            moveLocked = true;
                        }
                    } else {
                        // In the middle area the target becomes a merge candidate. That never
                        // happens in compact mode or when a folder is being dragged.
                        moveLocked = false;
                        if (!currFragment.isCompactMode() && !selectedIcon.isFolder()) {
                            if (targetIcon.isFolder()) {
                                IconContainer container = (IconContainer) ((ViewGroup) targetIcon.findViewById(R.id.icon_container)).getChildAt(0);
                                // A folder whose last page already holds 9 or more apps is not
                                // highlighted, so a drop cannot add to it.
                                if (container.adapter.fragments.get(container.adapter.fragments.size() - 1).getApplications().size() >= 9) {
                                    highlighted = false;
                                    return;
                                }
                            }
                            highlighted = true;

                            //Otherwise just make bolder what icon move to
                            int alpha = 20;
                            Drawable highlight = currFragment.getResources().getDrawable(R.drawable.shape_droptarget);
                            highlight.setAlpha(alpha);

                            v.setBackgroundDrawable(highlight);
                        }
                    }
                }
            }
        }
    }

    private void onDragExited(View v, DragEvent event) {
        //Reset dragged container style
        v.setBackgroundDrawable(null);
        moveLocked = false;
        highlighted = false;
    }

    private Boolean onDrop(final View v, final DragEvent event) {
        //Reset dragged container style
        v.setBackgroundDrawable(null);
        final IconLayout selectedIcon = MyApplication.getInstance().home.getSelectedIcon();

        if (v == selectedIcon)
            return true;

        IconLayout targetIcon = (IconLayout) v;
        // The icon was already moved during the hover. Only a highlighted drop merges; any other
        // drop just snaps the icon back.
        if (highlighted) {
            if (targetIcon.entry.type == AppEntry.TYPE_FOLDER) {
                // Dropping a folder onto a folder does nothing.
                if (selectedIcon.entry.type == AppEntry.TYPE_FOLDER) {
                    return true;
                }

                //Don't allow to overload folder
                IconContainer container = (IconContainer) ((ViewGroup) targetIcon.findViewById(R.id.icon_container)).getChildAt(0);
                if (container.adapter.fragments.get(container.adapter.fragments.size() - 1).getApplications().size() >= 9) {
                    return true;
                }

                // `currPosition` is captured before the removal. `newPosition` is clamped
                // afterwards: for example, 10 icons with selected at 9 gives currPosition 9, and
                // after removal newPosition 9 becomes 8.
                int currPosition = targetIcon.getIconFragment().getApplications().size() - 1;
                int newPosition = selectedIcon.getIconFragment().indexOfIcon(selectedIcon);

                if (selectedIcon.getIconFragment().isCompactMode()) {
                    selectedIcon.getIconFragment().removeIcon(selectedIcon, true, true);
                } else {
                    selectedIcon.getIconFragment().removeIcon(selectedIcon, false, true);
                }

                if (newPosition > targetIcon.getIconFragment().getApplications().size() - 1) {
                    newPosition = targetIcon.getIconFragment().getApplications().size() - 1;
                }

                //Add icon to folder
                int fragmentIndex = container.adapter.fragments.size() - 1;
                // The icon joins the folder's last page, and its label is hidden while inside the
                // folder.
                container.adapter.fragments.get(fragmentIndex).addIcon(selectedIcon, -1, true, true);
                selectedIcon.findViewById(R.id.label).setVisibility(View.INVISIBLE);
                selectedIcon.clearAnimation();
                selectedIcon.resetPosition();

                //Rearrange the icons of the target page
                targetIcon.getIconFragment().moveIcon(currPosition, newPosition);

                //Update the folder view when the target is a folder
                if (targetIcon.isFolder()) {
                    if (MyApplication.getInstance().launcherState.openFolderContainer != null) {
                        MyApplication.getInstance().launcherState.openFolderContainer.updatePosition();
                    }
                }

            } else if (targetIcon.getIconFragment().isReorderable()) {
                ArrayList<IconLayout> icons = new ArrayList<>();
                icons.add(targetIcon);
                icons.add(selectedIcon);

                // Both views stop handling drag events before they are combined into a new folder,
                // with the target first.
                targetIcon.setOnDragListener(null);
                selectedIcon.setOnDragListener(null);

                targetIcon.getIconFragment().createFolder(icons);
            }
        } else {
            moveLocked = false;
            selectedIcon.resetPosition();
        }

        return true;
    }
}
