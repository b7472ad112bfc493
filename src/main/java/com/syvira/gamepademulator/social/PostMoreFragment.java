/*
 * Shows a paged list of posts: one column on narrow screens, and a grid when the screen fits more
 * than one 310dp card. The top-bar title is picked from the inherited mListMode. Loading uses
 * members declared outside this class. attemptListPost starts a load from index 0, both when the
 * view is built and on pull-to-refresh. attemptMorePost asks for the next page when a downward
 * scroll nears the last rows. Neither starts anything while isTaskBusy reports a running task. The
 * swipe spinner stops when updateData delivers rows, when a reload is cancelled, and on detach.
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

public class PostMoreFragment extends XPostTableFragment {

    // 滑到最後幾筆時, 就抓更多資料下來.
    private static final int LOAD_THRESHOLD = 2;

    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private GridLayoutManager uiGridLayoutManager;
    private LinearLayoutManager uiLinearLayoutManager;

    /**
     * Set in onCreateView; 1 or less means a linear list. Only the matching layout manager is
     * created, and onScrolled reads that same one, so this value and the non-null manager must
     * stay in step.
     */
    private int mColumnCount = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_post_list, container, false);

        // The layout's root is the SwipeRefreshLayout itself, so the inflated view is cast
        // directly.
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view;

        Context context = view.getContext();
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.more_post_recyclerview_list);

        // Integer division of the screen width by one 310dp card plus 40 pixels. For example, 1080
        // px at 3 px per dp gives 1080 / 970 = 1 column, and 2560 px at 2 px per dp gives 2560 /
        // 660 = 3 columns. A screen narrower than one card yields 0, which the check below treats
        // like 1.
        mColumnCount = (int) (AppDimen.sScreenWidth / (AppDimen.sCoeffDpToPixels * 310 + 40));
        // The width left after the cards is split into columnCount + 1 equal gaps, and only the
        // left gap becomes padding. With 2560 px and three 620 px cards, (2560 - 1860) / 4 = 175
        // px; with 1080 px and one 930 px card, (1080 - 930) / 2 = 75 px.
        int paddingLeft = (int) ((AppDimen.sScreenWidth - AppDimen.sCoeffDpToPixels * 310 * mColumnCount) / (mColumnCount + 1));
        uiRecyclerView.setPadding(paddingLeft, 0, 0, 0);

        if (mColumnCount <= 1) {
            uiLinearLayoutManager = new LinearLayoutManager(context);
            uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
        } else {
            uiGridLayoutManager = new GridLayoutManager(context, mColumnCount);
            uiRecyclerView.setLayoutManager(uiGridLayoutManager);
        }
        // A new adapter is created each time the view is built.
        mAdapter = new XPostRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        // Titles for the known list modes; any other mode leaves the top-bar title as it was.
        if (mListMode == 2)
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_post_profile);
        else if (mListMode == 4)
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_post_video);
        else if (mListMode == 8)
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_post_news);
        else if (mListMode == 12)
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_all_posts);
        else if (mListMode == 6)
            MainActivity.sMainActivity.setTopBarTitle(R.string.text_owner_post_profile);
        else if (mListMode == 10)
            MainActivity.sMainActivity.setTopBarTitle(R.string.text_owner_post_video);

        // The first load starts as soon as the view is built, before the refresh and scroll
        // listeners are attached.
        attemptListPost();

        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
                // Only downward scrolls (dy > 0) or layout passes (dy == 0) can trigger paging;
                // scrolling up never does.
                if (dy >= 0) {
                    // Both mHasMore and an idle task are required before any positions are read,
                    // so at most one page request is started at a time.
                    if (mHasMore && !isTaskBusy()) {
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = 0;
                        int firstVisibleItem = 0;
                        if (mColumnCount <= 1) {
                            totalItemCount = uiLinearLayoutManager.getItemCount();
                            firstVisibleItem = uiLinearLayoutManager.findFirstVisibleItemPosition();
                        } else {
                            totalItemCount = uiGridLayoutManager.getItemCount();
                            firstVisibleItem = uiGridLayoutManager.findFirstVisibleItemPosition();
                        }

                        // LOAD_THRESHOLD counts rows, so it is multiplied by the column count.
                        // Example: 30 items, 9 visible children and 3 columns give 21 <= first +
                        // 6, which passes once the first visible position reaches 15.
                        if (totalItemCount - visibleItemCount <= firstVisibleItem + (mColumnCount * LOAD_THRESHOLD)) {
                            attemptMorePost();
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // When the fragment leaves its host, the refresh layout's children are removed and its
        // spinner is stopped.
        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    void updateData(int startIndex) {
        // Runs the inherited list update first, then stops the pull-to-refresh spinner, since
        // delivered rows end a refresh.
        super.updateData(startIndex);
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    /*
     *  文章連表工作
     */

    private synchronized void attemptListPost() {
        // Skipped while any task runs, so a pull-to-refresh during a page load starts no second
        // request.
        if (!isTaskBusy()) {
            // mLastIndex is set to 0 before executeTask, marking this as a load from the start
            // rather than the next page.
            mLastIndex = 0;
            executeTask(new PostListTask() {
                @Override
                protected void onPostExecute(final Boolean success) {
                    super.onPostExecute(success);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // A cancelled reload also stops the spinner here.
                    uiSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private synchronized void attemptMorePost() {
        if (!isTaskBusy()) {
            // No reset of mLastIndex here, so the next page continues from wherever the previous
            // load left it.
            executeTask(new PostListTask());
        }
    }
}
