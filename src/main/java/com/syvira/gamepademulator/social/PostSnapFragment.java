/*
 * Shows posts in a single horizontal row that snaps each item to the start edge, and starts
 * loading the first page as soon as the view is created.
 */
package com.syvira.gamepademulator.social;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;

/**
 * Fragment for showing post list.
 */
public class PostSnapFragment extends XPostTableFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();
        View view = inflater.inflate(R.layout.fragment_post_snap, container, false);

        uiRecyclerView = (RecyclerView) view.findViewById(R.id.post_snap_recyclerView);
        // With a cache size of zero, item views scrolled off screen go straight to the recycled
        // pool and are bound again when they return.
        uiRecyclerView.setItemViewCacheSize(0);
        LinearLayoutManager manager = new LinearLayoutManager(uiRecyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        uiRecyclerView.setLayoutManager(manager);

        mAdapter = new XPostRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        // attach snap helper
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START, false, null);
        snapHelper.attachToRecyclerView(uiRecyclerView);

        attemptListPost();
        return view;
    }

    /**
     * Resets mLastIndex to 0 so loading starts from the first post; a call made while a task is
     * busy does nothing.
     */
    protected void attemptListPost() {
        if(!isTaskBusy()) {
            mLastIndex = 0;
            executeTask(new PostListTask());
        }
    }
}
