package com.eltero.plus8.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.launcher.IconContainer;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;
import com.eltero.plus8.model.AppEntry;
import com.eltero.plus8.model.IconPage;
import com.eltero.plus8.model.PageSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the installed launchable apps into the snapshot's pages of 16 and its dock of four, keeps
 * the saved layout in the launcher's preferences, and has Home show the pages.
 */
public class PageController {
    public final String snapshotKey = "page_layout";

    private final MyApplication app;
    private final SharedPreferences prefs;

    public PageController(MyApplication app) {
        this.app = app;
        prefs = app.getSharedPreferences("gogonea", Context.MODE_PRIVATE);
    }

    // Keeps a layout written by PageSnapshot.getLayout().
    public void reload(String key, String layout) {
        prefs.edit().putString(key, layout).commit();
    }

    /**
     * At start (packagesChanged false) the saved layout, less the apps gone since and the pages
     * they leave empty, and with the apps installed since after its last icon, or else all
     * installed apps, fill Home's pager and dock once its content view exists. After a package
     * change the pages on screen gain the new apps and lose the gone ones.
     */
    public void reload(boolean packagesChanged) {
        HashMap<String, AppEntry> installed = listApps();
        if (packagesChanged) {
            applyChanges(installed);
            return;
        }
        PageSnapshot snapshot = null;
        String layout = prefs.getString(snapshotKey, null);
        if (layout != null) {
            try {
                snapshot = PageSnapshot.parse(layout);
                for (IconPage page : snapshot.pages)
                    keepInstalled(page, installed);
                keepInstalled(snapshot.dockPages.get(0), installed);
                snapshot.pages.removeIf(page -> page.entries.isEmpty());
            } catch (Exception e) {
                Log.e("PageController", "Saved layout unreadable " + e);
                snapshot = null;
            }
        }
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>(installed.values());
        Collections.sort(apps, (a, b) -> a.name.compareToIgnoreCase(b.name));
        if (snapshot == null) {
            snapshot = new PageSnapshot();
            IconPage dock = new IconPage();
            while (dock.entries.size() < 4 && !apps.isEmpty())
                dock.entries.add(apps.remove(0));
            snapshot.dockPages.add(dock);
            AppEntry ad = new AppEntry();
            ad.id = ad.packageName = "dynamicad";
            apps.add(ad);
        }
        for (AppEntry entry : apps) {
            if (snapshot.pages.isEmpty() || snapshot.pages.get(snapshot.pages.size() - 1).entries.size() >= 16) {
                IconPage page = new IconPage();
                page.index = snapshot.pages.size();
                snapshot.pages.add(page);
            }
            IconPage page = snapshot.pages.get(snapshot.pages.size() - 1);
            entry.position = page.entries.size();
            entry.pageIndex = page.index;
            page.entries.add(entry);
        }
        app.setSnapshot(snapshot);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.home.reloadPages();
            }
        });
    }

    // The launchable apps by id, each with its icon in the icon cache; listed entries are removed
    // from the map as the layout is read, so what is left is new.
    private HashMap<String, AppEntry> listApps() {
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HashMap<String, AppEntry> apps = new HashMap<String, AppEntry>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            AppEntry entry = new AppEntry();
            entry.packageName = info.activityInfo.packageName;
            entry.activityName = info.activityInfo.name;
            entry.id = entry.iconKey = entry.packageName + "/" + entry.activityName;
            entry.name = info.loadLabel(pm).toString();
            app.getIconCache().put(entry.iconKey, info.loadIcon(pm));
            apps.put(entry.id, entry);
        }
        return apps;
    }

    private void keepInstalled(IconPage page, HashMap<String, AppEntry> installed) {
        for (AppEntry entry : new ArrayList<AppEntry>(page.entries)) {
            if (entry.type == AppEntry.TYPE_FOLDER) {
                for (IconPage folderPage : entry.folderPages)
                    keepInstalled(folderPage, installed);
            } else if (!entry.packageName.equals("dynamicad") && installed.remove(entry.id) == null) {
                page.entries.remove(entry);
            }
        }
    }

    // Removes the gone apps from the pages, folders and dock on screen, and adds the new ones after
    // the last icon of the last page, or on a new page when that one is full. When all the apps of a
    // page go, the layout is saved and shown again as at start, which drops the emptied page.
    private void applyChanges(HashMap<String, AppEntry> installed) {
        HashSet<String> shown = new HashSet<String>();
        List<IconPageFragment> pages = app.pagerAdapter.fragments;
        for (IconPageFragment page : pages) {
            boolean emptied = !page.icons.isEmpty();
            for (IconLayout icon : page.icons)
                emptied &= !icon.isFolder() && !keep(icon.entry, installed, shown);
            if (emptied) {
                app.home.savePageLayout();
                reload(false);
                return;
            }
        }
        for (IconPageFragment page : pages) {
            if (!page.iconsLoaded)
                for (AppEntry entry : page.pendingApps)
                    shown.add(entry.id);
            for (IconLayout icon : new ArrayList<IconLayout>(page.icons)) {
                if (icon.isFolder()) {
                    IconContainer folder = (IconContainer) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0);
                    for (IconPageFragment folderPage : folder.adapter.fragments)
                        for (IconLayout inner : new ArrayList<IconLayout>(folderPage.icons))
                            if (!keep(inner.entry, installed, shown))
                                page.removeApp(inner.entry, icon.entry);
                } else if (!keep(icon.entry, installed, shown)) {
                    page.removeApp(icon.entry, null);
                }
            }
        }
        for (IconLayout icon : new ArrayList<IconLayout>(app.home.dock.getApplications()))
            if (!keep(icon.entry, installed, shown))
                app.home.dock.removeIcon(icon, true, true);
        for (AppEntry entry : installed.values()) {
            if (shown.contains(entry.id))
                continue;
            IconPageFragment last = pages.get(pages.size() - 1);
            if (last.iconsLoaded && last.icons.size() >= 16)
                last = app.pagerAdapter.getPageAt(pages.size());
            if (last.iconsLoaded)
                last.addApp(entry);
            else
                last.addPendingApp(entry);
        }
    }

    private static boolean keep(AppEntry entry, HashMap<String, AppEntry> installed, HashSet<String> shown) {
        shown.add(entry.id);
        return entry.packageName.equals("dynamicad") || installed.containsKey(entry.id);
    }
}
