/*
 * Loads pages of video posts from the server into the adapter's list for one of six list modes,
 * and tracks a single background task in mTask. setupMode chooses the request parameters and
 * resets sorting and keywords, so SetupCondition has to be called after it to search. A
 * PostListTask asks for mLoadStep posts starting at mLastIndex, plus one extra when mShowMore is
 * set. The server reply goes to addResponseList, which trims the extra post, drops posts that
 * overlap the previous page, appends the new page and advances mLastIndex. executeTask, isTaskBusy
 * and resetTask share the mTask slot with the adapter's title lookups.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

/**
 * A fragment representing a list of XVideoes.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class XVideoTableFragment extends Fragment
{
    /**
     * Page sizes: the LESS modes load 10 posts per request and the MORE modes load 20.
     */
    private static final int LOAD_STEP_LESS = 10;
    private static final int LOAD_STEP_MORE = 20;

    /**
     * The LESS and MORE variants differ only in page size and in whether one extra post is
     * requested to detect a further page.
     */
    protected static final int MODE_NULL = 0;
    protected static final int MODE_NEW_VIDEO_LESS = 1;
    protected static final int MODE_NEW_VIDEO_MORE = 2;
    protected static final int MODE_PERSON_VIDEO_LESS = 3;
    protected static final int MODE_PERSON_VIDEO_MORE = 4;
    protected static final int MODE_OFFICIAL_VIDEO_LESS = 5;
    protected static final int MODE_OFFICIAL_VIDEO_MORE = 6;

    private final Restful mRestfulInstance = Restful.getInstance();

    private AsyncTask mTask = null;


    protected RecyclerView uiRecyclerView;
    protected int mListMode = MODE_NULL;
    /**
     * With mUserType at -1, or any value of 0 or below, loadPostList uses the unfiltered list
     * call. With sort type 2 and empty keywords it lists instead of searching.
     */
    protected int mPostType = 4;
    protected int mUserType = -1;
    protected int mSortType = 2;
    protected int mIncludeOfficial = 0;
    protected String mKeywords = "";

    protected int mLoadStep = LOAD_STEP_MORE;
    protected int mCount = 0;
    /**
     * The server offset for the next request. When it is 0, the next reply replaces the list
     * instead of extending it.
     */
    protected int mLastIndex = 0;
    private boolean mShowMore = true;
    /**
     * Set when the server returned more than mLoadStep posts, meaning a further page exists.
     */
    protected boolean mHasMore = false; // Has more information than necessary.
    protected XVideoRecyclerViewAdapter mAdapter;

    protected OnFragmentInteractionListener mListener;

    public XVideoTableFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Any host that does not implement the listener fails attach with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;

        if (mTask != null)
        {
            // Cancelling triggers the task's onCancelled, which also calls resetTask; the slot is
            // cleared right away either way.
            mTask.cancel(true);
            mTask = null;
        }
    }

    public boolean isTaskBusy()
    {
        // The slot is cleared by resetTask, so busy ends when the reply callback runs, not when
        // doInBackground returns.
        return mTask != null;
    }

    public void executeTask(final AsyncTask task)
    {
        mTask = task;
        task.execute((Void) null);
    }

    public void resetTask()
    {
        mTask = null;
    }

    public void setupMode(int mode)
    {
        mListMode = mode;
        switch (mListMode)
        {
            // MODE_NULL keeps the earlier query fields, and PostListTask sends no request in this
            // mode.
            case MODE_NULL:
                break;
            case MODE_NEW_VIDEO_LESS:
                mPostType = 4;
                mUserType = -1;
                mIncludeOfficial = 0;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_NEW_VIDEO_MORE:
                mPostType = 4;
                mUserType = -1;
                mIncludeOfficial = 0;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_PERSON_VIDEO_LESS:
                mPostType = 4;
                mUserType = 3;
                mIncludeOfficial = 0;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_PERSON_VIDEO_MORE:
                mPostType = 4;
                mUserType = 3;
                mIncludeOfficial = 0;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_OFFICIAL_VIDEO_LESS:
                mPostType = 4;
                mUserType = 2;
                mIncludeOfficial = 0;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_OFFICIAL_VIDEO_MORE:
                mPostType = 4;
                mUserType = 2;
                mIncludeOfficial = 0;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
        }

        // Every mode change resets sorting to 2 and clears the keywords, so the list reverts to
        // plain listing until SetupCondition is called again.
        SetupCondition(2, "");
    }

    /**
     * Any sort type other than 2, or any non-empty keywords, makes loadPostList use the search
     * call instead of a list call.
     */
    public void SetupCondition(int sortType, final String keywords)
    {
        mSortType = sortType;
        mKeywords = keywords;
    }

    void updateData(int startIndex)
    {
        mAdapter.updateData(startIndex);
    }

    protected class PostListTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener
    {
        PostListTask()
        {
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            // Only the six video modes send a request. The reply callback, not the return value,
            // releases the task slot.
            switch (mListMode)
            {
                case MODE_NEW_VIDEO_LESS:
                case MODE_NEW_VIDEO_MORE:
                case MODE_PERSON_VIDEO_LESS:
                case MODE_PERSON_VIDEO_MORE:
                case MODE_OFFICIAL_VIDEO_LESS:
                case MODE_OFFICIAL_VIDEO_MORE:
                    loadPostList(mLastIndex, mLoadStep);
                    break;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if (!success)
                resetTask();
        }

        @Override
        protected void onCancelled()
        {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments)
        {
            switch (actionName)
            {
                case "SERVER_POST_LIST":
                    addResponseList((ArrayList<Post>) arguments[0]);
                    // resetTask runs even when the list is null, which addResponseList ignores.
                    // For any other action name, the slot stays set.
                    resetTask();
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((Integer) arguments[0]);
                    resetTask();
                    break;
                default:
                    break;
            }
        }

        private void loadPostList(int startIndex, int limit)
        {
            // Requesting one post beyond the page reveals whether more exist. For example, with
            // limit 20 and mShowMore set, 21 are requested.
            int limitMore = mShowMore ? limit + 1 : limit;
            if (mSortType == 2 && TextUtils.isEmpty(mKeywords))
            {
                if(mUserType <= 0)
                    mRestfulInstance.ApiPostGetList(mPostType, startIndex, limitMore, mIncludeOfficial, this);
                else
                    mRestfulInstance.ApiPostGetListWithUserType(mPostType, mUserType,
                            startIndex, limitMore, mIncludeOfficial, this);
            }
            else
                mRestfulInstance.ApiPostSearch(mPostType, mKeywords, mSortType, startIndex, limitMore, mIncludeOfficial, this);
        }

        private void addResponseList(final ArrayList<Post> list)
        {
            if (list != null)
            {
                int startIndex = mLastIndex;
                ArrayList<Post> listPost = mAdapter.getPostList();
                if (startIndex == 0)
                    listPost.clear();

                int count = listPost.size();
                // With mLoadStep 20 and 21 posts returned, the post at index 20 is removed and
                // mHasMore becomes true. With 20 or fewer, nothing is removed.
                if (list.size() > mLoadStep)
                {
                    list.remove(mLoadStep);
                    mHasMore = true;
                }
                else
                {
                    mHasMore = false;
                }
                if (list.size() > 0 && count > 0)
                {
                    Post firstPost = list.get(0);
                    int firstIndex = count;
                    // Only the last mLoadStep existing posts are searched. Because the loop runs
                    // downward, the lowest matching index wins.
                    for (int cnt = count - 1; cnt >= 0 && cnt >= count - mLoadStep; cnt--)
                    {
                        if (listPost.get(cnt).mPostId == firstPost.mPostId)
                            firstIndex = cnt;
                    }

                    // Everything from the match onward is dropped so the new page replaces it. For
                    // example, with 20 existing posts and a match at 18, posts 18 and 19 are
                    // removed and the 20 new posts bring the total to 38.
                    for (int cnt = count - 1; cnt >= firstIndex; cnt--)
                        listPost.remove(cnt);
                }

                listPost.addAll(list);
                // The offset advances by the page size from the requested start. For example, with
                // start 20 and 20 posts, the next request begins at 40.
                mLastIndex = list.size() + startIndex;
                updateData(startIndex);
            }
        }
    }
}
