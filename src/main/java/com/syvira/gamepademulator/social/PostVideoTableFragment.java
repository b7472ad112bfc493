/*
 * Shows a paged, pull-to-refresh list of video posts and loads the pages from the server through
 * Restful. A single AsyncTask slot, mTask, lets only one load run at a time. attemptListPost
 * restarts from index 0, for the first load and for a swipe, while attemptMorePost appends from
 * mLastIndex when the user scrolls near the end and mHasMore is set. Each PostListTask asks for
 * one item more than a page. addResponseList uses that extra item to decide mHasMore, drops
 * overlap with the shown tail, appends the new posts, advances mLastIndex and hands the start
 * index to the adapter's updateData. resetTask frees the slot once the server answers.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

public class PostVideoTableFragment extends Fragment {
    /**
     * Page size. LOAD_THRESHOLD is how close to the end, in rows, scrolling may get before the
     * next page is requested.
     */
    private static final int LOAD_STEP_MORE = 20;
    private static final int LOAD_THRESHOLD = 2;

    private AsyncTask mTask = null;

    private final Restful mRestfulInstance = Restful.getInstance();
    /**
     * These filters are sent with every request. With mSortType 2 and no keywords the list
     * endpoints are used; otherwise the search endpoint is used.
     */
    private int mPostType = 4;
    private int mUserType = -1;
    private int mSortType = 2;
    private int mIncludeOfficial = 0;
    private String mKeywords = "";
    private int mLoadStep = LOAD_STEP_MORE;
    /**
     * Server offset of the next page. It returns to 0 on refresh and grows by the size of each
     * received page.
     */
    private int mLastIndex = 0;

    private LinearLayoutManager uiLinearLayoutManager;
    private RecyclerView uiRecyclerView;
    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private PostVideoRecyclerViewAdapter mAdapter;
    private OnFragmentInteractionListener mListener;

    /**
     * When true, one extra item is requested as a look-ahead so mHasMore can be decided.
     */
    private boolean mShowMore = true;
    private boolean mHasMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        View view = inflater.inflate(R.layout.fragment_post_video_list, container, false);
        // The layout's root view is the SwipeRefreshLayout itself.
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view;

        // Set the uiRecyclerView adapter
        Context context = view.getContext();
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.post_video_recyclerview_list);
        uiLinearLayoutManager = new LinearLayoutManager(context);
        uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
        // onAttach runs before onCreateView, so mListener already holds the activity here.
        mAdapter = new PostVideoRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        // initial load
        attemptListPost();

        // swipe to refresh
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

                // Paging is checked only when scrolling down or not moving vertically, and only if
                // more items exist and no load is running.
                if (dy >= 0) {
                    if (mHasMore && !isTaskBusy()) {
                        final int visibleItemCount = recyclerView.getChildCount();
                        final int totalItemCount = uiLinearLayoutManager.getItemCount();
                        final int firstVisibleItem = uiLinearLayoutManager.findFirstVisibleItemPosition();
                        // Example: with 40 items, 5 visible and the first visible at 33, 35 <= 35,
                        // so the next page is loaded.
                        if (totalItemCount - visibleItemCount <= (firstVisibleItem + LOAD_THRESHOLD)) {
                            attemptMorePost();
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Busy lasts until resetTask clears the slot, not merely until the AsyncTask finishes.
     */
    private boolean isTaskBusy() {
        return null != mTask;
    }
    private void executeTask(AsyncTask task) {
        mTask = task;
        mTask.execute((Void) null);
    }
    protected void resetTask() {
        mTask = null;
    }


    /**
     * Setting mLastIndex to 0 makes addResponseList clear the list before adding. If a load is
     * already running, the request is dropped and the spinner is stopped at once.
     */
    private synchronized void attemptListPost() {
        if(!isTaskBusy()) {
            mLastIndex = 0;
            executeTask(new PostListTask() {
                @Override
                protected void onPostExecute(final Boolean success) {
                    // The spinner stops when doInBackground returns, regardless of when the server
                    // callback arrives.
                    super.onPostExecute(success);
                    uiSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    uiSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            uiSwipeRefreshLayout.setRefreshing(false);
        }
    }
    private synchronized void attemptMorePost() {
        if(!isTaskBusy()) {
            executeTask(new PostListTask());
        }
    }

    private class PostListTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        @Override
        protected Boolean doInBackground(Object... params) {
            // mLastIndex is read when the task runs, not when it is created.
            loadPostList(mLastIndex, mLoadStep);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... args) {
            switch (actionName) {
                case "SERVER_POST_LIST":
                    @SuppressWarnings("unchecked") final ArrayList<Post> list = (ArrayList<Post>) args[0];
                    addResponseList(list);
                    resetTask();
                    break;

                case "SERVER_RESPONSE_ERROR":
                    // On error the user may be prompted and the slot is freed, leaving the list
                    // unchanged.
                    MainActivity.sMainActivity.mayPromptServerError((int) args[0]);
                    resetTask();
                    break;
            }
        }

        private void loadPostList(int startIndex, int limit) {
            // Example: with mLoadStep 20 and mShowMore set, 21 items are requested.
            int limitMore = limit;
            if(mShowMore) {
                ++ limitMore;
            }
            if(mSortType != 2 || !TextUtils.isEmpty(mKeywords)) {
                mRestfulInstance.ApiPostSearch(mPostType, mKeywords, mSortType, startIndex, limitMore, mIncludeOfficial, this);
            } else {
                // mUserType at 0 or below, such as the default -1, means no user-type filter.
                if(mUserType <= 0) {
                    mRestfulInstance.ApiPostGetList(mPostType, startIndex, limitMore, mIncludeOfficial, this);
                } else {
                    mRestfulInstance.ApiPostGetListWithUserType(mPostType, mUserType, startIndex, limitMore, mIncludeOfficial, this);
                }
            }
        }

        private void addResponseList(ArrayList<Post> list) {
            if(null != list) {
                final int startIndex = mLastIndex;
                ArrayList<Post> listPost = mAdapter.getPostList();
                if(startIndex == 0) {
                    listPost.clear();
                }

                // if not full, no more
                final int count = listPost.size();
                // Example: when 21 items come back, the 21st (index 20) is discarded and mHasMore
                // becomes true. With 20 or fewer, no further page is expected.
                if(list.size() > mLoadStep) {
                    list.remove(mLoadStep);
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }

                // remove repeated
                if(list.size() > 0 && count > 0) {
                    final Post firstPost = list.get(0);
                    int firstIndex = count;
                    for(int cnt = count - 1; cnt >= 0 && cnt >= (count - mLoadStep); --cnt) {
                        if(listPost.get(cnt).mPostId == firstPost.mPostId) {
                            firstIndex = cnt;
                        }
                    }
                    for(int cnt = count - 1; cnt >= firstIndex; --cnt) {
                        listPost.remove(cnt);
                    }
                }
                listPost.addAll(list);
                mLastIndex += list.size();
                // startIndex is mLastIndex from before this page. The adapter uses 0 to mean a
                // full refresh and any other value as the start of the inserted range.
                mAdapter.updateData(startIndex);
            }
        }
    }

}
