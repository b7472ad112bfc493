/*
 * Pages a list of profile posts from the server into an XProfileRecyclerViewAdapter and runs
 * network work one task at a time. setupMode maps a list mode to query parameters and a page size,
 * and SetupCondition sets the sort type and keywords. A PostListTask then requests rows from
 * mLastIndex onward, merges the reply into the adapter's list and advances mLastIndex. isTaskBusy,
 * executeTask and resetTask form one task slot shared with the adapter's download and delete
 * tasks. A task is stored when it starts and cleared when its reply arrives, when it is cancelled,
 * or on detach. No view is built here, so mAdapter must be set before a list task replies.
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

public class XProfileTableFragment extends Fragment
{
    /**
     * Page sizes. The "less" modes use the short page and request no extra probe row.
     */
    private static final int LOAD_STEP_MORE                = 20;
    private static final int LOAD_STEP_LESS                = 10;

    protected static final int MODE_NULL                    = 0;
    protected static final int MODE_NEW_PROFILE_LESS        = 1;
    protected static final int MODE_NEW_PROFILE_MORE        = 2;
    protected static final int MODE_PERSON_CLOUD_LESS       = 3;
    protected static final int MODE_PERSON_CLOUD_MORE       = 4;
    protected static final int MODE_PERSON_DOWNLOAD_LESS    = 5;
    protected static final int MODE_PERSON_DOWNLOAD_MORE    = 6;
    protected static final int MODE_OFFICIAL_PROFILE_LESS   = 7;
    protected static final int MODE_OFFICIAL_PROFILE_MORE   = 8;

    protected XProfileRecyclerViewAdapter  mAdapter;
    private final Restful                               mRestfulInstance;
    private AsyncTask                                   mTask = null;
    protected OnFragmentInteractionListener             mListener;
    protected RecyclerView                              uiRecyclerView;

    /**
     * Defaults for the query. The person modes in setupMode leave the post type, user type and
     * include-official values as they are.
     */
    protected int mListMode     = MODE_NULL;
    protected int mPostType     = 6;
    protected int mUserType     = -1;
    protected int mSortType     = 2;
    protected int mIncludeOfficial   = 0;
    protected String mKeywords  = "";
    protected int mLoadStep     = LOAD_STEP_MORE;
    protected int mCount        = 0;
    /**
     * Server offset of the next page. Zero means the next reply replaces the whole list.
     */
    protected int mLastIndex    = 0;
    /**
     * When true, each request asks for one row more than mLoadStep, so addResponseList can tell
     * whether another page exists.
     */
    private boolean mShowMore = true;
    protected boolean mHasMore = false;

    public XProfileTableFragment()
    {
        mRestfulInstance = Restful.getInstance();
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
        // The host activity must implement the listener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        // cancel(true) may interrupt the background call, and the slot is cleared here as well as
        // in the task's onCancelled.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    public boolean isTaskBusy()
    {
        return mTask != null;
    }

    /**
     * Callers check isTaskBusy first. Because an AsyncTask can run only once, each call needs a
     * new task; the single null argument is not read by these tasks.
     */
    public void executeTask(AsyncTask task)
    {
        mTask = task;
        mTask.execute((Void) null);
    }

    public void resetTask()
    {
        mTask = null;
    }

    /**
     * Unknown modes, including MODE_NULL, only store the mode. The official "more" mode pages by
     * 32 rows (LOAD_STEP_MORE + 12) and so requests 33.
     */
    public void setupMode(int mode)
    {
        mListMode = mode;
        switch (mListMode) {
            case MODE_NEW_PROFILE_LESS:
                mPostType = 3;
                mUserType = -1;
                mIncludeOfficial = 0;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_NEW_PROFILE_MORE:
                mPostType = 3;
                mUserType = -1;
                mIncludeOfficial = 0;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_OFFICIAL_PROFILE_LESS:
                mPostType = 3;
                mUserType = 2;
                mIncludeOfficial = 0;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_OFFICIAL_PROFILE_MORE:
                mPostType = 3;
                mUserType = 2;
                mIncludeOfficial = 0;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE + 12;
                break;
            case MODE_PERSON_CLOUD_LESS:
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_PERSON_CLOUD_MORE:
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_PERSON_DOWNLOAD_LESS:
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_PERSON_DOWNLOAD_MORE:
                // With mShowMore true, one probe row is requested, so mHasMore becomes true
                // when the server returns more than mLoadStep rows.
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            default:
                break;
        }
    }

    /**
     * Does not reload or reset mLastIndex; the next PostListTask uses these values.
     */
    public void SetupCondition(int sortType, String keywords)
    {
        mSortType = sortType;
        mKeywords = keywords;
    }

    void updateData(int startIndex)
    {
        // Needs mAdapter to be set already.
        mAdapter.updateData (startIndex);
    }

    protected class PostListTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener
    {
        PostListTask() {}

        @Override
        protected Boolean doInBackground(Object... params)
        {
            // The reply arrives through onServerInteraction. This method always returns true, so
            // onPostExecute never clears the slot; the callback does.
            switch (mListMode) {
                case MODE_NEW_PROFILE_LESS:
                case MODE_NEW_PROFILE_MORE:
                case MODE_OFFICIAL_PROFILE_LESS:
                case MODE_OFFICIAL_PROFILE_MORE:
                    loadPostList (mLastIndex, mLoadStep);
                    break;
                case MODE_PERSON_CLOUD_MORE:
                case MODE_PERSON_CLOUD_LESS: {
                    LoadCloudList (mLastIndex, mLoadStep);
                    break;
                }
                case MODE_PERSON_DOWNLOAD_LESS:
                case MODE_PERSON_DOWNLOAD_MORE: {
                    LoadDownloadList (mLastIndex, mLoadStep);
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled()
        {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments)
        {
            // Other action names are ignored and leave the slot set.
            switch (actionName) {
                case "SERVER_POST_LIST":
                    ArrayList<Post> list = (ArrayList<Post>)arguments[0];
                    addResponseList(list);
                    resetTask ();
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
                    resetTask ();
                    break;
            }
        }

        private void loadPostList(int startIndex, int limit)
        {
            int limitMore = limit;
            if (mShowMore) {
                limitMore++;
            }
            // Sort type 2 with null or empty keywords reads the plain list, filtered by user type
            // when it is positive; any other sort type or any keyword goes through search. For
            // example, sort 2, no keywords and user type 2 calls ApiPostGetListWithUserType.
            if (mSortType == 2 && TextUtils.isEmpty(mKeywords)) {
                if (mUserType <= 0) {
                    mRestfulInstance.ApiPostGetList(mPostType, startIndex, limitMore, mIncludeOfficial, this);
                } else {
                    mRestfulInstance.ApiPostGetListWithUserType(mPostType, mUserType, startIndex, limitMore, mIncludeOfficial, this);
                }
            } else {
                mRestfulInstance.ApiPostSearch(mPostType, mKeywords, mSortType, startIndex, limitMore, mIncludeOfficial, this);
            }
        }

        private void LoadCloudList(int startIndex, int limit)
        {
            int limitMore = limit;
            if (mShowMore) {
                limitMore++;
            }
            // The cloud search ignores the post type, user type and include-official fields.
            mRestfulInstance.ApiCloudProfileSearch(mKeywords, mSortType, startIndex, limitMore, this);
        }

        private void LoadDownloadList(int startIndex, int limit)
        {
            int limitMore = limit;
            if (mShowMore) {
                limitMore++;
            }
            // The downloaded list takes no keywords and no sort type.
            mRestfulInstance.ApiDownloadedProfileList(startIndex, limitMore, this);
        }

        private void addResponseList(ArrayList<Post> list)
        {
            // A null list leaves the list, mLastIndex and the view unchanged.
            if (list != null) {
                int startIndex = mLastIndex;
                ArrayList<Post> listPost = mAdapter.getPostList();
                if (startIndex == 0)
                {
                    listPost.clear();
                }
                int count = listPost.size();
                // With mLoadStep 20 and the probe on, 21 rows are requested. If 21 come back, the
                // extra row at index 20 is dropped and mHasMore becomes true; 20 or fewer means
                // this was the last page.
                if (list.size() > mLoadStep) {
                    list.remove(mLoadStep);
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }
                // If the new page's first post id matches one of the last mLoadStep rows already
                // held, that row and every row after it are removed before appending, so no row
                // appears twice. For example, with 40 rows held and mLoadStep 20, rows 39 down to
                // 20 are checked; a match at 37 removes rows 37 to 39. Cloud profiles are never
                // matched, so nothing is removed for them.
                if (list.size() > 0 && count > 0) {
                    Post firstPost = list.get(0);
                    int cnt;
                    int firstIndex = count;
                    for (cnt = count - 1; cnt >= 0; cnt--) {
                        if (cnt < count - mLoadStep) {
                            break;
                        }
                        if (!(firstPost instanceof Post.PostCloudProfile)) {
                            if (listPost.get(cnt).mPostId == firstPost.mPostId) {
                                firstIndex = cnt;
                                break;
                            }
                        }
                    }
                    for (cnt = count - 1; cnt >= firstIndex; cnt--) {
                        listPost.remove(cnt);
                    }
                }
                listPost.addAll(list);
                // Advances by the size of the received page, not by the list size, so the value
                // stays the server offset even when overlapping rows were removed. For example, 40
                // plus 20 received gives 60.
                mLastIndex = startIndex + list.size();
                // A start index of 0 causes a full refresh; otherwise only the rows from the old
                // offset onward are refreshed.
                updateData (startIndex);
            }
        }
    }
}
