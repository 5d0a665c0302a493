/*
 * Converts the page and dock lists to one JSON object with "pages" and "dock" arrays, and rebuilds
 * them from that text. Each page becomes an array of entry objects. Each entry keeps its folder
 * pages under its own "pages" key, so write and read recurse once per level of folder nesting; an
 * app's entry gets an empty array there. read also works out each entry's position and page index,
 * which write does not store.
 */
package com.eltero.plus8.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The launcher's pages, folders and dock, written as text by getLayout() and read back by parse().
 */
public class PageSnapshot {
    public ArrayList<IconPage> pages = new ArrayList<IconPage>();
    public ArrayList<IconPage> dockPages = new ArrayList<IconPage>();

    public String getLayout() {
        try {
            // A JSONException while writing is swallowed and null is returned, so callers receive
            // null rather than an exception.
            return new JSONObject().put("pages", write(pages)).put("dock", write(dockPages)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static PageSnapshot parse(String layout) throws JSONException {
        // Unlike getLayout, parse lets JSONException escape, for example on text that is not a
        // JSON object or that lacks "pages" or "dock".
        JSONObject o = new JSONObject(layout);
        PageSnapshot snapshot = new PageSnapshot();
        snapshot.pages = read(o.getJSONArray("pages"));
        snapshot.dockPages = read(o.getJSONArray("dock"));
        return snapshot;
    }

    private static JSONArray write(ArrayList<IconPage> pages) throws JSONException {
        JSONArray a = new JSONArray();
        for (IconPage page : pages) {
            JSONArray entries = new JSONArray();
            for (AppEntry e : page.entries) {
                // JSONObject.put removes a key whose value is null, so a null name, activity or
                // icon key is simply absent; read turns those back into null through optString's
                // fallback.
                entries.put(new JSONObject().put("type", e.type).put("id", e.id).put("name", e.name)
                        .put("package", e.packageName).put("activity", e.activityName)
                        .put("icon", e.iconKey).put("number", e.number).put("pages", write(e.folderPages)));
            }
            a.put(entries);
        }
        return a;
    }

    private static ArrayList<IconPage> read(JSONArray a) throws JSONException {
        ArrayList<IconPage> pages = new ArrayList<IconPage>();
        for (int i = 0; i < a.length(); i++) {
            IconPage page = new IconPage();
            // The index comes from the array position, so read pages are numbered 0, 1, 2 in
            // order.
            page.index = i;
            JSONArray entries = a.getJSONArray(i);
            for (int j = 0; j < entries.length(); j++) {
                JSONObject o = entries.getJSONObject(j);
                AppEntry e = new AppEntry();
                e.type = o.getInt("type");
                e.id = o.getString("id");
                e.name = o.optString("name", null);
                e.packageName = o.getString("package");
                e.activityName = o.optString("activity", null);
                e.iconKey = o.optString("icon", null);
                e.number = o.getInt("number");
                // Folder pages are read the same way, so their entries' positions and page indices
                // count within the folder, not the outer page.
                e.folderPages = read(o.getJSONArray("pages"));
                // Derived from where the entry sits: the third entry on the second page gets
                // position 2 and pageIndex 1.
                e.position = j;
                e.pageIndex = i;
                page.entries.add(e);
            }
            pages.add(page);
        }
        return pages;
    }
}
