/*
 * Shows posts in a single pull-to-refresh column, loading them from the server page by page.
 * onCreateView starts a first load from index 0, pull-to-refresh repeats it, and scrolling down
 * near the end asks for the next page. Only one PostListTask counts as running at a time:
 * executeTask sets mTask and resetTask clears it, on a server reply, an error or a cancellation.
 * The background step only sends the request with the task as listener. onServerInteraction
 * receives the page, and addResponseList merges it into the adapter's list and updates mLastIndex,
 * mHasMore and the view.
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

public class PostProfileTableFragment extends Fragment {

    /**
     * Page size. When mShowMore is set, one more post than this is requested to tell whether
     * another page exists.
     */
    private static final int LOAD_STEP_MORE = 20;

    // 滑到最後幾筆時, 就抓更多資料下來.
    private static final int LOAD_THRESHOLD = 2;

    private AsyncTask mTask = null;
    private OnFragmentInteractionListener mListener;

    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private RecyclerView uiRecyclerView;
    private LinearLayoutManager uiLinearLayoutManager;
    private PostProfileRecyclerViewAdapter mAdapter;

    private final Restful mRestfulInstance = Restful.getInstance();

    /**
     * Query settings passed to Restful. Sort type 2 with no keywords uses the list calls, and any
     * other sort or any keyword uses the search call; a user type above 0 selects the user-type
     * list.
     */
    private int mPostType = 6;
    private int mUserType = -1;
    private int mSortType = 2;
    private int mIncludeOfficial = 0;
    private String mKeywords = "";

    /**
     * mLastIndex is the server offset of the next page, and 0 means the list is rebuilt. It
     * follows the counts the server returned, so after overlap removal it can run ahead of the
     * list size.
     */
    private int mLoadStep = LOAD_STEP_MORE;
    private int mLastIndex = 0;

    private boolean mShowMore = true;
    /**
     * Starts false, so scrolling loads nothing until a reply has come back carrying the extra
     * post.
     */
    private boolean mHasMore = false;

    public PostProfileTableFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_post_profile_list, container, false);

        // Set the adapter
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view;

        Context context = view.getContext();
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.post_profile_recyclerview_list);
        uiLinearLayoutManager = new LinearLayoutManager(context);
        uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
        mAdapter = new PostProfileRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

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
                if (dy >= 0) {
                    if (mHasMore && !isTaskBusy()) {
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = uiLinearLayoutManager.getItemCount();
                        int firstVisibleItem = uiLinearLayoutManager.findFirstVisibleItemPosition();

                        if (totalItemCount - visibleItemCount <= firstVisibleItem + LOAD_THRESHOLD) {
                            attemptMorePost();
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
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

        if (mTask != null) {
            // mTask is also cleared right here because, once onPostExecute has already run while
            // the task waits for the server, cancel has no effect and onCancelled is not called.
            mTask.cancel(true);
            mTask = null;
        }

        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }


    /*
     *  假裝多執行緒控管
     */

    private boolean isTaskBusy() {
        // Busy from executeTask until resetTask. doInBackground returns true, so onPostExecute
        // does not clear it; the fragment stays busy until the server callback or a cancellation.
        return mTask != null;
    }

    private void executeTask(AsyncTask task) {
        mTask = task;
        // The single null argument is unused; doInBackground reads the fragment's fields instead.
        mTask.execute((Void) null);
    }

    private void resetTask() {
        // Clearing mTask lets the next attemptListPost or attemptMorePost start, and the spinner
        // stops along with it.
        mTask = null;
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    /*
     *  文章連表工作
     */

    private synchronized void attemptListPost() {
        // Ignored while a task runs, so a refresh during a page load sends no second request; the
        // spinner then keeps going until that task calls resetTask.
        if (!isTaskBusy()) {
            // Offset 0 makes loadPostList ask from the first post and makes addResponseList clear
            // the old rows.
            mLastIndex = 0;
            executeTask(new PostListTask() {

                @Override
                protected void onPostExecute(final Boolean success) {
                    super.onPostExecute(success);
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
        if (!isTaskBusy()) {
            executeTask(new PostListTask());
        }
    }

    private class PostListTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            // Only sends the request. The reply arrives later through onServerInteraction, so this
            // returns true without waiting for it.
            loadPostList(mLastIndex, mLoadStep);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success)
                resetTask();
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {
            switch (actionName) {
                case "SERVER_POST_LIST":
                    // The first argument holds the page, cast without a check. resetTask runs only
                    // after the rows are merged, so no next load can start mid-merge.
                    addResponseList((ArrayList<Post>) arguments[0]);
                    resetTask();
                    break;
                case "SERVER_RESPONSE_ERROR":
                    // Passes the error code to MainActivity for a prompt, then frees the task. Any
                    // other action is ignored and leaves the task busy.
                    MainActivity.sMainActivity.mayPromptServerError((Integer) arguments[0]);
                    resetTask();
                    break;
                default:
                    break;
            }

        }

        private void loadPostList(int startIndex, int limit) {

            if (mShowMore) {
                // With a step of 20 and mShowMore set, 21 posts are requested; addResponseList
                // drops the 21st and uses its presence to set mHasMore.
                limit += 1;
            }

            if (mSortType == 2 && TextUtils.isEmpty(mKeywords)) {
                if (mUserType <= 0)
                    mRestfulInstance.ApiPostGetList(mPostType, startIndex, limit, mIncludeOfficial, this);
                else
                    mRestfulInstance.ApiPostGetListWithUserType(mPostType, mUserType,
                            startIndex, limit, mIncludeOfficial, this);
            } else {
                mRestfulInstance.ApiPostSearch(mPostType, mKeywords, mSortType, startIndex,
                        limit, mIncludeOfficial, this);
            }
        }

        private void addResponseList(ArrayList<Post> list) {
            if (null != list) {
                int startIndex = mLastIndex;
                ArrayList<Post> listPost = mAdapter.getPostList();

                if (startIndex == 0) {
                    listPost.clear();
                }

                int count = listPost.size();
                // More than mLoadStep posts means the extra one came back, so another page exists
                // and the extra post is removed. Example: 21 posts are returned, the one at index
                // 20 is dropped, and 20 remain.
                if (list.size() > mLoadStep) {
                    list.remove(mLoadStep);
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }

                // 在舊資料中找出與新資料中相同者的位置
                if (list.size() > 0 && count > 0) {
                    // Posts can shift between requests, so the new page may start with a post
                    // already shown. The first new post is searched for among the last mLoadStep
                    // old rows. The downward loop keeps overwriting firstIndex, so it ends at the
                    // lowest match, or at count if there is none.
                    Post firstPost = list.get(0);
                    int firstIndex = count;
                    for (int cnt = count - 1; cnt >= 0 && cnt >= count - mLoadStep; cnt--) {
                        Post post = listPost.get(cnt);
                        if (post.mPostId == firstPost.mPostId) {
                            firstIndex = cnt;
                        }
                    }

                    // 把舊資料中重複的項目與其後的項目移除
                    for (int cnt = count - 1; cnt >= firstIndex; cnt--) {
                        // Removes from the end down to firstIndex so the indexes still to visit
                        // stay valid. Example: with 20 rows held and a new page starting with the
                        // post at index 18, rows 18 and 19 go and 20 new ones are appended, 38 in
                        // all.
                        listPost.remove(cnt);
                    }
                }

                // 加入這次收到的新資料
                listPost.addAll(list);

                // Continuing the example, startIndex 20 plus 20 new posts gives 40, while the list
                // holds 38.
                mLastIndex = list.size() + startIndex;

                // Passes the old offset: 0 redraws every row, and any other value tells
                // RecyclerView that rows were inserted from that offset to the end.
                mAdapter.updateData(startIndex);
            }
        }
    }
}
