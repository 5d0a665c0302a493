package com.eltero.plus8.launcher;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.eltero.plus8.common.AppPagerAdapter;
import com.eltero.plus8.model.AppEntry;
import com.eltero.plus8.model.LayoutMetrics;
import com.viewpagerindicator.CustomViewPager;

/**
 * A folder's view inside its icon: a pager of the folder's pages of 3 x 3 icons, laid out at full
 * size and scaled down into the icon. Opening the folder zooms the page by the inverse scale.
 */
public class IconContainer extends FrameLayout {
    public CustomViewPager pager;
    public AppPagerAdapter adapter;
    // The folder's tile behind its apps, hidden while the folder is open.
    public View previewView;
    public boolean changed;
    public boolean open;
    public IconLayout folderIcon;

    public IconContainer(Context context, IconLayout icon) {
        super(context);
        LayoutMetrics lm = Home.getLayoutMetrics();
        int width = lm.getCellWidth() * 3;
        int height = lm.getCellHeight() * 3;
        // A square tile around the folder's pages.
        int side = Math.max(width, height);
        float scale = (float) icon.iconWidth / side;
        setLayoutParams(new LayoutParams(side, side));
        setPivotX(0);
        setPivotY(0);
        setScaleX(scale);
        setScaleY(scale);

        previewView = new View(context);
        previewView.setBackgroundColor(0x66FFFFFF);
        addView(previewView, new LayoutParams(side, side));

        pager = new CustomViewPager(context);
        pager.setId(0x0f000000 + ++IconPageFragment.idCounter);
        pager.pagingEnabled = false;
        pager.setOffscreenPageLimit(100);
        addView(pager, new LayoutParams(width, height, Gravity.CENTER));
        adapter = new AppPagerAdapter((FragmentActivity) context, pager, null);

        for (int i = 0; i < icon.entry.folderPages.size(); i++) {
            IconPageFragment page = adapter.getPageAt(i);
            page.compactMode = true;
            for (AppEntry entry : icon.entry.folderPages.get(i).entries)
                page.addPendingApp(entry);
        }
    }

    public void expand() {
        previewView.setVisibility(INVISIBLE);
    }

    public void collapse() {
        previewView.setVisibility(VISIBLE);
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    // Shows the folder again with the apps it still holds.
    public void open() {
        setVisibility(VISIBLE);
        refreshContents();
    }

    // In edit mode the folder's apps wobble with the rest.
    public void setFolderIcon(IconLayout icon) {
        folderIcon = icon;
        for (IconPageFragment page : adapter.fragments)
            page.refreshIconState();
    }

    public void stopEditing() {
        for (IconPageFragment page : adapter.fragments)
            page.refreshIcons();
    }

    public void updatePosition() {
        for (IconPageFragment page : adapter.fragments)
            page.relayoutIcons();
    }

    public void refreshContents() {
        updatePosition();
        for (IconPageFragment page : adapter.fragments)
            page.refreshIconState();
    }

    public void scroll(int direction) {
        pager.setCurrentItem(pager.getCurrentItem() + direction, true);
    }

    public void dragIcon(IconLayout icon) {
        icon.getIconFragment().startIconDrag(icon);
    }
}
