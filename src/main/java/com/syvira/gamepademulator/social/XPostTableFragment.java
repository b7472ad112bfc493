/*
 * Loads posts from the server page by page into the list owned by an XPostRecyclerViewAdapter.
 * setupMode picks the post type, user type, page size and whether one extra post is fetched to
 * detect further pages, and SetupCondition sets the sort type and keywords. A caller then passes a
 * new PostListTask to executeTask, which requests posts starting at mLastIndex. The Restful call
 * answers through onServerInteraction, which merges the page into the adapter's list, advances
 * mLastIndex and notifies the adapter. mTask is non-null while a request is outstanding and is
 * cleared on a response, a server error, cancellation or detach.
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

public class XPostTableFragment extends Fragment {
    //=================================================
    // Fixed parameter
    protected static final int MODE_NULL = 0;
    /**
     * Modes come in pairs: a LESS mode loads 10 posts with no look-ahead, and a MORE mode loads 20
     * plus one extra post.
     */
    protected static final int MODE_NEW_POST_LESS_PROFILE = 0x01;
    protected static final int MODE_NEW_POST_MORE_PROFILE = 0x02;
    protected static final int MODE_NEW_POST_LESS_VIDEO = 0x03;
    protected static final int MODE_NEW_POST_MORE_VIDEO = 0x04;
    protected static final int MODE_PERSON_POST_LESS = 0x05;
    protected static final int MODE_PERSON_POST_MORE = 0x06;
    protected static final int MODE_OFFICIAL_POST_LESS_NEWS = 0x07;
    protected static final int MODE_OFFICIAL_POST_MORE_NEWS = 0x08;
    protected static final int MODE_PERSON_VIDEO_LESS = 0x09;
    protected static final int MODE_PERSON_VIDEO_MORE = 0x0A;
    protected static final int MODE_NEW_POST_LESS_ALL = 0x0B;
    protected static final int MODE_NEW_POST_MORE_ALL = 0x0C;
    private static final int LOAD_STEP_LESS = 10;
    private static final int LOAD_STEP_MORE = 20;
    //=================================================
    protected RecyclerView uiRecyclerView = null;
    /**
     * Assigned outside this class; it must be set before a response arrives, because
     * addResponseList and updateData use it without a null check.
     */
    protected XPostRecyclerViewAdapter mAdapter;
    //=================================================
    protected OnFragmentInteractionListener mListener;
    private final Restful mRestfulInstance = Restful.getInstance();
    private AsyncTask mTask = null;
    //=================================================
    protected int mListMode = MODE_NULL;
    protected int mPostType = 4;
    // -1:All, 0x02:Official, 0x03:Person
    protected int mUserType = -1;
    // 0x02:Latest
    protected int mSortType = 2;
    /**
     * Passed unchanged to every list and search request.
     */
    protected int mIncludeOfficial = 0;
    //Keywords for searching
    protected String mKeywords = "";
    /**
     * Serves as the page size, the index where the look-ahead post is trimmed and the width of the
     * overlap search.
     */
    protected int mLoadStep = LOAD_STEP_MORE;
    //Data index
    protected int mCount = 0;
    /**
     * Server offset of the next page. A value of 0 makes the next response replace the list.
     */
    protected int mLastIndex = 0;
    /**
     * When true, loadPostList asks for one post beyond mLoadStep.
     */
    private boolean mShowMore = true;
    /**
     * True when the last page came back longer than mLoadStep.
     */
    protected boolean mHasMore = false;
    /**
     * Holds the second argument of the last SERVER_POST_LIST response, or -1 when it is absent.
     */
    protected int mSearchCount = -1;
    //=================================================

    public XPostTableFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return  null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, or attaching throws.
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
        if (null != mTask) {
            // Cancelling also triggers onCancelled, which calls resetTask.
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Returns true from executeTask until resetTask clears the field, so callers can skip
     * overlapping loads.
     */
    public boolean isTaskBusy() {
        return mTask != null;
    }

    /**
     * An AsyncTask runs only once, so each load needs a new task object.
     */
    public void executeTask(AsyncTask task) {
        mTask = task;
        mTask.execute((Void) null);
    }

    public void resetTask() {
        mTask = null;
    }

    /**
     * A mode outside the twelve listed changes only mListMode and keeps the earlier type, step and
     * look-ahead settings.
     */
    public void setupMode(int mode) {
        mListMode = mode;
        switch (mode) {
            case MODE_NEW_POST_LESS_PROFILE:
                mPostType = 6;
                mUserType = -1;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_NEW_POST_MORE_PROFILE:
                mPostType = 6;
                mUserType = -1;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_NEW_POST_LESS_VIDEO:
                mPostType = 4;
                mUserType = -1;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_NEW_POST_MORE_VIDEO:
                mPostType = 4;
                mUserType = -1;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_PERSON_POST_LESS:
                mPostType = 6;
                mUserType = 3;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_PERSON_POST_MORE:
                mPostType = 6;
                mUserType = 3;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_OFFICIAL_POST_LESS_NEWS:
                mPostType = 5;
                mUserType = 2;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_OFFICIAL_POST_MORE_NEWS:
                mPostType = 5;
                mUserType = 2;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_PERSON_VIDEO_LESS:
                mPostType = 4;
                mUserType = 3;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_PERSON_VIDEO_MORE:
                mPostType = 4;
                mUserType = 3;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
            case MODE_NEW_POST_LESS_ALL:
                mPostType = 8;
                mUserType = -1;
                mShowMore = false;
                mLoadStep = LOAD_STEP_LESS;
                break;
            case MODE_NEW_POST_MORE_ALL:
                mPostType = 8;
                mUserType = -1;
                mShowMore = true;
                mLoadStep = LOAD_STEP_MORE;
                break;
        }
    }

    /**
     * Sort type 2 with empty keywords keeps the plain list request, while any other sort type or
     * non-empty keywords sends loadPostList to search.
     */
    public void SetupCondition(int mSortType, String mKeywords) {
        this.mSortType = mSortType;
        this.mKeywords = mKeywords;
    }

    void updateData(int nFirst) {
        mAdapter.updateData(nFirst);
    }
    //=================================================

    protected class PostListTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        /**
         * Runs one page request off the UI thread and receives the server's answer as its own
         * OnServerListener.
         */
        PostListTask() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // All twelve modes send the same request, and MODE_NULL sends none.
            switch (mListMode) {
                case MODE_NEW_POST_LESS_PROFILE:
                case MODE_NEW_POST_MORE_PROFILE:
                case MODE_NEW_POST_LESS_VIDEO:
                case MODE_NEW_POST_MORE_VIDEO:
                case MODE_NEW_POST_LESS_ALL:
                case MODE_NEW_POST_MORE_ALL:
                case MODE_PERSON_POST_LESS:
                case MODE_PERSON_POST_MORE:
                case MODE_OFFICIAL_POST_LESS_NEWS:
                case MODE_OFFICIAL_POST_MORE_NEWS:
                case MODE_PERSON_VIDEO_LESS:
                case MODE_PERSON_VIDEO_MORE:
                    loadPostList(mLastIndex, mLoadStep);
                    break;
            }
            // mTask stays set after this returns and is cleared only when onServerInteraction
            // handles the answer.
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
        public void onServerInteraction(String interactName, Object... args) {
            // Each handled branch calls resetTask after its work, so the next load can start once
            // the answer has been processed.
            switch (interactName) {
                case "SERVER_POST_LIST":
                    if (args.length > 1 && args[1] != null) {
                        // args[1] is unboxed to an int and is optional.
                        mSearchCount = (int) args[1];
                    } else {
                        mSearchCount = -1;
                    }
                    ArrayList<Post> list = (ArrayList<Post>) args[0];
                    addResponseList(list);
                    resetTask();
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) args[0]);
                    resetTask();
                    break;
            }
        }

        private void loadPostList(int index, int count) {
            // One extra item is requested to detect whether more posts exist
            if (mShowMore) {
                // For example, a MORE mode with step 20 asks for 21 posts.
                count++;
            }

            // For example, MODE_OFFICIAL_POST_LESS_NEWS with sort type 2 and no keywords has user
            // type 2 and calls ApiPostGetListWithUserType(5, 2, index, 10, ...), while a user type
            // of -1 uses ApiPostGetList.
            if (mSortType == 2 && TextUtils.isEmpty(mKeywords)) {
                if (mUserType <= 0) {
                    mRestfulInstance.ApiPostGetList(mPostType, index, count, mIncludeOfficial, this);
                } else {
                    mRestfulInstance.ApiPostGetListWithUserType(mPostType, mUserType, index, count, mIncludeOfficial, this);
                }
            } else {
                mRestfulInstance.ApiPostSearch(mPostType, mKeywords, mSortType, index, count, mIncludeOfficial, this);
            }
        }

        private void addResponseList(ArrayList<Post> list) {
            // A null list leaves the adapter untouched, but the caller still clears the task.
            if (list != null) {
                int nFirst = mLastIndex;
                ArrayList<Post> listPost = mAdapter.getPostList();

                // A request from offset 0 replaces the whole list.
                if (nFirst == 0) {
                    listPost.clear();
                }

                int count = listPost.size();
                // For example, with step 20, a reply of 21 posts drops the one at index 20 and
                // sets mHasMore, while a reply of 15 clears it.
                if (list.size() > mLoadStep) {
                    list.remove(mLoadStep);
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }

                // Finds where the new page overlaps the tail of the current list. For example,
                // with 40 items, step 20 and a new first post equal to item 37, items 37 to 39 are
                // removed before the page is appended.
                if (list.size() > 0) {
                    if (count > 0) {
                        Post firstPost = list.get(0);
                        int firstIndex = count;

                        // Drop overlapping tail items that are also in the new page
                        for (int cnt = count - 1; cnt >= 0; cnt--) {
                            // Only the last mLoadStep items are checked.
                            if (cnt < count - mLoadStep) {
                                break;
                            }

                            // The loop runs downward without stopping, so firstIndex ends at the
                            // lowest matching index in the window.
                            if (listPost.get(cnt).mPostId == firstPost.mPostId) {
                                firstIndex = cnt;
                            }
                        }

                        // When nothing matched, firstIndex equals count and nothing is removed.
                        for (int cnt = count - 1; cnt >= firstIndex; cnt--) {
                            listPost.remove(cnt);
                        }
                    }
                }

                listPost.addAll(list);
                // For example, nFirst 20 plus a 20-post page gives 40 as the next offset.
                mLastIndex = nFirst + list.size();
                updateData(nFirst);
            }
        }
    }

}
