/*
 * Starts an icon drag on long press. An icon inside an open folder is handed to that folder's
 * container, and the folder's name field is moved into the shared big folder container. Any other
 * icon starts a page drag from the home screen.
 */
package com.eltero.plus8.launcher.drag;

import android.view.View;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconContainer;
import com.eltero.plus8.launcher.IconFragment;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;

public class IconLongClickListener implements View.OnLongClickListener {
    /**
     * The fragment argument is not used.
     */
    public IconLongClickListener(IconFragment fragment) {

    }

    @Override
    public boolean onLongClick(View v) {
        if (MyApplication.getInstance().longClickDisabled) {
            return true;
        }

        IconLayout icon = (IconLayout) v;

        // An icon counts as inside an open folder only when its fragment is both compact and the
        // active drag target.
        boolean inOpenFolder = icon.getIconFragment().isCompactMode() && icon.getIconFragment().isDragTarget();
        if (inOpenFolder) {
            IconContainer iconContainer = (IconContainer) ((IconPageFragment) icon.getIconFragment()).viewPager.getParent();
            iconContainer.dragIcon(icon);

            /*
             * Move the folder name field into the big folder container
             */
            IconLayout folderParent = (IconLayout) ((IconPageFragment) icon.getIconFragment()).viewPager.getParent().getParent().getParent().getParent();
            ((IconPageFragment) folderParent.getIconFragment()).folderNameEdit
                    .setText(((IconPageFragment) folderParent.getIconFragment()).folderNameEdit.getText());

            // The container is emptied so it holds only this folder's name field.
            Home.bigFolderContainer.removeAllViews();
            Home.bigFolderContainer.addView(((IconPageFragment) folderParent.getIconFragment()).folderNameEdit);

        } else {
            MyApplication.getInstance().home.startDragPage(icon, false);
        }

        // Returning true consumes the long press.
        return true;
    }
}
