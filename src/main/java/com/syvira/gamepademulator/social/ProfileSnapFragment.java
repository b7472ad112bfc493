/*
 * Shows profiles in a horizontal list whose cards snap to the start edge, and requests the list
 * once when its view is created; it has no refresh, paging or menu handling of its own.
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
 * Horizontal snapping list of social profile cells.
 * It loads once; no menus are available.
 */
public class ProfileSnapFragment extends XProfileTableFragment
{
    /**
     * Sets up the ui last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        View view = inflater.inflate(R.layout.fragment_profile_snap, container, false);

        // Ui setups
        uiRecyclerView = (RecyclerView)view.findViewById(R.id.profile_snap_recyclerView);

        // With a cache size of 0, cells scrolled off screen are not held ready in the view cache
        // and must be rebound when they come back.
        uiRecyclerView.setItemViewCacheSize(0);

        uiRecyclerView.setLayoutManager(new LinearLayoutManager(uiRecyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        mAdapter = new XProfileRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        // Snap the cards to the start edge
        GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.START, false, null);
        gravitySnapHelper.attachToRecyclerView(uiRecyclerView);

        attemptListPost();

        return view;
    }

    /**
     * Request data from server.
     */
    private void attemptListPost() {
        if (isTaskBusy()) {
            return;
        }

        // Resetting mLastIndex to 0 starts the list from the beginning; if a task is busy the
        // whole call is a no-op and nothing loads.
        mLastIndex = 0;

        executeTask(new PostListTask());
    }
}
