/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar 1.x), which no registry serves:
 * a bar of tabs, one per item of a menu resource, put under the activity's content view.
 * Written from MainActivity's calls; only those members exist.
 */
package com.roughike.bottombar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final List<View> mTabs = new ArrayList<>();
    private final List<TextView> mBadges = new ArrayList<>();
    private final List<Integer> mItemIds = new ArrayList<>();
    private OnMenuTabClickListener mListener;
    private int mCurrentTab = 0;
    private int mActiveColor = Color.WHITE;
    private int mInactiveColor = Color.GRAY;

    private BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Wraps the activity's content view in a vertical layout that ends with the bar, so the
     * content keeps the space above it.
     */
    public static BottomBar attach(Activity activity, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(VERTICAL);
        BottomBar bar = new BottomBar(activity);
        if (content != null) {
            root.removeView(content);
            column.addView(content, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 1f));
        }
        column.addView(bar, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        root.addView(column, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return bar;
    }

    /** One tab per item of the menu, with its icon and title; taps go to the listener. */
    public void setItemsFromMenu(int menuRes, OnMenuTabClickListener listener) {
        mListener = listener;
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new android.view.MenuInflater(getContext()).inflate(menuRes, menu);
        removeAllViews();
        mTabs.clear();
        mBadges.clear();
        mItemIds.clear();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIcon());
            tab.addView(icon, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            tab.addView(title);
            TextView badge = new TextView(getContext());
            badge.setBackgroundColor(Color.RED);
            badge.setTextColor(Color.WHITE);
            badge.setVisibility(GONE);
            tab.addView(badge);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(position);
                }
            });
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            mTabs.add(tab);
            mBadges.add(badge);
            mItemIds.add(item.getItemId());
        }
        updateTabColors();
    }

    private void onTabClicked(int position) {
        boolean reselected = position == mCurrentTab;
        mCurrentTab = position;
        updateTabColors();
        if (mListener != null) {
            if (reselected) {
                mListener.onMenuTabReSelected(mItemIds.get(position));
            } else {
                mListener.onMenuTabSelected(mItemIds.get(position));
            }
        }
    }

    /** Selects the tab from code as a tap on it does, calling the listener. */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position >= 0 && position < mTabs.size()) {
            onTabClicked(position);
        }
    }

    public int getCurrentTabPosition() {
        return mCurrentTab;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void useDarkTheme() {
        setBackgroundColor(0xFF212121);
        mInactiveColor = 0xFFBDBDBD;
        updateTabColors();
    }

    public void setActiveTabColor(int color) {
        mActiveColor = color;
        updateTabColors();
    }

    /** Tablets get the same bottom bar as phones here. */
    public void noTabletGoodness() {
    }

    /** All tabs always share the width equally here. */
    public void setMaxFixedTabs(int count) {
    }

    /** Shows text as a badge on the tab at position; an empty text hides the badge. */
    public void updateSelectedBadge(int position, String text) {
        if (position < 0 || position >= mBadges.size()) {
            return;
        }
        TextView badge = mBadges.get(position);
        badge.setText(text);
        badge.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    private void updateTabColors() {
        for (int i = 0; i < mTabs.size(); i++) {
            ViewGroup tab = (ViewGroup) mTabs.get(i);
            int color = i == mCurrentTab ? mActiveColor : mInactiveColor;
            ((TextView) tab.getChildAt(1)).setTextColor(color);
            ((ImageView) tab.getChildAt(0)).setAlpha(i == mCurrentTab ? 1f : 0.5f);
        }
    }
}
