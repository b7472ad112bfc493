/*
 * Shows a paged, swipe-to-refresh list of followers or following members, chosen by setupMode
 * before the view is created. Each page is fetched by a MemberListTask through Restful starting at
 * mLastIndex; the first display or a swipe restarts at 0 and replaces the list, while scrolling
 * near the end appends the next page. One mTask slot blocks overlapping requests and is freed by
 * resetTask, which also stops the refresh spinner. Each page is merged into the adapter's list,
 * trimming overlap with the rows already shown and using one extra fetched item to decide whether
 * more exist.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.Member;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

public class MemberTableFragment extends Fragment {

    protected static final int MODE_NULL = 0;
    protected static final int MODE_FOLLOWER = 1;
    protected static final int MODE_FOLLOWING = 2;

    /**
     * Page size; one more item than this is requested when mShowMore is set, and a longer reply
     * means another page exists.
     */
    private static final int LOAD_STEP_MORE = 20;
    /**
     * How close to the end, in items, the first visible position may get before the next page is
     * loaded.
     */
    private static final int LOAD_THRESHOLD = 2;
    private final Restful mRestfulInstance = Restful.getInstance();
    private OnFragmentInteractionListener mListener;
    private MemberRecyclerViewAdapter mAdapter;
    private LinearLayoutManager uiLinearLayoutManager;
    private RecyclerView uiRecyclerView;
    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private AsyncTask mTask = null;
    protected int mListMode = MODE_NULL;
    private int mSortType = 0;
    protected String mKeywords = "";
    protected int mLoadStep = LOAD_STEP_MORE;
    protected int mCount = 0;
    /**
     * Server offset of the next page; 0 makes the next reply replace the list instead of appending
     * to it.
     */
    protected int mLastIndex = 0;
    private boolean mShowMore = true;
    protected boolean mHasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        // Any other mode, such as MODE_NULL, leaves the title unchanged.
        switch (mListMode) {
            case MODE_FOLLOWER:
                MainActivity.sMainActivity.setTopBarTitle(R.string.title_follower);
                break;
            case MODE_FOLLOWING:
                MainActivity.sMainActivity.setTopBarTitle(R.string.title_following);
                break;
        }

        View view = inflater.inflate(R.layout.fragment_post_profile_list, container, false);
        // The layout's root view is itself the SwipeRefreshLayout.
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view;

        // Set the adapter.
        Context context = view.getContext();
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.post_profile_recyclerview_list);
        uiLinearLayoutManager = new LinearLayoutManager(context);
        uiRecyclerView.setLayoutManager(uiLinearLayoutManager);

        mAdapter = new MemberRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        attemptList();

        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptList();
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
                // Loads only while scrolling down or still, while the last reply said more exist
                // and no request is pending. Example: 40 items, 8 on screen and first visible 30
                // gives 32 <= 32, so the next page is requested.
                if (dy >= 0 && mHasMore && !isTaskBusy()) {
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = uiLinearLayoutManager.getItemCount();
                    int firstVisibleItem = uiLinearLayoutManager.findFirstVisibleItemPosition();

                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + LOAD_THRESHOLD)) {
                        attemptMore();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

        // Cancelling leads to onCancelled instead of onPostExecute; the slot is cleared here
        // without waiting for that callback.
        if (mTask != null){
            mTask.cancel(true);
            mTask = null;
        }

        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    public boolean isTaskBusy() {
        return mTask != null;
    }

    public void executeTask(AsyncTask task) {
        mTask = task;
        mTask.execute((Void) null);
    }

    /**
     * Called by every task's callbacks on reply, error or cancel; besides freeing the slot it
     * stops the swipe spinner.
     */
    public void resetTask() {
        mTask = null;
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    public void setupMode(int mode) {
        mListMode = mode;
    }

    public void SetupCondition(int sortType, String keywords) {
        mSortType = sortType;
        mKeywords = keywords;
    }

    private synchronized void attemptList() {
        if (isTaskBusy())
            return;

        // Resetting the offset before the task runs makes doInBackground request from 0 and
        // addResponseList clear the old rows.
        mLastIndex = 0;
        executeTask( new MemberListTask() {

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute( success );
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                uiSwipeRefreshLayout.setRefreshing( false );
            }
        } );
    }

    private synchronized void attemptMore() {
        if (isTaskBusy())
            return;

        // Continues from mLastIndex, which the previous reply advanced.
        executeTask( new MemberListTask() );
    }

    private class MemberListTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        MemberListTask() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Offset and size are read from the fragment when the task runs; the true return keeps
            // onPostExecute from freeing the slot before the reply arrives through
            // onServerInteraction.
            loadMemberList( mLastIndex, mLoadStep );
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {
            switch (actionName) {
                case "SERVER_MEMBER_LIST":
                    // A null page leaves the list untouched, but the slot is still freed.
                    ArrayList<Member> memberList = (ArrayList<Member>) arguments[0];
                    addResponseList(memberList);
                    resetTask();
                    break;

                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) arguments[0]);
                    resetTask();
                    break;
            }
        }

        /**
         * Only the follower and following modes send a request; the limit is one above the page
         * size when mShowMore is set, e.g. 21 for a step of 20.
         */
        private void loadMemberList(int startIndex, int limit) {
            int limitMore = limit;
            if (mShowMore) {
                limitMore += 1;
            }

            switch (mListMode) {
                case MODE_FOLLOWER:
                    mRestfulInstance.ApiFollowerList(startIndex, limitMore, this);
                    break;

                case MODE_FOLLOWING:
                    mRestfulInstance.ApiFollowingList(startIndex, limitMore, this);
                    break;
            }
        }

        private void addResponseList(ArrayList<Member> list){
            if (list == null){
                return;
            }

            final int startIndex = mLastIndex;
            final ArrayList<Member> listMember = mAdapter.getList();
            if (startIndex == 0) {
                listMember.clear();
            }

            int count = listMember.size();

            // With a step of 20, a 21-item reply loses its last item and sets mHasMore; 20 or
            // fewer items clears it, which stops scroll loading.
            if (list.size() > mLoadStep) {
                // Drop the extra item fetched only to detect that more data exists.
                list.remove(mLoadStep);
                mHasMore = true;
            }
            else {
                mHasMore = false;
            }

            // Drop trailing items that overlap with the start of the new page.
            if (list.size() > 0 && count > 0) {
                Member firstMember = list.get(0);
                int firstIndex = count;
                for (int cnt = count - 1; cnt >= 0; cnt--) {
                    if (cnt >= count - mLoadStep) {
                        Member member = listMember.get(cnt);
                        if (member.mMemberId == firstMember.mMemberId) {
                            firstIndex = cnt;
                        }
                    }
                }

                //remove.
                for (int cnt = count - 1; cnt >= firstIndex; cnt--) {
                    listMember.remove(cnt);
                }
            }

            listMember.addAll(list);
            // The next offset counts from this page's start, so the following request begins right
            // after it.
            mLastIndex = startIndex + list.size();
            // Passing the old start lets the adapter redraw everything for a fresh list or
            // announce only the appended rows.
            mAdapter.updateData(startIndex);
        }
    }
}
