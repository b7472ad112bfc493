package com.syvira.gamepademulator.gui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are plain views. A page removed by the pager is kept and handed back
 * to getView as convertView for the next page, so page views are reused rather than rebuilt. The
 * page object is the view itself.
 */
public abstract class RecyclerPagerAdapter extends PagerAdapter {
    private final List<View> mRecycledViews = new ArrayList<>();

    /**
     * Returns the view of the page at position. convertView is a page view no longer shown, or
     * null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
