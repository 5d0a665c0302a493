package com.eltero.plus8.model;

import java.util.ArrayList;

/**
 * One page of icons: a launcher page, a folder page or the dock.
 */
public class IconPage {
    public ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
    public int index;
}
