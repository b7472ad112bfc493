/*
 * Shows a paged video list in one or more columns sized from the screen width, with a
 * pull-to-refresh reload and loading of further pages near the end of the scroll. Fetching, paging
 * state and the busy guard come from XVideoTableFragment; this class decides when to call them. A
 * full reload resets mLastIndex to 0 before starting PostListTask, a "more" load keeps it, and a
 * new load starts only when no task is busy.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;

public class VideoMoreFragment extends XVideoTableFragment {
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private final static int LOAD_THRESHOLD = 2;

    private SwipeRefreshLayout uiSwipeRefreshLayout;

    private LinearLayoutManager uiLinearLayoutManager;
    private GridLayoutManager uiGridLayoutManager;
    private int mColumnCount = 2;

    public VideoMoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        View view = inflater.inflate(R.layout.fragment_more_video_list, container, false);
        // Set the adapter
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view;
        Context context = view.getContext();
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.more_video_recyclerview_list);
        // Each cell is taken as 154dp plus 40px. For example, a screen 1080px wide at 3px per dp
        // gives 1080 / (462 + 40), which truncates to 2 columns.
        mColumnCount = (int) (AppDimen.sScreenWidth / (AppDimen.sCoeffDpToPixels * 154.0F + 40));
        // The leftover width is split into column-count-plus-one gaps and applied as left padding
        // only; in the example, (1080 - 462 * 2) / 3 = 52px.
        int offset = (int) ((AppDimen.sScreenWidth - (AppDimen.sCoeffDpToPixels * 154.0F) * mColumnCount) / (mColumnCount + 1));
        uiRecyclerView.setPadding(offset,0,0,0);
        // With fewer than two columns, including zero when the screen is narrower than one cell, a
        // plain vertical list is used.
        if (mColumnCount <= 1) {
            uiLinearLayoutManager = new LinearLayoutManager(context);
            uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
        } else {
            uiGridLayoutManager =  new GridLayoutManager(context, mColumnCount);
            uiRecyclerView.setLayoutManager(uiGridLayoutManager);
        }
        mAdapter = new XVideoRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        // Only modes 2, 6 and 4 set a title; any other mode leaves the top bar as it was.
        if(mListMode == 2) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_videos_shared);
        }
        else if(mListMode == 6) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_videos_official);
        }
        else if(mListMode == 4) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.text_owner_video_shared);
        }

        attemptListPost();

        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from the first item; if a task is already running, no new load
                // starts.
                attemptListPost();
            }
        });
        uiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The check runs only when scrolling down or not vertically, while more pages
                // exist and no load is running.
                if(dy >= 0 && mHasMore && !isTaskBusy()) {
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount;
                    int firstVisibleItem;
                    if (mColumnCount <= 1) {
                        totalItemCount = uiLinearLayoutManager.getItemCount();
                        firstVisibleItem = uiLinearLayoutManager.findFirstVisibleItemPosition();
                    }
                    else {
                        totalItemCount = uiGridLayoutManager.getItemCount();
                        firstVisibleItem = uiGridLayoutManager.findFirstVisibleItemPosition();
                    }
                    // Loads when the items beyond the visible ones number no more than the first
                    // visible position plus two rows. For example, with 2 columns, 20 items, 6
                    // visible and the first visible at 12: 14 <= 16, so the next page is
                    // requested.
                    if((totalItemCount - visibleItemCount) <= (firstVisibleItem + mColumnCount * LOAD_THRESHOLD)) {
                        attemptMorePost();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    void updateData(int startIndex) {
        super.updateData(startIndex);
        // Stops the pull-to-refresh spinner once the base class has applied new data.
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    private synchronized void attemptListPost() {
        if(!isTaskBusy()) {
            // Resetting the index makes the task fetch from the start instead of appending.
            mLastIndex = 0;
            executeTask(new PostListTask() {
                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    uiSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    uiSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private synchronized void attemptMorePost() {
        if(!isTaskBusy()) {
            // mLastIndex is left as it is, so the next page follows the current one.
            executeTask(new PostListTask());
        }
    }
}
