/*
 * Shows videos in one horizontal row that snaps each item to its start edge, using the adapter and
 * task shared through XVideoTableFragment. The list is loaded once from index 0 when the view is
 * created; this class adds no refresh or paging trigger.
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

public class VideoSnapFragment extends XVideoTableFragment {

    public VideoSnapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        View view = inflater.inflate(R.layout.fragment_video_snap, container, false);
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.video_snap_recyclerView);
        // No off-screen item views are cached, so items scrolled away are bound again when they
        // return.
        uiRecyclerView.setItemViewCacheSize(0);
        uiRecyclerView.setLayoutManager(new LinearLayoutManager(uiRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new XVideoRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);
        GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.START, false, null);
        gravitySnapHelper.attachToRecyclerView(uiRecyclerView);
        attemptListPost();
        return view;
    }

    private void attemptListPost() {
        if(!isTaskBusy()) {
            mLastIndex = 0;
            executeTask(new PostListTask());
        }
    }

}
