/*
 * Backs a ViewPager with a list of icon page fragments. The adapter attaches itself to the pager
 * in its constructor. Pages are added with addPage, removed with removePage or created on demand
 * by getPageAt. Each change goes through notifyDataSetChanged, so the pager and any page indicator
 * that was given refresh together.
 */
package com.eltero.plus8.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eltero.plus8.launcher.IconPageFragment;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the icon pages of a pager: the launcher's pages, or a folder's pages.
 */
public class AppPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<IconPageFragment> fragments = new ArrayList<IconPageFragment>();
    private final PageIndicator indicator;

    public AppPagerAdapter(FragmentActivity activity, CustomViewPager pager, PageIndicator indicator) {
        super(activity.getSupportFragmentManager());
        this.indicator = indicator;
        pager.setAdapter(this);
    }

    // The page at index i, made (with the pages before it) when missing.
    public IconPageFragment getPageAt(int i) {
        // Pages are appended until index i exists, each told its own index; getPageAt(2) on an
        // empty list makes pages 0, 1 and 2 and notifies three times.
        while (fragments.size() <= i) {
            IconPageFragment page = IconPageFragment.newInstance();
            page.fragmentIndex = fragments.size();
            addPage(page);
        }
        return fragments.get(i);
    }

    public void addPage(IconPageFragment page) {
        fragments.add(page);
        notifyDataSetChanged();
    }

    public void removePage(int i) {
        fragments.remove(i);
        notifyDataSetChanged();
    }

    public List<IconPageFragment> getFragments() {
        return fragments;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (indicator != null)
            indicator.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A page still in the list keeps its current index, while one taken out by removePage gets
        // POSITION_NONE, which makes the pager drop it.
        int i = fragments.indexOf(object);
        return i < 0 ? POSITION_NONE : i;
    }
}
