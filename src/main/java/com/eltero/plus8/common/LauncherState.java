package com.eltero.plus8.common;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconContainer;
import com.eltero.plus8.launcher.IconLayout;

/**
 * The launcher's folder and edit state, shared by the pages and the drag code.
 */
public class LauncherState {
    // Raised for every folder icon built; new folders are named after it.
    public int folderCount = 1;
    public boolean folderOpen;
    public boolean folderEditing;
    public IconLayout openFolderIcon;
    public IconContainer openFolderContainer;
    public IconLayout editTarget;

    public static LauncherState getInstance() {
        return MyApplication.getInstance().launcherState;
    }

    public void setFolderEditing(boolean editing) {
        folderEditing = editing;
    }

    // The icon being edited inside a folder; done ends the folder's editing.
    public void setEditTarget(IconLayout target, boolean done) {
        editTarget = target;
        if (done)
            folderEditing = false;
    }

    // The launcher's pages do not swipe while a folder is open.
    public void onFolderOpened() {
        Home.pager.pagingEnabled = false;
    }

    public void onFolderClosed() {
        Home.pager.pagingEnabled = true;
    }

    // Saves the layout, as edit mode ends.
    public void commit() {
        MyApplication.getInstance().home.savePageLayout();
    }
}
